/*
 * Creates a chat group for a call and adds contacts to it through GroupManager, matching
 * asynchronous responses to its own requests by cookie. Each request records the cookie
 * GroupManager returns, and the handler, registered as a group listener in its constructor,
 * ignores responses whose cookie it did not issue. Contacts added while groupId is still 0 are
 * queued in pendingContacts. Once a successful create response sets groupId and the
 * GroupCreatedListener has been told, they are sent in one batch. Failed create or user-update
 * responses are resent through TpClient with the original command.
 */
package app.call;

import android.content.Intent;

import app.core.AppInfo;
import app.core.ContactUtil;
import app.core.GroupManager;
import app.core.GroupResponseListener;
import app.group.GroupUtils;
import app.util.BroadcastActions;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import me.elrania.app.im.datatype.DTAddGroupCmd;
import me.elrania.app.im.datatype.DTUpdateGroupUsersCmd;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.DTAddGroupResponse;
import me.syvovik.app.im.datatype.DTDelGroupResponse;
import me.syvovik.app.im.datatype.DTGroupContact;
import me.syvovik.app.im.datatype.DTUpdateGroupNameResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupUsersResponse;
import me.syvovik.app.im.log.TZLog;

/**
 * 这个类用来处理创建通话群组
 *
 */
public class CallGroupHandler implements GroupResponseListener{
    /**
     * A value of 0 means the group does not exist yet; addContactToGroup checks it to choose
     * between sending and queuing.
     */
    public long groupId;
    public GroupCreatedListener listener;
    /**
     * Cookies of the requests this handler sent; both response callbacks accept a response only if
     * its cookie is in here.
     */
    public Vector<Integer> cookies;
    /**
     * Created on the first queued contact, so it stays null if nothing was ever queued.
     */
    public Vector<DTContact> pendingContacts;
    public CallGroupHandler(long groupId) {
        this.groupId = groupId;
        cookies = new Vector<Integer>();
        // After this registration the handler hears every group response GroupManager dispatches,
        // not only its own, which is why the response callbacks check cookies.
        GroupManager.getInstance().addGroupListener(this);

    }

    /**
     * All contacts go out in one addGroupUsers request, so one cookie covers the whole batch.
     */
    public final void addContactsToGroup(Vector<DTContact> contacts) {
        ArrayList<DTGroupContact> userList = new ArrayList<DTGroupContact>();
        ArrayList<DTContact> tmp = new ArrayList<DTContact>();
        // Copies the caller's Vector first so the loop walks a fixed snapshot.
        tmp.addAll(contacts);
        for (DTContact tc: tmp) {
            DTGroupContact contact = new DTGroupContact();
            contact.elraniaID = tc.getElraniaId();
            contact.userID = tc.getUserId();
            contact.displayName = tc.getDisplayName();
            contact.contactId = tc.getContactId();
            userList.add(contact);
        }

        int cookie = GroupManager.getInstance().addGroupUsers(groupId, userList);
        cookies.add(Integer.valueOf(cookie));
    }
    public void addContactToGroup(DTContact tc) {
        // Example: a contact added before the create response arrives lands in pendingContacts and
        // is sent later from onAddGroupResponse.
        if (groupId == 0) {
            TZLog.d("GroupHandlerForCall", String.format("The group has not created try to add user(%d)", tc.getUserId()));
            if (pendingContacts == null) {
                pendingContacts = new Vector<DTContact>();

            }
            pendingContacts.add(tc);
            return;
        }

        ArrayList<DTGroupContact> userList = new ArrayList<DTGroupContact>();
        DTGroupContact contact = new DTGroupContact();
        contact.elraniaID = tc.getElraniaId();
        contact.userID = tc.getUserId();
        contact.displayName = tc.getDisplayName();
        contact.contactId = tc.getContactId();
        userList.add(contact);

        int cookie = GroupManager.getInstance().addGroupUsers(groupId, userList);
        cookies.add(Integer.valueOf(cookie));

    }
    public void createCallGroup(ArrayList<Long> userIds) {
        ArrayList<DTGroupContact> userList = new ArrayList<DTGroupContact>();
        ArrayList<Long> tmp = new ArrayList<Long>();
        tmp.addAll(userIds);
        for (Long id: tmp) {
            DTContact tc = ContactUtil.lookupContact(id);
            DTGroupContact contact = new DTGroupContact();
            contact.elraniaID = tc.getElraniaId();
            contact.userID = tc.getUserId();
            contact.displayName = tc.getDisplayName();
            contact.contactId = tc.getContactId();
            userList.add(contact);
        }
        // The current user is appended, with an empty display name, so the creator is a member of
        // the new group.
        DTGroupContact selfContact = new DTGroupContact();
        selfContact.userID = Long.valueOf(AppInfo.getInstance().getUserNumber());
        selfContact.elraniaID = Long.valueOf(AppInfo.getInstance().getAccountId());
        selfContact.displayName = "";
        userList.add(selfContact);

        // The current epoch time in milliseconds, as a decimal string, is used as the group name.
        int cookie = GroupManager.getInstance().createGroup(String.valueOf((new Date()).getTime()), userList, 2, false);
        cookies.add(Integer.valueOf(cookie));
    }
    public void setListener(GroupCreatedListener listener) {
        this.listener = listener;

    }

    @Override
    public void onAddGroupResponse(DTAddGroupResponse response, DTAddGroupCmd cmd) {
        TZLog.d("GroupHandlerForCall", String.format("onAddGroupResponse errCode(%d) cookie(%d)", response.getErrCode(), response.getCommandCookie()));
        if (!cookies.contains(response.getCommandCookie())) {
            TZLog.d("GroupHandlerForCall", String.format("onAddGroupResponse can't find cookie"));
            return;
        }

        // groupId is set before the listener runs and before pending contacts are sent, since
        // addContactsToGroup reads groupId.
        if (response.getErrCode() == 0) {
            groupId = response.groupID;
            listener.onGroupCreated(groupId);
            if (pendingContacts != null && pendingContacts.size() > 0) {
                addContactsToGroup(pendingContacts);
            }

        } else {
            // Resends the same command through TpClient rather than GroupManager, so no new cookie
            // is recorded for the retry.
            TpClient.getInstance().addGroup(cmd);
        }
    }

    @Override
    public void onDeleteGroupResponse(DTDelGroupResponse response) {

    }

    @Override
    public void onUpdateGroupNameResponse(DTUpdateGroupNameResponse response) {

    }

    @Override
    public void onGroupUsersUpdated(DTUpdateGroupUsersResponse response, ArrayList<Long> userIDs) {

    }

    @Override
    public void onUpdateGroupUsersResult(DTUpdateGroupUsersResponse response, DTUpdateGroupUsersCmd cmd) {
        TZLog.d("GroupHandlerForCall", String.format("onAddGroupUsersResponse errCode(%d) cookie(%d)", response.getErrCode(), response.getCommandCookie()));
        if (!cookies.contains(response.getCommandCookie())) {
            TZLog.d("GroupHandlerForCall", String.format("addGroupUserResponse can't find cookie"));
            return;
        }

        // A failed update is resent with the same command, as a failed create is.
        if (response.getErrCode() != 0) {
            TpClient.getInstance().updateGroupUsers(cmd);

        }else {
            // Only groups whose type bits are 1 or 6 trigger the GROUP_USERS_UPDATED broadcast;
            // other types succeed without one.
            if (GroupUtils.getGroupTypeBits(response.groupID) == 1 ||
                GroupUtils.getGroupTypeBits(response.groupID) == 6) {
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.GROUP_USERS_UPDATED));
            }
        }
    }
}
