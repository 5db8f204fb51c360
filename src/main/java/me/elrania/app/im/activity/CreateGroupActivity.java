/*
 * Runs the screen where the user names a new group and may pick a head image, then sends the
 * request down one of three paths chosen by conversationId and whether that conversation already
 * has a group. For a conversation without a group, createGroup sends an add-group request tagged
 * with a cookie. onAddGroupResponse then sends an add-users request whose cookie replaces the
 * stored one, and onUpdateGroupUsersResult finishes by uploading the image or opening the group
 * editor. A matching Expiry event ends the same way but with resultMode 2. Upload outcomes reach
 * uiHandler as messages 31 and 32, which choose between the editor and closing.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.resources.R;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.conversation.ConversationMember;
import app.callhistory.db.DBContactManager;
import app.data.setting.Expiry;
import app.group.GroupServiceManager;
import app.group.GroupUtils;
import app.core.AppInfo;
import app.core.CameraPhotoManager;
import app.core.ContactDataMgr;
import app.core.GroupResponseListener;
import app.core.GroupManager;
import app.core.HdImageManager;
import app.core.MyProfileManager;
import app.settings.AppConstants;
import app.util.ImageTools;
import app.util.KeyboardUtil;

import java.io.File;
import java.util.ArrayList;

import me.elrania.app.im.datatype.DTAddGroupCmd;
import me.elrania.app.im.datatype.DTUpdateGroupUsersCmd;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.group.HybridGroup;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.util.ToolsForGroupName;
import me.syvovik.app.im.datatype.DTAddGroupResponse;
import me.syvovik.app.im.datatype.DTDelGroupResponse;
import me.syvovik.app.im.datatype.DTGroupContact;
import me.syvovik.app.im.datatype.DTUpdateGroupNameResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupUsersResponse;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CreateGroupActivity extends DTActivity implements View.OnClickListener, GroupResponseListener {
    public Button okButton;
    public GroupModel group;
    public Activity activity;

    public EditText nameEdit;
    public ImageView headImage;
    public ImageView captureImage;
    public LinearLayout backButton;
    public LinearLayout clearButton;
    /**
     * Bytes of the picked head image. Null means no image was chosen, and the create paths then
     * skip the upload step.
     */
    public byte[] hdImageData;

    /**
     * Conversation id from the "conversation_id" extra, -1 when absent. The value -1 sends
     * submitGroup to the member picker and any other value to the creation path. Expiry events are
     * matched against it.
     */
    public long conversationId;


    /**
     * Chooses what openGroupEditor passes on. Value 1 passes the locally built GroupModel and
     * value 2 looks up the HybridGroup for conversationId. It is set to 1 after users are added
     * and to 2 after a matching Expiry event.
     */
    public int resultMode = 1;
    public boolean groupCreated = false;
    public ArrayList<ContactListItemModel> members;

    /**
     * Cookie of the last request sent to GroupManager, and responses carrying any other cookie are
     * ignored. createGroup sets it, then onAddGroupResponse replaces it with the add-users cookie,
     * so the users result is matched only against that second request.
     */
    public int requestCookie = 0;
    public UploadCallback uploadCallback;

    /**
     * Receives group broadcasts.
     */
    public BroadcastReceiver groupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TZLog.d("CreateGroupActivity", "onReceive " + intent.getAction());
            String action = intent.getAction();

            if ((AppConstants.ACTION_GROUP_EVENT.equals(action))) {
                intent.getLongExtra("groupId", 0L);
            }
        }
    };

    /**
     * Built with the no-argument Handler constructor during construction, so it uses the main
     * looper. That lets upload callbacks show toasts and start activities safely through messages.
     * It also runs the delayed focus request (12) posted in onStart.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // head image upload failed
                case 32: {
                    // A failed upload resets the head view to the default image before the failure
                    // toast is shown.
                    showHeadImage(null);
                    Toast toast = Toast.makeText(CreateGroupActivity.this, getResources().getString(R.string.upload_group_hdimage_fail), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    // groupCreated becomes true only after the users were added or a matching
                    // Expiry event arrived. Otherwise the screen simply closes.
                    if (groupCreated) {
                        openGroupEditor(resultMode);
                    } else {
                        finish();
                    }
                }
                break;

                // head image upload succeeded
                case 31: {
                    Toast toast1 = Toast.makeText(CreateGroupActivity.this, getResources().getString(R.string.upload_group_hdimage_succ), Toast.LENGTH_SHORT);
                    toast1.setGravity(Gravity.CENTER, 0, 0);
                    toast1.show();

                    if (groupCreated) {
                        openGroupEditor(resultMode);
                    } else {
                        finish();
                    }
                }
                break;

                case 12: {
                    focusNameEdit();
                }
                break;

            }
        }
    };

    /**
     * Bridges the upload result to uiHandler. The progress dialog's timeout sets timedOut, and
     * isUploadCanceled reports it. A completion arriving after the timeout then only dismisses the
     * dialog and never posts success message 31.
     */
    public class UploadCallback implements HdImageManager.UploadCallback {
        public boolean timedOut = false;

        @Override
        public void onUploadComplete(long param) {
            if (isUploadCanceled()) {
                cancelPendingDialog();
                return;
            } else {
                cancelPendingDialog();
                uiHandler.sendEmptyMessage(31);
            }
        }

        @Override
        public boolean isUploadCanceled() {
            return (timedOut);
        }

        @Override
        public void onUploadCanceled(long param) {
            // Posts failure message 32, whether the manager cancelled the upload or the timeout
            // handler called this directly.
            cancelPendingDialog();
            uiHandler.sendEmptyMessage(32);
        }

        public void setTimedOut(boolean timedOut) {
            this.timedOut = timedOut;
        }

    }

    /**
     * Does nothing without a matching conversation. Each member's user id goes through
     * Long.parseLong, so a non-numeric id throws NumberFormatException. Members ContactDataMgr
     * doesn't know are skipped. members is rebuilt only when the conversation has members. The
     * request is sent as type 6, and the waiting dialog is dismissed later by the response
     * handlers.
     */
    public final void createGroup(String groupName) {
        Conversation conversation = ConversationManager.getInstance().getConversationById(String.valueOf(conversationId));
        if (conversation == null) {
            return;
        }

        ArrayList<DTGroupContact> subUsers = new ArrayList<DTGroupContact>();
        ArrayList<ConversationMember> members2 = conversation.getMembers();
        if (members2 != null && !members2.isEmpty()) {
            members = new ArrayList<ContactListItemModel>();
            for (ConversationMember member2 : members2) {
                ContactListItemModel member = ContactDataMgr.getInstance().getElraniaUserById(Long.parseLong(member2.getUserId()));

                if (member == null) {
                    continue;
                }

                DTGroupContact subUser = new DTGroupContact();
                subUser.elraniaID = member.getElraniaId();
                subUser.userID = member.getUserId();
                subUser.displayName = member.getContactNameForUI();
                subUser.contactId = member.getContactId();
                subUsers.add(subUser);
                members.add(member);
            }
        }

        // The current user is appended to the request list but not to members, so members holds
        // only the other participants later added to the group model.
        DTGroupContact user = new DTGroupContact();
        user.userID = Long.parseLong(AppInfo.getInstance().getUserNumber());
        user.elraniaID = Long.parseLong(AppInfo.getInstance().getAccountId());
        user.displayName = MyProfileManager.getMyProfile().getFullName();
        subUsers.add(user);

        group = new GroupModel();
        group.setGroupName(groupName);
        group.setGroupType(6);
        // Owner id uses the same parsed user number as the appended user entry.
        group.setGroupOwnerId(Long.parseLong(AppInfo.getInstance().getUserNumber()));

        requestCookie = GroupManager.getInstance().createGroup(groupName, subUsers, 6, true);

        showWaitingDialog(R.string.create_group_notice);
    }

    /**
     * Builds a placeholder model with group id 0, zero counts and the name's leading spaces
     * trimmed. It then opens the member picker in CREATE mode with request code 5010, whose result
     * onActivityResult forwards to this screen's caller.
     */
    public final void startAddMembers(String groupName) {
        GroupModel g = new GroupModel();
        g.setGroupId(0L);
        g.setGroupName(ToolsForGroupName.trimLeadingSpaces(groupName));
        g.setElraniaId(0L);

        g.setCallCount(0);
        g.setMsgCount(0);

        Intent intent = new Intent(activity, ContactAddGroupMembersActivity.class);
        intent.putExtra("GroupModel", g);
        intent.putExtra("Type", ContactAddGroupMembersActivity.TYPE.CREATE);

        activity.startActivityForResult(intent, 5010);
    }

    public final void hideKeyboard() {
        if (nameEdit != null && activity != null) {
            KeyboardUtil.hideSoftInput(activity, nameEdit);
            KeyboardUtil.closeSoftKeyboard(activity);
        }
    }

    /**
     * Returns early when the name fails validation, after the validator alerts the user. If the
     * conversation already has a HybridGroup, it clears the shared image buffer and only sends a
     * save-to-friend-list request. A conversation without a group goes to createGroup. With no
     * conversation, the image bytes are left in GroupManager.keyBuffer for the member picker.
     */
    public final void submitGroup() {

        String groupName = nameEdit.getText().toString();
        // activity is null once onDestroy has run.
        if (activity == null) {
            return;
        }
        boolean nameValid = ToolsForGroupName.checkGroupNameWithAlert(groupName, activity);

        if (!nameValid) {
            return;
        }

        if (conversationId != -1) {

            HybridGroup tempGroup = GroupServiceManager.getInstance().getGroup(conversationId);

            if (tempGroup != null) {
                GroupManager.keyBuffer = null;
                GroupServiceManager.getInstance().sendSaveGroupToFriendListRequest(conversationId, groupName);
                return;
            }

            createGroup(groupName);

        } else {
            GroupManager.keyBuffer = hdImageData;
            startAddMembers(groupName);
        }
    }


    /**
     * Shows the picked image and keeps its bytes for the later upload. It then deletes the
     * camera's temporary photo file.
     */
    public void onPhotoPicked(Uri data) {
        TZLog.i("CreateGroupActivity", "onPhotoPicked");
        if (data != null) {
            showHeadImage(ImageTools.getFilePathFromUri(this, data));
            hdImageData = KeyboardUtil.readImageBytes(data);
            CameraPhotoManager.getInstance().deleteTakePhotoFile();

        } else {
            Toast.makeText(this, "Save photo image failed!", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * A null or empty path shows the default head image. A path whose bitmap can't be decoded
     * leaves the current image as it is.
     */
    public final void showHeadImage(String tempFile) {
        if (tempFile == null || "".equals(tempFile)) {
            headImage.setImageBitmap(HeadImgMgr.getInstance().getDefaultHeadImage(false, 0L));
            return;
        }

        Bitmap tempHdBitmpa = ImageTools.getSmallBitmapFromFile(tempFile);
        if (tempHdBitmpa != null) {
            headImage.setImageBitmap(HeadImgMgr.getInstance().roundBitmap(tempHdBitmpa));
        }
    }

    public final void focusNameEdit() {
        if (nameEdit != null && activity != null) {
            KeyboardUtil.hideSoftInput(activity, nameEdit);
            nameEdit.setFocusable(true);
            nameEdit.requestFocus();
            KeyboardUtil.openSoftKeyboard(activity);
        }
    }

    /**
     * Shows a 60-second progress dialog. On timeout it marks the callback as timed out. If
     * HdImageManager's cancelUploadByUser returns false, it calls onUploadCanceled itself so
     * failure message 32 is still posted.
     */
    public final void showUploadProgressDialog() {
        TZLog.d("CreateGroupActivity", "showUploadHdImageProgressDialog");
        showTimedDialogSimple(60 * 1000, R.string.uploading_hdimage, new TimeoutListener() {

            @Override
            public void onTimeout() {
                TZLog.d("CreateGroupActivity", "time out .....");
                uploadCallback.setTimedOut(true);
                if (!HdImageManager.getInstance().cancelUploadByUser()) {
                    uploadCallback.onUploadCanceled(0L);
                }
            }
        });
    }

    /**
     * Both modes open ContactGroupEditActivity as owner and close this screen. Any other mode
     * value does nothing and leaves the screen open.
     */
    public final void openGroupEditor(int mode) {

        if (mode == 1) {
            Intent intent = new Intent(CreateGroupActivity.this, ContactGroupEditActivity.class);
            intent.putExtra("GroupModel", group);
            intent.putExtra("isGroupOwner", true);
            startActivity(intent);
            finish();

        } else if (mode == 2) {
            HybridGroup mGroup = GroupServiceManager.getInstance().getGroup(conversationId);

            Intent intent = new Intent(CreateGroupActivity.this, ContactGroupEditActivity.class);
            intent.putExtra("GroupModel", mGroup);
            intent.putExtra("isGroupOwner", true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * With no image bytes it just closes. Otherwise it shows the progress dialog and uploads with
     * a fresh UploadCallback, so timedOut starts out false. The result comes back as message 31 or
     * 32.
     */
    public final void uploadHdImage(long groupId) {
        if ((hdImageData == null) || (hdImageData.length <= 0)) {
            finish();
            return;
        }

        TZLog.d("CreateGroupActivity", "create group upload hdimage............." + groupId);
        showUploadProgressDialog();
        uploadCallback = new UploadCallback();
        HeadImgMgr.getInstance().uploadGroupHeadImage(groupId, HeadImgMgr.HeaderType.Elrania, hdImageData, 4, uploadCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code, including the member
        // picker's 5010.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // Photo flow chain: a camera shot or a picked photo goes to the clip screen, and the
            // clip result is loaded through onPhotoPicked.
            case CameraPhotoManager.REQUEST_CODE_CAMERA:
                CameraPhotoManager.getInstance().startClipCapturePhoto(activity);
                break;
            case CameraPhotoManager.REQUEST_CODE_PICK_PHOTO:
                if (data == null || data.getData() == null) {
                    return;
                } else {
                    CameraPhotoManager.getInstance().startClipActivity(activity, data.getData(), data.getData().getPath());
                }
                break;
            case CameraPhotoManager.REQUEST_CODE_CLIP_PHOTO:    // clipped photo
                // The clip screen returns the cropped file path in "clipImagePath", and only a
                // non-null path is loaded.
                String tempFile = data.getStringExtra("clipImagePath");
                if (tempFile != null) onPhotoPicked(Uri.fromFile(new File(tempFile)));
                break;
            case 5010:    // members added to the new group
                // The member picker's result intent is passed on unchanged to whoever started this
                // screen.
                setResult(RESULT_OK, data);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.create_group_btn_ok:
                submitGroup();
                break;

            case R.id.create_group_ib_headview:
            case R.id.create_group_head_capture:
                if (activity != null) {
                    hideKeyboard();
                    CameraPhotoManager.getInstance().requestPermissionAndShowChooser(activity);
                }
                break;

            case R.id.create_group_btn_back:
                if (activity != null) {
                    KeyboardUtil.hideSoftInput(activity, nameEdit);
                }

                // Clears the shared image buffer that submitGroup may have filled for the member
                // picker.
                GroupManager.keyBuffer = null;

                finish();
                break;

            case R.id.create_group_et_name_clear:
                TZLog.d("CreateGroupActivity", "clear editext");
                if (nameEdit != null) {
                    nameEdit.setText("");
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);

        onActivityChanged(this);

        activity = this;

        getResources().getDimension(R.dimen.dip_photo_height);

        nameEdit = (EditText) findViewById(R.id.create_group_et_name);
        okButton = (Button) findViewById(R.id.create_group_btn_ok);
        backButton = (LinearLayout) findViewById(R.id.create_group_btn_back);
        headImage = (ImageView) findViewById(R.id.create_group_ib_headview);
        captureImage = (ImageView) findViewById(R.id.create_group_head_capture);
        clearButton = (LinearLayout) findViewById(R.id.create_group_et_name_clear);


        Intent intent = getIntent();
        conversationId = intent.getLongExtra("conversation_id", -1L);

        // The group listener is registered only when a conversation id is present, while onDestroy
        // removes it in every case.
        if (conversationId != -1) {
            GroupManager.getInstance().addGroupListener(this);
        }

        // Registers for Expiry events. This is paired with the unregister and unregisterReceiver
        // calls in onDestroy.
        EventBus.getDefault().register(this);
        registerReceiver(groupReceiver, new IntentFilter(AppConstants.ACTION_GROUP_EVENT));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity = null;

        EventBus.getDefault().unregister(this);
        unregisterReceiver(groupReceiver);

        GroupManager.getInstance().removeGroupListener(this);

    }

    /**
     * An Expiry event whose value equals conversationId marks the group as created for this
     * conversation. resultMode becomes 2 so the editor receives the HybridGroup. If an image was
     * picked, it is uploaded using the conversation id as the group id. Otherwise the editor opens
     * at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Expiry expiry) {
        TZLog.d("CreateGroupActivity", "onEventMainThread sms group create complete! " + expiry.expiry + " conversationId " + conversationId);
        if (expiry.expiry == conversationId) {
            groupCreated = true;
            resultMode = 2;

            if (hdImageData != null) {
                hideKeyboard();
                uploadHdImage(expiry.expiry);
            } else {
                openGroupEditor(resultMode);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        okButton.setOnClickListener(this);
        headImage.setOnClickListener(this);
        captureImage.setOnClickListener(this);
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The OK button is enabled, and the clear button shown, only while the name is
                // non-empty. For example, deleting the last character disables OK and hides the
                // clear button.
                okButton.setEnabled(s.length() > 0);
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // After 300 ms, message 12 focuses the name field and opens the keyboard.
        uiHandler.sendEmptyMessageDelayed(12, 300L);

    }

    @Override
    public void onGroupUsersUpdated(DTUpdateGroupUsersResponse response, ArrayList<Long> changedUsers) {

    }

    /**
     * Second step of the creation path, matched against the add-users cookie. On error code 0 it
     * fills the model from the response, marks the group created with resultMode 1 and refreshes
     * the group list asynchronously. Without an image it opens the editor if the group was created
     * and closes. With an image, the upload runs whatever the error code was.
     */
    @Override
    public void onUpdateGroupUsersResult(DTUpdateGroupUsersResponse response, DTUpdateGroupUsersCmd cmd) {

        if (response.getCommandCookie() != requestCookie) {
            TZLog.d("CreateGroupActivity", String.format("commandCookie(%d) is not equal to cookie of response(%d)", requestCookie, response.getCommandCookie()));
            return;
        }

        TZLog.i("CreateGroupActivity", "onAddGroupUsersResponse is called! groupId = " + response.groupID);

        cancelPendingDialog();
        if (response.getErrCode() == 0) {

            group.setGroupVersion(response.groupVersion);
            group.addSubUserList(members);
            group.setUserCount(response.userCount);

            groupCreated = true;
            resultMode = 1;

            DBContactManager.initGroupListAsync();

        }

        if (hdImageData == null) {
            if (groupCreated) {
                openGroupEditor(resultMode);
            }

            finish();
        } else {
            hideKeyboard();
            uploadHdImage(response.groupID);
        }

    }

    /**
     * First step of the creation path. The group type is taken from bits of the returned group id,
     * and responses of any type other than 6 are ignored. On success the id, version and Elrania
     * id are copied into the model. On error the dialog is dismissed and the screen closes.
     */
    @Override
    public void onAddGroupResponse(DTAddGroupResponse response, DTAddGroupCmd cmd) {
        if (response.getCommandCookie() != requestCookie) {
            TZLog.d("CreateGroupActivity", String.format("The commandCookie(%d) of response is not equal(%d)", response.getCommandCookie(), requestCookie));
            return;
        }

        int groupType = GroupUtils.getGroupTypeBits(response.groupID);
        TZLog.i("CreateGroupActivity", "onAddGroupResponse is called!  errorCode = " + response.getErrCode() + " groupType = " + groupType + " groupName = " + cmd.groupName);

        if (groupType == 6) {    // sms group

            if (response.getErrCode() == 0) {
                group.setElraniaId(response.elraniaID);
                group.setGroupId(response.groupID);
                group.setGroupVersion(response.groupVersion);

                // Sends the same sub-users the add request carried. The new cookie replaces the
                // old one, so only the add-users result will match from now on.
                requestCookie = GroupManager.getInstance().addGroupUsers(response.groupID, cmd.subUsers);

            } else {
                cancelPendingDialog();
                finish();

            }

        }
    }

    @Override
    public void onDeleteGroupResponse(DTDelGroupResponse response) {

    }

    @Override
    public void onUpdateGroupNameResponse(DTUpdateGroupNameResponse response) {

    }

}
