package me.elrania.app.im.adinterface;

/**
 * One fetched native ad: its texts and the image urls in the sizes the provider serves.
 */
public class NativeAdInfo {
    public String title;
    public String summary;
    public String logoUrl_40x40;
    public String imageUrl_82x82;
    public String imageUrl_627x627;
    public String imageUrl_1200x627;

    @Override
    public String toString() {
        return "NativeAdInfo{" +
                "title='" + title + '\'' +
                ", summary='" + summary + '\'' +
                ", logoUrl_40x40='" + logoUrl_40x40 + '\'' +
                ", imageUrl_82x82='" + imageUrl_82x82 + '\'' +
                ", imageUrl_627x627='" + imageUrl_627x627 + '\'' +
                ", imageUrl_1200x627='" + imageUrl_1200x627 + '\'' +
                '}';
    }
}
