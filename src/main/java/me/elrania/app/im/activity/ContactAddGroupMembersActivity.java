/*
 * Lets the user pick contacts and turns the picks into a group command, a single call pick, an
 * in-app broadcast or an SMS invite, depending on the mode enum read from the intent. onCreate
 * runs initViews, which builds the candidate list and its exclusions, and then wires the
 * listeners. Item clicks either return one user at once (ADD_CALL) or toggle the picked item in
 * selectedUsers and in one of the two typed lists. Done runs submitSelection, which sends a
 * GroupManager command, keeps its cookie and queues a delayed timeout message. The matching
 * response callback then finishes, opens the group editor, uploads a head image or shows the SMS
 * invite dialog. Typing a filter runs SearchTask off the main thread, with at most one running and
 * one waiting.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.AnalyticsLogger;
import app.analytics.FirebaseEvents;
import app.conversation.ConversationManager;
import app.conversation.ConversationMember;
import app.core.AppInfo;
import app.core.ChatManager;
import app.core.ContactDataMgr;
import app.core.ContactIdCache;
import app.core.ContactUtil;
import app.core.DeactiveUserManager;
import app.core.GroupManager;
import app.core.GroupResponseListener;
import app.core.HdImageManager;
import app.core.MyProfileManager;
import app.dialog2.CustomDialog;
import app.group.GroupServiceManager;
import app.group.GroupUtils;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.callhistory.db.DBContactManager;
import app.callhistory.db.FavoriteConstants;
import app.ui.adapter.GroupAddSystemAdapter;
import app.ui.guide.Callback2;
import app.ui.guide.CountdownProgressDialog;
import app.util.BroadcastActions;
import app.util.CallConfig;
import app.util.DialogUtil;
import app.util.KeyboardUtil;
import app.util.TaskExecutor;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;

import me.elrania.app.im.appfeature.AppFeatureManager;
import me.elrania.app.im.datatype.DTAddGroupCmd;
import me.elrania.app.im.datatype.DTUpdateGroupUsersCmd;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.view.ContactsSelectView;
import me.elrania.app.im.view.contactpicker.ContactPickerView;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.DTAddGroupResponse;
import me.syvovik.app.im.datatype.DTDelGroupResponse;
import me.syvovik.app.im.datatype.DTGroupContact;
import me.syvovik.app.im.datatype.DTUpdateGroupNameResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupUsersResponse;
import me.syvovik.app.im.log.TZLog;

/**
 * Picks contacts to add to a group, to start a group chat, or to join a call, depending on the
 * "Type" extra. Selections are split into users with a positive Elrania id, who are added to the
 * group, and phone-only contacts, who are invited by SMS.
 */
public class ContactAddGroupMembersActivity extends DTActivity implements View.OnClickListener,
        GroupResponseListener, Callback2 {

    /**
     * Modes set by the "Type" intent extra. In initViews, CHAT, CHAT_EDIT and ADD_CALL take their
     * exclusions from other intent extras, while every other mode reads a required "GroupModel"
     * extra.
     */
    public enum TYPE {
        CREATE, EDIT, INVITE_TO_JOIN_GROUP, CHAT, CHAT_EDIT, ADD_CALL, INAPP_BROADCAST
    }

    /**
     * Set on contactsSelectView in initViews. It applies to both the full adapter and the search
     * adapter, because each handler reads the adapter from the parent view.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mode != TYPE.ADD_CALL) {
                toggleContactSelection(parent, view, position, id);
            } else {
                handleAddCallSelection(parent, view, position, id);
            }

        }
    }

    /**
     * Handler built on the thread that creates the activity, so its messages and posts run on the
     * UI thread. Message 1 is the timeout queued after each group command, and 31 and 32 come from
     * UploadCallback when the head image upload ends.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int msgCode = msg.what;
            switch (msgCode) {
                case 1:
                    msg.getData();
                    // A response that already dismissed the dialog also set it to null. A timeout
                    // that fires after the response therefore shows no network error.
                    if (progressDialog2 != null && progressDialog2.isShowing()) {
                        progressDialog2.dismiss();
                        progressDialog2 = null;
                        DialogUtil.showNetworkErrorDialog(hostActivity);
                    }
                    break;
                // Upload success and failure differ only in the toast. Both then show the SMS
                // invite dialog, with the editor intent attached, when phone-only contacts were
                // picked, and otherwise open the group editor directly.
                case 31:
                    Toast.makeText(ContactAddGroupMembersActivity.this,
                            getResources().getString(StringIds.upload_group_hdimage_succ), Toast.LENGTH_SHORT).show();

                    if (contactOnlyUsers.size() > 0) {
                        sendInviteSms(group.getGroupId(), true);
                    } else {
                        openGroupEditor();
                    }
                    break;
                case 32:
                    Toast.makeText(ContactAddGroupMembersActivity.this,
                            getResources().getString(StringIds.upload_group_hdimage_fail), Toast.LENGTH_SHORT).show();

                    if (contactOnlyUsers.size() > 0) {
                        sendInviteSms(group.getGroupId(), true);
                    } else {
                        openGroupEditor();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set to this in onCreate. Used as the context for dialogs and for the search adapter.
     */
    private Activity hostActivity;
    private TYPE mode;
    private LinearLayout cancelButton;
    private LinearLayout doneButton;
    private TextView titleView;
    /**
     * Holds ids as strings. initViews parses each one with Long.parseLong, so every entry must be
     * numeric or setup throws.
     */
    private ArrayList<String> excludedIds;
    /**
     * The "ID" extra in CHAT and CHAT_EDIT. In CHAT it is parsed as the peer's user id. The
     * broadcast receiver compares it with a removed conversation's id, and EDIT success overwrites
     * it with the group id.
     */
    private String groupIdString;
    /**
     * In the default modes it comes from the intent. CHAT creates a fresh one, and CHAT_EDIT
     * builds one only when the add-users response arrives. It stays null in ADD_CALL.
     */
    private GroupModel group;
    private ContactsSelectView contactsSelectView;
    private TextView noContactView;
    /**
     * Picks whose Elrania id is not positive, or, in onActivityResult, picks at or after
     * dtUserCount. SMS invites are sent to their numbers.
     */
    private ArrayList<ContactListItemModel> contactOnlyUsers;
    /**
     * Holds both kinds of selection for the UI. Every add or remove also updates dtUsers (positive
     * Elrania id) or contactOnlyUsers (phone number only) to keep the lists in step.
     */
    private ArrayList<ContactListItemModel> selectedUsers = new ArrayList<ContactListItemModel>();
    /**
     * Picks with a positive Elrania id. It can hold the same userId twice, and submitSelection
     * drops the later copies before building the command.
     */
    private ArrayList<ContactListItemModel> dtUsers;
    /**
     * Cookie returned by the last GroupManager command. Both response callbacks ignore responses
     * carrying any other value. onAddGroupResponse replaces it when it chains the add-users
     * request for type 6.
     */
    private int commandCookie = 0;
    /**
     * Non-null only while a command or upload chain is waiting. Every path that dismisses it also
     * sets it to null, and the timeout check depends on that.
     */
    private CountdownProgressDialog progressDialog2;
    private BroadcastReceiver resultReceiver;
    private ItemClickListener itemClickListener;
    /**
     * True while the trimmed filter is non-empty. Search results arriving after the filter is
     * cleared are dropped by checking this flag.
     */
    private boolean searching = false;
    private ArrayList<ContactListItemModel> candidateList;
    /**
     * Set when a resize is not a large height gain, taken as the keyboard showing. While it is
     * set, clearing the filter does not bring the side bar back.
     */
    private boolean sideBarSuppressed = false;
    /**
     * The number of leading candidateList entries that come from getElraniaContactList, counted
     * after exclusions; phone contacts are appended after them. For example, 10 such contacts with
     * 2 excluded gives 8, so indexes 0 to 7 are users and 8 onward are phone contacts.
     */
    private int dtUserCount;
    /**
     * Adapter over the whole candidateList. It is null when there are no candidates, which the
     * clear-filter path checks.
     */
    private GroupAddSystemAdapter contactsAdapter;
    /**
     * Created on the first search that finds results, then reused and refilled for later searches.
     */
    private GroupAddSystemAdapter searchAdapter;
    /**
     * Copied from GroupManager.keyBuffer in onCreate. After a CREATE succeeds, a non-empty array
     * is uploaded as the group's head image.
     */
    private byte[] headImageData;
    private UploadCallback uploadCallback;
    /**
     * Only the newest keyword waits here. Each keystroke that arrives during a running search
     * replaces the older pending task.
     */
    private SearchTask pendingSearchTask = null;
    /**
     * The running search, or null. While it is non-null, new filters only fill pendingSearchTask.
     */
    private SearchTask searchTask = null;
    private ContactPickerView.ContactDelListener contactDelListener = new ContactPickerView.ContactDelListener() {

        @Override
        public void onContactDelete(String tag, String privateNumber) {

            // Chips are tagged with the userId for users with a positive Elrania id and with the
            // contactId otherwise, so matching follows the same rule.
            ContactListItemModel matchedItem = null;
            // Only the first matching entry is removed. A tag that matches nothing leaves all
            // lists unchanged.
            Iterator<ContactListItemModel> it = selectedUsers.iterator();
            while (it.hasNext()) {
                ContactListItemModel selectedItem = it.next();
                if (selectedItem.getElraniaId() > 0) {
                    if (tag.equals(String.valueOf(selectedItem.getUserId()))) {
                        matchedItem = selectedItem;
                        break;
                    }

                } else {
                    if (tag.equals(String.valueOf(selectedItem.getContactId()))) {
                        matchedItem = selectedItem;
                        break;
                    }

                }

            }
            // The removed item goes out of the typed list that matches its Elrania id, and then
            // out of selectedUsers, so the three lists stay in step.
            if (matchedItem != null) {
                if (matchedItem.getElraniaId() > 0) {
                    dtUsers.remove(matchedItem);
                } else {
                    contactOnlyUsers.remove(matchedItem);
                }
                selectedUsers.remove(matchedItem);
                refreshSelection((GroupAddSystemAdapter) contactsSelectView.getAdapter(), selectedUsers);
            }
        }
    };

    private ContactPickerView.PickerTextWatcher textWatcher = new ContactPickerView.PickerTextWatcher() {

        @Override
        public void onTextChanged(String filter) {
            // Whitespace-only input trims to an empty string, so it is handled like a cleared
            // filter.
            String trimedFilter = filter.trim();
            searchKeyword = trimedFilter;
            if (trimedFilter != null && !trimedFilter.isEmpty()) {
                contactsSelectView.setSideBarVisibility(View.INVISIBLE);
                searching = true;
                // Each change replaces the waiting task. A search is started here only when none
                // is running; otherwise the running task starts the pending one when it finishes.
                pendingSearchTask = new SearchTask(trimedFilter, candidateList);
                if (searchTask == null) {
                    searchTask = pendingSearchTask;
                    pendingSearchTask = null;
                    TaskExecutor.getInstance().execute(searchTask);
                }

            } else {
                // Clearing drops any waiting search. A running search still finishes, but its
                // result is thrown away because searching is now false.
                searching = false;
                pendingSearchTask = null;
                // Posted to the handler so it runs after any result callbacks already queued. It
                // restores the full adapter with the current selection marked and hides the
                // no-result view.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (contactsAdapter != null) {
                            contactsAdapter.setSelectedContacts(selectedUsers);
                            contactsSelectView.setAdapter(contactsAdapter);
                            contactsSelectView.setNoResultVisibility(View.GONE);

                        }

                    }
                });

                // The side bar comes back only when the keyboard is not treated as showing.
                if (!sideBarSuppressed) {
                    contactsSelectView.setSideBarVisibility(View.VISIBLE);
                }
            }

        }

    };

    /**
     * Last trimmed filter, or null before the first text change. The resize listener reads it to
     * decide whether the side bar may show.
     */
    private String searchKeyword;
    private ContactsSelectView.OnSizeChangedListener sizeChangedListener = new ContactsSelectView.OnSizeChangedListener() {

        @Override
        public void onResize(int w, int h, int oldw, int oldh) {
            // A large height gain means the soft keyboard was hidden
            if (h - oldh > 100) {
                sideBarSuppressed = false;
                if (searchKeyword == null || searchKeyword.isEmpty()) {
                    contactsSelectView.setSideBarVisibility(View.VISIBLE);
                }
                if (candidateList != null && candidateList.size() > 0) {
                }

            } else {
                // Any other resize counts as the keyboard showing. That includes a gain of exactly
                // 100 pixels, since only a difference above 100 counts as hidden.
                sideBarSuppressed = true;
                contactsSelectView.setSideBarVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Returns RESULT_OK with the user's id in the "ID" extra and closes. The caller reads that
     * single id as the user to add to the call.
     */
    protected void returnSelectedUser(ContactListItemModel user) {
        Intent intent = new Intent();
        TZLog.d("AddCall", String.format("select user(%d) to call", user.getUserId()));
        intent.putExtra("ID", user.getUserId());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Starts the group editor for the current group as owner, then finishes, so going back skips
     * this picker.
     */
    private void openGroupEditor() {
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
            progressDialog2 = null;
        }
        Intent intent = new Intent(ContactAddGroupMembersActivity.this, ContactGroupEditActivity.class);
        intent.putExtra("GroupModel", group);
        intent.putExtra("isGroupOwner", true);
        startActivity(intent);
        finish();
    }

    /**
     * Called from onCreate and again from onDone. Each call creates new excludedIds, dtUsers,
     * contactOnlyUsers and candidateList, and rebuilds the adapter.
     */
    private void initViews() {
        cancelButton = (LinearLayout) findViewById(IdRes.add_members_cancel);
        doneButton = (LinearLayout) findViewById(IdRes.add_members_done);

        titleView = (TextView) findViewById(IdRes.add_members_title);

        contactsSelectView = (ContactsSelectView) findViewById(IdRes.v_contact_select);

        noContactView = (TextView) findViewById(IdRes.add_members_no_contact);
        excludedIds = new ArrayList<String>();
        dtUsers = new ArrayList<ContactListItemModel>();
        contactOnlyUsers = new ArrayList<ContactListItemModel>();
        candidateList = new ArrayList<ContactListItemModel>();
        itemClickListener = new ItemClickListener();
        contactsSelectView.setOnItemClickListener(itemClickListener);
        contactsSelectView.setOnSizeChangedListener(sizeChangedListener);

        contactsSelectView.setSearchBarHint(getString(StringIds.search));
        contactsSelectView.setSearchBarTip(getString(StringIds.add));

        contactsSelectView.setShowSelectTip(false);
        contactsSelectView.setAutoAddEnable(false);
        // The "Type" extra is required, because a switch on a null enum throws.
        mode = (TYPE) getIntent().getSerializableExtra("Type");

        switch (mode) {
            case CHAT:
                titleView.setText(StringIds.messages_add_friends_title);

                groupIdString = getIntent().getStringExtra("ID");
                // Excluding the peer's id keeps the current chat partner out of the list, since
                // CHAT adds that peer to the group in submitSelection.
                excludedIds.add(groupIdString);

                group = new GroupModel();
                // Names the new group with the current time in milliseconds as a decimal string.
                group.setGroupName(System.currentTimeMillis() + "");
                break;
            case CHAT_EDIT:
                titleView.setText(StringIds.messages_add_friends_title);

                groupIdString = getIntent().getStringExtra("ID");

                // Existing members of the conversation are excluded by user id. When the
                // conversation has no member list, nothing is excluded.
                if (ConversationManager.getInstance().getConversationById(groupIdString).getMembers() != null) {
                    ArrayList<ConversationMember> memberList = new ArrayList<ConversationMember>();
                    memberList.addAll(ConversationManager.getInstance().getConversationById(groupIdString).getMembers());

                    int size = memberList.size();
                    for (int i = 0; i < size; i++) {
                        excludedIds.add(memberList.get(i).getUserId());
                    }

                } else {
                    AnalyticsLogger.getInstance().logBooleanEvent("ContactsGroupAddMemberActivity conversationList is null", false);
                    break;
                }

                break;
            case ADD_CALL:
                titleView.setText(StringIds.call_add_friend_to_call);
                // "ExcludeContactList" carries Long user ids, such as people already in the call.
                // They are stored as strings to match the other modes.
                ArrayList<Long> uids = (ArrayList<Long>) getIntent().getSerializableExtra("ExcludeContactList");
                if (uids != null) {
                    for (Long u : uids) {
                        excludedIds.add(String.valueOf(u));
                    }
                }
                break;
            default:
                // Every mode not listed above needs the "GroupModel" extra. Its current sub users
                // are excluded so they cannot be added twice.
                group = (GroupModel) getIntent().getSerializableExtra("GroupModel");
                for (ContactListItemModel item : group.getSubUserList()) {
                    excludedIds.add(item.getUserId() + "");
                }

                break;
        }

        // Candidate order is Elrania contacts first, then phone contacts. Phone contacts are
        // added only for CREATE in "Phone" list mode, skipping DEFAULT_DATA_TYPE entries and
        // entries already present by equals.
        candidateList.addAll(ContactDataMgr.getInstance().getElraniaContactList());
        dtUserCount = candidateList.size();

        if (mode == TYPE.CREATE && "Phone".equals(KeyboardUtil.getContactListMode((this)))) {
            ArrayList<ContactListItemModel> mPhoneItemList = ContactDataMgr.getInstance().getContactList();
            for (int i = 0; i < mPhoneItemList.size(); i++) {
                if ((mPhoneItemList.get(i).getDataType() != FavoriteConstants.defaultVersion) && !candidateList.contains(mPhoneItemList.get(i))) {
                    candidateList.add(mPhoneItemList.get(i));
                }
            }
        }

        // Only the first dtUserCount entries are checked, so phone contacts are never removed, and
        // ids that are not positive never match. After a removal, i-- rechecks the index the next
        // item shifted into. For example, with dtUserCount 10 and a match at index 3, the count
        // becomes 9 and index 3 is read again.
        for (String str : excludedIds) {
            for (int i = 0; i < dtUserCount; i++) {
                if (Long.parseLong(str) > 0 && Long.parseLong(str) == candidateList.get(i).getUserId()) {
                    TZLog.d("ContactsGroupAddMembersActivity", "dtUserCount(for):" + dtUserCount + "   name" + candidateList.get(i).getContactNameForUI());
                    candidateList.remove(candidateList.get(i));
                    dtUserCount--;
                    i--;
                }
            }
        }
        if (candidateList.size() > 0) {
            noContactView.setVisibility(View.GONE);
            contactsSelectView.setVisibility(View.VISIBLE);
            // The adapter receives dtUserCount, marking where Elrania users end. Its third
            // argument is false only in ADD_CALL, the one mode that returns a single pick.
            contactsAdapter = new GroupAddSystemAdapter(this, candidateList, mode != TYPE.ADD_CALL, dtUserCount, true);
            if (mode == TYPE.EDIT || mode == TYPE.CHAT_EDIT || mode == TYPE.CHAT || mode == TYPE.INAPP_BROADCAST || mode == TYPE.INVITE_TO_JOIN_GROUP) {
                contactsAdapter.setFavoriteSorted(true);

            }
            contactsSelectView.setAdapter(contactsAdapter);
            contactsSelectView.refreshSideBar();

            // Adds the "DT" side-bar entry only when the adapter reports a divider that is neither
            // at the first item nor at the item count.
            if (contactsAdapter.getDividerIndex() > 0 && contactsAdapter.getDividerIndex() != contactsAdapter.getCount()) {
                contactsSelectView.getSideBar().prependCatalog("DT");
            }
        } else {
            noContactView.setVisibility(View.VISIBLE);
            contactsSelectView.setVisibility(View.GONE);
        }

    }

    /**
     * The Done and Cancel buttons both go to onClick. The picker view reports chip deletions and
     * filter text to the listeners above.
     */
    private void bindListeners() {
        contactsSelectView.setOnContactDelListener(contactDelListener);
        contactsSelectView.setTextWatcher(textWatcher);
        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    private void submitSelection() {

        TZLog.d("ContactsGroupAddMembersActivityinvite", "dt: " + dtUsers.size() + "---elrania: " + contactOnlyUsers.size());
        // Without a connection the check returns false, and nothing is sent or closed.
        if (!GroupManager.checkConnectedForOperation(hostActivity)) {
            return;
        }
        // In ADD_CALL, picks are returned through returnSelectedUser as soon as they are tapped.
        // Done therefore only closes with RESULT_OK and no id.
        if (mode == TYPE.ADD_CALL) {
            setResult(RESULT_OK);
            finish();
        }
        // Elrania users are invited and the screen closes. SMS invites happen only when no such
        // users were picked, and then the activity stays open behind the dialog.
        if (mode == TYPE.INVITE_TO_JOIN_GROUP) {
            TZLog.d("ContactsGroupAddMembersActivity", "Invite user to join group user size = " + dtUsers.size());
            if (dtUsers.size() > 0) {
                GroupManager.getInstance().inviteUserIntoGroupByGroupMember(group, dtUsers);
                setResult(RESULT_OK);
                finish();
            } else if (contactOnlyUsers.size() > 0) {
                sendGroupInviteSms(group.getGroupId());
            }

            return;
        } else if (mode == TYPE.INAPP_BROADCAST) {
            // Closes with RESULT_OK even when sendInAppBroadcast sent nothing because no Elrania
            // users were picked.
            sendInAppBroadcast();
            setResult(RESULT_OK);
            finish();
            return;
        }

        if (dtUsers.size() > 0 || contactOnlyUsers.size() > 0) {

            TZLog.d("invite", "dt > 0");
            // Keeps the first item for each userId. For example, picks with user ids 5, 7, 5
            // become 5, 7. The ids are boxed, so contains compares them with Long.equals.
            ArrayList<Long> usedUser = new ArrayList<Long>();
            for (int i = 0; i < dtUsers.size(); i++) {
                if (usedUser.contains(dtUsers.get(i).getUserId())) {
                    TZLog.d("ContactsGroupAddMembersActivity", "remove the dupliatid user");
                    dtUsers.remove(i);
                    i--;
                } else {
                    usedUser.add(dtUsers.get(i).getUserId());
                }

            }

            ArrayList<DTGroupContact> subUsers = new ArrayList<DTGroupContact>();
            for (ContactListItemModel item : dtUsers) {
                DTGroupContact user = new DTGroupContact();
                user.userID = item.getUserId();
                user.elraniaID = item.getElraniaId();
                user.displayName = item.getContactNameForUI();
                user.contactId = item.getContactId();
                subUsers.add(user);
            }

            // The owner comes from the signed-in account. Its user number and account id must
            // parse as longs.
            DTGroupContact owner = new DTGroupContact();
            owner.userID = Long.parseLong(AppInfo.getInstance().getUserNumber());
            owner.elraniaID = Long.parseLong(AppInfo.getInstance().getAccountId());
            owner.displayName = MyProfileManager.getMyProfile().getFullName();
            // The dialog cannot be dismissed by the user, so it stays until a response, the
            // timeout message or onDestroy dismisses it.
            progressDialog2 = new CountdownProgressDialog(this);
            progressDialog2.setCancelable(false);
            progressDialog2.setCanceledOnTouchOutside(false);

            Message msg = null;
            switch (mode) {
                case CHAT:
                    // A CHAT group holds the picks, the owner and the current peer. The peer is
                    // added only when the lookup finds them.
                    subUsers.add(owner);
                    DTContact peerContact = ContactUtil.lookupContact(Long.parseLong(groupIdString));
                    if (peerContact != null) {
                        DTGroupContact user = new DTGroupContact();
                        user.userID = peerContact.getUserId();
                        user.elraniaID = peerContact.getElraniaId();
                        user.displayName = peerContact.getDisplayName();
                        subUsers.add(user);
                    }
                    // Adds the peer to dtUsers so the success result and the group's sub-user list
                    // include them, though the peer was never picked in the list.
                    dtUsers.add(ContactUtil.getLatestContactItem(Long.parseLong(groupIdString)));
                    progressDialog2.setMessage(getResources().getString(StringIds.create_group_notice));
                    progressDialog2.show();

                    group.setGroupType(2);
                    group.setGroupOwnerId(Long.parseLong(AppInfo.getInstance().getUserNumber()));
                    // Creates a type 2 group with every member in a single request. Its response
                    // is handled in the non-type-6 branch of onAddGroupResponse.
                    commandCookie = GroupManager.getInstance().createGroup(group.getGroupName(), subUsers, group.getGroupType(), false);

                    msg = new Message();
                    msg.what = 1;
                    this.handler.sendMessageDelayed(msg, CallConfig.connectTimeoutMs);
                    break;
                case CHAT_EDIT:
                    progressDialog2.setMessage(getResources().getString(StringIds.update_group_notice));
                    progressDialog2.show();

                    // Adds the picks to the existing chat group named by groupIdString. The owner
                    // is not added again.
                    commandCookie = GroupManager.getInstance().addGroupUsers(Long.parseLong(groupIdString), subUsers);
                    msg = new Message();
                    msg.what = 1;
                    this.handler.sendMessageDelayed(msg, CallConfig.connectTimeoutMs);
                    break;
                case CREATE:
                    subUsers.add(owner);
                    progressDialog2.setMessage(getResources().getString(StringIds.create_group_notice));
                    progressDialog2.show();

                    // A type 6 group is created with the owner plus picks. onAddGroupResponse then
                    // sends those same members as a separate add-users request.
                    group.setGroupType(6);
                    group.setGroupOwnerId(Long.parseLong(AppInfo.getInstance().getUserNumber()));
                    commandCookie = GroupManager.getInstance().createGroup(group.getGroupName(), subUsers, group.getGroupType(), true);
                    msg = new Message();
                    msg.what = 1;
                    this.handler.sendMessageDelayed(msg, CallConfig.connectTimeoutMs);
                    break;
                case EDIT:
                    // SMS invites are sent here only when no Elrania users were selected.
                    if (subUsers.size() > 0) {
                        progressDialog2.setMessage(getResources().getString(StringIds.update_group_notice));
                        progressDialog2.show();

                        commandCookie = GroupManager.getInstance().addGroupUsers(group.getGroupId(), subUsers);
                        msg = new Message();
                        msg.what = 1;
                        this.handler.sendMessageDelayed(msg, CallConfig.connectTimeoutMs);
                    } else if (contactOnlyUsers.size() > 0) {
                        sendGroupInviteSms(group.getGroupId());
                    } else {
                        TZLog.w("ContactsGroupAddMembersActivity", "add group member error when edit the group");
                    }
                    break;
                default:
                    break;
            }
        } else {
            // When nothing was picked, CREATE keeps the screen open with a tip dialog, and any
            // other mode closes with RESULT_OK.
            switch (mode) {
                case CREATE:
                    CustomDialog.createWithNoteAndPrimaryButton(hostActivity,
                            hostActivity.getString(StringIds.tips),
                            hostActivity.getString(StringIds.group_create_not_select_friends), null, hostActivity.getString(StringIds.ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    break;
                default:
                    setResult(RESULT_OK);
                    finish();
                    break;

            }
        }

    }

    /**
     * Callback2 hook that reruns view setup and listener binding on the current layout.
     */
    @Override
    public void onDone() {
        initViews();
        bindListeners();
    }

    /**
     * Shows the SMS invite dialog without opening the group editor afterwards.
     */
    private void sendGroupInviteSms(long groupId) {
        sendInviteSms(groupId, false);
    }

    /**
     * Does nothing without Elrania users. The group id comes from the GroupModel when there is
     * one, otherwise from groupIdString.
     */
    private void sendInAppBroadcast() {
        long groupId = 0;
        if (dtUsers.size() == 0) {
            return;
        }
        if (group != null) {
            groupId = group.getGroupId();
        } else {
            groupId = Long.parseLong(groupIdString);
        }
        GroupServiceManager.getInstance().addMembersToGroup(groupId, dtUsers);
    }

    /**
     * The editor intent is built only when the dialog should open the editor next, and it is null
     * otherwise.
     */
    private void sendInviteSms(long groupId, boolean openGroupEditor) {
        Intent groupEditorIntent = null;
        if (openGroupEditor) {
            groupEditorIntent = new Intent(ContactAddGroupMembersActivity.this, ContactGroupEditActivity.class);
            groupEditorIntent.putExtra("GroupModel", group);
            groupEditorIntent.putExtra("isGroupOwner", true);
        }
        String contactNumber = "";
        // Each number is followed by ";", the last one included. For example, numbers A and B give
        // "A;B;".
        for (ContactListItemModel item : contactOnlyUsers) {
            contactNumber += item.getContactNum() + ";";
        }

        DialogUtil.showAddFriendToGroupDialog(this, contactNumber, groupId, openGroupEditor, groupEditorIntent);
    }

    /**
     * The radio state decides add or remove. Users with a positive Elrania id must support the
     * new group type, except in INAPP_BROADCAST, or a toast and an analytics event follow instead.
     * Phone-only contacts need a non-empty number, or the click is ignored.
     */
    protected void toggleContactSelection(AdapterView<?> parent, View view, int position, long id) {
        // The adapter is read from the parent, so the same code serves the full list and the
        // search results.
        GroupAddSystemAdapter adapter = (GroupAddSystemAdapter) parent.getAdapter();
        Object obj = adapter.getItem(position);
        if (!(obj instanceof ContactListItemModel)) {
            return;
        }
        ContactListItemModel item = (ContactListItemModel) obj;
        RadioButton radioButton = (RadioButton) view.findViewById(IdRes.add_members_item_radio);
        // A checked radio means the item is already picked, so the tap removes it.
        if (radioButton.isChecked()) {

            if (item.getElraniaId() > 0) {
                dtUsers.remove(item);

            } else {
                contactOnlyUsers.remove(item);
            }
            selectedUsers.remove(item);
            refreshSelection(adapter, selectedUsers);
        } else {

            if (item.getElraniaId() > 0) {
                // INAPP_BROADCAST skips the feature check. In other modes, a user who cannot join
                // the new group type is not added.
                boolean isNewGroupUser = mode.equals(TYPE.INAPP_BROADCAST) ? true : AppFeatureManager
                        .isUserSupportNewGroup(item.getUserId());
                if (isNewGroupUser) {
                    dtUsers.add(item);
                    if (!selectedUsers.contains(item)) {
                        selectedUsers.add(item);
                    }
                    refreshSelection(adapter, selectedUsers);
                } else {
                    String toast = getString(StringIds.new_group_not_available, item.getContactNameForUI());
                    ToastUtil.showText(this, getString(StringIds.new_group_not_available, item.getContactNameForUI()));
                    FirebaseEvents.INSTANCE.logChatGroupNotSupported();
                }
            } else if (item.getContactNum() != null && item.getContactNum().length() > 0) {
                contactOnlyUsers.add(item);
                if (!selectedUsers.contains(item)) {
                    selectedUsers.add(item);
                }
                refreshSelection(adapter, selectedUsers);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read only when the result is RESULT_OK, so that result must come with an intent.
        if (resultCode == RESULT_OK) {
            ContactListItemModel clickedUser = (ContactListItemModel) data.getSerializableExtra("ClickedUser");
            if (mode == TYPE.ADD_CALL) {
                // Applies the same deactivated-user check as a direct tap in ADD_CALL before
                // returning the pick.
                if (clickedUser != null && DeactiveUserManager.getInstance().loadDeactiveUsers().containsKey(String.valueOf(clickedUser.getUserId()))) {
                    DialogUtil.createDeactivatedUserDialog(hostActivity);
                    return;
                }
                if (clickedUser != null) {
                    returnSelectedUser(clickedUser);
                }
            } else {
                // indexOf matches by equals, and a user missing from candidateList gives -1, so
                // nothing changes.
                int position = candidateList.indexOf(clickedUser);
                if (position < 0) {
                    return;
                }
                // Marks the row in the full adapter, whichever adapter is currently shown.
                contactsAdapter.setChecked(position, true);
                contactsAdapter.notifyDataSetChanged();
                TZLog.d("ContactsGroupAddMembersActivity", "position:" + position + "    getDTListSize:"
                        + ContactDataMgr.getInstance().getElraniaContactCount() + "   dtUserCount:" + dtUserCount);
                // Entries before dtUserCount are Elrania users, the rest are phone contacts
                if (position < dtUserCount) {
                    dtUsers.add(clickedUser);
                } else {
                    contactOnlyUsers.add(clickedUser);
                }
                if (!selectedUsers.contains(clickedUser)) {
                    selectedUsers.add(clickedUser);
                }
                refreshSelection(contactsAdapter, selectedUsers);
            }
        }
    }

    /**
     * The title shows the pick count, so 3 picks give add_member_count filled with 3. With none
     * picked it shows the default add-members title.
     */
    private void refreshSelection(GroupAddSystemAdapter adapter, ArrayList<ContactListItemModel> list) {
        adapter.setSelectedContacts(list);
        adapter.notifyDataSetChanged();
        if (list.size() > 0) {
            titleView.setText(getString(StringIds.add_member_count, list.size()));
        } else {
            titleView.setText(StringIds.add_members_to_group);
        }
    }

    /**
     * In ADD_CALL a single tap ends the screen. Users whose id, as a string, is a key in the
     * deactivated map get a dialog instead.
     */
    protected void handleAddCallSelection(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        Object obj = adapter.getItem(position);
        if (!(obj instanceof ContactListItemModel)) {
            return;
        }
        ContactListItemModel clickedUser = (ContactListItemModel) obj;
        if (clickedUser != null && DeactiveUserManager.getInstance().loadDeactiveUsers().containsKey(String.valueOf(clickedUser.getUserId()))) {
            DialogUtil.createDeactivatedUserDialog(hostActivity);
            return;
        }
        if (clickedUser != null) {
            returnSelectedUser(clickedUser);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.add_members_cancel) {
            finish();
        } else if (id == IdRes.add_members_done) {
            submitSelection();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view must be set before initViews, which looks up views by id.
        super.onCreate(savedInstanceState);

        AnalyticsLogger.getInstance().logScreenView("add_member");
        setContentView(LayoutRes2.contacts_group_add_members);

        hostActivity = this;
        initViews();
        bindListeners();

        // A call-end broadcast closes the picker only in ADD_CALL. A conversation-removed
        // broadcast closes it when the removed id equals groupIdString.
        resultReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(BroadcastActions.ACTION_CALL_END)) {
                    if (mode == TYPE.ADD_CALL) {
                        ContactAddGroupMembersActivity.this.setResult(RESULT_OK);
                        finish();
                    }
                } else if (BroadcastActions.ACTION_CONVERSATION_REMOVED.equals(intent.getAction())) {
                    String removeDid = intent.getStringExtra(BroadcastActions.EXTRA_CONVERSATION_ID);
                    if (groupIdString != null && groupIdString.equals(removeDid)) {
                        ContactAddGroupMembersActivity.this.setResult(RESULT_OK);
                        finish();
                    }
                }

            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.ACTION_CALL_END);
        filter.addAction(BroadcastActions.ACTION_CONVERSATION_REMOVED);
        registerReceiver(resultReceiver, filter);

        // INAPP_BROADCAST sends no GroupManager command, so it does not listen for group
        // responses. onDestroy applies the same check when unregistering.
        if (!mode.equals(TYPE.INAPP_BROADCAST)) {
            GroupManager.getInstance().addGroupListener(this);
        }
        Intent intent = getIntent();

        // Taken from a static field that UploadCallback clears to null when an upload finishes or
        // is canceled.
        headImageData = GroupManager.keyBuffer;

        // Adjust-resize makes the view resize when the keyboard opens, which the size listener
        // relies on. The keyboard also starts hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ToastUtil.clearCurrentToast();

        // Unregisters under the same mode check used when registering, so every mode except
        // INAPP_BROADCAST is removed as a listener.
        if (!mode.equals(TYPE.INAPP_BROADCAST)) {
            GroupManager.getInstance().removeGroupListener(this);
        }

        unregisterReceiver(resultReceiver);

        if (progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
            progressDialog2 = null;
        }
        // Drops a pending timeout so the network error dialog cannot appear after the activity is
        // gone.
        if (handler != null) {
            handler.removeMessages(1);
        }
    }

    @Override
    public void onAddGroupResponse(DTAddGroupResponse response, DTAddGroupCmd cmd) {
        // Responses to commands this screen did not send, or to an older command, are ignored.
        if (response.getCommandCookie() != commandCookie) {
            TZLog.d("ContactsGroupAddMembersActivity", String.format("The commandCookie(%d) of response is not equal(%d)", response.getCommandCookie(),
                    commandCookie));
            return;
        }
        // The group type is read from bits of the returned group id, not from the local
        // GroupModel.
        int getGroupType = GroupUtils.getGroupTypeBits(response.groupID);
        TZLog.i("ContactsGroupAddMembersActivity", "onAddGroupResponse is called!  errorCode = " + response.getErrCode() + " groupType = " + getGroupType + " groupName = "
                + cmd.groupName);
        if (response.getErrCode() == 0) {
            if (headImageData != null) {
                int length = headImageData.length;
            }
        }
        // Group type 6 gets its members in a separate request after creation
        if (getGroupType == 6) {
            if (response.getErrCode() == 0) {
                // Stores the new group's ids, then replaces commandCookie with the add-users
                // request's cookie. That lets onUpdateGroupUsersResult accept the follow-up while
                // the dialog keeps showing.
                group.setElraniaId(response.elraniaID);
                group.setGroupId(response.groupID);
                group.setGroupVersion(response.groupVersion);
                commandCookie = GroupManager.getInstance().addGroupUsers(response.groupID, cmd.subUsers);
            } else {
                // When creating a type 6 group fails, the picker still goes to the group editor,
                // which also dismisses the dialog.
                openGroupEditor();
            }

        } else {
            // For other types, success returns the group with its members and user count, and
            // failure finishes without setting a result here.
            if (response.getErrCode() == 0) {
                group.setElraniaId(response.elraniaID);
                group.setGroupId(response.groupID);
                group.setGroupVersion(response.groupVersion);
                group.addSubUserList(dtUsers);
                group.setUserCount(response.userCount);
                Intent intent = new Intent();
                intent.putExtra("GroupModel", group);
                setResult(RESULT_OK, intent);
            }
            if (progressDialog2 != null && progressDialog2.isShowing()) {
                progressDialog2.dismiss();
                progressDialog2 = null;
            }
            finish();
        }
    }

    @Override
    public void onGroupUsersUpdated(DTUpdateGroupUsersResponse response, ArrayList<Long> userIds) {

    }

    @Override
    public void onUpdateGroupNameResponse(DTUpdateGroupNameResponse response) {

    }

    @Override
    public void onDeleteGroupResponse(DTDelGroupResponse response) {
    }

    /**
     * Handles the add-users response for EDIT, CHAT_EDIT and the second step of CREATE. Each
     * success branch returns the updated group. EDIT and CHAT_EDIT also return the added users
     * under "ContactList".
     */
    @Override
    public void onUpdateGroupUsersResult(DTUpdateGroupUsersResponse response, DTUpdateGroupUsersCmd cmd) {
        if (response.getCommandCookie() != commandCookie) {
            TZLog.d("ContactsGroupAddMembersActivity", String.format("commandCookie(%d) is not equal to cookie of response(%d)", commandCookie, response.getCommandCookie()));
            return;
        }
        TZLog.i("ContactsGroupAddMembersActivity", "onAddGroupUsersResponse is called! mType = " + mode + " groupId = " + response.groupID);
        if (response.getErrCode() == 0) {
            if (mode == TYPE.EDIT) {
                groupIdString = "" + group.getGroupId();

                group.setGroupVersion(response.groupVersion);
                group.setUserCount(response.userCount);
                Intent intent = new Intent();
                intent.putExtra("GroupModel", (GroupModel) group);
                intent.putExtra("ContactList", dtUsers);
                setResult(RESULT_OK, intent);
            } else if (mode == TYPE.CHAT_EDIT) {
                // CHAT_EDIT started with no GroupModel, so one is built from the response. The
                // owner comes from the current conversation and is set only when it is non-empty.
                group = new GroupModel();
                group.setGroupId(response.groupID);

                String groupOwnerId = ConversationManager.getInstance().getConversationById(ChatManager.getInstance().getCurrentConversationUserId()).getGroupOwnerId();

                TZLog.i("ContactsGroupAddMembersActivity", "ContactsGroupAddMembersActivity...ContactsGroupAddMembersActivity...CHAT_EDIT...groupOwnerId=" + groupOwnerId);
                if (groupOwnerId != null && (!"".equals(groupOwnerId))) {
                    group.setGroupOwnerId(Long.parseLong(groupOwnerId));
                }

                group.setGroupVersion(response.groupVersion);
                group.setUserCount(response.userCount);
                Intent intent = new Intent();
                intent.putExtra("GroupModel", group);
                intent.putExtra("ContactList", dtUsers);
                setResult(RESULT_OK, intent);

            } else if (mode == TYPE.CREATE) {
                group.setGroupVersion(response.groupVersion);
                group.addSubUserList(dtUsers);

                group.setUserCount(response.userCount);
                Intent intent = new Intent();
                intent.putExtra("GroupModel", (GroupModel) group);
                setResult(RESULT_OK, intent);
                // Registers the new group with the contact data manager and the id cache before
                // moving on, so other screens can find it by id.
                ContactDataMgr.getInstance().addGroup(group);
                ContactIdCache.getInstance().putId(group.getGroupId(), group.getGroupName());
                if (progressDialog2 != null && progressDialog2.isShowing()) {
                    progressDialog2.dismiss();
                    progressDialog2 = null;
                }

                // With a head image, the upload runs next, and its callback decides between the
                // SMS invite dialog and the editor through messages 31 and 32.
                if (headImageData != null && headImageData.length > 0) {
                    cancelPendingDialog();
                    showUploadProgress();
                    uploadCallback = new UploadCallback();
                    HeadImgMgr.getInstance().uploadHeadImage(response.groupID, HeadImgMgr.HeaderType.Elrania, headImageData, 4, uploadCallback);
                    return;
                }
                // Either path leaves this screen: the invite dialog carries the editor intent, and
                // openGroupEditor finishes directly.
                if (contactOnlyUsers.size() > 0) {
                    sendInviteSms(response.groupID, true);
                } else {
                    openGroupEditor();
                }
                return;

            }
            // For EDIT and CHAT_EDIT with phone-only picks, the SMS dialog is shown and the screen
            // stays open behind it.
            if (contactOnlyUsers.size() > 0) {
                if (progressDialog2 != null && progressDialog2.isShowing()) {
                    progressDialog2.dismiss();
                    progressDialog2 = null;
                }
                sendGroupInviteSms(response.groupID);
                return;
            }
        } else {
            // On failure the caller still gets RESULT_OK, but with no group data.
            setResult(RESULT_OK);
        }

        if (progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
            progressDialog2 = null;
        }

        finish();
    }

    private void showUploadProgress() {
        TZLog.d("ContactsGroupAddMembersActivity", "showUploadHdImageProgressDialog");
        // The upload gets 60 * 1000 = 60000 ms. On timeout the callback is marked timed out. If
        // cancelUploadByUser returns false, onUploadCanceled is called directly so message 32 is
        // still sent.
        showTimedDialogSimple(60 * 1000, StringIds.uploading_hdimage, new TimeoutListener() {

            @Override
            public void onTimeout() {
                TZLog.d("ContactsGroupAddMembersActivity", "time out .....");
                uploadCallback.setTimedOut(true);
                if (!HdImageManager.getInstance().cancelUploadByUser()) {
                    uploadCallback.onUploadCanceled(0);
                }
            }
        });
    }

    /**
     * Every end of the upload clears GroupManager.keyBuffer, so a later screen does not reuse the
     * same image.
     */
    class UploadCallback implements HdImageManager.UploadCallback {
        boolean timedOut = false;

        @Override
        public void onUploadComplete(long id) {
            GroupManager.keyBuffer = null;
            // A completion that arrives after the timeout only closes the dialog. No message is
            // sent, because the cancel path has already sent 32.
            if (isUploadCanceled()) {
                cancelPendingDialog();
            } else {
                cancelPendingDialog();
                handler.sendEmptyMessage(31);
            }
        }

        @Override
        public boolean isUploadCanceled() {
            return timedOut;
        }

        @Override
        public void onUploadCanceled(long id) {
            GroupManager.keyBuffer = null;
            cancelPendingDialog();
            handler.sendEmptyMessage(32);
        }

        public void setTimedOut(boolean timedOut) {
            this.timedOut = timedOut;
        }
    }

    /**
     * Filters on a TaskExecutor thread, then posts the result to the UI thread. That posted step
     * also starts the waiting task, so only one search runs at a time.
     */
    class SearchTask implements Runnable {
        String keyword;
        ArrayList<ContactListItemModel> sourceList;
        ArrayList<ContactListItemModel> results;

        public SearchTask(String filter, ArrayList<ContactListItemModel> source) {
            this.keyword = filter;
            this.sourceList = source;
        }

        @Override
        public void run() {
            // sourceList is the activity's candidateList itself, so the filter reads the live
            // list.
            final ArrayList<ContactListItemModel> newResults = DBContactManager.filterContacts(this.sourceList, keyword);
            results = newResults;
            handler.post(new Runnable() {

                @Override
                public void run() {
                    TZLog.d("ContactsGroupAddMembersActivity", "on search isSearched = " + searching);
                    // A result that comes back after the filter was cleared is dropped, and
                    // searchTask is freed so the next filter can start at once.
                    if (!searching) {
                        searchTask = null;
                        return;
                    } else {
                        if (results.size() == 0) {
                            contactsSelectView.setNoResultVisibility(View.VISIBLE);
                        } else {
                            contactsSelectView.setNoResultVisibility(View.GONE);
                            if (searchAdapter == null) {
                                // The search adapter gets -1 for the Elrania user count. Its mode
                                // flag matches the full adapter's, so taps behave the same in both
                                // lists.
                                searchAdapter = new GroupAddSystemAdapter(hostActivity, results, mode != ContactAddGroupMembersActivity.TYPE.ADD_CALL, -1, false);
                                searchAdapter.setAllContacts(results);
                                searchAdapter.setSelectedContacts(selectedUsers);
                                contactsSelectView.setAdapter(searchAdapter);
                            } else {
                                // Reattaches the search adapter when clearing the filter swapped
                                // the full adapter back in between searches.
                                if (searchAdapter != contactsSelectView.getAdapter()) {
                                    contactsSelectView.setAdapter(searchAdapter);
                                }
                                // Refills the reused adapter with the new results and the current
                                // picks, so rows picked in either list show as checked.
                                searchAdapter.setAllContacts(results);
                                searchAdapter.setSelectedContacts(selectedUsers);
                                searchAdapter.notifyDataSetChanged();
                            }
                        }

                    }

                    // Run the search queued while this one was in progress
                    if (pendingSearchTask != null) {
                        searchTask = pendingSearchTask;
                        pendingSearchTask = null;
                        TaskExecutor.getInstance().execute(searchTask);
                    } else {
                        searchTask = null;
                    }
                }
            });
        }
    }

}
