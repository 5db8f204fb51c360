/*
 * Keeps each group's member-add-disabled flag consistent across the local database, the in-memory
 * group model and the other group members. A local change is queued per group by
 * updateMemberAddSetting and sent to the server, then commitPendingSetting persists it, updates
 * the model and sends a group chat notify message. Incoming notify messages go through
 * onMemberAddDisableMessage, which either applies the fields with applyGroupInfo or asks the
 * server for the full group when the name is missing, and onDownloadResponse applies that
 * download. Screens learn of changes through ACTION_GROUP_UPDATED broadcasts.
 */
package app.core;

import android.content.Intent;

import java.util.Date;
import java.util.HashMap;

import app.callhistory.db.DBContactManager;
import app.callhistory.db.DbWriteThread;
import app.conversation.ConversationUtil;
import app.util.BroadcastActions;
import me.elrania.app.im.datatype.DTDownloadGroupCmd;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTDownloadGroupResponse;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactGroupEditManager {

    /**
     * Single shared instance, created lazily by getInstance under a lock with a null check before
     * and after it, so later calls reuse the first object.
     */
    public static ContactGroupEditManager instance;
    /**
     * Only one callback is held: a second updateMemberAddSetting before commit replaces the first,
     * and commitPendingSetting fires and clears it whatever group id it is given.
     */
    public Callback2 callback;
    /**
     * Requested values keyed by the group id as a decimal string, held from updateMemberAddSetting
     * until commitPendingSetting removes the entry for that id.
     */
    public HashMap<String, Boolean> memberAddDisabledByGroup = new HashMap<>();

    public static ContactGroupEditManager getInstance() {
        if (instance == null) {
            synchronized (ChatManager.class) {
                if (instance == null) {
                    instance = new ContactGroupEditManager();
                }
            }
        }
        return instance;
    }

    public final void requestGroupDownload(long groupId){
        // Only the cancel path broadcasts the group update; completion does nothing here.
        HdImageManager.getInstance().startGetHdImageUrl(groupId, 4, new HdImageManager.DownloadCallback() {
            @Override
            public void onDownloadComplete2(long groupId) {
            }

            @Override
            public void onDownloadCanceled(long groupId) {
                sendGroupBroadcast(groupId);
            }
        });
    }

    public void onDownloadResponse(DTDownloadGroupResponse response)
    {
        long groupID = response.groupID;
        boolean isDisable = response.memberAddUserDisabled;
        TZLog.d("ContactGroupEditManager", "memberadd downloadResponse, groupId:" + groupID + "   isDisable:" + isDisable);
        // Persisted even when the group is not loaded in memory; the broadcast below is sent only
        // when it is, and carries no groupId extra.
        DBContactManager.setGroupMemberAddDisabled(groupID, isDisable);
        GroupModel group = ContactDataMgr.getInstance().getGroupById(groupID);
        if(group != null)
        {
            group.setMemberAddUserDisabled(isDisable);
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.ACTION_GROUP_UPDATED));
        }
    }

    public void commitPendingSetting(long groupId) {
        // The callback fires before the pending value is looked up, so it runs even when nothing
        // is pending for this group.
        if (callback != null) {
            callback.onDone();
            callback = null;
        }

        Boolean disable = memberAddDisabledByGroup.get(String.valueOf(groupId));
        // With no pending entry nothing is persisted and no notify message is sent.
        if (disable != null) {
            DBContactManager.setGroupMemberAddDisabled(groupId, disable);
            GroupModel mGroup = ContactDataMgr.getInstance().getGroupById(groupId);
            if (mGroup != null) {
                mGroup.setMemberAddUserDisabled(disable);
            }
            sendNotifyMessage(groupId);
            memberAddDisabledByGroup.remove(String.valueOf(groupId));
        }
    }

    public void sendNotifyMessage(long groupId) {

        GroupModel group = ContactDataMgr.getInstance().getGroupById(groupId);

        final DTMessage msg = new DTMessage();
        msg.setMsgType(1029);
        long nowTime = System.currentTimeMillis();
        Date date = new Date(nowTime);
        msg.setMsgTimestamp(date.getTime());

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("group", groupId + "");
            // When the group is not in memory only the group key is written, so a receiver fails
            // at reading AllowAddMember, keeps groupName null and downloads the group instead.
            if (group != null) {
                jsonObject.put("AllowAddMember", group.isMemberAddUserDisabled());
                jsonObject.put("groupName", group.getGroupName());
                jsonObject.put("hdVer", group.getHdHeadImgVersion());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msg.setContent(jsonObject.toString());
        msg.setConversationId(groupId + "");
        msg.setConversationUserId(groupId + "");
        msg.setGroupChat(true);
        msg.setSenderId(AppInfo.getInstance().getUserNumber());
        // Each message gets a fresh id allocated by TpClient.
        msg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        TpClient.getInstance().sendMessage(msg);
        TZLog.i("ContactGroupEditManager", "sendNotifyMessage groupId = " + groupId);
    }

    public void onMemberAddDisableMessage(DTMessage msg)
    {
        TZLog.i("ContactGroupEditManager", "onReceiveMemberAddUserDisableMessage, msg.getConId = " + msg.getConversationId());

        String content = msg.getContent();
        JSONObject jsonObject;
        // Defaults survive a failed parse: if the name is missing groupName stays null and the
        // download branch runs; if the group key itself fails, groupId stays 0 and group 0 is
        // requested.
        long groupId = 0;
        boolean allowAddMember = false;
        int hdVer = -1;
        String groupName = null;
        try {
            jsonObject = new JSONObject(content);
            groupId = Long.parseLong(jsonObject.getString("group"));
            allowAddMember = jsonObject.getBoolean("AllowAddMember");
            groupName = jsonObject.getString("groupName");
            hdVer = jsonObject.getInt("hdVer");

            TZLog.i("ContactGroupEditManager", "onReceiveMemberAddUserDisableMessage, groupId = " + groupId + ", allowAddMember = " + allowAddMember + ", groupName = " + groupName + ", hdVer = " + hdVer);
        } catch (Exception e) {
            TZLog.e("ContactGroupEditManager", "memberAdd error happen when parse groupid from group change notify message");
        }
        if(groupName == null)
        {
            // we should download group profile info  from the server.
            DTDownloadGroupCmd cmd = new DTDownloadGroupCmd();
            cmd.groupID = groupId;
            TpClient.getInstance().downloadGroup(cmd);
        }
        else if (!String.valueOf(groupId).equals(msg.getConversationId()))
        {
            // A message whose group id differs from its conversation is logged and otherwise
            // ignored.
            TZLog.e("ContactGroupEditManager", "memberAdd groupId " + groupId + " does not match conversation " + msg.getConversationId());
        }
        else
        {
            applyGroupInfo(groupId, groupName, allowAddMember, hdVer);
        }
    }

    public final void sendGroupBroadcast(long groupId) {
        Intent intent = new Intent(BroadcastActions.ACTION_GROUP_UPDATED);
        intent.putExtra("groupId", groupId);
        DTApplication.getInstance().sendBroadcast(intent);
    }

    public void updateMemberAddSetting(long groupId, boolean disable, Callback2 callback) {
        // The value is only recorded and sent to the server here; it reaches the database and
        // model when commitPendingSetting is later called for this group.
        memberAddDisabledByGroup.put(String.valueOf(groupId), disable);
        this.callback = callback;
        TpClient.getInstance().updateGroupMemberAddUserSetting(groupId, disable);
    }

    public final void applyGroupInfo(long groupId, String groupName, boolean memberAddUserDisable, int hdVer)
    {
        final GroupModel model = ContactDataMgr.getInstance().getGroupById(groupId);
        if(model != null)
        {
            model.setGroupName(groupName);
            model.setMemberAddUserDisabled(memberAddUserDisable);
            ConversationUtil.updateConversationByGroup(model);
            int currVersion = model.getHdHeadImgVersion();
            TZLog.i("ContactGroupEditManager", "groupHdVer = " + currVersion + ", hdVer = " + hdVer);
            // For example, a stored version of 2 and an incoming 3 stores 3 and starts the icon
            // download; an incoming -1, left when hdVer failed to parse, broadcasts at once.
            if(currVersion < hdVer)
            {
                model.setHdHeadImgVersion(hdVer);
                // we should download group icon
                requestGroupDownload(model.getGroupId());
            }
            else
            {
                sendGroupBroadcast(model.getGroupId());
            }

            // The write runs later on the database thread and reads the model then, so it stores
            // whatever the model holds at that moment.
            DbWriteThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    DBContactManager.setGroupMemberAddDisabled(model.getGroupId(), model.isMemberAddUserDisabled());

                    DBContactManager.updateGroupName(model.getGroupId(), model.getGroupName());
                }
            });
        }
    }

    /**
     * Called once the pending member-add change is committed.
     */
    public interface Callback2 {
        void onDone();
    }
}
