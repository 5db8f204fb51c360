/*
 * Stand-in for the private-number side of the app's service that is paid with credits (part of
 * the TpClientForJNI stand-in): the pay-as-you-go plan, numbers bought on it, and the requests on
 * a number the account owns.
 *
 * A pay-as-you-go number costs NUMBER_CREDITS a month, taken from the account's credit balance
 * (BillingService) when it covers it, else refused as insufficient; it is then owned until its
 * expiry, a month on, and a renewal moves the expiry a month further for the same price. Each
 * owned number keeps its settings (name, forwarding, block filter, mute, voicemail) as the app
 * last saved them, and they come back in the list of bought numbers. A number released leaves the
 * account. A port out asked is kept with the number, with the account number and PIN the other
 * carrier would need; moving a number in from another carrier (548-553) is asked and kept, pending
 * until that carrier, which is not here, answers: a test's or a run's call (carrierCompletesPortIn,
 * carrierRefusesPortIn; never the app) completes it, and the number is the account's (listed apart
 * from the plan numbers, as moved in), or refuses it; either way the service keeps the web message
 * of the result (201 completed, 202 failed, naming the number) for the account. Voicemail on a
 * number is ordered by the year, paid from the balance too. The premium number search looks in the number pool: an area code's
 * exchange (555) while it has numbers no account here owns, and those numbers by their first digits.
 * A phone's call to an owned number (phoneCall, the phone network's side, made only by a test or a
 * run) is refused by the number's block settings, and the app is told of the blocked call.
 */
package me.syvovik.app.im.tp

import app.galderia.AesCoder
import me.syvovik.app.im.datatype.message.DTBlockedInboundCallMessage
import me.syvovik.app.im.tp.TpClientForJNI.Fields
import me.syvovik.app.im.tp.TpClientForJNI.account
import org.json.JSONArray
import org.json.JSONObject

internal object NumbersService {
    /** The pay-as-you-go plan: its id in the catalogue, product id and the number's price in credits a month. */
    private const val PLAN_ID = 3
    private const val PLAN_PRODUCT = "plan_pay_as_you_go"
    const val NUMBER_CREDITS = 300

    /** Voicemail on an owned number: its price in credits a year. */
    private const val VOICEMAIL_CREDITS = 100

    /** What the service will charge, in credits, once another carrier takes a number ported out. */
    private const val PORT_OUT_CREDITS = 500

    private const val MONTH_MILLIS = 30L * 24 * 3600 * 1000

    /** The service's answer the app reads as: the number is not to be had. */
    private const val ERR_UNAVAILABLE = 630

    /** Pay-as-you-go orders: a new number paid from the balance (2), a renewal paid from it (3). */
    private const val PAY_FROM_BALANCE = 2
    private const val RENEW_FROM_BALANCE = 3

    /** A port in asked of another carrier: pending until that carrier answers; completed, cancelled, refused by the carrier. */
    private const val PORT_PENDING = 1
    private const val PORT_COMPLETED = 2
    private const val PORT_CANCELLED = 3
    private const val PORT_REFUSED = 4

    /** A number moved in from another carrier, as the number list names its pay type. */
    private const val PORTED_IN = 7

    /** The web messages the service keeps for a port in's result: completed, failed. */
    private const val WEB_PORT_COMPLETED = 201
    private const val WEB_PORT_FAILED = 202

    /** The number pool's numbers (ContactsService): 1, an area code, 555-0100..0199. */
    private val poolNumber = Regex("1[2-9]\\d{2}55501\\d{2}")

    /** This part's answer to a native rest call, or null where another part serves it. */
    fun answer(cmd: Int, params: Any?): TpClientForJNI.Outcome? = when (cmd) {
        2052 -> saveSettings(params)
        537 -> exchanges((Fields.get(params, "npa") as? Number)?.toInt() ?: 0)
        548, 549, 550, 551, 552, 553 -> portIn(cmd, Fields.get(params, "phoneNumber")?.toString() ?: "", params)
        else -> null
    }

    /** This part's answer on the common rest channel, or null where another part serves the API. */
    fun common(api: String, params: Map<String, String>): JSONObject? = when (api) {
        "pstn/share/requestSpecialNumberList" -> searchPool(params["input"] ?: "")
        "pstn/getNumberPrice" -> JSONObject().put("Result", 1).put("price", NUMBER_CREDITS)
        "pstn/share/orderPrivateNumber" -> when (params["payFlag"]?.toIntOrNull()) {
            PAY_FROM_BALANCE, RENEW_FROM_BALANCE -> order(params)
            else -> null
        }
        "billing/user/getBuyedNumberPlanList" -> boughtList()
        "pstn/share/deletePhoneNumber" -> release(params["phoneNumber"] ?: "")
        "pstn/share/applyPortoutNumber" -> portOut(params)
        "pstn/share/orderVoiceMail" -> orderVoicemail(params["phoneNumber"] ?: "", params["payYears"]?.toIntOrNull() ?: 1)
        else -> null
    }

    /** The pool's numbers of an area code (1, the area code, 555-0100..0199) that no account here owns. */
    private fun freePoolNumbers(area: Int): List<String> =
        if (area !in 200..999) emptyList() else (100..199).map { "1${area}5550$it" }.filter { ownerOf(it) == null }

    /** The exchanges (NXX) with free numbers under an area code (537): the pool's 555 while it has any left. */
    private fun exchanges(npa: Int): TpClientForJNI.Outcome = synchronized(TpClientForJNI) {
        val free = freePoolNumbers(npa).isNotEmpty()
        TpClientForJNI.ok { Fields.set(it, "npa", npa); Fields.set(it, "nxxList", if (free) arrayListOf(555) else arrayListOf<Int>()) }
    }

    /** The number search by its first digits (6 or 10, without the country code): free pool numbers that start so. */
    private fun searchPool(input: String): JSONObject = synchronized(TpClientForJNI) {
        val list = JSONArray()
        if (input.length >= 3 && input.all { it.isDigit() }) {
            for (number in freePoolNumbers(input.substring(0, 3).toInt()).filter { it.substring(1).startsWith(input) }.take(5)) {
                list.put(JSONObject().put("phoneNumber", number).put("countryCode", 1).put("areaCode", number.substring(1, 4).toInt())
                    .put("isoCC", "US").put("type", 2).put("providerId", 2000).put("packageServiceId", ""))
            }
        }
        JSONObject().put("Result", 1).put("count", list.length()).put("freeChance", 0).put("phoneList", list)
    }

    /** The pay-as-you-go plan as the plan catalogue lists it: no monthly minutes, calls and texts at their rates. */
    fun payAsYouGoPlan(): JSONObject = JSONObject().put("id", PLAN_ID).put("productId", PLAN_PRODUCT).put("payProdcutId", "")
        .put("sub_type", 2).put("name", "Pay as you go").put("total_minutes", 0).put("total_texts", 0)
        .put("price", NUMBER_CREDITS).put("currency", "USD").put("period", 30).put("paymentTypes", JSONArray())
        .put("usedHint", JSONObject()
            .put("call", JSONArray().put(JSONObject().put("type_id", 1).put("type_name", "Call").put("price", 0.02)))
            .put("sms", JSONArray().put(JSONObject().put("type_id", 1).put("type_name", "Text").put("price", 0.02))))

    /** The numbers this account owns, with their details, keyed by number. */
    private fun numbers(account: JSONObject): JSONObject =
        account.optJSONObject("numbers") ?: JSONObject().also { account.put("numbers", it) }

    private fun owned(number: String): JSONObject? = account()?.let { numbers(it).optJSONObject(number) }

    private fun notOwned() = TpClientForJNI.failure(TpClientForJNI.ERR_NOT_FOUND, "this account owns no such number")

    /**
     * A number bought (payFlag 2) or renewed (payFlag 3) with credits: the price is taken from the
     * balance, then the number is the account's until a month after its expiry or now.
     */
    private fun order(params: Map<String, String>): JSONObject = synchronized(TpClientForJNI) {
        val account = account() ?: return TpClientForJNI.failure(TpClientForJNI.ERR_NOT_ACTIVATED, "no activated account")
        val number = params["phoneNumber"] ?: ""
        val existing = numbers(account).optJSONObject(number)
        if (existing == null && (!poolNumber.matches(number) || ownerOf(number) != null)) {
            return TpClientForJNI.failure(ERR_UNAVAILABLE, "$number is not available")
        }
        if (!BillingService.pay(account, NUMBER_CREDITS.toDouble())) {
            return TpClientForJNI.failure(BillingService.ERR_INSUFFICIENT_BALANCE, "insufficient balance: the number costs $NUMBER_CREDITS credits a month")
        }
        val now = System.currentTimeMillis()
        val record = existing ?: JSONObject().put("phoneNumber", number)
            .put("countryCode", params["countryCode"]?.toIntOrNull() ?: 1).put("areaCode", params["areaCode"]?.toIntOrNull() ?: 0)
            .put("packageServiceId", params["packageServiceId"] ?: "").put("providerId", params["providerId"]?.toIntOrNull() ?: 0)
            .put("payType", PAY_FROM_BALANCE).put("gainTime", now.toDouble()).put("price", NUMBER_CREDITS).put("provision", 0)
            .put("planNumberId", numbers(account).length() + 1).put("voicemailExpireTime", 0.0).put("extraChargeDealTime", 0.0)
            .put("portoutPrice", PORT_OUT_CREDITS)
        record.put("payTime", now.toDouble()).put("expireTime", (maxOf(now, record.optDouble("expireTime", 0.0).toLong()) + MONTH_MILLIS).toDouble())
        if (existing == null) {
            numbers(account).put(number, record)
            (account.optJSONArray("ownedNumbers") ?: JSONArray().also { account.put("ownedNumbers", it) }).put(number)
        }
        TpClientForJNI.markDirty()
        JSONObject().put("Result", 1).put("phoneNumber", number).put("payType", record.optInt("payType"))
            .put("gainTime", record.optDouble("gainTime")).put("payTime", record.optDouble("payTime"))
            .put("expireTime", record.optDouble("expireTime")).put("provision", 0)
    }

    /** Which account here owns a number: only this device's account can. */
    private fun ownerOf(number: String): JSONObject? = account()?.takeIf { numbers(it).has(number) }

    /** The account's bought numbers, each with its settings, and the pay-as-you-go plan each is on. */
    private fun boughtList(): JSONObject {
        val account = account() ?: return TpClientForJNI.failure(TpClientForJNI.ERR_NOT_ACTIVATED, "no activated account")
        val list = JSONArray()
        val plans = JSONArray()
        val movedIn = JSONArray()
        val all = numbers(account)
        for (number in all.keys()) {
            val record = all.getJSONObject(number)
            if (record.optInt("payType") == PORTED_IN) {
                movedIn.put(record) // on no plan of the service's
                continue
            }
            list.put(record)
            plans.put(payAsYouGoPlan().put("phoneNum", number).put("planPrice", record.optInt("price")).put("status", 1)
                .put("startTime", record.optDouble("payTime").toLong()).put("endTime", record.optDouble("expireTime").toLong())
                .put("countryCode", record.optInt("countryCode")).put("isoCountryCode", "US"))
        }
        return JSONObject().put("Result", 1).put("currentTime", System.currentTimeMillis() / 1000)
            .put("numberList", list).put("callPlans", plans).put("gvList", movedIn)
    }

    /** The settings of an owned number (cmd 2052): name, mute, forwarding, block filter, voicemail, as the app sent them. */
    private fun saveSettings(params: Any?): TpClientForJNI.Outcome = synchronized(TpClientForJNI) {
        val record = owned(Fields.get(params, "phoneNumber")?.toString() ?: "")
            ?: return TpClientForJNI.error(TpClientForJNI.ERR_NOT_FOUND, "this account owns no such number")
        fun flag(name: String) = if (Fields.get(params, name) == true) 1 else 0
        record.put("displayName", Fields.get(params, "displayName")?.toString() ?: "")
            .put("primaryFlag", Fields.get(params, "primaryFlag") == true)
            .put("slientFlag", flag("silentFlag"))
            .put("suspendFlag", flag("suspendFlag"))
            .put("callForwardFlag", flag("callForwardFlag"))
            .put("forwardNumber", Fields.get(params, "forwardNumber")?.toString() ?: "")
            .put("forwardCountryCode", Fields.get(params, "forwardCountryCode") ?: 0)
            .put("forwardDestCode", Fields.get(params, "forwardDestCode") ?: 0)
            .put("useVoicemail", Fields.get(params, "useVoicemail") ?: 0)
            .put("defaultGreetings", Fields.get(params, "defaultGreetings") ?: 0)
            .put("voicemailId", Fields.get(params, "voicemailId")?.toString() ?: "")
            .put("autoSMSReply", Fields.get(params, "autoSMSReply") ?: 0)
            .put("autoSMSContent", Fields.get(params, "autoSMSContent")?.toString() ?: "")
            .put("autoRenew", Fields.get(params, "autoRenew") ?: 0)
        val filter = Fields.get(params, "filterSetting")?.toString()
        if (!filter.isNullOrEmpty()) record.put("filterSetting", try { JSONObject(filter) } catch (e: Exception) { JSONObject() })
        TpClientForJNI.markDirty()
        TpClientForJNI.ok()
    }

    /** The caller number the phone network passes for a caller who withholds it. */
    private const val ANONYMOUS_CALLER = "99999999999"

    /** A blocked inbound call, as the service tells the account of it. */
    private const val BLOCKED_INBOUND_CALL = 12545

    /**
     * The phone network's side (a test's or a run's call, never the app's): a phone number calls
     * one of this account's private numbers. The service applies the block settings the app last
     * saved for that number (filterSetting), by the rule the app's own call path applies to them:
     * callBlockSetting bit 1 or bit 2 refuses every caller; else bit 4 refuses a caller on the
     * blocked list, and with it bit 8 an anonymous caller; the list's numbers are AES-encrypted with
     * the key the app shares (AesCoder), and numbers are compared digit for digit. A refused call is
     * told to the app as a blocked inbound call (12545) naming the caller, the private number and
     * the bit that refused it (its reason). A call not refused goes no further: no telephone
     * network carries it here. Returns whether the call was refused.
     */
    @JvmStatic
    fun phoneCall(caller: String, privateNumber: String): Boolean {
        val record = synchronized(TpClientForJNI) { owned(privateNumber) }
            ?: throw IllegalArgumentException("this account owns no number $privateNumber")
        val filter = record.optJSONObject("filterSetting") ?: JSONObject()
        val setting = filter.optInt("callBlockSetting")
        val from = caller.filter { it.isDigit() }
        fun listed(key: String): Boolean {
            val list = filter.optJSONArray(key) ?: return false
            return (0 until list.length()).any { i ->
                val number = try { AesCoder.decrypt(list.optString(i), AesCoder.key)?.let { String(it) } } catch (e: Exception) { null }
                number != null && number.filter { it.isDigit() } == from
            }
        }
        val reason = when {
            (setting and 1) != 0 -> 1
            (setting and 2) != 0 -> 2
            (setting and 4) != 0 && listed("blockNumberList") -> 4
            (setting and 4) != 0 && (setting and 8) != 0 && from == ANONYMOUS_CALLER -> 8
            else -> return false
        }
        val message = DTBlockedInboundCallMessage()
        message.msgType = BLOCKED_INBOUND_CALL
        message.msgId = TpClientForJNI.nativeAllocMessageId(0L).toString()
        message.callerNumber = from
        message.privateNumber = privateNumber
        message.reason = reason
        val now = System.currentTimeMillis()
        message.msgTimestamp = now
        message.msgTime = now
        TpClientForJNI.messageIn(message)
        return true
    }

    /** Voicemail ordered for an owned number, paid from the balance: on, until so many years past its expiry or now. */
    private fun orderVoicemail(number: String, years: Int): JSONObject = synchronized(TpClientForJNI) {
        val account = account() ?: return TpClientForJNI.failure(TpClientForJNI.ERR_NOT_ACTIVATED, "no activated account")
        val record = numbers(account).optJSONObject(number) ?: return notOwned()
        if (years < 1 || !BillingService.pay(account, VOICEMAIL_CREDITS.toDouble() * years)) {
            return TpClientForJNI.failure(BillingService.ERR_INSUFFICIENT_BALANCE, "insufficient balance: voicemail costs $VOICEMAIL_CREDITS credits a year")
        }
        val from = maxOf(System.currentTimeMillis(), record.optDouble("voicemailExpireTime", 0.0).toLong())
        record.put("useVoicemail", 1).put("voicemailStatus", 1).put("voicemailExpireTime", (from + years * 12 * MONTH_MILLIS).toDouble())
        TpClientForJNI.markDirty()
        JSONObject().put("Result", 1).put("phoneNumber", number).put("expireTime", record.optDouble("voicemailExpireTime"))
    }

    /** A number released: it leaves the account, with its plan. */
    private fun release(number: String): JSONObject = synchronized(TpClientForJNI) {
        val account = account() ?: return TpClientForJNI.failure(TpClientForJNI.ERR_NOT_ACTIVATED, "no activated account")
        if (numbers(account).remove(number) == null) return notOwned()
        val ownedNumbers = account.optJSONArray("ownedNumbers") ?: JSONArray()
        for (i in ownedNumbers.length() - 1 downTo 0) if (ownedNumbers.optString(i) == number) ownedNumbers.remove(i)
        TpClientForJNI.markDirty()
        JSONObject().put("Result", 1).put("phoneNumber", number)
    }

    /** A port out asked for an owned number: kept with it, with the account number and PIN the new carrier will ask for. */
    private fun portOut(params: Map<String, String>): JSONObject = synchronized(TpClientForJNI) {
        val account = account() ?: return TpClientForJNI.failure(TpClientForJNI.ERR_NOT_ACTIVATED, "no activated account")
        val number = params["phoneNumber"] ?: ""
        val record = numbers(account).optJSONObject(number) ?: return notOwned()
        val asked = try { JSONObject(params["portoutInfo"] ?: "{}") } catch (e: Exception) { JSONObject() }
        val info = JSONObject().put("subscriberName", asked.optString("subscriberName")).put("zipCode", asked.optString("zipCode"))
            .put("accountNumber", account.optLong("publicUserId").toString())
            .put("pin", record.optJSONObject("portout")?.optString("pin")?.ifEmpty { null } ?: (1000 + (number.hashCode() and 0x7fff) % 9000).toString())
            .put("portoutExpireTime", System.currentTimeMillis() + MONTH_MILLIS)
        record.put("portout", info).put("portoutInfo", info.toString())
        TpClientForJNI.markDirty()
        JSONObject().put("Result", 1).put("phoneNumber", number).put("portoutInfo", info.toString())
    }

    /** The other carrier moves the number in as asked: it is the account's from now, and the service keeps web message 201 for it. */
    @JvmStatic
    fun carrierCompletesPortIn(number: String): Boolean = carrierAnswers(number, true)

    /** The other carrier refuses to move the number: the service keeps web message 202 for it. */
    @JvmStatic
    fun carrierRefusesPortIn(number: String): Boolean = carrierAnswers(number, false)

    /** False when no move of the number is pending. */
    private fun carrierAnswers(number: String, completed: Boolean): Boolean = synchronized(TpClientForJNI) {
        val account = account() ?: return false
        val port = account.optJSONObject("portIns")?.optJSONObject(number)
        if (port?.optInt("status") != PORT_PENDING) return false
        val now = System.currentTimeMillis()
        port.put("status", if (completed) PORT_COMPLETED else PORT_REFUSED).put("answered", now)
        if (completed) {
            numbers(account).put(number, JSONObject().put("phoneNumber", number).put("countryCode", 1)
                .put("areaCode", number.substring(1, 4).toInt()).put("payType", PORTED_IN).put("gainTime", now.toDouble())
                .put("payTime", now.toDouble()).put("expireTime", 0.0).put("provision", 0).put("providerId", 0)
                .put("voicemailExpireTime", 0.0).put("extraChargeDealTime", 0.0))
            (account.optJSONArray("ownedNumbers") ?: JSONArray().also { account.put("ownedNumbers", it) }).put(number)
        }
        TpClientForJNI.keepWebMessage(account, if (completed) WEB_PORT_COMPLETED else WEB_PORT_FAILED, number)
        TpClientForJNI.markDirty()
        true
    }

    /**
     * Moving a number in from another carrier: 548 asks whether it can move (a North American
     * number no account here owns), 549 asks for the move (kept, pending), 550 cancels it, 551
     * reports its status from the state, 552 reactivates a suspended number of this account for a
     * month's price, 553 marks the moved number used.
     */
    private fun portIn(cmd: Int, number: String, params: Any?): TpClientForJNI.Outcome = synchronized(TpClientForJNI) {
        val account = account() ?: return TpClientForJNI.error(TpClientForJNI.ERR_NOT_ACTIVATED, "no activated account")
        val ports = account.optJSONObject("portIns") ?: JSONObject().also { account.put("portIns", it) }
        val port = ports.optJSONObject(number)
        val outcome = when (cmd) {
            548 -> {
                val movable = Regex("1[2-9]\\d{9}").matches(number) && ownerOf(number) == null
                TpClientForJNI.ok { Fields.set(it, "transferable", if (movable) 1 else 0) }
            }
            549 -> if (!Regex("1[2-9]\\d{9}").matches(number) || ownerOf(number) != null) {
                TpClientForJNI.error(ERR_UNAVAILABLE, "$number cannot be moved here")
            } else {
                ports.put(number, JSONObject().put("status", PORT_PENDING).put("time", System.currentTimeMillis())
                    .put("zipCode", Fields.get(params, "zipCode")?.toString() ?: "").put("used", false))
                TpClientForJNI.ok()
            }
            550 -> port?.let { it.put("status", PORT_CANCELLED); TpClientForJNI.ok() }
                ?: TpClientForJNI.error(TpClientForJNI.ERR_NOT_FOUND, "no move asked for $number")
            551 -> TpClientForJNI.ok { Fields.set(it, "status", port?.optInt("status") ?: 0) }
            552 -> {
                val record = numbers(account).optJSONObject(number)
                when {
                    record == null -> TpClientForJNI.error(TpClientForJNI.ERR_NOT_FOUND, "this account owns no such number")
                    !BillingService.pay(account, NUMBER_CREDITS.toDouble()) ->
                        TpClientForJNI.error(BillingService.ERR_INSUFFICIENT_BALANCE, "insufficient balance to reactivate $number")
                    else -> {
                        val now = System.currentTimeMillis()
                        record.put("gvSuspend", 0).put("payTime", now.toDouble())
                            .put("expireTime", (maxOf(now, record.optDouble("expireTime", 0.0).toLong()) + MONTH_MILLIS).toDouble())
                        TpClientForJNI.ok()
                    }
                }
            }
            else -> port?.let { it.put("used", true); TpClientForJNI.ok() }
                ?: TpClientForJNI.error(TpClientForJNI.ERR_NOT_FOUND, "no move asked for $number")
        }
        TpClientForJNI.markDirty()
        outcome
    }
}
