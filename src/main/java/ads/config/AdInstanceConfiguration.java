/*
 * Holds the settings for one ad instance, assembled through the nested builder. A caller chains
 * the builder's setters, each returning the same builder, then calls build(), which runs
 * validate() and hands the builder to the constructor; the constructor copies each builder field,
 * through the builder's static getters, into a final field of the same name. Final fixes only the
 * references: the status object, the play-times data and the extra input map are the builder's own
 * objects, so they are shared with the builder and with every configuration built from it. Only
 * extraCallBackMapData can be replaced after construction.
 */
package ads.config;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import ad.instance.service.AdLoadListener;
import ad.instance.service.AdPlayListener;
import ad.instance.marker.AdMarker;
import me.elrania.baseadlibrary.ad.data.EnumAdType;

public class AdInstanceConfiguration {
    public final AdInstanceStatus adInstanceStatus;
    public final Activity activity;
    public final AdLoadListener adLoadCallbackListener;
    public final AdPlayListener adPlayCallbackListener;
    public final AdMarker loadInterceptor;
    public final AdMarker playInterceptor;
    public final EnumAdType adType;
    public final Context context;
    public final boolean isAddPlayTimesByAdPosition;
    public final boolean isAddPlayTimesByAdPlacementId;
    public final boolean isAddPlayTimesByAdProviderType;
    public final boolean isPlaySuccessPreloadNext;
    public final boolean isPlaySuccessReloadSelf;
    public final boolean isLoadErrorReloadSelf;
    public final boolean isDebug;
    public final boolean isDelayInitUntilLoad;
    public final Class clazz;
    /**
     * Builder default is 3000 ms when setLoadTimeoutMilliseconds is never called.
     */
    public final long loadTimeoutMilliseconds;

    /**
     * Not taken from the builder: each configuration starts with its own empty HashMap, and
     * setExtraCallBackMapData swaps in a caller's map by reference.
     */
    public Map<String, Object> extraCallBackMapData = new HashMap();

    /**
     * The builder's map object itself, not a copy, so puts made through either reference are seen
     * through both.
     */
    public final Map<String, Object> extraInputConfigurationMapData;
    /**
     * Kept non-null by setAdPlacementId, which turns null into an empty string; the builder's
     * default is also an empty string.
     */
    public final String adPlacementId;
    public final String key;
    public final String userId;
    public final int adProviderType;
    /**
     * The three play-time limits, allowPlayExceptionLimitTimes and allowPlayMinDuration all
     * default to 1073741824 in the builder; playTimesByAdPosition has no chained setter, so only
     * direct assignment to the builder field changes it.
     */
    public final int playTimesByAdPosition;
    public final int playTimesByAdPlacementId;
    public final int playTimesByAdProviderType;
    /**
     * Copied unchanged; if never set it arrives as Integer.MIN_VALUE.
     */
    public final int preLoadNextAdDelayMilliseconds;
    public final int position;
    public final int allowPlayExceptionLimitTimes;
    public final VideoAdPlayTimesData videoAdPlayTimesData;
    public final long allowPlayMinDuration;

    /**
     * Meant to be reached through build(), which calls validate() first; calling it directly skips
     * that step. Each assignment reads a single builder field, so the order of these lines carries
     * no dependency.
     */
    public AdInstanceConfiguration(final AdInstanceConfigurationBuilder adInstanceConfigurationBuilder) {
        adProviderType = AdInstanceConfigurationBuilder.getAdProviderType(adInstanceConfigurationBuilder);
        adType = AdInstanceConfigurationBuilder.getAdType(adInstanceConfigurationBuilder);
        adPlacementId = AdInstanceConfigurationBuilder.getAdPlacementId(adInstanceConfigurationBuilder);
        key = AdInstanceConfigurationBuilder.getKey(adInstanceConfigurationBuilder);
        isPlaySuccessReloadSelf = AdInstanceConfigurationBuilder.getIsPlaySuccessReloadSelf(adInstanceConfigurationBuilder);
        isPlaySuccessPreloadNext = AdInstanceConfigurationBuilder.getIsPlaySuccessPreloadNext(adInstanceConfigurationBuilder);
        userId = AdInstanceConfigurationBuilder.getUserId(adInstanceConfigurationBuilder);
        playTimesByAdProviderType = AdInstanceConfigurationBuilder.getPlayTimesByAdProviderType(adInstanceConfigurationBuilder);
        playTimesByAdPlacementId = AdInstanceConfigurationBuilder.getPlayTimesByAdPlacementId(adInstanceConfigurationBuilder);
        playTimesByAdPosition = AdInstanceConfigurationBuilder.getPlayTimesByAdPosition(adInstanceConfigurationBuilder);
        isAddPlayTimesByAdPlacementId = AdInstanceConfigurationBuilder.getIsAddPlayTimesByAdPlacementId(adInstanceConfigurationBuilder);
        isAddPlayTimesByAdProviderType = AdInstanceConfigurationBuilder.getIsAddPlayTimesByAdProviderType(adInstanceConfigurationBuilder);
        isAddPlayTimesByAdPosition = AdInstanceConfigurationBuilder.getIsAddPlayTimesByAdPosition(adInstanceConfigurationBuilder);
        videoAdPlayTimesData = AdInstanceConfigurationBuilder.getVideoAdPlayTimesData(adInstanceConfigurationBuilder);
        preLoadNextAdDelayMilliseconds = AdInstanceConfigurationBuilder.getPreLoadNextAdDelayMilliseconds(adInstanceConfigurationBuilder);
        isLoadErrorReloadSelf = AdInstanceConfigurationBuilder.getIsLoadErrorReloadSelf(adInstanceConfigurationBuilder);
        position = AdInstanceConfigurationBuilder.getPosition(adInstanceConfigurationBuilder);
        clazz = AdInstanceConfigurationBuilder.getClazz(adInstanceConfigurationBuilder);
        adPlayCallbackListener = AdInstanceConfigurationBuilder.getAdPlayCallbackListener(adInstanceConfigurationBuilder);
        adLoadCallbackListener = AdInstanceConfigurationBuilder.getAdLoadCallbackListener(adInstanceConfigurationBuilder);
        loadInterceptor = AdInstanceConfigurationBuilder.getLoadInterceptor(adInstanceConfigurationBuilder);
        playInterceptor = AdInstanceConfigurationBuilder.getPlayInterceptor(adInstanceConfigurationBuilder);
        loadTimeoutMilliseconds = AdInstanceConfigurationBuilder.getLoadTimeoutMilliseconds(adInstanceConfigurationBuilder);
        extraInputConfigurationMapData = AdInstanceConfigurationBuilder.getExtraInputConfigurationMapData(adInstanceConfigurationBuilder);
        isDebug = AdInstanceConfigurationBuilder.getIsDebug(adInstanceConfigurationBuilder);
        activity = AdInstanceConfigurationBuilder.getActivity(adInstanceConfigurationBuilder);
        context = AdInstanceConfigurationBuilder.getContext(adInstanceConfigurationBuilder);
        adInstanceStatus = AdInstanceConfigurationBuilder.getAdInstanceStatus(adInstanceConfigurationBuilder);
        isDelayInitUntilLoad = AdInstanceConfigurationBuilder.getIsDelayInitUntilLoad(adInstanceConfigurationBuilder);
        allowPlayExceptionLimitTimes = AdInstanceConfigurationBuilder.getAllowPlayExceptionLimitTimes(adInstanceConfigurationBuilder);
        allowPlayMinDuration = AdInstanceConfigurationBuilder.getAllowPlayMinDuration(adInstanceConfigurationBuilder);
    }

    /**
     * Replaces the map by reference; passing null leaves the field null, and toString then prints
     * null for it.
     */
    public void setExtraCallBackMapData(Map<String, Object> extraCallBackMapData) {
        this.extraCallBackMapData = extraCallBackMapData;
    }

    /**
     * Lists every field; adPlacementId, key and userId are wrapped in single quotes, so a null
     * among them prints as 'null', while listeners, activity and context print through their own
     * toString.
     */
    @Override
    public String toString() {
        return "AdInstanceConfiguration{" +
                "adProviderType=" + adProviderType +
                ", adType=" + adType +
                ", adPlacementId='" + adPlacementId + '\'' +
                ", position=" + position +
                ", key='" + key + '\'' +
                ", userId='" + userId + '\'' +
                ", isDebug=" + isDebug +
                ", preLoadNextAdDelayMilliseconds=" + preLoadNextAdDelayMilliseconds +
                ", isPlaySuccessReloadSelf=" + isPlaySuccessReloadSelf +
                ", isPlaySuccessPreloadNext=" + isPlaySuccessPreloadNext +
                ", isLoadErrorReloadSelf=" + isLoadErrorReloadSelf +
                ", isDelayInitUntilLoad=" + isDelayInitUntilLoad +
                ", loadTimeoutMilliseconds=" + loadTimeoutMilliseconds +
                ", playTimesByAdProviderType=" + playTimesByAdProviderType +
                ", playTimesByAdPlacementId=" + playTimesByAdPlacementId +
                ", playTimesByAdPosition=" + playTimesByAdPosition +
                ", isAddPlayTimesByAdProviderType=" + isAddPlayTimesByAdProviderType +
                ", isAddPlayTimesByAdPlacementId=" + isAddPlayTimesByAdPlacementId +
                ", isAddPlayTimesByAdPosition=" + isAddPlayTimesByAdPosition +
                ", videoAdPlayTimesData=" + videoAdPlayTimesData +
                ", adPlayCallbackListener=" + adPlayCallbackListener +
                ", adLoadCallbackListener=" + adLoadCallbackListener +
                ", clazz=" + clazz +
                ", loadInterceptor=" + loadInterceptor +
                ", playInterceptor=" + playInterceptor +
                ", extraInputConfigurationMapData=" + extraInputConfigurationMapData +
                ", activity=" + activity +
                ", context=" + context +
                ", adInstanceStatus=" + adInstanceStatus +
                ", allowPlayExceptionLimitTimes=" + allowPlayExceptionLimitTimes +
                ", allowPlayMinDuration=" + allowPlayMinDuration +
                ", extraCallBackMapData=" + extraCallBackMapData +
                '}';
    }

    /**
     * The configuration builder.
     */
    public static class AdInstanceConfigurationBuilder {
        /**
         * Created once per builder and never replaced by a setter, so every configuration built
         * from this builder receives this same object.
         */
        public AdInstanceStatus adInstanceStatus = new AdInstanceStatus();
        public Activity activity;
        /**
         * The two listeners and the two AdMarker fields have no chained setter; assign these
         * public fields directly before build().
         */
        public AdLoadListener adLoadCallbackListener;
        public AdPlayListener adPlayCallbackListener;
        public AdMarker loadInterceptor;
        public AdMarker playInterceptor;
        public EnumAdType adType;
        public Context context;
        public Class clazz;
        /**
         * Default play-times data with maxTimes 1073741824 and playTimes 1; one instance per
         * builder, shared by each configuration built from it unless setVideoAdPlayTimesData
         * replaces it.
         */
        public VideoAdPlayTimesData videoAdPlayTimesData = new VideoAdPlayTimesData(1073741824, 1);
        /**
         * Starts as an empty HashMap owned by this builder; setExtraInputConfigurationMapData
         * replaces it by reference and accepts null.
         */
        public Map<String, Object> extraInputConfigurationMapData = new HashMap();
        /**
         * Empty rather than null by default, matching how setAdPlacementId treats a null argument.
         */
        public String adPlacementId = "";
        public String key;
        public String userId;
        /**
         * The reload and preload flags start false, so nothing is reloaded or preloaded unless a
         * setter turns them on.
         */
        public boolean isPlaySuccessPreloadNext = false;
        public boolean isPlaySuccessReloadSelf = false;
        public boolean isLoadErrorReloadSelf = false;
        /**
         * The three isAddPlayTimesBy flags start true and have no chained setter.
         */
        public boolean isAddPlayTimesByAdPosition = true;
        public boolean isAddPlayTimesByAdPlacementId = true;
        public boolean isAddPlayTimesByAdProviderType = true;
        public boolean isDelayInitUntilLoad = false;
        /**
         * isDebug, adProviderType and position keep the Java defaults of false and 0 until their
         * setters run.
         */
        public boolean isDebug;
        /**
         * Starts at Integer.MIN_VALUE, which the configuration copies unchanged if
         * setPreLoadNextAdDelayMilliseconds is never called.
         */
        public int preLoadNextAdDelayMilliseconds = Integer.MIN_VALUE;
        public int adProviderType;
        public int allowPlayExceptionLimitTimes = 1073741824;
        public int playTimesByAdPlacementId = 1073741824;
        public int playTimesByAdPosition = 1073741824;
        public int playTimesByAdProviderType = 1073741824;
        public int position;
        /**
         * Long counterpart of the 1073741824 defaults above.
         */
        public long allowPlayMinDuration = 1073741824L;
        public long loadTimeoutMilliseconds = 3000L;

        /**
         * Static accessors take the builder as an argument; there is one per builder field, and
         * the configuration constructor reads every field through them.
         */
        public static boolean getIsPlaySuccessPreloadNext(AdInstanceConfigurationBuilder adInstanceConfigurationBuilder) {
            return adInstanceConfigurationBuilder.isPlaySuccessPreloadNext;
        }

        public static String getUserId(AdInstanceConfigurationBuilder adInstanceConfigurationBuilder) {
            return adInstanceConfigurationBuilder.userId;
        }

        public static int getPlayTimesByAdProviderType(AdInstanceConfigurationBuilder adInstanceConfigurationBuilder) {
            return adInstanceConfigurationBuilder.playTimesByAdProviderType;
        }

        public static int getPlayTimesByAdPlacementId(AdInstanceConfigurationBuilder adInstanceConfigurationBuilder) {
            return adInstanceConfigurationBuilder.playTimesByAdPlacementId;
        }

        public static int getPlayTimesByAdPosition(AdInstanceConfigurationBuilder adInstanceConfigurationBuilder) {
            return adInstanceConfigurationBuilder.playTimesByAdPosition;
        }

        public static int getAdProviderType(AdInstanceConfigurationBuilder adInstanceConfigurationBuilder) {
            return adInstanceConfigurationBuilder.adProviderType;
        }

        public static EnumAdType getAdType(AdInstanceConfigurationBuilder adInstanceConfigurationBuilder) {
            return adInstanceConfigurationBuilder.adType;
        }

        public static boolean getIsAddPlayTimesByAdPlacementId(AdInstanceConfigurationBuilder adInstanceConfigurationBuilder) {
            return adInstanceConfigurationBuilder.isAddPlayTimesByAdPlacementId;
        }

        public static boolean getIsAddPlayTimesByAdProviderType(AdInstanceConfigurationBuilder adInstanceConfigurationBuilder) {
            return adInstanceConfigurationBuilder.isAddPlayTimesByAdProviderType;
        }

        public static boolean getIsAddPlayTimesByAdPosition(AdInstanceConfigurationBuilder adInstanceConfigurationBuilder) {
            return adInstanceConfigurationBuilder.isAddPlayTimesByAdPosition;
        }

        public static VideoAdPlayTimesData getVideoAdPlayTimesData(AdInstanceConfigurationBuilder adInstanceConfigurationBuilder) {
            return adInstanceConfigurationBuilder.videoAdPlayTimesData;
        }

        public static int getPreLoadNextAdDelayMilliseconds(AdInstanceConfigurationBuilder adInstanceConfigurationBuilder) {
            return adInstanceConfigurationBuilder.preLoadNextAdDelayMilliseconds;
        }

        public static boolean getIsLoadErrorReloadSelf(AdInstanceConfigurationBuilder adInstanceConfigurationBuilder) {
            return adInstanceConfigurationBuilder.isLoadErrorReloadSelf;
        }

        public static int getPosition(AdInstanceConfigurationBuilder adInstanceConfigurationBuilder) {
            return adInstanceConfigurationBuilder.position;
        }

        public static Class getClazz(AdInstanceConfigurationBuilder adInstanceConfigurationBuilder) {
            return adInstanceConfigurationBuilder.clazz;
        }

        public static AdPlayListener getAdPlayCallbackListener(AdInstanceConfigurationBuilder adInstanceConfigurationBuilder) {
            return adInstanceConfigurationBuilder.adPlayCallbackListener;
        }

        public static AdLoadListener getAdLoadCallbackListener(AdInstanceConfigurationBuilder adInstanceConfigurationBuilder) {
            return adInstanceConfigurationBuilder.adLoadCallbackListener;
        }

        public static String getAdPlacementId(AdInstanceConfigurationBuilder adInstanceConfigurationBuilder) {
            return adInstanceConfigurationBuilder.adPlacementId;
        }

        public static AdMarker getLoadInterceptor(AdInstanceConfigurationBuilder adInstanceConfigurationBuilder) {
            return adInstanceConfigurationBuilder.loadInterceptor;
        }

        public static AdMarker getPlayInterceptor(AdInstanceConfigurationBuilder adInstanceConfigurationBuilder) {
            return adInstanceConfigurationBuilder.playInterceptor;
        }

        public static long getLoadTimeoutMilliseconds(AdInstanceConfigurationBuilder adInstanceConfigurationBuilder) {
            return adInstanceConfigurationBuilder.loadTimeoutMilliseconds;
        }

        /**
         * Returns the raw Map type, so the constructor's assignment to the typed Map<String,
         * Object> field is unchecked and entry types are not verified.
         */
        public static Map getExtraInputConfigurationMapData(AdInstanceConfigurationBuilder adInstanceConfigurationBuilder) {
            return adInstanceConfigurationBuilder.extraInputConfigurationMapData;
        }

        public static boolean getIsDebug(AdInstanceConfigurationBuilder adInstanceConfigurationBuilder) {
            return adInstanceConfigurationBuilder.isDebug;
        }

        public static Activity getActivity(AdInstanceConfigurationBuilder adInstanceConfigurationBuilder) {
            return adInstanceConfigurationBuilder.activity;
        }

        public static Context getContext(AdInstanceConfigurationBuilder adInstanceConfigurationBuilder) {
            return adInstanceConfigurationBuilder.context;
        }

        public static AdInstanceStatus getAdInstanceStatus(AdInstanceConfigurationBuilder adInstanceConfigurationBuilder) {
            return adInstanceConfigurationBuilder.adInstanceStatus;
        }

        public static boolean getIsDelayInitUntilLoad(AdInstanceConfigurationBuilder adInstanceConfigurationBuilder) {
            return adInstanceConfigurationBuilder.isDelayInitUntilLoad;
        }

        public static int getAllowPlayExceptionLimitTimes(AdInstanceConfigurationBuilder adInstanceConfigurationBuilder) {
            return adInstanceConfigurationBuilder.allowPlayExceptionLimitTimes;
        }

        public static String getKey(AdInstanceConfigurationBuilder adInstanceConfigurationBuilder) {
            return adInstanceConfigurationBuilder.key;
        }

        public static long getAllowPlayMinDuration(AdInstanceConfigurationBuilder adInstanceConfigurationBuilder) {
            return adInstanceConfigurationBuilder.allowPlayMinDuration;
        }

        public static boolean getIsPlaySuccessReloadSelf(AdInstanceConfigurationBuilder adInstanceConfigurationBuilder) {
            return adInstanceConfigurationBuilder.isPlaySuccessReloadSelf;
        }

        /**
         * Each call makes a new configuration from the builder's current values; two calls on one
         * builder give two configurations that share its status object, play-times data and extra
         * input map.
         */
        public AdInstanceConfiguration build() {
            validate();
            return new AdInstanceConfiguration(this);
        }

        /**
         * Passing null clears both activity and context.
         */
        public AdInstanceConfigurationBuilder setActivity(Activity activity) {
            this.activity = activity;
            // The ad instances read the activity as their context, which nothing else sets.
            this.context = activity;
            return this;
        }

        /**
         * Null becomes an empty string so string methods called on adPlacementId later do not meet
         * null.
         */
        public AdInstanceConfigurationBuilder setAdPlacementId(String adPlacementId) {
            if (adPlacementId == null) {
                adPlacementId = "";
            }

            this.adPlacementId = adPlacementId;
            return this;
        }

        public AdInstanceConfigurationBuilder setAdProviderType(int adProviderType) {
            this.adProviderType = adProviderType;
            return this;
        }

        public AdInstanceConfigurationBuilder setAdType(EnumAdType adType) {
            this.adType = adType;
            return this;
        }

        public AdInstanceConfigurationBuilder setAllowPlayExceptionLimitTimes(int allowPlayExceptionLimitTimes) {
            this.allowPlayExceptionLimitTimes = allowPlayExceptionLimitTimes;
            return this;
        }

        public AdInstanceConfigurationBuilder setAllowPlayMinDuration(long allowPlayMinDuration) {
            this.allowPlayMinDuration = allowPlayMinDuration;
            return this;
        }

        public AdInstanceConfigurationBuilder setClazz(Class clazz) {
            this.clazz = clazz;
            return this;
        }

        public AdInstanceConfigurationBuilder setDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public AdInstanceConfigurationBuilder setDelayInitUntilLoad(boolean isDelayInitUntilLoad) {
            this.isDelayInitUntilLoad = isDelayInitUntilLoad;
            return this;
        }

        /**
         * Stores the caller's map itself; later changes by the caller show in configurations built
         * afterwards, while configurations built earlier keep the previous map.
         */
        public AdInstanceConfigurationBuilder setExtraInputConfigurationMapData(Map<String, Object> extraInputConfigurationMapData) {
            this.extraInputConfigurationMapData = extraInputConfigurationMapData;
            return this;
        }

        public AdInstanceConfigurationBuilder setKey(String key) {
            this.key = key;
            return this;
        }

        public AdInstanceConfigurationBuilder setLoadErrorReloadSelf(boolean isLoadErrorReloadSelf) {
            this.isLoadErrorReloadSelf = isLoadErrorReloadSelf;
            return this;
        }

        /**
         * No range check: zero or negative values are stored and copied as given.
         */
        public AdInstanceConfigurationBuilder setLoadTimeoutMilliseconds(long loadTimeoutMilliseconds) {
            this.loadTimeoutMilliseconds = loadTimeoutMilliseconds;
            return this;
        }

        public AdInstanceConfigurationBuilder setPlaySuccessPreloadNext(boolean isPlaySuccessPreloadNext) {
            this.isPlaySuccessPreloadNext = isPlaySuccessPreloadNext;
            return this;
        }

        public AdInstanceConfigurationBuilder setPlaySuccessReloadSelf(boolean isPlaySuccessReloadSelf) {
            this.isPlaySuccessReloadSelf = isPlaySuccessReloadSelf;
            return this;
        }

        public AdInstanceConfigurationBuilder setPlayTimesByAdPlacementId(int playTimesByAdPlacementId) {
            this.playTimesByAdPlacementId = playTimesByAdPlacementId;
            return this;
        }

        public AdInstanceConfigurationBuilder setPlayTimesByAdProviderType(int playTimesByAdProviderType) {
            this.playTimesByAdProviderType = playTimesByAdProviderType;
            return this;
        }

        public AdInstanceConfigurationBuilder setPosition(int position) {
            this.position = position;
            return this;
        }

        /**
         * Any int is accepted, including negatives; the value reaches the configuration unchanged.
         */
        public AdInstanceConfigurationBuilder setPreLoadNextAdDelayMilliseconds(int preLoadNextAdDelayMilliseconds) {
            this.preLoadNextAdDelayMilliseconds = preLoadNextAdDelayMilliseconds;
            return this;
        }

        public AdInstanceConfigurationBuilder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * A null argument is stored as given, and every configuration built afterwards then
         * carries a null videoAdPlayTimesData.
         */
        public AdInstanceConfigurationBuilder setVideoAdPlayTimesData(VideoAdPlayTimesData videoAdPlayTimesData) {
            this.videoAdPlayTimesData = videoAdPlayTimesData;
            return this;
        }

        /**
         * Final, so subclasses cannot override it; build() always calls it before constructing.
         */
        public final void validate() {
        }
    }

}
