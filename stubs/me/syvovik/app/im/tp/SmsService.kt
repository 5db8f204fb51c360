/*
 * Stand-in for the SMS side of the service behind TpClientForJNI (part of that stand-in): the SMS
 * gateways the service keeps, under the server state's "smsGateways" (each with its id, its pids,
 * the country codes it reaches and the credits an SMS costs). Asked which gateways carry a private
 * number's SMS to phone numbers (560, and 796 without a private number), it names, from that
 * state, a primary and a backup gateway for each number whose country they reach, for a private
 * number this account owns; a number no gateway reaches gets none, and without an owned number
 * the answer is "no gateway". An SMS the app hands over (message 560) would go out over the
 * telephone network, which isn't here: the service refuses it, as it refuses a call to a phone
 * (CallsService), for its balance first, else with the no-network code, in the deliver result it
 * pushes to the app (562); it keeps each SMS under "sms" with that answer.
 */
package me.syvovik.app.im.tp

import com.google.i18n.phonenumbers.PhoneNumberUtil
import me.elrania.app.im.datatype.DTGetSMSGatewayCmd
import me.elrania.app.im.datatype.DTGetSMSGatewayExCmd
import me.elrania.app.im.datatype.SMSGatewayItem
import me.elrania.app.im.datatype.message.DtSmsToPstnMessage
import me.syvovik.app.im.datatype.message.DTMessage
import me.syvovik.app.im.datatype.message.DtSmsDeliverResultMessage
import me.syvovik.app.im.tp.TpClientForJNI.account
import org.json.JSONArray
import org.json.JSONObject

internal object SmsService {
    private val server get() = TpClientForJNI.server

    /** The deliver result the app reads as a refusal for the account's balance. */
    private const val RESULT_LOW_BALANCE = 1

    /** This part's answer to a native rest call, or null where another part serves it. */
    fun answer(cmd: Int, params: Any?): TpClientForJNI.Outcome? = when (cmd) {
        560 -> gatewaysEx(params as? DTGetSMSGatewayExCmd)
        796 -> gateways(params as? DTGetSMSGatewayCmd)
        else -> null
    }

    /** The service's gateways: two that reach North America (country code 1), primary and backup of each other. */
    private fun smsGateways(): JSONArray = server.optJSONArray("smsGateways") ?: JSONArray()
        .put(JSONObject().put("gatewayId", 3001L).put("pids", "3001:1").put("countryCodes", JSONArray().put(1)).put("rate", 1.0))
        .put(JSONObject().put("gatewayId", 3002L).put("pids", "3002:1").put("countryCodes", JSONArray().put(1)).put("rate", 1.0))
        .also { server.put("smsGateways", it); TpClientForJNI.markDirty() }

    private fun owns(number: String?): Boolean {
        val owned = account()?.optJSONArray("ownedNumbers") ?: return false
        return number != null && (0 until owned.length()).any { owned.optString(it) == number }
    }

    private fun countryCode(number: String): Int = try {
        PhoneNumberUtil.getInstance().parse("+" + number.filter { it.isDigit() }, "").countryCode
    } catch (e: Exception) {
        0
    }

    /** The gateways carrying SMS to the number, primary first and backup second (ids 0 where none reaches it). */
    private fun item(number: String, countryCode: Int, privateNumber: String?): SMSGatewayItem = synchronized(TpClientForJNI) {
        val all = smsGateways()
        val reaching = (0 until all.length()).map { all.getJSONObject(it) }.filter { gateway ->
            val codes = gateway.optJSONArray("countryCodes") ?: JSONArray()
            (0 until codes.length()).any { codes.optInt(it) == countryCode }
        }
        SMSGatewayItem().apply {
            phoneNumber = number
            galdeRiaNumber = privateNumber
            if (reaching.size >= 2) {
                primaryGatewayId = reaching[0].getLong("gatewayId")
                primaryGatewayPids = reaching[0].getString("pids")
                backupGatewayId = reaching[1].getLong("gatewayId")
                backupGatewayPids = reaching[1].getString("pids")
                smsRate = reaching[0].optDouble("rate").toFloat()
            }
        }
    }

    private fun noGateway() = TpClientForJNI.error(TpClientForJNI.ERR_NO_GATEWAY, "no SMS gateway reaches these numbers from that number")

    private fun gatewaysEx(cmd: DTGetSMSGatewayExCmd?): TpClientForJNI.Outcome {
        if (cmd == null || !owns(cmd.galdeRiaNumber)) return noGateway()
        val items = (cmd.targetPhoneNumberList ?: arrayListOf()).map { target ->
            val number = target.targetPhoneNumber ?: ""
            item(number, if (target.targetCountryCode != 0) target.targetCountryCode else countryCode(number), cmd.galdeRiaNumber)
        }
        if (items.none { it.primaryGatewayId != 0L }) return noGateway()
        return TpClientForJNI.ok { response ->
            TpClientForJNI.Fields.set(response, "galdeRiaNumber", cmd.galdeRiaNumber)
            TpClientForJNI.Fields.set(response, "gatewayList", ArrayList(items))
        }
    }

    private fun gateways(cmd: DTGetSMSGatewayCmd?): TpClientForJNI.Outcome {
        val owned = account()?.optJSONArray("ownedNumbers")
        if (cmd == null || owned == null || owned.length() == 0) return noGateway()
        val items = (cmd.phoneNumberList ?: arrayListOf()).map { item(it, countryCode(it), null) }
        if (items.none { it.primaryGatewayId != 0L }) return noGateway()
        return TpClientForJNI.ok { response -> TpClientForJNI.Fields.set(response, "smsGatewayItemList", ArrayList(items)) }
    }

    /**
     * A message this account sent: an SMS to phone numbers is kept and refused (no telephone
     * network here, or the balance first), and the service pushes its deliver result.
     */
    fun received(message: DTMessage) {
        if (message !is DtSmsToPstnMessage) return
        val account = account() ?: return
        val result = if (account.optDouble("balance", 0.0) <= 0.0) RESULT_LOW_BALANCE else TpClientForJNI.ERR_NO_GATEWAY
        synchronized(TpClientForJNI) {
            (server.optJSONArray("sms") ?: JSONArray().also { server.put("sms", it) }).put(JSONObject()
                .put("msgId", message.msgId).put("from", message.galdeRiaNumber ?: "")
                .put("to", JSONArray(message.targetPhoneNumberList ?: arrayListOf<String>()))
                .put("content", message.smsContent ?: "").put("gatewayPids", message.smsGatewayPids ?: "")
                .put("result", result)
                .put("reason", if (result == RESULT_LOW_BALANCE) "not enough credits for an SMS" else "the stand-in has no telephone network to carry the SMS"))
        }
        TpClientForJNI.markDirty()
        val answer = DtSmsDeliverResultMessage()
        answer.msgType = 562
        answer.msgId = TpClientForJNI.nativeAllocMessageId(0L).toString()
        answer.senderId = message.conversationUserId
        answer.conversationUserId = account.optLong("userId").toString()
        answer.returnMsgId = message.msgId?.toLongOrNull() ?: 0L
        answer.result = result
        answer.isInviteSmsAck = message.smsFlag and DtSmsToPstnMessage.INIVTE_SMS_MASK != 0
        TpClientForJNI.messageIn(answer)
    }
}
