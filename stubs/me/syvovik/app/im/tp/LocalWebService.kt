/*
 * Stand-in for the HTTP side of the app's service: the web servers the app reaches at
 * AppConstants.localServerUrl, and the edge HTTP paths the native client carries there for the app
 * (part of the TpClientForJNI stand-in). It is up before the app starts: the first stand-in the
 * app touches at start, TZSystemContextForJNI, starts it.
 *
 * It answers on this machine, with the JDK's HTTP server, the paths the app's jobs call, from the
 * request and the service stand-in's state: the ad configuration the service hands out for the
 * asking app type (kept in adconfig.json beside this file), the calling and SMS rates of the
 * asked numbers' countries from the small rate table below, and the app version of each device of
 * the asked users. Every other path, web pages among them, gets 404.
 */
package me.syvovik.app.im.tp

import android.util.Log
import app.settings.AppConstants
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.net.BindException
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

internal object LocalWebService {
    private const val TAG = "LocalWebService"

    /** Where the ad configuration is kept (system property app.adConfigFile, else the file beside this one). */
    private val adConfigFile = File(System.getProperty("app.adConfigFile", "stubs/me/syvovik/app/im/tp/adconfig.json"))

    /** Calling rate per minute and SMS rate per text, in credits, by the destination's country calling code. */
    private val rates = mapOf(1 to (0.01f to 0.01f), 44 to (0.02f to 0.04f), 49 to (0.025f to 0.05f),
        52 to (0.02f to 0.03f), 86 to (0.015f to 0.03f), 91 to (0.012f to 0.02f))

    /** The edge HTTP paths the native client carries to this side over the common rest channel. */
    private val carried = setOf("pstn/queryRate", "GetDevicesAppVersionOfUser")

    @Volatile private var http: HttpServer? = null

    /**
     * Starts serving, once a process, on the port the setting names; when another process on this
     * machine holds that port, on a free one, which the setting then names.
     */
    @Synchronized
    fun start() {
        if (http != null) return
        val server = try {
            HttpServer.create(InetSocketAddress("127.0.0.1", AppConstants.localServerPort), 0)
        } catch (e: BindException) {
            HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).also {
                AppConstants.localServerPort = it.address.port
                AppConstants.localServerHost = "127.0.0.1:" + it.address.port
                AppConstants.localServerUrl = "http://" + AppConstants.localServerHost
            }
        }
        server.createContext("/") { exchange -> answer(exchange) }
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, TAG).apply { isDaemon = true } }
        server.start()
        http = server
        Log.i(TAG, "serving at ${AppConstants.localServerUrl}")
    }

    private fun answer(exchange: HttpExchange) {
        val query = TpClientForJNI.queryParams(exchange.requestURI.rawQuery).mapValues { URLDecoder.decode(it.value, "UTF-8") }
        val body = try {
            when (exchange.requestURI.path) {
                "/config/client", "/config-debug/client" -> adConfig(query)
                "/pstn/queryRate" -> rates(query)
                "/GetDevicesAppVersionOfUser" -> appVersions(query)
                else -> null
            }
        } catch (e: Exception) {
            TpClientForJNI.failure(TpClientForJNI.ERR_NOT_FOUND, "bad request: $e")
        }
        val bytes = (body?.toString() ?: "").toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(if (body == null) 404 else 200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** The ad configuration kept for the asking app type, for its country (cc). */
    private fun adConfig(query: Map<String, String>): JSONObject {
        val kept = if (adConfigFile.isFile) JSONObject(adConfigFile.readText()) else JSONObject()
        val config = kept.optJSONObject(query["appType"] ?: "")
            ?: return TpClientForJNI.failure(TpClientForJNI.ERR_NOT_FOUND, "no ad configuration for this app type")
        return JSONObject().put("Result", 1).put("data", JSONObject().put("cc", query["cc"] ?: "").put("config", config))
    }

    /**
     * The rates of the asked numbers (targetNums, each for the call type asked) and of the asked
     * country (toCCode), from the rate table; a country not in it is left out.
     */
    private fun rates(query: Map<String, String>): JSONObject {
        val asked = JSONObject(query["json"] ?: "{}")
        val numbers = JSONArray()
        val targets = asked.optJSONArray("targetNums") ?: JSONArray()
        for (i in 0 until targets.length()) {
            val target = targets.getJSONObject(i)
            val (call, sms) = rates[target.optInt("countryCode")] ?: continue
            numbers.put(JSONObject().put("phoneNumber", target.optString("phoneNumber"))
                .put("countryCode", target.optInt("countryCode")).put("callType", target.optInt("callType"))
                .put("PGId", target.optInt("PGId")).put("callRate", call).put("smsRate", sms).put("mmsRate", sms)
                .put("connectFee", 0).put("rateLevelId", 0).put("isPrivateNum", false))
        }
        val country = asked.optString("toCCode").toIntOrNull() ?: 0
        val callRates = JSONArray()
        val smsRates = JSONArray()
        rates[country]?.let { (call, sms) ->
            val iso = PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(country)
            callRates.put(JSONObject().put("carrier", iso).put("rate", call).put("connectFee", 0).put("countryCode", country)
                .put("ISOCC", iso).put("phoneType", 0).put("rateLevelId", 0))
            smsRates.put(JSONObject().put("carrier", iso).put("rate", sms).put("mmsRate", sms))
        }
        return JSONObject().put("Result", 1).put("ErrCode", 0)
            .put("reqInfo", JSONObject().put("toCCode", country).put("PGId", asked.optString("PGId").toIntOrNull() ?: 0)
                .put("callFrom", asked.optString("callFrom").toIntOrNull() ?: 0).put("toISOCC", asked.optString("toISOCC"))
                .put("smsFromISOCC", asked.optString("smsFromISOCC")))
            .put("countryRate", JSONObject().put("callRate", callRates).put("callbackRate", JSONArray()).put("smsRate", smsRates))
            .put("targetNumsRate", numbers)
    }

    /**
     * The devices of each asked user (json {"UserId":[..]}) with their app versions: the users the
     * service knows; this device's account has the device it was activated on, with the version
     * this app reports.
     */
    private fun appVersions(query: Map<String, String>): JSONObject {
        val ids = JSONObject(query["json"] ?: "{}").optJSONArray("UserId") ?: JSONArray()
        val users = JSONArray()
        synchronized(TpClientForJNI) {
            for (i in 0 until ids.length()) {
                val user = TpClientForJNI.user(ids.optLong(i)) ?: continue
                val devices = user.optJSONArray("devices") ?: JSONArray().put(JSONObject()
                    .put("deviceId", user.optString("deviceId")).put("appVersion", ownAppVersion()))
                val answered = JSONArray()
                for (d in 0 until devices.length()) {
                    val device = devices.getJSONObject(d)
                    answered.put(JSONObject().put("DeviceId", device.optString("deviceId"))
                        .put("AppVersion", device.optString("appVersion")))
                }
                users.put(JSONObject().put("UserId", ids.optLong(i)).put("DeviceCount", answered.length()).put("Device", answered))
            }
        }
        return JSONObject().put("Result", 1).put("ErrCode", 0).put("User", users)
    }

    private fun ownAppVersion(): String {
        val context = TpClientForJNI.applicationContext ?: return ""
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }

    /**
     * The native client's side: a request on the common rest channel for a path this side serves
     * is carried here over HTTP, and the answer handed back; null for the paths it does not serve.
     */
    fun carry(api: String, params: Map<String, String>): JSONObject? {
        if (api !in carried) return null
        val query = params.entries.joinToString("&") { it.key + "=" + URLEncoder.encode(it.value, "UTF-8") }
        val connection = URL("${AppConstants.localServerUrl}/$api?$query").openConnection() as HttpURLConnection
        return try {
            JSONObject(connection.inputStream.bufferedReader().readText())
        } catch (e: IOException) {
            TpClientForJNI.failure(TpClientForJNI.ERR_NOT_CONNECTED, "the service's HTTP side is not reached: $e")
        } finally {
            connection.disconnect()
        }
    }
}
