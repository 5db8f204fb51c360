package ads.config;

/**
 * One native ad request: the ad position asking and the kind of view (ViewFactory view type) the
 * ad is to be shown in.
 */
public class AdConfig {
    public final int adPosition;
    public final int viewType;

    public AdConfig(int adPosition, int viewType) {
        this.adPosition = adPosition;
        this.viewType = viewType;
    }

    @Override
    public String toString() {
        return "AdConfig{adPosition=" + adPosition + ", viewType=" + viewType + '}';
    }
}
