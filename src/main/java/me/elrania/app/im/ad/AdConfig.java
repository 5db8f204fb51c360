/*
 * Holds the app's advertising settings and per-network play counters in one shared instance, and
 * mirrors them in the "AdConfig" SharedPreferences file. The constructor loads every persisted
 * value. The record, handleCache and close-time methods change a counter or timestamp in memory
 * and then call savePreferences, which keeps storage in step. Server-supplied strings are kept raw
 * and parsed on demand: comma-separated type lists, "type-count" limit pairs and offer-wall JSON.
 * The canShow methods combine the black list, those server lists and the stored counters to decide
 * whether an ad may appear, counting over either a calendar day or a configurable period.
 */
package me.elrania.app.im.ad;

import android.content.SharedPreferences;

import app.ads.AdCommonConfig;
import app.analytics.AnalyticsLogger;
import app.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.elrania.app.im.datatype.BOOL;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTOfferWallInfoType;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state is public and assigned directly by callers. Only the record, handleCache and
 * close-time setters save their own change, so a direct field write survives a restart only if
 * some later savePreferences call stores it.
 */
public class AdConfig {
	
	/**
	 * Ad type codes to suppress; null and a zero-length array both count as empty. This class
	 * neither loads it from preferences nor saves it there.
	 */
	public int[] adBlackList;
	
	public String videoListEx;
	public String videoList;
	/**
	 * Comma-separated ad type lists read by canShowAdForListType; a null or empty list allows
	 * every type.
	 */
	public String feelingLuckyList;
	public String dailyCheckInList;
	public String assistantList;
	/**
	 * Server string of comma-separated "type-count" pairs, such as "3-5,4-10", which
	 * applyVideoPlayLimits turns into per-network count limits.
	 */
	public String videoLimit;
	/**
	 * Window length passed to DtUtil.areInSamePeriod. Zero or less switches off every video count
	 * limit here, both in the canShow checks and in the record methods.
	 */
	public int videoLimitPeriod;
	public String interstitialList;
	public String nonIncentiveAdList;
	public String offerWallWeightList;
	/**
	 * Defaults to 30 when nothing is stored.
	 */
	public int nonincentiveAdRefreshPeriod;
	
	public int yumeVideoPlayedCount = 0;
	public int maxLimit = 0;
	/**
	 * Replaced with the current time at load when the stored value is 0.
	 */
	public long yumeCreditTime = 0;
	public long mediabrixCreditTime = 0;
	/**
	 * Epoch milliseconds of the last handleCache call for each network, or 0 if none was recorded.
	 */
	public long adcolonyCachedTime = 0;
	public long supersonicCachedTime = 0;
	public long flurryCachedTime = 0;
	public long tapjoyCachedTime = 0;
	public long inmobiCachedTime = 0;
	public long lastPlaySocialTheaterAdTime = 0;
	
	public long admobCachedTime = 0;
	public long applovinCachedTime = 0;
	
	/**
	 * Interstitial plays counted within the calendar day of the matching PlayedTime field; the
	 * canShow methods allow at most two a day.
	 */
	public int inmobiInterstitialPlayedCount = 0;
	public int tapjoyInterstitialPlayedCount = 0;
	public int admobInterstitialPlayedCount = 0;
	
	public long inmobiInterstitialPlayedTime = 0;
	public long tapjoyInterstitialPlayedTime = 0;
	public long admobInterstitialPlayedTime = 0;

	public String commonConfig;
	public String adConfigString;
	
	public int inMobiAdRewardCount = 0;
	public long inMobiAdRewardTime = 0;
	
	public int tremorAdRewardCount = 0;
	public long tremorAdRewardTime = 0;
	
	public int gdtAdRewardCount = 0;
	public long gdtAdRewardTime = 0;
	
	public int flurryVideoCount = 0;
	public long flurryVideoShowTime = 0;
	/**
	 * Per-network count limits: a negative value means unlimited, 0 blocks the network, and a
	 * positive value caps shows per videoLimitPeriod. They come from preferences (default -1) or
	 * from applyVideoPlayLimits.
	 */
	public int flurryVideoCountLimit = 0;
	/**
	 * Start of the current counting window, or 0 before the first counted show.
	 */
	public long flurryVideoFirstShowTime = 0;
	
	public int draratixVideoCount = 0;
	public long draratixVideoShowTime = 0;
	public int draratixVideoCountLimit = 0;
	public long draratixVideoFirstShowTime = 0;
	
	public int adcolonyVideoCount = 0;
	public long adcolonyVideoShowTime = 0;
	public int adcolonyVideoCountLimit = 0;
	public long adcolonyVideoFirstShowTime = 0;
	
	public int supersonicVideoCount = 0;
	public long supersonicVideoShowTime = 0;
	public int supersonicVideoCountLimit = 0;
	public long supersonicVideoFirstShowTime = 0;
	
	public int flurryNativeVideoAdRewardCount = 0;
	public long flurryNativeVideoAdRewardTime = 0;
	/**
	 * Defaults to 30 when nothing is stored, unlike the -1 default of the other video limits.
	 */
	public int flurryNativeVideoAdCountLimit = 0;
	public long flurryNativeVideoAdFirstRewardTime = 0;
	
	public int appLovinVideoCount = 0;
	public int appLovinVideoLimitCount = 0;
	public long appLovinVideoTime = 0;
	public long appLovinVideoFirstShowTime = 0;
	
	/**
	 * Both offer-wall lists default to the string "6" when nothing is stored.
	 */
	public String vpnOfferwallList;
	public String dingCreditOfferwallList;
	public String dingCreditAdConfig;
	
	/**
	 * Plain text in memory but stored encrypted under the key "kj"; setKiipJs keeps it non-null.
	 */
	public String kiipJs = "";
	public String dismissKeyword = "";
	public int redeemButtonMode = BOOL.FALSE;
	
	/**
	 * Lazy-holder singleton: instance is created, and preferences are read, when this nested class
	 * is first initialized. The JVM performs that initialization once, even across threads.
	 */
	public static final class InstanceHolder {
		public static final AdConfig instance = new AdConfig();
		public static AdConfig getInstance(){
			return instance;
		}
	}
	
	/**
	 * Only CHECK_IN, FELLING_LUCKY and SECRETARY get special handling, in canShowAdForListType and
	 * canShowMediabrixAd; the other values fall to the default branch.
	 */
	public enum VIDEOLISTTYPE {
		DEFAULT,
		WATCH_VIDEO,
		CHECK_IN,
		FELLING_LUCKY,
		SECRETARY,
		CHAT
	}

	/**
	 * Field initializers, including those declared further down such as commonConfigParser = null,
	 * run before this body, so the values loadPreferences sets are not overwritten. DTApplication
	 * must already be available.
	 */
	public AdConfig() {
		loadPreferences();
		init();
	}

	public void init() {
		
	}
	
	public static boolean isNullOrEmpty(String str) {
		if(null == str || str.isEmpty())
			return true;
		return false;
	}
	
	/**
	 * Splits on commas, trims each piece and drops pieces that are not integers. For example, "3,
	 * 4,x,6" gives [3, 4, 6]. Null or empty input gives an empty list, never null.
	 */
	public static ArrayList<Integer> parseIntList(String adListStr) {
		ArrayList<Integer> results = new ArrayList<Integer>();
		
		if(isNullOrEmpty(adListStr)) {
			return results;
		}
		
		String[] values = adListStr.split(",");
		for(int i=0; i<values.length; i++) {
			int num = 0;
			try {
				num = Integer.parseInt(values[i].trim());
			} catch (NumberFormatException e) {
				// A bad entry is skipped rather than failing the whole list.
				continue;
			}
			
			results.add(num);
		}
		
		return results;
	}
	
	/**
	 * Returns the same instance on every call; the constructor is public, so other code can still
	 * create separate instances over the same preferences file.
	 */
	public static AdConfig getInstance() {
		return InstanceHolder.getInstance();
	}
	
	public boolean isAdDisabled() {
		return false;
	}
	
	public boolean isBlackListEmpty() {
		if(null == adBlackList) {
			return true;
		}
		
		if(0 == adBlackList.length) {
			return true;
		}
		return false;
	}
	
	/**
	 * Linear scan of the array; duplicates are harmless.
	 */
	public boolean isInBlackList(int value) {
		if(isBlackListEmpty()) {
			return false;
		}

		for (int i = 0; i < adBlackList.length; i++) {
			if(value == adBlackList[i]) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns true when adList parses to nothing, because an empty list means every type is
	 * allowed. For example, "3,4" with type 6 gives false, while "" or "abc" gives true for any
	 * type.
	 */
	public boolean isAdInServerList(String adList, int adType) {
		TZLog.d("AdConfig", "server adList is " + adList);
		ArrayList<Integer> results = AdConfig.parseIntList(adList);
		if(null == results || 0 == results.size()) {
			//If mult configure is null and empty, it means that we can show any kinds of ads.
			return true;
		}
		
		for (int i = 0; i < results.size(); i++) {
			if(adType == results.get(i)) {
				return true;
			}
		}
		
		TZLog.d("AdConfig", "ad " + adType + " is not in server List");
		return false;
	}
	
	/**
	 * Blocked when either type code 28 or 22 is in the black list.
	 */
	public boolean isNativeAdBlocked() {
		if(isInBlackList(28)) {
			return true;
		}
		
		if(isInBlackList(22)) {
			return true;
		}
		
		return false;
	}
	
	public boolean isForceAdListUpdate() {
		return forceAdListUpdate;
	}
	
	/**
	 * Set to true by loadPreferences when the stored "kj" value fails to decrypt. Only
	 * setForceAdListUpdate changes it afterwards.
	 */
	public boolean forceAdListUpdate = false;

	public void setForceAdListUpdate(boolean forceAdListUpdate) {
		this.forceAdListUpdate = forceAdListUpdate;
	}

	/**
	 * Reads every persisted field, each with a default for a missing key: 0 for counters and
	 * times, -1 for most video limits, 30 for some. Keys must match savePreferences exactly,
	 * including their spelling, or values silently reset to defaults.
	 */
	public void loadPreferences() {
		SharedPreferences preference= DTApplication.getInstance().getSharedPreferences("AdConfig", 0);
		this.maxLimit = preference.getInt("maxLimit", 0);
		yumeVideoPlayedCount = preference.getInt("yumeVideoPlayedCount", 0);
		yumeCreditTime = preference.getLong("getYuMeCreditTime", 0);
		mediabrixCreditTime = preference.getLong("lastGetMediabrixCreditTime", 0);
		// The replacement is only in memory until the next savePreferences.
		if(yumeCreditTime == 0) {
			yumeCreditTime = System.currentTimeMillis();
		}
		
		inmobiInterstitialPlayedCount = preference.getInt("inmobiInterstitialPlayedCount", 0);
		tapjoyInterstitialPlayedCount = preference.getInt("tapjoyInterstitialPlayedCount", 0);
		admobInterstitialPlayedCount = preference.getInt("admobInterstitialPlayedCount", 0);
		inmobiInterstitialPlayedTime = preference.getLong("inmobiInterstitialPlayedTime", 0);
		tapjoyInterstitialPlayedTime = preference.getLong("tapjoyInterstitialPlayedTime", 0);
		admobInterstitialPlayedTime = preference.getLong("admobInterstitialPlayedTime", 0);
		
		adcolonyCachedTime = preference.getLong("adcolonyCachedTime", 0);
		flurryCachedTime = preference.getLong("flurryCachedTime", 0);
		supersonicCachedTime = preference.getLong("superonicCachedTime", 0);
		tapjoyCachedTime = preference.getLong("tapjoyCachedTime", 0);
		inmobiCachedTime = preference.getLong("inmobiCachedTime", 0);
		admobCachedTime = preference.getLong("admobCachedTime", 0);
		applovinCachedTime = preference.getLong("applovinCachedTime", 0);
		
		this.lastPlaySocialTheaterAdTime = preference.getLong("lastPlaySocialTheaterAdTime", 0);
		
		inMobiAdRewardCount = preference.getInt("InMobiAdRewardCount", 0);
		inMobiAdRewardTime = preference.getLong("InMobiAdRewardTime", 0);
		
		tremorAdRewardCount = preference.getInt("TremorAdRewardCount", 0);
		tremorAdRewardTime = preference.getLong("TremorAdRewardTime", 0);
		
		gdtAdRewardCount = preference.getInt("GDTAdRewardCount", 0);
		gdtAdRewardTime = preference.getLong("GDTAdRewardTime", 0);
		
		flurryNativeVideoAdRewardCount = preference.getInt("FlurryNativeVideoAdRewardCount", 0);
		flurryNativeVideoAdRewardTime = preference.getLong("FlurryNativeVideoAdRewardTime", 0);
		flurryNativeVideoAdCountLimit = preference.getInt("FlurryNativeVideoAdCountLimit", 30);
		flurryNativeVideoAdFirstRewardTime = preference.getLong("FlurryNativeVideoAdFirstRewardTime", 0);
		
		flurryVideoCount = preference.getInt("FlurryVideoCount", 0);
		flurryVideoShowTime = preference.getLong("FlurryVideoShowTime", 0);
		flurryVideoCountLimit = preference.getInt("FlurryVideoCountLimit", -1);
		flurryVideoFirstShowTime = preference.getLong("FlurryVideoFirstShowTime", 0);
		
		draratixVideoCount = preference.getInt("DraratixVideoCount", 0);
		draratixVideoShowTime = preference.getLong("DraratixVideoShowTime", 0);
		draratixVideoCountLimit = preference.getInt("DraratixVideoCountLimit", -1);
		draratixVideoFirstShowTime = preference.getLong("DraratixVideoFirstShowTime", 0);
		
		appLovinVideoCount = preference.getInt("AppLovinVideoCount", 0);
		appLovinVideoLimitCount = preference.getInt("AppLovinVideoLimitCount", 30);
		appLovinVideoTime = preference.getLong("AppLovinVideoTime", 0);
		appLovinVideoFirstShowTime = preference.getLong("AppLovinVideoFirstShowTime", 0);
		
		adcolonyVideoCount = preference.getInt("AdcolonyVideoCount", 0);
		adcolonyVideoShowTime = preference.getLong("AdcolonyVideoShowTime", 0);
		adcolonyVideoCountLimit = preference.getInt("AdcolonyVideoCountLimit", -1);
		adcolonyVideoFirstShowTime = preference.getLong("AdcolonyVideoFirstShowTime", 0);
		
		supersonicVideoCount = preference.getInt("SupersonicVideoCount", 0);
		supersonicVideoShowTime = preference.getLong("SupersonicVideoShowTime", 0);
		supersonicVideoCountLimit = preference.getInt("SupersonicVideoCountLimit", -1);
		supersonicVideoFirstShowTime = preference.getLong("SupersoincVideoFirstShowTime", 0);
		
		flurryNativeCloseTime = preference.getLong("FlurryNativeCloseTime", 0);
		msgList4thFlurryNativeCloseTime = preference.getLong("MsgList4thFlurryNativeCloseTime", 0);
		
		this.commonConfig = preference.getString("commonConfig", "");
		// Rebuilds commonConfigParser from the stored string, so the parser is non-null once
		// loading finishes.
		setCommonConfig(this.commonConfig);

		
		videoList = preference.getString("VideoList", null);
		videoListEx = preference.getString("VideoListEx", null);
		feelingLuckyList = preference.getString("FeelingLuckyList", null);
		dailyCheckInList = preference.getString("DailyCheckInList", null);
		assistantList = preference.getString("AssistantList", null);
		videoLimit = preference.getString("VideoLimit", null);
		interstitialList = preference.getString("InterstitialList", null);
		nonIncentiveAdList = preference.getString("NonIncentiveAdList", null);
		offerWallWeightList = preference.getString("OfferWallWeightList", null);
		nonincentiveAdRefreshPeriod = preference.getInt("NonincentiveAdRefreshPeriod", 30);
		videoLimitPeriod = preference.getInt("VideoLimitPeriod", 0);
		vpnOfferwallList = preference.getString("VpnOfferwallList", String.valueOf(6));
		
		this.adConfigString = preference.getString("adConfig", null);
		
		dingCreditOfferwallList = preference.getString("DingCreditOfferwallList", String.valueOf(6));
		dingCreditAdConfig = preference.getString("DingCreditAdConfig", null);
		
		// Nothing is decrypted when the key is missing, and kiipJs keeps its "" initializer.
		String enKiipJs = preference.getString("kj", "");
		if (enKiipJs != null && !"".equals(enKiipJs)) {
			kiipJs = DtUtil.decryptText(enKiipJs);
			// An empty or null decryption result raises the force-update flag so the ad list is
			// fetched again.
			if (kiipJs == null || "".equals(kiipJs)) {
				TZLog.e("AdConfig", "descrypt failed force to get ad list to update");
				setForceAdListUpdate(true);
			}
			TZLog.d("AdConfig", " read kiipJs = " + kiipJs);
		}
		
		dismissKeyword = preference.getString("kdismissw", "");
		redeemButtonMode = preference.getInt("kurb", BOOL.FALSE);
		TZLog.d("AdConfig", "read dismissKeyword " + dismissKeyword + " use redeem button = " + redeemButtonMode);
	}
	
	/**
	 * Wipes the file synchronously with commit but leaves every in-memory field unchanged. The
	 * next savePreferences therefore writes the old values back.
	 */
	public void clearPreferences() {
		SharedPreferences preference= DTApplication.getInstance().getSharedPreferences("AdConfig", 0);
		SharedPreferences.Editor editor = preference.edit();
		editor.clear();
		editor.commit();
	}
	
	/**
	 * Writes every persisted field in one editor. apply updates the in-memory preference map at
	 * once and writes to disk in the background.
	 */
	public void savePreferences() {
		SharedPreferences preference= DTApplication.getInstance().getSharedPreferences("AdConfig", 0);
		SharedPreferences.Editor editor = preference.edit();
		
		editor.putInt("maxLimit", this.maxLimit);
		editor.putInt("yumeVideoPlayedCount", yumeVideoPlayedCount);
		editor.putLong("getYuMeCreditTime", yumeCreditTime);
		editor.putLong("lastGetMediabrixCreditTime", mediabrixCreditTime);
		editor.putString("commonConfig", commonConfig);
		
		editor.putInt("inmobiInterstitialPlayedCount", inmobiInterstitialPlayedCount);
		editor.putInt("tapjoyInterstitialPlayedCount", tapjoyInterstitialPlayedCount);
		editor.putInt("admobInterstitialPlayedCount", admobInterstitialPlayedCount);
		editor.putLong("inmobiInterstitialPlayedTime", inmobiInterstitialPlayedTime);
		editor.putLong("tapjoyInterstitialPlayedTime", tapjoyInterstitialPlayedTime);
		editor.putLong("admobInterstitialPlayedTime", admobInterstitialPlayedTime);
		
		editor.putLong("adcolonyCachedTime", adcolonyCachedTime);
		editor.putLong("flurryCachedTime", flurryCachedTime);
		editor.putLong("superonicCachedTime", supersonicCachedTime);
		editor.putLong("tapjoyCachedTime", tapjoyCachedTime);
		editor.putLong("inmobiCachedTime", inmobiCachedTime);
		editor.putLong("admobCachedTime", admobCachedTime);
		editor.putLong("applovinCachedTime", applovinCachedTime);
		
		editor.putLong("lastPlaySocialTheaterAdTime", this.lastPlaySocialTheaterAdTime);
		
	    editor.putInt("InMobiAdRewardCount", this.inMobiAdRewardCount);
	    editor.putLong("InMobiAdRewardTime", this.inMobiAdRewardTime);
	    
	    editor.putInt("TremorAdRewardCount", this.tremorAdRewardCount);
	    editor.putLong("TremorAdRewardTime", this.tremorAdRewardTime);
	    
	    editor.putInt("GDTAdRewardCount", this.gdtAdRewardCount);
	    editor.putLong("GDTAdRewardTime", this.gdtAdRewardTime);
	    
	    editor.putInt("FlurryNativeVideoAdRewardCount", flurryNativeVideoAdRewardCount);
	    editor.putLong("FlurryNativeVideoAdRewardTime", flurryNativeVideoAdRewardTime);
	    editor.putInt("FlurryNativeVideoAdCountLimit", flurryNativeVideoAdCountLimit);
	    editor.putLong("FlurryNativeVideoAdFirstRewardTime", flurryNativeVideoAdFirstRewardTime);
	    
	    editor.putInt("FlurryVideoCount", flurryVideoCount);
	    editor.putLong("FlurryVideoShowTime", flurryVideoShowTime);
	    editor.putInt("FlurryVideoCountLimit", flurryVideoCountLimit);
	    editor.putLong("FlurryVideoFirstShowTime", flurryVideoFirstShowTime);
	    
	    editor.putInt("DraratixVideoCount", draratixVideoCount);
	    editor.putLong("DraratixVideoShowTime", draratixVideoShowTime);
	    editor.putInt("DraratixVideoCountLimit", draratixVideoCountLimit);
	    editor.putLong("DraratixVideoFirstShowTime", draratixVideoFirstShowTime);
	    
	    editor.putInt("AppLovinVideoCount", appLovinVideoCount);
	    editor.putInt("AppLovinVideoLimitCount", appLovinVideoLimitCount);
	    editor.putLong("AppLovinVideoTime", appLovinVideoTime);
	    editor.putLong("AppLovinVideoFirstShowTime", appLovinVideoFirstShowTime);
	    
	    editor.putInt("AdcolonyVideoCount", adcolonyVideoCount);
	    editor.putLong("AdcolonyVideoShowTime", adcolonyVideoShowTime);
	    editor.putInt("AdcolonyVideoCountLimit", adcolonyVideoCountLimit);
	    editor.putLong("AdcolonyVideoFirstShowTime", adcolonyVideoFirstShowTime);
	    
	    editor.putInt("SupersonicVideoCount", supersonicVideoCount);
	    editor.putLong("SupersonicVideoShowTime", supersonicVideoShowTime);
	    editor.putInt("SupersonicVideoCountLimit", supersonicVideoCountLimit);
	    editor.putLong("SupersoincVideoFirstShowTime", supersonicVideoFirstShowTime);
	    
	    editor.putLong("FlurryNativeCloseTime", flurryNativeCloseTime);
	    editor.putLong("MsgList4thFlurryNativeCloseTime", msgList4thFlurryNativeCloseTime);
	    
	    //Server configuration.
	    editor.putString("VideoListEx", videoListEx);
	    // A null server string stored here is read back as null, because the matching load
	    // defaults are null.
	    editor.putString("VideoList", videoList);
	    editor.putString("FeelingLuckyList", feelingLuckyList);
	    editor.putString("DailyCheckInList", dailyCheckInList);
	    editor.putString("AssistantList", assistantList);
	    editor.putString("VideoLimit", videoLimit);
	    editor.putString("InterstitialList", interstitialList);
	    editor.putString("NonIncentiveAdList", nonIncentiveAdList);
	    editor.putString("OfferWallWeightList", offerWallWeightList);
	    editor.putInt("NonincentiveAdRefreshPeriod", nonincentiveAdRefreshPeriod);
	    editor.putInt("VideoLimitPeriod", videoLimitPeriod);
	    editor.putString("VpnOfferwallList", vpnOfferwallList);
	    editor.putString("DingCreditOfferwallList", dingCreditOfferwallList);
	    editor.putString("adConfig", adConfigString);
	    editor.putString("DingCreditAdConfig", dingCreditAdConfig);
	    
		// If encryption returns null, the previously stored "kj" value stays as it was.
		if (kiipJs != null) {
			String enKiiJs = DtUtil.encryptText(kiipJs);
			TZLog.d("AdConfig", " kiipjs = " + kiipJs + " encrypted = " +  enKiiJs);
			if (enKiiJs != null) {
				editor.putString("kj", enKiiJs);
			}
		}
		TZLog.d("AdConfig", " save kiip dismiss keyword " + dismissKeyword + " used redeem button = " + redeemButtonMode);
		if (dismissKeyword != null) {
			editor.putString("kdismissw", dismissKeyword);
		}
		editor.putInt("kurb", redeemButtonMode);
	    
		editor.apply();
	}
	
	public void setMediabrixCreditTime(long mediabrixCreditTime) {
		this.mediabrixCreditTime = mediabrixCreditTime;
	}

	public long getApplovinCachedTime() {
		return applovinCachedTime;
	}
	
	public long getAdcolonyCachedTime() {
		return adcolonyCachedTime;
	}

	public long getFlurryCachedTime() {
		return flurryCachedTime;
	}

	public long getSupersonicCachedTime() {
		return supersonicCachedTime;
	}
	
	public long getMediabrixCreditTime() {
		return this.mediabrixCreditTime;
	}

	public long getInmobiCachedTime() {
		return inmobiCachedTime;
	}

	public long getTapjoyCachedTime() {
		return tapjoyCachedTime;
	}

	public long getAdmobCachedTime() {
		return admobCachedTime;
	}

	/**
	 * Each handleCache method stamps its network's cached time with now and saves at once.
	 */
	public void handleCacheSupersonic() {
		long now = System.currentTimeMillis();
		TZLog.i("AdConfig", "handleCacheSupersonic currentTime " + now);
		this.setSupersonicCachedTime(now);
		savePreferences();
	}
	
	public void handleCacheAdMob() {
		long now = System.currentTimeMillis();
		TZLog.i("AdConfig", "handleCacheAdMob currentTime " + now);
		this.setAdmobCachedTime(now);
		savePreferences();
	}
	
	public void handleCacheInmobi() {
		long now = System.currentTimeMillis();
		TZLog.i("AdConfig", "handleCacheInmobi currentTime " + now);
		this.setInmobiCachedTime(now);
		savePreferences();
	}
	
	public void handleCacheTapjoy() {
		long now = System.currentTimeMillis();
		TZLog.i("AdConfig", "handleCacheTapjoy currentTime " + now);
		this.setTapjoyCachedTime(now);
		savePreferences();
	}
	
	public void handleCachedFlurry() {
		long now = System.currentTimeMillis();
		TZLog.i("AdConfig", "handleCachedFlurry currentTime " + now);
		this.setFlurryCachedTime(now);
		savePreferences();
	}
	
	public void setTapjoyCachedTime(long time) {
		this.tapjoyCachedTime = time;
	}

	public void setInmobiCachedTime(long inmobiCachedTime) {
		this.inmobiCachedTime = inmobiCachedTime;
	}

	public void setAdmobCachedTime(long admobCachedTime) {
		this.admobCachedTime = admobCachedTime;
	}

	public void setFlurryCachedTime(long flurryCachedTime) {
		this.flurryCachedTime = flurryCachedTime;
	}

	public void setSupersonicCachedTime(long time) {
		supersonicCachedTime = time;
	}
	
	/**
	 * Resets the count when the last play was on another calendar day, then increments and stamps
	 * now. A stored time of 0 is 1970, so the first play starts at 1.
	 */
	public void recordInmobiInterstitialPlayed() {
		TZLog.i("AdConfig", "Inmobi interstitial is played " + inmobiInterstitialPlayedCount + " times");
		
		boolean sameDay = DtUtil.areSameDay(new Date(System.currentTimeMillis()), new Date(inmobiInterstitialPlayedTime));
		if(false == sameDay) {
			TZLog.i("AdConfig", "Inmobi interstitial is played in different day");
			inmobiInterstitialPlayedCount = 0;
		}
		
		// For example, two plays today give a count of 2; a play tomorrow resets the count to 0
		// and then raises it to 1.
		inmobiInterstitialPlayedCount ++;
		inmobiInterstitialPlayedTime = System.currentTimeMillis();
		savePreferences();
	}
	
	public void recordTapjoyInterstitialPlayed() {
		TZLog.i("AdConfig", "Tapjoy interstitial is played " + tapjoyInterstitialPlayedCount + " times");
		
		boolean sameDay = DtUtil.areSameDay(new Date(System.currentTimeMillis()), new Date(tapjoyInterstitialPlayedTime));
		if(false == sameDay) {
			TZLog.i("AdConfig", "Tapjoy interstitial is played in different day");
			tapjoyInterstitialPlayedCount = 0;
		}
		
		tapjoyInterstitialPlayedCount ++;
		tapjoyInterstitialPlayedTime = System.currentTimeMillis();
		savePreferences();
	}
	
	public void recordAdmobInterstitialPlayed() {
		TZLog.i("AdConfig", "AdMob interstitial is played " + admobInterstitialPlayedCount + " times");
		
		boolean sameDay = DtUtil.areSameDay(new Date(System.currentTimeMillis()), new Date(admobInterstitialPlayedTime));
		if(false == sameDay) {
			TZLog.i("AdConfig", "AdMob interstitial is played in different day");
			admobInterstitialPlayedCount = 0;
		} 
		
		admobInterstitialPlayedCount ++;
		admobInterstitialPlayedTime = System.currentTimeMillis();
		savePreferences();
	}
	
	/**
	 * The daily cap is 2. After two recorded plays today the result is false, and on another day
	 * it is true whatever the stored count.
	 */
	public boolean canShowInmobiInterstitial() {
		boolean sameDay = DtUtil.areSameDay(new Date(System.currentTimeMillis()), new Date(inmobiInterstitialPlayedTime));
		if(sameDay) {
			TZLog.i("AdConfig", "Inmobi - played in the same day, played " + inmobiInterstitialPlayedCount + " times");
			return(inmobiInterstitialPlayedCount < 2);
		} else {
			TZLog.i("AdConfig", "Inmobi - played in different day");
			return true;
		}
	}
	
	public boolean canShowTapjoyInterstitial() {
		boolean sameDay = DtUtil.areSameDay(new Date(System.currentTimeMillis()), new Date(tapjoyInterstitialPlayedTime));
		if(sameDay) {
			TZLog.i("AdConfig", "Tapjoy - played in the same day, played " + tapjoyInterstitialPlayedCount + " times");
			return(tapjoyInterstitialPlayedCount < 2);
		} else {
			TZLog.i("AdConfig", "Tapjoy - played in different day");
			return true;
		}
	}
	
	public boolean canShowAdmobInterstitial() {
		boolean sameDay = DtUtil.areSameDay(new Date(System.currentTimeMillis()), new Date(admobInterstitialPlayedTime));
		if(sameDay) {
			TZLog.i("AdConfig", "Admob - played in the same day, played " + admobInterstitialPlayedCount + " times");
			return(admobInterstitialPlayedCount < 2);
		} else {
			TZLog.i("AdConfig", "AdMob - played in different day");
			return true;
		}
	}

	public boolean isNonIncentiveAdListEmpty() {
		if(null == nonIncentiveAdList || nonIncentiveAdList.isEmpty())
			return true;
		
		return false;
	}
	
	public boolean isVideoListExEmpty() {
		if(null == videoListEx || videoListEx.isEmpty())
			return true;
		
		return false;
	}
	
	public boolean isVideoListEmpty() {
		if(null == videoList || videoList.isEmpty())
			return true;
		
		return false;
	}
	
	public boolean isOfferWallWeightListEmpty() {
		if(null == offerWallWeightList || offerWallWeightList.isEmpty())
			return true;
		
		return false;
	}
	
	/**
	 * Only the check-in, feeling-lucky and secretary list types consult a server list; every other
	 * type allows the ad.
	 */
	public boolean canShowAdForListType(int adType, VIDEOLISTTYPE videoListType) {
		switch (videoListType) {
		case CHECK_IN:
			TZLog.i("AdConfig", "CHECK_IN adType " + adType + " daily chekc in list" + dailyCheckInList);
			return isAdInServerList(dailyCheckInList, adType);
		case FELLING_LUCKY:
			TZLog.i("AdConfig", "FELLING_LUCKY adType " + adType + " feeling luck list " + feelingLuckyList);
			return isAdInServerList(feelingLuckyList, adType);
			
		case SECRETARY:
			TZLog.i("AdConfig", "SECRETARY adType " + adType + " secretary list " + assistantList);
			return isAdInServerList(assistantList, adType);
			default:
				return true;
		}
	}
	
	/**
	 * Returns null for empty input or when the text is not a JSON array. If an element fails
	 * later, the entries parsed before it are returned.
	 */
	public ArrayList<DTOfferWallInfoType> parseOfferWallList(String offerWallListJson) {
		ArrayList<DTOfferWallInfoType> offerwallList = null;
		
		if(null == offerWallListJson || offerWallListJson.isEmpty())
			return null;

		try {
			JSONArray offerwallArray = new JSONArray(offerWallListJson);
			offerwallList = new ArrayList<DTOfferWallInfoType>();
			for(int i = 0; i < offerwallArray.length(); i++) {
				JSONObject jsObject = offerwallArray.getJSONObject(i);
				DTOfferWallInfoType offerwall = DTOfferWallInfoType.fromJson(jsObject);
				offerwallList.add(offerwall);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return offerwallList;
	}
	
	/**
	 * Returns null for a null or empty list; an element whose toJson throws is left out of the
	 * array.
	 */
	public String serializeOfferWallList(ArrayList<DTOfferWallInfoType> list) {
		if(null == list || list.isEmpty()) {
			return null;
		}
		
		JSONArray offerwallArray = new JSONArray();
		for(DTOfferWallInfoType type : list) {
			try {
				JSONObject offerwall = type.toJson();
				offerwallArray.put(offerwall);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return offerwallArray.toString();
	}
	
	/**
	 * Parses "a-b" pairs separated by commas into a map from a to b. For example, "3-5,4-10" gives
	 * {3=5, 4=10}. Pieces without exactly one dash, or with non-integer sides, are skipped. A
	 * repeated key keeps its last value.
	 */
	public HashMap<Integer, Integer> parseAdPeriodMap(String adList) {
		HashMap<Integer, Integer> results = new HashMap<Integer, Integer>();
		
		if(null == adList || adList.isEmpty())
			return results;
		
		String[] values = adList.split(",");
		for(int i = 0; i < values.length; i++) {
			int num1 = 0;
			int num2 = 0;
			
			// "3--1" splits into three parts and is skipped, so a negative value cannot be written
			// in this format.
			String[] adPairs = values[i].split("-");
			if(adPairs.length != 2)
				continue;
			
			try {
				num1 = Integer.parseInt(adPairs[0].trim());
			} catch (NumberFormatException e) {
				TZLog.i("AdConfig", "NumberFormatException ...");
				continue;
			}

			try {
				num2 = Integer.parseInt(adPairs[1].trim());
			} catch (NumberFormatException e) {
				TZLog.i("AdConfig", "NumberFormatException ...");
				continue;
			}
			results.put(num1, num2);
		}
		
		return results;
	}
	
	/**
	 * Applies each parsed pair through setPlayLimitForAdType. Nothing is saved here; the new
	 * limits reach storage with the next savePreferences call.
	 */
	public void applyVideoPlayLimits() {
		HashMap<Integer, Integer> videoPlayLimitsMap = parseAdPeriodMap(videoLimit);
		if(videoPlayLimitsMap.isEmpty()) {
			return;
		}
		
		for(Map.Entry<Integer, Integer> entry : videoPlayLimitsMap.entrySet()) {
			int adType = 0;
			int times = 0;
			
			try {
				// Converts the boxed map entries back to int; negative values are left out so they
				// never overwrite a limit.
				times = Integer.parseInt(entry.getValue().toString());
				adType = Integer.parseInt(entry.getKey().toString());
			} catch (NumberFormatException e) {
				continue;
			}
			
			if(times <= -1) {
				continue;
			}
			
			setPlayLimitForAdType(adType, times);
		}
	}
	
	/**
	 * Only types 3, 31, 4, 6, 33 and 36 map to a limit field; any other type is ignored.
	 */
	public void setPlayLimitForAdType(int adType, int times) {
		TZLog.i("AdConfig", "Ad type is " + adType + " times is " + times);
		switch (adType) {
			case 3:
				flurryVideoCountLimit = times;
				break;
				
			case 31:
				draratixVideoCountLimit = times;
				break;
				
			case 4:
				adcolonyVideoCountLimit = times;
				break;
				
			case 6:
				supersonicVideoCountLimit = times;
				break;
				
			case 33:
				flurryNativeVideoAdCountLimit = times;
				break;
				
			case 36:
				appLovinVideoLimitCount = times;
				break;

			default:
				break;
		}
	}
	
	/**
	 * Negative countLimit means unlimited and 0 means never. Otherwise shows are allowed while
	 * count is below the limit inside the current period, and always once the period has rolled
	 * over. For example, a limit of 3, a count of 3 and the same period give false.
	 */
	public boolean canShowWithPeriodLimit(int period, int countLimit, int count, long firstShowTime) {
		TZLog.i("AdConfig", "period is " + period + " countLimit is " + countLimit + " count is " + count);
		if(countLimit < 0) {
			return true;
		}
		
		if(countLimit == 0) {
			return false;
		}
		
		// The window starts at firstShowTime, which the record methods set on the first counted
		// show of each period.
		boolean inSamePeriod = DtUtil.areInSamePeriod(period, firstShowTime);
		if(inSamePeriod) {
			TZLog.d("AdConfig", "played in the same day");
			return (count < countLimit);
		} else {
			TZLog.d("AdConfig", "played in the different day");
			return true;
		}
	}
	
	/**
	 * A period of zero or less, or a negative limit, skips the period check entirely, matching the
	 * early return in the record methods.
	 */
	public boolean canShowFlurryVideo() {
		TZLog.d("AdConfig", "canShowFlurryVideo");
		if(videoLimitPeriod <= 0 || flurryVideoCountLimit < 0) {
			return true;
		}
		
		return canShowWithPeriodLimit(videoLimitPeriod, flurryVideoCountLimit, flurryVideoCount, flurryVideoFirstShowTime);
	}
	
	public boolean canShowAdcolonyVideo() {
		TZLog.d("AdConfig", "canShowAdcolonyVideo");
		if(videoLimitPeriod <= 0 || adcolonyVideoCountLimit < 0) {
			return true;
		}

		return canShowWithPeriodLimit(videoLimitPeriod, adcolonyVideoCountLimit, adcolonyVideoCount, adcolonyVideoFirstShowTime);
	}
	
	public boolean canShowSupersonicVideo() {
		TZLog.d("AdConfig", "canShowSupersonicVideo");
		if(videoLimitPeriod <= 0 || supersonicVideoCountLimit < 0) {
			return true;
		}
		
		return canShowWithPeriodLimit(videoLimitPeriod, supersonicVideoCountLimit, supersonicVideoCount, supersonicVideoFirstShowTime);
	}
	
	/**
	 * Counts a show only while limits are active; otherwise the count and times stay untouched.
	 * After a period rolls over, the count restarts and the window begins now.
	 */
	public void recordAdcolonyVideoShown() {
		if(videoLimitPeriod <= 0 || adcolonyVideoCountLimit < 0) {
			return;
		}
		
		boolean inSamePeriod = DtUtil.areInSamePeriod(videoLimitPeriod, adcolonyVideoFirstShowTime);
		if(false == inSamePeriod) {
			TZLog.i("AdConfig", "Adcolony video show in different period");
			adcolonyVideoCount = 0;
			adcolonyVideoFirstShowTime = System.currentTimeMillis();
		} else if(adcolonyVideoFirstShowTime == 0){
			adcolonyVideoFirstShowTime = System.currentTimeMillis();
		}
		
		adcolonyVideoCount ++;
		// Equality rather than >= means the analytics event fires only on the show that reaches
		// the limit. For example, with a limit of 5 it fires on the fifth show.
		if(adcolonyVideoCount == adcolonyVideoCountLimit) {

	        AnalyticsLogger.getInstance().logEventFull("get_credits", "adcolony_video_show_max_count_reached", null, 0);
		}
		TZLog.i("AdConfig", "Adcolony video show " + adcolonyVideoCount + " times");
		adcolonyVideoShowTime = System.currentTimeMillis();
		savePreferences();
	}
	
	/**
	 * Same counting rules as recordAdcolonyVideoShown, applied to the flurryVideo fields.
	 */
	public void recordFlurryVideoShown() {
		if(videoLimitPeriod <= 0 || flurryVideoCountLimit < 0) {
			return;
		}
		
		boolean inSamePeriod = DtUtil.areInSamePeriod(videoLimitPeriod, flurryVideoFirstShowTime);
		if(false == inSamePeriod) {
			TZLog.i("AdConfig", "Flurry video show in different period");
			flurryVideoCount = 0;
			flurryVideoFirstShowTime = System.currentTimeMillis();
		} else if(flurryVideoFirstShowTime == 0){
			flurryVideoFirstShowTime = System.currentTimeMillis();
		}
		
		flurryVideoCount ++;
		if(flurryVideoCount == flurryVideoCountLimit) {
	        AnalyticsLogger.getInstance().logEventFull("get_credits", "flurry_video_show_max_count_reached", null, 0);
		}
		
		TZLog.i("AdConfig", "Flurry video show " + flurryVideoCount + " times");
		flurryVideoShowTime = System.currentTimeMillis();
		savePreferences();
	}
	
	/**
	 * Same counting rules as recordAdcolonyVideoShown, applied to the supersonicVideo fields.
	 */
	public void recordSupersonicVideoShown() {
		if(videoLimitPeriod <= 0 || supersonicVideoCountLimit < 0) {
			return;
		}
		
		boolean inSamePeriod = DtUtil.areInSamePeriod(videoLimitPeriod, supersonicVideoFirstShowTime);
		if(false == inSamePeriod) {
			TZLog.i("AdConfig", "Supersonic video show in different period");
			supersonicVideoCount = 0;
			supersonicVideoFirstShowTime = System.currentTimeMillis();
		} else if(supersonicVideoFirstShowTime == 0){
			supersonicVideoFirstShowTime = System.currentTimeMillis();
		}
		
		supersonicVideoCount ++;
		if(supersonicVideoCount == supersonicVideoCountLimit) {

	        AnalyticsLogger.getInstance().logEventFull("get_credits", "supersonic_video_show_max_count_reached", null, 0);
		}
		
		TZLog.i("AdConfig", "Supersonic video show " + supersonicVideoCount + " times");
		supersonicVideoShowTime = System.currentTimeMillis();
		savePreferences();
	}

	/**
	 * When type 17 is in the black list, the three server-listed video list types are refused.
	 * Every other case falls through to a 24-hour cooldown measured from mediabrixCreditTime, and
	 * 0 means no credit has been recorded yet.
	 */
	public boolean canShowMediabrixAd(VIDEOLISTTYPE videoListType) {
	    if (isInBlackList(17)) {
				TZLog.d("AdConfig", "canShowMediabrix mediabrix is in black list, video list type: " +videoListType);
				switch (videoListType) {
				case CHECK_IN:
				case FELLING_LUCKY:
				case SECRETARY:
					return false;
				default:
					break;
				}

		}

		if (mediabrixCreditTime == 0) {
			return true;
		}

		// at least 24 hours since the last Mediabrix credit
	    int hours = 24;
	    // Elapsed seconds since the last credit. For example, a credit 23 hours ago gives 82800,
	    // which is below 86400, so the result is false.
	    long time = (System.currentTimeMillis() - mediabrixCreditTime) / 1000L;
		if (time >= hours * 3600) {
			return true;
		}

		return false;
	}

	/**
	 * Same daily reset-then-increment rule as the interstitial record methods, applied to InMobi
	 * rewards.
	 */
	public void recordInmobiRewarded() {
		TZLog.i("AdConfig", "InMobi rewarded " + inMobiAdRewardCount + " times");
		
		boolean sameDay = DtUtil.areSameDay(new Date(System.currentTimeMillis()), new Date(inMobiAdRewardTime));
		if(false == sameDay) {
			TZLog.i("AdConfig", "InMobi rewarded in different day");
			inMobiAdRewardCount = 0;
		} 
		
		inMobiAdRewardCount ++;
		inMobiAdRewardTime = System.currentTimeMillis();
		savePreferences();
	}
	
	/**
	 * Pins today's count at 10 and stamps now. A later recordInmobiRewarded on the same day
	 * continues from 10, while one on another day resets the count.
	 */
	public void markInmobiRewardLimitReached() {
		TZLog.i("AdConfig", "InMobi rewarded max limit.");
		
		inMobiAdRewardCount = 10;
		inMobiAdRewardTime = System.currentTimeMillis();
		savePreferences();
	}
	
	/**
	 * Time the button was last closed, or 0 if never; the close button stays hidden for the rest
	 * of that calendar day.
	 */
	public long flurryNativeCloseTime = 0;
	
	public long msgList4thFlurryNativeCloseTime = 0;

	
	/**
	 * Hidden while type 22 is black-listed. Otherwise it is shown unless a close was recorded
	 * today.
	 */
	public boolean canShowSmsChatCloseButton() {
		if (isInBlackList(22)) {
			TZLog.d("AdConfig", "flurry native is in black list, do not show sms chat close button");
			return false;
		}
		
		if (0 == flurryNativeCloseTime) {
			return true;
		}
		
		// Uses DateUtils.isSameDay here, whereas the counters use DtUtil.areSameDay.
		boolean sameDay = DateUtils.isSameDay(new Date(flurryNativeCloseTime),
				new Date(System.currentTimeMillis()));
		if (sameDay) {
			return false;
		}

		return true;
	}
	
	/**
	 * Saves at once, so the hide lasts across restarts.
	 */
	public void setFlurryNativeCloseTime(long time) {
		this.flurryNativeCloseTime = time;
		this.savePreferences();
	}
	
	/**
	 * Same rule as canShowSmsChatCloseButton, using msgList4thFlurryNativeCloseTime.
	 */
	public boolean canShowMessageCloseButton() {
		if (isInBlackList(22)) {
			TZLog.d("AdConfig", "flurry native is in black list, do not show message 4th close button");
			return false;
		}
		
		if (0 == msgList4thFlurryNativeCloseTime) {
			return true;
		}
		
		boolean sameDay = DateUtils.isSameDay(new Date(msgList4thFlurryNativeCloseTime),
				new Date(System.currentTimeMillis()));
		if (sameDay) {
			return false;
		}

		return true;
	}
	
	public void setMsgList4thFlurryNativeCloseTime(long time) {
		this.msgList4thFlurryNativeCloseTime = time;
		this.savePreferences();
	}

	/**
	 * Parsed form of commonConfig, rebuilt by setCommonConfig and created lazily by
	 * getCommonConfigParser if still null.
	 */
	public AdCommonConfig commonConfigParser = null;
	
    /**
     * Builds the parser from the current commonConfig only when none exists. Later assignments
     * straight to commonConfig are not reflected until setCommonConfig runs.
     */
    public AdCommonConfig getCommonConfigParser() {
    	if (commonConfigParser == null) {
    		commonConfigParser = new AdCommonConfig(commonConfig);
    	}
        return commonConfigParser;
    }

    /**
     * Replaces both the raw string and its parser so they stay consistent. The string is persisted
     * only on the next savePreferences.
     */
    public void setCommonConfig(String commonConfigString) {
    	String logText = "setCommonConfig  commonConfigString = " + commonConfigString;
    	commonConfig = commonConfigString;
        commonConfigParser = new AdCommonConfig(commonConfigString);
    }

    /**
     * Maps null to "" so savePreferences always has text to encrypt. None of these setters saves
     * by itself.
     */
    public void setKiipJs(String kj) {
    	if (kj == null) {
    		kiipJs = "";
    	} else {
    		kiipJs = kj;
    	}
    }
    
    public void setDismissKeyword(String dik) {
    	if (dik == null) {
    		dismissKeyword = "";
    	} else {
    		dismissKeyword = dik;
    	}
    }
    
    public void setRedeemButtonMode(int urb) {
    	redeemButtonMode = urb;
    }

}
