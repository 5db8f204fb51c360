/*
 * Stand-in for the contacts and private-number side of the app's service, part of the local
 * service that TpClientForJNI plays on this machine.
 *
 * Private numbers: the service's number pool hands out, for the area code asked for, the numbers
 * 555-0100..0199 of that area (the range set aside for fiction, so no real line is named) that this
 * account does not own already. An order paid from the credit balance is NumbersService's; one paid
 * at the store or taken as a free number reaches this part and is refused as unpaid, and the
 * account's own numbers stay as they are.
 *
 * User search: the service knows the accounts activated with it, here the one on this device and
 * the other users a test or a run added (UsersService). A
 * search item names a user by Elrania ID, phone number or email, plainly or as an MD5 digest (a
 * list of digests is comma-separated); the users it names are answered, and when none is found the
 * answer carries no result list, as the search screen expects.
 */
package me.syvovik.app.im.tp

import java.security.MessageDigest
import me.syvovik.app.im.datatype.DTSearchItem
import me.syvovik.app.im.datatype.DTSearchItemReponse
import me.syvovik.app.im.datatype.DTUserInfo
import me.syvovik.app.im.tp.TpClientForJNI.account
import org.json.JSONArray
import org.json.JSONObject

internal object ContactsService {
    /** This part's answer to a native rest call, or null where another part serves it. */
    fun answer(cmd: Int, params: Any?): TpClientForJNI.Outcome? = null

    /** This part's answer on the common rest channel, or null where another part serves the API. */
    fun common(api: String, params: Map<String, String>): JSONObject? = null

    /** How many free numbers the pool offers for one search. */
    private const val NUMBERS_PER_SEARCH = 5


    private fun ownedNumbers(): JSONArray =
        account()?.optJSONArray("ownedNumbers") ?: JSONArray()

    /** pstn/share/requestPrivateNumber: free numbers of the asked country and area code. */
    fun requestPrivateNumber(params: Map<String, String>): JSONObject {
        if (account() == null) return TpClientForJNI.failure(TpClientForJNI.ERR_NOT_ACTIVATED, "no activated account")
        val countryCode = params["countryCode"]?.toIntOrNull() ?: 0
        val areaCode = params["areaCode"]?.toIntOrNull() ?: 0
        if (countryCode != 1 || areaCode !in 200..999) {
            return TpClientForJNI.failure(TpClientForJNI.ERR_NOT_FOUND, "the pool has no numbers for $countryCode/$areaCode")
        }
        val owned = ownedNumbers()
        val taken = (0 until owned.length()).map { owned.optString(it) }.toSet()
        val iso = params["isoCountryCode"] ?: "US"
        val phones = JSONArray()
        for (line in 100..199) {
            if (phones.length() == NUMBERS_PER_SEARCH) break
            val number = "$countryCode$areaCode" + "555" + "0$line"
            if (number in taken) continue
            phones.put(JSONObject().put("phoneNumber", number).put("areaCode", areaCode).put("countryCode", countryCode)
                .put("isoCC", iso).put("type", 1).put("providerId", 2000).put("packageServiceId", ""))
        }
        return JSONObject().put("Result", 1).put("freeChance", 0).put("phoneList", phones)
    }

    /** pstn/share/orderPrivateNumber: a number is bought, and no payment was made. */
    fun orderPrivateNumber(params: Map<String, String>): JSONObject =
        TpClientForJNI.failure(TpClientForJNI.ERR_NOT_PAID, "no payment was made for ${params["phoneNumber"] ?: "the number"}")

    internal fun md5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /** Search users (516): each item is matched against the identities of the known accounts. */
    fun searchUsers(params: Any?): TpClientForJNI.Outcome {
        val account = account() ?: return TpClientForJNI.error(TpClientForJNI.ERR_NOT_ACTIVATED, "no activated account")
        val others = TpClientForJNI.server.optJSONObject("users") ?: JSONObject()
        val known = listOf(account) + others.keys().asSequence().mapNotNull { others.optJSONObject(it) }.toList()
        fun keys(user: JSONObject): Set<String> {
            val identities = listOf(user.optLong("publicUserId").toString(), user.optString("phoneNumber"), user.optString("email"))
                .filter { it.isNotEmpty() }
            return identities.toSet() + identities.map { md5(it.lowercase()) }
        }
        val items = (TpClientForJNI.Fields.get(params, "itemsToSearch") as? List<*>)?.filterIsInstance<DTSearchItem>() ?: emptyList()
        val found = items.flatMap { item ->
            val asked = (item.searchKey ?: "").split(',').map { it.trim().removePrefix("+") }
            known.filter { user -> (user === account || !user.optBoolean("searchBlocked")) && asked.any { it in keys(user) } }
                .map { item to it }
        }
        return TpClientForJNI.ok { response ->
            if (found.isEmpty()) return@ok
            val results = ArrayList<DTSearchItemReponse>()
            for ((item, found) in found) {
                val user = DTUserInfo()
                user.userId = found.optLong("userId")
                user.publicUserId = found.optLong("publicUserId")
                user.displayName = found.optString("displayName", found.optString("name"))
                user.countryCode = found.optInt("countryCode")
                user.profileVersionCode = found.optInt("profileVersion")
                results.add(DTSearchItemReponse().also { it.searchItem = item; it.searchedUser = user })
            }
            TpClientForJNI.Fields.set(response, "searchResult", results)
        }
    }
}
