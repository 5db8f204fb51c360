/*
 * Stand-in for the account side of the app's service (part of the TpClientForJNI stand-in).
 *
 * It keeps, with the account activated on this device, the account's password (as the MD5 hex
 * digest the app sends, never the password itself), whether others may find it by its phone
 * number or email, and the name of the device it was activated on (one device: this one). Recovering a password needs a code sent by
 * mail or SMS, which this machine cannot send, so it is answered with the gateway error.
 */
package me.syvovik.app.im.tp

import me.syvovik.app.im.tp.TpClientForJNI.ERR_NOT_ACTIVATED
import me.syvovik.app.im.tp.TpClientForJNI.ERR_NOT_FOUND
import me.syvovik.app.im.tp.TpClientForJNI.ERR_NO_GATEWAY
import me.syvovik.app.im.tp.TpClientForJNI.Fields
import me.syvovik.app.im.tp.TpClientForJNI.account
import me.syvovik.app.im.datatype.DTDeviceElement
import org.json.JSONObject

internal object AccountService {
    /** This part's answer to a native rest call, or null where another part serves it. */
    fun answer(cmd: Int, params: Any?): TpClientForJNI.Outcome? = null

    /** This part's answer on the common rest channel, or null where another part serves the API. */
    fun common(api: String, params: Map<String, String>): JSONObject? = null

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
     * its digest (currentPassword) or as the digest of what the user typed (currentPwd2).
     */
    fun changePassword(params: Map<String, String>): JSONObject = synchronized(TpClientForJNI) {
        val account = account() ?: return TpClientForJNI.failure(ERR_NOT_ACTIVATED, "no activated account")
        val kept = account.optString("password", "")
        if (kept.isEmpty() || (params["currentPassword"] != kept && params["currentPwd2"] != kept)) {
            return TpClientForJNI.failure(ERR_WRONG_PASSWORD, "the current password does not match")
        }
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

    /**
     * recoverPassword: the code that lets the user set a new password goes by mail or SMS to the
     * email or phone number (json) linked to the account. Without one linked the account is not
     * found; with one, this machine has no gateway to send the code.
     */
    fun recoverPassword(params: Map<String, String>): JSONObject = synchronized(TpClientForJNI) {
        val given = runCatching { JSONObject(params["json"] ?: "") }.getOrDefault(JSONObject())
        val account = account()
        val linked = account != null && listOf("email", "phoneNumber").any {
            given.optString(it).isNotEmpty() && given.optString(it) == account.optString(it)
        }
        if (!linked) TpClientForJNI.failure(ERR_NOT_FOUND, "no account has this email or phone number linked")
        else TpClientForJNI.failure(ERR_NO_GATEWAY, "no mail or SMS gateway to send the code")
    }
}
