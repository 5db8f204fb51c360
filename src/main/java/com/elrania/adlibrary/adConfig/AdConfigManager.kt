/*
 * Holds one shared ad configuration and answers lookups from it. initAdConfig sets the country and
 * debug mode, parses a cached config string from ToolsForAd into adConfigBean, then starts an
 * asynchronous server fetch. That fetch's callback parses the reply the same way, replaces
 * adConfigBean and saves the raw string back to the cache. The getters and lookup methods read
 * adConfigBean and fall back to fixed defaults while it is null, so they can be called before
 * either load finishes. The response callback runs on an OkHttp worker thread, not the caller's.
 */
package com.elrania.adlibrary.adConfig

import android.content.Context
import android.os.Build

import com.elrania.adlibrary.ad.tool.ToolsForAd
import com.elrania.adlibrary.config.Resource
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

import java.io.IOException

class AdConfigManager private constructor() {
    companion object {
        /**
         * Built lazily, once, under a lock, so every caller shares the same config state.
         */
        val instance: AdConfigManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { AdConfigManager() }
    }

    /**
     * Chooses the debug or normal config endpoint in url; initAdConfig sets it.
     */
    var isDebug = false
    /**
     * Raw text of the last loaded response, from cache or server. The server callback assigns it
     * before parsing, so a reply that fails to parse still replaces it in memory but is not saved.
     */
    var adConfigString = ""

    var countryCode = "US"
    var appType = "0"

    val url: String
        get() = app.settings.AppConstants.localServerUrl + (if (isDebug) "/config-debug/client" else "/config/client")

    val args: String
        get() {
            // Only countryCode varies; the other query values are fixed, e.g. countryCode "DE"
            // gives "?cc=DE&appType=5&osType=2&group=ad&source=-1".
            return "?cc=" + countryCode + "&appType=5&osType=2&group=ad&source=-1"
        }

    /**
     * Null until a cached or fetched config parses; each reader below checks it and supplies its
     * own default.
     */
    var adConfigBean: AdConfigBean? = null

    val adPlayTimeInterval: Long
        get() {
            // The configured value is in minutes and is 2 without a config; it is converted to
            // milliseconds, so 2 gives 60 * 2 * 1000 = 120000.
            val interval = if (null != adConfigBean) adConfigBean!!.adPlayInterval else 2
            return 60 * interval * 1000L
        }

    val isAdPlayIntervalEnable: Boolean
        get() {
            return if (null != adConfigBean) adConfigBean!!.enableAdPlayInterval else false
        }

    val videoEnable: Int
        get() {
            // Is 1 when no config is loaded.
            var enable = 1
            if (null != adConfigBean) {
                enable = adConfigBean!!.videoAdEnable
            }
            return enable
        }

    val videoLimitPeriodList: String
        get() {
            // Returns "" both without a config and when the config's list is null.
            var list: String? = ""
            if (null != adConfigBean) {
                list = adConfigBean!!.videoLimitPeriodList
                if (null == list) {
                    list = ""
                }
            }
            return list!!
        }

    fun getVideoAdLimitWithPlacementId(placementId: String): Int? {
        // Returns 0 when no config is loaded or the placement ID is not a key in videoAdLimit;
        // otherwise returns the mapped value.
        var limit: Int? = 0
        var videoAdLimits: Map<String, Int> = mapOf()
        if (null != adConfigBean) {
            videoAdLimits = adConfigBean!!.videoAdLimit ?: mapOf()
        }
        if (videoAdLimits.containsKey(placementId)) {
            limit = videoAdLimits[placementId]
        }
        return limit
    }

    /**
     * Scans, in order, every provider entry whose adType matches and returns the first position
     * entry equal to adPosition; isTrack picks the track ID over the normal one. Returns "" when
     * nothing matches.
     */
    fun getVideoPlacementId(adProviderType: String, adPosition: Int, isTrack: Boolean): String {
        if (null != adConfigBean) {
            val placementList = adConfigBean!!.videoAdPlacementIdList
            if (null != placementList) {
                for (videoAdPlacementIdBean in placementList) {
                    if (adProviderType == videoAdPlacementIdBean.adType) {
                        for (bean in videoAdPlacementIdBean.adPositionList) {
                            if (bean.adPosition == adPosition) {
                                return if (isTrack) bean.trackPlacementId else bean.normalPlacementId
                            }
                        }
                    }
                }
            }
        }
        return ""
    }

    val interstitialAdEnable: Int
        get() {
            var enable = 1
            if (null != adConfigBean) {
                enable = adConfigBean!!.interstitialAdEnable
            }
            return enable
        }

    val interstitialLimitPeriodList: String
        get() {
            var list: String? = ""
            if (null != adConfigBean) {
                list = adConfigBean!!.interstitialLimitPeriodList
                if (null == list) {
                    list = ""
                }
            }
            return list!!
        }

    /**
     * Same lookup as getVideoAdLimitWithPlacementId, but over interstitialAdLimit; returns 0 when
     * the key is absent.
     */
    fun getAdLimitWithPlacementId(placementId: String): Int? {
        var limit: Int? = 0
        var interstitialAdLimits: Map<String, Int> = mapOf()
        if (null != adConfigBean) {
            interstitialAdLimits = adConfigBean!!.interstitialAdLimit ?: mapOf()
        }
        if (interstitialAdLimits.containsKey(placementId)) {
            limit = interstitialAdLimits[placementId]
        }
        return limit
    }

    /**
     * Same search as getVideoPlacementId, over interstitialAdPlacement.
     */
    fun getInterstitialPlacementId(adProviderType: String, adPosition: Int, isTrack: Boolean): String {
        if (null != adConfigBean) {
            val placementList = adConfigBean!!.interstitialAdPlacement
            if (null != placementList) {
                for (videoAdPlacementIdBean in placementList) {
                    if (adProviderType == videoAdPlacementIdBean.adType) {
                        for (bean in videoAdPlacementIdBean.adPositionList) {
                            if (bean.adPosition == adPosition) {
                                return if (isTrack) bean.trackPlacementId else bean.normalPlacementId
                            }
                        }
                    }
                }
            }
        }
        return ""
    }

    val unityAdsGameID: String
        get() {
            // An empty ID in the config counts as missing, so Resource.UNITYADS_KEY is used
            // instead.
            if (null != adConfigBean && !ToolsForAd.isEmpty(adConfigBean!!.UnityAdsGameID)) {
                return adConfigBean!!.UnityAdsGameID
            }
            return Resource.UNITYADS_KEY
        }

    /**
     * Uses the first unitTypeList entry whose adPosition and typeList both equal the arguments.
     * adStyle "1" selects videoTypeAdList and any other style selects interstitialTypeAdList.
     * Returns "" when nothing matches.
     */
    fun getAdList(adPosition: String, adStyle: String): String {
        var ids = ""
        if (null != adConfigBean) {
            val unitTypeList = adConfigBean!!.unitTypeList
            if (null != unitTypeList) {
                for (bean in unitTypeList) {
                    if (adPosition == bean.adPosition && adStyle == bean.typeList) {
                        if ("1" == adStyle) {
                            ids = bean.videoTypeAdList
                        } else {
                            ids = bean.interstitialTypeAdList
                        }
                        break
                    }
                }
            }
        }
        return ids
    }

    fun getAdConfigFromServer(activity: Context) {
        // Makes a new client per call; the request is enqueued and this method returns at once.
        val okHttpClient = OkHttpClient()
        val request = Request.Builder()
            .get()
            .url(url + args)
            .build()
        val call = okHttpClient.newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // A failure is only logged; adConfigBean and the cache stay as they were.
                e.printStackTrace()
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // The body is read whatever the HTTP status; a null body throws inside the try
                    // and is only logged.
                    adConfigString = response.body!!.string()
                    val json = JSONObject(adConfigString)
                    // The reply nests as an object whose "data" field holds another object whose
                    // "config" field holds the AdConfigBean JSON. A missing "data" makes optString
                    // return "" and JSONObject throw, which lands in the catch.
                    val data = JSONObject(json.optString("data"))
                    val objectString = data.optString("config")
                    val type = object : TypeToken<AdConfigBean>() {}.type
                    val config: AdConfigBean = Gson().fromJson(objectString, type)
                    adConfigBean = config
                    // Saved only after Gson succeeds, so the cache holds the last reply that
                    // parsed.
                    ToolsForAd.saveAdConfig(activity, adConfigString)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })
    }

    /**
     * Does nothing at API level 21 or below or with a null context, leaving all defaults in place;
     * a null or empty country becomes "US".
     */
    fun initAdConfig(activity: Context?, countryCur: String?, isDebug: Boolean) {
        if (Build.VERSION.SDK_INT <= 21) {
            return
        }
        if (null == activity) {
            return
        }
        if (null == countryCur || "" == countryCur) {
            this.countryCode = "US"
        } else {
            this.countryCode = countryCur
        }
        this.isDebug = isDebug
        this.adConfigString = ToolsForAd.getAdConfig(activity)
        try {
            // Parsed in the same nested form as the server reply.
            if (!ToolsForAd.isEmpty(this.adConfigString)) {
                val json = JSONObject(this.adConfigString)
                val data = JSONObject(json.optString("data"))
                val objectString = data.optString("config")
                val type = object : TypeToken<AdConfigBean>() {}.type
                val config: AdConfigBean = Gson().fromJson(objectString, type)
                this.adConfigBean = config
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This is outside the try, so a cached copy that fails to parse is still replaced by this
        // server fetch.
        this.getAdConfigFromServer(activity)

    }
}
