/*
 * Stand-in for the call recordings side of the service behind TpClientForJNI (part of that
 * stand-in): the recordings the service made of the account's calls to phones, which it keeps,
 * sells, serves and mails.
 *
 * The service records a call on the telephone network, which is not here: only a test's or a
 * run's own call, recordCall, leaves a recording with the account (its id, time, length and
 * price), as a recorded call would; the app never calls it. Its audio is made then: MP3 frames
 * of silence as long as the call, cut in parts of PART_SECONDS, each encrypted with the
 * recording's AES key, and kept by the storage stand-in (StorageService) under
 * StorageService.RECORDINGS_HOST with the key and two playlists: the trial (the first
 * TRIAL_SECONDS) and the whole recording. The list (1536) names each recording with its
 * playlist's signed address, the trial one until it is bought; buying (1537) takes its price from
 * the balance (BillingService), refused with ERR_LOW_BALANCE when it does not cover it; 1538
 * signs its address anew, 1539 deletes recordings, and 1540 mails a bought one to the addresses
 * given: nothing leaves this machine, the mail is kept in the service's mailbox against each
 * address, where a test's or a run's own call, mailedRecordings, reads it, as access codes are
 * kept (AccountService).
 */
package me.syvovik.app.im.tp

import me.syvovik.app.im.tp.TpClientForJNI.Fields
import me.syvovik.app.im.tp.TpClientForJNI.account
import me.syvovik.app.im.datatype.DTCallRecording
import org.json.JSONArray
import org.json.JSONObject
import java.net.URLDecoder
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object RecordingsService {
    /** This part's answer to a native rest call, or null where another part serves it. */
    internal fun answer(cmd: Int, params: Any?): TpClientForJNI.Outcome? = when (cmd) {
        1536 -> list()
        1537 -> buy(id(params))
        1538 -> resign(id(params))
        1539 -> delete(Fields.get(params, "recordID")?.toString() ?: "")
        1540 -> forward(params)
        else -> null
    }

    /** The length of each part of a recording's audio, and of the trial an unbought recording plays. */
    private const val PART_SECONDS = 30
    private const val TRIAL_SECONDS = 60

    /** The price of a recording, in US dollars (the balance's unit) a started minute: 5 credits. */
    private const val PRICE_PER_MINUTE = 0.05

    /** How long a recording is kept, and how long a signed address holds, in seconds. */
    private const val LIFE_SECONDS = 30 * 24 * 3600
    private const val SIGN_SECONDS = 3600

    /** The service's answer when the balance does not cover a recording's price. */
    private const val ERR_LOW_BALANCE = 431

    /** A recording of a call to a phone number, the type the list asks for. */
    private const val RECORD_TYPE_CALL = 1

    private val random = SecureRandom()

    private fun id(params: Any?) = Fields.get(params, "recordID")?.toString()?.trim()?.toLongOrNull() ?: 0L

    private fun recordings(account: JSONObject): JSONArray =
        account.optJSONArray("callRecordings") ?: JSONArray().also { account.put("callRecordings", it) }

    private fun find(account: JSONObject, id: Long): JSONObject? =
        recordings(account).let { all -> (0 until all.length()).map { all.getJSONObject(it) }.firstOrNull { it.optLong("recordingId") == id } }

    /**
     * The service recorded a call of the account to this phone number, lasting so many seconds and
     * ended now: the recording is kept with the account, unbought, and its audio in storage. Its id.
     * A test's or a run's own call, never the app's.
     */
    @JvmStatic
    fun recordCall(phoneNumber: String, seconds: Int): Long = synchronized(TpClientForJNI) {
        val account = account() ?: throw IllegalStateException("no account is activated on this device")
        val id = TpClientForJNI.nativeAllocMessageId(0L)
        val key = ByteArray(16).also { random.nextBytes(it) }
        val record = JSONObject().put("recordingId", id).put("phoneNum", phoneNumber).put("createTime", System.currentTimeMillis() / 1000.0)
            .put("duration", seconds).put("price", Math.ceil(seconds / 60.0) * PRICE_PER_MINUTE).put("isPaid", false)
            .put("key", key.joinToString("") { "%02x".format(it) }).put("transactionId", id)
        recordings(account).put(record)
        TpClientForJNI.markDirty()
        stored(account, record)
        id
    }

    /** The recording ids mailed to this address, oldest first. A test's or a run's own call, as the user reads their mail. */
    @JvmStatic
    fun mailedRecordings(address: String): List<Long> = synchronized(TpClientForJNI) {
        val mails = TpClientForJNI.server.optJSONObject("mailbox")?.optJSONArray(address.trim().lowercase()) ?: JSONArray()
        (0 until mails.length()).map { mails.getJSONObject(it) }.filter { it.has("recordingId") }.map { it.optLong("recordingId") }
    }

    /** Where a recording's parts are kept: under the account and the recording. */
    private fun folder(account: JSONObject, record: JSONObject) = "${account.optLong("userId")}/${record.optLong("recordingId")}"

    /**
     * Puts the recording's key, parts and playlists in storage unless they are there (storage keeps
     * them for the process); the address of its trial and of its whole playlist.
     */
    private fun stored(account: JSONObject, record: JSONObject): Pair<String, String> {
        val folder = folder(account, record)
        val whole = "http://${StorageService.RECORDINGS_HOST}/$folder/whole.m3u8"
        val trial = "http://${StorageService.RECORDINGS_HOST}/$folder/trial.m3u8"
        if (StorageService.objectAt(whole) != null) return trial to whole
        val key = record.getString("key").chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        val cipher = Cipher.getInstance("AES/CBC/NoPadding").apply { init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(ByteArray(16))) }
        StorageService.keepRecordingPart("$folder/key", key, "application/octet-stream")
        val seconds = record.optInt("duration")
        val parts = (0 until seconds step PART_SECONDS).map { minOf(PART_SECONDS, seconds - it) }
        parts.forEachIndexed { index, length ->
            StorageService.keepRecordingPart("$folder/$index.mp3", cipher.doFinal(silence(length)), "audio/mpeg")
        }
        val trialParts = parts.indices.filter { it * PART_SECONDS < TRIAL_SECONDS }
        StorageService.keepRecordingPart("$folder/trial.m3u8", playlist(folder, parts, trialParts).toByteArray(), "application/vnd.apple.mpegurl")
        StorageService.keepRecordingPart("$folder/whole.m3u8", playlist(folder, parts, parts.indices).toByteArray(), "application/vnd.apple.mpegurl")
        return trial to whole
    }

    private fun playlist(folder: String, parts: List<Int>, shown: Iterable<Int>): String {
        val text = StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:$PART_SECONDS\n#EXT-X-KEY:METHOD=AES-128,URI=\"/$folder/key\"\n")
        for (index in shown) text.append("#EXTINF:${parts[index]}.000,\n$index.mp3\n")
        return text.append("#EXT-X-ENDLIST\n").toString()
    }

    /**
     * So many seconds of silence as MPEG-1 Layer III: mono frames at 32 kbit/s and 32 kHz (144
     * bytes, 36 ms each, header and empty side information), a multiple of the AES block.
     */
    private fun silence(seconds: Int): ByteArray {
        val frames = (seconds * 1000 + 35) / 36
        val audio = ByteArray(frames * 144)
        for (frame in 0 until frames) {
            audio[frame * 144] = 0xFF.toByte()
            audio[frame * 144 + 1] = 0xFB.toByte()
            audio[frame * 144 + 2] = 0x18
            audio[frame * 144 + 3] = 0xC0.toByte()
        }
        return audio
    }

    /** The recording as the app is told of it: the signed address of its whole playlist once bought, else of its trial. */
    private fun described(account: JSONObject, record: JSONObject): DTCallRecording {
        val (trial, whole) = stored(account, record)
        val expires = System.currentTimeMillis() / 1000 + SIGN_SECONDS
        val paid = record.optBoolean("isPaid")
        return DTCallRecording().apply {
            recordingId = record.optLong("recordingId")
            recordType = RECORD_TYPE_CALL
            anchorPoints = ""
            phoneNum = record.optString("phoneNum")
            createTime = record.optDouble("createTime")
            duration = record.optDouble("duration")
            signLifeTime = SIGN_SECONDS.toDouble()
            lifeTime = LIFE_SECONDS.toDouble()
            payTime = record.optDouble("payTime", 0.0)
            isPaid = paid
            hasTrial = !paid && duration > TRIAL_SECONDS
            url = TpClientForJNI.nativeGetSignedUrl(0L, "GET", if (paid) whole else trial, expires.toString())
            status = 1
            price = record.optDouble("price").toFloat()
            transactionId = record.optLong("transactionId")
        }
    }

    /** The account's recordings (1536); none is answered as no list, which the app takes as all gone. */
    private fun list(): TpClientForJNI.Outcome = synchronized(TpClientForJNI) {
        val account = account() ?: return TpClientForJNI.error(TpClientForJNI.ERR_NOT_ACTIVATED, "no activated account")
        val all = recordings(account)
        val described = if (all.length() == 0) null else ArrayList((0 until all.length()).map { described(account, all.getJSONObject(it)) })
        TpClientForJNI.ok {
            Fields.set(it, "userId", account.optLong("userId"))
            Fields.set(it, "recordings", described)
        }
    }

    /** The answer naming one recording (1537, 1538). */
    private fun recordAnswer(account: JSONObject, record: JSONObject) = described(account, record).let { info ->
        TpClientForJNI.ok {
            Fields.set(it, "result", 1)
            Fields.set(it, "userId", account.optLong("userId"))
            Fields.set(it, "recordInfo", info)
        }
    }

    /** Buying a recording (1537): its price is taken from the balance once; refused when the balance does not cover it. */
    private fun buy(id: Long): TpClientForJNI.Outcome = synchronized(TpClientForJNI) {
        val account = account() ?: return TpClientForJNI.error(TpClientForJNI.ERR_NOT_ACTIVATED, "no activated account")
        val record = find(account, id) ?: return TpClientForJNI.error(TpClientForJNI.ERR_NOT_FOUND, "this account has no such call record")
        if (!record.optBoolean("isPaid")) {
            if (!BillingService.pay(account, record.optDouble("price") / BillingService.CREDIT_EXCHANGE_RATIO)) {
                return TpClientForJNI.error(ERR_LOW_BALANCE, "insufficient balance for the recording's price")
            }
            record.put("isPaid", true).put("payTime", System.currentTimeMillis() / 1000.0)
            TpClientForJNI.markDirty()
        }
        recordAnswer(account, record)
    }

    /** A recording's address signed anew (1538). */
    private fun resign(id: Long): TpClientForJNI.Outcome = synchronized(TpClientForJNI) {
        val account = account() ?: return TpClientForJNI.error(TpClientForJNI.ERR_NOT_ACTIVATED, "no activated account")
        val record = find(account, id) ?: return TpClientForJNI.error(TpClientForJNI.ERR_NOT_FOUND, "this account has no such call record")
        recordAnswer(account, record)
    }

    /** Deleting recordings (1539), their ids joined with commas: they leave the account and storage. */
    private fun delete(ids: String): TpClientForJNI.Outcome = synchronized(TpClientForJNI) {
        val account = account() ?: return TpClientForJNI.error(TpClientForJNI.ERR_NOT_ACTIVATED, "no activated account")
        val wanted = ids.split(',').mapNotNull { it.trim().toLongOrNull() }.toSet()
        val all = recordings(account)
        var found = false
        for (i in all.length() - 1 downTo 0) {
            val record = all.getJSONObject(i)
            if (record.optLong("recordingId") in wanted) {
                StorageService.dropRecordingParts(folder(account, record) + "/")
                all.remove(i)
                found = true
            }
        }
        if (!found) return TpClientForJNI.error(TpClientForJNI.ERR_NOT_FOUND, "this account has no such call record")
        TpClientForJNI.markDirty()
        TpClientForJNI.ok { Fields.set(it, "result", 1) }
    }

    /**
     * Mailing a bought recording (1540) to the addresses given, joined with commas: each keeps the
     * mail (title, text as the app encoded it, decoded, and the recording's address) in the mailbox.
     */
    private fun forward(params: Any?): TpClientForJNI.Outcome = synchronized(TpClientForJNI) {
        val account = account() ?: return TpClientForJNI.error(TpClientForJNI.ERR_NOT_ACTIVATED, "no activated account")
        val record = find(account, id(params)) ?: return TpClientForJNI.error(TpClientForJNI.ERR_NOT_FOUND, "this account has no such call record")
        if (!record.optBoolean("isPaid")) return TpClientForJNI.error(TpClientForJNI.ERR_NOT_PAID, "only a bought recording is mailed")
        val addresses = (Fields.get(params, "mails")?.toString() ?: "").split(',').map { it.trim().lowercase() }.filter { it.isNotEmpty() }
        if (addresses.isEmpty()) return TpClientForJNI.error(TpClientForJNI.ERR_NOT_FOUND, "no address to mail the recording to")
        val text = URLDecoder.decode(Fields.get(params, "content")?.toString() ?: "", "UTF-8")
        val mailbox = TpClientForJNI.server.optJSONObject("mailbox") ?: JSONObject().also { TpClientForJNI.server.put("mailbox", it) }
        for (address in addresses) {
            val mails = mailbox.optJSONArray(address) ?: JSONArray().also { mailbox.put(address, it) }
            mails.put(JSONObject().put("title", Fields.get(params, "title")?.toString() ?: "").put("content", text)
                .put("recordingId", record.optLong("recordingId")).put("url", stored(account, record).second).put("time", System.currentTimeMillis()))
        }
        TpClientForJNI.markDirty()
        TpClientForJNI.ok { Fields.set(it, "result", 1) }
    }
}
