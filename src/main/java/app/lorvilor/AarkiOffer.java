/*
 * Holds one offer read from an Aarki JSON array. AarkiOfferProvider.parseAarkiOffers fills every
 * value through the ten-argument constructor, and toLorviLorObject reads the values back through
 * the getters. All fields are public and mutable, so a value set through the constructor can still
 * be changed directly.
 */
package app.lorvilor;

/** One entry from the Aarki offer wall JSON. */
public class AarkiOffer {
    public String name;
    public String adCopy;
    public String reward;
    public String offerType;
    public String url;
    public String imageUrl;
    public String offerId;
    public boolean purchase;
    public boolean install;
    public float payout;

    // The fields correspond to the JSON keys name, ad_copy, reward, offer_type, url,
    // image_url, offer_id, purchase, install and payout.

    public AarkiOffer(String name, String adCopy, String reward, String offerType,
                      String url, String imageUrl, String offerId, boolean purchase,
                      boolean install, float payout) {
        // Values are stored exactly as given, with no trimming, null checks or range checks; the
        // name is trimmed later, in toLorviLorObject.
        super();
        this.name = name;
        this.adCopy = adCopy;
        this.reward = reward;
        this.offerType = offerType;
        this.url = url;
        this.imageUrl = imageUrl;
        this.offerId = offerId;
        this.purchase = purchase;
        this.install = install;
        this.payout = payout;
    }

    public String getName() {
        return name;
    }

    public String getAdCopy() {
        return adCopy;
    }

    public String getReward() {
        return reward;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getOfferId() {
        return offerId;
    }

    @Override
    public String toString() {
        // Writes every field as key=value pairs named after the JSON keys, for debug logging. This
        // includes offerType and payout, which have no getter.
        return "name=" + name + " ad_copy="
                + adCopy + " reward=" + reward + " offer_type="
                + offerType + " url=" + url + " image_url=" + imageUrl
                + " offer_id=" + offerId + " purchase=" + purchase
                + " install=" + install + " payout=" + payout;
    }

    public boolean isPurchase() {
        return purchase;
    }

    public boolean isInstall() {
        return install;
    }

    /**
     * Leaves the strings null, the booleans false and payout 0. toLorviLorObject needs a non-null
     * name because it calls trim on it.
     */
    public AarkiOffer() {
    }
}
