/*
 * Stand-in for the calls side of the service behind TpClientForJNI: calls to phone numbers. The
 * stand-in has no telephone network, so a call that the account could pay for is refused as one
 * the network did not carry; one it cannot pay for is refused for its balance first, as the
 * service does before it looks for a route. Having carried no call to a phone, it keeps no record
 * of one for any month. It offers dial-in numbers by area code and keeps the one the account chose,
 * and keeps the user setting the account sets (standard call quality).
 */
package me.syvovik.app.im.tp

import me.elrania.app.im.datatype.DTChooseDialInNumberCmd
import me.elrania.app.im.datatype.DTQueryPSTNCallRecordCmd
import me.elrania.app.im.datatype.DTRequestDialInNumberCmd
import me.elrania.app.im.datatype.QueryPSTNCallRecordResponse
import me.syvovik.app.im.datatype.DTDialInNumberInfo
import me.syvovik.app.im.datatype.DTRequestDialInNumberResponse
import org.json.JSONObject

internal object CallsService {
    /** This part's answer to a native rest call, or null where another part serves it. */
    fun answer(cmd: Int, params: Any?): TpClientForJNI.Outcome? = when (cmd) {
        792 -> dialInNumbers(params as? DTRequestDialInNumberCmd)
        793 -> chooseDialInNumber(params as? DTChooseDialInNumberCmd)
        else -> null
    }

    /** The type of every dial-in number offered, and how many one search offers. */
    private const val DIAL_IN_NUMBER_TYPE = 1
    private const val DIAL_IN_NUMBERS_PER_SEARCH = 5

    /**
     * The dial-in numbers of the asked area code in North America (the exchange of a six-digit
     * npanxx when one is asked, else 555), or none where the service has no bridge.
     */
    private fun offeredDialInNumbers(countryCode: String?, areaCode: String?, npanxx: String?): List<String> {
        val area = areaCode?.toIntOrNull() ?: 0
        if (countryCode != "1" || area !in 200..999) return emptyList()
        val exchange = if (npanxx != null && npanxx.length == 6 && npanxx.startsWith(area.toString())) npanxx.substring(3) else "555"
        return (0 until DIAL_IN_NUMBERS_PER_SEARCH).map { "1$area$exchange" + "02${it}0" }
    }

    private fun dialInNumbers(cmd: DTRequestDialInNumberCmd?): TpClientForJNI.Outcome {
        if (TpClientForJNI.account() == null) return TpClientForJNI.error(TpClientForJNI.ERR_NOT_ACTIVATED, "no activated account")
        val numbers = offeredDialInNumbers(cmd?.countryCode, cmd?.areaCode, cmd?.npanxx)
        return TpClientForJNI.ok { response ->
            (response as DTRequestDialInNumberResponse).numberType = DIAL_IN_NUMBER_TYPE
            response.dialInNumberInfoList = ArrayList(numbers.map { number ->
                DTDialInNumberInfo().apply {
                    phoneNumber = number
                    countryCode = 1
                    areaCode = number.substring(1, 4).toInt()
                    type = DIAL_IN_NUMBER_TYPE
                }
            })
        }
    }

    /** The account takes one of the numbers a search of its area code offers. */
    private fun chooseDialInNumber(cmd: DTChooseDialInNumberCmd?): TpClientForJNI.Outcome = synchronized(TpClientForJNI) {
        val account = TpClientForJNI.account()
            ?: return TpClientForJNI.error(TpClientForJNI.ERR_NOT_ACTIVATED, "no activated account")
        val number = cmd?.phoneNumber ?: ""
        val offered = offeredDialInNumbers(cmd?.countryCode, cmd?.areaCode, number.drop(1).take(6))
        if (number !in offered) return TpClientForJNI.error(TpClientForJNI.ERR_NOT_FOUND, "no such dial-in number in that area code")
        account.put("dialInNumber", JSONObject().put("phoneNumber", number).put("countryCode", cmd?.countryCode)
            .put("areaCode", cmd?.areaCode).put("type", cmd?.phoneType ?: 0))
        TpClientForJNI.markDirty()
        TpClientForJNI.ok()
    }

    /** This part's answer on the common rest channel, or null where another part serves the API. */
    fun common(api: String, params: Map<String, String>): JSONObject? = when (api) {
        "pstn/setUserSetting" -> setUserSetting(params["userSettingContent"])
        else -> null
    }

    /** The account's user setting (standard call quality by rate level), kept as the app sent it. */
    private fun setUserSetting(content: String?): JSONObject = synchronized(TpClientForJNI) {
        val account = TpClientForJNI.account()
            ?: return TpClientForJNI.failure(TpClientForJNI.ERR_NOT_ACTIVATED, "no activated account")
        account.put("userSetting", content ?: "").put("userSettingVerId", account.optInt("userSettingVerId") + 1)
        TpClientForJNI.markDirty()
        JSONObject().put("Result", 1)
    }

    /** The service's answer to a call it will not apply for lack of credits. */
    private const val ERR_LOW_BALANCE = 431

    /** The common rest channel's APIs this service answers. */
    val apis = setOf("pstn/callApply")

    fun commonRestCall(api: String, params: Map<String, String>): JSONObject = when (api) {
        "pstn/callApply" -> applyCall(params)
        else -> TpClientForJNI.failure(TpClientForJNI.ERR_NOT_SERVED, "$api is not served by the local stand-in")
    }

    private fun applyCall(params: Map<String, String>): JSONObject {
        val account = TpClientForJNI.account()
            ?: return TpClientForJNI.failure(TpClientForJNI.ERR_NOT_ACTIVATED, "this device has no activated account on the server")
        if (params["targetPhoneNum"].isNullOrEmpty()) {
            return TpClientForJNI.failure(TpClientForJNI.ERR_NOT_FOUND, "no number to call")
        }
        if (account.optDouble("balance", 0.0) <= 0.0) {
            return TpClientForJNI.failure(ERR_LOW_BALANCE, "not enough credits for a call to a phone number")
        }
        return TpClientForJNI.failure(TpClientForJNI.ERR_NO_GATEWAY, "the stand-in has no telephone network to carry the call")
    }

    /** This account's calls to phones in the month asked for (year-month): none were carried. */
    fun callRecords(params: Any?): TpClientForJNI.Outcome {
        val month = (params as? DTQueryPSTNCallRecordCmd)?.queryPSTNCallRecordParam?.month
            ?: return TpClientForJNI.error(TpClientForJNI.ERR_NOT_FOUND, "no month to look up")
        return TpClientForJNI.ok { response ->
            TpClientForJNI.Fields.set(response, "queryInfo", QueryPSTNCallRecordResponse().apply {
                this.month = month
                callRecordList = ArrayList()
            })
        }
    }
}
