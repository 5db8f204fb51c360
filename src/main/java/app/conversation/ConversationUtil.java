package app.conversation;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import app.callhistory.db.DBContactManager;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbMessageManager;
import app.core.AppInfo;
import app.core.ChatEventDispatcher;
import app.core.ChatManager;
import app.core.MessageUtil;
import app.core.UnreadManager;
import app.dialog2.CustomDialog;
import app.resources.StringIds;
import app.util.BroadcastActions;
import app.util.DebugLogger;
import app.util.MessageTools;
import app.util.ToolsForNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import me.elrania.app.im.datatype.BOOL;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * Static helpers that create, fill and persist conversations and their members. Creators add the
 * conversation to ConversationManager's list before its database row is written.
 */
public class ConversationUtil {
    public static String TAG = ConversationUtil.class.getSimpleName();
    
    /**
     * Adds the member only when no member with the same userId exists. Nothing is written to the
     * database here.
     */
    public static void addMemberIfAbsent(final ConversationMember member,
            final Conversation conversation) {
        String memUserId = member.getUserId();
        if (conversation.hasMember(memUserId) == false) {
            conversation.addMember(member);
        }
    }
    
    /**
     * Returns the member newly added for the message sender. Returns null for tip messages,
     * messages sent by this account, a null conversation, or a sender who is already a member. The
     * caller persists the returned member; this method only adds it and broadcasts
     * CONVERSATION_MEMBER_ADDED.
     */
    public static ConversationMember createMemberForMessage(final DTMessage msg, Conversation conversation) {
        if (msg.isTipMessage()) {
            return null;
        }
        
        if (msg.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())) {
            return null;
        }
        
        String memUserId = msg.getSenderId();
        ConversationMember member = null;
        boolean shouldUpdate = false;
        if (conversation != null && conversation.hasMember(memUserId) == false) {
            member = ConversationFactory.createMember(conversation.getConversationType());
            member.setConversationId(conversation.getConversationId());
            member.setUserId(memUserId);
            if (msg.getMessageSenderInfo() != null) {
                member.setElraniaId(String.valueOf(msg.getMessageSenderInfo().getElraniaId()));
            }
            conversation.addMember(member);
            shouldUpdate = true;
        }
        
        if (shouldUpdate) {
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.CONVERSATION_MEMBER_ADDED));
        }
        
        return member;
    }
    
    /**
     * userId is also the conversationId. The ids 10000, 20000 and 20001 get types 4, 8 and 9;
     * every other id keeps the default type. A null userId throws at equals().
     */
    public static Conversation createConversation(final String userId) {
        TZLog.d(TAG, "ChatMgr...CreateNewConversation===userid=" + userId);
        Conversation conversation = new Conversation();
        conversation.setConversationId(userId);
        conversation.setUserId(userId);
        if (userId.equals("10000")) {
            conversation.setConversationType(4);
        } else if (userId.equals("20000")) {
            conversation.setConversationType(8);
        } else if (userId.equals("20001")) {
            conversation.setConversationType(9);
        }
        conversation.setGroup(false);
        
        UnreadManager.getInstance().addUnreadNum(userId, 0);
        
        ConversationManager.getInstance().addConversationToList(conversation);
        DatabaseHelper.getInstance().insertConversation(conversation);
        
        return conversation;
    }
    
    /**
     * Type is always 1, and displayName is stored as the private group name. The id rules are the
     * same as in createConversation.
     */
    public static Conversation createFacebookConversation(final String userId, final String displayName) {
        TZLog.d(TAG, "ChatMgr...CreateNewConversationForFacebook===facebookId=" + userId);
        Conversation conversation = new Conversation();
        conversation.setConversationId(userId);
        conversation.setUserId(userId);
        conversation.setConversationType(1);
        conversation.setPrivateGroupName(displayName);
        conversation.setGroup(false);
        
        UnreadManager.getInstance().addUnreadNum(userId, 0);
        
        ConversationManager.getInstance().addConversationToList(conversation);
        DatabaseHelper.getInstance().insertConversation(conversation);
        
        return conversation;
    }
    
    /**
     * userId serves as both conversation id and user id. count and groupVer are stored as given,
     * and the conversation type is left at its default.
     */
    public static Conversation createGroupConversation(final String userId, 
            final String ownId, final int count, final int groupVer) {
        TZLog.i(TAG, "ChatMgr...CreateNewConversationForGroup===userid=" + userId);
        Conversation conversation = new Conversation();
        conversation.setConversationId(userId);
        conversation.setUserId(userId);
        conversation.setGroup(true);
        conversation.setGroupOwnerId(ownId);
        conversation.setMemberCount(count);
        conversation.setGroupVersion(groupVer);
        
        UnreadManager.getInstance().addUnreadNum(userId, 0);
        
        ConversationManager.getInstance().addConversationToList(conversation);
        DatabaseHelper.getInstance().insertConversation(conversation);
        
        return conversation;
    }
    
    /**
     * Applies a message to a conversation that already exists. Read state and timestamp are set on
     * msg before it becomes the last message and before it is saved, so the stored copy carries
     * them.
     */
    public static void handleExistingConversation(final DTMessage msg, boolean isNewMessage, int isReaded) {
        TZLog.i(TAG, "ExistConversation");
        boolean isGroup = msg.isGroupChat();
        String conversationId = msg.getConversationUserId();
        // May be null. The last-message update below is then skipped.
        Conversation conversation = ConversationManager.getInstance().getConversationById(conversationId);
        msg.setConversationId(conversationId);
        msg.setIsRead(isReaded);
        
        // A message of type 298 never cancels a notification here.
        if (isReaded == BOOL.TRUE) {
            if (msg.getMsgType() != 298) {
                ToolsForNotification.cancelNotificationMessage(msg);
            }
        }
        
        // Overwrites msgTimestamp with the local time. getMsgTime() keeps its own value, and that
        // is what the offline check below compares.
        msg.setMsgTimestamp(System.currentTimeMillis());
        
        if (conversation != null) {
            conversation.setLastMessage(msg);
        }
        
        if (isReaded == BOOL.TRUE) {
            if (msg.isOffline() == true) {
                // Offline messages older than the last unread clean time get no read notification.
                if (msg.getMsgTime() >= UnreadManager.getInstance().getLastCleanTime()) {
                    ChatManager.getInstance().sendReadNotifyForChat(msg);
                }
            } else {
                ChatManager.getInstance().sendReadNotifyForChat(msg);
            }
        } else {
            TZLog.i(TAG, "UnreadMgr...ExistConversation...object.isMsgIsLocal()="
                    + msg.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue()));
            TZLog.i(TAG, "ExistConversation, isSentMsg:"
                    +  msg.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue()));
            TZLog.i(TAG, "ExistConversation, isTipMessage:"+ msg.isTipMessage());
            
            // Unread messages change the unread count and send UNREAD_COUNT_CHANGED only if they
            // are notifiable.
            if (MessageUtil.isNotifiableMessage(msg)) {
                UnreadManager.getInstance().addUnreadNumByType(conversationId, 1,
                        msg.getMsgType());
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.UNREAD_COUNT_CHANGED));
                TZLog.i(TAG, "UnreadMgr...ExistConversation...msgId=" + msg.getMsgId());
            }
        }
        
        // Members are added automatically only for group chats whose stored conversation type is
        // 0.
        if (isGroup && conversation != null && conversation.getConversationType() == 0) {
            ConversationMember member = createMemberForMessage(msg,conversation);
            if (member != null) {
                DatabaseHelper.getInstance().insertConversationManager(member);
            }
        }
        
        // Event 281 is dispatched before saveMessage, so listeners run before the save call is
        // made.
        if (isNewMessage) {
            ChatEventDispatcher.getInstance().dispatchEvent(281, msg);
        }
        
        DatabaseHelper.getInstance().saveMessage(msg);
        DatabaseHelper.getInstance().updateConversationTimestampAsync(msg);
    }

    /**
     * The conversation must already exist, or the next lines throw NullPointerException. Unlike
     * the receive paths, this does no unread counting, read notification or event dispatch.
     */
    public static void handleSentMessage(final DTMessage msg) {
        Conversation conversation = ConversationManager.getInstance().getConversationById(
                msg.getConversationUserId());
        msg.setConversationId(conversation.getConversationId());
        msg.setMsgTimestamp(System.currentTimeMillis());
        conversation.setLastMessage(msg);
        
        // Tests the message's conversation type, whereas the other handlers test the stored
        // conversation's type.
        if (msg.isGroupChat() && msg.getConversationType() == 0) {
            ConversationMember member = createMemberForMessage(msg, conversation);
            if (member != null) {
                DatabaseHelper.getInstance().insertConversationManager(member);
            }
        }
        DatabaseHelper.getInstance().saveMessage(msg);
        DatabaseHelper.getInstance().updateConversationTimestampAsync(msg);
    }
    
    /**
     * The result is exactly ConversationMemberManager.isMember(src, dst).
     */
    public static boolean isSameAccount(String src, String dst) {
        return ConversationMembership.isMember(src, dst);
    }
    
    /**
     * The result is exactly DbMessageManager.isMessageExist(id, dstId).
     */
    public static boolean isSameMember(final String id, final String dstId) {
        return DbMessageManager.isMessageExist(id, dstId);
    }
    
    /**
     * Builds a conversation for a message whose conversation does not exist yet. Type and group
     * flag come from the message, and the group version is set only for group chats. The
     * conversation is listed before unread and member handling, and its row is inserted last,
     * after the message is saved.
     */
    public static void handleReceivedConversation(final DTMessage msg, boolean isNewMessage) {
        boolean isGroup = msg.isGroupChat();
        msg.setConversationId(msg.getConversationUserId());
        msg.setIsRead(msg.getIsRead());
        msg.setMsgTimestamp(System.currentTimeMillis());
        
        Conversation conversation = new Conversation();
        conversation.setConversationId(msg.getConversationUserId());
        conversation.setUserId(msg.getConversationUserId());
        conversation.setConversationType(msg.getConversationType());
        conversation.setGroup(msg.isGroupChat());
        
        if (isGroup) {
            conversation.setGroupVersion(msg.getGroupVersion());
        }
        
        conversation.setLastMessage(msg);
        
        TZLog.i(TAG, "ReceiveNewConversation, isSentMsg:"
                +  msg.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue()));
        TZLog.i(TAG, "ReceiveNewConversation, isTipMessage:"+ msg.isTipMessage());
        
        ConversationManager.getInstance().addConversationToList(conversation);

        if (MessageUtil.isNotifiableMessage(msg)) {
            // isRead 0 counts one unread message and broadcasts. isRead 1 only adds 0 to the
            // count. Any other value leaves the count alone.
            if (msg.getIsRead() == 0) {
                UnreadManager.getInstance().addUnreadNumByType(conversation.getConversationId(),
                        1, msg.getMsgType());
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.UNREAD_COUNT_CHANGED));
            } else if (msg.getIsRead() == 1) {
                UnreadManager.getInstance().addUnreadNum(conversation.getConversationId(),
                        0);
            }
            TZLog.i("Elrania", "UnreadMgr...ReceiveNewConversation...msgId=" + msg.getMsgId());
        }
        if (isGroup && conversation.getConversationType() == 0) {
            ConversationMember member = createMemberForMessage(msg, conversation);
            if (member != null) {
                DatabaseHelper.getInstance().insertConversationManager(member);
            }
        }
        
        if (isNewMessage) {
            ChatEventDispatcher.getInstance().dispatchEvent(281, msg);
        }
        
        TZLog.i(TAG, "ChatMgr...ReceiveNewConversation===userid=" + msg.getConversationUserId());
        DatabaseHelper.getInstance().saveMessage(msg);
        DatabaseHelper.getInstance().insertConversation(conversation);
    }

    
    /**
     * Adds each phone number that is not yet a member, with an empty id and username, and inserts
     * it into the database at once. A null conversation, or a null or empty list, returns early
     * after logging.
     */
    public static void addSmsMembers(Conversation con, ArrayList<String> phoneNumberList) {
        DebugLogger.logObject("con should not be null", con);
        if (con == null) {
            return;
        }
        DebugLogger.logObject("phoneNumberList should not be null", phoneNumberList);
        if (phoneNumberList == null) {
            return;
        }
        DebugLogger.logFlag("phoneNumberList size should not be 0", phoneNumberList.size() > 0);
        if (phoneNumberList.size() == 0) {
            return;
        }

        for (String phoneNumber : phoneNumberList) {
            if (!con.hasMember(phoneNumber)) {
                // The member subtype follows the conversation type, as decided in
                // ConversationFactory.
                ConversationMember member = ConversationFactory.createMember(con.getConversationType());
                member.setConversationId(con.getConversationId());
                member.setUserId(phoneNumber);
                TZLog.d(TAG, "addSMSConversationMembers phoneNumber = " + phoneNumber
                    + " into sms conversation");
                member.setElraniaId("");
                member.setUsername("");
                con.addMember(member);
                DatabaseHelper.getInstance().insertConversationManager(member);
            }
        }
    }

    /**
     * groupType 7, 9 and 8 map to conversation types 5, 6 and 7. Unknown types are logged and fall
     * back to 5, so the initial 7 is always overwritten. The id is the club id in decimal, for
     * example 123 gives "123".
     */
    public static Conversation createPstnSmsGroupConversation(final long pstnSmsClubID, int groupType) {
        String conversationId = String.valueOf(pstnSmsClubID);
        TZLog.d(TAG, "createPstnSmsGroupConversation groupId " + conversationId);
        Conversation conversation = new ConversationWithMembers();
        int conversationType = 7;
        switch (groupType) {
            case 7: {
                conversationType = 5;
                break;
            }
            case 9: {
                conversationType = 6;
                break;
            }
            case 8: {
                conversationType = 7;
                break;
            }
            default: {
                DebugLogger.logFlag("createPstnSmsGroupConversation Unknown group type " + groupType, false);
                conversationType = 5;
            }
        }
        conversation.setConversationType(conversationType);
        conversation.setConversationId(conversationId);
        conversation.setGroup(true);
        conversation.setUserId(conversationId);

        ConversationManager.getInstance().addConversationToList(conversation);
        DatabaseHelper.getInstance().insertConversation(conversation);

        return conversation;
    }

    public static Conversation createSmsConversation(String galdeRiaNumber, String targetPhoneNumber) {
        return createSmsConversationWith(false, galdeRiaNumber, targetPhoneNumber);
    }

    /**
     * The id is private|target, for example "111" and "222" give "111|222". With
     * isNoMessageConversation the id is the fixed "30000" and the type is 10, whatever the
     * numbers. Otherwise the type keeps the GroupConversation default.
     */
    public static Conversation createSmsConversationWith(boolean isNoMessageConversation, String galdeRiaNumber, String targetPhoneNumber) {
        TZLog.i(TAG, "createSMSConversation galdeRiaNumber = " + galdeRiaNumber
            + " targetPhoneNumber = " + targetPhoneNumber);
        GroupConversation conversation = new GroupConversation();
        String conversationId = joinPhoneNumbers(galdeRiaNumber, targetPhoneNumber);
        
        if (isNoMessageConversation) {
            conversation.setConversationType(10);
            conversationId = "30000";
        }
        
        conversation.setConversationId(conversationId);
        conversation.setUserId(conversationId);
        conversation.setGroup(false);
        conversation.setPrivateNumber(galdeRiaNumber);
        conversation.setMemberCount(1);
        conversation.addTargetPhoneNumber(targetPhoneNumber);

        ConversationManager.getInstance().addConversationToList(conversation);
        DatabaseHelper.getInstance().insertConversation(conversation);
        return conversation;
    }
    
    /**
     * The id depends only on the private number and the set of targets, so any order of targets
     * gives the same id. Members are added after the conversation is listed and before its row is
     * inserted.
     */
    public static Conversation createSmsGroupConversation(String galdeRiaNumber, ArrayList<String> targetPhoneNumbers) {
        TZLog.i(TAG, "createSMSGroupConversation galdeRiaNumber = " + galdeRiaNumber);
        DebugLogger.logFlag("targetPhoneNumber list size > 0", targetPhoneNumbers.size() > 0);

        GroupConversation conversation = new GroupConversation();
        // Sorts targetPhoneNumbers in place, so the caller's list order changes.
        String conversationId = makeSmsGroupId(galdeRiaNumber, targetPhoneNumbers);
        conversation.setPrivateNumber(galdeRiaNumber);
        conversation.addTargetPhoneNumbers(targetPhoneNumbers);
        conversation.setConversationId(conversationId);
        conversation.setUserId(conversationId);
        conversation.setGroup(true);
        // The member count equals the number of targets and does not include the private number.
        conversation.setMemberCount(targetPhoneNumbers.size());

        ConversationManager.getInstance().addConversationToList(conversation);
        addSmsMembers(conversation, targetPhoneNumbers);
        DatabaseHelper.getInstance().insertConversation(conversation);
        DebugLogger.logFlag("targetPhoneNumber size > 0", conversation.getTargetPhoneNumbers().size() > 0);
        return conversation;
    }

    /**
     * Remove conversation member.
     * @param con conversation object
     * @param userId userId
     */
    public static void removeMember(Conversation con, final String userId) {
        // The count is stored as the list size plus one, minus the removed member. Example: 3
        // members, one removed, gives 3 + 1 - 1 = 3. Nothing changes if userId is not a member or
        // the list is null.
        ArrayList<ConversationMember> memberLists = con.getMembers();
        if (memberLists != null) {
            int memberCounts = memberLists.size() + 1;
            ConversationMember member = con.getMember(userId);
            if (member != null) {
                memberLists.remove(member);
                DatabaseHelper.getInstance().deleteConversationManagerMember(member);
                memberCounts -= 1;
                con.setMemberCount(memberCounts);
                DatabaseHelper.getInstance().updateConversationUserCount(memberCounts, con.getConversationId());
            }
        }
    }
    
    /**
     * Removes matching members from memory and from the database. Unlike removeMember, it leaves
     * the member count unchanged. Null items are skipped, and an empty list does nothing.
     */
    public static void deleteMembersByModel(Conversation con, ArrayList<ContactListItemModel> modelList) {
        if (modelList.size() >  0) {
            ArrayList<ConversationMember> memberLists = con.getMembers();
            if (memberLists != null) {
                for (ContactListItemModel item : modelList) {
                    DebugLogger.logObject("deleteConversationMemberForDelete item should not be null", item);
                    if (item == null) {
                        continue;
                    }
                    ConversationMember member = con.getMember(String.valueOf(item.getUserId()));
                    if (member != null) {
                        memberLists.remove(member);
                        DatabaseHelper.getInstance().deleteConversationManagerMember(member);
                    }
                }
            }
        }
    }
    
    /**
     * Same as deleteMembersByModel but keyed by user id. Null ids are skipped, and the member
     * count is not changed.
     */
    public static void deleteMembersById(Conversation con, ArrayList<String> userIdLists) {
        if (userIdLists.size() > 0) {
            ArrayList<ConversationMember> memberLists = con.getMembers();
            if (memberLists != null) {
                for (String userId : userIdLists) {
                    DebugLogger.logObject("deleteConversationMemberForDelete user id should not be null", userId);
                    if (userId == null) {
                        continue;
                    }
                    ConversationMember member = con.getMember(userId);
                    if (member != null) {
                        memberLists.remove(member);
                        DatabaseHelper.getInstance().deleteConversationManagerMember(member);
                    }
                }
            }
        }
    }
    
    /**
     * Clears the in-memory list, then deletes every member row for the conversation id. A null
     * conversation or a null list does nothing.
     */
    public static void clearMembers(Conversation con) {
        if (con != null) {
            if (con.getMembers() != null) {
                con.getMembers().clear();
                DatabaseHelper.getInstance().deleteConversationManager(con.getConversationId());
            }
        }
    }
    
    public static String joinPhoneNumbers(final String galdeRiaNumber, final String targetPhoneNumber) {
    	return galdeRiaNumber + "|" + targetPhoneNumber;
    }

    /**
     * Sorted targets are joined without a separator, for example ["b","a"] gives "ab". Each int
     * hashCode is sign-extended to a long, and these become the UUID's high and low 64 bits.
     */
    public static String makeSmsGroupId(String galdeRiaNumber, ArrayList<String> targetPhoneNumbers) {
        String targetPhoneNumberUnion = "";
        Collections.sort(targetPhoneNumbers); 
        for (String targetPhoneNumber : targetPhoneNumbers) {
            targetPhoneNumberUnion += targetPhoneNumber;
        }
        UUID uuid = new UUID(galdeRiaNumber.hashCode(), targetPhoneNumberUnion.hashCode());
        
        TZLog.d(TAG, "galdeRiaNumber = " + galdeRiaNumber
                + " targetPhoneNubmerUnion = " + targetPhoneNumberUnion);
        TZLog.d(TAG, "galdeRiaNumber.hashCode() = " + galdeRiaNumber.hashCode()
                + " targetPhoneNubmerUnion.hashCode() = " + targetPhoneNumberUnion.hashCode());
        String conversaitonId = uuid.toString();
        TZLog.d(TAG, "makeSMSGroupConversationId conversaitonId = " + conversaitonId);
        return conversaitonId;
    }
    /**
     * Skips ids that are already members and the current user's own id. The member object is built
     * before the self check, so for the current user it is just discarded. An empty list does
     * nothing.
     */
    public static void saveConversationMembers(final Conversation con, ArrayList<ContactListItemModel> modelList) {
        if (modelList.size() > 0) {
            for (ContactListItemModel item : modelList) {
                String userId = String.valueOf(item.getUserId());
                if (con.hasMember(userId) == false) {
                    ConversationMember member = ConversationFactory.createMember(con.getConversationType());
                    member.setConversationId(con.getConversationId());
                    member.setUserId(userId);
                    member.setElraniaId(String.valueOf(item.getElraniaId()));

                    if (AppInfo.getInstance().getUserNumber().equals(userId)) {
                        TZLog.i(TAG, TAG + "...saveConversationMember...UserId=Me");
                        continue;
                    }
                    con.addMember(member);
                    DatabaseHelper.getInstance().insertConversationManager(member);
                }
            }

        }
    }

    /**
     * Shows nothing unless a foreground activity that is not finishing exists. Yes deletes the
     * conversation and its messages, then broadcasts the change; No only dismisses.
     */
    public static void showDeleteConfirm(final Conversation conversation) {
        Activity currentActivity = DTApplication.getInstance().getDtActivity();
        DebugLogger.logObject("currentActivity should not be null", currentActivity);
        if (currentActivity == null) {
            return;
        }
        if (currentActivity.isFinishing() || DTApplication.getInstance().isInBackground()) {
            return;
        }
        final String label = MessageTools.getMessageTitle(conversation);
        CustomDialog.createWithNoteAndTwoButtons(
                currentActivity, 
                currentActivity.getResources().getString(StringIds.messages_delete_dialog_title),
                currentActivity.getResources().getString(StringIds.messages_delete_dialog_content, label),
                null,
                currentActivity.getResources().getString(StringIds.yes), 
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ConversationManager.getInstance().deleteConversationAndMessage(conversation);
                        ConversationManager.getInstance().sendConversationChangedBroadcast(conversation.getConversationId());
                    }
                }, 
                currentActivity.getResources().getString(StringIds.no), 
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }
    
    /**
     * Acts only on group type 6. A missing conversation is created and filled from the model's
     * user list. An existing one has its version, count and owner updated in the database
     * asynchronously and in memory, but its members are left unchanged. A null user list counts as
     * 0 members, and the version is cast to int.
     */
    public static void updateConversationByGroup(GroupModel grpModel) {
        if (grpModel == null) {
            return;
        }
        if (grpModel.getGroupType() == 6) {
            String conversationId = String.valueOf(grpModel.getGroupId());
            Conversation conversation = ConversationManager.getInstance().getConversationById(conversationId);
            if (conversation == null) {
                TZLog.i(TAG, "updateConversationByGroup conversation is null create it");
                int membersSize = grpModel.getAllUserList() == null ? 0 : grpModel.getAllUserList().size();
                conversation = ConversationUtil.createGroupConversation(conversationId,
                        String.valueOf(grpModel.getGroupOwnerId()),
                        membersSize , (int) grpModel.getGroupVersion());
                if (grpModel.getAllUserList() != null) {
                    ConversationUtil.saveConversationMembers(conversation, grpModel.getAllUserList());
                }
            } else {
                TZLog.i(TAG, "updateConversationByGroup update the conversation info");
                int membersSize = grpModel.getAllUserList() == null ? 0 : grpModel.getAllUserList().size();
                DBContactManager.updateConversationAsync(null, (int) grpModel.getGroupVersion(),
                        membersSize, conversationId, String.valueOf(grpModel.getGroupOwnerId()));
                DBContactManager.updateGroupVersionAsync((int) grpModel.getGroupVersion(),
                        membersSize, grpModel.getGroupId());
                conversation.setGroupVersion((int) grpModel.getGroupVersion());
                conversation.setMemberCount(membersSize);
                conversation.setGroupOwnerId(String.valueOf(grpModel.getGroupOwnerId()));
            }
        }
    }
}
