package ads.nativead.model;

/**
 * One loaded native ad of a network, wrapping the network's own ad object. bind() copies the texts
 * the views need into the fields; getDetailClass() names the view factory that renders it.
 */
public abstract class AdInfo {

    /**
     * The network's native ad object.
     */
    public Object ad;
    public String title;
    public String callToAction;
    /**
     * 1 when the call to action asks to install an app, else 0 (see AdUtils.toFlag).
     */
    public int flag;
    public int adType;
    public int adPosition;

    public AdInfo(Object ad) {
        this.ad = ad;
    }

    public abstract void bind();

    public abstract String getTitle();

    public abstract Class getDetailClass();

    public abstract Object getNativeAd();

    public abstract int getAdType();

    public int getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{adType=" + adType + ", adPosition=" + adPosition
                + ", title='" + title + '\'' + ", callToAction='" + callToAction + '\'' + ", flag=" + flag + '}';
    }
}
