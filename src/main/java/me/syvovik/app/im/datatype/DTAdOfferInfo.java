package me.syvovik.app.im.datatype;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An offer of an offer wall as the server lists it: what it is, what it pays, where it leads and
 * how it is shown.
 */
public class DTAdOfferInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String offerId;
    public String offerName;
    public String md5Name;
    public int adProviderId;
    public String desc;
    public String instructions;
    public String link;
    public String urlSchema;
    public String supportUrl;
    public String imageUrl;
    public String bannerImageUrl;
    public String fullImageUrl;
    public ArrayList<BannerInfo> bannerInfoList;
    public ArrayList<String> impressionUrlList;
    public float amount;
    public float cRate;
    public boolean free;
    public boolean isFromServer;
    public boolean repeated;
    public boolean reborned;
    public boolean competed;

    @Override
    public String toString() {
        return "DTAdOfferInfo{" + "offerId=" + offerId + ", offerName=" + offerName + ", md5Name=" + md5Name
                + ", adProviderId=" + adProviderId + ", desc=" + desc + ", instructions=" + instructions
                + ", link=" + link + ", urlSchema=" + urlSchema + ", supportUrl=" + supportUrl
                + ", imageUrl=" + imageUrl + ", bannerImageUrl=" + bannerImageUrl
                + ", fullImageUrl=" + fullImageUrl + ", bannerInfoList=" + bannerInfoList
                + ", impressionUrlList=" + impressionUrlList + ", amount=" + amount + ", cRate=" + cRate
                + ", free=" + free + ", isFromServer=" + isFromServer + ", repeated=" + repeated
                + ", reborned=" + reborned + ", competed=" + competed + "}";
    }
}
