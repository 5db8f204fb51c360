/*
 * Stand-in for the billing side of the app's service (part of the TpClientForJNI stand-in).
 *
 * It keeps, with the account activated on this device: the credit products it sells (its
 * catalogue), the store orders the app opened and the account's invite key. No payment can be
 * taken or verified here: a store receipt is checked by the real service with the store, which
 * this machine cannot reach, so every purchase is answered as unpaid and the balance never grows
 * from it. An order the app opens stays unpaid.
 */
package me.syvovik.app.im.tp

import me.elrania.app.im.datatype.DTVirtualProduct
import me.syvovik.app.im.datatype.DTGPInAppProduct
import me.syvovik.app.im.datatype.QuotaInfo
import me.syvovik.app.im.tp.TpClientForJNI.Fields
import me.syvovik.app.im.tp.TpClientForJNI.account
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

internal object BillingService {
    /** This part's answer to a native rest call, or null where another part serves it. */
    fun answer(cmd: Int, params: Any?): TpClientForJNI.Outcome? = null

    /** This part's answer on the common rest channel, or null where another part serves the API. */
    fun common(api: String, params: Map<String, String>): JSONObject? = null

    /** Credits an account may buy a day through one payment type. */
    private const val DAILY_QUOTA = 2000

    /** The credit packs the service sells: product id, store product id, credits, price in US dollars. */
    private val catalogue = listOf(
        Triple("credits_100", "gp_credits_100", 100L) to 0.99f,
        Triple("credits_550", "gp_credits_550", 550L) to 4.99f,
        Triple("credits_1200", "gp_credits_1200", 1200L) to 9.99f
    )


    /** The credit products (cmd 1296): the catalogue for the caller's country; no other payment type is offered. */
    fun productList(params: Any?): TpClientForJNI.Outcome {
        if (account() == null) return TpClientForJNI.error(TpClientForJNI.ERR_NOT_ACTIVATED, "no activated account")
        val iso = Fields.get(params, "isoCountryCode")?.toString() ?: ""
        return TpClientForJNI.ok { response ->
            val own = ArrayList<DTVirtualProduct>()
            val store = ArrayList<DTGPInAppProduct>()
            for ((ids, price) in catalogue) {
                own.add(DTVirtualProduct().apply {
                    productId = ids.first
                    name = "${ids.third} credits"
                    amount = ids.third
                    subject = name
                    description = name
                    currency = "USD"
                    this.price = price
                    priceUSD = price
                    isoCountryCode = iso
                })
                store.add(DTGPInAppProduct().apply {
                    productId = ids.first
                    gpProductId = ids.second
                    amount = ids.third
                })
            }
            Fields.set(response, "selfProductList", own)
            Fields.set(response, "gpInAppProductList", store)
            Fields.set(response, "paymentTypes", ArrayList<Int>())
            Fields.set(response, "braintreeInfo", "")
        }
    }

    /**
     * How many credits each asked payment type may still buy today (cmd 546): the daily quota less
     * what the account paid today, which is nothing, as nothing can be paid here; it lasts until midnight.
     */
    fun purchaseQuota(params: Any?): TpClientForJNI.Outcome {
        if (account() == null) return TpClientForJNI.error(TpClientForJNI.ERR_NOT_ACTIVATED, "no activated account")
        val types = Fields.get(params, "types") as? List<*> ?: emptyList<Any>()
        val midnight = java.util.Calendar.getInstance().apply {
            add(java.util.Calendar.DAY_OF_YEAR, 1)
            set(java.util.Calendar.HOUR_OF_DAY, 0); set(java.util.Calendar.MINUTE, 0); set(java.util.Calendar.SECOND, 0)
        }.timeInMillis
        val seconds = ((midnight - System.currentTimeMillis()) / 1000).toInt()
        return TpClientForJNI.ok { response ->
            Fields.set(response, "quotas", ArrayList(types.map {
                QuotaInfo().apply { availableQuota = DAILY_QUOTA; maxQuota = DAILY_QUOTA; expiration = seconds }
            }))
        }
    }

    /**
     * The store purchase API (billing/gpiab/...): an order is opened and kept, unpaid; a receipt
     * cannot be verified or delivered here, so those answer unpaid.
     */
    fun storePurchase(api: String, params: Map<String, String>): JSONObject = synchronized(TpClientForJNI) {
        val account = account() ?: return TpClientForJNI.failure(TpClientForJNI.ERR_NOT_ACTIVATED, "no activated account")
        when (api) {
            "createOrder" -> {
                val productId = params["productId"] ?: ""
                if (catalogue.none { it.first.first == productId }) {
                    return TpClientForJNI.failure(TpClientForJNI.ERR_NOT_FOUND, "no such product")
                }
                val payload = UUID.randomUUID().toString()
                orders(account).put(JSONObject().put("developerPayload", payload).put("productId", productId)
                    .put("couponId", params["couponId"] ?: "").put("time", System.currentTimeMillis()).put("paid", false))
                TpClientForJNI.markDirty()
                JSONObject().put("Result", 1).put("developerPayload", payload)
                    .put("domainId", params["domainId"] ?: "").put("bundleId", params["bid"] ?: "")
            }
            // The verify answer's class reads its code as errCode.
            "verifyPurchaseData" -> TpClientForJNI.failure(TpClientForJNI.ERR_NOT_PAID, "the store receipt cannot be verified")
                .put("errCode", TpClientForJNI.ERR_NOT_PAID)
            else -> TpClientForJNI.failure(TpClientForJNI.ERR_NOT_PAID, "no payment was made")
        }
    }

    /** The store orders this account opened, oldest first. */
    fun orders(account: JSONObject): JSONArray =
        account.optJSONArray("storeOrders") ?: JSONArray().also { account.put("storeOrders", it) }

    /** The account's invite link: one key per account, kept; the link names this machine. */
    fun inviteLink(): JSONObject = synchronized(TpClientForJNI) {
        val account = account() ?: return TpClientForJNI.failure(TpClientForJNI.ERR_NOT_ACTIVATED, "no activated account")
        val key = account.optString("inviteKey").ifEmpty {
            UUID.randomUUID().toString().replace("-", "").substring(0, 10).also {
                account.put("inviteKey", it)
                TpClientForJNI.markDirty()
            }
        }
        val url = app.settings.AppConstants.localServerUrl + "/invite/"
        JSONObject().put("Result", 1).put("InviteUrl", url + key).put("InviteKey", key)
            .put("InviteUrleEx", JSONArray().put(url + key))
    }

    /** An invite sent (cmd 1034): kept with the account when it names the account's own invite key. */
    fun sendToInvitee(params: Any?): TpClientForJNI.Outcome = synchronized(TpClientForJNI) {
        val account = account() ?: return TpClientForJNI.error(TpClientForJNI.ERR_NOT_ACTIVATED, "no activated account")
        val param = Fields.get(params, "param")
        val key = Fields.get(param, "inviteKey")?.toString() ?: ""
        if (key.isEmpty() || key != account.optString("inviteKey")) {
            return TpClientForJNI.error(TpClientForJNI.ERR_NOT_FOUND, "no such invite key on this account")
        }
        val invites = account.optJSONArray("invites") ?: JSONArray().also { account.put("invites", it) }
        invites.put(JSONObject().put("type", Fields.get(param, "inviteType") ?: 0).put("count", Fields.get(param, "inviteCount") ?: 0)
            .put("bonus", Fields.get(param, "needBonus") ?: false).put("time", System.currentTimeMillis()))
        TpClientForJNI.markDirty()
        TpClientForJNI.ok()
    }

    /** The international calling plans the service sells: country, minutes, price in US dollars, for 30 days. */
    private val internationalPlans = listOf(
        Triple("MX", 300, 2.99), Triple("MX", 1000, 6.99),
        Triple("IN", 300, 3.99), Triple("PH", 200, 3.99)
    )

    /** The monthly plans a private number can have: product id, minutes and texts, price in US dollars. */
    private val numberPlans = listOf(Triple("plan_basic", 300, 4.99), Triple("plan_plus", 3000, 9.99))

    /**
     * The plan catalogue (billing/product/v2/get): international plans for type 302, else the
     * monthly plans of a private number (bought through the store, Google Play being payment type 2).
     */
    fun planList(params: Map<String, String>): JSONObject {
        val plans = JSONArray()
        if (params["type"] == "302") {
            internationalPlans.forEachIndexed { index, (country, minutes, price) ->
                val productId = "inter_${country.lowercase()}_$minutes"
                plans.put(JSONObject().put("id", index + 1).put("productId", productId).put("payProdcutId", "gp_$productId")
                    .put("product_type", 302).put("isoCC", country).put("name", "$minutes minutes")
                    .put("total_minutes", minutes).put("price", price).put("currency", "USD").put("period", 30))
            }
            return JSONObject().put("Result", 1).put("braintreeInfo", "").put("interPlans", plans)
        }
        numberPlans.forEachIndexed { index, (productId, minutes, price) ->
            plans.put(JSONObject().put("id", index + 1).put("productId", productId).put("payProdcutId", "gp_$productId")
                .put("sub_type", 1).put("name", "$minutes minutes").put("total_minutes", minutes).put("total_texts", minutes)
                .put("price", price).put("currency", "USD").put("period", 30).put("paymentTypes", JSONArray().put(2)))
        }
        return JSONObject().put("Result", 1).put("braintreeInfo", "").put("plans", plans)
    }
}
