/*
 * Loads ad quota, ad click quota and offer wall settings for the process, first from a cached JSON
 * string through Utils and then from the server. initAdConfig applies the cache synchronously and
 * then calls getAdConfigFromServer. That method's OkHttp callback parses the reply on a worker
 * thread, replaces the three fields and saves the raw text. Both paths read the same nesting:
 * "data", then "config", then the "adQuotaControl" and "adClickQuotaControl" arrays and a
 * "newOfferConfig" object. Until a load succeeds, the fields hold default-constructed objects.
 */
package com.elrania.adlibrary.adConfig

import android.content.Context
import android.os.Build

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import me.elrania.ad.mylibrary.util.AdQuotaControl
import me.elrania.ad.mylibrary.util.NewOfferConfig
import me.elrania.ad.mylibrary.util.Utils

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

import java.io.IOException

/**
 * Des: 广告配额和offer墙的配置相关
 */
class DTAdConfigManager private  constructor(){

    companion object{
        /**
         * Created lazily, once, under a lock; every caller shares this state.
         */
        val INSTANCE by lazy (LazyThreadSafetyMode.SYNCHRONIZED){ DTAdConfigManager()}
    }

    var isDebug = false
    var adConfigString = ""
    /**
     * Default instances stand in until a config parses, so readers never get null.
     */
    var adQuotaControl: AdQuotaControl = AdQuotaControl()
    var adClickQuotaControl: AdQuotaControl = AdQuotaControl()
    var newOfferConfig: NewOfferConfig = NewOfferConfig()
    var countryCode = "US"
    var appType = "0"
    val url: String
        get() = app.settings.AppConstants.localServerUrl + (if (isDebug) "/config-debug/client" else "/config/client")

    val args: String
        get() {
            // Same query as AdConfigManager.args except that appType is fixed at 10000.
            return "?cc=" + countryCode + "&appType=10000&osType=2&group=ad&source=-1"
        }

    fun getAdConfigFromServer(activity: Context) {
        val okHttpClient = OkHttpClient()
        val request = Request.Builder()
                .get()
                .url(url + args)
                .build()
        val call = okHttpClient.newCall(request)
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // A null body is turned into an exception so the catch below logs it.
                    if(response.body != null){
                        adConfigString = response.body!!.string()
                        val jsonObj= JSONObject(adConfigString)
                        val jsonData = JSONObject(jsonObj.optString("data"))
                        val jsonConfig = JSONObject(jsonData.optString("config"))
                        val adQuotaState = jsonConfig.optJSONArray("adQuotaControl")
                        // The fields are replaced one by one, so a failure partway leaves the
                        // earlier ones updated and the later ones as they were, and the reply is
                        // not saved.
                        adQuotaControl = AdQuotaControl(adQuotaState)

                        val adClickQuotaState = jsonConfig.optJSONArray("adClickQuotaControl")
                        adClickQuotaControl = AdQuotaControl(adClickQuotaState)

                        // A missing "newOfferConfig" gives "" from optString, which Gson turns
                        // into null, so a fresh NewOfferConfig is used.
                        newOfferConfig = Gson().fromJson<NewOfferConfig>(jsonConfig.optString("newOfferConfig"), object : TypeToken<NewOfferConfig>() {}.type) ?: NewOfferConfig()

                        Utils.saveAdConfig(activity, adConfigString)
                    }else{
                        throw NullPointerException()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        })
    }

    fun initAdConfig(activity: Context?, countryCur: String?, isDebug: Boolean) {
        // Same guards as AdConfigManager.initAdConfig: below the API level threshold or with a
        // null context, it returns with the defaults unchanged.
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
        // Cached config is applied first so quota and offer settings exist before the server
        // replies. A parse failure here still leaves the server fetch to replace it.
        adConfigString = Utils.getAdConfig(activity)
        try {
            if (!Utils.isEmpty(adConfigString)) {
                val jsonObj= JSONObject(adConfigString)
                val jsonData = JSONObject(jsonObj.optString("data"))
                val jsonConfig = JSONObject(jsonData.optString("config"))
                val adQuotaState = jsonConfig.optJSONArray("adQuotaControl")
                adQuotaControl = AdQuotaControl(adQuotaState)

                val adClickQuotaState = jsonConfig.optJSONArray("adClickQuotaControl")
                adClickQuotaControl = AdQuotaControl(adClickQuotaState)

                newOfferConfig = Gson().fromJson<NewOfferConfig>(jsonConfig.optString("newOfferConfig"), object : TypeToken<NewOfferConfig>() {}.type) ?: NewOfferConfig()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        getAdConfigFromServer(activity)
    }

}
