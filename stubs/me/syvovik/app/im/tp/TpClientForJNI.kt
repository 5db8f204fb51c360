/*
 * Stand-in for the native client library (libtzim) and the service behind it.
 *
 * The real TpClientForJNI is the Java face of a native client that keeps a socket to the app's
 * servers. Neither can be had here, so this object plays both parts on this machine: it keeps the
 * client side (this device's identity, connection state, flags) and a small server side (the
 * account activated on this device, its balance, owned numbers, contacts, the messages sent and the
 * web messages kept for it while the app is away),
 * persisted under the app's document folder. Every request is answered through the callbacks the
 * app registered, posted on the main looper, with a response built from the request: its command
 * tag and cookie come back, and whatever the server would look up comes from the state kept here.
 * A request the state cannot satisfy, or one this stand-in does not serve, gets an error response
 * (negative errCode and a reason) on the same callback the app already handles. No address is
 * ever contacted: a ping names this machine, and a connect reaches this stand-in at once.
 */
package me.syvovik.app.im.tp

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import me.elrania.app.im.datatype.DTGetDoDailyCheckinResponse
import me.elrania.app.im.datatype.message.DTGroupBaseMessage
import me.syvovik.app.im.datatype.DTActivateAccountKitResponse
import me.syvovik.app.im.datatype.DTActivateFacebookResponse
import me.syvovik.app.im.datatype.DTActivateWeChatResponse
import me.syvovik.app.im.datatype.DTActivationResponse
import me.syvovik.app.im.datatype.DTAdRewardResponse
import me.syvovik.app.im.datatype.DTAddFavoriteUserResponse
import me.syvovik.app.im.datatype.DTAddGroupResponse
import me.syvovik.app.im.datatype.DTAddToFriendListResponse
import me.syvovik.app.im.datatype.DTBrainTreePurchaseResponse
import me.syvovik.app.im.datatype.DTBuyUserCallRecordingResponse
import me.syvovik.app.im.datatype.DTCheckActivatedUserResponse
import me.syvovik.app.im.datatype.DTCheckAdPlacementInfoResponse
import me.syvovik.app.im.datatype.DTCheckGoogleVoiceNumberPortStatusResponse
import me.syvovik.app.im.datatype.DTCheckGoogleVoiceNumberResponse
import me.syvovik.app.im.datatype.DTCommonRestCallCmd
import me.syvovik.app.im.datatype.DTCommonRestCallResponse
import me.syvovik.app.im.datatype.DTDeactivResponse
import me.syvovik.app.im.datatype.DTDelGroupResponse
import me.syvovik.app.im.datatype.DTDeleteCallRecordingResponse
import me.syvovik.app.im.datatype.DTDeleteFavoriteUserResponse
import me.syvovik.app.im.datatype.DTDeleteFriendsResponse
import me.syvovik.app.im.datatype.DTDeleteMyHeadImgResponse
import me.syvovik.app.im.datatype.DTDownloadGroupResponse
import me.syvovik.app.im.datatype.DTDownloadHeadImgResponse
import me.syvovik.app.im.datatype.DTDownloadProfileResponse
import me.syvovik.app.im.datatype.DTFindNearbyFriendsResponse
import me.syvovik.app.im.datatype.DTFindNearbyUsersResponse
import me.syvovik.app.im.datatype.DTForwardCallRecordingResponse
import me.syvovik.app.im.datatype.DTGetAdListResponse
import me.syvovik.app.im.datatype.DTGetAdOfferwallResponse
import me.syvovik.app.im.datatype.DTGetAdPlacementInfoResponse
import me.syvovik.app.im.datatype.DTGetAppFeatureListResponse
import me.syvovik.app.im.datatype.DTGetAppIDConfigListResponse
import me.syvovik.app.im.datatype.DTGetAutoLaunchOfferListResponse
import me.syvovik.app.im.datatype.DTGetBlockUserListResponse
import me.syvovik.app.im.datatype.DTGetConfigPropertyListResponse
import me.syvovik.app.im.datatype.DTGetConfigVersionCodeListResponse
import me.syvovik.app.im.datatype.DTGetCouponListResponse
import me.syvovik.app.im.datatype.DTGetDailyCheckinUserInfoResponse
import me.syvovik.app.im.datatype.DailyCheckinUserInfo
import me.syvovik.app.im.datatype.DTGetDeviceAppVersionOfUsersResponse
import me.syvovik.app.im.datatype.DTGetDeviceConfigResponse
import me.syvovik.app.im.datatype.DTGetDeviceListResponse
import me.syvovik.app.im.datatype.DTGetElraniaProductListResponse
import me.syvovik.app.im.datatype.DTGetFavoriteUserListResponse
import me.syvovik.app.im.datatype.DTGetFollowListInfoResponse
import me.syvovik.app.im.datatype.DTGetGroupOwnerResponse
import me.syvovik.app.im.datatype.DTGetGroupServiceResponse
import me.syvovik.app.im.datatype.DTGetInviteLinkResponse
import me.syvovik.app.im.datatype.DTGetMyBalanceResponse
import me.syvovik.app.im.datatype.DTGetNameListForCheckCompletedOfferResponse
import me.syvovik.app.im.datatype.DTGetNewOfferConversationRateResponse
import me.syvovik.app.im.datatype.DTGetNewOfferDetailInfoResponse
import me.syvovik.app.im.datatype.DTGetNewProductOrderResponse
import me.syvovik.app.im.datatype.DTGetOWTipConfigResponse
import me.syvovik.app.im.datatype.DTGetOfferNameListResponse
import me.syvovik.app.im.datatype.DTGetOfferPackageNameResponse
import me.syvovik.app.im.datatype.DTGetPaypalPurchaseQuotaResponse
import me.syvovik.app.im.datatype.DTGetPrivateNumberListResponse
import me.syvovik.app.im.datatype.DTGetPurchaseQuotaResponse
import me.syvovik.app.im.datatype.DTGetSMSGatewayExResponse
import me.syvovik.app.im.datatype.DTGetSMSGatewayResponse
import me.syvovik.app.im.datatype.DTGetUserCallRecordingsResponse
import me.syvovik.app.im.datatype.DTGetUserCheckinHistoryResponse
import me.syvovik.app.im.datatype.DTGetVirtualProductListResponse
import me.syvovik.app.im.datatype.DTGetWebOfflineMessageResponse
import me.syvovik.app.im.datatype.DTGiftSendResponse
import me.syvovik.app.im.datatype.DTLoginResponse
import me.syvovik.app.im.datatype.DTNotifyAdServerPrepareOfferwallResponse
import me.syvovik.app.im.datatype.DTNotifyAlTZPayPurchaseResultResponse
import me.syvovik.app.im.datatype.DTNotifyPaypalPurchaseResultResponse
import me.syvovik.app.im.datatype.DTOrderPrivateNumberResponse
import me.syvovik.app.im.datatype.DTOrderVoicemailResponse
import me.syvovik.app.im.datatype.DTPrepareAdPlacementInfoResponse
import me.syvovik.app.im.datatype.DTPrepareLocalCallInfoResponse
import me.syvovik.app.im.datatype.DTPstnCallRequestResponse
import me.syvovik.app.im.datatype.DTQueryAlTZPayOrderResponse
import me.syvovik.app.im.datatype.DTQueryBindedEmailResponse
import me.syvovik.app.im.datatype.DTQueryCallerNumberResponse
import me.syvovik.app.im.datatype.DTQueryEmailValidatedResponse
import me.syvovik.app.im.datatype.DTQueryHasMadeCallResponse
import me.syvovik.app.im.datatype.DTQueryHasPurchasedCreditsResponse
import me.syvovik.app.im.datatype.DTQueryPSTNCallRecordResponse
import me.syvovik.app.im.datatype.DTQueryRegistedPhoneNumberResponse
import me.syvovik.app.im.datatype.DTQueryRtcServerListResponse
import me.syvovik.app.im.datatype.DTQuerySocialContactsResponse
import me.syvovik.app.im.datatype.DTQuerySystemContactsResponse
import me.syvovik.app.im.datatype.DTQuitGroupResponse
import me.syvovik.app.im.datatype.DTRegisterPhoneNumberResponse
import me.syvovik.app.im.datatype.DTRegisterResponse
import me.syvovik.app.im.datatype.DTReplaceRegisterPrimaryPhoneNumberResponse
import me.syvovik.app.im.datatype.DTRequestDialInNumberResponse
import me.syvovik.app.im.datatype.DTRequestElraniaIDResponse
import me.syvovik.app.im.datatype.DTRequestFriendListResponse
import me.syvovik.app.im.datatype.DTRequestFriendsPresenceResponse
import me.syvovik.app.im.datatype.DTRequestNXXListResponse
import me.syvovik.app.im.datatype.DTRequestPrivateNumberResponse
import me.syvovik.app.im.datatype.DTRequestSpecialNumberListResponse
import me.syvovik.app.im.datatype.DTResignCallRecordingURLResponse
import me.syvovik.app.im.datatype.DTRestCallBase
import me.syvovik.app.im.datatype.DTSearchUserResponse
import me.syvovik.app.im.datatype.DTSetGroupBackgrounImageUrlResponse
import me.syvovik.app.im.datatype.DTSetupBuddyPairResponse
import me.syvovik.app.im.datatype.DTUpdateGroupNameResponse
import me.syvovik.app.im.datatype.DTUpdateGroupUsersResponse
import me.syvovik.app.im.datatype.DTUpdateMemberAddUserSettingResponse
import me.syvovik.app.im.datatype.DTUpdateMyHeadImgResponse
import me.syvovik.app.im.datatype.DTUpdateSocialContactsResponse
import me.syvovik.app.im.datatype.DTUpdateSystemContactsResponse
import me.syvovik.app.im.datatype.DTUploadLocalLorviLorListResponse
import me.syvovik.app.im.datatype.DTUploadMyProfileResponse
import me.syvovik.app.im.datatype.DTValidateInviteBonusResponse
import me.syvovik.app.im.datatype.UserCheckinRecord
import me.syvovik.app.im.datatype.UserLevelChangedRecord
import me.syvovik.app.im.datatype.DtPstnCallDeleteRecordResponse
import me.syvovik.app.im.datatype.DtWebMessage
import me.syvovik.app.im.datatype.backup.BackupFileInfo
import me.syvovik.app.im.datatype.message.DTMessage
import me.syvovik.app.im.util.TZSystemContextForJNI
import org.json.JSONArray
import org.json.JSONObject

object TpClientForJNI {
    private const val TAG = "TpClientForJNI"

    /** Kotlin callers reach the object as TpClientForJNI.INSTANCE too, the way Java callers do. */
    val INSTANCE: TpClientForJNI
        get() = this

    // Error codes of the stand-in, all negative so they never match a code the real service uses.
    internal const val ERR_NOT_SERVED = -100
    internal const val ERR_NOT_ACTIVATED = -101
    internal const val ERR_BAD_ACCESS_CODE = -102
    internal const val ERR_NOT_LOGGED_IN = -103
    internal const val ERR_NOT_FOUND = -104
    internal const val ERR_NOT_PAID = -105
    internal const val ERR_NO_GATEWAY = -106
    internal const val ERR_NOT_CONNECTED = -107

    /** The conference service's attendee limit and the error it answers beyond it. */
    private const val MAX_CONFERENCE_ATTENDEES = 50
    private const val ERR_MAX_ATTENDEES = 2503
    private const val CONFERENCE_SCHEDULED = 0
    private const val CONFERENCE_CANCELLED = 3
    private const val CONFERENCE_DELETED = 4

    /** The address a ping names: this machine. A connect to any address reaches this stand-in. */
    private const val LOCAL_HOST = "127.0.0.1"
    private const val LOCAL_PORT = 443
    private const val SERVER_ID = 1

    /** Build type reported to the app: 3, a release build (1, a development build, takes test addresses and skips limits). */
    private const val BUILD_TYPE_RELEASE = 3

    private const val CLIENT_CONFIG_FILE = "coreconfigex.bin"
    private const val SERVER_STATE_FILE = "tpserver.json"

    private val context = AtomicReference<Context>()

    /** The application context CppModule hands over; null until then. */
    val applicationContext
        get() = context.get()

    fun setContext(applicationContext: Context) {
        context.set(applicationContext)
    }

    internal val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val callbacks = CopyOnWriteArrayList<NativeCallback>()
    private val random = SecureRandom()

    @Volatile private var ptr = 0L
    @Volatile private var rootDir: String? = null
    @Volatile private var logPath: String? = null
    @Volatile private var version = shortArrayOf(0, 0, 0)

    private enum class Link { DISCONNECTED, CONNECTING, CONNECTED }

    @Volatile private var link = Link.DISCONNECTED
    @Volatile internal var loggedIn = false
    @Volatile private var inBackground = false
    @Volatile private var speakerEnabled = false
    @Volatile private var dataUsageNetworkType = 0
    @Volatile private var mcsRudpEnabled = false
    @Volatile private var secureSocketEnabled = false
    @Volatile private var antiDpiEnabled = false
    private val heartbeats = AtomicLong(0)
    @Volatile private var lastHeartbeat = 0L
    @Volatile private var stateDirty = false
    private val lastMessageId = AtomicLong(0)
    private val trackCodes = AtomicLong(0)
    private val channelIds = AtomicLong(0)

    /** This device's side: its id and the account it is logged in as (native config file). */
    private var client = JSONObject()

    /** The service's side: the account activated on this device and what it owns. */
    internal var server = JSONObject()

    /** The account activated on this device, or null before activation. */
    internal fun account(): JSONObject? = server.optJSONObject("account")

    /** The account for its own id, else the user the service knows by that id. */
    internal fun user(id: Long): JSONObject? =
        account()?.takeIf { it.optLong("userId") == id } ?: server.optJSONObject("users")?.optJSONObject(id.toString())

    @JvmStatic
    fun getmPtr(): Long = ptr

    fun addNativeCallback(callback: NativeCallback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback)
        }
    }

    // ------------------------------------------------------------------ lifecycle

    fun nativeInit() {
        if (ptr == 0L) {
            ptr = 1L
        }
        loadState()
        Log.i(TAG, "native client ready, root ${stateDir()}, device ${deviceId()}")
    }

    fun nativeDestroy() {
        link = Link.DISCONNECTED
        loggedIn = false
        saveState()
        ptr = 0L
    }

    /** The native loop's tick: keeps the link alive and writes changed state at most once a second. */
    @JvmStatic
    fun nativeHeartbeat(ptr: Long) {
        heartbeats.incrementAndGet()
        val now = System.currentTimeMillis()
        if (stateDirty && now - lastHeartbeat >= 1000) {
            lastHeartbeat = now
            saveState()
        }
    }

    @JvmStatic
    fun nativeSetCurrentVersion(major: Short, middle: Short, minor: Short) {
        version = shortArrayOf(major, middle, minor)
    }

    @JvmStatic
    fun nativeGetBuildType(): Int = BUILD_TYPE_RELEASE

    /** The app version the client was told, "major.middle.minor". */
    internal fun versionName(): String = version.joinToString(".")

    @JvmStatic
    fun nativeSetRootDocumentDir(path: String?) {
        rootDir = path
        loadState()
    }

    @JvmStatic
    fun nativeSetLogPath(path: String?) {
        logPath = path
    }

    /** Audio setup of the call engine; there is no audio here, so it is only recorded. */
    @JvmStatic
    fun nativeSetCallInfo(logPath: String?, audioMode: Int, sampleRate: Int, staticNoiseLimit: Int): Int {
        Log.i(TAG, "call info mode $audioMode rate $sampleRate noise $staticNoiseLimit (no audio in the stand-in)")
        return 0
    }

    @JvmStatic
    fun nativeSetMyInfo(ptr: Long, userId: String?, deviceId: String?, token: String?, elraniaId: Long) {
        if (!userId.isNullOrEmpty()) client.put("userId", userId.toLongOrNull() ?: 0L)
        if (!deviceId.isNullOrEmpty()) client.put("deviceId", deviceId)
        if (!token.isNullOrEmpty()) client.put("token", token)
        if (elraniaId != 0L) client.put("publicUserId", elraniaId)
        markDirty()
    }

    // ------------------------------------------------------------------ connection

    /** Answers with this machine's address; nothing is pinged. */
    @JvmStatic
    fun nativePing(ptr: Long, timeoutMillis: Long, lastHost: String?, lastPort: Int): PingResult =
        PingResult(0, LOCAL_HOST, LOCAL_PORT)

    @JvmStatic
    fun nativeIsConnecting(ptr: Long): Boolean = link == Link.CONNECTING

    /**
     * Connects at once to the stand-in, whatever address is named (none is contacted), and
     * reports the result through onClientConnected on the main looper: result 0, this device's
     * user id when one is activated.
     */
    @JvmStatic
    fun nativeConnect(ptr: Long, host: String?, port: Int, flag: Int): Boolean {
        link = Link.CONNECTING
        val channel = channelIds.incrementAndGet()
        mainHandler.post {
            if (link != Link.CONNECTING) return@post
            link = Link.CONNECTED
            val userId = client.optLong("userId", 0L)
            Log.i(TAG, "connected to the stand-in (asked for $host:$port)")
            each<NativeCallback> { it.onClientConnected(userId, SERVER_ID, channel, 0, host, port) }
        }
        return true
    }

    /** Closes the link on the Java side's request; the caller reports the disconnect itself (onNetworkChange reports its own). */
    @JvmStatic
    fun nativeDisconnect(ptr: Long) {
        link = Link.DISCONNECTED
        loggedIn = false
    }

    /** A network change drops the link, as a socket on the old network would, and reports it like one. */
    fun onNetworkChange(ptr: Long) {
        if (link != Link.CONNECTED) return
        nativeDisconnect(ptr)
        mainHandler.post { each<NativeCallback> { it.onClientDisconnected(ERR_NOT_CONNECTED) } }
    }

    @JvmStatic
    fun nativeGetConnectedEdgeZoneID(ptr: Long): Int = if (link == Link.CONNECTED) SERVER_ID else 0

    @JvmStatic
    fun nativeHandleAppEnterBackground(ptr: Long) {
        inBackground = true
    }

    @JvmStatic
    fun nativeHandleAppEnterForeground(ptr: Long) {
        inBackground = false
    }

    @JvmStatic
    fun nativeSetDataUsageMonitorNetworkType(ptr: Long, type: Int) {
        dataUsageNetworkType = type
    }

    @JvmStatic
    fun nativeEnableSpeaker(ptr: Long, enable: Boolean) {
        speakerEnabled = enable
    }

    @JvmStatic
    fun nativeSetClientMcsRUDPEnabled(ptr: Long, enabled: Boolean) {
        mcsRudpEnabled = enabled
    }

    @JvmStatic
    fun nativeIsClientMcsRUDPEnabled(ptr: Long): Boolean = mcsRudpEnabled

    @JvmStatic
    fun nativeSetClientSecureSocketEnabled(ptr: Long, enabled: Boolean) {
        secureSocketEnabled = enabled
    }

    @JvmStatic
    fun nativeIsClientSecureSokcetEnabled(ptr: Long): Boolean = secureSocketEnabled

    @JvmStatic
    fun nativeSetSocketAntiDPIEnabled(ptr: Long, enabled: Boolean) {
        antiDpiEnabled = enabled
    }

    @JvmStatic
    fun nativeIsSocketAntiDPIEnabled(ptr: Long): Boolean = antiDpiEnabled

    /**
     * The stand-in server answers each UDP ping at once. The app's ping number (the port argument)
     * comes back in the low 16 bits of the confirm's error word (its high 16 bits, the confirm
     * code, are 0), with the times the ping was sent and its confirm came back.
     */
    @JvmStatic
    fun nativeSendUDPPingRequest(ptr: Long, ip: String?, port: Int) {
        if (link != Link.CONNECTED) return
        val sent = System.currentTimeMillis()
        mainHandler.post { each<JNICallback> { it.onUDPPingConfirm(port, port and 0xFFFF, sent, System.currentTimeMillis()) } }
    }

    // ------------------------------------------------------------------ identity

    @JvmStatic
    fun nativeGetDeviceId(ptr: Long): String = deviceId()

    @JvmStatic
    fun nativeGetLoginToken(ptr: Long): String = client.optString("token", "")

    /** The network this client is on, as the service names it: the stand-in's own. */
    @JvmStatic
    fun nativeGetNetworkID(ptr: Long): String = "local"

    /** Outside address the service saw; the stand-in sees none. */
    @JvmStatic
    fun nativeGetXipAddress(ptr: Long): String = ""

    /** Signs a URL with the session token: an expiry and a digest over method, URL and expiry. */
    @JvmStatic
    fun nativeGetSignedUrl(ptr: Long, method: String?, url: String?, timeStamp: String?): String {
        if (url.isNullOrEmpty()) return ""
        val digest = sha256("$method\n$url\n$timeStamp\n${client.optString("token", "")}")
        val sep = if (url.contains('?')) '&' else '?'
        return "$url${sep}Expires=$timeStamp&Signature=$digest"
    }

    @JvmStatic
    fun nativeAllocMessageId(ptr: Long): Long {
        val now = System.currentTimeMillis()
        while (true) {
            val last = lastMessageId.get()
            val next = maxOf(now, last + 1)
            if (lastMessageId.compareAndSet(last, next)) return next
        }
    }

    @JvmStatic
    fun nativeAllocTrackCode(ptr: Long, cmd: Int): Long = trackCodes.incrementAndGet()

    // ------------------------------------------------------------------ messages

    @JvmStatic
    fun nativeSendMessage(ptr: Long, message: DTMessage?) = deliverMessage("user", message, 0L)

    @JvmStatic
    fun nativeSendMessageToGroupExceptUser(ptr: Long, message: DTMessage?, uid: Long) =
        deliverMessage("group-except", message, uid)

    @JvmStatic
    fun nativeSendMessageToGroupTargetUser(ptr: Long, message: DTMessage?, uid: Long) =
        deliverMessage("group-target", message, uid)

    @JvmStatic
    fun nativeSendSMSGroupMessage(ptr: Long, message: DTGroupBaseMessage?) = deliverMessage("sms-group", message, 0L)

    @JvmStatic
    fun nativeSendMsgToFollowers(ptr: Long, message: DTMessage?) = deliverMessage("followers", message, 0L)

    @JvmStatic
    fun nativeSendActivateMsgToFristFollowers(ptr: Long, message: DTMessage?) =
        deliverMessage("first-followers", message, 0L)

    @JvmStatic
    fun nativeSendSecondNumActivateMsgToFollowers(ptr: Long, message: DTMessage?) =
        deliverMessage("second-number-followers", message, 0L)

    @JvmStatic
    fun nativeSendEmailActivateMsgToFollowers(ptr: Long, message: DTMessage?) =
        deliverMessage("email-followers", message, 0L)

    /**
     * The messages the server kept for this account while it was logged out, delivered now and
     * dropped from its store. Once asked, the client takes them by itself after each later login
     * of this session (a reconnection), where the app does not ask again.
     */
    @JvmStatic
    fun nativeRequestAllOfflineMessage(ptr: Long) {
        offlineRequested = true
        val waiting = synchronized(this) {
            val kept = offline()
            (0 until kept.length()).mapNotNull { thaw(kept.optString(it)) }.also { server.put("offline", JSONArray()) }
        }
        markDirty()
        Log.i(TAG, "${waiting.size} offline messages for this account")
        for (message in waiting) {
            message.setOffline(true)
            mainHandler.post { each<Callback> { it.onMessageIn(message) } }
        }
    }

    /** Messages from other users waiting for this account to log in, kept in the server's state as serialized messages. */
    private fun offline(): JSONArray = server.optJSONArray("offline") ?: JSONArray().also { server.put("offline", it) }
    @Volatile private var offlineRequested = false

    /**
     * The web messages the service keeps for the account while the app is away (a port in's
     * result, ...), oldest first, each as DtWebMessage's fields; counted in the login answer, read
     * by the app (1792) and dropped when it deletes them up to a time (1793).
     */
    private fun webMessages(account: JSONObject): JSONArray =
        account.optJSONArray("webMessages") ?: JSONArray().also { account.put("webMessages", it) }

    /** The service keeps a web message of this type for the account: the content as the app reads it for the type. */
    internal fun keepWebMessage(account: JSONObject, type: Int, content: String) {
        synchronized(this) {
            webMessages(account).put(JSONObject().put("msgId", nativeAllocMessageId(ptr)).put("msgType", type).put("msgTitle", "")
                .put("msgContent", content).put("msgMeta", "").put("msgSenderID", "").put("msgTimeStamp", System.currentTimeMillis()))
        }
        markDirty()
    }

    /** 1792: the web messages kept for the account; with none kept the answer has no list. */
    private fun keptWebMessages(): Outcome = synchronized(this) {
        val kept = account()?.let { webMessages(it) } ?: JSONArray()
        val list = ArrayList<DtWebMessage>()
        for (i in 0 until kept.length()) {
            val record = kept.getJSONObject(i)
            list.add(DtWebMessage().apply {
                msgId = record.optLong("msgId"); msgType = record.optInt("msgType"); msgTitle = record.optString("msgTitle")
                msgContent = record.optString("msgContent"); msgMeta = record.optString("msgMeta")
                msgSenderID = record.optString("msgSenderID"); msgTimeStamp = record.optLong("msgTimeStamp")
            })
        }
        ok { if (list.isNotEmpty()) (it as DTGetWebOfflineMessageResponse).aOfflineMessagse = list }
    }

    /** 1793: the kept web messages up to the time given are dropped. */
    private fun dropWebMessages(until: Long): Outcome {
        synchronized(this) {
            val kept = account()?.let { webMessages(it) } ?: return ok()
            for (i in kept.length() - 1 downTo 0) if (kept.getJSONObject(i).optLong("msgTimeStamp") <= until) kept.remove(i)
        }
        markDirty()
        return ok()
    }

    private fun freeze(message: DTMessage): String {
        val bytes = java.io.ByteArrayOutputStream()
        java.io.ObjectOutputStream(bytes).use { it.writeObject(message) }
        return android.util.Base64.encodeToString(bytes.toByteArray(), android.util.Base64.NO_WRAP)
    }

    private fun thaw(text: String): DTMessage? = try {
        java.io.ObjectInputStream(java.io.ByteArrayInputStream(android.util.Base64.decode(text, android.util.Base64.NO_WRAP)))
            .use { it.readObject() as DTMessage }
    } catch (t: Throwable) {
        Log.e(TAG, "a kept offline message cannot be read: $t")
        null
    }

    /** A message the server hands this account: at once when it is logged in, else at its next login. */
    internal fun messageIn(message: DTMessage) {
        if (link == Link.CONNECTED && loggedIn) {
            mainHandler.post { each<Callback> { it.onMessageIn(message) } }
        } else {
            synchronized(this) { offline().put(freeze(message)) }
            markDirty()
        }
    }

    /** Posts a push of the server to every registered callback, on the main looper. */
    internal fun push(call: (NativeCallback) -> Unit) {
        mainHandler.post { for (callback in callbacks) call(callback) }
    }

    /**
     * The server takes a message when this client is logged in: it keeps it with the account and
     * acknowledges it as delivered. Otherwise the acknowledgement says it was not delivered.
     */
    private fun deliverMessage(route: String, message: Any?, targetUser: Long) {
        if (message == null) return
        // The client numbers a message handed over without an id, so that its acknowledgement names it.
        if (Fields.get(message, "msgId") == null) Fields.set(message, "msgId", nativeAllocMessageId(ptr).toString())
        val msgId = Fields.get(message, "msgId")?.toString()?.toLongOrNull() ?: 0L
        val delivered = link == Link.CONNECTED && loggedIn
        if (delivered) {
            val record = JSONObject()
                .put("msgId", msgId)
                .put("route", route)
                .put("type", Fields.get(message, "msgType") ?: 0)
                .put("senderId", Fields.get(message, "senderId")?.toString() ?: "")
                .put("conversationId", Fields.get(message, "conversationId")?.toString() ?: "")
                .put("content", Fields.get(message, "content")?.toString() ?: "")
                .put("targetUser", targetUser)
                .put("time", System.currentTimeMillis())
            synchronized(this) { messages().put(record) }
            markDirty()
            if (message is DTMessage) UsersService.received(message, route)
            if (message is DTMessage) SmsService.received(message)
        }
        mainHandler.post { each<Callback> { it.onMessageDeliverAckConfirm(msgId, delivered) } }
    }

    // ------------------------------------------------------------------ content objects

    @JvmStatic
    fun nativeCreateContentObject(ptr: Long, commandTag: Int, objectType: Int, param2: Int): Boolean {
        if (link != Link.CONNECTED) return false
        val id = nativeAllocMessageId(ptr)
        synchronized(this) { server.optJSONArray("contentObjects") ?: JSONArray().also { server.put("contentObjects", it) } }
            .put(id)
        markDirty()
        mainHandler.post { each<JniCallback> { it.onContentObjectCreate(objectType, id) } }
        return true
    }

    @JvmStatic
    fun nativeDeleteContentObject(ptr: Long, id: Long): Boolean {
        val objects = server.optJSONArray("contentObjects") ?: return false
        var found = false
        synchronized(this) {
            for (i in objects.length() - 1 downTo 0) {
                if (objects.optLong(i) == id) {
                    objects.remove(i)
                    found = true
                }
            }
        }
        val home = TZSystemContextForJNI.getNativeCallback()?.documentHomeFolder
        if (home != null) File(File(home, "cdn"), id.toString()).delete()
        if (!found) return false
        markDirty()
        mainHandler.post { each<JniCallback> { it.onContentObjectDelete(0, id) } }
        return true
    }

    // ------------------------------------------------------------------ storage space (backups)

    /** The account's storage space: a folder on this machine, named by a file URL. */
    @JvmStatic
    fun nativeCreateStorageSpaceRootUrl(ptr: Long, userId: String?): String {
        val dir = File(stateDir() ?: return "", "space/${userId ?: "0"}")
        dir.mkdirs()
        return "file://${dir.absolutePath}/"
    }

    /** Lists the files stored under rootUrl + path; a root that is not this machine's lists nothing. */
    @JvmStatic
    fun nativeCreateListRequest(ptr: Long, userId: String?, rootUrl: String?, path: String?): Array<BackupFileInfo> {
        val dir = spaceFolder(rootUrl, path) ?: return emptyArray()
        val files = dir.listFiles()?.filter { it.isFile } ?: return emptyArray()
        return files.mapNotNull { file ->
            newInstance(BackupFileInfo::class.java)?.also { info ->
                Fields.set(info, "name", file.name)
                Fields.set(info, "size", file.length())
                Fields.set(info, "time", file.lastModified())
            }
        }.toTypedArray()
    }

    @JvmStatic
    fun nativeDeleteStorageFiles(ptr: Long, userId: String?, rootUrl: String?, path: String?): Boolean {
        val dir = spaceFolder(rootUrl, path) ?: return false
        return dir.deleteRecursively()
    }

    private fun spaceFolder(rootUrl: String?, path: String?): File? {
        if (rootUrl == null || !rootUrl.startsWith("file://")) return null
        val dir = File(rootUrl.removePrefix("file://"), path ?: "")
        return if (dir.exists()) dir else null
    }

    // ------------------------------------------------------------------ rest calls

    /** What the server answers to one request: an error code and reason, and the fields it fills. */
    internal class Outcome(val err: Int, val reason: String?, val fill: (Any) -> Unit = {})

    internal fun ok(fill: (Any) -> Unit = {}) = Outcome(0, null, fill)

    internal fun error(err: Int, reason: String) = Outcome(err, reason)

    private class Route(val cls: Class<*>, val deliver: (Any) -> Unit)

    private fun <R : Any> route(cls: Class<R>, call: (R) -> Unit) = Route(cls) { call(cls.cast(it)) }

    private fun rc(code: Int, cls: Class<out DTRestCallBase>) =
        Route(cls) { r -> each<NativeCallback> { it.onRestCallResponse(code, r as DTRestCallBase) } }

    /** Requests a client may make before it is logged in. */
    private val beforeLogin = setOf(
        256, 257, 258, 524, 525, 527, 543, 556, 565, 773, 774, 775, 776, 777, 778, 779, 780,
        789, 1024, 1025, 1026, 1029, 2084, 2130, 2131, 2152, 2153, 2304
    )

    /**
     * Sends a request to the stand-in server. The answer comes back on the callback the app
     * handles for that command, on the main looper.
     */
    @JvmStatic
    fun nativeRestCall(ptr: Long, cmd: Int, params: Any?) {
        val route = routes[cmd]
        val outcome = when {
            link != Link.CONNECTED -> error(ERR_NOT_CONNECTED, "not connected to the server")
            !loggedIn && cmd !in beforeLogin -> error(ERR_NOT_LOGGED_IN, "not logged in")
            else -> answer(cmd, params)
        }
        if (route == null) {
            Log.i(TAG, "rest call $cmd handled (${outcome.err}); it has no response")
            return
        }
        val response = newInstance(route.cls) ?: return
        (response as? DTRestCallBase)?.let { base ->
            (params as? DTRestCallBase)?.let {
                base.setCommandTag(it.getCommandTag())
                base.setCommandCookie(it.getCommandCookie())
            }
            base.setErrorCode(outcome.err)
            if (outcome.reason != null) base.setReason(outcome.reason)
        } ?: Fields.set(response, "errCode", outcome.err)
        outcome.fill(response)
        if (outcome.err != 0) Log.i(TAG, "rest call $cmd answered with error ${outcome.err}: ${outcome.reason}")
        mainHandler.post { route.deliver(response) }
    }

    /**
     * The service's parts, asked in turn: each answers the requests it serves and gives null for
     * the rest, which this client's own table below answers.
     */
    private fun answer(cmd: Int, params: Any?): Outcome =
        AccountService.answer(cmd, params) ?: BillingService.answer(cmd, params) ?: NumbersService.answer(cmd, params) ?: CallsService.answer(cmd, params)
            ?: RecordingsService.answer(cmd, params)
            ?: ContactsService.answer(cmd, params) ?: MessagingService.answer(cmd, params) ?: UsersService.answer(cmd, params)
            ?: SmsService.answer(cmd, params) ?: ownAnswer(cmd, params)

    private fun ownAnswer(cmd: Int, params: Any?): Outcome = when (cmd) {
        // device registration and activation
        776 -> AccountService.registering(params).let { registerDevice() }
        777 -> activateDevice(params)
        258 -> login()
        257, 565, 774, 775 ->
            error(ERR_NOT_FOUND, "no registration of that kind is pending on this device")
        1024, 528, 781, 554 -> error(ERR_NOT_FOUND, "no social account is known to the stand-in")
        512 -> deactivateSelf()
        513 -> ok()
        544 -> if (Fields.get(params, "deviceId")?.toString() == deviceId()) deactivateSelf()
               else error(ERR_NOT_FOUND, "no such device on this account")

        // daily check-in: today's check-ins and this account's history, from the state
        2128 -> checkinUserInfo()
        2136 -> checkinHistory()

        // the account's own records, kept and acknowledged
        270, 271, 272, 273, 274, 514, 520, 522, 523, 530, 536, 562, 770, 783, 785, 1028,
        2081, 2082, 2083, 2147, 2148, 2149, 2151 -> keep(cmd, params)
        1793 -> dropWebMessages((Fields.get(params, "timestamp") as? Number)?.toLong() ?: 0L)
        561 -> AccountService.blockSearchMe(params)
        1027 -> AccountService.deviceList()

        1032 -> CallsService.callRecords(params)
        // lookups answered from the state
        260, 279, 1029, 2133, 2134 -> ok()
        1792 -> keptWebMessages()
        259 -> MessagingService.friendList()
        543 -> checkActivatedUser(params)
        516 -> ContactsService.searchUsers(params)
        519 -> error(ERR_NOT_FOUND, "no such user on the stand-in")
        2132, 2053 -> if (ownsNumber(params)) ok() else error(ERR_NOT_FOUND, "this account owns no such number")
        786 -> error(ERR_NOT_FOUND, "this account has no such call record")

        // payments: nothing was paid
        545, 539, 1281, 1284, 2049 -> error(ERR_NOT_PAID, "no payment was made")
        546 -> BillingService.purchaseQuota(params)
        1296 -> BillingService.productList(params)
        1034 -> BillingService.sendToInvitee(params)

        261 -> MessagingService.addGroup(params)
        269 -> MessagingService.updateGroupUsers(params)
        268 -> MessagingService.updateGroupName(params)
        292, 263 -> MessagingService.leaveGroup(params, cmd == 263)
        2304 -> commonRestCall(params)
        else -> error(ERR_NOT_SERVED, "request $cmd is not served by the local stand-in")
    }

    private fun registerDevice(): Outcome {
        val code = 1000 + random.nextInt(9000)
        synchronized(this) { server.put("pendingAccessCode", code) }
        markDirty()
        return ok { Fields.set(it, "returnedAccessCode", code) }
    }

    private fun activateDevice(params: Any?): Outcome {
        val pending = server.optInt("pendingAccessCode", 0)
        val confirm = (Fields.get(params, "confirmCode") as? Number)?.toInt() ?: -1
        if (pending == 0 || confirm != pending) {
            return error(ERR_BAD_ACCESS_CODE, "the access code does not match the one this device was given")
        }
        val account = synchronized(this) {
            server.remove("pendingAccessCode")
            val existing = account()
            val account = if (existing != null && existing.optString("deviceId") == deviceId()) existing else
                JSONObject()
                    .put("userId", 100_000_000_000L + (random.nextLong() and 0xFFFFFFFFFL))
                    .put("publicUserId", 10_000_000L + random.nextInt(90_000_000))
                    .put("token", UUID.randomUUID().toString().replace("-", ""))
                    .put("deviceId", deviceId())
                    .put("activatedAt", System.currentTimeMillis())
                    .put("balance", 0.0)
                    .put("ownedNumbers", JSONArray())
            server.put("account", account)
            client.put("userId", account.getLong("userId"))
                .put("publicUserId", account.getLong("publicUserId"))
                .put("token", account.getString("token"))
            account
        }
        markDirty()
        saveState()
        return ok {
            Fields.set(it, "userID", account.getLong("userId"))
            Fields.set(it, "publicUserID", account.getLong("publicUserId"))
            Fields.set(it, "deviceBaseId", 0L)
        }
    }

    /** This device is activated on another account (AccountService's move onto it): the client logs in as that account. */
    internal fun activatedAs(account: JSONObject) {
        synchronized(this) {
            server.put("account", account)
            client.put("userId", account.getLong("userId")).put("publicUserId", account.getLong("publicUserId")).put("token", account.getString("token"))
        }
        markDirty()
        saveState()
    }

    private fun login(): Outcome {
        val account = account()
        if (account == null || account.optLong("userId") != client.optLong("userId", -1L) ||
            account.optString("token") != client.optString("token")
        ) {
            loggedIn = false
            return error(ERR_NOT_ACTIVATED, "this device has no activated account on the server")
        }
        loggedIn = true
        // A reconnection: the waiting messages follow the login's answer.
        if (offlineRequested) mainHandler.post { mainHandler.post { nativeRequestAllOfflineMessage(ptr) } }
        val iso = isoCountryCode()
        val countryCode = if (iso.isEmpty()) 0 else PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso)
        return ok {
            // a text the service keeps for this client ("loginNotice") goes out once, as the reason
            // of the next login answer
            (synchronized(this) { server.remove("loginNotice") } as? String)?.let { notice ->
                Fields.set(it, "reason", notice)
                markDirty()
            }
            Fields.set(it, "currentServerTime", System.currentTimeMillis())
            Fields.set(it, "isoCountryCode", iso)
            Fields.set(it, "countryCode", countryCode)
            Fields.set(it, "latestProductMajorVer", version[0])
            Fields.set(it, "latestProductMiddleVer", version[1])
            Fields.set(it, "latestProductMinorVer", version[2])
            Fields.set(it, "latestDistributionMajorVer", version[0])
            Fields.set(it, "latestDistributionMiddleVer", version[1])
            Fields.set(it, "latestDistributionMinorVer", version[2])
            Fields.set(it, "clientIp", LOCAL_HOST)
            Fields.set(it, "user_offlineMsgCount", synchronized(this) { offline().length() + webMessages(account).length() })
            Fields.set(it, "followersListVersionCode", account.optInt("followersVersion"))
            Fields.set(it, "featureListVersionCode", UsersService.FEATURE_LIST_VERSION)
        }
    }

    private fun deactivateSelf(): Outcome {
        synchronized(this) {
            server.remove("account")
            client.remove("userId")
            client.remove("publicUserId")
            client.remove("token")
        }
        loggedIn = false
        markDirty()
        saveState()
        return ok()
    }

    /** The numbers the account owns; ordering one is paid, so only a paid order adds to them. */
    private fun ownsNumber(params: Any?): Boolean {
        val number = Fields.get(params, "phoneNumber")?.toString() ?: return false
        val owned = account()?.optJSONArray("ownedNumbers") ?: return false
        return (0 until owned.length()).any { owned.optString(it) == number }
    }

    /** Only this device's own account is known; any other condition finds nobody. */
    private fun checkActivatedUser(params: Any?): Outcome {
        val condition = Fields.get(params, "jsonCondition")?.toString() ?: ""
        val account = account()
        val publicId = account?.optLong("publicUserId")?.toString()
        if (account == null || publicId == null || !condition.contains(publicId)) return ok()
        return ok { response ->
            val user = newInstance(DTCheckActivatedUserResponse.ActivatedUser::class.java) ?: return@ok
            Fields.set(user, "userId", account.optLong("userId"))
            Fields.set(response, "activatedUserList", arrayListOf(user))
        }
    }

    /** Keeps the latest record of this kind with the account and acknowledges it. */
    private fun keep(cmd: Int, params: Any?): Outcome {
        val record = when (cmd) {
            536 -> Fields.get(params, "contactData")?.toString()
            else -> params?.toString()
        } ?: ""
        synchronized(this) {
            val records = server.optJSONObject("records") ?: JSONObject().also { server.put("records", it) }
            records.put(cmd.toString(), record)
            if (cmd == 536 || cmd == 273 || cmd == 272) {
                (server.optJSONArray("contacts") ?: JSONArray().also { server.put("contacts", it) }).put(record)
            }
            // the profile this account uploads gives the service its display name
            if (cmd == 274) account()?.put("name", Fields.get(Fields.get(params, "myProfile"), "fullName")?.toString() ?: "")
        }
        markDirty()
        return ok()
    }

    /**
     * The common rest channel: the API name picks the service call. The answer travels as JSON in
     * responseData, with Result 1 on success or Result 0 with ErrCode and Reason.
     */
    private fun commonRestCall(params: Any?): Outcome {
        // Some callers name the API with a leading slash, others without; the service takes both.
        val api = (Fields.get(params, "apiName")?.toString() ?: "").removePrefix("/")
        val json = if (!loggedIn) failure(ERR_NOT_LOGGED_IN, "not logged in") else commonAnswer(api, apiParams(params)) ?: when {
            api == "billing/user/checkIn/v2" -> checkIn(queryParams(Fields.get(params, "apiParams")?.toString()))
            api == "billing/user/getCheckInLvl" -> checkinLevel()
            api == "billing/user/getBalance" -> {
                val account = account()
                JSONObject().put("Result", 1)
                    .put("balance", account?.optDouble("balance", 0.0) ?: 0.0)
                    .put("callPlans", JSONArray())
            }
            api.startsWith("billing/gpiab/") -> BillingService.storePurchase(api.removePrefix("billing/gpiab/"), apiParams(params))
            api == "GetInviteLink" -> BillingService.inviteLink()
            api == "setPassword" -> AccountService.setPassword(apiParams(params))
            api == "changePassword" -> AccountService.changePassword(apiParams(params))
            api == "recoverPassword" -> AccountService.recoverPassword(apiParams(params))
            api in CallsService.apis -> CallsService.commonRestCall(api, apiParams(params))
            api == "billing/product/v2/get" -> BillingService.planList(apiParams(params))
            api.startsWith("billing/") -> failure(ERR_NOT_PAID, "no payment was made")
            api == "pstn/share/requestPrivateNumber" -> ContactsService.requestPrivateNumber(apiParams(params))
            api == "pstn/share/orderPrivateNumber" -> ContactsService.orderPrivateNumber(apiParams(params))
            api == "gwebsvr/getSpaceUrl" || api == "gwebsvr/setSpaceUrl" -> MessagingService.spaceUrl(api, apiParams(params))
            api.startsWith("conferenceCall/") -> conferenceCall(api.removePrefix("conferenceCall/"), apiParams(params))
            else -> failure(ERR_NOT_SERVED, "$api is not served by the local stand-in")
        }
        return ok { Fields.set(it, "responseData", json.toString()) }
    }

    /** The parts' answers on the common rest channel, the first that serves the API. */
    private fun commonAnswer(api: String, params: Map<String, String>): JSONObject? =
        AccountService.common(api, params) ?: BillingService.common(api, params) ?: NumbersService.common(api, params) ?: CallsService.common(api, params)
            ?: ContactsService.common(api, params) ?: MessagingService.common(api, params) ?: UsersService.common(api, params)

    /** The key=value pairs of a rest call's parameter string. */
    internal fun queryParams(query: String?): Map<String, String> =
        (query ?: "").split('&').mapNotNull { pair ->
            val at = pair.indexOf('=')
            if (at <= 0) null else pair.substring(0, at) to pair.substring(at + 1)
        }.toMap()

    /** This account's check-ins, oldest first: time, time zone and credits earned. */
    private fun checkins(): JSONArray {
        val account = account() ?: return JSONArray()
        return account.optJSONArray("checkins") ?: JSONArray().also { account.put("checkins", it) }
    }

    private fun sameDay(a: Long, b: Long): Boolean {
        val one = java.util.Calendar.getInstance().apply { timeInMillis = a }
        val two = java.util.Calendar.getInstance().apply { timeInMillis = b }
        return one.get(java.util.Calendar.YEAR) == two.get(java.util.Calendar.YEAR) &&
            one.get(java.util.Calendar.DAY_OF_YEAR) == two.get(java.util.Calendar.DAY_OF_YEAR)
    }

    private fun checkedInToday(now: Long): JSONObject? {
        val list = checkins()
        val last = if (list.length() > 0) list.optJSONObject(list.length() - 1) else null
        return if (last != null && sameDay(last.optLong("time"), now)) last else null
    }

    /** The check-in window: every check-in this account made, and the credits they earned. */
    private fun checkinWindow(): JSONObject {
        val list = checkins()
        var earned = 0.0
        for (i in 0 until list.length()) earned += list.optJSONObject(i)?.optDouble("credits", 0.0) ?: 0.0
        return JSONObject().put("checkInTimes", list.length()).put("earnCredits", earned).put("purchased", 0)
    }

    /**
     * One check-in a day: the first of the day is recorded, a second one that day comes back as a
     * duplicate. The stand-in service has no reward budget, so a check-in earns no credits and
     * grants no coupon; the account's level stays 0.
     */
    private fun checkIn(query: Map<String, String>): JSONObject {
        if (account() == null) return failure(ERR_NOT_ACTIVATED, "no activated account")
        val now = System.currentTimeMillis()
        val duplicated = synchronized(this) {
            if (checkedInToday(now) != null) true else {
                checkins().put(JSONObject().put("time", now).put("tz", query["tz"] ?: "").put("credits", 0.0))
                false
            }
        }
        markDirty()
        return JSONObject().put("Result", 1)
            .put("duplicated", if (duplicated) 1 else 0)
            .put("rewardCredits", 0).put("rewardCreditsDouble", 0.0)
            .put("auto", query["auto"]?.toIntOrNull() ?: 0)
            .put("mode", query["mode"]?.toIntOrNull() ?: 0)
            .put("window", checkinWindow())
            .put("userLevel", JSONObject().put("level", 0).put("lastLevel", 0).put("levelChangeTriggered", false))
            .put("coupons", JSONArray())
    }

    private fun checkinLevel(): JSONObject =
        JSONObject().put("Result", 1)
            .put("window", checkinWindow())
            .put("userLevel", JSONObject().put("level", 0).put("lastLevel", 0).put("levelChangeTriggered", false))

    /** Today's check-ins on this service: only this account's, if it checked in today. */
    private fun checkinUserInfo(): Outcome {
        val today = checkedInToday(System.currentTimeMillis())
        val publicId = account()?.optLong("publicUserId") ?: 0L
        return ok { response ->
            val users = ArrayList<DailyCheckinUserInfo>()
            if (today != null) {
                newInstance(DailyCheckinUserInfo::class.java)?.let { user ->
                    user.elraniaId = publicId
                    user.fEarnCredits = today.optDouble("credits", 0.0).toFloat()
                    users.add(user)
                }
            }
            Fields.set(response, "totalDailyCheck", users.size)
            Fields.set(response, "totalEarnCount", users.sumOf { it.fEarnCredits.toDouble() }.toInt())
            Fields.set(response, "checkUserInfo", users)
        }
    }

    /** This account's check-ins; it has no level changes and bought nothing. */
    private fun checkinHistory(): Outcome {
        val list = checkins()
        return ok { response ->
            val records = ArrayList<UserCheckinRecord>()
            var earned = 0.0
            for (i in 0 until list.length()) {
                val item = list.optJSONObject(i) ?: continue
                newInstance(UserCheckinRecord::class.java)?.let { record ->
                    record.checkinTime = item.optLong("time")
                    record.timezone = item.optString("tz")
                    record.earnedCredits = item.optDouble("credits", 0.0)
                    earned += record.earnedCredits
                    records.add(record)
                }
            }
            Fields.set(response, "userCheckinRecordList", records)
            Fields.set(response, "userLevelChangedRecordList", ArrayList<UserLevelChangedRecord>())
            Fields.set(response, "earnedCredits", earned.toFloat())
            Fields.set(response, "purchasedCredits", 0f)
        }
    }

    internal fun failure(err: Int, reason: String) =
        JSONObject().put("Result", 0).put("ErrCode", err).put("Reason", reason)

    // ------------------------------------------------------------------ conference calls

    /** The parameters of a common rest call, "&name=value&...", values URI-encoded. */
    internal fun apiParams(params: Any?): Map<String, String> {
        val text = Fields.get(params, "apiParams")?.toString() ?: return emptyMap()
        return text.split('&').filter { it.contains('=') }.associate {
            val name = it.substringBefore('=')
            name to (android.net.Uri.decode(it.substringAfter('=')) ?: "")
        }
    }

    /**
     * The conference service: the conferences this account scheduled, kept with the account. A
     * conference is scheduled (status 0) until it is cancelled (3) or deleted (4); only a scheduled
     * one can be changed or cancelled. It has an access code to its bridge and a dial-in number in
     * the account's country. More attendees than the service's limit are refused with its error
     * code and the limit. A conference holds its creator first among its app attendees, once, with
     * the account's display name; the limit counts the others.
     */
    private fun conferenceCall(api: String, params: Map<String, String>): JSONObject = synchronized(this) {
        val account = account()
            ?: return failure(ERR_NOT_ACTIVATED, "this device has no activated account on the server")
        val conferences = account.optJSONArray("conferences") ?: JSONArray().also { account.put("conferences", it) }
        val found = params["conferenceId"]?.let { id ->
            (0 until conferences.length()).map { conferences.getJSONObject(it) }
                .firstOrNull { it.optString("conferenceId") == id && it.optInt("status") != CONFERENCE_DELETED }
        }
        val attendees = try { JSONObject(params["attendees"] ?: "{}") } catch (e: Exception) { JSONObject() }
        val creator = JSONObject().put("userId", account.optLong("userId").toString()).put("userName", account.optString("name"))
        val others = attendees.optJSONArray("elraniaUser")?.let { sent -> (0 until sent.length()).map { sent.get(it) } }
            ?.filter { (it as? JSONObject)?.optString("userId") != creator.getString("userId") } ?: emptyList()
        attendees.put("elraniaUser", JSONArray(listOf(creator) + others))
        val attendeeCount = listOf("elraniaUser", "phoneUser", "emailUser").sumOf { attendees.optJSONArray(it)?.length() ?: 0 } - 1
        val overLimit = if (attendeeCount <= MAX_CONFERENCE_ATTENDEES) null else
            failure(ERR_MAX_ATTENDEES, "more than $MAX_CONFERENCE_ATTENDEES attendees").put("maxAttendees", MAX_CONFERENCE_ATTENDEES)
        fun describe(conference: JSONObject, into: JSONObject = JSONObject()): JSONObject {
            conference.keys().forEach { into.put(it, conference.get(it)) }
            return into
        }
        val json = when (api) {
            "createConference" -> overLimit ?: run {
                val id = account.optLong("lastConferenceId", 0L) + 1
                account.put("lastConferenceId", id)
                val conference = JSONObject()
                    .put("conferenceId", id.toString())
                    .put("bridgeId", (100_000 + random.nextInt(900_000)).toString())
                    .put("dialInNumber", conferenceDialInNumber(id))
                    .put("countryCode", params["fromCountryCode"] ?: "")
                    .put("platformType", params["platformType"]?.toIntOrNull() ?: 0)
                    .put("planTime", params["planTime"]?.toLongOrNull() ?: 0L)
                    .put("startTime", 0L)
                    .put("endTime", 0L)
                    .put("status", CONFERENCE_SCHEDULED)
                    .put("theme", params["theme"] ?: "")
                    .put("outline", params["outLine"] ?: "")
                    .put("creatorId", account.optLong("userId"))
                    .put("creatorName", "")
                    .put("remind", params["remind"]?.toIntOrNull() ?: 0)
                    .put("version", params["confVersion"]?.toIntOrNull() ?: 0)
                    .put("attendees", attendees)
                conferences.put(conference)
                describe(conference, JSONObject().put("Result", 1).put("maxAttendees", MAX_CONFERENCE_ATTENDEES))
            }
            "conferenceList" -> {
                val list = JSONArray()
                for (i in 0 until conferences.length()) {
                    val conference = conferences.getJSONObject(i)
                    if (conference.optInt("status") != CONFERENCE_DELETED) list.put(conference)
                }
                JSONObject().put("Result", 1).put("conferenceList", list)
            }
            "conferenceDetail" -> found?.let { describe(it, JSONObject().put("Result", 1)) }
                ?: failure(ERR_NOT_FOUND, "no such conference")
            "setConference" -> when {
                found == null -> failure(ERR_NOT_FOUND, "no such conference")
                found.optInt("status") != CONFERENCE_SCHEDULED -> failure(ERR_NOT_FOUND, "the conference is no longer scheduled")
                overLimit != null -> overLimit
                else -> {
                    found.put("theme", params["theme"] ?: found.optString("theme"))
                        .put("outline", params["outLine"] ?: found.optString("outline"))
                        .put("planTime", params["planTime"]?.toLongOrNull() ?: found.optLong("planTime"))
                        .put("remind", params["remind"]?.toIntOrNull() ?: found.optInt("remind"))
                        .put("attendees", attendees)
                        .put("version", found.optInt("version") + 1)
                    JSONObject().put("Result", 1).put("maxAttendees", MAX_CONFERENCE_ATTENDEES)
                }
            }
            "cancelConference" -> when {
                found == null -> failure(ERR_NOT_FOUND, "no such conference")
                found.optInt("status") != CONFERENCE_SCHEDULED -> failure(ERR_NOT_FOUND, "the conference is no longer scheduled")
                else -> {
                    found.put("status", CONFERENCE_CANCELLED)
                    JSONObject().put("Result", 1)
                }
            }
            "deleteConference" -> found?.let {
                it.put("status", CONFERENCE_DELETED)
                JSONObject().put("Result", 1)
            } ?: failure(ERR_NOT_FOUND, "no such conference")
            "remindAttendees", "pushToInviter" -> if (found == null && api == "remindAttendees") {
                failure(ERR_NOT_FOUND, "no such conference")
            } else {
                failure(ERR_NO_GATEWAY, "the stand-in has no push, SMS or mail gateway to reach the attendees")
            }
            else -> failure(ERR_NOT_SERVED, "conferenceCall/$api is not served by the local stand-in")
        }
        markDirty()
        json
    }

    /**
     * The bridge's dial-in number for a conference, in the country login gives the account: that
     * country's example fixed-line number with the conference's id in its last two digits, or none
     * where the country is unknown.
     */
    private fun conferenceDialInNumber(conferenceId: Long): String {
        val util = PhoneNumberUtil.getInstance()
        val example = util.getExampleNumberForType(isoCountryCode(), PhoneNumberUtil.PhoneNumberType.FIXED_LINE) ?: return ""
        val national = example.nationalNumber.toString()
        return "${example.countryCode}${national.dropLast(2)}${(conferenceId % 100).toString().padStart(2, '0')}"
    }

    // ------------------------------------------------------------------ state

    internal fun deviceId(): String {
        var id = client.optString("deviceId", "")
        if (id.isEmpty()) {
            id = TZSystemContextForJNI.getNativeCallback()?.uuid ?: ""
            if (id.isEmpty()) id = UUID.randomUUID().toString()
            synchronized(this) { client.put("deviceId", id) }
            markDirty()
        }
        return id
    }

    private fun isoCountryCode(): String {
        val iso = try {
            TZSystemContextForJNI.getNativeCallback()?.isoCode
        } catch (t: Throwable) {
            null
        }
        return (iso ?: Locale.getDefault().country ?: "").uppercase(Locale.US)
    }

    private fun messages(): JSONArray =
        server.optJSONArray("messages") ?: JSONArray().also { server.put("messages", it) }

    internal fun markDirty() {
        stateDirty = true
    }

    /** The native client's folder: the root set by the app, else its document or files folder. */
    private fun stateDir(): File? {
        val path = rootDir
            ?: TZSystemContextForJNI.getNativeCallback()?.documentHomeFolder
            ?: applicationContext?.filesDir?.absolutePath
            ?: return null
        val dir = File(path)
        dir.mkdirs()
        return dir
    }

    @Synchronized
    private fun loadState() {
        val dir = stateDir() ?: return
        client = readJson(File(dir, CLIENT_CONFIG_FILE)) ?: client
        server = readJson(File(dir, SERVER_STATE_FILE)) ?: server
    }

    @Synchronized
    private fun saveState() {
        val dir = stateDir() ?: return
        try {
            File(dir, CLIENT_CONFIG_FILE).writeText(client.toString())
            File(dir, SERVER_STATE_FILE).writeText(server.toString())
            stateDirty = false
        } catch (t: Throwable) {
            Log.e(TAG, "saving the native client's state failed: $t")
        }
    }

    private fun readJson(file: File): JSONObject? = try {
        if (file.length() > 0) JSONObject(file.readText()) else null
    } catch (t: Throwable) {
        Log.e(TAG, "reading ${file.name} failed: $t")
        null
    }

    private fun sha256(text: String): String =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun <T> newInstance(cls: Class<T>): T? = try {
        cls.getDeclaredConstructor().newInstance()
    } catch (t: Throwable) {
        Log.e(TAG, "cannot build ${cls.name}: $t")
        null
    }

    /** Calls every registered callback of type T; runs on the main looper. */
    private inline fun <reified T> each(call: (T) -> Unit) {
        for (callback in callbacks) {
            if (callback is T) call(callback)
        }
    }

    /**
     * Reads and writes the fields of the project's commands and responses by name, as the native
     * layer does, through a field of that name or its getter and setter.
     */
    internal object Fields {
        fun set(target: Any, name: String, value: Any?): Boolean {
            var cls: Class<*>? = target.javaClass
            while (cls != null && cls != Any::class.java) {
                try {
                    val field = cls.getDeclaredField(name)
                    field.isAccessible = true
                    field.set(target, convert(value, field.type))
                    return true
                } catch (e: NoSuchFieldException) {
                    cls = cls.superclass
                } catch (t: Throwable) {
                    Log.w(TAG, "${target.javaClass.simpleName}.$name not set: $t")
                    return false
                }
            }
            val setter = "set" + name.replaceFirstChar { it.uppercase() }
            val method = target.javaClass.methods.firstOrNull { it.name == setter && it.parameterTypes.size == 1 }
            if (method != null) {
                return try {
                    method.invoke(target, convert(value, method.parameterTypes[0]))
                    true
                } catch (t: Throwable) {
                    Log.w(TAG, "${target.javaClass.simpleName}.$setter failed: $t")
                    false
                }
            }
            Log.w(TAG, "${target.javaClass.simpleName} has no $name")
            return false
        }

        fun get(target: Any?, name: String): Any? {
            if (target == null) return null
            var cls: Class<*>? = target.javaClass
            while (cls != null && cls != Any::class.java) {
                try {
                    val field = cls.getDeclaredField(name)
                    field.isAccessible = true
                    return field.get(target)
                } catch (e: NoSuchFieldException) {
                    cls = cls.superclass
                } catch (t: Throwable) {
                    return null
                }
            }
            val suffix = name.replaceFirstChar { it.uppercase() }
            val getter = target.javaClass.methods.firstOrNull {
                (it.name == "get$suffix" || it.name == "is$suffix") && it.parameterTypes.isEmpty()
            } ?: return null
            return try {
                getter.invoke(target)
            } catch (t: Throwable) {
                null
            }
        }

        private fun convert(value: Any?, type: Class<*>): Any? {
            if (value !is Number) return value
            return when (type) {
                Int::class.javaPrimitiveType, Int::class.javaObjectType -> value.toInt()
                Long::class.javaPrimitiveType, Long::class.javaObjectType -> value.toLong()
                Short::class.javaPrimitiveType, Short::class.javaObjectType -> value.toShort()
                Byte::class.javaPrimitiveType, Byte::class.javaObjectType -> value.toByte()
                Double::class.javaPrimitiveType, Double::class.javaObjectType -> value.toDouble()
                Float::class.javaPrimitiveType, Float::class.javaObjectType -> value.toFloat()
                String::class.java -> value.toString()
                else -> value
            }
        }
    }

    /** The callback each request's answer goes to, by command code. */
    private val routes: Map<Int, Route> by lazy {
        mapOf(
        256 to route(DTRegisterResponse::class.java) { r -> each<Callback> { it.onRegisterResponse(r) } },
        257 to route(DTActivationResponse::class.java) { r -> each<JniCallback> { it.onActivationResponse(r) } },
        258 to route(DTLoginResponse::class.java) { r -> each<Callback> { it.onLoginResponse(r) } },
        259 to route(DTRequestFriendListResponse::class.java) { r -> each<Callback> { it.onRequestFriendListResponse(r) } },
        260 to route(DTQuerySystemContactsResponse::class.java) { r -> each<Callback> { it.onQuerySystemContactsResponse(r) } },
        261 to route(DTAddGroupResponse::class.java) { r -> each<JniCallback> { it.onAddGroupResponse(r) } },
        262 to route(DTDeleteFriendsResponse::class.java) { r -> each<JniCallback> { it.onDeleteFriendsResponse(r) } },
        263 to route(DTDelGroupResponse::class.java) { r -> each<JniCallback> { it.onDeleteGroupResponse(r) } },
        268 to route(DTUpdateGroupNameResponse::class.java) { r -> each<JNICallback> { it.onUpdateGroupNameResponse(r) } },
        269 to route(DTUpdateGroupUsersResponse::class.java) { r -> each<JNICallback> { it.onUpdateGroupUsersResponse(r) } },
        270 to route(DTDownloadGroupResponse::class.java) { r -> each<JniCallback> { it.onDownloadGroupResponse(r) } },
        271 to route(DTQuerySocialContactsResponse::class.java) { r -> each<Callback> { it.onQuerySocialContactsResponse(r) } },
        272 to route(DTUpdateSocialContactsResponse::class.java) { r -> each<JNICallback> { it.onUpdateSocialContactsResponse(r) } },
        273 to route(DTUpdateSystemContactsResponse::class.java) { r -> each<JNICallback> { it.onSystemContactUpdateResponse(r) } },
        274 to route(DTUploadMyProfileResponse::class.java) { r -> each<JNICallback> { it.onUploadMyProfileResponse(r) } },
        275 to route(DTDownloadHeadImgResponse::class.java) { r -> each<JniCallback> { it.onDownloadHeadImgCmdResponse(r) } },
        276 to route(DTDownloadProfileResponse::class.java) { r -> each<JniCallback> { it.onDownloadProfileResponse(r) } },
        279 to route(DTRequestFriendsPresenceResponse::class.java) { r -> each<Callback> { it.onRequestAllFriendsPresnece(r) } },
        280 to route(DTGetGroupOwnerResponse::class.java) { r -> each<JniCallback> { it.onGetGroupOwnerResponse(r) } },
        292 to route(DTQuitGroupResponse::class.java) { r -> each<Callback> { it.onQuitGroupResponse(r) } },
        512 to route(DTDeactivResponse::class.java) { r -> each<JniCallback> { it.onDeactiveResponse(r) } },
        513 to route(DTDeactivResponse::class.java) { r -> each<JniCallback> { it.onDeactiveResponse(r) } },
        514 to route(DTUpdateMyHeadImgResponse::class.java) { r -> each<JNICallback> { it.onUpdateMyHeadImgResponse(r) } },
        516 to route(DTSearchUserResponse::class.java) { r -> each<JNICallback> { it.onSearchUserResponse(r) } },
        517 to route(DTRequestElraniaIDResponse::class.java) { r -> each<Callback> { it.onRequestElraniaIDResponse(r) } },
        518 to route(DTAddToFriendListResponse::class.java) { r -> each<JniCallback> { it.onAddToFriendListResponse(r) } },
        519 to route(DTRestCallBase::class.java) { r -> each<JniCallback> { it.onDeleteContactResponse(r) } },
        520 to route(DTRestCallBase::class.java) { r -> each<JNICallback> { it.onUpdateContactNameResponse(r) } },
        521 to route(DTRestCallBase::class.java) { r -> each<JniCallback> { it.onDeleteFriendListResponse(r) } },
        522 to route(DTRestCallBase::class.java) { r -> each<JNICallback> { it.onUpdateFriendNameResponse(r) } },
        523 to route(DTRestCallBase::class.java) { r -> each<JNICallback> { it.onUpdateMyNotificationSettingResponse(r) } },
        524 to route(DTRegisterPhoneNumberResponse::class.java) { r -> each<Callback> { it.onRegisterPhoneNumberResponse(r) } },
        525 to route(DTRestCallBase::class.java) { r -> each<JniCallback> { it.onActivatePhoneNumberResponse(r) } },
        526 to route(DTRestCallBase::class.java) { r -> each<JNICallback> { it.onUnregisterSecondPhoneNumberResponse(r) } },
        527 to route(DTQueryRegistedPhoneNumberResponse::class.java) { r -> each<Callback> { it.onQueryRegistedPhoneNumberResponse(r) } },
        528 to route(DTRestCallBase::class.java) { r -> each<JniCallback> { it.onBindSocialAccountResponse(r) } },
        529 to route(DTSetupBuddyPairResponse::class.java) { r -> each<JNICallback> { it.onSetupBuddyPairResponse(r) } },
        530 to route(DTRestCallBase::class.java) { r -> each<Callback> { it.onPostMyPositonResponse(r) } },
        531 to route(DTFindNearbyFriendsResponse::class.java) { r -> each<JniCallback> { it.onFindNearbyFriendsResponse(r) } },
        532 to route(DTFindNearbyUsersResponse::class.java) { r -> each<JniCallback> { it.onFindNearbyUsersResponse(r) } },
        533 to route(DTDeleteMyHeadImgResponse::class.java) { r -> each<JniCallback> { it.onDeleteMyHeadImageResponse(r) } },
        535 to route(DTRestCallBase::class.java) { r -> each<JniCallback> { it.onChangeFriendNickname(r) } },
        536 to route(DTRestCallBase::class.java) { r -> each<JNICallback> { it.onUploadContactData(r) } },
        537 to route(DTRequestNXXListResponse::class.java) { r -> each<Callback> { it.onRequestNXXList(r) } },
        539 to route(DTGetPaypalPurchaseQuotaResponse::class.java) { r -> each<JniCallback> { it.onGetPaypalPurchaseQuota(r) } },
        540 to route(DTGetBlockUserListResponse::class.java) { r -> each<JniCallback> { it.onGetBlockUserList(r) } },
        541 to route(DTAdRewardResponse::class.java) { r -> each<JNICallback> { it.onRewardAd(r) } },
        542 to route(DTGetAutoLaunchOfferListResponse::class.java) { r -> each<JniCallback> { it.onGetAutoLaunchOfferList(r) } },
        543 to rc(543, DTCheckActivatedUserResponse::class.java),
        544 to rc(544, DTRestCallBase::class.java),
        545 to rc(545, DTBrainTreePurchaseResponse::class.java),
        546 to rc(546, DTGetPurchaseQuotaResponse::class.java),
        547 to rc(547, DTUpdateMemberAddUserSettingResponse::class.java),
        548 to rc(548, DTCheckGoogleVoiceNumberResponse::class.java),
        549 to rc(549, DTRestCallBase::class.java),
        550 to rc(550, DTRestCallBase::class.java),
        551 to rc(551, DTCheckGoogleVoiceNumberPortStatusResponse::class.java),
        552 to rc(552, DTRestCallBase::class.java),
        553 to rc(553, DTRestCallBase::class.java),
        554 to rc(554, DTRestCallBase::class.java),
        555 to rc(555, DTGetOWTipConfigResponse::class.java),
        556 to rc(556, DTGetDeviceConfigResponse::class.java),
        558 to rc(558, DTGetGroupServiceResponse::class.java),
        560 to rc(560, DTGetSMSGatewayExResponse::class.java),
        561 to rc(561, DTRestCallBase::class.java),
        562 to rc(562, DTRestCallBase::class.java),
        564 to rc(564, DTSetGroupBackgrounImageUrlResponse::class.java),
        565 to route(DTActivationResponse::class.java) { r -> each<JniCallback> { it.onActivatePasswordResponse(r) } },
        566 to rc(566, DTQueryRtcServerListResponse::class.java),
        567 to rc(567, DTQueryRtcServerListResponse::class.java),
        770 to route(DTRestCallBase::class.java) { r -> each<Callback> { it.onRegisterPushToken(r) } },
        771 to rc(771, DTRestCallBase::class.java),
        772 to rc(772, DTRestCallBase::class.java),
        773 to route(DTRestCallBase::class.java) { r -> each<Callback> { it.onRegisterEmailResponse(r) } },
        774 to route(DTActivationResponse::class.java) { r -> each<JniCallback> { it.onActivateEmailResponse(r) } },
        775 to route(DTActivationResponse::class.java) { r -> each<JniCallback> { it.onActivateEmailResponse(r) } },
        776 to route(DTRegisterResponse::class.java) { r -> each<Callback> { it.onRegisterResponse(r) } },
        777 to route(DTActivationResponse::class.java) { r -> each<JniCallback> { it.onActivationResponse(r) } },
        778 to route(DTQueryEmailValidatedResponse::class.java) { r -> each<Callback> { it.onQueryEmailValidatedResponse(r) } },
        779 to route(DTRestCallBase::class.java) { r -> each<Callback> { it.onRegisterEmailLaterResponse(r) } },
        780 to route(DTRestCallBase::class.java) { r -> each<JniCallback> { it.onActivateEmailLaterResponse(r) } },
        781 to route(DTRestCallBase::class.java) { r -> each<JniCallback> { it.onBindEmailWithFacebookResponse(r) } },
        782 to route(DTRestCallBase::class.java) { r -> each<JNICallback> { it.onUnregisterEmailResponse(r) } },
        783 to route(DTRestCallBase::class.java) { r -> each<JNICallback> { it.onUpdateDeviceAppVerionResponse(r) } },
        785 to rc(785, DTRestCallBase::class.java),
        786 to route(DtPstnCallDeleteRecordResponse::class.java) { r -> each<JniCallback> { it.onDeletePstnCallRecordResponse(r) } },
        788 to route(DTGetAdListResponse::class.java) { r -> each<JniCallback> { it.onGetAdListResponse(r) } },
        789 to route(DTGetConfigPropertyListResponse::class.java) { r -> each<JniCallback> { it.onGetConfigPropertyListResponse(r) } },
        792 to route(DTRequestDialInNumberResponse::class.java) { r -> each<Callback> { it.onRequestDialInNumberResponse(r) } },
        793 to route(DTRestCallBase::class.java) { r -> each<JniCallback> { it.onChooseDialInNumberResponse(r) } },
        794 to route(DTPrepareLocalCallInfoResponse::class.java) { r -> each<Callback> { it.onPrepareLocalCallInfoResponse(r) } },
        795 to route(DTQueryCallerNumberResponse::class.java) { r -> each<Callback> { it.onQueryCallerNumberResponse(r) } },
        796 to route(DTGetSMSGatewayResponse::class.java) { r -> each<JniCallback> { it.onGetSMSGatewayResponse(r) } },
        1024 to route(DTActivateFacebookResponse::class.java) { r -> each<JniCallback> { it.onActivationFacebookResponse(r) } },
        1025 to route(DTRegisterPhoneNumberResponse::class.java) { r -> each<Callback> { it.onRegisterPrimaryPhoneNumberResponse(r) } },
        1026 to route(DTRestCallBase::class.java) { r -> each<JniCallback> { it.onActivatePrimaryPhoneNumberResponse(r) } },
        1027 to route(DTGetDeviceListResponse::class.java) { r -> each<JniCallback> { it.onGetDeviceListResponse(r) } },
        1028 to route(DTRestCallBase::class.java) { r -> each<JNICallback> { it.onSetPushNotificationSettingResponse(r) } },
        1029 to route(DTQueryBindedEmailResponse::class.java) { r -> each<Callback> { it.onQueryBindedEmailResponse(r) } },
        1030 to route(DTGetFollowListInfoResponse::class.java) { r -> each<JniCallback> { it.onGetFollowListInfoResponse(r) } },
        1032 to route(DTQueryPSTNCallRecordResponse::class.java) { r -> each<Callback> { it.onQueryPSTNCallRecordResponse(r) } },
        1034 to route(DTRestCallBase::class.java) { r -> each<JNICallback> { it.onSendToInviteeResponse(r) } },
        1281 to route(DTGetNewProductOrderResponse::class.java) { r -> each<JniCallback> { it.onGetNewProductOrderResponse(r) } },
        1284 to route(DTNotifyPaypalPurchaseResultResponse::class.java) { r -> each<Callback> { it.onNotifyPaypalPurchaseResultResponse(r) } },
        1285 to route(DTGetCouponListResponse::class.java) { r -> each<JniCallback> { it.onGetCouponListResponse(r) } },
        1286 to route(DTValidateInviteBonusResponse::class.java) { r -> each<JNICallback> { it.onValidateInviteBonusResponse(r) } },
        1287 to route(DTGiftSendResponse::class.java) { r -> each<Callback> { it.onGiftSendResponse(r) } },
        1288 to route(DTRestCallBase::class.java) { r -> each<JNICallback> { it.onShareElraniaToSocial(r) } },
        1289 to route(DTRestCallBase::class.java) { r -> each<JNICallback> { it.onSendEmailInviteResponse(r) } },
        1296 to route(DTGetVirtualProductListResponse::class.java) { r -> each<Callback> { it.onGetVirtualProductListResponse(r) } },
        1536 to route(DTGetUserCallRecordingsResponse::class.java) { r -> each<Callback> { it.onGetUserCallRecordingsResponse(r) } },
        1537 to route(DTBuyUserCallRecordingResponse::class.java) { r -> each<JniCallback> { it.onBuyUserCallRecordingResponse(r) } },
        1538 to route(DTResignCallRecordingURLResponse::class.java) { r -> each<Callback> { it.onResignCallRecordURLResponse(r) } },
        1539 to route(DTDeleteCallRecordingResponse::class.java) { r -> each<JniCallback> { it.onDeleteCallRecordingResponse(r) } },
        1540 to route(DTForwardCallRecordingResponse::class.java) { r -> each<JniCallback> { it.onForwardCallRecordingResponse(r) } },
        1792 to route(DTGetWebOfflineMessageResponse::class.java) { r -> each<Callback> { it.onGetWebOfflineMessage(r) } },
        1793 to route(DTRestCallBase::class.java) { r -> each<JniCallback> { it.onDelWebOfflineMessage(r) } },
        2049 to route(DTRestCallBase::class.java) { r -> each<Callback> { it.onLockSelectedNumberResponse(r) } },
        2052 to route(DTRestCallBase::class.java) { r -> each<Callback> { it.onPrivateNumberSettingResponse(r) } },
        2053 to route(DTRestCallBase::class.java) { r -> each<JniCallback> { it.onCheckNumberStatusResponse(r) } },
        2080 to route(DTGetOfferNameListResponse::class.java) { r -> each<JniCallback> { it.onGetOfferNameListResponse(r) } },
        2081 to route(DTUploadLocalLorviLorListResponse::class.java) { r -> each<JNICallback> { it.onUploadLocalLorviLorListResponse(r) } },
        2082 to route(DTRestCallBase::class.java) { r -> each<JNICallback> { it.onUploadClickedOfferResponse(r) } },
        2083 to route(DTRestCallBase::class.java) { r -> each<JNICallback> { it.onUploadCompletedOffersResponse(r) } },
        2084 to route(DTGetConfigVersionCodeListResponse::class.java) { r -> each<JniCallback> { it.onGetConfigVersionCodeListResponse(r) } },
        2085 to route(DTGetNameListForCheckCompletedOfferResponse::class.java) { r -> each<JniCallback> { it.onGetNameListForCheckCompletedOfferResponse(r) } },
        2086 to route(DTRestCallBase::class.java) { r -> each<JniCallback> { it.onClaimMissingCredit(r) } },
        2087 to rc(2087, DTGetAppIDConfigListResponse::class.java),
        2088 to rc(2088, DTNotifyAdServerPrepareOfferwallResponse::class.java),
        2089 to rc(2089, DTGetAdOfferwallResponse::class.java),
        2096 to rc(2096, DTCheckAdPlacementInfoResponse::class.java),
        2097 to rc(2097, DTPrepareAdPlacementInfoResponse::class.java),
        2098 to rc(2098, DTGetAdPlacementInfoResponse::class.java),
        2099 to rc(2099, DTGetNewOfferDetailInfoResponse::class.java),
        2100 to rc(2100, DTRestCallBase::class.java),
        2101 to rc(2101, DTGetNewOfferConversationRateResponse::class.java),
        2128 to route(DTGetDailyCheckinUserInfoResponse::class.java) { r -> each<JniCallback> { it.onGetDailyCheckinUserInfoResponse(r) } },
        2130 to route(DTReplaceRegisterPrimaryPhoneNumberResponse::class.java) { r -> each<Callback> { it.onReplaceRegisterPrimaryPhoneNumberResponse(r) } },
        2131 to route(DTRestCallBase::class.java) { r -> each<JniCallback> { it.onActivateReplacePrimaryPhoneNumberResponse(r) } },
        2132 to rc(2132, DTRestCallBase::class.java),
        2133 to rc(2133, DTQueryHasPurchasedCreditsResponse::class.java),
        2134 to rc(2134, DTQueryHasMadeCallResponse::class.java),
        2136 to rc(2136, DTGetUserCheckinHistoryResponse::class.java),
        2137 to rc(2137, DTGetOfferPackageNameResponse::class.java),
        2144 to rc(2144, DTAddFavoriteUserResponse::class.java),
        2145 to rc(2145, DTDeleteFavoriteUserResponse::class.java),
        2146 to rc(2146, DTGetFavoriteUserListResponse::class.java),
        2147 to rc(2147, DTRestCallBase::class.java),
        2148 to rc(2148, DTRestCallBase::class.java),
        2149 to rc(2149, DTRestCallBase::class.java),
        2151 to rc(2151, DTRestCallBase::class.java),
        2152 to route(DTRestCallBase::class.java) { r -> each<Callback> { it.onRegisterEmailReplaceResponse(r) } },
        2153 to route(DTRestCallBase::class.java) { r -> each<JniCallback> { it.onActivateEmailReplaceResponse(r) } },
        2304 to rc(2304, DTCommonRestCallResponse::class.java)
        )
    }

    /**
     * Base of every callback the native client posts to: connection, ping and rest-call results.
     * Each has an empty default, so a listener overrides only what it needs.
     */
    interface NativeCallback {
        fun onClientConnected(userId: Long, serverId: Int, channelId: Long, result: Int, serverIp: String?, port: Int) {}

        fun onClientDisconnected(result: Int) {}

        fun onRestCallResponse(commandCode: Int, restCallBase: DTRestCallBase?) {}

        fun onPingRespond(errCode: Int, pingRequestId: Int, serverAddr: String?, port: Int, ipToIsoCountryCode: String?) {}
    }

    /** Account, activation, contact, group and offer results. */
    interface JniCallback : NativeCallback {
        fun onActivationResponse(response: DTActivationResponse?)
        fun onActivateEmailResponse(response: DTActivationResponse?)
        fun onActivateEmailReplaceResponse(response: DTRestCallBase?)
        fun onActivatePasswordResponse(response: DTActivationResponse?)
        fun onActivationFacebookResponse(response: DTActivateFacebookResponse?)
        fun onApplyPstnCallResponse(response: DTPstnCallRequestResponse?)
        fun onDeactiveResponse(response: DTDeactivResponse?)
        fun onDelWebOfflineMessage(restCallBase: DTRestCallBase?)
        fun onDeleteGroupResponse(response: DTDelGroupResponse?)
        fun onDownloadProfileResponse(response: DTDownloadProfileResponse?)
        fun onGetMyBalanceResponse(response: DTGetMyBalanceResponse?)
        fun onGetInviteLinkResponse(response: DTGetInviteLinkResponse?)
        fun onGetCouponListResponse(response: DTGetCouponListResponse?)
        fun onGetNewProductOrderResponse(response: DTGetNewProductOrderResponse?)
        fun onBindEmailWithFacebookResponse(response: DTRestCallBase?)
        fun onBuyUserCallRecordingResponse(response: DTBuyUserCallRecordingResponse?)
        fun onForwardCallRecordingResponse(response: DTForwardCallRecordingResponse?)
        fun onDeleteCallRecordingResponse(response: DTDeleteCallRecordingResponse?)
        fun onDeleteMyHeadImageResponse(response: DTDeleteMyHeadImgResponse?)
        fun onBindSocialAccountResponse(response: DTRestCallBase?)
        fun onDeleteContactResponse(response: DTRestCallBase?)
        fun onDeleteFriendListResponse(response: DTRestCallBase?)
        fun onCheckNumberStatusResponse(response: DTRestCallBase?)
        fun onChangeFriendNickname(response: DTRestCallBase?)
        fun onGetDeviceListResponse(response: DTGetDeviceListResponse?)
        fun onGetConfigVersionCodeListResponse(response: DTGetConfigVersionCodeListResponse?)
        fun onGetPrivateNumberListResponse(response: DTGetPrivateNumberListResponse?)
        fun onGetNameListForCheckCompletedOfferResponse(response: DTGetNameListForCheckCompletedOfferResponse?)
        fun onFindNearbyUsersResponse(response: DTFindNearbyUsersResponse?)
        fun onGetBlockUserList(response: DTGetBlockUserListResponse?)
        fun onGetAppFeatureListResponse(response: DTGetAppFeatureListResponse?)
        fun onGetPaypalPurchaseQuota(response: DTGetPaypalPurchaseQuotaResponse?)
        fun onGetElraniaProductListResponse(response: DTGetElraniaProductListResponse?)
        fun onGetAutoLaunchOfferList(response: DTGetAutoLaunchOfferListResponse?)
        fun onGetOfferNameListResponse(response: DTGetOfferNameListResponse?)
        fun onActivateEmailLaterResponse(base: DTRestCallBase?)
        fun onActivatePhoneNumberResponse(base: DTRestCallBase?)
        fun onActivatePrimaryPhoneNumberResponse(base: DTRestCallBase?)
        fun onActivateReplacePrimaryPhoneNumberResponse(base: DTRestCallBase?)
        fun onAddGroupResponse(response: DTAddGroupResponse?)
        fun onAddToFriendListResponse(response: DTAddToFriendListResponse?)
        fun onChooseDialInNumberResponse(base: DTRestCallBase?)
        fun onClaimMissingCredit(base: DTRestCallBase?)
        fun onContentObjectCreate(objectType: Int, objectId: Long)
        fun onContentObjectDelete(objectType: Int, objectId: Long)
        fun onDeleteFriendRelationship(base: DTRestCallBase?)
        fun onDeleteFriendsResponse(response: DTDeleteFriendsResponse?)
        fun onDeletePstnCallRecordResponse(response: DtPstnCallDeleteRecordResponse?)
        fun onDeviceActivation(deviceId: String?, deviceName: String?, userId: Long)
        fun onDeviceBindSocial(userId: Long, socialType: Int, socialId: Long, bound: Boolean)
        fun onDeviceDeActive(deviceId: String?, deviceName: String?, reason: Int)
        fun onDevicePresenceChanged(userId: Long, deviceId: String?, presence: Int, status: Int)
        fun onDownloadGroupResponse(response: DTDownloadGroupResponse?)
        fun onDownloadHeadImgCmdResponse(response: DTDownloadHeadImgResponse?)
        fun onFindNearbyFriendsResponse(response: DTFindNearbyFriendsResponse?)
        fun onFollowerListIndication(listType: Short, subType: Short, count: Short, version: Int)
        fun onFriendActivation(userId: Long, displayName: String?, address: String?, activated: Boolean)
        fun onFriendBindSocial(userId: Long, socialId: Long, socialType: Int, socialName: String?, bound: Boolean)
        fun onGetAdListResponse(response: DTGetAdListResponse?)
        fun onGetConfigPropertyListResponse(response: DTGetConfigPropertyListResponse?)
        fun onGetDailyCheckinUserInfoResponse(response: DTGetDailyCheckinUserInfoResponse?)
        fun onGetDeviceAppVersionOfUsersResponse(response: DTGetDeviceAppVersionOfUsersResponse?)
        fun onGetFollowListInfoResponse(response: DTGetFollowListInfoResponse?)
        fun onGetGroupOwnerResponse(response: DTGetGroupOwnerResponse?)
        fun onGetSMSGatewayResponse(response: DTGetSMSGatewayResponse?)
    }

    /** Login, registration, message and query results; also the connection events. */
    interface Callback : NativeCallback {
        fun onGetUserCallRecordingsResponse(response: DTGetUserCallRecordingsResponse?)
        fun onGetVirtualProductListResponse(response: DTGetVirtualProductListResponse?)
        fun onRegisterEmailReplaceResponse(response: DTRestCallBase?)
        fun onQueryBindedEmailResponse(response: DTQueryBindedEmailResponse?)
        fun onLockSelectedNumberResponse(response: DTRestCallBase?)
        fun onRegisterEmailResponse(response: DTRestCallBase?)
        fun onQueryEmailValidatedResponse(response: DTQueryEmailValidatedResponse?)
        fun onRegisterEmailLaterResponse(response: DTRestCallBase?)
        fun onRegisterPrimaryPhoneNumberResponse(response: DTRegisterPhoneNumberResponse?)
        fun onRegisterPhoneNumberResponse(response: DTRegisterPhoneNumberResponse?)
        fun onRegisterResponse(response: DTRegisterResponse?)
        fun onReplaceRegisterPrimaryPhoneNumberResponse(response: DTReplaceRegisterPrimaryPhoneNumberResponse?)
        fun onPrivateNumberSettingResponse(response: DTRestCallBase?)
        fun onResignCallRecordURLResponse(response: DTResignCallRecordingURLResponse?)
        fun onReportVoiceEngineErrorInfo(errorType: Int, errorInfo: String?)
        override fun onPingRespond(errCode: Int, pingRequestId: Int, serverAddr: String?, port: Int, ipToIsoCountryCode: String?)
        fun onQuitGroupResponse(response: DTQuitGroupResponse?)
        fun onRequestNXXList(response: DTRequestNXXListResponse?)
        fun onRequestDialInNumberResponse(response: DTRequestDialInNumberResponse?)
        fun onRequestPrivateNumberResponse(response: DTRequestPrivateNumberResponse?)
        fun onPostMyPositonResponse(response: DTRestCallBase?)
        fun onPrepareLocalCallInfoResponse(response: DTPrepareLocalCallInfoResponse?)
        fun onQueryCallerNumberResponse(response: DTQueryCallerNumberResponse?)
        fun onRequestFriendListResponse(response: DTRequestFriendListResponse?)
        fun onRequestElraniaIDResponse(response: DTRequestElraniaIDResponse?)
        fun onGiftSendResponse(response: DTGiftSendResponse?)
        fun onQuerySystemContactsResponse(response: DTQuerySystemContactsResponse?)
        fun onQuerySocialContactsResponse(response: DTQuerySocialContactsResponse?)
        fun onQueryRegistedPhoneNumberResponse(response: DTQueryRegistedPhoneNumberResponse?)
        fun onQueryPSTNCallRecordResponse(response: DTQueryPSTNCallRecordResponse?)
        fun onGroupChangeIndication(groupId: Long, indictionCode: Int)
        fun onNotifyPaypalPurchaseResultResponse(response: DTNotifyPaypalPurchaseResultResponse?)
        fun onGetWebOfflineMessage(response: DTGetWebOfflineMessageResponse?)
        fun onLoginResponse(response: DTLoginResponse?)
        fun onMessageDeliverAckConfirm(msgId: Long, isDelivered: Boolean)
        fun onMessageIn(message: DTMessage?)
        fun onRegisterPushToken(response: DTRestCallBase?)
        fun onRequestAllFriendsPresnece(response: DTRequestFriendsPresenceResponse?)
        fun onRequestSpecialNumberList(response: DTRequestSpecialNumberListResponse?)
        override fun onRestCallResponse(commandCode: Int, restCallBase: DTRestCallBase?)
        fun onActivationWeChatResponse(response: DTActivateWeChatResponse?)
        fun onQueryAlTZPayOrderResponse(response: DTQueryAlTZPayOrderResponse?)
        fun onNotifyAlTZPayPurchaseResultResponse(response: DTNotifyAlTZPayPurchaseResultResponse?)
        fun onActivationAccountKitResponse(response: DTActivateAccountKitResponse?)
        override fun onClientConnected(userId: Long, serverId: Int, channelId: Long, result: Int, serverIp: String?, port: Int)
        override fun onClientDisconnected(result: Int)
        fun onOrderVoicemailResponse(response: DTOrderVoicemailResponse?)
        fun onOrderPrivateNumberResponse(response: DTOrderPrivateNumberResponse?)
        fun onGetDoDailyCheckinResponse(response: DTGetDoDailyCheckinResponse?)
    }

    /** Update, upload, invite and presence results. */
    interface JNICallback : NativeCallback {
        fun onRewardAd(dtResponse: DTAdRewardResponse?)
        fun onSearchUserResponse(response: DTSearchUserResponse?)
        fun onSendEmailInviteResponse(response: DTRestCallBase?)
        fun onSendToInviteeResponse(response: DTRestCallBase?)
        fun onSetPushNotificationSettingResponse(response: DTRestCallBase?)
        fun onSetupBuddyPairResponse(response: DTSetupBuddyPairResponse?)
        fun onShareElraniaToSocial(response: DTRestCallBase?)
        fun onSystemContactUpdateResponse(response: DTUpdateSystemContactsResponse?)
        fun onUDPPingConfirm(seq: Int, error: Int, uint64_PingMourServerID: Long, uint64_ConfirmedMobileOnMourServerID: Long)
        fun onUnregisterEmailResponse(response: DTRestCallBase?)
        fun onUnregisterSecondPhoneNumberResponse(response: DTRestCallBase?)
        fun onUpdateContactNameResponse(response: DTRestCallBase?)
        fun onUpdateDeviceAppVerionResponse(response: DTRestCallBase?)
        fun onUpdateFriendNameResponse(response: DTRestCallBase?)
        fun onUpdateGroupNameResponse(response: DTUpdateGroupNameResponse?)
        fun onUpdateGroupUsersResponse(response: DTUpdateGroupUsersResponse?)
        fun onUpdateMyHeadImgResponse(response: DTUpdateMyHeadImgResponse?)
        fun onUpdateMyNotificationSettingResponse(response: DTRestCallBase?)
        fun onUpdateSocialContactsResponse(response: DTUpdateSocialContactsResponse?)
        fun onUploadClickedOfferResponse(response: DTRestCallBase?)
        fun onUploadCompletedOffersResponse(response: DTRestCallBase?)
        fun onUploadContactData(response: DTRestCallBase?)
        fun onUploadLocalLorviLorListResponse(response: DTUploadLocalLorviLorListResponse?)
        fun onUploadMyProfileResponse(response: DTUploadMyProfileResponse?)
        fun onValidateInviteBonusResponse(response: DTValidateInviteBonusResponse?)
        fun onWebNotificationMessageIn(message: DtWebMessage?)
        fun onUserPresenceChanged(userId: Long, status: Int, statusText: String?)
    }

    /** Listener of the native client that takes no callback of its own beyond the base ones. */
    interface GalriVanCallbackListener : NativeCallback

    /**
     * Every callback with an empty body, so a listener overrides only what it needs.
     */
    abstract class ResponseAdapter : JniCallback, Callback, JNICallback, GalriVanCallbackListener {
        override fun onActivationResponse(response: DTActivationResponse?) {}
        override fun onActivateEmailResponse(response: DTActivationResponse?) {}
        override fun onActivateEmailReplaceResponse(response: DTRestCallBase?) {}
        override fun onActivatePasswordResponse(response: DTActivationResponse?) {}
        override fun onActivationFacebookResponse(response: DTActivateFacebookResponse?) {}
        override fun onApplyPstnCallResponse(response: DTPstnCallRequestResponse?) {}
        override fun onDeactiveResponse(response: DTDeactivResponse?) {}
        override fun onDelWebOfflineMessage(restCallBase: DTRestCallBase?) {}
        override fun onDeleteGroupResponse(response: DTDelGroupResponse?) {}
        override fun onDownloadProfileResponse(response: DTDownloadProfileResponse?) {}
        override fun onGetMyBalanceResponse(response: DTGetMyBalanceResponse?) {}
        override fun onGetInviteLinkResponse(response: DTGetInviteLinkResponse?) {}
        override fun onGetCouponListResponse(response: DTGetCouponListResponse?) {}
        override fun onGetNewProductOrderResponse(response: DTGetNewProductOrderResponse?) {}
        override fun onBindEmailWithFacebookResponse(response: DTRestCallBase?) {}
        override fun onBuyUserCallRecordingResponse(response: DTBuyUserCallRecordingResponse?) {}
        override fun onForwardCallRecordingResponse(response: DTForwardCallRecordingResponse?) {}
        override fun onDeleteCallRecordingResponse(response: DTDeleteCallRecordingResponse?) {}
        override fun onDeleteMyHeadImageResponse(response: DTDeleteMyHeadImgResponse?) {}
        override fun onBindSocialAccountResponse(response: DTRestCallBase?) {}
        override fun onDeleteContactResponse(response: DTRestCallBase?) {}
        override fun onDeleteFriendListResponse(response: DTRestCallBase?) {}
        override fun onCheckNumberStatusResponse(response: DTRestCallBase?) {}
        override fun onChangeFriendNickname(response: DTRestCallBase?) {}
        override fun onGetDeviceListResponse(response: DTGetDeviceListResponse?) {}
        override fun onGetConfigVersionCodeListResponse(response: DTGetConfigVersionCodeListResponse?) {}
        override fun onGetPrivateNumberListResponse(response: DTGetPrivateNumberListResponse?) {}
        override fun onGetNameListForCheckCompletedOfferResponse(response: DTGetNameListForCheckCompletedOfferResponse?) {}
        override fun onFindNearbyUsersResponse(response: DTFindNearbyUsersResponse?) {}
        override fun onGetBlockUserList(response: DTGetBlockUserListResponse?) {}
        override fun onGetAppFeatureListResponse(response: DTGetAppFeatureListResponse?) {}
        override fun onGetPaypalPurchaseQuota(response: DTGetPaypalPurchaseQuotaResponse?) {}
        override fun onGetElraniaProductListResponse(response: DTGetElraniaProductListResponse?) {}
        override fun onGetAutoLaunchOfferList(response: DTGetAutoLaunchOfferListResponse?) {}
        override fun onGetOfferNameListResponse(response: DTGetOfferNameListResponse?) {}
        override fun onActivateEmailLaterResponse(base: DTRestCallBase?) {}
        override fun onActivatePhoneNumberResponse(base: DTRestCallBase?) {}
        override fun onActivatePrimaryPhoneNumberResponse(base: DTRestCallBase?) {}
        override fun onActivateReplacePrimaryPhoneNumberResponse(base: DTRestCallBase?) {}
        override fun onAddGroupResponse(response: DTAddGroupResponse?) {}
        override fun onAddToFriendListResponse(response: DTAddToFriendListResponse?) {}
        override fun onChooseDialInNumberResponse(base: DTRestCallBase?) {}
        override fun onClaimMissingCredit(base: DTRestCallBase?) {}
        override fun onContentObjectCreate(objectType: Int, objectId: Long) {}
        override fun onContentObjectDelete(objectType: Int, objectId: Long) {}
        override fun onDeleteFriendRelationship(base: DTRestCallBase?) {}
        override fun onDeleteFriendsResponse(response: DTDeleteFriendsResponse?) {}
        override fun onDeletePstnCallRecordResponse(response: DtPstnCallDeleteRecordResponse?) {}
        override fun onDeviceActivation(deviceId: String?, deviceName: String?, userId: Long) {}
        override fun onDeviceBindSocial(userId: Long, socialType: Int, socialId: Long, bound: Boolean) {}
        override fun onDeviceDeActive(deviceId: String?, deviceName: String?, reason: Int) {}
        override fun onDevicePresenceChanged(userId: Long, deviceId: String?, presence: Int, status: Int) {}
        override fun onDownloadGroupResponse(response: DTDownloadGroupResponse?) {}
        override fun onDownloadHeadImgCmdResponse(response: DTDownloadHeadImgResponse?) {}
        override fun onFindNearbyFriendsResponse(response: DTFindNearbyFriendsResponse?) {}
        override fun onFollowerListIndication(listType: Short, subType: Short, count: Short, version: Int) {}
        override fun onFriendActivation(userId: Long, displayName: String?, address: String?, activated: Boolean) {}
        override fun onFriendBindSocial(userId: Long, socialId: Long, socialType: Int, socialName: String?, bound: Boolean) {}
        override fun onGetAdListResponse(response: DTGetAdListResponse?) {}
        override fun onGetConfigPropertyListResponse(response: DTGetConfigPropertyListResponse?) {}
        override fun onGetDailyCheckinUserInfoResponse(response: DTGetDailyCheckinUserInfoResponse?) {}
        override fun onGetDeviceAppVersionOfUsersResponse(response: DTGetDeviceAppVersionOfUsersResponse?) {}
        override fun onGetFollowListInfoResponse(response: DTGetFollowListInfoResponse?) {}
        override fun onGetGroupOwnerResponse(response: DTGetGroupOwnerResponse?) {}
        override fun onGetSMSGatewayResponse(response: DTGetSMSGatewayResponse?) {}
        override fun onGetUserCallRecordingsResponse(response: DTGetUserCallRecordingsResponse?) {}
        override fun onGetVirtualProductListResponse(response: DTGetVirtualProductListResponse?) {}
        override fun onRegisterEmailReplaceResponse(response: DTRestCallBase?) {}
        override fun onQueryBindedEmailResponse(response: DTQueryBindedEmailResponse?) {}
        override fun onLockSelectedNumberResponse(response: DTRestCallBase?) {}
        override fun onRegisterEmailResponse(response: DTRestCallBase?) {}
        override fun onQueryEmailValidatedResponse(response: DTQueryEmailValidatedResponse?) {}
        override fun onRegisterEmailLaterResponse(response: DTRestCallBase?) {}
        override fun onRegisterPrimaryPhoneNumberResponse(response: DTRegisterPhoneNumberResponse?) {}
        override fun onRegisterPhoneNumberResponse(response: DTRegisterPhoneNumberResponse?) {}
        override fun onRegisterResponse(response: DTRegisterResponse?) {}
        override fun onReplaceRegisterPrimaryPhoneNumberResponse(response: DTReplaceRegisterPrimaryPhoneNumberResponse?) {}
        override fun onPrivateNumberSettingResponse(response: DTRestCallBase?) {}
        override fun onResignCallRecordURLResponse(response: DTResignCallRecordingURLResponse?) {}
        override fun onReportVoiceEngineErrorInfo(errorType: Int, errorInfo: String?) {}
        override fun onPingRespond(errCode: Int, pingRequestId: Int, serverAddr: String?, port: Int, ipToIsoCountryCode: String?) {}
        override fun onQuitGroupResponse(response: DTQuitGroupResponse?) {}
        override fun onRequestNXXList(response: DTRequestNXXListResponse?) {}
        override fun onRequestDialInNumberResponse(response: DTRequestDialInNumberResponse?) {}
        override fun onRequestPrivateNumberResponse(response: DTRequestPrivateNumberResponse?) {}
        override fun onPostMyPositonResponse(response: DTRestCallBase?) {}
        override fun onPrepareLocalCallInfoResponse(response: DTPrepareLocalCallInfoResponse?) {}
        override fun onQueryCallerNumberResponse(response: DTQueryCallerNumberResponse?) {}
        override fun onRequestFriendListResponse(response: DTRequestFriendListResponse?) {}
        override fun onRequestElraniaIDResponse(response: DTRequestElraniaIDResponse?) {}
        override fun onGiftSendResponse(response: DTGiftSendResponse?) {}
        override fun onQuerySystemContactsResponse(response: DTQuerySystemContactsResponse?) {}
        override fun onQuerySocialContactsResponse(response: DTQuerySocialContactsResponse?) {}
        override fun onQueryRegistedPhoneNumberResponse(response: DTQueryRegistedPhoneNumberResponse?) {}
        override fun onQueryPSTNCallRecordResponse(response: DTQueryPSTNCallRecordResponse?) {}
        override fun onGroupChangeIndication(groupId: Long, indictionCode: Int) {}
        override fun onNotifyPaypalPurchaseResultResponse(response: DTNotifyPaypalPurchaseResultResponse?) {}
        override fun onGetWebOfflineMessage(response: DTGetWebOfflineMessageResponse?) {}
        override fun onLoginResponse(response: DTLoginResponse?) {}
        override fun onMessageDeliverAckConfirm(msgId: Long, isDelivered: Boolean) {}
        override fun onMessageIn(message: DTMessage?) {}
        override fun onRegisterPushToken(response: DTRestCallBase?) {}
        override fun onRequestAllFriendsPresnece(response: DTRequestFriendsPresenceResponse?) {}
        override fun onRequestSpecialNumberList(response: DTRequestSpecialNumberListResponse?) {}
        override fun onRestCallResponse(commandCode: Int, restCallBase: DTRestCallBase?) {}
        override fun onActivationWeChatResponse(response: DTActivateWeChatResponse?) {}
        override fun onQueryAlTZPayOrderResponse(response: DTQueryAlTZPayOrderResponse?) {}
        override fun onNotifyAlTZPayPurchaseResultResponse(response: DTNotifyAlTZPayPurchaseResultResponse?) {}
        override fun onActivationAccountKitResponse(response: DTActivateAccountKitResponse?) {}
        override fun onClientConnected(userId: Long, serverId: Int, channelId: Long, result: Int, serverIp: String?, port: Int) {}
        override fun onClientDisconnected(result: Int) {}
        override fun onOrderVoicemailResponse(response: DTOrderVoicemailResponse?) {}
        override fun onOrderPrivateNumberResponse(response: DTOrderPrivateNumberResponse?) {}
        override fun onGetDoDailyCheckinResponse(response: DTGetDoDailyCheckinResponse?) {}
        override fun onRewardAd(dtResponse: DTAdRewardResponse?) {}
        override fun onSearchUserResponse(response: DTSearchUserResponse?) {}
        override fun onSendEmailInviteResponse(response: DTRestCallBase?) {}
        override fun onSendToInviteeResponse(response: DTRestCallBase?) {}
        override fun onSetPushNotificationSettingResponse(response: DTRestCallBase?) {}
        override fun onSetupBuddyPairResponse(response: DTSetupBuddyPairResponse?) {}
        override fun onShareElraniaToSocial(response: DTRestCallBase?) {}
        override fun onSystemContactUpdateResponse(response: DTUpdateSystemContactsResponse?) {}
        override fun onUDPPingConfirm(seq: Int, error: Int, uint64_PingMourServerID: Long, uint64_ConfirmedMobileOnMourServerID: Long) {}
        override fun onUnregisterEmailResponse(response: DTRestCallBase?) {}
        override fun onUnregisterSecondPhoneNumberResponse(response: DTRestCallBase?) {}
        override fun onUpdateContactNameResponse(response: DTRestCallBase?) {}
        override fun onUpdateDeviceAppVerionResponse(response: DTRestCallBase?) {}
        override fun onUpdateFriendNameResponse(response: DTRestCallBase?) {}
        override fun onUpdateGroupNameResponse(response: DTUpdateGroupNameResponse?) {}
        override fun onUpdateGroupUsersResponse(response: DTUpdateGroupUsersResponse?) {}
        override fun onUpdateMyHeadImgResponse(response: DTUpdateMyHeadImgResponse?) {}
        override fun onUpdateMyNotificationSettingResponse(response: DTRestCallBase?) {}
        override fun onUpdateSocialContactsResponse(response: DTUpdateSocialContactsResponse?) {}
        override fun onUploadClickedOfferResponse(response: DTRestCallBase?) {}
        override fun onUploadCompletedOffersResponse(response: DTRestCallBase?) {}
        override fun onUploadContactData(response: DTRestCallBase?) {}
        override fun onUploadLocalLorviLorListResponse(response: DTUploadLocalLorviLorListResponse?) {}
        override fun onUploadMyProfileResponse(response: DTUploadMyProfileResponse?) {}
        override fun onValidateInviteBonusResponse(response: DTValidateInviteBonusResponse?) {}
        override fun onWebNotificationMessageIn(message: DtWebMessage?) {}
        override fun onUserPresenceChanged(userId: Long, status: Int, statusText: String?) {}
    }
}
