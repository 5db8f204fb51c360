/*
 * Stand-in for the messaging side of the app's service (part of the TpClientForJNI stand-in):
 * the groups this account owns or belongs to, kept under the server state's "groups", with
 * their names, members and versions. Creating, renaming, changing members of, quitting and
 * deleting a group are answered from that state, and the friend list holds the groups added to
 * it. A group's head image (the addresses of its pictures in the storage service, StorageService)
 * is kept on the group and answered where the app asks for it, and so is the chat background its
 * owner sets for all its members. It also keeps the account's backup space URL
 * (the root the app creates for its backups; the files go to the S3 endpoint, not here).
 */
package me.syvovik.app.im.tp

import me.syvovik.app.im.datatype.DTFriend
import me.syvovik.app.im.tp.TpClientForJNI.Fields
import me.syvovik.app.im.tp.TpClientForJNI.account
import org.json.JSONArray
import org.json.JSONObject

internal object MessagingService {
    /** This part's answer to a native rest call, or null where another part serves it. */
    fun answer(cmd: Int, params: Any?): TpClientForJNI.Outcome? = when (cmd) {
        564 -> setBackground(params)
        else -> null
    }

    /** This part's answer on the common rest channel, or null where another part serves the API. */
    fun common(api: String, params: Map<String, String>): JSONObject? = when (api) {
        "updateGroupHdImage" -> updateGroupHdImage(params)
        "getGroupProfileEx" -> groupHdImage(params["groupId"]?.toLongOrNull() ?: 0L)
        else -> null
    }

    private val server get() = TpClientForJNI.server

    private fun groups(): JSONArray =
        server.optJSONArray("groups") ?: JSONArray().also { server.put("groups", it) }

    private fun ownUserId(): Long = account()?.optLong("userId") ?: 0L

    private fun group(id: Long): JSONObject? {
        val all = groups()
        return (0 until all.length()).map { all.getJSONObject(it) }.firstOrNull { it.optLong("groupId") == id }
    }

    private fun userIdOf(contact: Any?): Long =
        (Fields.get(contact, "userID") as? Number)?.toLong() ?: (contact as? Number)?.toLong() ?: 0L

    /** A new group: its id carries the group type in bits 38-41, where the app reads it back. */
    fun addGroup(params: Any?): TpClientForJNI.Outcome = synchronized(TpClientForJNI) {
        val type = (Fields.get(params, "groupType") as? Number)?.toLong() ?: 0L
        val seq = server.optLong("groupSeq", 0L) + 1
        server.put("groupSeq", seq)
        val id = (type and 0xF) shl 38 or seq
        val members = JSONArray()
        (Fields.get(params, "subUsers") as? List<*>)?.forEach { members.put(userIdOf(it)) }
        val group = JSONObject().put("groupId", id).put("elraniaId", 5_000_000_000L + seq)
            .put("name", Fields.get(params, "groupName")?.toString() ?: "").put("type", type)
            .put("owner", ownUserId()).put("members", members).put("version", 1L)
            .put("inFriendList", Fields.get(params, "bAddtoFriendList") == true)
        groups().put(group)
        TpClientForJNI.markDirty()
        TpClientForJNI.ok {
            Fields.set(it, "groupID", id)
            Fields.set(it, "elraniaID", group.getLong("elraniaId"))
            Fields.set(it, "groupVersion", 1L)
            Fields.set(it, "userCount", members.length())
        }
    }

    /**
     * The account's friend list: its friends among the other users (UsersService), and the groups
     * this account belongs to that were added to it (type 6 or 1, the group's version in the low word).
     */
    fun friendList(): TpClientForJNI.Outcome = synchronized(TpClientForJNI) {
        val all = groups()
        val friends = (0 until all.length()).map { all.getJSONObject(it) }.filter { group ->
            val members = group.getJSONArray("members")
            group.optBoolean("inFriendList") && (0 until members.length()).any { members.getLong(it) == ownUserId() }
        }.map { group ->
            DTFriend().apply {
                userId = group.getLong("groupId")
                dingonteId = group.getLong("elraniaId")
                type = if (group.optLong("type") == 6L) 6 else 1
                displayName = group.optString("name")
                profileVersionCode = (group.getLong("version") and 0xFFFF).toInt()
            }
        }
        TpClientForJNI.ok { Fields.set(it, "a_friend_list", ArrayList(UsersService.friends() + friends)) }
    }

    fun updateGroupUsers(params: Any?): TpClientForJNI.Outcome = synchronized(TpClientForJNI) {
        val id = (Fields.get(params, "groupID") as? Number)?.toLong() ?: 0L
        val group = group(id) ?: return TpClientForJNI.error(TpClientForJNI.ERR_NOT_FOUND, "no such group")
        val members = group.getJSONArray("members")
        val ids = (0 until members.length()).map { members.getLong(it) }.toMutableList()
        (Fields.get(params, "AddedChildUserIDs") as? List<*>)?.map { userIdOf(it) }?.forEach { if (it !in ids) ids.add(it) }
        (Fields.get(params, "DelChildUserIDs") as? List<*>)?.map { userIdOf(it) }?.let { ids.removeAll(it) }
        group.put("members", JSONArray(ids)).put("version", group.getLong("version") + 1)
        TpClientForJNI.markDirty()
        TpClientForJNI.ok {
            Fields.set(it, "groupID", id)
            Fields.set(it, "groupVersion", group.getLong("version"))
            Fields.set(it, "userCount", ids.size)
        }
    }

    fun updateGroupName(params: Any?): TpClientForJNI.Outcome = synchronized(TpClientForJNI) {
        val id = (Fields.get(params, "groupID") as? Number)?.toLong() ?: 0L
        val group = group(id) ?: return TpClientForJNI.error(TpClientForJNI.ERR_NOT_FOUND, "no such group")
        group.put("name", Fields.get(params, "groupName")?.toString() ?: "").put("version", group.getLong("version") + 1)
        TpClientForJNI.markDirty()
        TpClientForJNI.ok { Fields.set(it, "groupID", id) }
    }

    /** Quitting takes this account out of the members; deleting (its owner only) drops the group. */
    fun leaveGroup(params: Any?, delete: Boolean): TpClientForJNI.Outcome = synchronized(TpClientForJNI) {
        val id = ((Fields.get(params, "groupID") ?: Fields.get(params, "groupId")) as? Number)?.toLong() ?: 0L
        val group = group(id) ?: return TpClientForJNI.error(TpClientForJNI.ERR_NOT_FOUND, "no such group")
        val all = groups()
        if (delete && group.optLong("owner") != ownUserId()) {
            return TpClientForJNI.error(TpClientForJNI.ERR_NOT_FOUND, "only the group's owner deletes it")
        }
        if (delete) {
            for (i in all.length() - 1 downTo 0) if (all.getJSONObject(i).optLong("groupId") == id) all.remove(i)
        } else {
            val members = group.getJSONArray("members")
            for (i in members.length() - 1 downTo 0) if (members.getLong(i) == ownUserId()) members.remove(i)
            group.put("version", group.getLong("version") + 1)
        }
        TpClientForJNI.markDirty()
        TpClientForJNI.ok { Fields.set(it, if (delete) "groupID" else "groupId", id) }
    }

    /**
     * A group's head image: the addresses of its small and big picture in the storage service, kept
     * on the group with a version that each update raises. Its members set it.
     */
    private fun updateGroupHdImage(params: Map<String, String>): JSONObject = synchronized(TpClientForJNI) {
        val id = params["groupId"]?.toLongOrNull() ?: 0L
        val group = group(id) ?: return TpClientForJNI.failure(TpClientForJNI.ERR_NOT_FOUND, "no such group")
        val members = group.getJSONArray("members")
        if (group.optLong("owner") != ownUserId() && (0 until members.length()).none { members.getLong(it) == ownUserId() }) {
            return TpClientForJNI.failure(TpClientForJNI.ERR_NOT_FOUND, "the head image of another's group can't be set")
        }
        JSONObject().put("Result", 1).put("GroupId", id).put("HdVer", AccountService.keepHdImage(group, params))
    }

    /** A group's head image addresses and version. */
    private fun groupHdImage(id: Long): JSONObject = synchronized(TpClientForJNI) {
        val group = group(id) ?: return TpClientForJNI.failure(TpClientForJNI.ERR_NOT_FOUND, "no such group")
        AccountService.hdImageAnswer("GroupId", id, group)
    }

    /**
     * A group's chat background for all its members: the address of the picture in the storage
     * service (empty: none), set by its owner; it raises the group's version.
     */
    fun setBackground(params: Any?): TpClientForJNI.Outcome = synchronized(TpClientForJNI) {
        val id = (Fields.get(params, "groupId") as? Number)?.toLong() ?: 0L
        val group = group(id) ?: return TpClientForJNI.error(TpClientForJNI.ERR_NOT_FOUND, "no such group")
        if (group.optLong("owner") != ownUserId()) {
            return TpClientForJNI.error(TpClientForJNI.ERR_NOT_FOUND, "only the group's owner sets its background")
        }
        group.put("backgroundImageUrl", Fields.get(params, "backgroundImageUrl")?.toString() ?: "")
            .put("version", group.getLong("version") + 1)
        TpClientForJNI.markDirty()
        TpClientForJNI.ok {
            Fields.set(it, "groupId", id)
            Fields.set(it, "profileVersionCode", group.getLong("version").toInt())
        }
    }

    /** gwebsvr/getSpaceUrl answers the stored URL (empty until one is set); setSpaceUrl stores it. */
    fun spaceUrl(api: String, params: Map<String, String>): JSONObject = synchronized(TpClientForJNI) {
        val account = account()
            ?: return TpClientForJNI.failure(TpClientForJNI.ERR_NOT_ACTIVATED, "this device has no activated account")
        if (api.endsWith("setSpaceUrl")) {
            account.put("spaceUrl", params["spaceUrl"] ?: "")
            TpClientForJNI.markDirty()
        }
        if (!account.has("spaceCookie")) account.put("spaceCookie", java.util.UUID.randomUUID().toString())
        JSONObject().put("Result", 1).put("spaceUrl", account.optString("spaceUrl", ""))
            .put("secureCookie", account.getString("spaceCookie")).put("lat", 0.0).put("lng", 0.0)
    }
}
