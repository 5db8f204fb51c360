/*
 * Stand-in for the other users of the app's service (part of the TpClientForJNI stand-in).
 *
 * The real server holds every user of the app. Here another user exists only once a test or a run
 * adds one with UsersService.addUser (the app never does), and acts only through this object's
 * static calls: accepting or sending a friend request, uploading a head image, sending a text, calling, answering or
 * cancelling a call (call signals, message type 8: invite 1, answer 4, cancel 6); the texts of this
 * account that reached a user are kept with that user (textsReceived); the web side's
 * notifications are pushed the same way. Push-to-talk: the user talks to this account (its voice
 * kept as a content object), and hears what this account speaks into a session (handed over by the
 * voice engine's stand-in, DTPttSession) once the voice message reaches them. A call this account
 * places rings with the user once the call module reports its invite (invited); an answered call
 * goes on for them (inCall) until the call module reports that this account left it (left). Each pushes to the
 * app what the server would, through the callbacks the app registered. The users are kept in the server state's "users",
 * keyed by user id, with the account's fields (userId, publicUserId, name, phoneNumber, email),
 * their "devices" and "balance"; the relations of this device's account (friends, favourites,
 * blocked users, followers: users whose friend request waits, requests sent) are kept with it.
 * The requests the app makes about them are answered from that state: profile (276), head image
 * (275), adding to the friend list (518), buddy pair (529, as the app sends it when this account
 * accepts a user's request and has no contact for that user; its answer names the user),
 * deleting friends (262, 521), nickname (535), favourites (2144-2146), the block list (540) and DeleteRelation, the follow
 * list (1030), the friend list (259, with MessagingService's groups) and the feature list.
 */
package me.syvovik.app.im.tp

import android.util.Base64
import java.security.SecureRandom
import me.elrania.app.im.datatype.message.DTCallSignalMessage
import me.syvovik.app.im.datatype.DTFollowerInfo
import me.syvovik.app.im.datatype.DTFriend
import me.syvovik.app.im.datatype.DTUserProfileInfo
import me.syvovik.app.im.datatype.DtWebMessage
import me.syvovik.app.im.datatype.message.DTMessage
import me.syvovik.app.im.datatype.message.DtAgreeToBeFriendMessage
import me.syvovik.app.im.datatype.message.DtMessageSenderInfo
import me.syvovik.app.im.datatype.message.DtRequestToBeFriendMessage
import me.syvovik.app.im.datatype.message.DtVoiceEndMessage
import me.syvovik.app.im.datatype.message.DtVoiceMessage
import me.syvovik.app.im.util.TZSystemContextForJNI
import java.io.File
import me.syvovik.app.im.tp.TpClientForJNI.Fields
import me.syvovik.app.im.tp.TpClientForJNI.account
import org.json.JSONArray
import org.json.JSONObject

object UsersService {
    private val random = SecureRandom()
    private val server get() = TpClientForJNI.server

    /** The version of the feature list the service serves; the app fetches it when its own is older. */
    internal const val FEATURE_LIST_VERSION = 1

    /** The lowest app version with each feature (1 push-to-talk, 2 gifts, 3 new groups), for Android and iOS, app types -1 and 0. */
    private const val LEAST_FEATURE_VERSION = "1.0.0"
    private val FEATURES = listOf(1, 2, 3)

    // ------------------------------------------------------------------ the other users' own actions

    /** A new user registers with the service from an Android device; returns the user id. */
    @JvmStatic
    fun addUser(name: String, phoneNumber: String, email: String): Long = synchronized(TpClientForJNI) {
        val users = server.optJSONObject("users") ?: JSONObject().also { server.put("users", it) }
        val userId = 200_000_000_000L + (random.nextLong() and 0xFFFFFFFFFL)
        val device = JSONObject().put("deviceId", "and" + java.util.UUID.randomUUID().toString().replace("-", ""))
            .put("name", "Android phone of $name").put("appVersion", appVersion())
        users.put(userId.toString(), JSONObject().put("userId", userId)
            .put("publicUserId", 10_000_000L + random.nextInt(90_000_000)).put("name", name)
            .put("phoneNumber", phoneNumber).put("email", email).put("profileVersion", 1)
            .put("devices", JSONArray().put(device)).put("balance", 0.0))
        TpClientForJNI.markDirty()
        userId
    }

    /**
     * The user accepts the friend request this account sent: both become friends, and the server
     * hands this account the user's agreement. False when no request of this account waits.
     */
    @JvmStatic
    fun acceptFriendRequest(userId: Long): Boolean = synchronized(TpClientForJNI) {
        val user = other(userId) ?: return false
        val account = account() ?: return false
        if (!remove(user, "requestsIn", account.optLong("userId"))) return false
        add(account, "friends", userId)
        add(user, "friends", account.optLong("userId"))
        remove(account, "followers", userId)
        TpClientForJNI.markDirty()
        val agree = DtAgreeToBeFriendMessage()
        agree.name = Base64.encodeToString(user.optString("name").toByteArray(), Base64.NO_WRAP)
        agree.elraniaId = user.optLong("publicUserId")
        TpClientForJNI.messageIn(from(user, agree))
        true
    }

    /** The user asks this account to be friends: it joins the account's followers and the request is handed over. */
    @JvmStatic
    fun sendFriendRequest(userId: Long, sayHello: String) = synchronized(TpClientForJNI) {
        val user = other(userId) ?: throw IllegalArgumentException("no user $userId")
        add(account() ?: return, "followers", userId)
        account()!!.put("followersVersion", account()!!.optInt("followersVersion") + 1)
        TpClientForJNI.markDirty()
        val request = DtRequestToBeFriendMessage()
        request.name = Base64.encodeToString(user.optString("name").toByteArray(), Base64.NO_WRAP)
        request.elraniaId = user.optLong("publicUserId")
        request.sayHelloMsg = sayHello
        TpClientForJNI.messageIn(from(user, request))
    }

    /**
     * The user uploads a head image (the image file's bytes): the service keeps it and raises the
     * image version, the third byte of the user's profile version, which the friend list and the
     * profile (276) hand to the app.
     */
    @JvmStatic
    fun setHeadImage(userId: Long, image: ByteArray) = synchronized(TpClientForJNI) {
        val user = other(userId) ?: throw IllegalArgumentException("no user $userId")
        val profileVersion = user.optInt("profileVersion")
        val imageVersion = ((profileVersion shr 16) and 0xFF) % 255 + 1
        user.put("headImage", Base64.encodeToString(image, Base64.NO_WRAP))
            .put("profileVersion", (profileVersion and 0xFF00FFFF.toInt()) or (imageVersion shl 16))
        TpClientForJNI.markDirty()
    }

    /** The user sends this account a text (type 1); one sent while the account is logged out waits for its login. */
    @JvmStatic
    fun sendText(userId: Long, text: String) {
        val user = synchronized(TpClientForJNI) { other(userId) } ?: throw IllegalArgumentException("no user $userId")
        val message = DTMessage()
        message.msgType = 1
        message.content = text
        message.msgState = 11 // received: the state the app gives the incoming texts it builds itself (group, SMS)
        TpClientForJNI.messageIn(from(user, message))
    }

    /** The user calls this account: the server hands it the call's invite (signal 1); returns the call's session id. */
    @JvmStatic
    fun call(userId: Long): Long {
        val session = TpClientForJNI.nativeAllocMessageId(0L)
        val invite = signal(userId, 1, session, userId)
        synchronized(TpClientForJNI) { incoming[userId] = session }
        TpClientForJNI.messageIn(invite)
        return session
    }

    /** The user answers the call this account placed to them (signal 4). False when no call of this account rings there. */
    @JvmStatic
    fun answerCall(userId: Long): Boolean {
        val session = synchronized(TpClientForJNI) { outgoing.remove(userId)?.also { talking[userId] = it } } ?: return false
        TpClientForJNI.messageIn(signal(userId, 4, session, account()?.optLong("userId") ?: 0L))
        return true
    }

    /** The user cancels the call they placed to this account before it was answered (signal 6). */
    @JvmStatic
    fun cancelCall(userId: Long): Boolean {
        val session = synchronized(TpClientForJNI) { incoming.remove(userId) } ?: return false
        TpClientForJNI.messageIn(signal(userId, 6, session, userId))
        return true
    }

    /** The calls ringing, by the other user's id: the session ids of this account's calls to them and of theirs to it. */
    private val outgoing = HashMap<Long, Long>()
    private val incoming = HashMap<Long, Long>()
    /** The answered calls between this account and the user, by the user's id: their session ids. */
    private val talking = HashMap<Long, Long>()

    /** Whether the user is in an answered call with this account. */
    @JvmStatic
    fun inCall(userId: Long): Boolean = synchronized(TpClientForJNI) { talking.containsKey(userId) }

    /** The call module reports that this account left the session (hung up): the call ends for the user too. */
    @JvmStatic
    fun left(session: Long) = synchronized(TpClientForJNI) {
        for (calls in listOf(outgoing, incoming, talking)) calls.values.removeAll { it == session }
    }

    /** The call module invites the user to a call of this account (session id): it rings there until answered or ended. */
    @JvmStatic
    fun invited(userId: Long, session: Long) = synchronized(TpClientForJNI) {
        if (other(userId) != null) outgoing[userId] = session
    }

    private fun signal(userId: Long, type: Int, session: Long, owner: Long): DTMessage {
        val user = synchronized(TpClientForJNI) { other(userId) } ?: throw IllegalArgumentException("no user $userId")
        val message = DTCallSignalMessage()
        message.setSignalType(type)
        message.setSessionId(session)
        message.setSessionOwnerId(owner)
        message.setDeviceId(user.optJSONArray("devices")?.optJSONObject(0)?.optString("deviceId") ?: "")
        return from(user, message)
    }

    /**
     * The user talks to this account (push-to-talk) for the given milliseconds: the voice (a tone,
     * 16-bit mono at 8 kHz) is stored as a content object and the server hands over the voice
     * message (type 9) and its end (279). Returns the voice message's id.
     */
    @JvmStatic
    fun talk(userId: Long, millis: Int): String {
        val user = synchronized(TpClientForJNI) { other(userId) } ?: throw IllegalArgumentException("no user $userId")
        val objectId = TpClientForJNI.nativeAllocMessageId(0L)
        val samples = millis * 8
        val pcm = ByteArray(samples * 2)
        for (i in 0 until samples) {
            val v = (Math.sin(2 * Math.PI * 440 * i / 8000.0) * 8000).toInt()
            pcm[2 * i] = (v and 0xff).toByte()
            pcm[2 * i + 1] = ((v shr 8) and 0xff).toByte()
        }
        val home = TZSystemContextForJNI.getNativeCallback()?.documentHomeFolder ?: throw IllegalStateException("no content store")
        File(File(home, "cdn"), objectId.toString()).apply { parentFile?.mkdirs() }.writeBytes(pcm)
        synchronized(TpClientForJNI) {
            (server.optJSONArray("contentObjects") ?: JSONArray().also { server.put("contentObjects", it) }).put(objectId)
        }
        TpClientForJNI.markDirty()
        val voice = DtVoiceMessage()
        voice.setSessionId(TpClientForJNI.nativeAllocMessageId(0L))
        voice.setStreamId(1L)
        voice.setVoiceObjectId(objectId)
        voice.setDuration(millis)
        from(user, voice)
        val end = DtVoiceEndMessage()
        end.setVoiceMessageId(voice.msgId.toLong())
        end.setVoiceDuration(millis)
        TpClientForJNI.messageIn(voice)
        TpClientForJNI.messageIn(from(user, end))
        return voice.msgId
    }

    /** The live streams this account speaks into its push-to-talk sessions, by session id: the recording's file. */
    private val talks = HashMap<Long, String>()

    /** The voice engine hands over what this account speaks into a session. */
    @JvmStatic
    fun speaking(sessionId: Long, streamId: Long, filePath: String) = synchronized(TpClientForJNI) {
        talks[sessionId] = filePath
    }

    /** How many push-to-talk messages of this account the user has heard. */
    @JvmStatic
    fun talksHeard(userId: Long): Int = synchronized(TpClientForJNI) { other(userId)?.optJSONArray("heard")?.length() ?: 0 }

    /** The texts (type 1) of this account that reached the user, oldest first. */
    @JvmStatic
    fun textsReceived(userId: Long): List<String> = synchronized(TpClientForJNI) {
        val texts = other(userId)?.optJSONArray("texts") ?: return emptyList()
        (0 until texts.length()).map { texts.optString(it) }
    }

    /**
     * The service's web side pushes this account a notification (type 1): the code for the phone
     * number being registered (regPhone) could not be delivered, with the gateway's error code.
     */
    @JvmStatic
    fun pushWebNotification(regPhone: String, errorCode: Int, content: String) {
        val message = DtWebMessage()
        message.msgId = TpClientForJNI.nativeAllocMessageId(0L)
        message.msgType = 1
        message.msgTitle = ""
        message.msgContent = content
        message.msgMeta = JSONObject().put("type", 1).put("errorcode", errorCode).put("regphone", regPhone).toString()
        message.msgSenderID = ""
        message.msgTimeStamp = System.currentTimeMillis()
        TpClientForJNI.push { (it as? TpClientForJNI.JNICallback)?.onWebNotificationMessageIn(message) }
    }

    /** A message from the user, as the server hands it over: its id, sender, conversation and sender info. */
    private fun from(user: JSONObject, message: DTMessage): DTMessage {
        val userId = user.optLong("userId")
        message.msgId = TpClientForJNI.nativeAllocMessageId(0L).toString()
        message.senderId = userId.toString()
        message.conversationUserId = userId.toString()
        message.conversationId = userId.toString()
        message.isGroupChat = false
        val now = System.currentTimeMillis()
        message.msgTimestamp = now
        message.msgTime = now
        val sender = DtMessageSenderInfo()
        sender.userId = userId
        sender.elraniaId = user.optLong("publicUserId")
        sender.phoneNumber = user.optString("phoneNumber")
        message.messageSenderInfo = sender
        return message
    }

    // ------------------------------------------------------------------ what the app sends them

    /**
     * A message this account sent: a friend request waits with the user it is addressed to; an
     * agreement to a user's request makes them friends.
     */
    internal fun received(message: DTMessage, route: String) = synchronized(TpClientForJNI) {
        // A call signal this account sends ends the ringing between them: cancel (6), decline (5), end (7).
        if (message is DTCallSignalMessage && message.getSignalType() in 5..7) {
            message.conversationUserId?.toLongOrNull()?.let { outgoing.remove(it); incoming.remove(it) }
        }
        // This account starts joining the user's call (21): it is answered.
        if (message is DTCallSignalMessage && message.getSignalType() == 21) {
            message.conversationUserId?.toLongOrNull()?.let { id -> incoming.remove(id)?.let { talking[id] = it } }
        }
        // A voice message of this account: the user it is sent to hears the session's stream.
        if (message is DtVoiceMessage && route == "user") {
            val file = talks[message.sessionId] ?: return
            val user = message.conversationUserId?.toLongOrNull()?.let { other(it) } ?: return
            ids(user, "heard").put(JSONObject().put("sessionId", message.sessionId).put("file", file))
            TpClientForJNI.markDirty()
            return
        }
        // A text of this account reaches the user it is sent to.
        if (message.msgType == 1 && route == "user") {
            val user = message.conversationUserId?.toLongOrNull()?.let { other(it) } ?: return
            ids(user, "texts").put(message.content)
            TpClientForJNI.markDirty()
            return
        }
        // This account agrees to a user's waiting friend request: both become friends.
        if (message is DtAgreeToBeFriendMessage && route == "user") {
            val id = message.conversationUserId?.toLongOrNull() ?: return
            val user = other(id) ?: return
            val account = account() ?: return
            if (!remove(account, "followers", id)) return
            account.put("followersVersion", account.optInt("followersVersion") + 1)
            add(account, "friends", id)
            add(user, "friends", account.optLong("userId"))
            TpClientForJNI.markDirty()
            return
        }
        if (route != "user" || message !is DtRequestToBeFriendMessage) return
        val to = message.conversationUserId?.toLongOrNull() ?: return
        val user = other(to) ?: return
        add(user, "requestsIn", account()?.optLong("userId") ?: return)
        add(account()!!, "requestsSent", to)
        TpClientForJNI.markDirty()
    }

    // ------------------------------------------------------------------ requests answered from the state

    /** This part's answer to a native rest call, or null where another part serves it. */
    internal fun answer(cmd: Int, params: Any?): TpClientForJNI.Outcome? = when (cmd) {
        276 -> profile(params)
        275 -> headImage(params)
        518 -> addFriend(params)
        529 -> addFriend(params, "friendUserId")
        262, 521 -> relation(params, "friends", false)
        535 -> nickname(params)
        2144 -> relation(params, "favourites", true)
        2145 -> relation(params, "favourites", false)
        // The favourite list's answer (DTGetFavoriteUserListResponse) carries no field for the list.
        2146 -> if (account() == null) TpClientForJNI.error(TpClientForJNI.ERR_NOT_ACTIVATED, "no activated account") else TpClientForJNI.ok()
        540 -> idList("blocked") { r, ids, version -> Fields.set(r, "blockUserList", ids); Fields.set(r, "blockUserListVersionCode", version.toLong()) }
        1030 -> followList()
        else -> null
    }

    /** This part's answer on the common rest channel, or null where another part serves the API. */
    internal fun common(api: String, params: Map<String, String>): JSONObject? = when (api) {
        "DeleteRelation" -> deleteRelation(params)
        "gwebsvr/GetFeatureListV2" -> featureList()
        else -> null
    }

    private fun error(reason: String) = TpClientForJNI.error(TpClientForJNI.ERR_NOT_FOUND, reason)

    private fun other(id: Long): JSONObject? = server.optJSONObject("users")?.optJSONObject(id.toString())

    private fun ids(owner: JSONObject, key: String): JSONArray =
        owner.optJSONArray(key) ?: JSONArray().also { owner.put(key, it) }

    private fun has(owner: JSONObject, key: String, id: Long): Boolean {
        val list = ids(owner, key)
        return (0 until list.length()).any { list.optLong(it) == id }
    }

    private fun add(owner: JSONObject, key: String, id: Long) {
        if (!has(owner, key, id)) ids(owner, key).put(id)
    }

    private fun remove(owner: JSONObject, key: String, id: Long): Boolean {
        val list = ids(owner, key)
        var found = false
        for (i in list.length() - 1 downTo 0) if (list.optLong(i) == id) { list.remove(i); found = true }
        return found
    }

    private fun userIdOf(params: Any?): Long =
        listOf("userId", "userID", "friendUserId").firstNotNullOfOrNull { (Fields.get(params, it) as? Number)?.toLong() } ?: 0L

    /** The version of the app the client runs, once it said (a new user's device runs the same). */
    private fun appVersion(): String = TpClientForJNI.versionName().takeIf { it != "0.0.0" } ?: LEAST_FEATURE_VERSION

    /** 276: the user's profile as the server keeps it. */
    private fun profile(params: Any?): TpClientForJNI.Outcome = synchronized(TpClientForJNI) {
        val id = userIdOf(params)
        val user = other(id) ?: return error("no such user")
        TpClientForJNI.ok {
            val profile = DTUserProfileInfo()
            profile.userID = id
            profile.elraniaID = user.optLong("publicUserId")
            profile.fullName = user.optString("name")
            profile.phone = user.optString("phoneNumber")
            profile.profileVerCode = user.optInt("profileVersion")
            Fields.set(it, "profileInfo", profile)
        }
    }

    /** 275: the user's head image, as Base64 text; none until the user uploads one. */
    private fun headImage(params: Any?): TpClientForJNI.Outcome = synchronized(TpClientForJNI) {
        val id = userIdOf(params)
        val user = other(id) ?: return error("no such user")
        val image = user.optString("headImage").ifEmpty { return error("this user has no head image") }
        TpClientForJNI.ok {
            Fields.set(it, "uesrID", id)
            Fields.set(it, "headPhoto", image)
        }
    }

    /**
     * 518 and 529: the users named become this account's friends (a buddy pair names one, and its
     * answer names that user in the field given).
     */
    private fun addFriend(params: Any?, answerField: String? = null): TpClientForJNI.Outcome = synchronized(TpClientForJNI) {
        val account = account() ?: return TpClientForJNI.error(TpClientForJNI.ERR_NOT_ACTIVATED, "no activated account")
        val item = Fields.get(params, "usersToSetup")
        val id = (Fields.get(item, "userId") as? Number)?.toLong() ?: userIdOf(params)
        val user = other(id) ?: return error("no such user")
        add(account, "friends", id)
        add(user, "friends", account.optLong("userId"))
        remove(account, "followers", id)
        TpClientForJNI.markDirty()
        TpClientForJNI.ok { if (answerField != null) Fields.set(it, answerField, id) }
    }

    /** Adds the user to, or takes it out of, one of this account's lists. */
    private fun relation(params: Any?, key: String, adding: Boolean): TpClientForJNI.Outcome = synchronized(TpClientForJNI) {
        val account = account() ?: return TpClientForJNI.error(TpClientForJNI.ERR_NOT_ACTIVATED, "no activated account")
        val id = userIdOf(params)
        if (other(id) == null) return error("no such user")
        if (adding) add(account, key, id) else if (!remove(account, key, id)) return error("the user is not on the list")
        account.put("${key}Version", account.optInt("${key}Version") + 1)
        TpClientForJNI.markDirty()
        TpClientForJNI.ok()
    }

    private fun nickname(params: Any?): TpClientForJNI.Outcome = synchronized(TpClientForJNI) {
        val account = account() ?: return TpClientForJNI.error(TpClientForJNI.ERR_NOT_ACTIVATED, "no activated account")
        val id = userIdOf(params)
        if (!has(account, "friends", id)) return error("the user is not a friend")
        val names = account.optJSONObject("nicknames") ?: JSONObject().also { account.put("nicknames", it) }
        names.put(id.toString(), Fields.get(params, "friendNickname")?.toString() ?: "")
        TpClientForJNI.markDirty()
        TpClientForJNI.ok()
    }

    private fun idList(key: String, fill: (Any, ArrayList<Long>, Int) -> Unit): TpClientForJNI.Outcome {
        val account = account() ?: return TpClientForJNI.error(TpClientForJNI.ERR_NOT_ACTIVATED, "no activated account")
        val list = ids(account, key)
        val ids = ArrayList((0 until list.length()).map { list.optLong(it) })
        val version = account.optInt("${key}Version")
        return TpClientForJNI.ok { fill(it, ids, version) }
    }

    /** 1030: the users whose friend request to this account waits. */
    private fun followList(): TpClientForJNI.Outcome = synchronized(TpClientForJNI) {
        val account = account() ?: return TpClientForJNI.error(TpClientForJNI.ERR_NOT_ACTIVATED, "no activated account")
        val list = ids(account, "followers")
        val followers = (0 until list.length()).mapNotNull { other(list.optLong(it)) }.map { user ->
            DTFollowerInfo().apply {
                userID = user.optLong("userId")
                elraniaID = user.optLong("publicUserId")
                displayName = user.optString("name")
                profileVerCode = user.optInt("profileVersion")
            }
        }
        val version = account.optInt("followersVersion")
        TpClientForJNI.ok {
            Fields.set(it, "followListVersion", version)
            Fields.set(it, "followList", ArrayList(followers))
        }
    }

    /** The account's friends, as the friend list (259) gives them: type 0 users. */
    internal fun friends(): List<DTFriend> = synchronized(TpClientForJNI) {
        val account = account() ?: return emptyList()
        val list = ids(account, "friends")
        val names = account.optJSONObject("nicknames")
        (0 until list.length()).mapNotNull { other(list.optLong(it)) }.map { user ->
            DTFriend().apply {
                userId = user.optLong("userId")
                dingonteId = user.optLong("publicUserId")
                type = 0
                displayName = user.optString("name")
                nickName = names?.optString(userId.toString(), null)
                profileVersionCode = user.optInt("profileVersion")
            }
        }
    }

    /** DeleteRelation: newVersionFlg 1 deletes the friend, 2 unblocks, 3 blocks; answers the new block list version. */
    private fun deleteRelation(params: Map<String, String>): JSONObject = synchronized(TpClientForJNI) {
        val account = account() ?: return TpClientForJNI.failure(TpClientForJNI.ERR_NOT_ACTIVATED, "no activated account")
        val id = params["friendUserId"]?.toLongOrNull() ?: 0L
        val flag = params["newVersionFlg"]?.toIntOrNull() ?: 0
        if (other(id) == null) return TpClientForJNI.failure(TpClientForJNI.ERR_NOT_FOUND, "no such user")
        when (flag) {
            1 -> remove(account, "friends", id)
            2 -> remove(account, "blocked", id)
            3 -> add(account, "blocked", id)
            else -> return TpClientForJNI.failure(TpClientForJNI.ERR_NOT_FOUND, "no such relation change $flag")
        }
        if (flag != 1) account.put("blockedVersion", account.optInt("blockedVersion") + 1)
        TpClientForJNI.markDirty()
        JSONObject().put("Result", 1).put("friendUserId", id).put("newVersionFlg", flag)
            .put("blockVersionCode", account.optInt("blockedVersion").toLong())
    }

    /** gwebsvr/GetFeatureListV2: the app versions, by OS (1 iOS, 2 Android), from which each feature works. */
    private fun featureList(): JSONObject {
        val list = JSONArray()
        for (os in 1..2) for (appType in -1..0) for (feature in FEATURES) {
            list.put(JSONObject().put("AppVersion", LEAST_FEATURE_VERSION).put("OSType", os).put("FeatureFlag", feature.toString())
                .put("appType", appType))
        }
        return JSONObject().put("Result", 1).put("FeatureListVersionCode", FEATURE_LIST_VERSION).put("FeatureList", list)
    }
}
