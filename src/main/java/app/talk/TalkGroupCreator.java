/*
 * Creates talk groups and adds users to them through GroupManager, then finishes the work when
 * GroupManager calls back with responses. Each request stores the command cookie it gets back in
 * addGroupCookie or updateUsersCookie. The response handlers act only on a response whose cookie
 * matches, so only the latest request of each kind is followed. Creating a talk group takes two
 * round trips: createGroupWithMembers sends createGroup, the first matching onAddGroupResponse
 * sends createNewGroup under the same name, and the response to that hands both group models to
 * TalkManager. Every request shows a waiting dialog whose timeout offers a retry through callback.
 */
package app.talk;

import app.analytics.AnalyticsLogger;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.core.AppInfo;
import app.core.ContactDataMgr;
import app.core.GroupManager;
import app.core.GroupResponseListener;
import app.core.MyProfileManager;
import app.data.setting.GroupChangedEvent;
import app.data.setting.GroupUsersChangedEvent;
import app.resources.StringIds;
import app.util.DialogUtil;

import java.util.ArrayList;
import java.util.Iterator;

import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.datatype.DTAddGroupCmd;
import me.elrania.app.im.datatype.DTUpdateGroupUsersCmd;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.DTAddGroupResponse;
import me.syvovik.app.im.datatype.DTDelGroupResponse;
import me.syvovik.app.im.datatype.DTGroupContact;
import me.syvovik.app.im.datatype.DTUpdateGroupNameResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupUsersResponse;
import me.syvovik.app.im.log.TZLog;

public class TalkGroupCreator implements GroupResponseListener {
    /**
     * False while waiting for the first add-group response and true while waiting for the second;
     * onAddGroupResponse uses it to tell the two apart.
     */
    public boolean createTalkGroup;
    public int addGroupCookie;
    /**
     * Group model saved from the first response; it is passed, together with the second response's
     * model, to TalkManager.onTalkGroupCreated.
     */
    public GroupModel talkGroup;
    public int updateUsersCookie;
    /**
     * Retry handler given to the failure dialog. Type 1 repeats the group creation, with groupId
     * holding the group name that createGroup takes. Type 2 repeats adding users, with groupId
     * parsed as the numeric group id. Nothing happens when no activity is available or for any
     * other type.
     */
    public RetryCallback callback = new RetryCallback() {
        @Override // app.talk.TalkGroupCreator.RetryCallback
        public void retry(int type, final String groupId, final ArrayList<DTGroupContact> users) {
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity != null) {
                if (type == 1) {
                    // Reset so that the next add-group response is handled as the first step of
                    // the two-step creation.
                    TalkGroupCreator.this.createTalkGroup = false;
                    TalkGroupCreator.this.addGroupCookie = GroupManager.getInstance().createGroup(groupId, users, 3, false);
                    activity.showDialogWithCallback(StringIds.wait, new DTActivity.TimeoutListener() {
                        @Override // me.elrania.app.im.activity.DTActivity.TimeoutListener
                        public void onTimeout() {
                            DialogUtil.showCreateGroupFailedDialog(activity, groupId, users, 1, TalkGroupCreator.this.callback);
                        }
                    });
                } else if (type == 2) {
                    long groupIdValue = Long.parseLong(groupId);
                    TalkGroupCreator.this.updateUsersCookie = GroupManager.getInstance().addGroupUsers(groupIdValue, users);
                    activity.showDialogWithCallback(StringIds.wait, new DTActivity.TimeoutListener() {
                        @Override // me.elrania.app.im.activity.DTActivity.TimeoutListener
                        public void onTimeout() {
                            DialogUtil.showCreateGroupFailedDialog(activity, groupId, users, 2, TalkGroupCreator.this.callback);
                        }
                    });
                }
            }
        }
    };

    @Override // app.core.GroupResponseListener
    public void onDeleteGroupResponse(DTDelGroupResponse res) {
    }

    public interface RetryCallback {
        void retry(int type, String groupId, ArrayList<DTGroupContact> users);
    }

    /**
     * Registers with GroupManager once, when the singleton is built, so this object receives every
     * group response.
     */
    public TalkGroupCreator() {
        GroupManager.getInstance().addGroupListener(this);
    }

    /**
     * The holder class delays building the singleton until getInstance first touches it, and class
     * initialization makes sure only one instance is built.
     */
    public static class InstanceHolder {
        public static TalkGroupCreator instance = new TalkGroupCreator();
    }

    public static TalkGroupCreator getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Maps each user to a DTGroupContact and asks GroupManager to add them to the group whose id
     * is the session's extra id, which must parse as a long. The response arrives in
     * onUpdateGroupUsersResult; on timeout, the failure dialog offers a type 2 retry with the same
     * contacts.
     */
    public void addUsersToGroup(final DTActivity activity, TalkSession session, ArrayList<ContactListItemModel> usersToAdd) {
        ArrayList<DTGroupContact> contacts = new ArrayList<>();
        Iterator<ContactListItemModel> it2 = usersToAdd.iterator();
        while (it2.hasNext()) {
            ContactListItemModel item = it2.next();
            DTGroupContact groupContact = new DTGroupContact();
            groupContact.userID = item.getUserId();
            groupContact.elraniaID = item.getElraniaId();
            groupContact.displayName = item.getContactNameForUI();
            groupContact.contactId = item.getContactId();
            contacts.add(groupContact);
        }
        final long groupId = Long.parseLong(session.getExtraId());
        final TalkSession talkSession = session;
        final ArrayList<DTGroupContact> arrayList = contacts;
        this.updateUsersCookie = GroupManager.getInstance().addGroupUsers(groupId, contacts);
        activity.showDialogWithCallback(StringIds.wait, new DTActivity.TimeoutListener() {
            @Override // me.elrania.app.im.activity.DTActivity.TimeoutListener
            public void onTimeout() {
                DialogUtil.showCreateGroupFailedDialog(activity, talkSession.getExtraId(), arrayList, 2, TalkGroupCreator.this.callback);
            }
        });
    }

    /**
     * Turns a pre-talk session into a talk group named after the session, or after the default
     * walkie-talkie string when the name is null or empty. Members unknown to ContactDataMgr get a
     * placeholder item with their user id, elraniaId, name and contact id 0. When the session has
     * no members, only the analytics event is logged.
     */
    public void createTalkGroupFromPreTalk(final DTActivity activity, TalkSession currTalkSession) {
        AnalyticsLogger.getInstance().logEventFull("Talk", "create_group_talk_from_pre_talk", null, 0L);
        String name = currTalkSession.getName();
        if (name == null || name.isEmpty()) {
            name = activity.getString(StringIds.talk_group_walkie_talkie);
        }
        ArrayList<ContactListItemModel> usersToAdd = new ArrayList<>();
        ArrayList<GroupMemberInfo> currMembers = currTalkSession.getMembers();
        if (!(currMembers == null || currMembers.isEmpty())) {
            for (GroupMemberInfo gmi : currMembers) {
                ContactListItemModel contactItem = ContactDataMgr.getInstance().getElraniaUserById(Long.parseLong(gmi.getUserId()));
                if (contactItem != null) {
                    usersToAdd.add(contactItem);
                } else {
                    ContactListItemModel contactItem2 = new ContactListItemModel();
                    contactItem2.setUserId(Long.parseLong(gmi.getUserId()));
                    contactItem2.setElraniaId(gmi.getElraniaId());
                    contactItem2.setContactName(gmi.getUserName());
                    contactItem2.setContactId(0L);
                    usersToAdd.add(contactItem2);
                }
            }
            // The old session is ended before the new group is requested.
            TalkManager.getInstance().endTalkSession(currTalkSession.getSessionId());
            // When the session's last text equals this user's number, the groups under both the
            // extra id and the session id are deleted; both ids must parse as longs.
            if (currTalkSession.getLastText().equals(AppInfo.getInstance().getUserNumber())) {
                GroupManager.getInstance().deleteGroup2(Long.parseLong(currTalkSession.getExtraId()));
                GroupManager.getInstance().deleteGroup2(Long.parseLong(currTalkSession.getSessionId()));
            }
            createGroupWithMembers(activity, name, usersToAdd);
        }
    }

    /**
     * Builds the contact list from users and appends the current user last, built from the
     * account's number, account id and profile name. It then starts step one of the two-step
     * creation.
     */
    public void createGroupWithMembers(final DTActivity activity, String name, ArrayList<ContactListItemModel> users) {
        ArrayList<DTGroupContact> contacts = new ArrayList<>();
        Iterator<ContactListItemModel> it2 = users.iterator();
        while (it2.hasNext()) {
            ContactListItemModel item = it2.next();
            DTGroupContact groupContact = new DTGroupContact();
            groupContact.userID = item.getUserId();
            groupContact.elraniaID = item.getElraniaId();
            groupContact.displayName = item.getContactNameForUI();
            groupContact.contactId = item.getContactId();
            contacts.add(groupContact);
        }
        DTGroupContact contact = new DTGroupContact();
        contact.userID = Long.parseLong(AppInfo.getInstance().getUserNumber());
        contact.elraniaID = Long.parseLong(AppInfo.getInstance().getAccountId());
        contact.displayName = MyProfileManager.getMyProfile().getFullName();
        contacts.add(contact);
        final String finalGroupName = name;
        final ArrayList<DTGroupContact> arrayList = contacts;
        this.createTalkGroup = false;
        this.addGroupCookie = GroupManager.getInstance().createGroup(finalGroupName, contacts, 3, false);
        activity.showDialogWithCallback(StringIds.wait, new DTActivity.TimeoutListener() {
            @Override // me.elrania.app.im.activity.DTActivity.TimeoutListener
            public void onTimeout() {
                DialogUtil.showCreateGroupFailedDialog(activity, finalGroupName, arrayList, 1, TalkGroupCreator.this.callback);
            }
        });
    }

    @Override // app.core.GroupResponseListener
    public void onUpdateGroupUsersResult(DTUpdateGroupUsersResponse resp, DTUpdateGroupUsersCmd cmd) {
        // Responses for other commands are ignored, as are responses to an earlier request whose
        // cookie has since been overwritten.
        if (cmd.getCommandCookie() == this.updateUsersCookie) {
            TZLog.d("TalkGroupCreator", "onAddGroupUsersResponse groupId: " + resp.groupID);
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity != null) {
                // The waiting dialog is closed before the error code is checked, so a failed
                // response closes it too.
                activity.cancelPendingDialog();
            }
            if (resp.getErrCode() == 0) {
                // On success, TalkManager learns the added user ids from the command, and
                // subscribers to GroupUsersChangedEvent are told to refresh.
                TalkManager.getInstance().onGroupUsersAdded(String.valueOf(resp.groupID), cmd.AddedChildUserIDs);
                org.greenrobot.eventbus.EventBus.getDefault().post(new GroupUsersChangedEvent());
            }
        }
    }

    @Override // app.core.GroupResponseListener
    public void onAddGroupResponse(DTAddGroupResponse resp, DTAddGroupCmd cmd) {
        if (cmd.getCommandCookie() == this.addGroupCookie) {
            TZLog.d("TalkGroupCreator", "onAddGroupResponse groupId: " + resp.groupID + ", isCreateTalkGroup: " + this.createTalkGroup);
            // The waiting dialog stays open after the first response and is closed only once the
            // second response arrives.
            if (this.createTalkGroup) {
                DTActivity activity = DTApplication.getInstance().getDtActivity();
                if (activity != null) {
                    activity.cancelPendingDialog();
                }
            }
            if (resp.getErrCode() == 0) {
                Conversation conversation = ConversationManager.getInstance().getConversationById(String.valueOf(resp.groupID));
                // If the error code is nonzero or no conversation exists for the new group id, the
                // flow stops at this step.
                if (conversation != null) {
                    // Second response: the talk group itself has been created
                    if (this.createTalkGroup) {
                        GroupModel groupModel = conversation.getGroupModel();
                        TalkManager.getInstance().onTalkGroupCreated(groupModel, this.talkGroup);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new GroupChangedEvent());
                        return;
                    }
                    // First response: remember the group and create the talk group with its name
                    this.talkGroup = conversation.getGroupModel();
                    this.createTalkGroup = true;
                    // The new cookie replaces the old one, so this request's response is the one
                    // matched as the second step.
                    this.addGroupCookie = GroupManager.getInstance().createNewGroup(this.talkGroup.getGroupName(), 3, false);
                }
            }
        }
    }

    @Override // app.core.GroupResponseListener
    public void onGroupUsersUpdated(DTUpdateGroupUsersResponse res, ArrayList<Long> arrayList) {
    }

    @Override // app.core.GroupResponseListener
    public void onUpdateGroupNameResponse(DTUpdateGroupNameResponse res) {
    }
}
