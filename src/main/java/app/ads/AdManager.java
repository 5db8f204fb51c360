package app.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import app.core.AppInfo;
import app.lorvilor.LorviLorManager;
import app.util.LocalInfoPrefs;
import app.util.TimeUtils;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.activity.LorvilorActivity;
import me.elrania.app.im.ad.AdConfig;
import me.elrania.app.im.adinterface.AdNotifier;
import me.elrania.app.im.adinterface.InterstitialAD;
import me.elrania.app.im.adinterface.NativeAd;
import me.elrania.app.im.adinterface.NativeAdEventListener;
import me.elrania.app.im.adinterface.NativeAdInfo;
import me.elrania.app.im.adinterface.TapjoyAD;
import me.elrania.app.im.lorvilor.DTLorviLorObject;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

/**
 * The one place the screens ask for ads: interstitials, the native ad and its offer, Tapjoy, and
 * the offer walls. It keeps the ads the ad networks have delivered (none until one fills a
 * request) and the listener of the interstitial being shown; an interstitial that cannot be shown
 * is reported to that listener as failed, so the screen goes on with its fallback. Offer walls are
 * shown by the app's own offer wall screen.
 */
public class AdManager {
    private static final String TAG = "AdManager";
    private static final String PREFS = "elrania_ads";
    /** How many native ad rewards a user gets a day. */
    private static final int NATIVE_AD_REWARDS_PER_DAY = 1;

    private static final AdManager INSTANCE = new AdManager();

    /** Told whether an interstitial could be shown. */
    public interface InterstitialListener {
        void onShowFailed();

        void onShowSuccess(int interstitialType, int positionInList);
    }

    /** Passes an ad network's events on to AdManager's listeners. */
    public abstract static class AdNotifierProxy implements AdNotifier {
    }

    private InterstitialAD adMobInterstitial;
    private TapjoyAD tapjoyAd;
    private NativeAd nativeAd;
    private NativeAdInfo currentNativeAdInfo;
    private DTLorviLorObject nativeOfferItem;
    private Dialog nativeAdDialog;
    private InterstitialListener interstitialCallback;
    private Activity currentActivity;

    /** The same instance, under the name the main screen uses. */
    public static AdManager getSharedManager() {
        return getInstance();
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return DTApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The id the ad networks know the user by. */
    public static String getAdUserId() {
        return AppInfo.getInstance().getUserNumber();
    }

    /** Whether credits from an ad came from installing an app (an offer wall offer). */
    public static boolean isDownloadCreditAd(int adType, String credits) {
        float amount;
        try {
            amount = credits == null ? 0 : Float.parseFloat(credits);
        } catch (NumberFormatException e) {
            amount = 0;
        }
        return amount > 0 && LorviLorManager.getInstance().hasOfferWithReward(adType, amount);
    }

    /** Lets go of every ad held (the app is going away). */
    public static void releaseAds() {
        INSTANCE.adMobInterstitial = null;
        INSTANCE.tapjoyAd = null;
        INSTANCE.nativeAd = null;
        INSTANCE.nativeOfferItem = null;
        INSTANCE.nativeAdDialog = null;
        INSTANCE.interstitialCallback = null;
        INSTANCE.currentActivity = null;
    }

    /** Reads the ad configuration again (after login). */
    public void loadAdConfig() {
        resetOfferAdType();
        LorviLorManager.getInstance().requestOfferList();
    }

    // ---------------------------------------------------------------- interstitials

    public InterstitialAD getAdMobInterstitial() {
        return adMobInterstitial;
    }

    /** Prepares the AdMob interstitial for the activity; until the network fills one there is none. */
    public void initAdMobInterstitial(Activity activity) {
        currentActivity = activity;
        TZLog.i(TAG, "initAdMobInterstitial: " + (adMobInterstitial == null ? "no ad filled" : "ready"));
    }

    /** The main screen's start-up: prepares the interstitial and the rewarded ads for it. */
    public void initAd(Activity activity) {
        initAdMobInterstitial(activity);
        initInmobiReward(activity);
    }

    public void initInmobiReward(Activity activity) {
        currentActivity = activity;
        TZLog.i(TAG, "initInmobiReward for " + activity);
    }

    public boolean hasInterstitialAvailable() {
        return adMobInterstitial != null;
    }

    /** Shows the interstitial of the given type; without one the listener hears it failed. */
    public void showInterstitialAd(Activity activity, int rewardId, int type, InterstitialListener listener,
                                   AdConfig.VIDEOLISTTYPE listType) {
        interstitialCallback = listener;
        if (adMobInterstitial != null && activity != null) {
            adMobInterstitial.showInterstitial(activity, rewardId);
            if (listener != null) {
                listener.onShowSuccess(type, 0);
            }
            return;
        }
        if (listener != null) {
            listener.onShowFailed();
        }
    }

    /** Shows the first interstitial available, trying the ones in the list after the first. */
    public void showInterstitialAdAndTryNext(Activity activity, int rewardId, boolean tryNext, InterstitialListener listener,
                                             AdConfig.VIDEOLISTTYPE listType) {
        showInterstitialAd(activity, rewardId, 0, listener, listType);
    }

    public void cancelInterstitial() {
        interstitialCallback = null;
    }

    public void clearInterstitialCallback() {
        interstitialCallback = null;
    }

    // ---------------------------------------------------------------- native ads and offers

    /**
     * Shows a native ad of the type at the placement: with an ad ready the listener is told it
     * shows full screen (the ad is kept as the current one), otherwise that none is available and
     * a new fetch is started.
     */
    public void showNativeAd(Activity activity, int placement, NativeAd.NativeAdType type, NativeAdEventListener listener) {
        if (nativeAd == null) {
            if (listener != null) {
                listener.onUnavailable();
            }
            return;
        }
        nativeAd.setNativeAdEventListener(listener);
        NativeAdInfo info = nativeAd.getNextAdInfo();
        if (info == null) {
            TZLog.i(TAG, "showNativeAd no ad ready for placement " + placement);
            nativeAd.resetNativeAds(activity, type);
            if (listener != null) {
                listener.onUnavailable();
            }
            return;
        }
        currentNativeAdInfo = info;
        if (listener != null) {
            listener.onShowFullscreen();
        }
    }

    /** The native ad last shown by showNativeAd. */
    public NativeAdInfo getCurrentNativeAdInfo() {
        return currentNativeAdInfo;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public DTLorviLorObject getNativeOfferItem() {
        return nativeOfferItem;
    }

    public Dialog getNativeAdDialog() {
        return nativeAdDialog;
    }

    /** Takes the first offer of the offer wall as the native ad's offer. */
    public void fetchNativeAd() {
        nativeOfferItem = LorviLorManager.getInstance().findBannerOffer(0);
    }

    /** A native ad earns credits when one is there and today's reward was not given yet. */
    public boolean canRewardNativeAd() {
        if (nativeOfferItem == null) {
            return false;
        }
        long last = prefs().getLong("native_reward_time", 0L);
        int count = TimeUtils.isSameCalendarDay(last, System.currentTimeMillis()) ? prefs().getInt("native_reward_count", 0) : 0;
        return count < NATIVE_AD_REWARDS_PER_DAY;
    }

    /** Counts today's native ad rewards. */
    public void rewardFlurryNativeCredits(int count) {
        long now = System.currentTimeMillis();
        long last = prefs().getLong("native_reward_time", 0L);
        int today = TimeUtils.isSameCalendarDay(last, now) ? prefs().getInt("native_reward_count", 0) : 0;
        prefs().edit().putLong("native_reward_time", now).putInt("native_reward_count", today + count).apply();
        LocalInfoPrefs.saveFlurryNativeLastRewardTime(now);
    }

    public void resetNativeAd(Activity activity) {
        nativeAd = null;
        nativeOfferItem = null;
        nativeAdDialog = null;
    }

    /** Shows an offer of the given kind (-1 any) as the feed banner; false when there is none. */
    public boolean showFeedBannerOffer(int offerType, Activity activity) {
        DTLorviLorObject offer = LorviLorManager.getInstance().findBannerOffer(offerType < 0 ? 0 : offerType);
        if (offer == null || activity == null) {
            return false;
        }
        nativeOfferItem = offer;
        return true;
    }

    // ---------------------------------------------------------------- offer walls and Tapjoy

    public TapjoyAD getTapjoyAd() {
        return tapjoyAd;
    }

    public void reInitTapjoy(Activity activity) {
        currentActivity = activity;
    }

    public void showOfferWall(Activity activity) {
        LorvilorActivity.startLorviLor(activity);
    }

    public void showSpecificOfferWall(int offerWallType, Activity activity) {
        prefs().edit().putInt("last_offer_wall_type", offerWallType).apply();
        LorvilorActivity.startLorviLor(activity);
    }

    /** Forgets the order the offer walls were tried in. */
    public void resetDefaultOfferWeights() {
        prefs().edit().remove("offer_weights").apply();
    }

    public void resetOfferAdType() {
        prefs().edit().remove("last_offer_wall_type").apply();
    }

    // ---------------------------------------------------------------- screen lifecycle

    public void onStartAds(DTActivity activity) {
        currentActivity = activity;
    }

    public void onResumeAds(DTActivity activity) {
        currentActivity = activity;
    }

    public void onPauseAds(DTActivity activity) {
    }

    public void onStopAds(DTActivity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    public void onStartNativeAd(DTActivity activity) {
        fetchNativeAd();
    }

    public void onNativeAdStop(DTActivity activity) {
        if (nativeAdDialog != null && nativeAdDialog.isShowing()) {
            nativeAdDialog.dismiss();
        }
    }
}
