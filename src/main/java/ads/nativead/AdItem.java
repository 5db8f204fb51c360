/*
 * Holds one ad string, set by the constructor or the public field.
 */
package ads.nativead;

public class AdItem<T> {

    public String ad;

    public AdItem() {
    }

    public String getAd() {
        return ad;
    }

    public AdItem(String ad) {
        this.ad = ad;
    }
}
