/*
 * Stand-in for the billing side of the app's service (part of the TpClientForJNI stand-in).
 *
 * It keeps, with the account activated on this device: the credit products it sells (its
 * catalogue), the store orders the app opened and the account's invite key. No payment can be
 * taken or verified here: a store receipt is checked by the real service with the store, which
 * this machine cannot reach, so every purchase is answered as unpaid and the balance never grows
 * from it. An order the app opens stays unpaid.
 *
 * The balance is kept in US dollars; a credit is worth CREDIT_EXCHANGE_RATIO of it, and the balance
 * answer says so. Only a test's or a run's own call to setBalance (what a payment made elsewhere
 * would do) gives the account credits. What the app pays with credits (removing ads, a gift to a
 * friend) is taken from that balance when it covers the price, else refused as insufficient.
 * Credits bought may be given to friends: the balance answer names that gift balance (no more
 * than the balance) and the ad-earned balance, none here as the ad SDKs report no fill; a gift
 * is taken from both, credits received as a gift are not bought and may not be given on.
 */
package me.syvovik.app.im.tp

import me.elrania.app.im.datatype.DTVirtualProduct
import me.syvovik.app.im.datatype.DTCouponType
import me.syvovik.app.im.datatype.DTGPInAppProduct
import me.syvovik.app.im.datatype.QuotaInfo
import me.syvovik.app.im.tp.TpClientForJNI.Fields
import me.syvovik.app.im.tp.TpClientForJNI.account
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

internal object BillingService {
    /** This part's answer to a native rest call, or null where another part serves it. */
    fun answer(cmd: Int, params: Any?): TpClientForJNI.Outcome? = when (cmd) {
        1285 -> couponList()
        1287 -> giftSend(params)
        2133 -> account()?.let { a -> TpClientForJNI.ok { Fields.set(it, "hasPurchased", a.optBoolean("purchasedCredits")) } }
        2134 -> account()?.let { a -> TpClientForJNI.ok { Fields.set(it, "hasMadeCall", a.optBoolean("hasMadeCall")) } }
        else -> null
    }

    /** This part's answer on the common rest channel, or null where another part serves the API. */
    fun common(api: String, params: Map<String, String>): JSONObject? = when (api) {
        "billing/user/getBalance" -> account()?.let { balanceAnswer(it) }
        "billing/product/buy" -> if (params["productId"] == REMOVE_ADS) removeAds() else null
        else -> null
    }

    /** Balance units (US dollars) one credit is worth. */
    const val CREDIT_EXCHANGE_RATIO = 0.01

    /** The service's answer when the balance does not cover a price, which the app meets with its low-balance path. */
    const val ERR_INSUFFICIENT_BALANCE = 696

    /** The gift answer when the sender's gift balance does not cover the gift: the app shows the amount it may give. */
    private const val ERR_GIFT_OVER_ALLOWED = 20

    /** Removing ads: the product id and its price in credits. */
    private const val REMOVE_ADS = "TL_REMOVE_ADSHOW"
    private const val REMOVE_ADS_CREDITS = 600.0

    /**
     * A test's or a run's own call, never the app's, standing in for credits bought and paid
     * elsewhere (as the store stand-in's setTestStore does for the store): the account activated
     * here holds so many credits, and has purchased credits.
     */
    @JvmStatic
    fun setBalance(credits: Double) = synchronized(TpClientForJNI) {
        val account = account() ?: throw IllegalStateException("no account is activated on this device")
        setCredits(account, credits)
        account.put("giftBalance", account.optDouble("balance"))
        account.put("purchasedCredits", true)
        TpClientForJNI.markDirty()
    }

    /** An account's balance in credits. */
    fun credits(account: JSONObject): Double = account.optDouble("balance", 0.0) / CREDIT_EXCHANGE_RATIO

    private fun setCredits(account: JSONObject, credits: Double) {
        account.put("balance", Math.round(credits * 100) / 100.0 * CREDIT_EXCHANGE_RATIO)
    }

    /**
     * Takes a price in credits from the account's balance when it covers it; false, and the
     * balance unchanged, when it does not.
     */
    fun pay(account: JSONObject, credits: Double): Boolean = synchronized(TpClientForJNI) {
        val left = credits(account) - credits
        if (left < -0.005) return false
        setCredits(account, left)
        TpClientForJNI.markDirty()
        true
    }

    /** Credits of the account's balance that may be given: those bought, no more than the balance. */
    private fun giftCredits(account: JSONObject): Double = minOf(account.optDouble("giftBalance", 0.0), account.optDouble("balance", 0.0)) / CREDIT_EXCHANGE_RATIO

    /** The balance answer: the balance, its gift and ad-earned parts, the credit exchange ratio and the calling plans bought (none). */
    fun balanceAnswer(account: JSONObject): JSONObject = JSONObject().put("Result", 1)
        .put("balance", account.optDouble("balance", 0.0))
        .put("giftBalance", giftCredits(account) * CREDIT_EXCHANGE_RATIO)
        .put("adEarnBalance", 0.0)
        .put("creditExchangeRatio", CREDIT_EXCHANGE_RATIO)
        .put("callPlans", JSONArray())

    /** Removing ads, paid with credits: the account is marked ad-free once its balance pays the price. */
    private fun removeAds(): JSONObject {
        val account = account() ?: return TpClientForJNI.failure(TpClientForJNI.ERR_NOT_ACTIVATED, "no activated account")
        if (account.optBoolean("adsRemoved")) return balanceAnswer(account).put("productId", REMOVE_ADS)
        if (!pay(account, REMOVE_ADS_CREDITS)) {
            return TpClientForJNI.failure(ERR_INSUFFICIENT_BALANCE, "insufficient balance: removing ads costs $REMOVE_ADS_CREDITS credits")
        }
        account.put("adsRemoved", true)
        return balanceAnswer(account).put("productId", REMOVE_ADS)
    }

    /** The account's coupons (cmd 1285): the ones kept with it, which nothing here grants, so mostly none. */
    private fun couponList(): TpClientForJNI.Outcome {
        val account = account() ?: return TpClientForJNI.error(TpClientForJNI.ERR_NOT_ACTIVATED, "no activated account")
        val kept = account.optJSONArray("coupons") ?: JSONArray()
        return TpClientForJNI.ok { response ->
            Fields.set(response, "coupons", ArrayList((0 until kept.length()).mapNotNull { kept.optJSONObject(it) }.map {
                DTCouponType(it.optInt("couponId"), it.optInt("type"), it.optInt("priority"), it.optDouble("lifeTime"), it.optString("schema"),
                    it.optString("content"), it.optLong("getTime"), it.optInt("useNum"), it.optInt("resetNum"), it.optInt("discount"))
            }))
        }
    }

    /**
     * A gift of credits (cmd 1287) to another user the service knows: taken from the sender's
     * balance and gift balance and added to the friend's balance, when the sender's gift balance covers it.
     */
    private fun giftSend(params: Any?): TpClientForJNI.Outcome = synchronized(TpClientForJNI) {
        val account = account() ?: return TpClientForJNI.error(TpClientForJNI.ERR_NOT_ACTIVATED, "no activated account")
        val receiverId = (Fields.get(params, "userIdReceiver") as? Number)?.toLong() ?: 0L
        val quantity = (Fields.get(params, "quantity") as? Number)?.toDouble() ?: 0.0
        val friend = TpClientForJNI.user(receiverId)
        if (friend == null || friend === account) return TpClientForJNI.error(TpClientForJNI.ERR_NOT_FOUND, "no such user to receive a gift")
        val allowed = giftCredits(account)
        if (quantity <= 0 || quantity > allowed + 0.005 || !pay(account, quantity)) {
            return TpClientForJNI.error(ERR_GIFT_OVER_ALLOWED, "the gift is more than the gift balance allows")
        }
        account.put("giftBalance", Math.round((allowed - quantity) * 100) / 100.0 * CREDIT_EXCHANGE_RATIO)
        setCredits(friend, credits(friend) + quantity)
        val gifts = account.optJSONArray("giftsSent") ?: JSONArray().also { account.put("giftsSent", it) }
        gifts.put(JSONObject().put("to", receiverId).put("credits", quantity).put("time", System.currentTimeMillis()))
        TpClientForJNI.ok()
    }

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
     * monthly plans of a private number (bought through the store: the service lists no payment type
     * of its own, the app adds Google Play, type 2, to each plan) and its pay-as-you-go plan, paid
     * from the credit balance.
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
                .put("price", price).put("currency", "USD").put("period", 30).put("paymentTypes", JSONArray()))
        }
        plans.put(NumbersService.payAsYouGoPlan())
        return JSONObject().put("Result", 1).put("braintreeInfo", "").put("plans", plans)
    }
}
