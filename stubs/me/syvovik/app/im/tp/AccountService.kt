/*
 * Stand-in for the account side of the app's service (part of the TpClientForJNI stand-in).
 *
 * It keeps, with the account activated on this device, the account's password (as the MD5 hex
 * digest the app sends, never the password itself), whether others may find it by its phone
 * number or email, and the name of the device it was activated on (one device: this one).
 *
 * A request that sends an access code (by SMS, voice call or mail) makes a four-digit code and
 * keeps it against the phone number or email address it goes to; the service answers that it was
 * sent. Nothing leaves this machine: the code waits there as on the user's phone or in their
 * mailbox, and only a test's or a run's own call, deliveredCode, reads it, as the user reads their
 * phone; the app never calls it. The requests that verify or activate check the typed code (a
 * wrong one, or one older than CODE_VALID_MILLIS, is refused with the service's errors 60203 and
 * 60204) and record the phone number or email on the account, which later answers (registered
 * phone numbers, password recovery) carry. Removing the linked email (782) clears it. A phone
 * number or email another user's account holds (UsersService) is named with that user by 543, the
 * verify requests refuse it with 60211, and activation with its code (257, 774) moves this device
 * onto that account.
 */
package me.syvovik.app.im.tp

import me.syvovik.app.im.tp.TpClientForJNI.ERR_NOT_ACTIVATED
import me.syvovik.app.im.tp.TpClientForJNI.ERR_NOT_FOUND
import me.syvovik.app.im.tp.TpClientForJNI.Fields
import me.syvovik.app.im.tp.TpClientForJNI.account
import me.syvovik.app.im.datatype.DTCheckActivatedUserResponse
import me.syvovik.app.im.datatype.DTDeviceElement
import me.syvovik.app.im.datatype.message.DTMessage
import org.json.JSONObject

internal object AccountService {
    /** This part's answer to a native rest call, or null where another part serves it. */
    fun answer(cmd: Int, params: Any?): TpClientForJNI.Outcome? = when (cmd) {
        256 -> sendToPhone(phone(params, "wholephoneNum"), params, pendingFor = "phone")
        773 -> send(email(params, "email"), pendingFor = "email")
        524 -> sendToPhone(phone(params, "wholephoneNum"), params)
        779, 2152 -> send(email(params, "emailAddress"))
        1025, 2130 -> sendToPhone(phone(params, "wholePhoneNumber"), params)
        257, 774 -> activatePending(if (cmd == 257) "phone" else "email", params)
        525 -> link(phone(params, "wholephoneNum"), "secondPhoneNumber", params)
        780, 2153 -> link(email(params, "emailAddress"), "email", params)
        1026, 2131 -> link(phone(params, "wholePhoneNumber"), "phoneNumber", params)
        526 -> unlinkSecondPhone(phone(params, "wholePhoneNumber"))
        527 -> registeredPhones()
        782 -> unlinkEmail(email(params, "emailAddress"))
        543 -> activatedUsers(params)
        else -> null
    }

    /** This part's answer on the common rest channel, or null where another part serves the API. */
    fun common(api: String, params: Map<String, String>): JSONObject? = when (api) {
        "recoverPassword" -> recoverPassword(params)
        "verifyAccessCode" -> verifyAccessCode(params)
        "updateUserHdImage" -> updateHdImage(params)
        "getUserProfileEx" -> hdImage(params["targetUserId"]?.toLongOrNull() ?: 0L)
        else -> LocalWebService.carry(api, params)
    }

    /**
     * The account's head image: the addresses of its small and big picture in the storage service,
     * kept with a version that each update raises.
     */
    private fun updateHdImage(params: Map<String, String>): JSONObject = synchronized(TpClientForJNI) {
        val account = account()
        if (account == null || params["userId"]?.toLongOrNull() != account.optLong("userId")) {
            return TpClientForJNI.failure(ERR_NOT_FOUND, "the head image of another user can't be set")
        }
        JSONObject().put("Result", 1).put("UserId", account.optLong("userId")).put("HdVer", keepHdImage(account, params))
    }

    /** A user's head image addresses and version. */
    private fun hdImage(userId: Long): JSONObject = synchronized(TpClientForJNI) {
        val user = TpClientForJNI.user(userId) ?: return TpClientForJNI.failure(ERR_NOT_FOUND, "no such user")
        hdImageAnswer("UserId", userId, user)
    }

    /**
     * Keeps the addresses of the small and big picture of holder (an account or a group) with a
     * version that each update raises; answers the new version.
     */
    internal fun keepHdImage(holder: JSONObject, params: Map<String, String>): Int {
        val image = JSONObject().put("hdVer", (holder.optJSONObject("hdImage")?.optInt("hdVer") ?: 0) + 1)
            .put("smallImage", params["smallImage"] ?: "").put("bigImage", params["bigImage"] ?: "")
        holder.put("hdImage", image)
        TpClientForJNI.markDirty()
        return image.optInt("hdVer")
    }

    /** The head image addresses and version of holder, named by idName (version 0 and none: no head image set). */
    internal fun hdImageAnswer(idName: String, id: Long, holder: JSONObject): JSONObject {
        val image = holder.optJSONObject("hdImage") ?: JSONObject()
        return JSONObject().put("Result", 1).put(idName, id).put("HdVer", image.optInt("hdVer"))
            .put("smallImage", image.optString("smallImage")).put("bigImage", image.optString("bigImage"))
    }

    /** The service's answers to a typed code that is not the one sent, and to one sent too long ago. */
    private const val ERR_WRONG_CODE = 60203
    private const val ERR_STALE_CODE = 60204

    /** How long a delivered code stays valid. */
    private const val CODE_VALID_MILLIS = 30 * 60 * 1000L

    private val random = java.security.SecureRandom()

    private fun codes(): JSONObject = TpClientForJNI.server.optJSONObject("accessCodes")
        ?: JSONObject().also { TpClientForJNI.server.put("accessCodes", it) }

    private fun phone(params: Any?, field: String) = (Fields.get(params, field)?.toString() ?: "").filter { it.isDigit() }

    private fun email(params: Any?, field: String) = (Fields.get(params, field)?.toString() ?: "").trim().lowercase()

    /**
     * The code last delivered to this phone number or email address, as the user reads it on their
     * phone or in their mail; 0 when none waits there. For tests and runs only.
     */
    @JvmStatic
    fun deliveredCode(to: String): Int = synchronized(TpClientForJNI) {
        val key = if (to.contains('@')) to.trim().lowercase() else to.filter { it.isDigit() }
        codes().optJSONObject(key)?.optInt("code") ?: 0
    }

    /** Makes a code and delivers it to the phone number or email address; one sent before no longer holds. */
    private fun deliver(to: String) = synchronized(TpClientForJNI) {
        codes().put(to, JSONObject().put("code", 1000 + random.nextInt(9000)).put("sentAt", System.currentTimeMillis()))
        TpClientForJNI.markDirty()
    }

    /** A request that sends a code; pendingFor names the activation (257 or 774) this device then awaits. */
    private fun send(to: String, pendingFor: String? = null): TpClientForJNI.Outcome {
        if (to.isEmpty()) return TpClientForJNI.error(ERR_NOT_FOUND, "no phone number or email to send the code to")
        deliver(to)
        if (pendingFor != null) synchronized(TpClientForJNI) { TpClientForJNI.server.put("pendingActivation", JSONObject().put(pendingFor, to)) }
        return TpClientForJNI.ok()
    }

    /** Checks a typed code against the one delivered there; null when it holds (and is then used up unless kept), else the refusal. */
    private fun check(to: String, typed: Int, keep: Boolean = false): Pair<Int, String>? = synchronized(TpClientForJNI) {
        val sent = codes().optJSONObject(to) ?: return ERR_WRONG_CODE to "no code was sent there"
        if (sent.optInt("code") != typed) return ERR_WRONG_CODE to "the access code does not match"
        if (!keep) codes().remove(to)
        TpClientForJNI.markDirty()
        if (System.currentTimeMillis() - sent.optLong("sentAt") > CODE_VALID_MILLIS) ERR_STALE_CODE to "the access code has expired" else null
    }

    private fun typedCode(params: Any?, to: String): Int {
        val typed = (Fields.get(params, "confirmCode") as? Number)?.toInt() ?: -1
        return if ((Fields.get(params, "verifyType") as? Number)?.toInt() == 2) codeOfCall(to, typed, Fields.get(params, "callerPhoneNumber")?.toString()) else typed
    }

    /** A verify request: with the right code, the phone number or email becomes the account's (field). */
    private fun link(to: String, field: String, params: Any?): TpClientForJNI.Outcome {
        val account = account() ?: return TpClientForJNI.error(ERR_NOT_ACTIVATED, "no activated account")
        if (holder(to) != null) return heldElsewhere(to, typedCode(params, to))
        check(to, typedCode(params, to))?.let { return TpClientForJNI.error(it.first, it.second) }
        synchronized(TpClientForJNI) { account.put(field, to) }
        TpClientForJNI.markDirty()
        return TpClientForJNI.ok()
    }

    /**
     * Cmds 257 and 774: the code sent by 256 or 774 for this device's activation. With an account on
     * this device, the phone number or email is linked to it, or, when another user's account holds
     * it (a verify request answered 60211 with the right code), this device moves onto that account;
     * without one it is not served here.
     */
    private fun activatePending(kind: String, params: Any?): TpClientForJNI.Outcome? {
        val account = account() ?: return null
        val to = TpClientForJNI.server.optJSONObject("pendingActivation")?.optString(kind) ?: ""
        if (to.isEmpty()) return TpClientForJNI.error(ERR_NOT_FOUND, "no registration of that kind is pending on this device")
        check(to, typedCode(params, to))?.let { return TpClientForJNI.error(it.first, it.second) }
        holder(to)?.let { return moveOnto(it) }
        synchronized(TpClientForJNI) { account.put(if (kind == "phone") "phoneNumber" else "email", to) }
        TpClientForJNI.markDirty()
        return TpClientForJNI.ok {
            Fields.set(it, "userID", account.optLong("userId"))
            Fields.set(it, "publicUserID", account.optLong("publicUserId"))
        }
    }

    /**
     * Cmd 526: the account's second phone number is unlinked; the service tells the account's
     * devices so (message 286) before it answers.
     */
    private fun unlinkSecondPhone(number: String): TpClientForJNI.Outcome {
        val account = account() ?: return TpClientForJNI.error(ERR_NOT_ACTIVATED, "no activated account")
        synchronized(TpClientForJNI) {
            if (number.isEmpty() || account.optString("secondPhoneNumber") != number) {
                return TpClientForJNI.error(ERR_NOT_FOUND, "that number is not this account's second phone number")
            }
            account.remove("secondPhoneNumber")
        }
        TpClientForJNI.markDirty()
        TpClientForJNI.messageIn(DTMessage().apply {
            msgType = 286
            msgId = TpClientForJNI.nativeAllocMessageId(0L).toString()
            senderId = account.optLong("userId").toString()
            content = number
        })
        return TpClientForJNI.ok()
    }

    /** Cmd 527: the account's phone numbers, the main one first. */
    private fun registeredPhones(): TpClientForJNI.Outcome {
        val account = account() ?: return TpClientForJNI.error(ERR_NOT_ACTIVATED, "no activated account")
        val numbers = arrayListOf(account.optString("phoneNumber"), account.optString("secondPhoneNumber")).filter { it.isNotEmpty() }
        return TpClientForJNI.ok { Fields.set(it, "aRawWholePhoneNumbers", ArrayList(numbers)) }
    }

    /** The service's answer when the current password given does not match the account's. */
    private const val ERR_WRONG_PASSWORD = -108


    private fun done(): JSONObject = JSONObject().put("Result", 1)

    /** setPassword: the account's first password. */
    fun setPassword(params: Map<String, String>): JSONObject = synchronized(TpClientForJNI) {
        val account = account() ?: return TpClientForJNI.failure(ERR_NOT_ACTIVATED, "no activated account")
        account.put("password", params["password"] ?: "")
        TpClientForJNI.markDirty()
        done()
    }

    /**
     * changePassword: the new password replaces the account's when the current one is given, as
     * its digest (currentPassword) or as the digest of what the user typed (currentPwd2), or when
     * currentPassword is the one-time password a verified recovery code gave.
     */
    fun changePassword(params: Map<String, String>): JSONObject = synchronized(TpClientForJNI) {
        val account = account() ?: return TpClientForJNI.failure(ERR_NOT_ACTIVATED, "no activated account")
        val kept = account.optString("password", "")
        val once = account.optString("recoveryPassword", "")
        val recovered = once.isNotEmpty() && params["currentPassword"] == once
        if (!recovered && (kept.isEmpty() || (params["currentPassword"] != kept && params["currentPwd2"] != kept))) {
            return TpClientForJNI.failure(ERR_WRONG_PASSWORD, "the current password does not match")
        }
        account.remove("recoveryPassword")
        account.put("password", params["newPassword"] ?: "")
        TpClientForJNI.markDirty()
        done()
    }

    /** Cmd 561: whether the account is hidden from searches by its phone number or email. */
    fun blockSearchMe(params: Any?): TpClientForJNI.Outcome = synchronized(TpClientForJNI) {
        val account = account() ?: return TpClientForJNI.error(ERR_NOT_ACTIVATED, "no activated account")
        account.put("searchBlocked", Fields.get(params, "blocked") == true)
        TpClientForJNI.markDirty()
        TpClientForJNI.ok()
    }

    /** Cmd 776: the name the registering device gives, kept for the account activated on it. */
    fun registering(params: Any?) = synchronized(TpClientForJNI) {
        TpClientForJNI.server.put("pendingDeviceName", Fields.get(params, "deviceName")?.toString() ?: "")
    }

    /** Cmd 1027: the devices activated on the account, with their names and activation times. */
    fun deviceList(): TpClientForJNI.Outcome {
        val account = account() ?: return TpClientForJNI.error(ERR_NOT_ACTIVATED, "no activated account")
        return TpClientForJNI.ok { response ->
            val device = DTDeviceElement()
            device.deviceId = account.optString("deviceId")
            device.deviceName = account.optString("deviceName", TpClientForJNI.server.optString("pendingDeviceName"))
            device.activatedTime = account.optLong("activatedAt")
            Fields.set(response, "aDevicesAlreadyActived", arrayListOf(device))
        }
    }

    /** The email or phone number (json) a recovery names, when it is one linked to the account. */
    private fun linkedIn(params: Map<String, String>): String? {
        val given = runCatching { JSONObject(params["json"] ?: "") }.getOrDefault(JSONObject())
        val account = account() ?: return null
        val email = given.optString("email").trim().lowercase()
        if (email.isNotEmpty()) return email.takeIf { it == account.optString("email") }
        val phone = given.optString("phoneNumber").filter { it.isDigit() }
        return phone.takeIf { it.isNotEmpty() && (it == account.optString("phoneNumber") || it == account.optString("secondPhoneNumber")) }
    }

    /**
     * recoverPassword: the code that lets the user set a new password goes by mail or SMS to the
     * email or phone number (json) linked to the account. Without one linked the account is not found.
     */
    fun recoverPassword(params: Map<String, String>): JSONObject {
        val to = linkedIn(params) ?: return TpClientForJNI.failure(ERR_NOT_FOUND, "no account has this email or phone number linked")
        deliver(to)
        return done()
    }

    /**
     * verifyAccessCode: the recovery code typed for the linked email or phone number (json). The
     * right one gives a one-time password that changePassword takes as the current one.
     */
    private fun verifyAccessCode(params: Map<String, String>): JSONObject {
        val to = linkedIn(params) ?: return TpClientForJNI.failure(ERR_NOT_FOUND, "no account has this email or phone number linked")
        check(to, params["accessCode"]?.toIntOrNull() ?: -1)?.let { return TpClientForJNI.failure(it.first, it.second) }
        val once = java.util.UUID.randomUUID().toString().replace("-", "")
        synchronized(TpClientForJNI) { account()?.put("recoveryPassword", once) }
        TpClientForJNI.markDirty()
        return done().put("password", once)
    }

    /** Cmd 782: the email linked to the account is removed from it; one it does not have is not found. */
    private fun unlinkEmail(email: String): TpClientForJNI.Outcome = synchronized(TpClientForJNI) {
        val account = account() ?: return TpClientForJNI.error(ERR_NOT_ACTIVATED, "no activated account")
        if (email.isEmpty() || email != account.optString("email")) return TpClientForJNI.error(ERR_NOT_FOUND, "this email is not linked to the account")
        account.remove("email")
        TpClientForJNI.markDirty()
        TpClientForJNI.ok()
    }

    private fun intField(params: Any?, field: String) = (Fields.get(params, field) as? Number)?.toInt() ?: 0

    /**
     * Cmds 256, 524, 1025 and 2130: a code asked for a phone number, by the way the request's
     * actionType names (1 the first request, 2 a call to the number, 3 a voice call, 4 an SMS), which
     * the answer names back. On the first request the answer also gives the kind of number: 1 when
     * it is the asking phone's own line (isLocalPhone, isLoalPhone) and the app takes activation by a
     * call, which it then asks for; that first request and the call send no code to type. There is
     * no telephone network here: that call never rings, and the app falls back to an SMS. Another
     * number is of kind 2, reached by SMS and by a voice call when asked (3): the call comes from the
     * service's voice line with the code as its last CALLER_ID_LENGTH digits, and the answer names it
     * by the digest of its last five characters, by which the app knows the call when it rings.
     */
    private fun sendToPhone(to: String, params: Any?, pendingFor: String? = null): TpClientForJNI.Outcome {
        val action = intField(params, "actionType")
        val ownLine = intField(params, "isLocalPhone") == 1 || intField(params, "isLoalPhone") == 1
        val type = if (action == 1 && ownLine && intField(params, "isZeroFeeActivationSuppted") == 1) 1 else if (ownLine) 0 else 2
        val sent = if (to.isEmpty() || (type != 1 && action != 2)) send(to, pendingFor) else TpClientForJNI.ok().also {
            if (pendingFor != null) synchronized(TpClientForJNI) { TpClientForJNI.server.put("pendingActivation", JSONObject().put(pendingFor, to)) }
        }
        if (sent.err != 0) return sent
        val from = if (action == 3) synchronized(TpClientForJNI) {
            codes().getJSONObject(to).let { it.put("callFrom", VOICE_LINE + it.optInt("code")) }.getString("callFrom")
        } else ""
        return TpClientForJNI.ok {
            Fields.set(it, "actionType", action)
            Fields.set(it, "phoneNumberType", type)
            if (from.isNotEmpty()) {
                Fields.set(it, "callerIdLength", CALLER_ID_LENGTH)
                Fields.set(it, "maskCallPhoneNumber", saltedDigest(from.takeLast(5)))
            }
        }
    }

    /** How many of the last digits of the number the service's voice call comes from carry the code. */
    private const val CALLER_ID_LENGTH = 4

    /** The service's voice line; its calls come from this number followed by the code's digits. */
    private const val VOICE_LINE = "+1855555"

    /** The salt of the digests the app and the service exchange about the caller's number. */
    private const val CALLER_SALT = "http://www.voiceapp.example"

    /**
     * The number the service's last call to this phone came from, as the phone rings with it; "" when
     * none was placed. (Its voice reads out deliveredCode.) For tests and runs only.
     */
    @JvmStatic
    fun deliveredCall(to: String): String = synchronized(TpClientForJNI) {
        codes().optJSONObject(to.filter { it.isDigit() })?.optString("callFrom") ?: ""
    }

    /**
     * Activation by call (verifyType 2): the app took the last `length` digits of the number that
     * rang and sends their digest. The code sent when they are those of the service's call, else -1.
     */
    private fun codeOfCall(to: String, length: Int, digest: String?): Int = synchronized(TpClientForJNI) {
        val sent = codes().optJSONObject(to) ?: return -1
        val from = sent.optString("callFrom").filter { it.isDigit() }
        if (from.isEmpty() || length != CALLER_ID_LENGTH || saltedDigest(from.takeLast(length)) != digest) -1 else sent.optInt("code")
    }

    /** MD5 of the digits followed by the MD5 of the salt, in lowercase hex. */
    private fun saltedDigest(digits: String): String {
        val md5 = java.security.MessageDigest.getInstance("MD5")
        val salt = md5.digest(CALLER_SALT.toByteArray())
        md5.update(digits.toByteArray())
        md5.update(salt)
        return md5.digest().joinToString("") { "%02x".format(it) }
    }

    /** The service's answer when the phone number or email to link is another account's. */
    private const val ERR_HELD_ELSEWHERE = 60211

    /** The other user (UsersService's) whose account holds this phone number or email; null when none does. */
    private fun holder(to: String): JSONObject? =
        otherUsers().firstOrNull { to == it.optString("phoneNumber").filter { c -> c.isDigit() } || to == it.optString("email").trim().lowercase() }

    /**
     * A verify request for a phone number or email another account holds: with the right code (kept
     * for the activation that may follow, 257 or 774) the service names that and links nothing.
     */
    private fun heldElsewhere(to: String, typed: Int): TpClientForJNI.Outcome {
        check(to, typed, keep = true)?.let { return TpClientForJNI.error(it.first, it.second) }
        synchronized(TpClientForJNI) { TpClientForJNI.server.put("pendingActivation", JSONObject().put(if (to.contains('@')) "email" else "phone", to)) }
        TpClientForJNI.markDirty()
        return TpClientForJNI.error(ERR_HELD_ELSEWHERE, "another account holds this phone number or email")
    }

    /**
     * This device leaves its account, which stays with the service's other users, and is activated
     * on the user's account; the answer gives that account's ids.
     */
    private fun moveOnto(user: JSONObject): TpClientForJNI.Outcome = synchronized(TpClientForJNI) {
        val users = TpClientForJNI.server.getJSONObject("users")
        val previous = account()!!
        previous.remove("token")
        previous.remove("deviceId")
        users.remove(user.optLong("userId").toString())
        users.put(previous.optLong("userId").toString(), previous.put("devices", org.json.JSONArray()))
        user.put("token", java.util.UUID.randomUUID().toString().replace("-", "")).put("deviceId", TpClientForJNI.deviceId())
            .put("activatedAt", System.currentTimeMillis()).put("ownedNumbers", user.optJSONArray("ownedNumbers") ?: org.json.JSONArray())
        TpClientForJNI.activatedAs(user)
        TpClientForJNI.ok {
            Fields.set(it, "userID", user.optLong("userId"))
            Fields.set(it, "publicUserID", user.optLong("publicUserId"))
        }
    }

    /** The service's other users (UsersService's), a snapshot. */
    private fun otherUsers(): List<JSONObject> = synchronized(TpClientForJNI) {
        val users = TpClientForJNI.server.optJSONObject("users") ?: return emptyList()
        users.keys().asSequence().map { users.getJSONObject(it) }.toList()
    }

    /**
     * Cmd 543: the other users' accounts that hold the phone number (type 2, its digest in
     * phoneNumber) or email (type 1, the digests of it lowercased and as typed in phoneNumber and
     * email) the condition names; null, for the client's own answer, when none does.
     */
    private fun activatedUsers(params: Any?): TpClientForJNI.Outcome? {
        val condition = runCatching { JSONObject(Fields.get(params, "jsonCondition")?.toString() ?: "") }.getOrDefault(JSONObject())
        val digests = listOf(condition.optString("phoneNumber"), condition.optString("email")).map { it.lowercase() }.filter { it.isNotEmpty() }
        val users = otherUsers()
            .filter { ContactsService.md5(if (condition.optInt("type") == 1) it.optString("email").trim().lowercase() else it.optString("phoneNumber")) in digests }
        if (users.isEmpty()) return null
        return TpClientForJNI.ok { response ->
            Fields.set(response, "result", 1)
            Fields.set(response, "activatedUserList", ArrayList(users.map { user ->
                DTCheckActivatedUserResponse.ActivatedUser().also {
                    it.userId = user.optLong("userId")
                    it.elraniaId = user.optLong("publicUserId")
                    it.displayName = user.optString("name")
                }
            }))
        }
    }
}
