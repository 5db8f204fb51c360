package ads.region;

import java.util.Locale;

import me.elrania.app.im.adinterface.IAmazonAD;
import me.elrania.app.im.adinterface.IMediabrixAd;
import me.elrania.app.im.adinterface.InterstitialAD;

/**
 * The region this copy of the app runs in and the ad providers available there. The Amazon,
 * Mediabrix, InMobi and native (Flurry) SDKs are not part of this build, so no region has an
 * implementation of them: each getter answers null and the ad managers take their
 * "not available" path.
 */
public class RegionConfig {

    public static final int AD_COM_NATIVE = 3;

    public static final class SingletonHolder {
        public static final RegionConfig INSTANCE = new RegionConfig();
    }

    public static RegionConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Upper-case country code of the device locale, e.g. "US" or "CN".
     */
    public String getCountryCode() {
        return Locale.getDefault().getCountry().toUpperCase(Locale.US);
    }

    public InterstitialAD getInterstitialAd() {
        return null;
    }

    public IAmazonAD getAmazonAd() {
        return null;
    }

    public IMediabrixAd getMediabrixAd() {
        return null;
    }

    /**
     * The ad component of the given kind (AD_COM_NATIVE: the native ad provider).
     */
    public Object getAdCom(int adComType) {
        return null;
    }
}
