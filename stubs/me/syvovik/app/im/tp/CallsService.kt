/*
 * Stand-in for the calls side of the service behind TpClientForJNI: calls to phone numbers. The
 * stand-in has no telephone network, so a call that the account could pay for is refused as one
 * the network did not carry; one it cannot pay for is refused for its balance first, as the
 * service does before it looks for a route. Having carried no call to a phone, it keeps no record
 * of one for any month.
 */
package me.syvovik.app.im.tp

import me.elrania.app.im.datatype.DTQueryPSTNCallRecordCmd
import me.elrania.app.im.datatype.QueryPSTNCallRecordResponse
import org.json.JSONObject

internal object CallsService {
    /** This part's answer to a native rest call, or null where another part serves it. */
    fun answer(cmd: Int, params: Any?): TpClientForJNI.Outcome? = null

    /** This part's answer on the common rest channel, or null where another part serves the API. */
    fun common(api: String, params: Map<String, String>): JSONObject? = null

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
