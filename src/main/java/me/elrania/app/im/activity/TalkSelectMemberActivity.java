/*
 * Lets the user pick contacts or groups to talk with, then starts a one-to-one talk, creates a
 * talk group or adds people to the current group. initViews hides people already in the current
 * session from the picker, except members whose talk state is 3 or 4, or 2 in a group. On done,
 * the picked entries are expanded and split by talk support into selectedContacts and
 * unsupportedContacts. confirmSelection then chooses the action from the current session and the
 * createNew flag. The screen closes on an empty selection or when a group change event arrives.
 */
package me.elrania.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.resources.R;
import app.analytics.AnalyticsLogger;
import app.data.setting.GroupChangedEvent;
import app.data.setting.GroupUsersChangedEvent;
import app.core.AppInfo;
import app.core.ContactDataMgr;
import app.talk.GroupMemberInfo;
import app.talk.TalkGroupCreator;
import app.talk.TalkManager;
import app.talk.TalkSession;
import app.util.DialogUtil;
import app.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import me.elrania.app.im.appfeature.AppFeatureManager;
import me.elrania.app.im.datatype.ContactAndGroupModel;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.view.ContactsListView;
import me.syvovik.im.core.connect.NetworkMonitor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TalkSelectMemberActivity extends DTActivity implements View.OnClickListener {
    public ContactsListView contactsList;
    /**
     * Supported users from the last split. confirmSelection acts on this list and may append the
     * one-to-one peer to it.
     */
    public ArrayList<ContactListItemModel> selectedContacts;
    public ArrayList<ContactListItemModel> unsupportedContacts;
    /**
     * Read from extra_create_new; when true, a selection always starts a new talk even if a
     * session is current.
     */
    public boolean createNew = false;

    public interface GroupNameCallback
    {
        void onGroupNameEntered(String name);
    }

    /**
     * Also called directly with the default group name when a one-to-one talk is widened into a
     * group, which skips the name dialog.
     */
    public GroupNameCallback groupNameCallback = new GroupNameCallback() {
        @Override
        public void onGroupNameEntered(String name) {
            AnalyticsLogger.getInstance().logEventFull("Talk", "on_click_create_talk_group", null, 0L);
            TalkGroupCreator.getInstance().createGroupWithMembers(TalkSelectMemberActivity.this, name, selectedContacts);
            return;
        }
    };

    public final void initViews() {
        View backView = findViewById(R.id.v_back);
        View doneView = findViewById(R.id.btn_done);

        contactsList = (ContactsListView) findViewById(R.id.v_contacts_list);

        final TalkSession talkSession = TalkManager.getInstance().getCurrentTalkSession();
        if (talkSession != null) {
            // The exclusion list starts as everyone tied to the current session: the group's sub
            // users, or the peer whose user id is the session id parsed as a long.
            ArrayList<ContactListItemModel> excludeContacts = new ArrayList<ContactListItemModel>();

            //exclude original contacts
            if (TalkManager.getInstance().getCurrentTalkSession().isGroup()) {
                GroupModel groupModel = TalkManager.getInstance().getGroupModel(TalkManager.getInstance().getCurrentTalkSession().getExtraId());
                if (groupModel != null ) {
                    excludeContacts.addAll(groupModel.getSubUserList());
                }
            } else {
                // Long.parseLong throws NumberFormatException if a one-to-one session id is not
                // numeric.
                ContactListItemModel contactListItemModel = ContactDataMgr.getInstance().getElraniaUserById(Long.parseLong(TalkManager.getInstance().getCurrentTalkSession().getSessionId()));
                if (contactListItemModel != null)  excludeContacts.add(contactListItemModel);
            }

            //members in these talk states are not excluded
            Map<String, GroupMemberInfo> memberInfoMap = new HashMap<>() ;
            // Members are indexed by their user id string so they can be matched to contacts
            // through String.valueOf(getUserId()).
            ArrayList<GroupMemberInfo> members = talkSession.getMembers();
            if (members != null && !members.isEmpty()) {
                for (GroupMemberInfo memberInfo: members) {
                    memberInfoMap.put(memberInfo.getUserId(), memberInfo);
                }
            }

            if (!excludeContacts.isEmpty()) {
                Iterator<ContactListItemModel> iterator = excludeContacts.iterator();
                while (iterator.hasNext()) {
                    ContactListItemModel contactListItemModel = iterator.next();
                    // Null entries are dropped so they never reach setExcludeContactList.
                    if (contactListItemModel == null) {
                        iterator.remove();
                        continue;
                    }

                    GroupMemberInfo memberInfo = memberInfoMap.get(String.valueOf(contactListItemModel.getUserId()));
                    if (memberInfo == null) continue;

                    // Example: in a group, a member with state 2 is removed from the exclusion
                    // list and can be picked again; in a one-to-one session, state 2 keeps the
                    // peer excluded.
                    if (memberInfo.getState() == 4
                            || memberInfo.getState() == 3
                            || (memberInfo.getState() == 2 && talkSession.isGroup())
                    ) {
                        iterator.remove();
                    }
                }
            }

            // With nothing left to exclude, setExcludeContactList is not called.
            if (!excludeContacts.isEmpty()) contactsList.setExcludeContactList(excludeContacts);
        }

        contactsList.setMode(1);
        contactsList.setSearchBarHint(getString(R.string.compose_elrania_search_hint));
        contactsList.setShowSelectTipEnable(true);

        backView.setOnClickListener(this);
        doneView.setOnClickListener(this);
    }

    public final void onDoneClicked() {
        ArrayList<ContactAndGroupModel> selectedContacts = contactsList.getSelectedList();

        // An empty pick counts as a cancel, not an error.
        if (selectedContacts == null || selectedContacts.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // The connection is checked before any splitting, so the fields are left unchanged on the
        // network-error path.
        if (!NetworkMonitor.Companion.getInstance().isReachable() || !AppConnectionManager.getInstance().isLogined()) {
            DialogUtil.showNetworkErrorDialog(this);
            return;
        }

        splitSelectedContacts(selectedContacts);

        // When some users lack talk support, the dialog lists them, and its confirm button goes on
        // with the supported ones only; it does nothing if none remain. With no users in either
        // list, for example a group holding only the current user, the tap has no effect.
        if (unsupportedContacts != null && !unsupportedContacts.isEmpty()) {
            DialogUtil.showTalkUnsupportedUsersDialog(this, unsupportedContacts, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TalkSelectMemberActivity.this.selectedContacts == null || TalkSelectMemberActivity.this.selectedContacts.isEmpty()) return;
                    confirmSelection();
                }
            });
        } else if (this.selectedContacts != null && !this.selectedContacts.isEmpty()){
            confirmSelection();
        }
    }

    public final void confirmSelection(){
        final TalkSession talkSession = TalkManager.getInstance().getCurrentTalkSession();
        // With no current session or with createNew set, one contact starts a direct talk and
        // closes with RESULT_OK, while two or more go through the group name dialog.
        if (talkSession == null || createNew) {
            if (selectedContacts.size() == 1) {
                TalkManager.getInstance().startTalkWithContact(selectedContacts.get(0));
                setResult(RESULT_OK);
                finish();
                return;
            }

            DialogUtil.showCreateTalkGroupDialog(this, groupNameCallback);
            return;
        }

        if (talkSession.isGroup()) {
            AnalyticsLogger.getInstance().logEventFull("Talk", "on_click_add_group_member", null, 0L);
            TalkGroupCreator.getInstance().addUsersToGroup(this, talkSession, selectedContacts);
        } else {
            // Stays 0 if the session has no member list, and is then used for a placeholder
            // contact.
            long elraniaId = 0;
            ArrayList<GroupMemberInfo> members = talkSession.getMembers();
            if (members != null && !members.isEmpty()) {
                GroupMemberInfo memberInfo = members.get(0);
                elraniaId = memberInfo.getElraniaId();
                // A peer in state 3 or 4 is treated like having no session: the current talk is
                // not widened, and a new talk or group starts from the selection alone.
                if (memberInfo.getState() == 3
                        || memberInfo.getState() == 4) {

                    if (selectedContacts.size() == 1) {
                        TalkManager.getInstance().startTalkWithContact(selectedContacts.get(0));
                        setResult(RESULT_OK);
                        finish();
                        return;
                    } else {
                        DialogUtil.showCreateTalkGroupDialog(this, groupNameCallback);
                    }
                    return;
                }
            }

            // Otherwise the peer joins the selection, either found among contacts or built from
            // the session's name and id, and a group is created under the default name. Example: a
            // one-to-one talk with A plus picked B and C creates a group of B, C and A.
            long userId = Long.parseLong(talkSession.getSessionId());
            ContactListItemModel contactListItemModel = ContactDataMgr.getInstance().getElraniaContactByUserId(userId);

            if (contactListItemModel == null) {
                contactListItemModel = new ContactListItemModel();
                contactListItemModel.setUserId(userId);
                contactListItemModel.setContactName(talkSession.getName());
                contactListItemModel.setElraniaId(elraniaId);
            }

            selectedContacts.add(contactListItemModel);
            groupNameCallback.onGroupNameEntered(getString(R.string.talk_group_walkie_talkie));
        }
    }

    public final void splitSelectedContacts(ArrayList<ContactAndGroupModel> selectedContacts) {
        // Both lists are reused across taps and cleared first, so a second press of done starts
        // from scratch.
        if (this.selectedContacts == null) this.selectedContacts = new ArrayList<>();
        if (this.unsupportedContacts == null) this.unsupportedContacts = new ArrayList<>();

        this.unsupportedContacts.clear();
        this.selectedContacts.clear();

        if (selectedContacts == null || selectedContacts.isEmpty()) {
            return;
        }

        for (ContactAndGroupModel contact: selectedContacts) {
            // A picked group adds all its users except the current user, matched by number; a
            // picked contact is tested alone. Example: group {self, X, Y} with Y unsupported gives
            // selected [X] and unsupported [Y].
            if (contact.groupModel != null) {
                ArrayList<ContactListItemModel> users = contact.groupModel.getAllUserList();
                for (ContactListItemModel cellUser: users) {
                    //skip the current user
                    if (cellUser.getUserId() == AppInfo.getInstance().getUserNumberLong()) {
                        continue;
                    }
                    if (!AppFeatureManager.isUserSupportTalk(cellUser.getUserId())) {
                        unsupportedContacts.add(cellUser);
                    } else {
                        this.selectedContacts.add(cellUser);
                    }
                }
            } else if (contact.contactModel != null) {
                if (!AppFeatureManager.isUserSupportTalk(contact.contactModel.getUserId())) {
                    unsupportedContacts.add(contact.contactModel);
                } else {
                    this.selectedContacts.add(contact.contactModel);
                }
            }

        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.v_back) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.btn_done) {
            // When offline, the done tap is ignored without a dialog; onDoneClicked's own check
            // covers reachability and login.
            if (!NetworkUtil.isNetworkAvailable(this)) {
                return;
            }

            onDoneClicked();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_select_member);
        Intent intent = getIntent();
        if (intent != null) {
            createNew = intent.getBooleanExtra("extra_create_new", false);
        }

        initViews();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Relies on initViews having assigned contactsList in onCreate.
        contactsList.release();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupChangedEvent groupChangedEvent) {
        // Any GroupChangedEvent while the screen exists closes it with RESULT_OK, whatever group
        // the event concerns.
        setResult(RESULT_OK);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupUsersChangedEvent groupUsersChangedEvent) {
        // Closes without calling setResult, so the result is whatever was last set, or
        // RESULT_CANCELED by default.
        finish();
    }
}
