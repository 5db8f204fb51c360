/*
 * Keeps the app's list of groups in memory, saves it through GroupStorage, and keeps it in step
 * with the group service. Requests go out through TpClient. Every reply and broadcast comes back
 * through handleGroupMessage, which sends it on by message type. Version codes decide what happens
 * next: placeholder groups start at version -1, stale messages are dropped, and a gap between
 * versions triggers a base-info refresh that rebuilds the group. The agent id for each group type
 * is found on first use. A command cookie parks the waiting action until onGetGroupService runs
 * it. One blockingMessage slot holds the operation the user started, and it is paired with a
 * timeout dialog.
 */
package app.group;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import app.callhistory.db.DBContactManager;
import app.callhistory.db.DbWriteThread;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.core.AppInfo;
import app.core.HdImageManager;
import app.core.MessageUtil;
import app.core.MyProfileManager;
import app.data.setting.CountedTimeHolder;
import app.data.setting.Expiry;
import app.data.setting.GroupHolder;
import app.data.setting.NullModel;
import app.data.setting.Offset;
import app.dialog2.CustomDialog;
import group.action.BalanceChangedAction;
import group.action.GetOwnedParticipatedGroupListAction;
import group.action.GroupAction;
import group.action.GroupInviteAction;
import group.action.GroupMemberActivatedAction;
import app.invite.InviteUtil;
import app.galderia.GaldeRiaNumberManager;
import app.resources.StringIds;
import i.a.a.a.sms.SmsManager;
import user.profile.UserProfileManager;
import app.util.BroadcastActions;
import app.util.DebugLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.datatype.BOOL;
import me.elrania.app.im.datatype.DTHdImageInfo;
import me.elrania.app.im.datatype.message.DTSmsMmsMessage;
import me.elrania.app.im.datatype.message.DtSmsTextMessage;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.group.GroupCache;
import me.elrania.app.im.group.GroupMemberStatusChangedAction;
import me.elrania.app.im.group.HybridGroup;
import me.elrania.app.im.group.HybridGroupMember;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTGetGroupServiceResponse;
import me.syvovik.app.im.datatype.DTGroupMember;
import me.syvovik.app.im.datatype.GroupServiceItem;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.datatype.message.DTGetGroupBaseInfoAckMessage;
import me.syvovik.app.im.datatype.message.DTGetGroupBaseInfoMessage;
import me.syvovik.app.im.datatype.message.DTGetOwnedParticipatedGroupListAckMessage;
import me.syvovik.app.im.datatype.message.DTGetOwnedParticipatedGroupListMessage;
import me.syvovik.app.im.datatype.message.DTGroupAckMessage;
import me.syvovik.app.im.datatype.message.DTGroupAddMemberRequestMessage;
import me.elrania.app.im.datatype.message.DTGroupBaseMessage;
import me.syvovik.app.im.datatype.message.DTGroupChangeNameMessage;
import me.syvovik.app.im.datatype.message.DTGroupCreateRequestMessage;
import me.syvovik.app.im.datatype.message.DTGroupDismissMessage;
import me.syvovik.app.im.datatype.message.DTGroupDismissedBroadcastMessage;
import me.syvovik.app.im.datatype.message.DTGroupFlagUpdateBroadcastMessage;
import me.elrania.app.im.datatype.message.DTGroupIMMessage;
import me.syvovik.app.im.datatype.message.DTGroupKickOffMemberMessage;
import me.syvovik.app.im.datatype.message.DTGroupMemberActivatedNotifyMessage;
import me.syvovik.app.im.datatype.message.DTGroupMemberAddedNotifyMessage;
import me.elrania.app.im.datatype.message.DTGroupMemberAliasNameChangedBroadcastMessage;
import me.syvovik.app.im.datatype.message.DTGroupMemberComebackBroadcastMessage;
import me.syvovik.app.im.datatype.message.DTGroupMemberKickedOffNotifyMessage;
import me.syvovik.app.im.datatype.message.DTGroupMemberLeaveBroadcastMessage;
import me.syvovik.app.im.datatype.message.DTGroupMemberStatusChangedNotifyMessage;
import me.elrania.app.im.datatype.message.DTGroupMembersKickedOffBroadcastMessage;
import me.syvovik.app.im.datatype.message.DTGroupNewMembersAddedBroadcastMessage;
import me.syvovik.app.im.datatype.message.DTGroupSaveToFriendListRequestMessage;
import me.syvovik.app.im.datatype.message.DTGroupSetChatBackgroudMessage;
import me.syvovik.app.im.datatype.message.DTGroupSetLogoImageAckMessage;
import me.syvovik.app.im.datatype.message.DTGroupSetLogoImageMessage;
import me.syvovik.app.im.datatype.message.DTGroupUpdateFlagMessage;
import me.syvovik.app.im.datatype.message.DTGroupWelcomeMemberComebackMessage;
import me.syvovik.app.im.datatype.message.DTLeaveGroupMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtClientPropertyChangedNotifyMessage;
import me.syvovik.app.im.datatype.message.DtMessageSenderInfo;
import me.syvovik.app.im.datatype.message.DtSmsToAppMessage;
import me.elrania.app.im.datatype.message.DtSmsToPstnMessage;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

/**
 * Implements GroupStorage.ReadCallback so that groups read from storage come back through
 * onGroupsRead. Every handler reads and writes the shared maps and blockingMessage directly,
 * without locks.
 */
public class GroupServiceManager implements GroupStorage.ReadCallback {

    /**
     * Groups held in memory, keyed by group id. addGroup is the main way in. It refuses id 0 and
     * any group older than the one already stored. removeGroup and deleteGroup take entries out.
     */
    public HashMap<Long, HybridGroup> groupMap = new HashMap<Long, HybridGroup>();

    /**
     * Requests still waiting for an answer, keyed by message id string. Ack handlers match an ack
     * to its request through getRequestMessageId. refreshGroupBaseInfo also scans this map so it
     * does not send the same base-info request twice.
     */
    public HashMap<String, DTGroupBaseMessage> requestMessages = new HashMap<String, DTGroupBaseMessage>();

    /**
     * Service lists for each group type, filled by onGetGroupService. getGroupAgentId reads only
     * the agentId of the first item in a list.
     */
    public HashMap<Integer, ArrayList<GroupServiceItem>> groupServiceMap = new HashMap<Integer, ArrayList<GroupServiceItem>>();

    /**
     * Actions waiting for an agent id, keyed by the command cookie sent with requestGroupService.
     * onGetGroupService runs the matching action with the agent id it received, then removes it.
     */
    public HashMap<Integer, GroupAction> pendingActions = new HashMap<Integer, GroupAction>();

    /**
     * Starts at 1 and is post-incremented by nextCommandCookie, so the first cookie is 1, the next
     * is 2, and so on.
     */
    public int commandCookie = 1;

    /**
     * Holder idiom: the instance is created when the Holder class is first initialised, which
     * happens on the first getInstance call.
     */
    public static final class Holder {
        public static final GroupServiceManager instance = new GroupServiceManager();
        public static GroupServiceManager getInstance() {
            return Holder.instance;
        }
    }

    /**
     * Bit 0 (value 1) of ownedGroupFlag. updateOwnedGroupFlag sets it once the owned-group list
     * for group type 7 has been received, and clearOwnedSmsFlag clears it.
     */
    private static final int HAS_GET_OWNED_PSTN = 1 << 0;

    /**
     * Bit 1 (value 2) of ownedGroupFlag, set once the owned-group list for group type 9 has been
     * received.
     */
    private static final int HAS_GET_OWNED_SMS_BROAD_CAST = 1 << 1;

    /**
     * Bit 2 (value 4) of ownedGroupFlag, set once the owned-group list for group type 8 has been
     * received.
     */
    private static final int HAS_GET_OWNED_APP_BROAD_CAST = 1 << 2;

    /**
     * Bit set recording which owned-group lists have already been fetched. It is saved in the
     * GroupPrefs preferences. For example, after the lists for types 7 and 8 arrive the value is
     * 1|4 = 5, so checkOwnedGroupFlags at the next login asks only for type 9.
     */
    public int ownedGroupFlag = 0;

    /**
     * Holds the member-status-changed and activation actions still waiting to be sent or
     * acknowledged. handlePendingStatusChangedActions replays them.
     */
    public GroupCache groupCache = new GroupCache();

    /**
     * Bound to the main looper. saveGroupHdImageInfo uses it to leave the database write thread
     * before it touches the group and starts the download.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Handles group IM and SMS/MMS traffic. The send, retry, cancel and ack methods of this class
     * pass straight through to it.
     */
    public GroupIMMessageManager messageHandler;

    /**
     * Order matters here. Storage and its read callback are set up before anything can read
     * groups, and the saved flag is loaded before login can call checkOwnedGroupFlags. Groups are
     * not loaded here: loadGroupCache must be called to read them. The receiver is registered
     * twice, once for each action.
     */
    public GroupServiceManager() {
        this.groupStorage = new GroupStorage();
        this.groupStorage.setReadCallback(this);
        this.messageHandler = new GroupIMMessageManager();
        loadGroupPrefs();
        DTApplication.getInstance().registerReceiver(groupReceiver, new IntentFilter(BroadcastActions.LOGIN_SUCCESS));
        DTApplication.getInstance().registerReceiver(groupReceiver, new IntentFilter(BroadcastActions.USER_DEACTIVATED));
    }

    /**
     * Static entry point that returns the holder's single instance.
     */
    public static GroupServiceManager getInstance() {
        return Holder.getInstance();
    }



    /**
     * Sends a base-info request, unless a request of type 8205 for the same group id and type,
     * asking for this version or a newer one, is already in requestMessages. For example, with a
     * request for version 5 still pending, a call for version 4 or 5 returns early, but a call for
     * version 6 sends a new request. The message is stored under its id so
     * handleGetGroupBaseInfoAck can find it and remove it.
     */
    public final void refreshGroupBaseInfo(long groupId, int groupType, long groupVersionCode) {
        Set<Entry<String, DTGroupBaseMessage>> set = requestMessages.entrySet();
        Iterator<Entry<String, DTGroupBaseMessage>> iterator = set.iterator();
        while(iterator.hasNext()) {
            Entry<String, DTGroupBaseMessage> entry = iterator.next();
            DTGroupBaseMessage requestMessage = entry.getValue();
            if(requestMessage.getMsgType() == 8205 && requestMessage.getGroupId() == groupId
                    && requestMessage.getGroupType() == groupType && requestMessage.getGroupVersionCode() >= groupVersionCode) {
                TZLog.i(TAG, "getGroupBaseInfo alerady has the ruest group message groupId = " + groupId
                        + " groupType = "+ groupType + " groupVersionCode " + groupVersionCode
                        + " requestMsgGroupVesionCode = " + requestMessage.getGroupVersionCode());
                return;
            }
        }
        DTGetGroupBaseInfoMessage message = new DTGetGroupBaseInfoMessage();
        message.setMsgTimestamp(System.currentTimeMillis());
        message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        // The conversation user id of a base-info request is the group id itself, not a service
        // agent id.
        message.setConversationUserId(String.valueOf(groupId));
        message.setGroupId(groupId);
        message.setGroupType(groupType);
        message.setRawType(1);
        message.setSrcRawId(AppInfo.getInstance().getUserNumber());
        message.setAppLevel(1);
        // Asks the server to include the member list, which handleGetGroupBaseInfoAck uses to
        // rebuild the whole group.
        message.setReturnMember(BOOL.TRUE);
        message.setGroupVersionCode(groupVersionCode);
        TpClient.getInstance().sendSMSGroupMessage(message);
        requestMessages.put(message.getMsgId(), message);
        TZLog.i(TAG, "getGroupBaseInfo groupId = " +groupId + " groupType = " + groupType + " msgId = "+ message.getMsgId()
                + " groupVersionCode = " + groupVersionCode);
    }

    /**
     * Uses the account's VoIP number. It sends an activation notice for group type 7 and also
     * caches an action with change type 7. If the notice cannot go out now (not logged in), the
     * cached action lets handlePendingStatusChangedActions send it later.
     * handleGroupMemberActivatedAck removes it through removeActivatedAction.
     */
    public void notifyPhoneNumberActivated() {
        String activatePhoneNumber = AppInfo.getInstance().getVoipNumber();
        TZLog.i(TAG, "notifyPhoneNumberActivated activatePhoneNumber = " + activatePhoneNumber);
        GroupMemberStatusChangedAction action = new GroupMemberStatusChangedAction();
        action.setStatusChangeType(7);
        action.setPhoneNumber(activatePhoneNumber);
        action.setGroupType(7);
        sendPhoneNumberActivated(7, activatePhoneNumber);
        groupCache.addPendingAction(action);
    }

    public HybridGroup getGroup(long groupId) {
        return groupMap.get(groupId);
    }

    /**
     * Returns quietly when not logged in; the caller's cached action covers that case. With no
     * agent id yet (0), it asks for the group service and parks a GroupMemberActivatedAction under
     * a new cookie, so onGetGroupService sends the notice once the agent id arrives. Otherwise it
     * sends the notice at once.
     */
    public final void sendPhoneNumberActivated(int groupType, String phoneNumber) {
        long groupAgentId = getGroupAgentId(groupType);
        TZLog.i(TAG, "notifyPhoneNumberActivated groupType = " + groupType + " phoneNumber = " + phoneNumber + " groupAgentId = " + groupAgentId);
        if(!AppConnectionManager.getInstance().isLogined()) {
            TZLog.i(TAG, "notifyPhoneNumberActivated app is not logined return");
            return;
        }
        if(groupAgentId == 0L) {
            int commandCookie = nextCommandCookie();
            requestGroupService(groupType, commandCookie);
            GroupMemberActivatedAction activatedAction = new GroupMemberActivatedAction(groupType, phoneNumber);
            pendingActions.put(commandCookie, activatedAction);
        } else {
            sendGroupMemberActivatedNotify(phoneNumber, groupAgentId, groupType);
        }
    }

    /**
     * Counts groups the user has not left and that are saved in the friend list. Unlike
     * getGroupsInContactList it does not require a version above 0, so placeholder groups at
     * version -1 are counted too, and the count can be larger than that list.
     */
    public int countGroupsInContactList() {
        Iterator<Entry<Long, HybridGroup>> iterator = groupMap.entrySet().iterator();
        int count = 0;
        while (iterator.hasNext()) {
            Entry<Long, HybridGroup> entry = iterator.next();
            HybridGroup group = entry.getValue();
            if (group.hasLeftGroup()) {
                TZLog.d(TAG, "User has left the group");
                continue;
            }

            if (group.isGroupSaveInFriendList()) {
                TZLog.d(TAG, " getGroupListInContactList groupId = " + group.getGroupId() + " groupName = " + group.getGroupName());
                count++;
            }
        }

        return count;
    }

    /**
     * Marks the bound number with member status 5 in every group that holds it, then runs the same
     * activation flow as notifyPhoneNumberActivated for that number.
     */
    public void notifyPhoneNumberBind(String bindPhoneNumber) {
        TZLog.i(TAG,"notifyPhoneNumberBind phoneNumber = " + bindPhoneNumber);
        updateGroupMemberStatusByPhone(bindPhoneNumber, 5);
        GroupMemberStatusChangedAction action = new GroupMemberStatusChangedAction();
        action.setStatusChangeType(7);
        action.setPhoneNumber(bindPhoneNumber);
        action.setGroupType(7);
        sendPhoneNumberActivated(7, bindPhoneNumber);
        groupCache.addPendingAction(action);
    }

    /**
     * The version > 0 test leaves out placeholders created at version -1 until their base info
     * arrives. Groups the user has left are skipped as well.
     */
    public ArrayList<GroupModel> getGroupsInContactList() {
        Iterator<Entry<Long, HybridGroup>> iterator = groupMap.entrySet().iterator();
        ArrayList<GroupModel> groupList = new ArrayList<>();
        while(iterator.hasNext()) {
            Entry<Long, HybridGroup> entry = iterator.next();
            HybridGroup group = entry.getValue();
            if(group.hasLeftGroup()) {
                TZLog.d(TAG, "User has left the group");
                continue;
            }

            if(group.getGroupVersion() > 0 && group.isGroupSaveInFriendList()) {
                TZLog.d(TAG, " getGroupListInContactList groupId = " + group.getGroupId() + " groupName = "+ group.getGroupName());
                groupList.add(group);
            }
        }

        return groupList;
    }

    /**
     * Marks the unbound number with member status 6 in every group holding it. No activation
     * notice is sent.
     */
    public void notifyPhoneNumberUnbind(String unbindPhoneNumber) {
        TZLog.i(TAG,"notifyPhoneNumberUnbind phoneNumber = " + unbindPhoneNumber);
        updateGroupMemberStatusByPhone(unbindPhoneNumber, 6);
    }

    /**
     * The server echoes the cookie back in the response, which lets onGetGroupService find the
     * parked action. The middle argument is always 0.
     */
    public void requestGroupService(int groupType, final int commandCookie) {
        TZLog.i(TAG, "getGroupService groupType = " + groupType + " commandCookie = "  + commandCookie);
        TpClient.getInstance().getGroupService(commandCookie, 0, groupType);
    }

    /**
     * On a non-zero error code it returns before touching pendingActions, so the action for that
     * cookie stays parked. The whole list is stored under the type of its first item, which may
     * differ from the type that was asked for. The parked action runs with that first item's
     * agentId and is then removed.
     */
    public void onGetGroupService(DTGetGroupServiceResponse response) {
        TZLog.i(TAG, "onGetGroupService response " + response.toString());
        if(response.getErrCode() != 0) {
            return;
        }
        ArrayList<GroupServiceItem> groupServiceList = response.groupServiceList;
        if(groupServiceList == null || groupServiceList.size() <= 0) {
            TZLog.e(TAG, "onGetGroupService group serice list is null");
            return;
        }
        GroupServiceItem groupServiceItem = groupServiceList.get(0);
        groupServiceMap.put(groupServiceItem.groupServiceType, groupServiceList);
        TZLog.d(TAG, "onGetGroupService groupType service returned " + groupServiceItem.groupServiceType + " size = " + groupServiceList.size());
        GroupAction action = pendingActions.get(response.getCommandCookie());
        if(action != null) {
            TZLog.d(TAG, "onGetGroupService execute pending action");
            action.accept(groupServiceItem.agentId);
            pendingActions.remove(response.getCommandCookie());
        }
    }

    /**
     * Returns 0 when no service is known for the type. Every caller treats 0 as "request the group
     * service first and park the work".
     */
    public final long getGroupAgentId(int groupType) {
        ArrayList<GroupServiceItem> list = groupServiceMap.get(groupType);
        if(list == null || list.size() <= 0) {
            TZLog.d(TAG, "No group service item of groupType " + groupType );
            return 0;
        }

        GroupServiceItem item = list.get(0);
        TZLog.d(TAG, "group service agent id = " + item.agentId);
        return item.agentId;
    }

    /**
     * Deletes forever with an empty reason. The message becomes blockingMessage so
     * handleLeaveGroupAck recognises the ack as its own. If no ack arrives before the timeout, a
     * failure dialog with code -99 appears and the slot is cleared.
     */
    public void sendLeaveGroupRequest(long groupId) {
        TZLog.i(TAG, "sendLeaveGroupRequest groupId = " + groupId);
        final HybridGroup group = getGroup(groupId);
        if(group == null) {
            TZLog.e(TAG, "leaveGroup can't find group " + groupId);
            return;
        }
        DTLeaveGroupMessage leaveMessage = new DTLeaveGroupMessage();
        fillCommonGroupMessageInfo(leaveMessage, group);
        leaveMessage.setDeleteForever(true);
        leaveMessage.setLeaveReason("");
        TpClient.getInstance().sendSMSGroupMessage(leaveMessage);
        blockingMessage = leaveMessage;

        final DTLeaveGroupMessage finalLeaveMessage = leaveMessage;
        runWithTimeoutAlert(new Runnable() {
            @Override
            public void run() {
                TZLog.i(TAG, "sendLeaveGroupRequest leave group timeout groupid + " + finalLeaveMessage.getGroupId());
                showGroupOperateFailedDialog(StringIds.pstn_group_quit_failed, -99L);
                blockingMessage = null;
            }
        });
    }

    public void getGroupBaseInfo(long groupId, int groupType, long groupVersionCode) {
        refreshGroupBaseInfo(groupId, groupType, groupVersionCode);
    }

    /**
     * Missing preferences give 0, meaning no owned list has been fetched, so all three types are
     * asked for at the next login.
     */
    public final void loadGroupPrefs() {
        final DTApplication app = DTApplication.getInstance();
        SharedPreferences sharedPreferences = app.getSharedPreferences(GROUPPREFS, Context.MODE_PRIVATE);
        this.ownedGroupFlag = sharedPreferences.getInt(GET_OWNED_GROP_FLAG, 0);
    }

    /**
     * Removes the group from memory only; deleteGroup also removes the stored copy and invalidates
     * the conversation.
     */
    public final void removeGroup(long groupId) {
        groupMap.remove(groupId);
    }

    /**
     * Same lazy agent pattern as sendPhoneNumberActivated. Without an agent id it parks a
     * GetOwnedParticipatedGroupListAction under a new cookie; otherwise it sends the list request
     * at once.
     */
    public void requestOwnedGroupList(final int groupType) {
        long groupAgentId = getGroupAgentId(groupType);
        TZLog.i(TAG, "getOwnedGroupList groupType = " + groupType + " groupAgentId = " +groupAgentId);
        if(groupAgentId == 0) {
            int commandCookie = nextCommandCookie();
            requestGroupService(groupType, commandCookie);
            GetOwnedParticipatedGroupListAction ownedAction = new GetOwnedParticipatedGroupListAction(groupType);
            pendingActions.put(commandCookie, ownedAction);
        } else {
            sendGetOwnedGroupListRequest(groupType, groupAgentId);
        }
    }

    /**
     * apply() writes in the background. clearConfig uses commit() instead.
     */
    public final void saveGroupPrefs() {
        final DTApplication app = DTApplication.getInstance();
        SharedPreferences.Editor editor = app.getSharedPreferences(GROUPPREFS, Context.MODE_PRIVATE).edit();
        editor.putInt(GET_OWNED_GROP_FLAG, this.ownedGroupFlag);
        editor.apply();
    }

    /**
     * A stale ack, whose version is not newer than the local group, is dropped. An ack that does
     * not match blockingMessage only updates the version and refreshes. For the user's own request
     * it hides the wait dialog, maps codes 11, 7, 10 and 8 to the specific dialog and other
     * non-zero codes to the generic one, and always asks for fresh base info so the new member
     * list comes from the server.
     */
    public final void handleAddMemberAck(DTGroupAckMessage message) {
        TZLog.i(TAG, "handleAddMemberAckMessage message " + message.toString());
        if(isMessageOutOfDate(message)) {
            TZLog.i(TAG, "Message is out of date msgid =  " + message.getMsgId());
            return;
        }
        HybridGroup group = getGroup(message.getGroupId());
        if(!isAckMessageSentBySelf(message)) {
            saveGroupVersionAndRequestInfo(group, message);
            return;
        }
        hideLoadingDialog();
        if(message.getResult() == 11 || message.getResult() == 7 ||
                message.getResult() == 10 || message.getResult() == 8) {
            showGroupErrorDialog(message.getResult());
        } else if(message.getResult() != 0) {
            showGroupOperateFailedDialog(StringIds.pstn_group_add_member_failed, message.getResult());
        }
        saveGroupVersionAndRequestInfo(group, message);
        blockingMessage = null;
    }

    /**
     * A group with id 0 is refused here just as in addGroup; other groups are written by
     * GroupStorage in the background.
     */
    public final void saveGroupToDb(HybridGroup group) {
        DebugLogger.logFlag("addGroup group Id shoulde great than 0", group.getGroupId() > 0);
        if(group.getGroupId() == 0) {
            TZLog.e(TAG, "saveGroupIntoDB groupId is 0");
            return;
        }
        groupStorage.saveGroupAsync(group);
    }

    /**
     * Runs after the login broadcast. It first asks for any owned lists not yet fetched, then
     * refreshes every group whose version is behind its latest (type 0 means all types), then
     * replays the cached member-status actions, which need a live connection.
     */
    public final void handleAppLoginSuccessed() {
        TZLog.i(TAG, "handleAppLoginSuccessed");
        checkOwnedGroupFlags();
        checkAndRequestGroupInfo(0);
        handlePendingStatusChangedActions();
    }


    /**
     * Records that a message carried a newer version, then asks for base info at that version. For
     * an unknown group it adds a placeholder at version -1 with the message version as latest. For
     * a known group behind the message it raises only the latest version. For example, local
     * version 3 and message version 5 store latest 5 and request version 5; refreshGroupBaseInfo
     * drops repeats.
     */
    public final void saveGroupVersionAndRequestInfo(HybridGroup group,
                                                DTGroupBaseMessage message) {
        if(group == null) {
            // ask for group info from server
            TZLog.i(TAG, "saveGroupLatestVersionCodeAndGetGroupBaseInfo group is null create group " + message.getGroupId());
            HybridGroup group1 = new HybridGroup();
            group1.setGroupId(message.getGroupId());
            group1.setGroupVersion(-1);
            group1.setLatestGroupversion(message.getGroupVersionCode());
            group1.setGroupType(message.getGroupType());
            if(addGroup(group1)) {
                saveGroupToDb(group1);
            }
        } else {
            if(group.getGroupVersion() < message.getGroupVersionCode()) {
                group.setLatestGroupversion(message.getGroupVersionCode());
                groupStorage.saveGroupRecord(group);
            }
        }
        refreshGroupBaseInfo(message.getGroupId(), message.getGroupType(), message.getGroupVersionCode());
    }

    public final void handleChangeGroupNameAck(DTGroupAckMessage message) {
        TZLog.i(TAG, "handleChangeGroupNameAckMessage " + message.toString());
        if(isMessageOutOfDate(message)) {
            TZLog.i(TAG, "Message is out of date " + message.getMsgId());
            return;
        }
        HybridGroup group = getGroup(message.getGroupId());
        if(!isAckMessageSentBySelf(message)) {
            saveGroupVersionAndRequestInfo(group, message);
            return;
        }

        // isAckMessageSentBySelf has already confirmed that blockingMessage carries this ack's
        // type and request id, so the cast reads the user's own rename request.
        DTGroupChangeNameMessage changeNameMessage = (DTGroupChangeNameMessage) blockingMessage;
        hideLoadingDialog();
        blockingMessage = null;
        if(message.getResult() == 0) {
            if(group != null) {
                // Either moves the local version up to the ack's version or, when versions were
                // skipped, starts a refresh. The new name is then taken from the request, since
                // the ack does not carry it.
                checkGroupNeedUpdate(group, message.getGroupVersionCode());
                group.setGroupName(changeNameMessage.getGroupName());
                group.setGroupFlag(message.getGroupFlag());
                groupStorage.saveGroupRecord(group);
                sendGroupRefreshBroadcast(group.getGroupId());
            }
        } else if (message.getResult() == 11 ||
                message.getResult() == 7 ||
                message.getResult() == 8 ||
                message.getResult() == 10) {
            showGroupErrorDialog(message.getResult());
            saveGroupVersionAndRequestInfo(group, message);
        } else {
            showGroupOperateFailedDialog(StringIds.pstn_group_change_name_failed, message.getResult());
        }

    }

    /**
     * The name is set on the local group before the server confirms. allowMemberToAdd is fixed at
     * 1. Here blockingMessage is set before sending, so an early ack still matches. A timeout
     * reports failure with the create-failed text and clears the slot.
     */
    public void sendSaveGroupToFriendListRequest(long groupId, String savedGroupName) {
        TZLog.i(TAG,"sendSaveGroupToFriendListRequest groupId = " + groupId);
        final HybridGroup group = getGroup(groupId);
        if(group == null) {
            TZLog.e(TAG, "saveGroupToFriendList can't find group " + groupId);
            return;
        }
        group.setGroupName(savedGroupName);
        DTGroupSaveToFriendListRequestMessage saveMessage = new DTGroupSaveToFriendListRequestMessage();
        fillCommonGroupMessageInfo(saveMessage, group);
        saveMessage.groupName = savedGroupName;
        saveMessage.allowMemberToAdd = 1;
        blockingMessage = saveMessage;
        TpClient.getInstance().sendSMSGroupMessage(saveMessage);

        final DTGroupSaveToFriendListRequestMessage finalSaveMessage = saveMessage;
        runWithTimeoutAlert(new Runnable() {
            @Override
            public void run() {
                TZLog.i(TAG, "sendLeaveGroupRequest leave group timeout groupid + " + finalSaveMessage.getGroupId());
                showGroupOperateFailedDialog(StringIds.pstn_group_create_failed, -99L);
                blockingMessage = null;
            }
        });
    }

    /**
     * Unlike most other acks, this one skips isMessageOutOfDate. An ack that does not match
     * blockingMessage only updates the version and asks for base info.
     */
    public final void handleCreateGroupAck(DTGroupAckMessage message) {

        TZLog.i(TAG, "handleCreateGroupAckMessage " + message.toString());
        HybridGroup group1 = getGroup(message.getGroupId());
        if(!isAckMessageSentBySelf(message)) {
            saveGroupVersionAndRequestInfo(group1, message);
            return;
        }
        hideLoadingDialog();
        long retValue = message.getResult();
        if(message.getResult() == 11 ||
                message.getResult() == 7 ||
                message.getResult() == 10 ||
                message.getResult() == 8) {
            showGroupErrorDialog(message.getResult());
            saveGroupVersionAndRequestInfo(group1, message);
        } else if (retValue == 0) {
            // On success with no local group, the group is built from the ack (ids, versions,
            // flag, owner id) and from the user's create request (owner number and member list).
            // The local version equals the ack's version, so no refresh follows.
            if(group1 == null) {
                DTGroupCreateRequestMessage createRequestMessage = (DTGroupCreateRequestMessage) blockingMessage;
                HybridGroup  group = new HybridGroup();
                group.setLatestGroupversion(message.getGroupVersionCode());
                group.setGroupVersion(message.getGroupVersionCode());
                group.setGroupType(message.getGroupType());
                group.setGroupId(message.getGroupId());
                group.setGroupFlag(message.getGroupFlag());
                group.setGroupOwnerId(message.getGroupOwnderId());
                group.setGroupOwnerName(MyProfileManager.getMyProfile().getFullName());
                group.setOwnerPrivateNumber(createRequestMessage.ownerGaldeRiaNumber);
                if(blockingMessage != null) {
                    ArrayList<DTGroupMember> members = createRequestMessage.memberList;
                    if(members != null && !members.isEmpty()) {
                        for(DTGroupMember member : members) {
                            HybridGroupMember groupMember = new HybridGroupMember();
                            groupMember.setRawId(member.rawId);
                            groupMember.setRawType(member.rawType);
                            groupMember.setMemberFlag(member.memberFlag);
                            groupMember.setMemberStatus(member.memberStatus);
                            groupMember.setContactName(member.contactName);
                            // The alias is filled from the contact name, because the create
                            // request carries no separate alias.
                            groupMember.setAliasName(member.contactName);
                            groupMember.setIsSuspend(member.isSuspend);
                            groupMember.setMemberType(member.memberType);
                            groupMember.setProfileName(member.profileName);
                            groupMember.setUserId(member.userId);
                            groupMember.setAppLevel(member.appLevel);
                            group.addSubUser(groupMember);
                        }
                    }
                }
                if(addGroup(group)) {
                    saveGroupToDb(group);
                }
                group1 = group;
            } else {
                group1.setLatestGroupversion(message.getGroupVersionCode());
                group1.setGroupVersion(message.getGroupVersionCode());
                group1.setGroupFlag(message.getGroupFlag());
            }

            // Runs for both new and existing groups. It updates the conversation and posts a
            // GroupHolder on the EventBus carrying the created group.
            ConversationManager.getInstance().updatePstnSmsGroupConversation(group1);
            GroupHolder holder = new GroupHolder();
            holder.group = group1;
            org.greenrobot.eventbus.EventBus.getDefault().post(holder);
        } else {
            showGroupOperateFailedDialog(StringIds.pstn_group_create_failed, message.getResult());
        }
        blockingMessage = null;
    }

    /**
     * Creates the request without a timeout; createGroup adds the wait dialog. The conversation
     * user id is the service agent id, because the group has no id yet. blockingMessage is set so
     * handleCreateGroupAck can match the reply.
     */
    public void sendCreateGroupRequest(String groupName,
                                        ArrayList<ContactListItemModel> nameList, int groupType, String galdeRiaNumber, long agentUserId) {
        DTGroupCreateRequestMessage message = new DTGroupCreateRequestMessage();
        message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        message.groupName = groupName;
        message.ownerName = MyProfileManager.getMyProfile().getFullName();
        message.ownerLanguage = InviteUtil.getLanguageCode();
        ArrayList<DTGroupMember> memberList  = buildGroupMemberList(nameList,groupType);
        message.memberList = memberList;
        message.ownerGaldeRiaNumber = galdeRiaNumber;
        message.setConversationUserId(String.valueOf(agentUserId));
        message.setGroupFlag(0);
        message.setGroupChat(true);
        message.setGroupType(groupType);
        message.setGroupOwnderId(Long.parseLong(AppInfo.getInstance().getUserNumber()));
        message.setSenderId(AppInfo.getInstance().getUserNumber());
        // For every group type except 8, the owner's number must be one of the user's own, and it
        // is split into parts. The destination code is the country code digits followed by the
        // area code digits when the area code is non-zero. For example, country 1, area 415 and
        // number "14155550123" give destCode "1415" and remain 5550123. The number must start with
        // those digits.
        if(groupType != 8) {
            GaldeRiaItemOfMine item =GaldeRiaNumberManager.getInstance().findMineByNumber(galdeRiaNumber);
            message.ownerPnCC = item.getCountryCode();
            String destCode = String.valueOf(message.ownerPnCC) +
                    (item.getAreaCode() != 0 ? item.getAreaCode(): "");
            message.ownerPnDestCode = Integer.parseInt(destCode);
            message.ownerPnRemain = Long.parseLong(item.getPhoneNumber().substring(destCode.length()));
            message.setSrcRawId(galdeRiaNumber);
        } else {
            message.setSrcRawId(AppInfo.getInstance().getUserNumber());
        }
        blockingMessage = message;
        TpClient.getInstance().sendSMSGroupMessage(message);
    }




    /**
     * The dialog is hidden and an Offset carrying the group id is posted before any check, so
     * listeners hear about every ack, even stale or unmatched ones. Acks with no matching request
     * in requestMessages are dropped. Result 11 or 7 deletes the local group. A group id mismatch
     * or a newer local version ends handling.
     */
    public final void handleGetGroupBaseInfoAck(DTGetGroupBaseInfoAckMessage message) {
        TZLog.i(TAG, "handleGetGroupBaseInfoAckMessage = " + message.toString());
        hideLoadingDialog();
        Offset offset = new Offset();
        offset.offset = message.getGroupId();
        org.greenrobot.eventbus.EventBus.getDefault().post(offset);
        if(isMessageOutOfDate(message)) {
            return;
        }
        HybridGroup group = getGroup(message.getGroupId());
        DTGroupBaseMessage requestMessage = requestMessages.get(String.valueOf(message.getRequestMessageId()));
        if(requestMessage == null) {
            TZLog.e(TAG, "handleGetGroupBaseInfoAckMessage Can't find the request message groupId= "
                    +message.getGroupId() + " requestMsgId = "
                    + message.getRequestMessageId() + " ackedMsgId = " + message.getMsgId());
            return;
        }
        requestMessages.remove(String.valueOf(message.getRequestMessageId()));

        if(message.getResult() == 11 ||
                message.getResult() == 7) {
            //the group id is invalid.
            TZLog.i(TAG, "handleGetGroupBaseInfoAckMessage group groupid = " +
                    message.getGroupId() + " is dismissed or not found");
            if(group != null) {
                deleteGroup(group);
            }
            return;
        }

        DebugLogger.logFlag("groupId should equal",
                message.getGroupId() == requestMessage.getGroupId());
        if(message.getGroupId() != requestMessage.getGroupId()) {
            TZLog.e(TAG, "request message group id " + requestMessage.getGroupId()
                    + " not equal to acked message groupid = " + message.getGroupId());
            return;
        }

        // return when version code is stale.
        if(group != null && group.getGroupVersion() > message.getGroupVersionCode()) {
            TZLog.e(TAG, "handleGetGroupBaseInfoAckMessage local group version "
                    + group.getGroupVersion() + " >  message " + message.getGroupVersionCode());
            return;
        }

        // A fresh group replaces the local one completely. Only isFirstEnterChat is carried over
        // from the old object.
        HybridGroup group1 = new HybridGroup();
        DebugLogger.logFlag(" handleGetGroupBaseInfoAckMessage groupid should not equal to 0",
                message.getGroupId() != 0);
        group1.setGroupId(message.getGroupId());
        group1.setGroupName(message.getGroupName());
        group1.setGroupOwnerName(message.getOwnerName());
        group1.setGroupType(message.getGroupType());
        group1.setGroupOwnerId(message.getGroupOwnderId());
        group1.setGroupVersion(message.getGroupVersionCode());
        group1.setLatestGroupversion(message.getGroupVersionCode());
        group1.setGroupBackGroundUrl(message.getBackgroundImageUrl());
        if(group != null) {
            group1.isFirstEnterChat = group.isFirstEnterChat;
        }
        group1.setGroupFlag(message.getFlag());
        group1.setGroupStatus(message.getStatus());
        group1.setOwnerPrivateNumber(message.getOwnerPrivateNumber());
        boolean isIngroup = false;
        ArrayList<DTGroupMember> members = message.getMemberList();
        Iterator<DTGroupMember> iterator = members.iterator();
        while(iterator.hasNext()) {
            DTGroupMember member = iterator.next();
            TZLog.d(TAG, " group member = " + member.toString());
            HybridGroupMember groupMember = new HybridGroupMember();
            groupMember.setRawId(member.rawId);
            groupMember.setRawType(member.rawType);
            groupMember.setMemberFlag(member.memberFlag);
            groupMember.setMemberStatus(member.memberStatus);
            groupMember.setContactName(member.contactName);
            groupMember.setAliasName(member.aliasName);
            groupMember.setIsSuspend(member.isSuspend);
            groupMember.setMemberType(member.memberType);
            groupMember.setProfileName(member.profileName);
            groupMember.setUserId(member.userId);
            groupMember.setAppLevel(member.appLevel);
            // The user counts as a member when their user id is in the list, or, failing that,
            // when they own the group.
            if(member.userId == AppInfo.getInstance().getUserNumberLong()) {
                isIngroup = true;
            }
            group1.addSubUser(groupMember);
        }

        if(!isIngroup && AppInfo.getInstance().getUserNumberLong() ==  group1.getGroupOwnerId()) {
            isIngroup = true;
        }
        TZLog.i(TAG, " handleGetGroupBaseInfo isIngroup = " + isIngroup + " groupId = " + group1.getGroupId());

        // When addGroup refuses the group because memory holds a newer version, nothing is saved
        // and the conversation is left as is. A conversation with valid state 1 (the value
        // deleteGroup sets) is set back to 0.
        if(isIngroup) {
             if(addGroup(group1)) {
                 saveGroupToDb(group1);
                 ConversationManager.getInstance().updatePstnSmsGroupConversation(group1);
                 Conversation conversation = ConversationManager.getInstance().getConversationById(String.valueOf(message.getGroupId()));
                 if(conversation != null && conversation.getValidState() == 1) {
                     TZLog.d(TAG, " conversation is invalid make it valid again");
                     ConversationManager.getInstance().updateIsValidByConId(String.valueOf(message.getGroupId()), 0);
                 }

             }
        } else {
            // A group that no longer lists the user is deleted locally, while the logo download
            // and broadcasts below still run for the group built from the ack.
            if(group != null) {
                TZLog.i(TAG, "handleGetGroupBaseInfo Self is not in group longer delete the group " + group.getGroupId());
                deleteGroup(group);
            }
        }
        downloadGroupLogo(message, group1);
        TZLog.d(TAG, "handleGetGroupBaseInfo ack message send refresh group");
        sendGroupRefreshBroadcast(message.getGroupId());
        ConversationManager.getInstance().sendConversationChangedBroadcast(String.valueOf(message.getGroupId()));
    }


    /**
     * Asks the agent for this type's owned and participated groups. The request is stored so
     * handleGetOwnedParticipatedGroupListAck can match its reply.
     */
    public void sendGetOwnedGroupListRequest(int groupType, long groupAgentId) {
        DTGetOwnedParticipatedGroupListMessage message = new DTGetOwnedParticipatedGroupListMessage();
        message.setGroupType(groupType);
        message.setConversationUserId(String.valueOf(groupAgentId));
        message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        message.setAppLevel(1);
        requestMessages.put(message.getMsgId(), message);
        TpClient.getInstance().sendSMSGroupMessage(message);
    }

    /**
     * Only unknown ids lead to a placeholder, at version -1 with latest 0. Since -1 < 0, the next
     * checkAndRequestGroupInfo fetches its base info. Known groups are left alone.
     */
    public final void handleGetOwnedParticipatedGroup(long groupId,int groupType) {
        TZLog.d(TAG, "handleGetOwnedParticipatedGroup groupId = " + groupId +
                " groupType = " + groupType + " mGetOwnedGroupFlag = " + this.ownedGroupFlag);
        HybridGroup group = getGroup(groupId);
        if(group == null) {
            DebugLogger.logFlag(" handleGetOwnedParticipatedGroup groupid should great than 0", groupId > 0);
            HybridGroup hybridGroup = new HybridGroup();
            hybridGroup.setGroupId(groupId);
            hybridGroup.setGroupVersion(-1);
            hybridGroup.setLatestGroupversion(0);
            hybridGroup.setGroupType(groupType);
            if(addGroup(hybridGroup)) {
                saveGroupToDb(hybridGroup);
            }
        }
    }


    /**
     * The member is given as raw type 2 with the phone number as raw id. The request is stored so
     * handleGroupMemberActivatedAck can find it by request id.
     */
    public void sendGroupMemberActivatedNotify(String phoneNumber, long groupAgentId, int groupType) {
        DTGroupMemberActivatedNotifyMessage message = new DTGroupMemberActivatedNotifyMessage();
        message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        message.setConversationUserId(String.valueOf(groupAgentId));
        message.setGroupId(groupType);
        message.setGroupType(groupType);
        message.setMemberRawType(2);
        message.setMemberRawId(phoneNumber);
        TpClient.getInstance().sendSMSGroupMessage(message);
        TZLog.i(TAG, "sendGroupMemberActivatedNotifyMessage phoneNumber " + phoneNumber +
                " groupAgentId = " + groupAgentId + " groupType = " + groupType);
        requestMessages.put(message.getMsgId(), message);
    }

    /**
     * Merges the owned and participated ids. Null lists count as empty. Placeholders are added
     * before checkGroupsDismissed runs, so new ids are not removed. For example, with local type-7
     * groups 10 and 11 and a reply of [11, 12], group 12 is added and then refreshed, and group 10
     * is deleted. The type's flag bit is then set and saved.
     */
    public final void handleGetOwnedParticipatedGroupListAck(DTGetOwnedParticipatedGroupListAckMessage message) {
        TZLog.i(TAG, " handleGetOwnedParticipatedGroupListAckMessage " + message.toString());
        DTMessage requestMessage = requestMessages.get(message.getRequestMessageId());
        if(requestMessage == null) {
            TZLog.e(TAG, "handleGetOwnedParticipatedGroupListAckMessage Can't find the request message groupId= "
                    +message.getGroupId() + " requestMsgId = "
                    + message.getRequestMessageId() + " ackedMsgId = " + message.getMsgId());
            return;
        }
        ArrayList<Long> ownedGroupIds = message.getOwnedGroupList();
        ArrayList<Long> activeGroupIds = new ArrayList<>();
        if(ownedGroupIds != null) {
            activeGroupIds.addAll(ownedGroupIds);
        }
        ArrayList<Long> participatedGroupIds = message.getParticipatedGroupList();
        if(participatedGroupIds != null) {
            activeGroupIds.addAll(participatedGroupIds);
        }
        Iterator<Long> iterator = activeGroupIds.iterator();
        while(iterator.hasNext()) {
            Long groupId = iterator.next();
            TZLog.d(TAG, "handleGetOwnedParticipatedGroupListAckMessage  groupId = " + groupId +
                    " groupType = " + message.getGroupType());
            handleGetOwnedParticipatedGroup(groupId, message.getGroupType());
        }
        checkAndRequestGroupInfo(message.getGroupType());
        updateOwnedGroupFlag(message.getGroupType());
        checkGroupsDismissed(activeGroupIds, message.getGroupType());
    }

    /**
     * Reports a member status change for one group, always naming the user's own user id. The
     * request is stored so handleNotifyGroupMemberStatusChangedAck can apply the change locally
     * once the server confirms.
     */
    public final void sendMemberStatusChangedNotify(String phoneNumber, int memberRawType, int numberStatusChagnedType,
                                       HybridGroup group) {
        TZLog.i(TAG, "sendNotifyMemberStatusChangedMessage phoneNumber = " + phoneNumber +
                " numberStatusChagnedType = " + numberStatusChagnedType + " groupId = "+ group.getGroupId());
        DTGroupMemberStatusChangedNotifyMessage message = new DTGroupMemberStatusChangedNotifyMessage();
        fillCommonGroupMessageInfo(message, group);
        message.setMemberRawId(phoneNumber);
        message.setMemberRawType(memberRawType);
        message.setMemberStatus(numberStatusChagnedType);
        message.setMemberUserId(AppInfo.getInstance().getUserNumberLong());
        TpClient.getInstance().sendSMSGroupMessage(message);
        requestMessages.put(message.getMsgId(), message);
    }

    /**
     * Stale and foreign acks are handled as in the other ack handlers. Only result 0 deletes the
     * local group; the error dialogs do not trigger a refresh.
     */
    public final void handleGroupDismissAck(DTGroupAckMessage message) {
        TZLog.i(TAG, "handleGroupDismissAckMessage "+ message.toString());
        if(isMessageOutOfDate(message)) {
            TZLog.i(TAG, "Message is out of date " + message.getMsgId());
            return;
        }
        HybridGroup group = getGroup(message.getGroupId());
        if(!isAckMessageSentBySelf(message)) {
            saveGroupVersionAndRequestInfo(group, message);
            return;
        }
        hideLoadingDialog();
        if(message.getResult() == 0) {
            deleteGroup(group);
        } else if (message.getResult() == 11 ||
                message.getResult() == 7 ||
                message.getResult() == 10 ||
                message.getResult() == 8) {
            showGroupErrorDialog(message.getResult());
        } else {
            showGroupOperateFailedDialog(StringIds.pstn_group_delete_group_failed, message.getResult());
        }
        blockingMessage = null;
    }

    /**
     * The extra holds the affected group id. onGroupsRead sends 0 after a bulk load.
     */
    public final void sendGroupRefreshBroadcast(long groupId) {
        Intent intent = new Intent(BroadcastActions.GROUP_REFRESH);
        intent.putExtra("groupId", groupId);
        DTApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Another client dismissed the group. It is deleted locally unless the broadcast is stale or
     * the group is unknown.
     */
    public final void handleGroupDismissedBroadcast(DTGroupDismissedBroadcastMessage message) {
        TZLog.i(TAG, "handleGroupDismissedBroadcastMessage " + message.toString());
        if(isMessageOutOfDate(message)) {
            TZLog.i(TAG, "Message is out of date " + message.getMsgId());
            return;
        }
        HybridGroup group = getGroup(message.getGroupId());
        if(group == null) {
            DebugLogger.logFlag("handleGroupMemberKickedOffNotifyMessage group shoudl exist", false);
            TZLog.e(TAG, "handleGroupMemberKickedOffNotifyMessage group not exist");
            return;
        }
        deleteGroup(group);
    }

    public void sendSmsMmsMessage(DTSmsMmsMessage message) {
        messageHandler.sendSmsMms(message);
    }

    /**
     * For an unknown group it asks for the type's owned list again instead of base info. For a
     * known group the flag takes effect at once, then the latest version is raised and a refresh
     * requested.
     */
    public final void handleGroupFlagUpdateBroadcast(DTGroupFlagUpdateBroadcastMessage message) {
        TZLog.i(TAG, "handleGroupFalgUpdateBroadcastMessage  " + message.toString());
        if(isMessageOutOfDate(message)) {
            return;
        }
        HybridGroup group = getGroup(message.getGroupId());
        if(group == null) {
            DebugLogger.logFlag("handleGroupFalgUpdateBroadcastMessage group shoudl exist", false);
            TZLog.e(TAG, "handleGroupFalgUpdateBroadcastMessage group not exist");
            requestOwnedGroupList(message.getGroupType());
            return;
        }

        TZLog.i(TAG, "handleGroupFalgUpdateBroadcastMessage groupFlag = " +message.getGroupFlag());
        group.setGroupFlag(message.getGroupFlag());
        group.setLatestGroupversion(message.getGroupVersionCode());
        groupStorage.saveGroupRecord(group);
        refreshGroupBaseInfo(message.getGroupId(), message.getGroupType(), message.getGroupVersionCode());
    }

    public void sendSmsTextMessage(DtSmsTextMessage message) {
        TZLog.i(TAG, "sendSmsTextMessage message = " + message.toString());
        messageHandler.sendSmsText(message);
    }


    /**
     * Codes 7, 11, 8 and 10 show the error dialog and refresh the group. The ack goes to
     * messageHandler whatever its result.
     */
    public final void handleGroupIMAck(DTGroupAckMessage message) {
        if(message.getResult() == 7 ||
                message.getResult() == 11 ||
                message.getResult() == 8 ||
                message.getResult() == 10) {
            TZLog.e(TAG, "handleGroupIMAckMessage result = " + message.getResult());
            showGroupErrorDialog(message.getResult());
            saveGroupVersionAndRequestInfo(getGroup(message.getGroupId()), message);
        }
        messageHandler.onGroupAckReceived(message);
    }


    /**
     * The mask picks which flag bits change and the flag gives their new values. The caller
     * provides any timeout; blockingMessage lets handleUpdateGroupFlagAck recognise the reply.
     */
    public final void sendUpdateGroupFlag(HybridGroup group, long mask,long flag) {
        DTGroupUpdateFlagMessage message = new DTGroupUpdateFlagMessage();
        fillCommonGroupMessageInfo(message, group);
        message.setMask(mask);
        message.setFlag(flag);
        TpClient.getInstance().sendSMSGroupMessage(message);
        blockingMessage = message;
    }

    /**
     * Echoes of the user's own messages are ignored. For group type 7 with an unknown group, only
     * a placeholder and a refresh happen and the message is not delivered. A known group that is
     * behind is refreshed, but the message is still delivered.
     */
    public final void handleGroupIMMessage(DTGroupIMMessage message) {
        TZLog.d(TAG, "handleGroupIMMessage senderUserId = " + message.getSenderUserId());
        if(message.getSenderUserId() == AppInfo.getInstance().getUserNumberLong()) {
            return;
        }
        if(message.getGroupType() == 7) {
            HybridGroup group = getGroup(message.getGroupId());
            if(group == null) {
                saveGroupVersionAndRequestInfo(group, message);
                return;
            }
            if(group.getGroupVersion() < message.getGroupVersionCode()) {
                TZLog.i(TAG, "handleGroupIMMessage message local group version " + group.getGroupVersion() + " < version in message" +
                        message.getGroupVersionCode());
                saveGroupVersionAndRequestInfo(group, message);
            }
            messageHandler.onGroupIMReceived(message);
        } else if(message.getGroupType() == 9) {
            DebugLogger.logObject("Inner msg obj should not be null", message.getMsgObj());
            DtSmsToPstnMessage pstnMessage = (DtSmsToPstnMessage)message.getMsgObj();
            pstnMessage.setMsgFlag(message.getMsgFlag());
            pstnMessage.setMsgTime(message.getMsgTime());
            String senderUserId = message.getSrcRawId();
            String receiverUserId = message.getTargetRawId();
            TZLog.i(TAG, "handle sms broad cast message srcRawId = " + message.getSrcRawId() + " targetPhoneNumber = " + receiverUserId);
            if(message.getSrcRawId().equals(receiverUserId)) {
                pstnMessage.setMsgIsSync(BOOL.TRUE);
            } else {
                pstnMessage.setMsgIsSync(BOOL.FALSE);
                String temp = senderUserId;
                senderUserId = receiverUserId;
                receiverUserId = temp;
            }
            pstnMessage.setGaldeRiaNumber(senderUserId);
            ArrayList<String> paramList = new ArrayList<String>();
            paramList.add(receiverUserId);
            pstnMessage.setTargetPhoneNumberList(paramList);
            SmsManager.getInstance().onReceiveSmsToPstnMessage(pstnMessage);
        } else if(message.getGroupType() == 8) {
            DebugLogger.logObject("Inner msg obj should not be null", message.getMsgObj());
            DTMessage innerMsgObj = message.getMsgObj();
            TZLog.i(TAG,"Receive InAppBroadcast message innerMsg Obj " + innerMsgObj.toString());
            String senderId = message.getSrcRawId();
            String receiverId = message.getTargetRawId();
            DebugLogger.logObject("senderuserId should not be null", senderId);
            TZLog.d(TAG, "senderUserId = " + senderId + " targetUserId = " + receiverId);
            innerMsgObj.setConversationUserId(senderId);
            innerMsgObj.setConversationId(senderId);
            innerMsgObj.setSenderId(senderId);
            innerMsgObj.setConversationType(0);
            innerMsgObj.setGroupChat(false);
            innerMsgObj.setMsgFlag(message.getMsgFlag());
            innerMsgObj.setMsgTime(message.getMsgTime());
            innerMsgObj.setIsRead(BOOL.FALSE);
            DtMessageSenderInfo senderInfo = new DtMessageSenderInfo();
            senderInfo.setUserId(Long.valueOf(senderId));
            senderInfo.setCountryCode((short) 0);
            innerMsgObj.setMessageSenderInfo(senderInfo);
            if (innerMsgObj.getMsgType() == 1) {
                innerMsgObj.setMsgState(11);
            } else if(innerMsgObj.getMsgType() == 340) {
                ConversationManager.getInstance().handleRecallMessage(innerMsgObj);
                return;
            } else {
                innerMsgObj.setMsgState(8);
            }
            TZLog.d(TAG, "innermsgObj type is " + innerMsgObj.getMsgType());
            ConversationManager.getInstance().handleMessage(innerMsgObj);
            UserProfileManager.getInstance().handleMessage(innerMsgObj);
        }
    }

    /**
     * The wait dialog is registered before sending. blockingMessage is set after the send, so
     * handleSetGroupChatBackgroundAck can match the reply.
     */
    public void setChatBackground(long groupId, String bgName) {
        TZLog.i(TAG, "setChatBackground groupId = " + groupId + " backgroundName = " + bgName);
        HybridGroup group = getGroup(groupId);
        if(group == null) {
            TZLog.e(TAG, "setChatBackground group is null");
            return;
        }

        runWithTimeoutAlert(new Runnable() {
            @Override
            public void run() {
                showGroupOperateFailedDialog(StringIds.pstn_group_update_group_info_failed, -99L);
                blockingMessage = null;
            }
        });
        DTGroupSetChatBackgroudMessage message = new DTGroupSetChatBackgroudMessage();
        fillCommonGroupMessageInfo(message, group);
        message.setBackgroundName(bgName);
        TpClient.getInstance().sendSMSGroupMessage(message);
        blockingMessage = message;
    }

    /**
     * No staleness check. The request is found by request id, removed, and its cached activation
     * for type 7 dropped. The type-7 owned bit is then cleared and the list fetched again.
     */
    public final void handleGroupMemberActivatedAck(DTGroupAckMessage message) {
        TZLog.i(TAG, "handleGroupMemberActivatedAckMessage "+ message.toString());
        DTGroupMemberActivatedNotifyMessage memberActivatedNotifyMessage = (DTGroupMemberActivatedNotifyMessage)
                requestMessages.get(String.valueOf(message.getRequestMessageId()));
        if(memberActivatedNotifyMessage == null) {
            TZLog.e(TAG, "handleGroupMemberActivatedAckMessage can't find the request message");
            return;
        }
        requestMessages.remove(memberActivatedNotifyMessage.getMsgId());
        groupCache.removeActivatedAction(memberActivatedNotifyMessage.getMemberRawId(), 7);
        clearOwnedSmsFlag();
        requestOwnedGroupList(7);
    }

    /**
     * Gives each message a new id and addresses it to the group id. The sender identity comes from
     * the group's self member. With no self member it falls back to the account number with raw
     * type 1.
     */
    public final void fillCommonGroupMessageInfo(DTGroupBaseMessage msg, HybridGroup group) {
        msg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        msg.setConversationUserId(String.valueOf(group.getGroupId()));
        msg.setGroupChat(true);
        msg.setGroupId(group.getGroupId());
        msg.setGroupType(group.getGroupType());
        msg.setGroupFlag(group.getGroupFlag());
        HybridGroupMember groupMember = group.getSelf();
        DebugLogger.logObject("setCommonGroupMessageInfo gorupMember should not be null", groupMember);
        if(groupMember != null) {
            msg.setRawType(groupMember.getRawType());
            msg.setSrcRawId(groupMember.getRawId());
        } else {
            msg.setSrcRawId(AppInfo.getInstance().getUserNumber());
            msg.setRawType(1);
        }
    }

    /**
     * No staleness check. An unknown group gets a placeholder at version -1 that keeps the owner
     * name, type and flag from the notice. The group is then always refreshed and a conversation
     * marked invalid (state 1) made valid again before the notice is shown.
     */
    public final void handleGroupMemberAddedNotify(DTGroupMemberAddedNotifyMessage message) {
        TZLog.i(TAG, "handleGroupMemberAddedNotifyMessage = " + message.toString());
        HybridGroup group  = getGroup(message.getGroupId());
        if(group != null) {
            TZLog.i(TAG, "handleGroupMemberAddedNotifyMessage group is not null");
        } else {
            //group Doesn't exist
            group = new HybridGroup();
            DebugLogger.logFlag("handleGroupMemberAddedNotifyMessage group should great than 0", message.getGroupId() > 0);
            DebugLogger.logFlag("handleGroupMemberAddedNotifyMessage group version code should great than 0",
                    message.getGroupVersionCode() > 0);
            group.setLatestGroupversion(message.getGroupVersionCode());
            group.setGroupVersion(-1);
            group.setGroupOwnerName(message.getOwnerName());
            group.setGroupType(message.getGroupType());
            group.setGroupId(message.getGroupId());
            group.setGroupFlag(message.getGroupFlag());
            if(addGroup(group)) {
                saveGroupToDb(group);
            }
        }
        refreshGroupBaseInfo(message.getGroupId(), message.getGroupType(), message.getGroupVersionCode());
        Conversation conversation = ConversationManager.getInstance().getConversationById(String.valueOf(message.getGroupId()));
        if(conversation != null && conversation.getValidState() == 1) {
            TZLog.d(TAG, " conversation is invalid make it valid again");
            ConversationManager.getInstance().updateIsValidByConId(String.valueOf(message.getGroupId()), 0);
        }
        ConversationManager.getInstance().onReceivePstnGroupMemberAdded(message, message.getOwnerName());
    }


    /**
     * Group types other than 7, 8 and 9 change no bit but still trigger a save.
     */
    public final void updateOwnedGroupFlag(int groupType) {
        if(groupType == 9) {
            this.ownedGroupFlag |= HAS_GET_OWNED_SMS_BROAD_CAST;
        } else if(groupType == 7) {
            this.ownedGroupFlag |= HAS_GET_OWNED_PSTN;
        } else if(groupType == 8) {
            this.ownedGroupFlag |= HAS_GET_OWNED_APP_BROAD_CAST;
        }
        saveGroupPrefs();
    }

    /**
     * A stale broadcast is dropped. An unknown group or member leads to a refresh instead.
     * Otherwise the alias is saved and the version checked. The old and new display names are
     * passed to the conversation as a JSON string under the message's name keys.
     */
    public final void handleGroupMemberAliasNameChanged(DTGroupMemberAliasNameChangedBroadcastMessage message) {
        TZLog.i(TAG, "handleGroupMemberAliasNameChangedBroadcastMessage " +  message.toString());
        if(isMessageOutOfDate(message)) {
            TZLog.i(TAG, "Message is out of date " + message.getMsgId());
            return;
        }
        HybridGroup group = getGroup(message.getGroupId());
        if(group == null) {
            TZLog.e(TAG,"handleGroupMemberAliasNameChangedBroadcastMessage can't find group groupId = " + message.getGroupId());
            saveGroupVersionAndRequestInfo(group, message);
            return;
        }

        HybridGroupMember member = group.getGroupMemberByRawId(message.getMemberRawId());
        if(member != null) {
            String oldName = member.getDisplayName();
            member.setAliasName(message.getAliasName());
            groupStorage.saveGroupMemberAsync(member, group.getGroupId());
            checkGroupNeedUpdate(group, message.getGroupVersionCode());
            groupStorage.saveGroupRecord(group);
            TZLog.d(TAG, "oldName = " + oldName + " newName = " + message.getAliasName());
            try {
                JSONObject broadCast = new JSONObject();
                broadCast.put(DTGroupMemberAliasNameChangedBroadcastMessage.OLD_NAME, oldName);
                broadCast.put(DTGroupMemberAliasNameChangedBroadcastMessage.NEW_NAME, message.getAliasName());
                ConversationManager.getInstance().onReceivePstnGroupMemberAdded(message, broadCast.toString());
            } catch (Exception e) {
                TZLog.e(TAG,"handleGroupMemberAliasNameChangedBroadcastMessage e = " + e.getMessage());
                DebugLogger.logFlag(" exception e " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e), false);
            }
        } else {
            TZLog.e(TAG,"Can not find the gorup member " + message.getMemberRawId());
            saveGroupVersionAndRequestInfo(group, message);
        }
    }

    /**
     * Clears bit 0 only, so 7 becomes 6. It is saved at once, so checkOwnedGroupFlags asks for the
     * type-7 list again at the next login even if the app restarts first.
     */
    public final void clearOwnedSmsFlag() {
        TZLog.d(TAG,"setHasNotGetOwnedSmsFlag flag = " + this.ownedGroupFlag);
        this.ownedGroupFlag &= ~HAS_GET_OWNED_PSTN;
        TZLog.d(TAG,"after setHasNotGetOwnedSmsFlag flag = " + this.ownedGroupFlag);
        saveGroupPrefs();
    }

    /**
     * No staleness check. The member is un-suspended, not re-added. The group refresh broadcast is
     * sent only for groups saved in the friend list; the conversation broadcast is always sent.
     */
    public final void handleGroupMemberComeback(DTGroupMemberComebackBroadcastMessage message) {
        TZLog.i(TAG, "handleGroupMemberComebackBroadcastMessage " + message.toString());
        HybridGroup group = getGroup(message.getGroupId());
        if(group == null) {
            TZLog.e(TAG,"handleGroupMemberComebackBroadcastMessage can't find group groupId = " + message.getGroupId());
            saveGroupVersionAndRequestInfo(group, message);
            return;
        }
        HybridGroupMember member = group.getGroupMemberByRawId(message.getComebackMemberRawId());
        DebugLogger.logObject("handleGroupMemberComebackBroadcastMessage groupMember should not null groupId = "
                + group.getGroupId(),member);
        if(member != null) {
            member.setIsSuspend(false);
            groupStorage.saveGroupMemberAsync(member, group.getGroupId());
            ConversationManager.getInstance().sendConversationChangedBroadcast(String.valueOf(group.getGroupId()));
            if(group.isGroupSaveInFriendList()) {
                sendGroupRefreshBroadcast(message.getGroupId());
            }
            ConversationManager.getInstance().onReceivePstnGroupMemberAdded(message, member.getDisplayName());
            checkGroupNeedUpdate(group, message.getGroupVersionCode());
            groupStorage.saveGroupRecord(group);
        } else {
            TZLog.i(TAG, " handleGroupMemberComebackBroadcastMessage can't find member rawId  " + message.getComebackMemberRawId());
            saveGroupVersionAndRequestInfo(group, message);
        }
    }

    /**
     * Same pattern as setChatBackground: timeout first, then send, then blockingMessage so
     * handleSetGroupLogoImageAck matches the reply.
     */
    public void setLogoImage(long groupId, String smallImageUrl, String bigImageUrl) {
        TZLog.i(TAG, "setLogoImage groupId = " + groupId + " smallIamgeurl = "
                 + smallImageUrl + " bigImageUrl = " + bigImageUrl);
        HybridGroup group = getGroup(groupId);
        if(group == null) {
            TZLog.e(TAG, "setChatBackground group is null");
            return;
        }

        runWithTimeoutAlert(new Runnable() {
            @Override
            public void run() {
                showGroupOperateFailedDialog(StringIds.pstn_group_update_group_info_failed, -99L);
                blockingMessage = null;
            }
        });
        DTGroupSetLogoImageMessage message = new DTGroupSetLogoImageMessage();
        fillCommonGroupMessageInfo(message, group);
        message.setSmallImageUrl(smallImageUrl);
        message.setBigImageUrl(bigImageUrl);
        TpClient.getInstance().sendSMSGroupMessage(message);
        blockingMessage = message;
    }

    /**
     * The notice uses the member's display name before the member is removed. Removal matches both
     * raw id and raw type. An unknown group or member leads to a refresh instead.
     */
    public final void handleGroupMembersKickedOff(DTGroupMembersKickedOffBroadcastMessage message) {
        TZLog.i(TAG, "handleGroupMemberKickedOffBroadcastMessage " + message.toString());
        if(isMessageOutOfDate(message)) {
            TZLog.i(TAG, "Message is out of date " + message.getMsgId());
            return;
        }
        HybridGroup group = getGroup(message.getGroupId());
        if(group == null) {
            TZLog.e(TAG, "handleGroupMemberKickedOffBroadcastMessage group not exist");
            saveGroupVersionAndRequestInfo(group, message);
            return;
        }
        HybridGroupMember kickOffmember = group.getGroupMemberByRawId(message.getKickedOffMemberRawId());
        if(kickOffmember == null) {
            TZLog.e(TAG, "handleGroupMemberKickedOffBroadcastMessage can't find member of rawId = " + message.getKickedOffMemberRawId());
            saveGroupVersionAndRequestInfo(group, message);
            return;
        }
        ConversationManager.getInstance().onReceivePstnGroupMemberAdded(message, kickOffmember.getDisplayName());
        group.removeGroupMemberByRawIdAndType(message.getKickedOffMemberRawId(),
                message.getKickedOffMemberRawType());
        checkGroupNeedUpdate(group, message.getGroupVersionCode());
        groupStorage.saveGroupRecord(group);
        groupStorage.deleteGroupMemberAsync(group.getGroupId(), kickOffmember);
        if(group.isGroupSaveInFriendList()) {
            TZLog.d(TAG, "handleGetGroupBaseInfo ack message send refresh group");
            sendGroupRefreshBroadcast(message.getGroupId());
        }
        ConversationManager.getInstance().removePstnGroupMember(kickOffmember, group.getGroupId());
        ConversationManager.getInstance().sendConversationChangedBroadcast(String.valueOf(group.getGroupId()));

    }

    /**
     * Only codes 11 and 7 (group-inactive text) and 8 and 10 (member-no-longer-in-group text) show
     * a dialog. With no live activity, or an activity that is finishing, nothing is shown.
     */
    public final void showGroupErrorDialog(long result) {
        Activity currentActivity = DTApplication.getInstance().getDtActivity();
        if (currentActivity == null || currentActivity.isFinishing()) {
            return;
        }
        String errorMsg = null;
        if(result == 11 || result == 7) {
            errorMsg = currentActivity.getString(StringIds.pstn_group_inactive);
        } else if (result == 8 || result == 10)  {
            errorMsg = currentActivity.getString(StringIds.pstn_group_member_no_longer_in_group);
        } else {
            return;
        }

        if(errorMsg == null) {
            return;
        }
        CustomDialog.createWithNoteAndPrimaryButton(currentActivity,
                currentActivity.getResources().getString(StringIds.warning), errorMsg, null,
                currentActivity.getResources().getString(StringIds.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * GroupStorage calls this after readGroupsAsync. Each stored group goes through addGroup, so a
     * copy older than one already in memory is kept out. When logged in, every group behind its
     * latest version is refreshed. One broadcast with id 0 is sent if any loaded group is saved in
     * the friend list.
     */
    @Override
    public void onGroupsRead(ArrayList<HybridGroup> groupList) {
        TZLog.i(TAG,"onLoadGroupDataComplete group size = " + groupList.size());
        boolean group_show_local = false;
        for(HybridGroup group : groupList) {
           if(group.isGroupSaveInFriendList()) {
               group_show_local = true;
           }
           addGroup(group);
        }
        if(AppConnectionManager.getInstance().isLogined()) {
            checkAndRequestGroupInfo(0);
        }

        if(group_show_local) {
            TZLog.d(TAG, "onLoadGroupDataComplete send refresh group");
            sendGroupRefreshBroadcast(0);
        }
    }

    /**
     * The user was removed from the group, so the whole local group is deleted after the notice is
     * added to the conversation.
     */
    public final void handleGroupMemberKickedOffNotify(DTGroupMemberKickedOffNotifyMessage message) {
        TZLog.i(TAG, "handleGroupMemberKickedOffNotifyMessage " + message.toString());
        if(isMessageOutOfDate(message)) {
            TZLog.i(TAG, "Message is out of date " + message.getMsgId());
            return;
        }
        HybridGroup group = getGroup(message.getGroupId());
        if(group == null) {
            DebugLogger.logFlag("handleGroupMemberKickedOffNotifyMessage group shoudl exist", false);
            TZLog.e(TAG, "handleGroupMemberKickedOffNotifyMessage group not exist");
            saveGroupVersionAndRequestInfo(group, message);
            return;
        }
        ConversationManager.getInstance().onReceivePstnGroupMemberAdded(message, "");
        deleteGroup(group);
    }


    /**
     * The generic message is formatted with the action text and the result code. Timeout callers
     * pass -99.
     */
    public void showGroupOperateFailedDialog(int actionStringId, long endout) {
        Activity currentActivity = DTApplication.getInstance().getDtActivity();
        if (currentActivity == null || currentActivity.isFinishing()) {
            return;
        }
        String actionString = currentActivity.getString(actionStringId);
        CustomDialog.createWithNoteAndPrimaryButton(currentActivity,
                currentActivity.getResources().getString(StringIds.warning),
                currentActivity.getResources().getString(StringIds.pstn_group_operate_failed,actionString,
                        endout),null,
                currentActivity.getResources().getString(StringIds.close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * No staleness check. A leaving member is marked suspended, not removed, so a later comeback
     * can clear the mark.
     */
    public final void handleGroupMemberLeave(DTGroupMemberLeaveBroadcastMessage message) {
        TZLog.i(TAG, "handleGroupMemberLeaveBroadcastMessage " + message.toString());
        HybridGroup group = getGroup(message.getGroupId());
        if(group == null) {
            TZLog.e(TAG,"handleGroupMemberLeaveBroadcastMessage can't find group groupId = " + message.getGroupId());
            saveGroupVersionAndRequestInfo(group, message);
            return;
        }
        HybridGroupMember member = group.getGroupMemberByRawId(message.getLeaveMemberRawId());
        DebugLogger.logObject("handleGroupMemberLeaveBroadcastMessage groupMember should not null groupId = "
                + group.getGroupId(),member);
        if(member != null) {
            member.setIsSuspend(true);
            groupStorage.saveGroupMemberAsync(member, group.getGroupId());
            ConversationManager.getInstance().sendConversationChangedBroadcast(String.valueOf(group.getGroupId()));
            if(group.isGroupSaveInFriendList()) {
                sendGroupRefreshBroadcast(message.getGroupId());
            }
            ConversationManager.getInstance().onReceivePstnGroupMemberAdded(message, member.getDisplayName());
            checkGroupNeedUpdate(group, message.getGroupVersionCode());
            groupStorage.saveGroupRecord(group);
        } else {
            TZLog.i(TAG, " handleGroupMemberLeaveBroadcastMessage can't find member rawId  " + message.getLeaveMemberRawId());
            saveGroupVersionAndRequestInfo(group, message);
        }
    }

    /**
     * Shows the wait dialog; the runnable runs only if the dialog times out, and hideLoadingDialog
     * cancels the dialog when the ack arrives. Without a current activity there is neither dialog
     * nor timeout, and blockingMessage stays set until an ack clears it.
     */
    public final void runWithTimeoutAlert(final Runnable action) {
        DTActivity currentActivity = DTApplication.getInstance().getDtActivity();
        DebugLogger.logObject("currentActivity should not be null", currentActivity);
        if(currentActivity != null) {
            currentActivity.showDialogWithCallback(StringIds.wait, new DTActivity.TimeoutListener() {
                @Override
                public void onTimeout() {
                    action.run();
                }
            });
        }
    }

    /**
     * checkGroupNeedUpdate runs first and has side effects. With a gap of 2 or more it has already
     * requested a refresh, and the following saveGroupVersionAndRequestInfo asks for the same
     * version, which refreshGroupBaseInfo suppresses. Without a gap it has adopted the message
     * version. Statuses 6 and 8 then remove the member, statuses 5 and 7 attach the user's own id
     * to it, and other statuses change only the version.
     */
    public final void handleGroupMemberStatusChanged(DTGroupMemberStatusChangedNotifyMessage message) {
        HybridGroup group = getGroup(message.getGroupId());
        if(group == null) {
            TZLog.e(TAG, "handleGroupMemberStatusChanged can't find group " + message.getGroupId());
            saveGroupVersionAndRequestInfo(group, message);
            return;
        }

        boolean needUpdate = checkGroupNeedUpdate(group, message.getGroupVersionCode());
        TZLog.i(TAG, "handleGroupMemberStatusChanged member status " + message.getMemberStatus() +
       " need update " + needUpdate);
        if(message.getMemberStatus() == 6 || message.getMemberStatus() == 8) {
            if(needUpdate) {
                saveGroupVersionAndRequestInfo(group, message);
            } else {
                //delete the group member from group
                HybridGroupMember member = group.getGroupMemberByRawId(message.getMemberRawId());
                DebugLogger.logObject("Group member should not be null " + message.getMemberRawId(), member);
                if(member != null) {
                    group.removeGroupMemberByRawIdAndType(message.getMemberRawId(), message.getMemberRawType());
                    groupStorage.saveGroupRecord(group);
                    groupStorage.deleteGroupMemberAsync(group.getGroupId(), member);
                } else {
                    TZLog.e(TAG, "Can't find group member rawId = " + message.getMemberRawId());
                }
            }
        } else if(message.getMemberStatus() == 5 ||
        message.getMemberStatus() == 7) {
            if(needUpdate) {
                saveGroupVersionAndRequestInfo(group, message);
            } else {
                HybridGroupMember member = group.getGroupMemberByRawId(message.getMemberRawId());
                DebugLogger.logObject("Group member should not be null " + message.getMemberRawId(), member);
                if(member != null) {
                    member.setUserId(AppInfo.getInstance().getUserNumberLong());
                    member.setMemberType(1);
                    groupStorage.saveGroupRecord(group);
                    groupStorage.saveGroupMemberAsync(member, message.getGroupId());
                } else {
                    TZLog.e(TAG, "handleGroupMemberStatusChanged Can't find group member rawId = " + message.getMemberRawId());
                }
            }
        }
    }

    /**
     * Passes the group id and display name to GroupStorage, which writes them in the background.
     */
    public void updateGroupDisplayName(long groupId, String displayName) {
        groupStorage.updateApplyFlagAsync(groupId, displayName);
    }

    /**
     * Each cast assumes the message type number matches the message class. Types not listed are
     * ignored.
     */
    public void handleGroupMessage(DTGroupBaseMessage message) {
        TZLog.i(TAG,"handle group message msgType = " +message.getMsgType());
        if(8300 == message.getMsgType()) {
            handleGroupMemberAddedNotify((DTGroupMemberAddedNotifyMessage)message);
        } else if(8206 == message.getMsgType()) {
            handleGetGroupBaseInfoAck((DTGetGroupBaseInfoAckMessage)message);
        } else if (8210 == message.getMsgType()) {
            handleGetOwnedParticipatedGroupListAck((DTGetOwnedParticipatedGroupListAckMessage)message);
        } else if(8314 == message.getMsgType()) {
            handleGroupFlagUpdateBroadcast((DTGroupFlagUpdateBroadcastMessage)message);
        } else if(8392 == message.getMsgType()) {
            handleGroupIMMessage((DTGroupIMMessage)message);
        } else if(8393 == message.getMsgType()) {
            handleGroupIMAck((DTGroupAckMessage)message);
        } else if(8308 == message.getMsgType()) {
            handleGroupNewMembersAdded((DTGroupNewMembersAddedBroadcastMessage)message);
        } else if(8310 == message.getMsgType()) {
            handleGroupMembersKickedOff((DTGroupMembersKickedOffBroadcastMessage)message);
        } else if(8298 == message.getMsgType()) {
            handleGroupMemberKickedOffNotify((DTGroupMemberKickedOffNotifyMessage)message);
        } else if(8306 == message.getMsgType()) {
            handleGroupDismissedBroadcast((DTGroupDismissedBroadcastMessage)message);
        } else if(8204 == message.getMsgType()) {
            handleLeaveGroupAck((DTGroupAckMessage)message);
        } else if(8302 == message.getMsgType()) {
            handleWelcomeMemberComeback((DTGroupWelcomeMemberComebackMessage)message);
        } else if(8292 == message.getMsgType()) {
            handleGroupMemberLeave((DTGroupMemberLeaveBroadcastMessage)message);
        } else if(8294 == message.getMsgType()) {
            handleGroupMemberComeback((DTGroupMemberComebackBroadcastMessage)message);
        } else if(8198 == message.getMsgType()) {
            handleAddMemberAck((DTGroupAckMessage)message);
        } else if(8316 == message.getMsgType()) {
            handleGroupVirtualNumberExpired(message);
        } else if(8196 == message.getMsgType()) {
            handleGroupDismissAck((DTGroupAckMessage)message);
        } else if(8200 == message.getMsgType()) {
            handleKickoffMemberAck((DTGroupAckMessage)message);
        } else if(8194 == message.getMsgType()) {
            handleCreateGroupAck((DTGroupAckMessage)message);
        } else if(8214 == message.getMsgType()) {
            handleSaveGroupToFriendListAck((DTGroupAckMessage)message);
        } else if(8219 == message.getMsgType()) {
            handleNotifyGroupMemberStatusChanged((DTGroupMemberStatusChangedNotifyMessage)message);
        } else if(8220 == message.getMsgType()) {
            handleNotifyGroupMemberStatusChangedAck((DTGroupAckMessage)message);
        } else if(8222 == message.getMsgType()) {
            handleGroupMemberActivatedAck((DTGroupAckMessage)message);
        } else if(8216 == message.getMsgType()) {
            handleUpdateGroupFlagAck((DTGroupAckMessage)message);
        } else if(8202 == message.getMsgType()) {
            handleChangeGroupNameAck((DTGroupAckMessage) message);
        } else if (8296 == message.getMsgType()) {
            handleGroupMemberAliasNameChanged((DTGroupMemberAliasNameChangedBroadcastMessage)message);
        } else if(8226 == message.getMsgType()) {
            handleSetGroupChatBackgroundAck((DTGroupAckMessage)message);
        } else if(8304 == message.getMsgType()) {
            handleSwitchRateModeNotify(message);
        } else if(8228 == message.getMsgType()) {
            handleSetGroupLogoImageAck((DTGroupSetLogoImageAckMessage)message);
        }
    }


    /**
     * Called from the database write thread, so the work is posted to the main handler. The new
     * version and URLs are stored in the background, then the download starts.
     */
    public final void saveGroupHdImageInfo(final DTGetGroupBaseInfoAckMessage msg, final HybridGroup group) {
        TZLog.d(TAG, " save to db sms group id " + msg.getGroupId() + " hdVer "
                + msg.getLogoImageVersion() + " small image url:" + msg.getSmallImageUrl()
        + " big image url: " + msg.getBigImageUrl());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (group != null) {
                    group.setHdHeadImgVersion(msg.getLogoImageVersion());
                }

                DTHdImageInfo newInfo = new DTHdImageInfo(4, msg.getGroupId());
                newInfo.hdVer = msg.getLogoImageVersion();
                newInfo.smallImage = msg.getSmallImageUrl();
                newInfo.bigImage = msg.getBigImageUrl();
                DBContactManager.saveHdImageInfoAsync(msg.getGroupId(),
                        newInfo.hdVer, newInfo.smallImage, newInfo.bigImage);
                newInfo.imageSize = 2;
                newInfo.category = 4;
                HdImageManager.getInstance().downloadHdImage(newInfo, null);
            }
        });
    }

    /**
     * A stale broadcast is dropped. An unknown group leads to the owned list being fetched again.
     * Otherwise the members are added, and their display names joined with commas for the notice:
     * members "A" and "B" give "A,B".
     */
    public final void handleGroupNewMembersAdded(DTGroupNewMembersAddedBroadcastMessage message) {
        TZLog.i(TAG, "handleGroupNewMembersAddedBroadcastMessage "+ message.toString());
        if(isMessageOutOfDate(message)) {
            TZLog.i(TAG, "Message is out of date " + message.getMsgId());
            return;
        }
        HybridGroup group = getGroup(message.getGroupId());
        if(group == null) {
            TZLog.e(TAG, "handleGroupNewMembersAddedBroadcastMessage group not exist");
            requestOwnedGroupList(message.getGroupType());
            return;
        }
        ArrayList<HybridGroupMember> addedMembers = new ArrayList<HybridGroupMember>();
        ArrayList<DTGroupMember> addedMemberList = message.getAddedMemberList();
        StringBuffer displayName = new StringBuffer();
        for(int i = 0; i < addedMemberList.size(); ++i) {
            DTGroupMember member = addedMemberList.get(i);
            TZLog.d(TAG,"handleGroupNewMembersAddedBroadcastMessage group member = " + member.toString());
            HybridGroupMember groupMember = new HybridGroupMember();
            groupMember.setRawId(member.rawId);
            groupMember.setRawType(member.rawType);
            groupMember.setMemberFlag(member.memberFlag);
            groupMember.setMemberStatus(member.memberStatus);
            groupMember.setContactName(member.contactName);
            groupMember.setAliasName(member.aliasName);
            groupMember.setIsSuspend(member.isSuspend);
            groupMember.setMemberType(member.memberType);
            groupMember.setProfileName(member.profileName);
            groupMember.setUserId(member.userId);
            groupMember.setAppLevel(member.appLevel);
            group.addSubUser(groupMember);
            addedMembers.add(groupMember);
            displayName.append(groupMember.getDisplayName());
            if(i < addedMemberList.size() - 1) {
                displayName.append(",");
            }
        }
        checkGroupNeedUpdate(group, message.getGroupVersionCode());
        groupStorage.saveGroupRecord(group);
        groupStorage.saveGroupMembersAsync(addedMembers, group.getGroupId());

        if (group.isGroupSaveInFriendList()) {
            TZLog.d(TAG, "handleGetGroupBaseInfo ack message send refresh group");
            sendGroupRefreshBroadcast(message.getGroupId());
        }
        ConversationManager.getInstance().addPstnSmsGroupConversationMembers(addedMembers, group.getGroupId());
        ConversationManager.getInstance().onReceivePstnGroupMemberAdded(message, displayName.toString());
        ConversationManager.getInstance().sendConversationChangedBroadcast(String.valueOf(group.getGroupId()));
    }

    /**
     * Refuses id 0. An empty owner name on the incoming group is filled from the stored one. A
     * group whose stored version is strictly higher is refused, and an equal version replaces it.
     * For example, a placeholder at version -1 cannot replace a stored version 4. The result is
     * false, and callers then skip saving to the database.
     */
    public final boolean addGroup(HybridGroup group) {
        DebugLogger.logFlag("addGroup group Id shoulde great than 0", group.getGroupId() > 0);
        if(group.getGroupId() == 0) {
            TZLog.e(TAG, "addGroup groupId is 0");
            return false;
        }
        HybridGroup oldGroup = groupMap.get(group.getGroupId());

        if(oldGroup != null) {
            if (oldGroup.getGroupOwnerName() != null && !"".equals(oldGroup.getGroupOwnerName())
                    && (group.getGroupOwnerName() == null || "".equals(group.getGroupOwnerName()))) {
                group.setGroupOwnerName(oldGroup.getGroupOwnerName());
            }
            if (oldGroup.getGroupVersion() > group.getGroupVersion()) {
                TZLog.e(TAG, "addGroup exist group version + " + oldGroup.getGroupVersion()
                        + " great than add gorupVerion = " + group.getGroupVersion());
                DebugLogger.logFlag("addGroup exist group version + " + oldGroup.getGroupVersion()
                        + " great than add gorupVerion = " + group.getGroupVersion(), false);
                return false;
            }
        }
        groupMap.put(group.getGroupId(), group);
        return true;
    }


    /**
     * Only adds a notice to the conversation; no group state changes.
     */
    public final void handleGroupVirtualNumberExpired(DTGroupBaseMessage message) {
        TZLog.i(TAG, "handleGroupVirtualNumberExpiredNotifyMessage " + message.toString());
        ConversationManager.getInstance().onReceivePstnGroupMemberAdded(message, "");
    }

    /**
     * Passes the message to messageHandler's queue.
     */
    public void sendGroupMessage(DTMessage message) {
        messageHandler.addMessage(message);

    }

    /**
     * The kick request is read from blockingMessage, and the slot is cleared before the group null
     * check, so every path after the self check leaves it empty. On success the group is refreshed
     * and the ack is turned into a conversation message whose content and sender are the removed
     * member's raw id.
     */
    public final void handleKickoffMemberAck(DTGroupAckMessage message) {
        TZLog.i(TAG, "handleKickoffMemberAckMessage "+ message.toString());
        if(isMessageOutOfDate(message)) {
            TZLog.i(TAG, "Message is out of date " + message.getMsgId());
            return;
        }
        HybridGroup group = getGroup(message.getGroupId());

        if(!isAckMessageSentBySelf(message)) {
            saveGroupVersionAndRequestInfo(group, message);
            return;
        }

        hideLoadingDialog();
        DTGroupKickOffMemberMessage requestMessage = (DTGroupKickOffMemberMessage) blockingMessage;
        blockingMessage = null;
        if(group == null) {
            TZLog.e(TAG, "handleKickoffMemberAckMessage Group is null");
            saveGroupVersionAndRequestInfo(group, message);
            return;
        }

        if(message.getResult() == 0) {
            group.getGroupMemberByRawId(requestMessage.getKickoffMemberRawId());
            saveGroupVersionAndRequestInfo(group, message);
            message.setContent(requestMessage.getKickoffMemberRawId());
            String conversationId = String.valueOf(group.getGroupId());
            message.setConversationId(conversationId);
            message.setConversationUserId(conversationId);
            message.setSenderId(requestMessage.getKickoffMemberRawId());
            ConversationManager.getInstance().handleMessage(message);
        } else if (message.getResult() == 11 ||
                message.getResult() == 7 ||
                 message.getResult() == 10
           || message.getResult() == 8) {
            showGroupErrorDialog(message.getResult());
            saveGroupVersionAndRequestInfo(group, message);
        } else {
            showGroupOperateFailedDialog(StringIds.pstn_group_delete_group_failed, message.getResult());
        }
    }

    /**
     * The sender identity is set again after fillCommonGroupMessageInfo. The owner speaks as the
     * account number with raw type 1. Any other sender needs a self member found by user id, or
     * nothing is sent. Without such a member the call returns before the wait dialog appears.
     */
    public void addMembersToGroup(long groupId, ArrayList<ContactListItemModel> phoneNumberList) {
        DebugLogger.logObject("phoneNumberList should not be null", phoneNumberList);
        DebugLogger.logFlag(" phone number list size should not 0", phoneNumberList.size() > 0);
        if(phoneNumberList == null || phoneNumberList.size() == 0) {
            return;
        }
        HybridGroup group = getGroup(groupId);
        if(group == null) {
            TZLog.e(TAG, "addMemberIntoGroup can't find group " + groupId);
            return;
        }
        ArrayList<DTGroupMember> members = buildGroupMemberList(phoneNumberList, group.getGroupType());
        final DTGroupAddMemberRequestMessage message = new DTGroupAddMemberRequestMessage();
        fillCommonGroupMessageInfo(message, group);
        message.setForceNew(false);
        message.setNeedNotifyMember(true);
        message.setMemberList(members);
        if(group.getGroupOwnerId() == AppInfo.getInstance().getUserNumberLong()) {
            message.setRawType(1);
            message.setSrcRawId(AppInfo.getInstance().getUserNumber());
        } else {
            HybridGroupMember selfMember = (HybridGroupMember) group.getSubUserByUserId(AppInfo.getInstance().getUserNumberLong());
            DebugLogger.logObject("groupMember should not be null", selfMember);
            if(selfMember == null) {
                TZLog.e(TAG, "addMemberIntoGroup self group member not found");
                return;
            }
            message.setRawType(selfMember.getRawType());
            message.setSrcRawId(selfMember.getRawId());
        }
        TpClient.getInstance().sendSMSGroupMessage(message);
        blockingMessage = message;

        runWithTimeoutAlert(new Runnable() {
            @Override
            public void run() {
                TZLog.i(TAG, "sendLeaveGroupRequest leave group timeout groupid + " + message.getGroupId());
                showGroupOperateFailedDialog(StringIds.pstn_group_kickoff_member_failed, -99L);
                blockingMessage = null;
            }
        });
    }

    /**
     * On success an EventBus CountedTimeHolder is posted with the group id and result. A
     * LEAVE_GROUP_SUCCESS broadcast limited to this app's package follows. The user's own member
     * is marked suspended rather than the group deleted, so the group stays in memory.
     */
    public final void handleLeaveGroupAck(DTGroupAckMessage message) {
        TZLog.i(TAG, "handleLeaveGroupAckMessage "+ message.toString());
        if(isMessageOutOfDate(message)) {
            TZLog.i(TAG, "Message is out of date " + message.getMsgId());
            return;
        }
        HybridGroup group = getGroup(message.getGroupId());
        if(!isAckMessageSentBySelf(message)) {
            saveGroupVersionAndRequestInfo(group, message);
            return;
        }

        hideLoadingDialog();
        DebugLogger.logObject("handleLeaveGroupAckMessage group should not null", group);
        if(message.getResult() == 0) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new CountedTimeHolder(message.getGroupId(), (int) message.getResult()));
            if(group != null) {
                Intent intent = new Intent(BroadcastActions.LEAVE_GROUP_SUCCESS);
                intent.putExtra("groupId", group.getGroupId());
                intent.setPackage(DTApplication.getInstance().getPackageName());
                DTApplication.getInstance().sendBroadcast(intent);
                HybridGroupMember selfMember = (HybridGroupMember) group.getSubUserByUserId(AppInfo.getInstance().getUserNumberLong());
                DebugLogger.logObject("handleLeaveGroupAckMessage groupMember should not be null",
                        selfMember);
                if(selfMember != null) {
                    selfMember.setIsSuspend(true);
                }
                groupStorage.saveGroupMemberAsync(selfMember, group.getGroupId());
                sendGroupRefreshBroadcast(message.getGroupId());
                ConversationManager.getInstance().sendConversationChangedBroadcast(String.valueOf(group.getGroupId()));
                ConversationManager.getInstance().onReceivePstnGroupMemberAdded(message, "");
            }
        } else {
            TZLog.e(TAG, "handleLeaveGroupAckMessage failed result = " + message.getResult());
            if(message.getResult() == 7 ||
                    message.getResult() == 11 ||
                    message.getResult() == 8 ||
                    message.getResult() == 10) {
                showGroupErrorDialog(message.getResult());
                saveGroupVersionAndRequestInfo(group, message);
            } else {
                showGroupOperateFailedDialog(StringIds.pstn_group_quit_failed, message.getResult());
            }
        }
        blockingMessage = null;
    }

    /**
     * Changes flag bit 0 only (mask 1), setting it to 1 to enable or 0 to disable. On timeout it
     * also sends GROUP_FLAG_UPDATED, which handleUpdateGroupFlagAck sends after a reply.
     */
    public void allowGroupMemberAddMember(boolean enable, long groupId) {
        TZLog.i(TAG, "allowGroupMemberAddMember enabled " + enable + " groupId");
         HybridGroup group = getGroup(groupId);
        if(group == null) {
            TZLog.e(TAG, "allowGroupMemberAddMember group is null");
            return;
        }

        long flag = enable ? 1 : 0;
        runWithTimeoutAlert(new Runnable() {
            @Override
            public void run() {
                showGroupOperateFailedDialog(StringIds.pstn_group_update_group_info_failed, -99L);
                Intent intent = new Intent(BroadcastActions.GROUP_FLAG_UPDATED);
                intent.putExtra("groupId", groupId);
                DTApplication.getInstance().sendBroadcast(intent);
                blockingMessage = null;
            }
        });
        sendUpdateGroupFlag(group, 1L, flag);
    }

    /**
     * The change comes from the stored request, with the version copied from the ack. It is
     * applied through handleGroupMemberStatusChanged directly, so no staleness check runs. The
     * matching cached action is removed first. Statuses 5 and 6 also clear the type-7 owned bit
     * and fetch that list again.
     */
    public final void handleNotifyGroupMemberStatusChangedAck(DTGroupAckMessage message) {
        TZLog.i(TAG, "handleNotifyGroupMemberStatusChangedAckMessage "+ message.toString());
        DTGroupMemberStatusChangedNotifyMessage requestMessage = (DTGroupMemberStatusChangedNotifyMessage)
                requestMessages.get(String.valueOf(message.getRequestMessageId()));

        if (requestMessage == null) {
            TZLog.e(TAG, "handleNotifyGroupMemberStatusChangedAckMessage Can't find the request message");
            return;
        }
        requestMessages.remove(requestMessage.getMsgId());
        if(requestMessage.getMemberRawId() != null) {
            groupCache.removeStatusChangedAction(requestMessage.getMemberRawId(), requestMessage.getMemberStatus(),
            requestMessage.getMemberRawType(), requestMessage.getGroupId());
            requestMessage.setGroupVersionCode(message.getGroupVersionCode());
            handleGroupMemberStatusChanged(requestMessage);
            if(requestMessage.getMemberStatus() == 5 ||
                    requestMessage.getMemberStatus() == 6) {
                TZLog.i(TAG, "handleNotifyGroupMemberStatusChangedAckMessage get owned list memberStatus = " +
                requestMessage.getMemberStatus());
                clearOwnedSmsFlag();
                requestOwnedGroupList(7);
            }
        }
    }



    /**
     * The count is checked before each member is added and the loop stops once it exceeds 254, so
     * at most 255 members are built. Group types 7 and 9 use the contact number with raw type 2;
     * all other types use the user id with raw type 1.
     */
    public final ArrayList<DTGroupMember> buildGroupMemberList(ArrayList<ContactListItemModel> nameList,
                                                          int groupType) {
        ArrayList<DTGroupMember> memberList = new ArrayList<DTGroupMember>();
        int count = 0;
        Iterator<ContactListItemModel> iterator = nameList.iterator();
        while(iterator.hasNext()) {
            if(count > MAX_ADD_GROUP_MEMBER_COUNT) {
                TZLog.e(TAG, "Added member count exceed " + MAX_ADD_GROUP_MEMBER_COUNT);
                break;
            }
            ContactListItemModel contactListItemModel = iterator.next();
            DTGroupMember member = new DTGroupMember();
            if(groupType != 7 && groupType != 9) {
                DebugLogger.logFlag("user id should not be 0", contactListItemModel.getUserId() != 0);
                member.rawId = String.valueOf(contactListItemModel.getUserId());
                member.rawType = 1;
                member.memberType = 1;
                member.userId = contactListItemModel.getUserId();
                member.contactName = contactListItemModel.getContactNameForUI();
            } else {
                member.rawId = contactListItemModel.getContactNum();
                member.rawType = 2;
                member.memberType = 2;
                member.userId = contactListItemModel.getUserId();
                member.contactName = contactListItemModel.getContactNameForUI();
            }
            TZLog.d(TAG, " group member rawId = " + member.rawId + " rawType = " +
                    member.rawType + " contactName = "+ member.contactName);
            memberList.add(member);
            ++count;
        }
        return  memberList;
    }

    /**
     * Unlike the ack path, a notice from the server goes through the staleness check before it is
     * applied.
     */
    public final void handleNotifyGroupMemberStatusChanged(
            DTGroupMemberStatusChangedNotifyMessage message) {
        TZLog.i(TAG, "handleNotifyGroupMemberStatusChangedMessage "+ message.toString());
        if(isMessageOutOfDate(message)) {
            return;
        }
        handleGroupMemberStatusChanged(message);
    }

    /**
     * Passes the message to messageHandler.retrySms.
     */
    public void forwardSmsMms(DTSmsMmsMessage message) {
        messageHandler.retrySms(message);

    }

    /**
     * Sets bit 0x40 on the local flag, saves it, and posts an empty NullModel event. A message of
     * type 8304 is then built for the conversation type that matches the group type (7→5, 9→6,
     * 8→7, others 5). It reuses the notice's message id and sender.
     */
    public final void handleSwitchRateModeNotify(DTGroupBaseMessage message) {
        TZLog.d(TAG, "handleNotifyGroupSwitchRateModeMessage flag = "+ message.getGroupFlag());
        HybridGroup group = getGroup(message.getGroupId());
        if(group != null) {
            long flag = group.getGroupFlag();
            flag |= 0x40L;
            group.setGroupFlag(flag);
            groupStorage.saveGroupRecord(group);
            org.greenrobot.eventbus.EventBus.getDefault().post(new NullModel());
            int conversationType = 5;
            int origGrouptype = group.getGroupType();
            if(origGrouptype == 7) {
                conversationType = 5;
            } else if(origGrouptype == 9) {
                conversationType = 6;
            } else if (origGrouptype == 8) {
                conversationType = 7;
            }
            DTMessage msg = MessageUtil.createMessageByConversation(8304, conversationType);
            msg.setMsgType(8304);
            msg.setConversationId(String.valueOf(group.getGroupId()));
            msg.setConversationUserId(msg.getConversationId());
            msg.setSenderId(message.getSenderId());
            msg.setMsgId(message.getMsgId());
            ConversationManager.getInstance().handleMessage(msg);
        }
    }

    /**
     * Passes the message to messageHandler.cancelSms.
     */
    public void forwardSmsMmsStatus(DTSmsMmsMessage message) {
        messageHandler.cancelSms(message);
    }

    /**
     * Runs after login and after the cache loads, and needs a live connection. Change type 7
     * actions are resent. Other actions are sent as status notices to their group.
     * resetPendingActions receives only the actions whose group was not found, so the other
     * actions are left out of the list passed back.
     */
    public final void handlePendingStatusChangedActions() {
        TZLog.i(TAG, "handlePendingGroupMemberStatusChangedActionList isLogined " + AppConnectionManager.getInstance().isLogined() +
                " aciton list size = " + groupCache.getPendingActions().size());
        if(!AppConnectionManager.getInstance().isLogined()) {
            return;
        }
        if(groupCache.getPendingActions().size() == 0) {
            return;
        }
        ArrayList<GroupMemberStatusChangedAction> actionList = new ArrayList<GroupMemberStatusChangedAction>();
        for(GroupMemberStatusChangedAction action : groupCache.getPendingActions()) {
            TZLog.d(TAG, "handlePendingGroupMemberStatusChangedActionList phoneNUmber = " + action.getPhoneNumber()  + " type = "
            + action.getStatusChangeType());
            if(action.getStatusChangeType() == 7) {
                sendPhoneNumberActivated(action.getGroupType(), action.getPhoneNumber());
                continue;
            }

            DebugLogger.logFlag("Group id should not be 0", action.getGroupId() !=0);
            HybridGroup group = getGroup(action.getGroupId());
            if(group == null) {
                TZLog.e(TAG, " Can't find the group = " + action.getGroupId());
                actionList.add(action);
                continue;
            }
            sendMemberStatusChangedNotify(action.getPhoneNumber(), action.getRawType(),
                    action.getStatusChangeType(),
                    group);
        }
        groupCache.resetPendingActions(actionList);
    }

    /**
     * Timeout first, then the rename request; blockingMessage lets handleChangeGroupNameAck read
     * the new name back.
     */
    public void changeGroupName(long groupId, String groupName) {
        TZLog.i(TAG, "changeGroupName groupId = " + groupId + " groupName = " + groupName);
        HybridGroup group = getGroup(groupId);
        if(group == null) {
            TZLog.e(TAG, "changeGroupName group is null");
            return;
        }

        runWithTimeoutAlert(new Runnable() {
            @Override
            public void run() {
                showGroupOperateFailedDialog(StringIds.pstn_group_change_name_failed, -99L);
                blockingMessage = null;
            }
        });
        DTGroupChangeNameMessage message = new DTGroupChangeNameMessage();
        fillCommonGroupMessageInfo(message, group);
        message.setGroupName(groupName);
        TpClient.getInstance().sendSMSGroupMessage(message);
        blockingMessage = message;
    }

    /**
     * No staleness check. On success the ack's flag is applied and the whole group saved again. A
     * refresh broadcast and an EventBus Expiry carrying the group id follow.
     */
    public final void handleSaveGroupToFriendListAck(DTGroupAckMessage message) {
        TZLog.i(TAG, "handleSaveGroupToFriendListAckMessage " + message.toString());
        HybridGroup group = getGroup(message.getGroupId());
        if(!isAckMessageSentBySelf(message)) {
            saveGroupVersionAndRequestInfo(group, message);
            return;
        }
        hideLoadingDialog();
        blockingMessage = null;
        long retValue = message.getResult();
        if (message.getResult() == 11 ||
                message.getResult() == 7 ||
                 message.getResult() == 10
                 || message.getResult() == 8) {
            showGroupErrorDialog(message.getResult());
            saveGroupVersionAndRequestInfo(group, message);
        } else if (retValue == 0) {
            if(group != null) {
                group.setGroupFlag(message.getGroupFlag());
                saveGroupToDb(group);
                sendGroupRefreshBroadcast(group.getGroupId());
                org.greenrobot.eventbus.EventBus.getDefault().post(new Expiry(group.getGroupId()));

            }
        } else {
            showGroupOperateFailedDialog(StringIds.pstn_group_create_failed, message.getResult());
        }
    }


    /**
     * Type 0 means every type. Each group whose version is below its latest is refreshed at the
     * latest version. For example, a placeholder at -1 with latest 0 is refreshed.
     */
    public final void checkAndRequestGroupInfo(int groupType) {
        TZLog.d(TAG,"checkAndGetGroupBaseInfo groupType = " + groupType);
        Set<Entry<Long, HybridGroup>> set = groupMap.entrySet();
        Iterator<Entry<Long, HybridGroup>> iterator = set.iterator();
        while(iterator.hasNext()) {
            Entry<Long, HybridGroup> entry = iterator.next();
            HybridGroup group = entry.getValue();
            TZLog.d(TAG,"checkAndGetGroupBaseInfo groupId = " +group.getGroupId() +
                    " groupVersion = " + group.getGroupVersion() + " latestGroupVersion = " + group.getLatestGroupversion());
            if(group.getGroupVersion() < group.getLatestGroupversion()) {
                if(groupType != 0 && group.getGroupType() != groupType) {
                    continue;
                }
                TZLog.d(TAG,"checkAndGetGroupBaseInfo group version " + group.getGroupVersion());
                refreshGroupBaseInfo(group.getGroupId(), group.getGroupType(), group.getLatestGroupversion());
            }
        }
    }

    /**
     * On success the background name comes from the user's request, read from blockingMessage
     * before the slot is cleared, because the ack carries no name.
     */
    public final void handleSetGroupChatBackgroundAck(DTGroupAckMessage message) {
        TZLog.i(TAG, "handleSetGroupChatBackgroundAckMessage " + message.toString());
        if(isMessageOutOfDate(message)) {
            TZLog.i(TAG, "Message is out of date " + message.getMsgId());
            return;
        }
        HybridGroup group = getGroup(message.getGroupId());
        if(!isAckMessageSentBySelf(message)) {
            saveGroupVersionAndRequestInfo(group, message);
            return;
        }
        DTGroupSetChatBackgroudMessage requestMessage = (DTGroupSetChatBackgroudMessage) blockingMessage;
        hideLoadingDialog();
        blockingMessage = null;
        if(message.getResult() == 0) {
            if(group != null) {
                checkGroupNeedUpdate(group, message.getGroupVersionCode());
                group.setGroupBackGroundUrl(requestMessage.getBackgroundName());
                groupStorage.saveGroupRecord(group);
                sendGroupRefreshBroadcast(group.getGroupId());
            }
        } else if (message.getResult() == 11 ||
                message.getResult() == 7 ||
                message.getResult() == 8 ||
                message.getResult() == 10) {
            showGroupErrorDialog(message.getResult());
            saveGroupVersionAndRequestInfo(group, message);
        } else {
            showGroupOperateFailedDialog(StringIds.pstn_group_update_group_info_failed, message.getResult());
        }
    }

    /**
     * A gap of 2 or more means at least one change was missed, so only the latest version is
     * raised and a refresh requested. Any smaller gap is adopted as the local version. For
     * example, with local version 3, code 4 sets the version to 4 and returns false, code 5
     * requests a refresh and returns true, and code 2 sets the version to 2.
     */
    public final boolean checkGroupNeedUpdate(HybridGroup group, long latestVersionCode) {
        if(group == null) {
            return false;
        }
        long groupVersionCode = group.getGroupVersion();
        TZLog.d(TAG, "checkGroupNeedUpdate lastestVersionCode = " + latestVersionCode +
                " local group version code = " + groupVersionCode);
        if(latestVersionCode - groupVersionCode >= 2) {
            TZLog.i(TAG, "handleGroupNewMembersAddedBroadcastMessage group is out of date update it");
            group.setLatestGroupversion(latestVersionCode);
            refreshGroupBaseInfo(group.getGroupId(), group.getGroupType(), latestVersionCode);
            return true;
        } else {
            group.setGroupVersion(latestVersionCode);
            group.setLatestGroupversion(latestVersionCode);
            return false;
        }
    }

    /**
     * Whatever the result, HdImageManager is told the result, group id and logo version at the
     * end.
     */
    public final void handleSetGroupLogoImageAck(DTGroupSetLogoImageAckMessage message) {
        TZLog.i(TAG, "handleSetGroupLogoImageAckMessage logoImageVersion = " + message.logoImageVersion + " "
        + message.toString());
        if(isMessageOutOfDate(message)) {
            TZLog.i(TAG, "Message is out of date " + message.getMsgId());
            return;
        }
        HybridGroup group = getGroup(message.getGroupId());
        if(!isAckMessageSentBySelf(message)) {
            saveGroupVersionAndRequestInfo(group, message);
            return;
        }
        DTGroupSetLogoImageMessage requestMessage = (DTGroupSetLogoImageMessage) blockingMessage;
        hideLoadingDialog();
        blockingMessage = null;
        if(message.getResult() == 0) {
            if(group != null) {
                checkGroupNeedUpdate(group, message.getGroupVersionCode());
                groupStorage.saveGroupRecord(group);
                sendGroupRefreshBroadcast(group.getGroupId());
            }
        } else if (message.getResult() == 11 ||
                message.getResult() == 7 ||
                message.getResult() == 8 ||
                message.getResult() == 10) {
            showGroupErrorDialog(message.getResult());
            saveGroupVersionAndRequestInfo(group, message);
        } else {
            showGroupOperateFailedDialog(StringIds.pstn_group_update_group_info_failed, message.getResult());
        }
        HdImageManager.getInstance().onUpdateSmsGroupHdImage(message.getResult(), message.getGroupId(),
                message.getLogoImageVersion());
    }

    /**
     * Ids to remove are collected first and deleted afterwards. deleteGroup removes entries from
     * groupMap, and doing that while iterating its entry set would throw
     * ConcurrentModificationException. Only groups of the given type are compared against the
     * server's list.
     */
    public final void checkGroupsDismissed(ArrayList<Long> ids, int groupType) {
        TZLog.i(TAG,"checkGroupIsDismissed groupType = " +groupType);
        Set<Entry<Long, HybridGroup>> set = groupMap.entrySet();
        Iterator<Entry<Long, HybridGroup>> iterator = set.iterator();
        ArrayList<Long> removeGroupList = new ArrayList<Long>();
        while(iterator.hasNext()) {
            Entry<Long, HybridGroup> entry = iterator.next();
            HybridGroup group = entry.getValue();
            if(group.getGroupType() != groupType) {
                continue;
            }
            boolean exist = false;
            Iterator<Long> activeIdIterator = ids.iterator();
            while(activeIdIterator.hasNext()) {
                Long groupId = activeIdIterator.next();
                if(groupId == group.getGroupId()) {
                    exist = true;
                    break;
                }
            }

            if(!exist) {
                TZLog.i(TAG, "checkGroupsNeedRemove group " + group.getGroupId() + " need remove");
                removeGroupList.add(group.getGroupId());
            }
        }

        if(removeGroupList.size() >= 0) {
            Iterator<Long> iterator1 = removeGroupList.iterator();
            while(iterator1.hasNext()) {
                Long groupId = iterator1.next();
                HybridGroup group = getGroup(groupId);
                deleteGroup(group);
            }
        }
    }

    /**
     * Whatever the result, GROUP_FLAG_UPDATED is sent when the group is known, so listeners hear
     * back after success and after failure.
     */
    public final void handleUpdateGroupFlagAck(DTGroupAckMessage message) {
        TZLog.i(TAG, "handleUpdateGroupFlagAckMessage " + message.toString());

        if(isMessageOutOfDate(message)) {
            TZLog.i(TAG, "Message is out of date " + message.getMsgId());
            return;
        }
        HybridGroup group = getGroup(message.getGroupId());
        if(!isAckMessageSentBySelf(message)) {
            saveGroupVersionAndRequestInfo(group, message);
            return;
        }
        hideLoadingDialog();
        if(message.getResult() == 0) {
            if(group != null) {
                checkGroupNeedUpdate(group, message.getGroupVersionCode());
                group.setGroupFlag(message.getGroupFlag());
                groupStorage.saveGroupRecord(group);
            }
        } else if (message.getResult() == 11 ||
                message.getResult() == 7 ||
                message.getResult() == 8 ||
                message.getResult() == 10) {
            showGroupErrorDialog(message.getResult());
            saveGroupVersionAndRequestInfo(group, message);
        } else {
            showGroupOperateFailedDialog(StringIds.pstn_group_update_group_info_failed, message.getResult());
        }
        if(group != null) {
            Intent intent = new Intent(BroadcastActions.GROUP_FLAG_UPDATED);
            intent.putExtra("groupId",group.getGroupId());
            DTApplication.getInstance().sendBroadcast(intent);
        }
        blockingMessage = null;
    }

    /**
     * Asks for each owned list whose bit is still clear: bit 0 for type 7, bit 1 for type 9, bit 2
     * for type 8.
     */
    public final void checkOwnedGroupFlags() {
        TZLog.d(TAG,"checkHasGetOwnedGroup mGetOwnedGroupFlag flag = " + this.ownedGroupFlag);
        if((this.ownedGroupFlag & HAS_GET_OWNED_PSTN) == 0) {
            TZLog.i(TAG, "checkHasGetOwnedGroup has not get owned sms group when user activated");
            requestOwnedGroupList(7);
        }

        if((this.ownedGroupFlag & HAS_GET_OWNED_SMS_BROAD_CAST) == 0) {
            TZLog.i(TAG, "checkHasGetOwnedGroup has not get owned sms broadcast ");
            requestOwnedGroupList(9);
        }

        if((this.ownedGroupFlag & HAS_GET_OWNED_APP_BROAD_CAST) == 0) {
            TZLog.i(TAG,"checkHasGetOwnedGroup has not get owned in app broadcast");
            requestOwnedGroupList(8);
        }
    }

    /**
     * Reports status 8 for every member entry that is the user, matched by user id or by raw type
     * 1 with the account number. When acked, handleGroupMemberStatusChanged removes those members.
     */
    public void handleUserDeactivated() {
        TZLog.i(TAG, "handleUserDeactived ");
        Set<Entry<Long, HybridGroup>> set = groupMap.entrySet();
        Iterator<Entry<Long, HybridGroup>> iterator = set.iterator();
        while(iterator.hasNext()) {
            Entry<Long, HybridGroup> entry = iterator.next();
            HybridGroup group = entry.getValue();

            Iterator<ContactListItemModel> memberIterator =  group.getSubUserList().iterator();
            while (memberIterator.hasNext()) {
                HybridGroupMember member = (HybridGroupMember) memberIterator.next();
                if(member.getUserId() == AppInfo.getInstance().getUserNumberLong() ||
                        (member.getRawType() == 1 &&
                                member.getRawId().equals(AppInfo.getInstance().getUserNumber()))) {
                    sendMemberStatusChangedNotify(member.getRawId(), member.getRawType(), 8, group);
                }
            }
        }
    }

    /**
     * Reads the stored image info on the database write thread. The logo is fetched when the
     * server's version is newer, or when nothing is stored and a small image URL is given.
     */
    public final void downloadGroupLogo(final DTGetGroupBaseInfoAckMessage msg, final HybridGroup group) {
        TZLog.d(TAG, " sms group id " + msg.getGroupId() + " hdVer " + msg.getLogoImageVersion());
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                DTHdImageInfo imageInfo =
                        DBContactManager.getHdImageInfo(msg.getGroupId());
                boolean updateHdImg = false;
                if (imageInfo != null) {
                    TZLog.d(TAG, " local hdVer " + imageInfo.hdVer);
                    if (msg.getLogoImageVersion() > imageInfo.hdVer) {
                        updateHdImg = true;
                    }
                } else {
                    if (msg.getSmallImageUrl() != null && !"".equals(msg.getSmallImageUrl())) {
                        updateHdImg = true;
                    }
                }
                if (updateHdImg) {
                    saveGroupHdImageInfo(msg, group);
                }
            }
        });
    }


    /**
     * A stale message is dropped and an unknown group refreshed. Otherwise the user's own member
     * is un-suspended and saved. Base info is always requested at the end so the rest of the group
     * catches up.
     */
    public final void handleWelcomeMemberComeback(DTGroupWelcomeMemberComebackMessage message) {
        TZLog.i(TAG, "handleWelcomeMemberComebackMessage " + message.toString());
        if(isMessageOutOfDate(message)) {
            TZLog.i(TAG, "Message is out of date " + message.getMsgId());
            return;
        }
        HybridGroup group = getGroup(message.getGroupId());
        if(group == null) {
            TZLog.e(TAG, "handleWelcomeMemberComebackMessage group is null groupId " + message.getGroupId());
            saveGroupVersionAndRequestInfo(group, message);
            return;
        }
        ConversationManager.getInstance().onReceivePstnGroupMemberAdded(message, "");
        HybridGroupMember selfMember = (HybridGroupMember)group.getSubUserByUserId(AppInfo.getInstance().getUserNumberLong());
        if(selfMember != null) {
            selfMember.setIsSuspend(false);
            ArrayList<HybridGroupMember> temp = new ArrayList<HybridGroupMember>();
            temp.add(selfMember);
            groupStorage.saveGroupMembersAsync(temp, message.getGroupId());
            if(group.isGroupSaveInFriendList()) {
                sendGroupRefreshBroadcast(message.getGroupId());
            }
            ConversationManager.getInstance().sendConversationChangedBroadcast(String.valueOf(group.getGroupId()));
        }
        saveGroupVersionAndRequestInfo(group, message);
    }

    /**
     * Clears every GroupPrefs value with a synchronous commit. ownedGroupFlag in memory keeps its
     * value.
     */
    public void clearConfig() {
        TZLog.d(TAG,"clearConfig");
        final DTApplication app = DTApplication.getInstance();
        SharedPreferences.Editor editor = app.getSharedPreferences(GROUPPREFS, Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Both loads run in the background. Cached actions are replayed once the cache loads, and
     * stored groups arrive through onGroupsRead.
     */
    public void loadGroupCache() {
        groupCache.loadAsync(new Runnable() {
            @Override
            public void run() {
                TZLog.i(TAG, "Load group cache data finished");
                handlePendingStatusChangedActions();
            }
        });
        groupStorage.readGroupsAsync();
    }

    /**
     * A null or empty contact list does nothing. The wait dialog is shown on both the direct and
     * the parked path; on the parked path the GroupInviteAction builds the request once the agent
     * id arrives.
     */
    public void createGroup(final String groupName,
                               final ArrayList<ContactListItemModel> contactList, final int groupType,
                      final String galdeRiaNumber) {
        TZLog.i(TAG, "sendSaveGroupToFriendListRequest groupName = " + groupName
        + ", groupType = " + groupType);
        if(contactList == null || contactList.isEmpty()) {
            return;
        }

        long groupAgentId  = getGroupAgentId(groupType);
        if (groupAgentId == 0) {
            int commandCookie = nextCommandCookie();
            requestGroupService(groupType, commandCookie);
            GroupInviteAction inviteAction = new GroupInviteAction(groupName, contactList, groupType,
                    galdeRiaNumber);
            pendingActions.put(commandCookie, inviteAction);
        } else {
            sendCreateGroupRequest(groupName, contactList, groupType, galdeRiaNumber, groupAgentId);
        }

        runWithTimeoutAlert(new Runnable() {
            @Override
            public void run() {
                TZLog.i(TAG, "sendCreateGroupRequest create group timeout groupName = " + groupName);
                showGroupOperateFailedDialog(StringIds.pstn_group_create_failed, -99L);
                blockingMessage = null;
            }
        });
    }

    /**
     * An ack belongs to the user's own operation only when blockingMessage exists, expects this
     * ack type, and has the id the ack answers. Acks for other clients' operations fail one of
     * these checks.
     */
    public final boolean isAckMessageSentBySelf(DTGroupAckMessage ackMessage) {
        if(blockingMessage == null)
        {
            TZLog.e(TAG, "isAckMessageSentBySelf blocking message is null");
            return  false;
        }
        if(!(blockingMessage.getAckMsgType() == ackMessage.getMsgType())) {
            TZLog.e(TAG, "isAckMessageSentBySelf blocking ackMsgType = " + blockingMessage.getAckMsgType() +
                    " not equal to ack msgtype " + ackMessage.getMsgType());
            return false;
        }
        if(!(blockingMessage.getMsgId().equals(String.valueOf(ackMessage.getRequestMessageId())))) {
            TZLog.e(TAG, "isAckMessageSentBySelf blocking msgId = "  + blockingMessage.getMsgId() +
                    " requestMsgId = " + ackMessage.getRequestMessageId());
            return false;
        }
        return true;
    }

    /**
     * Builds a displayable message for a push without changing any group state. Type 7 handles
     * three message types. Type 9 turns an IM into DtSmsToAppMessage and returns null if that
     * throws. Type 8 returns a bare one-to-one message whose type GroupTypeMapper maps. Anything
     * else returns null.
     */
    public DTMessage handleRemotePushNotification(DTGroupBaseMessage message) {
        TZLog.i(TAG,"handleGroupRemotePushNotificationMessage msgType = " + message.getMsgType() + " groupType = " + message.getGroupType());
        if(message.getGroupType() == 7) {
            if(message.getMsgType() == 8300) {
                DTGroupMemberAddedNotifyMessage msg =(DTGroupMemberAddedNotifyMessage)message;
                return ConversationManager.getInstance().buildPstnGroupMessage(message, msg.getOwnerName());
            } else if(message.getMsgType() == 8298) {
                return ConversationManager.getInstance().buildPstnGroupMessage(message, "");
            } else if (message.getMsgType() == 8392) {
                return messageHandler.createPstnPushMessage((DTGroupIMMessage) message);
            }
        } else if(message.getGroupType() == 9) {
            if (message.getMsgType() == 8392) {
                try {
                    DTGroupIMMessage msg = (DTGroupIMMessage) message;
                    String receiverUserId = msg.getTargetRawId();
                    TZLog.i(TAG, "handle sms broadcast message srcRawId = " + message.getSrcRawId() + " targetPhoneNumber = " + receiverUserId);
                    DtSmsToAppMessage smsMessage = new DtSmsToAppMessage();
                    smsMessage.setFromNumber(message.getSrcRawId());
                    smsMessage.setTargetNumber(receiverUserId);
                    smsMessage.setMsgId(msg.getMsgId());
                    smsMessage.setSmsType(msg.getGroupIMMsgType());
                    smsMessage.setSenderId(message.getSrcRawId());
                    smsMessage.setContent(msg.getContent());
                    return smsMessage;
                } catch (Exception e) {
                    Throwable throwable = e;
                    String errorMessage = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(throwable);
                    TZLog.e(TAG,  " handleGroupIMMessage exception " + errorMessage);
                    DebugLogger.logFlag("handleGroupIMMessage exception " +  errorMessage, false);
                }
            }
        } else if(message.getGroupType() == 8) {
            DTGroupIMMessage msg = (DTGroupIMMessage)message;
            DTMessage innerMessage = new DTMessage();
            int msgType = GroupTypeMapper.mapGroupImType(msg.getGroupIMMsgType());
            innerMessage.setMsgType(msgType);
            String senderId = msg.getSrcRawId();
            DebugLogger.logObject("senderuser id should not be null", senderId);
            TZLog.d(TAG, " senderUser id = " + senderId + " targetUserId = " + msg.getTargetRawId() +
                    " msgType = " + msgType);
            innerMessage.setSenderId(senderId);
            innerMessage.setConversationUserId(senderId);
            innerMessage.setConversationId(senderId);
            innerMessage.setConversationType(0);
            innerMessage.setGroupChat(false);
            return innerMessage;
        }

        return null;
    }


    /**
     * True only when the group is known, the message carries a version above 0, and the local
     * version is already at least that high. For example, with local 5, versions 5 and 4 are out
     * of date, while 6 and 0 are not.
     */
    public final boolean isMessageOutOfDate(DTGroupBaseMessage message) {
        boolean isOutOfDate = false;
        HybridGroup group = getGroup(message.getGroupId());
        if(group != null && message.getGroupVersionCode() > 0
                && group.getGroupVersion() >= message.getGroupVersionCode()) {
            isOutOfDate = true;
        }
        return isOutOfDate;
    }

    /**
     * Removes the group from memory and storage. The conversation is marked with valid state 1,
     * the value other handlers reset to 0. The group name is passed only for groups saved in the
     * friend list.
     */
    public final void deleteGroup(HybridGroup group) {
       DebugLogger.logObject("deleteGroup group object should not null", group);
        if(group == null) {
            TZLog.e(TAG ,"deleteGroup group is null");
            return;
        }
        TZLog.i(TAG, "delete group " + group.getGroupId());
        removeGroup(group.getGroupId());
       groupStorage.deleteGroupAsync(group.getGroupId());
        String groupName = "";
        if(group.isGroupSaveInFriendList()) {
            sendGroupRefreshBroadcast(group.getGroupId());
            groupName = group.getGroupName();
        }
        ConversationManager.getInstance().updateIsValidByUserId(group.getGroupId(),groupName, 1);
    }

    /**
     * Answers with messageHandler.isSmsPending.
     */
    public boolean shouldDropSmsMms(DTSmsMmsMessage message) {
        return messageHandler.isSmsPending(message);
    }

    /**
     * Deletes forever with an empty reason. blockingMessage lets handleGroupDismissAck match the
     * reply, and the timeout reports failure with -99.
     */
    public void dismissGroup(long groupId) {
        DebugLogger.logValue("dismissGroup blockingMessageObj should be null", blockingMessage);
        final HybridGroup group = getGroup(groupId);
        if(group == null) {
            TZLog.i(TAG,"dismissGroup  group can't find group " + groupId);
            return;
        }

        DTGroupDismissMessage message = new DTGroupDismissMessage();
        fillCommonGroupMessageInfo(message, group);
        message.setDeleteForever(true);
        message.setDeleteReason("");
        TpClient.getInstance().sendSMSGroupMessage(message);
        blockingMessage = message;

        final DTGroupDismissMessage finalMessage = message;
        runWithTimeoutAlert(new Runnable() {
            @Override
            public void run() {
                TZLog.i(TAG, "dismissGroup dismiss group timeout groupid + " + finalMessage.getGroupId());
                showGroupOperateFailedDialog(StringIds.pstn_group_quit_failed, -99L);
                blockingMessage = null;
            }
        });
    }

    /**
     * The member is named by raw id and raw type, and removed forever with notification.
     * blockingMessage holds the request because handleKickoffMemberAck reads the member's raw id
     * from it.
     */
    public void kickoffGroupMember(long groupId, String phoneNumber, int phoneNumberType) {
        DebugLogger.logValue("kickoffMember blockingMessageObj should be null", blockingMessage);
        final HybridGroup group = getGroup(groupId);
        if(group == null) {
            TZLog.i(TAG,"kickoffGroupMember  group can't find group " + groupId);
            return;
        }
        DTGroupKickOffMemberMessage message = new DTGroupKickOffMemberMessage();
        fillCommonGroupMessageInfo(message, group);
        message.setKickoffMemberRawId(phoneNumber);
        message.setKickoffMemberRawType(phoneNumberType);
        message.setDeleteForever(true);
        message.setNeedNotifyMember(true);
        message.setNotification("");
        TpClient.getInstance().sendSMSGroupMessage(message);
        blockingMessage = message;

        final DTGroupKickOffMemberMessage finalMessage = message;
        runWithTimeoutAlert(new Runnable() {
            @Override
            public void run() {
                TZLog.i(TAG, "kickoffGroupMember leave group timeout groupid + " + finalMessage.getGroupId());
                showGroupOperateFailedDialog(StringIds.pstn_group_kickoff_member_failed, -99L);
                blockingMessage = null;
            }
        });
    }

    /**
     * Cancels the wait dialog started by runWithTimeoutAlert, if there is a current activity.
     */
    public final void hideLoadingDialog() {
        DTActivity currentActivity = DTApplication.getInstance().getDtActivity();
        DebugLogger.logObject("currentActivity should not be null", currentActivity);
        if (currentActivity != null) {
            currentActivity.cancelPendingDialog();
        }
    }

    /**
     * Does nothing when the user holds no private number; otherwise sends tag 16 with no number or
     * item.
     */
    public void notifyBalanceChange() {
        if(!GaldeRiaNumberManager.getInstance().hasAnyNumber()) {
            TZLog.d(TAG, "notifyBalanceChangeToGroupServerice has not private phone number");
            return;
        }
        notifyBalanceChangeToGroupService(null, 16, null);
    }

    public void forwardSmsMmsReceipt(DTSmsMmsMessage message) {
        messageHandler.resendSms(message);
    }

    /**
     * One message object is sent to the agents of both type 7 and type 9. Its conversation user id
     * is overwritten before the second send. When an agent is unknown, the same object is parked
     * under a new cookie for that type.
     */
    public void notifyBalanceChangeToGroupService(String phoneNumber, int tag, GaldeRiaItemOfMine mine) {
        TZLog.i(TAG, "notifyBalanceChangeToGroupService galdeRiaNumber = " +
                phoneNumber + " tag = " + tag);
        DtClientPropertyChangedNotifyMessage message = MessageUtil.createGaldeRiaChangedMessage(
                phoneNumber, tag, mine);
        long agentUserId = getGroupAgentId(7);
        if(agentUserId == 0) {
            int commandCookie = nextCommandCookie();
            requestGroupService(7, commandCookie);
            BalanceChangedAction balanceChangedAction = new BalanceChangedAction(message);
            pendingActions.put(commandCookie, balanceChangedAction);
        } else {
            message.setConversationUserId(String.valueOf(agentUserId));
            TpClient.getInstance().sendMessage(message);
            TZLog.i(TAG, "send balance changed message to group service = " + agentUserId);
        }

        long agentUserId1 = getGroupAgentId(9);
        if(agentUserId1 == 0) {
            int commandCookie = nextCommandCookie();
            requestGroupService(9, commandCookie);
            BalanceChangedAction balanceChangedAction = new BalanceChangedAction(message);
            pendingActions.put(commandCookie, balanceChangedAction);
        } else {
            message.setConversationUserId(String.valueOf(agentUserId1));
            TpClient.getInstance().sendMessage(message);
            TZLog.i(TAG, "send balance changed message to group service = " + agentUserId1);

        }
    }

    /**
     * Post-increment returns the current value. After Integer.MAX_VALUE the int wraps to negative
     * values.
     */
    public final int nextCommandCookie() {
       return  commandCookie++;
    }

    /**
     * For each group that holds the number, it sends a status notice and caches a matching action.
     * handlePendingStatusChangedActions can then resend it, and
     * handleNotifyGroupMemberStatusChangedAck removes it.
     */
    public final void updateGroupMemberStatusByPhone(String bindPhoneNumber, int status) {
        Set<Entry<Long, HybridGroup>> set = groupMap.entrySet();
        Iterator<Entry<Long, HybridGroup>> iterator = set.iterator();
        while(iterator.hasNext()) {
            Entry<Long, HybridGroup> entry = iterator.next();
            HybridGroup group = entry.getValue();
            HybridGroupMember member = group.getGroupMemberByRawId(bindPhoneNumber);
            if(member != null) {
                sendMemberStatusChangedNotify(bindPhoneNumber, member.getRawType(),
                        status, group);
                GroupMemberStatusChangedAction action = new GroupMemberStatusChangedAction();
                action.setStatusChangeType(status);
                action.setPhoneNumber(bindPhoneNumber);
                action.setGroupType(group.getGroupType());
                action.setRawType(member.getRawType());
                action.setGroupId(group.getGroupId());
                groupCache.addPendingAction(action);
            }
        }
    }

    private static final String TAG="GroupServiceManager";

    private static final String GROUPPREFS = "GroupPrefs";

    private static final String GET_OWNED_GROP_FLAG = "getOwnedGroupFlag";

    /**
     * buildGroupMemberList compares its count against this with >, so up to 255 members are built.
     */
    private static final int MAX_ADD_GROUP_MEMBER_COUNT = 254;

    public GroupStorage groupStorage;

    /**
     * Single slot for the user-started operation now waiting for a reply. A new operation
     * overwrites it. Matching ack handlers and timeout callbacks set it back to null.
     */
    public DTGroupBaseMessage blockingMessage = null;

    /**
     * Only LOGIN_SUCCESS leads to action; it runs handleAppLoginSuccessed.
     */
    public BroadcastReceiver groupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastActions.LOGIN_SUCCESS)) {
                handleAppLoginSuccessed();
            } else if(intent.getAction().equals(BroadcastActions.USER_DEACTIVATED)) {
                // nothing is done for this action
            }

        }
    };
}
