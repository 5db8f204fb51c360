/*
 * Builds group-related control messages and sends them through TpClient, keeping the local group
 * conversation in step with what is sent. Every outgoing message takes the current user's number
 * as sender and a fresh id from TpClient.allocMessageId(). sendGroupInfo sends the group state to
 * the group, then creates or updates the local Conversation and its members. requestGroupInfo and
 * replyGroupInfo form a version exchange in which the receiver answers only when its stored
 * version is newer. Other methods send per-user hints, per-member delete notices and a JSON member
 * snapshot addressed to the user's own number.
 */
package app.core;

import com.google.gson.Gson;

import java.util.ArrayList;

import app.analytics.AnalyticsLogger;
import app.callhistory.db.DBContactManager;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.conversation.ConversationMember;
import app.conversation.ConversationUtil;
import app.group.GroupUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import me.elrania.app.im.entity.ConMemberEntity;
import me.elrania.app.im.entity.ConMemberSysEntity;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtGroupEditMessage;
import me.syvovik.app.im.datatype.message.DtGroupInfoMessage;
import me.syvovik.app.im.datatype.message.DtRequestGroupInfoMessage;
import me.syvovik.app.im.datatype.message.DtSyncGroupContactInfoMessage;
import me.syvovik.app.im.log.TZLog;

public class GroupManager2 {

    public static volatile GroupManager2 instance;

    /**
     * Double-checked lazy singleton; volatile makes the instance built under the lock visible to
     * threads that skip the lock.
     */
    public static GroupManager2 getInstance() {
        if (instance == null) {
            synchronized (GroupManager2.class) {

                if (instance == null) {
                    instance = new GroupManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Sends a one-to-one message of type 1025 to the given user, carrying only the group id.
     * sendDeleteUserHint is the same apart from type 1026.
     */
    public void sendAddUserHint(String dtUserId, long groupId) {
        TZLog.i("GroupMgr", "...sendGroupInfoForAddUserHint");
        DtGroupEditMessage dtGroupEditMessage = new DtGroupEditMessage();
        dtGroupEditMessage.setMsgType(1025);
        dtGroupEditMessage.setConversationId(dtUserId);
        dtGroupEditMessage.setConversationUserId(dtUserId);
        dtGroupEditMessage.setGroupChat(false);
        dtGroupEditMessage.setSenderId(AppInfo.getInstance().getUserNumber());
        dtGroupEditMessage.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        dtGroupEditMessage.setGroupId(groupId);
        TpClient.getInstance().sendMessage(dtGroupEditMessage);
    }

    public void sendDeletePrivateGroupInfo(long groupId) {
        TZLog.i("GroupMgr", "...sendGroupInfoForDeletePrivateGroup");
        // Returns without sending when the group is not in the local contact data.
        GroupModel groupModel = ContactDataMgr.getInstance().getGroupById(groupId);
        if (groupModel == null) {
            return;
        }

        // Iterates over a copy of the sub-user list, so the group model's own list is not walked
        // while the sends run.
        ArrayList<ContactListItemModel> userList = new ArrayList<ContactListItemModel>();
        userList.addAll(groupModel.getSubUserList());
        // Sends one message of type 288 per member, addressed to that member's user id, with the
        // group id as text content. A group with no sub-users sends nothing.
        for (ContactListItemModel contactListItemModel : userList) {
            DTMessage dtDeletePrivateGroupMessage = new DTMessage();
            dtDeletePrivateGroupMessage.setMsgType(288);
            dtDeletePrivateGroupMessage.setConversationId(String.valueOf(contactListItemModel.getUserId()));
            dtDeletePrivateGroupMessage.setConversationUserId(String.valueOf(contactListItemModel.getUserId()));
            dtDeletePrivateGroupMessage.setGroupChat(false);
            dtDeletePrivateGroupMessage.setSenderId(AppInfo.getInstance().getUserNumber());
            dtDeletePrivateGroupMessage.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
            dtDeletePrivateGroupMessage.setContent(String.valueOf(groupId));
            TpClient.getInstance().sendMessage(dtDeletePrivateGroupMessage);
        }
    }

    public void sendDeleteUserHint(String dtUserId, long groupId) {
        TZLog.i("GroupMgr", "...sendGroupInfoForDeleteUserHint");
        DtGroupEditMessage dtGroupEditMessage = new DtGroupEditMessage();
        dtGroupEditMessage.setMsgType(1026);
        dtGroupEditMessage.setConversationId(dtUserId);
        dtGroupEditMessage.setConversationUserId(dtUserId);
        dtGroupEditMessage.setGroupChat(false);
        dtGroupEditMessage.setSenderId(AppInfo.getInstance().getUserNumber());
        dtGroupEditMessage.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        dtGroupEditMessage.setGroupId(groupId);
        TpClient.getInstance().sendMessage(dtGroupEditMessage);
    }

    public void sendGroupInfo(GroupModel groupModel, ArrayList<ContactListItemModel> insertList, ArrayList<ContactListItemModel> deleteList) {

        TZLog.i("Chatterly", "GroupMgr...sendGroupInfoMessage...............start");

        //message
        DtGroupInfoMessage dtGroupInfoMessage = new DtGroupInfoMessage();
        dtGroupInfoMessage.setGroupId(groupModel.getGroupId());
        dtGroupInfoMessage.setGroupOwnerId(groupModel.getGroupOwnerId());
        // The model's version is cast to int for the message, and values outside int range wrap on
        // that cast.
        dtGroupInfoMessage.setGroupVersion((int) groupModel.getGroupVersion());
        dtGroupInfoMessage.setGroupUserCount(groupModel.getUserCount());
        // True only when the current user's number string equals the owner id written in decimal,
        // for example number "1001" and owner 1001.
        if (AppInfo.getInstance().getUserNumber().equals(String.valueOf(groupModel.getGroupOwnerId()))) {
            dtGroupInfoMessage.setIsFromOwner(true);
        } else {
            dtGroupInfoMessage.setIsFromOwner(false);
        }

        //conversaion
        String strDestinationId = String.valueOf(groupModel.getGroupId());
        dtGroupInfoMessage.setMsgType(271);
        dtGroupInfoMessage.setConversationId(strDestinationId);
        dtGroupInfoMessage.setConversationUserId(strDestinationId);
        dtGroupInfoMessage.setGroupChat(true);
        dtGroupInfoMessage.setSenderId(AppInfo.getInstance().getUserNumber());
        dtGroupInfoMessage.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        dtGroupInfoMessage.setContent("");
        TpClient.getInstance().sendMessage(dtGroupInfoMessage);
        TZLog.i("Chatterly", "GroupMgr...sendGroupInfoMessage...............sendMessage...end");
        // After sending, a missing local conversation is created from the message's values. An
        // existing one has its version, member count and owner written to the database
        // asynchronously and to the in-memory object.
        Conversation con = ConversationManager.getInstance().getConversationById(strDestinationId);

        if (con == null) {
            TZLog.i("Chatterly", "GroupMgr...sendGroupInfoMessage...............con==null");
            con = ConversationUtil.createGroupConversation(String.valueOf(dtGroupInfoMessage.getGroupId()), String.valueOf(dtGroupInfoMessage.getGroupOwnerId()), dtGroupInfoMessage.getGroupUserCount(), dtGroupInfoMessage.getGroupVersion());
        } else {
            TZLog.i("Chatterly", "GroupMgr...sendGroupInfoMessage...............con!=null");
            DBContactManager.updateConversationAsync(null, dtGroupInfoMessage.getGroupVersion(), dtGroupInfoMessage.getGroupUserCount(), strDestinationId, String.valueOf(groupModel.getGroupOwnerId()));
            DBContactManager.updateGroupVersionAsync(dtGroupInfoMessage.getGroupVersion(), dtGroupInfoMessage.getGroupUserCount(), groupModel.getGroupId());
            con.setGroupVersion(dtGroupInfoMessage.getGroupVersion());
            con.setMemberCount(dtGroupInfoMessage.getGroupUserCount());
            con.setGroupOwnerId(String.valueOf(groupModel.getGroupOwnerId()));
            TZLog.i("GroupMgr", "GroupMgr...groupId=" + strDestinationId + ",groupOwnerId=" + String.valueOf(groupModel.getGroupOwnerId()) + ",groupCount=" + dtGroupInfoMessage.getGroupUserCount());
        }
        // Member changes are applied only for groups whose type bits are 1 or 2; for other types
        // both lists are ignored. Either list may be null to skip that half.
        int type = GroupUtils.getGroupTypeBits(groupModel.getGroupId());
        if ((type == 1 || type == 2)) {
            if (insertList != null) {
                ConversationUtil.saveConversationMembers(con, insertList);
            }
            if (deleteList != null) {
                ConversationUtil.deleteMembersByModel(con, deleteList);
            }
        }

    }

    public void replyGroupInfo(DTMessage message) {
        // Callers must pass a DtRequestGroupInfoMessage. The cast sits outside the try, so any
        // other type throws out of this method.
        DtRequestGroupInfoMessage dtRequestGroupInfoMessage = (DtRequestGroupInfoMessage) message;
        Conversation conversation = ConversationManager.getInstance().getConversationById(String.valueOf(dtRequestGroupInfoMessage.getGroupId()));
        // Replies only with newer data. A local version of 5 answers a request for 3, but a
        // request for 5 or 7 gets no reply, and neither does an unknown group.
        if (conversation != null && conversation.getGroupVersion() > dtRequestGroupInfoMessage.getGroupVersion()) {
            try {
                DtGroupInfoMessage dtGroupInfoMessage = new DtGroupInfoMessage();
                dtGroupInfoMessage.setGroupId(dtRequestGroupInfoMessage.getGroupId());
                // A null or non-numeric owner id throws here, and the catch below logs it and drops
                // the whole reply.
                dtGroupInfoMessage.setGroupOwnerId(Long.parseLong(conversation.getGroupOwnerId()));
                dtGroupInfoMessage.setGroupVersion(conversation.getGroupVersion());
                dtGroupInfoMessage.setGroupUserCount(conversation.getMemberCount());
                if (AppInfo.getInstance().getUserNumber().equals(conversation.getGroupOwnerId())) {
                    dtGroupInfoMessage.setIsFromOwner(true);
                } else {
                    dtGroupInfoMessage.setIsFromOwner(false);
                }

                dtGroupInfoMessage.setMsgType(271);
                // The reply goes one-to-one to the requester's conversation user id, not to the
                // group.
                dtGroupInfoMessage.setConversationId(message.getConversationUserId());
                dtGroupInfoMessage.setConversationUserId(message.getConversationUserId());
                dtGroupInfoMessage.setGroupChat(false);
                dtGroupInfoMessage.setSenderId(AppInfo.getInstance().getUserNumber());
                dtGroupInfoMessage.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
                dtGroupInfoMessage.setContent("");
                TpClient.getInstance().sendMessage(dtGroupInfoMessage);
                TZLog.i("Chatterly", "GroupMgr...sendGroupInfoMessage...............sendMessage...end");
            } catch (Exception e) {
                TZLog.e("GroupMgr", "replyGroupInfo exception=" + ExceptionUtils.getStackTrace(e));
            }
        }
    }


    /**
     * Asks the given conversation for group info and passes the version already held, so the other
     * side's replyGroupInfo answers only if it has something newer.
     */
    public void requestGroupInfo(String strConversationId, long groupId, int groupVersion) {
        DtRequestGroupInfoMessage dtRequestGroupInfoMessage = new DtRequestGroupInfoMessage();
        dtRequestGroupInfoMessage.setMsgType(272);
        dtRequestGroupInfoMessage.setConversationId(strConversationId);
        dtRequestGroupInfoMessage.setConversationUserId(strConversationId);
        dtRequestGroupInfoMessage.setGroupChat(false);
        dtRequestGroupInfoMessage.setSenderId(AppInfo.getInstance().getUserNumber());
        dtRequestGroupInfoMessage.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        dtRequestGroupInfoMessage.setGroupId(groupId);
        dtRequestGroupInfoMessage.setGroupVersion(groupVersion);
        TpClient.getInstance().sendMessage(dtRequestGroupInfoMessage);
    }

    /**
     * Serialises the group's members to JSON and sends them as type 292 to the current user's own
     * number. Nothing is sent when the conversation is unknown or its member list is null, but an
     * empty member list still sends an empty snapshot.
     */
    public void syncGroupContactInfo(String groupId) {
        try {
            Conversation conversation = ConversationManager.getInstance().getConversationById(groupId);
            if (conversation != null) {
                DtSyncGroupContactInfoMessage dtSendGroupContactMessage = new DtSyncGroupContactInfoMessage();
                dtSendGroupContactMessage.setMsgType(292);
                dtSendGroupContactMessage.setConversationId(AppInfo.getInstance().getUserNumber());
                dtSendGroupContactMessage.setConversationUserId(AppInfo.getInstance().getUserNumber());
                dtSendGroupContactMessage.setGroupChat(false);
                dtSendGroupContactMessage.setSenderId(AppInfo.getInstance().getUserNumber());
                dtSendGroupContactMessage.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));

                if (conversation.getMembers() != null) {
                    Gson gson = new Gson();

                    ConMemberSysEntity version = new ConMemberSysEntity();
                    ArrayList<ConMemberEntity> list = new ArrayList<>();
                    for (ConversationMember member : conversation.getMembers()) {
                        // A member whose ids do not parse as numbers is logged to analytics and
                        // left out, so the rest of the snapshot is still sent.
                        try {
                            ConMemberEntity t = new ConMemberEntity();
                            t.setElraniaId(Long.parseLong(member.getElraniaId()));
                            long userId = Long.parseLong(member.getUserId());
                            t.setContactUserId(userId);
                            t.setContactDisplayName(ContactIdCache.getInstance().getDisplayId(userId));
                            list.add(t);
                        } catch (NumberFormatException e) {
                            AnalyticsLogger.getInstance().logBooleanEvent("GroupSendInfoMgr,synGroupInfoMessage,NumberFormatException: groupId=" + groupId + "; ConversationMember: elraniaId=" + member.getElraniaId() + "; userId=" + member.getUserId(), false);
                        }

                    }
                    version.setGroupSessionId(groupId);
                    version.setGroupInfoForSynDevice(list);
                    // The JSON holds the group session id and the parsed member entries, each with
                    // both ids and the display id from ContactIdCache.
                    String strContent = gson.toJson(version);
                    TZLog.i("GroupMgr", "SYN_GROUP_CONTACT_INFO...strContent=" + strContent);
                    dtSendGroupContactMessage.setGroupInfoJsonRep(strContent);
                    TpClient.getInstance().sendMessage(dtSendGroupContactMessage);
                }
            }

        } catch (Exception e) {
            // Any other failure ends the call without sending; the stack trace goes to the log and
            // to analytics.
            String strException = ExceptionUtils.getStackTrace(e);
            TZLog.e("Group", "synGroupInfoMessage exceptoin=" + strException);
            AnalyticsLogger.getInstance().logBooleanEvent(strException, false);
        }
    }
}
