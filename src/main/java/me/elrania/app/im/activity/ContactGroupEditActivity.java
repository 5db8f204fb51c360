/*
 * Shows and edits one group passed in by the launching intent: its name, photo, member list and
 * the setting that lets members add others. onCreate reads the GroupModel and owner flag and
 * finishes if the model is absent. It then calls initViews for state fixed by the first model and
 * bindDataAndListeners for data and listeners, and a group-changed broadcast re-runs
 * bindDataAndListeners after reloading the model. Special group types (per GroupUtils) go through
 * GroupServiceManager; the others go through GroupManager or ContactGroupEditManager, whose
 * responses arrive as GroupResponseListener callbacks matched by commandCookie. Picker results
 * come back through onActivityResult, some member additions wait in pendingRunnable until
 * onResume, and photo-upload outcomes return as EventBus events handled on the main thread.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.callhistory.db.DBContactManager;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.conversation.ConversationUtil;
import app.core.AppInfo;
import app.core.CameraPhotoManager;
import app.core.ChatManager;
import app.core.ContactDataMgr;
import app.core.ContactGroupEditManager;
import app.core.GroupManager;
import app.core.GroupResponseListener;
import app.core.HdImageManager;
import app.data.setting.FlagTimeHolder;
import app.data.setting.ToggleCallback;
import app.dialog2.CloseClickListener;
import app.group.GroupServiceManager;
import app.group.GroupUtils;
import app.resources.R;
import app.ui.adapter.ContactGroupEditAdapter;
import app.ui.guide.PopupMenu;
import app.util.BroadcastActions;
import app.util.DebugLogger;
import app.util.DialogUtil;
import app.util.KeyboardUtil;
import app.util.NameTextUtil;
import app.util.NetworkUtil;
import app.util.ToggleButtonStyler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import me.elrania.app.im.datatype.DTAddGroupCmd;
import me.elrania.app.im.datatype.DTUpdateGroupUsersCmd;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.syvovik.app.im.datatype.DTAddGroupResponse;
import me.syvovik.app.im.datatype.DTDelGroupResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupNameResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupUsersResponse;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ContactGroupEditActivity extends DTActivity implements View.OnClickListener, GroupResponseListener, View.OnLongClickListener {
    /**
     * Log tag shared by the activity and the static nested callback, which reads it as an outer
     * static member.
     */
    private static final String TAG = "ContactsGroupEditActivity";
    /**
     * Set to this instance in onCreate and used as the Context inside anonymous listeners and the
     * handler, where "this" would be the inner object.
     */
    public DTActivity activity;
    public GroupModel group;
    public LinearLayout backLayout;
    public Button chatButton;
    public TextView titleText;
    /**
     * Bytes of the cropped photo, read in handlePhotoPicked and handed to the head image upload.
     */
    public byte[] photoData;
    /**
     * Value returned by GroupManager requests (deleteGroupUsers, updateGroupName); response
     * callbacks compare it with the response's cookie and ignore responses that differ.
     */
    public int commandCookie;
    public ListView memberListView;
    public LinearLayout nameClearLayout;
    public EditText nameEdit;
    public Button addButton;
    public ImageView groupImage;
    public ToggleButton allowAddMemberToggle;
    public LinearLayout allowAddMemberLayout;
    public ContactGroupEditAdapter memberAdapter;
    public TextView memberCountText;
    public RelativeLayout customAlertLayout;
    public LinearLayout addLayout;

    public LinearLayout nameDisplayLayout;
    public TextView nameMemberText;
    public TextView memberListTitle;
    public ImageView nameEditButton;
    public ImageView moreButton;
    /**
     * Read from the "isGroupOwner" extra, default false; it decides the name edit button, the
     * allow-add toggle row, the photo long click, the click action on the photo and the second
     * menu item.
     */
    public boolean isGroupOwner;
    
    /**
     * Recreated for each upload in handlePhotoPicked; the upload timeout marks it canceled so
     * later callbacks report cancellation.
     */
    public ImageUploadCallback imageUploadCallback;
    /**
     * Deferred member addition set from picker results; onResume runs it once and clears it, and a
     * newer result replaces an older one that has not run yet.
     */
    public Runnable pendingRunnable;
    
    /**
     * Set to null right after each unregister so exitActivity followed by onDestroy unregisters
     * only once.
     */
    public BroadcastReceiver receiver;

    /**
     * Kept so a repeated bindDataAndListeners can remove the old watcher; addTextChangedListener
     * adds rather than replaces, so watchers would otherwise pile up.
     */
    private TextWatcher nameWatcher;
    
    /**
     * Turns upload callbacks into EventBus posts so the activity reacts on the main thread; being
     * static it holds no reference to the activity.
     */
    public static class ImageUploadCallback implements HdImageManager.UploadCallback {
        /**
         * Set true only by the upload timeout; both posted events carry this value.
         */
        public boolean canceled = false;

        @Override
        public void onUploadComplete(long contacId) {
            TZLog.d(TAG, "...............onImageUploaderComplete .....");
            FlagTimeHolder flag = new FlagTimeHolder();
            flag.setFlag(this.isUploadCanceled());
            flag.setTime(contacId);
            EventBus.getDefault().post(flag);
        }

        @Override
        public boolean isUploadCanceled() {
            return canceled;
        }

        @Override
        public void onUploadCanceled(long contacId) {
            TZLog.d(TAG, "...............onImageUploaderCanceled .....");
            ToggleCallback tc = new ToggleCallback();
            tc.onChanged(this.isUploadCanceled());
            EventBus.getDefault().post(tc);
        }

        public void setCanceled(boolean canceled) {
            this.canceled = canceled;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_elrania_groups_edit);

        this.activity = this;
        // Without the GroupModel extra the activity finishes before any view lookup, since
        // initViews dereferences group.
        this.group = (GroupModel)this.getIntent().getSerializableExtra("GroupModel");
        this.isGroupOwner = this.getIntent().getBooleanExtra("isGroupOwner", false);
        DebugLogger.logObject("ContactGroupEditActivity::onCreate() groupModel shoud not be null", group);
        if (this.group == null) {
            finish();
            return;
        }
        getResources().getDimension(R.dimen.dip_photo_height);

        initViews();
        bindDataAndListeners();

        // onDestroy checks isRegistered before unregistering, because the early finish above
        // returns before this registration.
        EventBus.getDefault().register(this);
        // Non-special groups also listen on GroupManager for command responses and need only
        // group-changed broadcasts; special types instead receive leave, group-changed and
        // member-changed broadcasts. Both branches register one GroupEditReceiver.
        if (this.group != null && !GroupUtils.isSpecialGroupType(this.group.getGroupType())) {
            GroupManager.getInstance().addGroupListener(this);
            receiver = new GroupEditReceiver();
            registerReceiver(receiver, new IntentFilter(BroadcastActions.ACTION_GROUP_CHANGED));
        } else {
            receiver = new GroupEditReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BroadcastActions.ACTION_LEAVE_GROUP);
            filter.addAction(BroadcastActions.ACTION_GROUP_CHANGED);
            filter.addAction(BroadcastActions.ACTION_GROUP_MEMBER_CHANGED);
            this.registerReceiver(receiver, filter);
        }

    }
    
    /**
     * Inner class so it can reassign group and refresh the activity's views.
     */
    public class GroupEditReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Leave and member-changed compare the "groupId" extra (default 0) with the shown
            // group; group-changed has no id check and always reloads the current group.
            if (intent.getAction().equals(BroadcastActions.ACTION_LEAVE_GROUP)) {
                long groupId = intent.getLongExtra("groupId", 0);
                if(group != null && group.getGroupId() == groupId){
                    TZLog.d(TAG, " Leave group successfully");
                    finish();
                }
            } else if (intent.getAction().equals(BroadcastActions.ACTION_GROUP_CHANGED)) {
                if (group != null) {
                    long groupId = group.getGroupId();
                    // The model is reloaded from the store that matches its type; a null result
                    // means the group no longer exists there, so the screen closes.
                    if (GroupUtils.isSpecialGroupType(group.getGroupType())) {
                        group = GroupServiceManager.getInstance().getGroup(groupId);
                    } else {
                        group = ContactDataMgr.getInstance().getGroupById(groupId);
                    }
                    if (group == null) {
                        finish();
                    } else {
                        // Rebinds everything and then syncs the toggle; the existing adapter only
                        // gets a new user list.
                        bindDataAndListeners();
                        refreshAllowAddMemberState();
                    }
                }
            } else if (intent.getAction().equals(BroadcastActions.ACTION_GROUP_MEMBER_CHANGED)) {
                long groupId = intent.getLongExtra("groupId", 0);
                if(group != null && group.getGroupId() == groupId){
                    // Member changes reload only through GroupServiceManager and refresh just the
                    // toggle, not the member list.
                    group = GroupServiceManager.getInstance().getGroup(groupId);
                    if (group == null) {
                        finish();
                    } else {
                        refreshAllowAddMemberState();
                    }
                }
            }
        }
    }

    /**
     * Looks up views and sets state that depends only on the initial model; requires group to be
     * non-null.
     */
    public final void initViews() {
        TZLog.d(TAG, "initView, group.isMemberaddDisable:" + group.isMemberAddUserDisabled());
        backLayout = (LinearLayout) findViewById(R.id.group_edit_back);
        chatButton = (Button) findViewById(R.id.group_chat_btn);
        moreButton = (ImageView) findViewById(R.id.group_more_btn);
        titleText = (TextView) findViewById(R.id.group_title);
        groupImage = (ImageView) findViewById(R.id.group_edit_img);
        nameEdit = (EditText) findViewById(R.id.group_edit_name);
        nameClearLayout = (LinearLayout) findViewById(R.id.group_edit_name_clear);
        // Starts hidden; updateClearButtonVisibility shows it once the trimmed name is non-empty.
        nameClearLayout.setVisibility(View.GONE);
        memberListView = (ListView) findViewById(R.id.group_edit_member_list);
        memberCountText = (TextView) findViewById(R.id.group_edit_member_num);
        nameEditButton = (ImageView) findViewById(R.id.group_name_edit);
        nameDisplayLayout = (LinearLayout) findViewById(R.id.group_name_display_layout);
        addButton = (Button) findViewById(R.id.group_edit_add);
        addLayout = (LinearLayout) findViewById(R.id.ll_group_edit_add);
        customAlertLayout = (RelativeLayout) findViewById(R.id.group_edit_custom_alert_layout);
        allowAddMemberLayout = (LinearLayout) findViewById(R.id.group_edit_allow_addmember);
        allowAddMemberToggle = (ToggleButton) findViewById(R.id.group_edit_allow_toggle);
        nameMemberText = (TextView) findViewById(R.id.group_edit_name_member);
        nameMemberText.setText(group.getGroupName());
        memberListTitle = (TextView) findViewById(R.id.group_edit_member_list_title);
        // Types 9 and 8 use the recipients and SMS-group titles; every other type uses the member
        // and group titles.
        if (group.getGroupType() == 9 || group.getGroupType() == 8) {
            memberListTitle.setText(R.string.recipients);
            titleText.setText(R.string.sms_group_create_title);
        } else {
            memberListTitle.setText(R.string.group_edit_member);
            titleText.setText(R.string.group);
        }
        // The toggle shows the inverse of the model's disabled flag: checked means members may add
        // users.
        boolean isEnabled = !this.group.isMemberAddUserDisabled();
        allowAddMemberToggle.setChecked(isEnabled);
        // Styled here because this setChecked runs before bindDataAndListeners attaches the change
        // listener, which normally does the styling.
        updateToggleState(allowAddMemberToggle, isEnabled);

        // Owners get the name edit button, but for types 9 and 8 the toggle and custom alert rows
        // are hidden; non-owners never see the toggle row.
        if (isGroupOwner) {
            nameEditButton.setVisibility(View.VISIBLE);
            if (group.getGroupType() == 9 || group.getGroupType() == 8) {
                allowAddMemberLayout.setVisibility(View.GONE);
                customAlertLayout.setVisibility(View.GONE);
            }
        } else {
            nameEditButton.setVisibility(View.GONE);
            allowAddMemberLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the views that follow the model and attaches listeners; called from onCreate and after
     * each group-changed broadcast. The set* listener calls replace earlier ones, and the text
     * watcher is removed explicitly before being added again.
     */
    public final void bindDataAndListeners() {
        nameEditButton.setOnClickListener(this);
        HeadImgMgr.getInstance().displayHeadImage(group.getGroupId(), HeadImgMgr.HeaderType.Elrania, groupImage);
        nameEdit.setText(group.getGroupName());
        int memberCount = group.getGroupUserCount();
        // The count is shown in parentheses, e.g. 5 users becomes "(5)".
        memberCountText.setText("(" + memberCount + ")");
        // Moving focus to the count label keeps the name EditText from holding focus when the
        // screen is bound.
        memberCountText.setFocusable(true);
        memberCountText.setFocusableInTouchMode(true);
        memberCountText.requestFocus();
        // The first bind builds the adapter with the group id, type, owner id and owner flag;
        // later binds only reload the user list, so those constructor values stay from the first
        // model.
        if (this.memberAdapter == null) {
            this.memberAdapter = new ContactGroupEditAdapter(this, group.getGroupId(), group.getGroupType(), group.getGroupOwnerId(), group.getAllUserList(), isGroupOwner);
            memberListView.setAdapter(memberAdapter);
        } else {
            memberAdapter.loadItems(group.getAllUserList());
            memberAdapter.notifyDataSetChanged();
        }
        //update for allow members of group add more people.
        if (!isGroupOwner) {
            // Non-owners of special groups see the add row only while member adding is enabled;
            // for other types only the button text is set and visibility is left from the layout.
            if (GroupUtils.isSpecialGroupType(group.getGroupType())) {
                addButton.setText(R.string.group_edit_btn_add);
                if (group.isMemberAddUserDisabled()) {
                    addLayout.setVisibility(View.GONE);
                } else {
                    addLayout.setVisibility(View.VISIBLE);
                }
            } else {
                addButton.setText(R.string.group_edit_btn_add);
            }
        }
        backLayout.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        // The long click that opens the photo chooser is attached only for owners; the plain click
        // is attached for everyone and branches on ownership in onClick.
        if(isGroupOwner) {
            groupImage.setOnLongClickListener(this);
        }
        groupImage.setOnClickListener(this);
        nameClearLayout.setOnClickListener(this);
        addButton.setOnClickListener(this);
        customAlertLayout.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        allowAddMemberToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                TZLog.d(TAG, "check changed  isChecked " + isChecked
                        + " tag " + buttonView.getTag());
                // For special groups the server is called only when the new state differs from the
                // model; e.g. the model allows adding (disabled false) and isChecked is true, so
                // no call. This stops refreshAllowAddMemberState's setChecked from sending the
                // server's own value back.
                if (GroupUtils.isSpecialGroupType(group.getGroupType())) {
                    if (!group.isMemberAddUserDisabled() != isChecked) {
                        GroupServiceManager.getInstance().allowGroupMemberAddMember(isChecked, group.getGroupId());
                    }
                } else {
                    // Non-special groups send the disabled flag, the inverse of isChecked, on
                    // every change, with a null callback.
                    ContactGroupEditManager.getInstance().updateMemberAddSetting(group.getGroupId(), !isChecked, null);
                }
                updateToggleState(allowAddMemberToggle, isChecked);
            }
        });

        if (nameWatcher != null) {
            nameEdit.removeTextChangedListener(nameWatcher);
        }
        nameWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String name = s.toString().trim();
                // A trimmed name with special characters or over 64 bytes (as NameTextUtil
                // measures) is replaced with validateName's result. Setting the text re-enters
                // this watcher, which rewrites again only if the new text still fails the check.
                if (NameTextUtil.containsSpecialChars(name) || NameTextUtil.exceedsBytes(name, 64)) {

                    CloseClickListener listener = new CloseClickListener() {
                        @Override
                        public void onCloseClick() {
                            // After the warning closes, the window switches to adjust-pan and
                            // message 1 hides the keyboard 200 ms later.
                            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                            handler.sendEmptyMessageDelayed(1, 200);
                        }
                    };
                    // The listener and the changed range are passed so validateName can show its
                    // dialog and build the corrected text.
                    String validName = NameTextUtil.validateName(name, activity, listener, start, count);
                    nameEdit.setText(validName);
                    nameEdit.setSelection(nameEdit.getText().toString().trim().length());
                }
                updateClearButtonVisibility();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Ignore.
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Ignore.
            }
        };
        nameEdit.addTextChangedListener(nameWatcher);

        nameEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Both the down and up events of Enter are consumed, so Enter never inserts a line
                // into the EditText.
                boolean handledKey = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        String nameToUpdate = nameEdit.getText().toString().trim();

                        // Only a non-empty name that differs from the current one is sent; e.g. "
                        // Team " against "Team" trims to equal and just shows the display layout
                        // again.
                        if (nameToUpdate.length() > 0 && !nameToUpdate.equals(group.getGroupName())) {
                            updateGroupName(nameToUpdate);
                        } else {
                            nameDisplayLayout.setVisibility(View.VISIBLE);
                        }
                        KeyboardUtil.hideSoftInput(activity, nameEdit);
                    }
                    handledKey = true;
                }
                return handledKey;
            }

        });
    }

    /**
     * Created during construction on the main thread, so it runs there. Message 1 hides the
     * keyboard, 31 reports upload success and 32 reports upload failure.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1:
                    KeyboardUtil.hideKeyboard(activity);
                    break;
                case 31: {
                    // for DTuploadhdimage
                    HeadImgMgr.getInstance().displayHeadImage(group.getGroupId(), HeadImgMgr.HeaderType.Elrania, groupImage);
                    Toast toast = Toast.makeText(activity, getResources().getString(R.string.upload_group_hdimage_succ), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                }
                case 32: {
                    Toast toast = Toast.makeText(activity, getResources().getString(R.string.upload_group_hdimage_fail), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                }

            }

        }
    };

    /**
     * Styling only; the checked state must already be set by the caller.
     */
    public final void updateToggleState(ToggleButton tb, boolean isOpen) {
        ToggleButtonStyler.applyToggleStyle(getResources(), tb, isOpen);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        /*
         * If user cancel the operation, just return.
         */
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 5010 is the code openAddMemberPage uses for types other than 7 and 9; the result is a
        // list of contacts.
        if (requestCode == 5010) {
            if (data != null) {
                ArrayList<ContactListItemModel> arrayList = (ArrayList<ContactListItemModel>) data.getSerializableExtra("ContactList");
                TZLog.d(TAG, " group arrayList size = " + group.getSubUserList().size() + " added list size = " + arrayList.size());
                // Type 8 defers the server call to pendingRunnable for onResume; other types merge
                // the contacts into the local model and redraw at once, with no call made here.
                if (group.getGroupType() == 8) {
                    scheduleAddContacts(arrayList);
                } else {
                    group.addSubUserList(arrayList);
                    memberAdapter.loadItems(group.getAllUserList());
                    memberAdapter.notifyDataSetChanged();
                    memberCountText.setText("(" + group.getGroupUserCount() + ")");
                }

            }
        } else if (requestCode == 5011) {
            handlePickedPhoneNumbers(data);
        } else if (requestCode == 7011) { //get edited group name.
            if (data != null) {
                String groupName = data.getStringExtra("groupName");
                if(groupName != null){
                    updateGroupName(groupName);
                }
            }
        } else {
            // The remaining codes follow CameraPhotoManager's flow: a camera capture or gallery
            // pick leads to the clip screen, and the clip result leads to the upload.
            switch (requestCode) {
                case CameraPhotoManager.REQUEST_CODE_CLIP_PHOTO:
                    String clipImagePath = data.getStringExtra("clipImagePath");
                    if (clipImagePath != null) {
                        // The cropped image path becomes a file Uri for handlePhotoPicked.
                        Uri photoUri = Uri.fromFile(new File(clipImagePath));
                        handlePhotoPicked(photoUri);
                    }
                    break;
                case CameraPhotoManager.REQUEST_CODE_CAMERA:
                    CameraPhotoManager.getInstance().startClipCapturePhoto(activity);

                    break;
                case CameraPhotoManager.REQUEST_CODE_PICK_PHOTO:
                    if (data != null && data.getData() != null) {
                        CameraPhotoManager.getInstance().startClipActivity(activity, data.getData(), data.getData().getPath());
                    }
                    break;
            }
        }

    }

    /**
     * Only stores the call; group is read when it runs, and a second call before onResume replaces
     * the first.
     */
    public final void scheduleAddContacts(final ArrayList<ContactListItemModel> arrayList) {
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                GroupServiceManager.getInstance().addMembersToGroup(group.getGroupId(), arrayList);

            }
        };
    }

    /**
     * Reloads the model by the given id from the store that matches the current group's type, then
     * redraws the list; if group is already null nothing is loaded.
     */
    public void refreshGroupModel(long groupId, ContactListItemModel model) {
        if (group != null) {
            if (GroupUtils.isSpecialGroupType(group.getGroupType())) {
                group = GroupServiceManager.getInstance().getGroup(groupId);
            } else {
                group = ContactDataMgr.getInstance().getGroupById(groupId);
            }
        }
        memberAdapter.notifyDataSetChanged();

    }

    /**
     * Shows a waiting dialog while GroupManager adds the member; when it finishes, the dialog
     * closes, the model is reloaded and the count updated, and a null reload leaves the count
     * unchanged.
     */
    public void updateGroupMember(long groupId, ContactListItemModel model) {
        showWaitingDialog(R.string.update_group_notice);
        GroupManager.getInstance().addGroupMember(groupId, model, new GroupManager.PendingAddCallback() {
            @Override
            public void onFinished() {
                cancelPendingDialog();
                if (group != null) {
                    long id = group.getGroupId();
                    if (GroupUtils.isSpecialGroupType(group.getGroupType())) {
                        group = GroupServiceManager.getInstance().getGroup(id);
                    } else {
                        group = ContactDataMgr.getInstance().getGroupById(id);
                    }
                    if (group != null) {
                        memberCountText.setText("(" + group.getGroupUserCount() + ")");
                    }
                }
                memberAdapter.notifyDataSetChanged();
            }
        });
    }

    public void removeGroupMembers(long groupId, ArrayList<Long> userIds) {
        showWaitingDialog(R.string.update_group_notice);
        // The returned cookie is what onGroupUsersUpdated compares against; that callback also
        // closes this dialog.
        commandCookie = GroupManager.getInstance().deleteGroupUsers(groupId, userIds);
    }
    
    /**
     * Turns the returned numbers into members with only the contact number set, e.g. ["123",
     * "456"] gives two members, and defers adding them until onResume, replacing any pending
     * runnable.
     */
    public final void handlePickedPhoneNumbers(Intent data) {
        if (data == null) {
            return;
        }
        final ArrayList<String> numberlist = (ArrayList<String>)data.getSerializableExtra("pnlist");
        if (numberlist == null)
            return;
        TZLog.d(TAG, "onAcitivtyForPickPhoneContactsResult number list = " + Arrays.toString(numberlist.toArray()));
        pendingRunnable = new Runnable() {
           @Override
           public void run() {
               ArrayList<ContactListItemModel> members = new ArrayList<ContactListItemModel>();
               for (String number : numberlist) { ContactListItemModel member = new ContactListItemModel(); member.setContactNum(number); members.add(member); }
               GroupServiceManager.getInstance().addMembersToGroup(group.getGroupId(), members);
           }
       };

    }
    
    public final void openAddMemberPage() {
        Intent intent = new Intent(this, GroupAddMemberActivity.class);

        intent.putExtra("contact group add member", this.group);
        intent.putExtra("isGroupOwner", this.isGroupOwner);

        // Types 7 and 9 use 5011 (phone numbers); every other type uses 5010 (contacts);
        // onActivityResult routes on these codes.
        if (group.getGroupType() == 7 || group.getGroupType() == 9){
            startActivityForResult(intent, 5011);
        } else {
            startActivityForResult(intent, 5010);
        }
    }
    
    public final void clearChatHistory() {
        // The conversation is keyed by the group id as a string; if none exists nothing happens.
        Conversation con = ConversationManager.getInstance().getConversationById(String.valueOf(group.getGroupId()));
        DebugLogger.logObject("onClickClearHistoryButton con should not be null", con);
        if (con != null) {
            ConversationUtil.showDeleteConfirm(con);
        }
    }
    
    public final void leaveOrDeleteGroup() {
        // Special groups compare the owner id with the current user's number to choose between the
        // delete and quit dialogs; other groups go through GroupManager.onGroupSelected with a
        // confirm action that quits.
        if (GroupUtils.isSpecialGroupType(group.getGroupType())) {
            if (group.getGroupOwnerId() == AppInfo.getInstance().getUserNumberLong()) {
                DialogUtil.showDeleteGroupDialog(ContactGroupEditActivity.this, group.getGroupId());
            } else {
                DialogUtil.showQuitGroupDialog(ContactGroupEditActivity.this, group.getGroupId(), group.getGroupType());
            }
        } else {
            DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    GroupManager.getInstance().quitGroup(group.getGroupId());
                    dialog.dismiss();
                    // The wait dialog's timeout shows a quit-failed toast if nothing closes the
                    // dialog first.
                    showDialogWithCallback(R.string.wait, new DTActivity.TimeoutListener() {
                        @Override
                        public void onTimeout() {
                            Toast.makeText(activity, R.string.quit_group_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            };
            GroupManager.getInstance().onGroupSelected(group, activity, confirmListener);
        }
    }

    @Override
    public void onBackPressed() {
        // Goes through exitActivity so the receiver is unregistered and RESULT_OK is set before
        // finishing.
        exitActivity();
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.group_chat || vid == R.id.group_chat_btn) {
            // Chat starts only when the sub-user list has at least one entry; otherwise a toast
            // explains there are no members.
            if (group.getSubUserList().size() > 0) {
                ChatManager.getInstance().startChat(String.valueOf(group.getGroupId()), this);
            } else {
                Toast.makeText(this, getString(R.string.group_no_member), Toast.LENGTH_SHORT).show();
            }
        } else if (vid == R.id.group_edit_back) {
            exitActivity();
        } else if (vid == R.id.group_edit_img) {
        	KeyboardUtil.hideSoftInput(this, nameEdit);
        	// Owners tapping the photo take the same path as a long click (photo chooser); others
        	// view the photo.
        	if (this.isGroupOwner) {
        		onLongClick(groupImage);
        	} else {
        		showGroupPhoto();
        	}
        } else if (vid == R.id.group_edit_name_clear) {
            // Clearing the text runs the watcher, which then hides the clear button.
            nameEdit.setText("");
        } else if (vid == R.id.group_edit_add) {
            openAddMemberPage();
        } else if (vid == R.id.group_name_edit) {
            Intent goEdit = new Intent(this, ContactGroupEditNameActivity.class);
            goEdit.putExtra("groupName", group.getGroupName());
            // The edited name returns through onActivityResult as code 7011.
            startActivityForResult(goEdit, 7011);
        } else if (vid == R.id.group_more_btn) {
            showMoreMenu();
        }else if (vid == R.id.group_edit_custom_alert_layout){
            Intent intent = new Intent(this, CustomGroupAlertActivity.class);
            intent.putExtra("group_id", String.valueOf(group.getGroupId()));
            intent.putExtra("isgroup", true);
            startActivity(intent);
        }
    }
    
	/**
	 * Item 0 clears history; item 1 reads delete for owners and quit for others, but both call
	 * leaveOrDeleteGroup, which decides again by type and owner id.
	 */
	public final void showMoreMenu() {
		String s1 = getResources().getString(R.string.group_edit_btn_clear_history);
		String s2 = getResources().getString(R.string.group_edit_btn_delete);
		String s3 = getResources().getString(R.string.group_edit_btn_quit);

		final PopupMenu menu = new PopupMenu(this);
		if (isGroupOwner) {
			menu.addItems(new String[] { s1, s2 },new int[] { R.drawable.icon_group_clear,R.drawable.icon_group_del });
		} else {
			menu.addItems(new String[] { s1, s3 }, new int[] {R.drawable.icon_group_clear,R.drawable.icon_group_quit });
		}

		menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				switch(position){
				case 0:
					clearChatHistory();
					break;
				case 1:
					leaveOrDeleteGroup();
					break;
				}
				menu.dismiss();
			}
		});

		menu.showBelow(moreButton);
	}

    /**
     * Unregisters the receiver first so broadcasts stop reaching the finishing screen, then
     * reports RESULT_OK to the caller.
     */
    public final void exitActivity() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        this.setResult(Activity.RESULT_OK);
        this.finish();
    }

    /**
     * Shows the new name before any request is sent; setting nameEdit also runs the watcher.
     * Without a network nothing is sent and the shown text stays.
     */
    public final void updateGroupName(String name) {
        TZLog.d(TAG, "updage groupName = " + name);
        nameMemberText.setText(name);
        nameEdit.setText(name);
        if (NetworkUtil.isNetworkAvailable(this)) {
            if (GroupUtils.isSpecialGroupType(group.getGroupType())) {
                GroupServiceManager.getInstance().changeGroupName(group.getGroupId(), name);
            } else {
                // Non-special groups show a timed dialog and keep the request cookie;
                // onUpdateGroupNameResponse closes the dialog.
                this.showNetworkTimeoutHint();
                commandCookie = GroupManager.getInstance().updateGroupName(group.getGroupId(), name);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Only pending keyboard-hide messages are removed; upload result messages 31 and 32 are
        // left queued.
        handler.removeMessages(1);
        GroupManager.getInstance().removeGroupListener(this);
        if (null != receiver) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onDeleteGroupResponse(DTDelGroupResponse response) {
        // The cookie is first replaced with GroupManager's last operation result, so a delete
        // response is accepted only if it matches GroupManager's most recent operation.
        commandCookie = GroupManager.getInstance().getLastOpResult();
        if (commandCookie != response.getCommandCookie()) {
            TZLog.d(TAG, String.format("commandCookie(%d) is not equal from response(%d)", response.getCommandCookie(), response.getErrCode()));
            return;
        }
        cancelPendingDialog();
        // Error code 0 means success and closes the screen; any other code only dismisses the
        // dialog.
        if (response.getErrCode() == 0) {
            exitActivity();
        }
    }

    @Override
    public void onAddGroupResponse(DTAddGroupResponse response, DTAddGroupCmd cmd) {

    }

    @Override
    public void onUpdateGroupUsersResult(DTUpdateGroupUsersResponse result, DTUpdateGroupUsersCmd cmd) {

    }

    @Override
    public void onGroupUsersUpdated(DTUpdateGroupUsersResponse result, ArrayList<Long> userIds) {
        // Must match the cookie from removeGroupMembers; on a mismatch the waiting dialog is left
        // open.
        if (commandCookie != result.getCommandCookie()) {
            TZLog.d(TAG, String.format("commandCookie(%d) is not equal from response(%d)", result.getCommandCookie(), result.getErrCode()));
            return;
        }
        if (result.getErrCode() == 0) {
            // Reloaded from ContactDataMgr, then each removed id is dropped from it; a null reload
            // skips the view update but still closes the dialog.
            group = ContactDataMgr.getInstance().getGroupById(group.getGroupId());
            if (group != null) {
                TZLog.d(TAG, " delete user list size = " + userIds.size() + " user size of group = "
                        + group.getSubUserList().size());
                for (Long userId : userIds) {
                    group.removeItemByUserId(userId);
                }
                TZLog.d(TAG, " after delete delete user list size = " + userIds.size() + " user size of group = "
                        + group.getSubUserList().size());
                memberCountText.setText("(" + group.getGroupUserCount() + ")");
                memberAdapter.loadItems(group.getAllUserList());
                memberAdapter.notifyDataSetChanged();
            }

        }
        cancelPendingDialog();
    }

    @Override
    public void onUpdateGroupNameResponse(DTUpdateGroupNameResponse response) {
        // The dialog closes before the cookie check, so any name response dismisses it, even one
        // for another request.
        cancelPendingDialog();
        if (commandCookie != response.getCommandCookie()) {
            TZLog.d(TAG, String.format("commandCookie(%d) is not equal from response(%d)", response.getCommandCookie(), response.getErrCode()));
            return;
        }
        //check the return value .If successfully,the layout will be edit.
        if (response.getErrCode() == 0) {
            // The saved name comes from the EditText, trimmed, not from the response; the stored
            // copy in ContactDataMgr is updated too and a notify message is sent for it.
            group.setGroupName(nameEdit.getText().toString().trim());
            nameMemberText.setText(group.getGroupName());
            nameDisplayLayout.setVisibility(View.VISIBLE);
            GroupModel model = ContactDataMgr.getInstance().getGroupById(response.groupID);
            if (model != null) {
                model.setGroupName(group.getGroupName());
                ContactGroupEditManager.getInstance().sendNotifyMessage(response.groupID);
            }
        }
    }

    /**
     * Whitespace-only text counts as empty, so "   " hides the clear button.
     */
    public final void updateClearButtonVisibility(){
        String newName = nameEdit.getText().toString().trim();
        if(newName.length() > 0){
            nameClearLayout.setVisibility(View.VISIBLE);
        } else {
            nameClearLayout.setVisibility(View.GONE);
        }
    }
    
    
    /**
     * Reads the image bytes, deletes the camera temp file, starts the 60-second upload dialog,
     * then uploads with a fresh callback. The timeout listener reads imageUploadCallback only when
     * it fires, after it has been assigned here.
     */
    public void handlePhotoPicked(Uri profilePhotoUri1) {
        TZLog.d(TAG, "onPhotoPicked photoUri = " + profilePhotoUri1);
        if (profilePhotoUri1 != null) {
            photoData = KeyboardUtil.toBytes(profilePhotoUri1);
            CameraPhotoManager.getInstance().deleteTakePhotoFile();
            startUploadWithTimeout();
            imageUploadCallback = new ImageUploadCallback();
            HeadImgMgr.getInstance().uploadHeadImage(group.getGroupId(), HeadImgMgr.HeaderType.Elrania, photoData, 4,imageUploadCallback);

            // Redisplays the head image right away; the success handler redisplays it again after
            // the upload finishes.
            HeadImgMgr.getInstance().displayHeadImage(group.getGroupId(), HeadImgMgr.HeaderType.Elrania, groupImage);
            
        } else {
            Toast.makeText(this, "Save photo image failed!", Toast.LENGTH_SHORT).show();
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FlagTimeHolder flagTimeHolder) {
        if (flagTimeHolder.getFlag()) {
            cancelPendingDialog();
        } else {
            cancelPendingDialog();
            handler.sendEmptyMessage(31);
            if (group != null && !GroupUtils.isSpecialGroupType(group.getGroupType())) {
                ContactGroupEditManager.getInstance().sendNotifyMessage(flagTimeHolder.getTime());
            }
        }
    }
     @Subscribe(threadMode = ThreadMode.MAIN)
     public void onEventMainThread(ToggleCallback toggleCallback) {
         cancelPendingDialog();
         handler.sendEmptyMessage(32);
     }
    
    /**
     * 60 * 1000 = 60000 ms. On timeout the callback is marked canceled and HdImageManager is asked
     * to cancel; if it reports no task, the cancel event is posted directly so the failure toast
     * still appears.
     */
    public final void startUploadWithTimeout(){
        showTimedDialogSimple(60 * 1000, R.string.uploading_hdimage,
                new DTActivity.TimeoutListener() {
                    @Override
                    public void onTimeout() {
                        TZLog.d(TAG, "time out .....");
                        imageUploadCallback.setCanceled(true);
                        boolean hasTask = HdImageManager.getInstance().cancelUploadByUser();

                        if (!hasTask) {
                            imageUploadCallback.onUploadCanceled(0);
                        }
                    }
                });
    }
    
    public final void showNetworkTimeoutHint() {
        // The timeout toast reports a network error if no response closes the dialog first.
        showDialogWithCallback(R.string.update_group_notice, new DTActivity.TimeoutListener() {
            @Override
            public void onTimeout() {
                Toast.makeText(activity, R.string.network_error_title, Toast.LENGTH_LONG).show();
            }
        });
    }
    
    /**
     * Opens the viewer only when the database has HD image info for the group or a local head
     * image file exists; otherwise it only logs.
     */
    public final void showGroupPhoto(){
                TZLog.d(TAG, "showImageInGalley.1");
                boolean bImageFileExists = HeadImgMgr.getInstance().hasLocalHeadImage(group.getGroupId(), HeadImgMgr.HeaderType.Elrania, 1);

                if(DBContactManager.getHdImageInfo(group.getGroupId()) != null || bImageFileExists) {
                    PhotoLookImageActivity.startWithUserId(ContactGroupEditActivity.this,group.getGroupId());
                }else{
                	TZLog.d(TAG, "no hdimageinfo and no local hdimage file!");
                }
    }

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
			case R.id.group_edit_img:
				KeyboardUtil.hideSoftInput(this, nameEdit);
				CameraPhotoManager.getInstance().requestPermissionAndShowChooser(activity);
				return true;
			default:
				break;
		}
        return false;
	}

    @Override
    public void onResume() {
        super.onResume();
        if (pendingRunnable != null) {
            runOnUiThread(pendingRunnable);
            pendingRunnable = null;
        }
        if (this.memberAdapter != null) {
            this.memberAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Syncs the toggle to the model; setChecked fires the change listener only when the state
     * changes, and for special groups that listener makes no call when it matches the model.
     */
    public final void refreshAllowAddMemberState() {
        boolean isEnabled = !this.group.isMemberAddUserDisabled();
        TZLog.d(TAG, "updateAllowAddMemberToggleButtonState is checked "
                + allowAddMemberToggle.isChecked() + " allowed = " + isEnabled);
        allowAddMemberToggle.setChecked(isEnabled);
        updateToggleState(allowAddMemberToggle, isEnabled);
    }
}
