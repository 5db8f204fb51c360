/*
 * Runs the friend-invitation flow: it builds friend-request, agree and auto-add (type 309)
 * messages and sends them through TpClient, and it handles incoming requests and auto-add messages
 * by pairing the sender, replying, or showing a dialog or notification. When the user's profile
 * name is empty, a name dialog or InputProfileNameActivity comes first, and its continue path
 * feeds back into sendFriendRequest or addFriendAndNotify. Invite-bonus validation commands wait
 * in the shared static pendingInviteBonusCmds list, which is saved as a JSON array in a per-user
 * text file. They are worked one at a time: the head is sent, and each successful response removes
 * matching entries, rewrites the file and sends the new head.
 */
package app.invite;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.core.ContactDataMgr;
import app.core.ContactManager;
import app.core.ContactUtil;
import app.core.AppInfo;
import app.core.DeactiveUserManager;
import app.core.GroupManager;
import app.core.InviteFriendManager;
import app.core.MyProfileManager;
import app.core.UnknownUserManager;
import app.util.AppStorage;
import app.util.BroadcastActions;
import app.util.CurrentActivity;
import app.util.KeyboardUtil;
import app.util.LocalInfoPrefs;
import app.util.NameTextUtil;
import app.util.ToolsForNotification;
import app.resources.StringIds;
import app.resources.StyleRes;
import app.dialog2.AddNameWarningDialog;
import app.dialog2.CloseClickListener;
import app.dialog2.CustomDialog;
import app.dialog2.FriendRequestReceivedController;
import app.history.ui.DoneCallback;
import app.analytics.AnalyticsLogger;
import app.followlist.FollowListManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import me.elrania.app.im.activity.InputProfileNameActivity;
import me.elrania.app.im.activity.InviteElraniaUserActivity;
import me.elrania.app.im.datatype.DTGetMyBalanceCmd;
import me.elrania.app.im.datatype.DTSetupBuddyPairCmd;
import me.elrania.app.im.datatype.DTValidateInviteBonusCmd;
import me.elrania.app.im.entity.FriendRequestData;
import me.elrania.app.im.invite.InviteFriendMgr;
import me.elrania.app.im.invite.InviterInfoFromWeb;
import me.elrania.app.im.layouts.LayoutContacts;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.syvovik.app.im.datatype.DTUserItem;
import me.syvovik.app.im.datatype.DTValidateInviteBonusResponse;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtAgreeToBeFriendMessage;
import me.syvovik.app.im.datatype.message.DtRequestToBeFriendMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.TZBase64;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so the class keeps no per-instance state and the pending bonus list is
 * shared by all callers.
 */
public class InviteFriendUtil {

    // 待验证的ValidateInviteBonus请求，会缓存到本地文件
    public static ArrayList<DTValidateInviteBonusCmd> pendingInviteBonusCmds = new ArrayList<DTValidateInviteBonusCmd>();


    /**
     * The name travels as Base64 of the full name's bytes in the platform default charset, the
     * same encoding sendFriendRequest uses and onReceiveFriendRequest decodes. Long.parseLong
     * throws if the account id is not numeric, and nothing here catches it.
     */
    public static void sendAgreeToBeFriend(String userId, boolean autoInvite) {
        DtAgreeToBeFriendMessage agreeToBeFriendMsg = new DtAgreeToBeFriendMessage();

        byte[] output = MyProfileManager.getMyProfile().getFullName().getBytes();
        String param = TZBase64.encode(output, Base64.DEFAULT);

        agreeToBeFriendMsg.setName(param);
        agreeToBeFriendMsg.setElraniaId(Long.parseLong(AppInfo.getInstance().getAccountId()));
        agreeToBeFriendMsg.setSenderId(AppInfo.getInstance().getUserNumber());
        agreeToBeFriendMsg.setConversationUserId(userId);
        agreeToBeFriendMsg.setGroupChat(false);
        agreeToBeFriendMsg.setAutoInvite(autoInvite);

        TZLog.i("InviteFriendUtil", "send agreeToBeFriend message msgId = " + agreeToBeFriendMsg.getMsgId() + " toUserId " + userId + " autoInvite = " + autoInvite);

        TpClient.getInstance().sendMessage(agreeToBeFriendMsg);
    }


    /**
     * Shows the name-entry dialog. On continue it stores the trimmed name, starts a profile
     * upload, and then either sends an auto request directly (send is true) or takes the normal
     * addFriendAndNotify path with no greeting.
     */
    public static void showEnterNameDialog(final Activity activity, final long userId, final boolean isFollowList, final  boolean send, final String sayHelloMsg, final boolean isFinish) {
        // With no activity or with the app in the background, nothing is shown and the pending
        // invite is dropped, not deferred.
        if (null == activity || DTApplication.getInstance().isInBackground()) {
            return;
        }

        final AddNameWarningDialog dialog = new AddNameWarningDialog(activity, StyleRes.dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Pan mode shifts the window when the keyboard opens instead of resizing it, so the name
        // field stays in view.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.sendUpdateMessage();

        final EditText nameEdit = dialog.getNameEdit();
        final Button continueButton = dialog.getContinueButton();
        // Stays disabled until afterTextChanged sees non-empty text.
        continueButton.setEnabled(false);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                String fullName = nameEdit.getText().toString();
                // The name is stored before either branch runs, because both branches end in
                // sendFriendRequest, which sends nothing while the full name is null or empty.
                MyProfileManager.getMyProfile().fullName = fullName.trim();
                ContactManager.uploadMyProfile2();

                // This path sends with autoInvite true. It skips the toast, the follow-list update
                // and finishing the activity that addFriendAndNotify would do.
                if (send) {
                    InviteFriendUtil.sendFriendRequest(userId + "", true, null);
                } else {
                    InviteFriendUtil.addFriendAndNotify(activity, userId, isFollowList, null,isFinish);
                }
            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString().trim();
                // Text is rewritten only when the trimmed input has special characters or exceeds
                // 64 bytes by NameTextUtil's measure. Ordinary typing passes through unchanged.
                if (NameTextUtil.containsSpecialChars(str) || NameTextUtil.exceedsBytes(str, 64)){
                    // When the warning is closed, pan mode is restored and the keyboard is
                    // reopened 200 ms later on the main thread, giving the dialog time to close
                    // first.
                    CloseClickListener listener = new CloseClickListener() {
                        @Override
                        public void onCloseClick() {
                            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

                            DTApplication.getInstance().postDelayedOnMain(new Runnable() {

                                @Override
                                public void run() {
                                    KeyboardUtil.showSoftInput(activity);
                                }
                            }, 200L);
                        }
                    };
                    String toShow = NameTextUtil.validateName(str, activity, listener, start, count);
                    TZLog.d("InviteFriendUtil", "onTextChanged...str=" + s.toString() + "; toShow=" + toShow);
                    // setText fires this watcher again, so the replacement text goes through the
                    // same check once more.
                    nameEdit.setText(toShow);
                    // The cursor goes to the trimmed length, which is the end of the text whenever
                    // it has no leading or trailing spaces.
                    nameEdit.setSelection(nameEdit.getText().toString().trim().length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only an exactly empty field disables continue. Whitespace-only text enables it,
                // and that name is then stored trimmed.
                if ("".equals(s.toString())) {
                    continueButton.setEnabled(false);
                } else {
                    continueButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * On error code 0 it refreshes the balance, drops every pending command for the same invitee,
     * saves the list and sends the next head. On -2 it only saves the unchanged list. Any other
     * error neither saves nor sends the next command.
     */
    public static void handleValidateInviteBonusResponse(DTValidateInviteBonusResponse response) {
        int errorCode = response.getErrCode();
        if (errorCode == 0) {
            TZLog.i("InviteFriendUtil", "HandleValidateInviteBonusResponse isCreditBonus=" + response.creditBonus + " usrid=" + response.inviteeUserId);

            // 获取余额
            DTGetMyBalanceCmd myBalanceCmd = new DTGetMyBalanceCmd();
            // The balance is refreshed on every success, whether or not the response reports a
            // credited bonus.
            TpClient.getInstance().getMyBalance(myBalanceCmd);

            if (pendingInviteBonusCmds != null) {
                int size = pendingInviteBonusCmds.size();
                // Walking backwards lets remove(i) run without shifting entries not yet visited.
                // For example, [A,B,A] with A matching: i=2 removes A, giving [A,B]; i=1 keeps B;
                // i=0 removes A, leaving [B].
                for (int i = size - 1; i >= 0; i--) {
                    DTValidateInviteBonusCmd cmd = pendingInviteBonusCmds.get(i);
                    // Matching uses only the invitee user id, so every queued duplicate for that
                    // invitee is cleared at once, not just the head.
                    if (cmd.inviteeUserId.equals(response.inviteeUserId)) {
                        pendingInviteBonusCmds.remove(i);
                    }
                }
            }
            savePendingInviteBonuses();
            // Sending the new head here is what moves the queue forward: each success starts the
            // next validation.
            InviteFriendUtil.validateFirstPendingInviteBonus();
        } else {
            TZLog.e("InviteFriendUtil", "handleValidateInviteBonusResponse erroCode = " + response.getErrCode() + " reason = " + response.getReason());
            // Saving on -2 keeps the unresolved command on disk for loadPendingInviteBonuses. No
            // retry is started here.
            if (errorCode == -2) {
                savePendingInviteBonuses();
            }
        }
    }


    /**
     * The name dialog is used only when a profile exists and its name is non-null and empty. A
     * null profile or a null name goes straight to addFriendAndNotify, where sendFriendRequest
     * then sends nothing.
     */
    public static void inviteFriendDirect(final Activity activity, final long userId, final boolean isFollowList, final String sayHelloMsg , final boolean isFinish){
        TZLog.d("InviteFriendUtil", " .....................InviteFriendDirect "  + userId + " " + isFollowList);
        if (null != MyProfileManager.getMyProfile() && MyProfileManager.getMyProfile().getFullName() != null && MyProfileManager.getMyProfile().getFullName().isEmpty()) {
            InviteFriendUtil.showEnterNameDialog(activity, userId , isFollowList ,false, sayHelloMsg, isFinish);
        } else {
            InviteFriendUtil.addFriendAndNotify(activity, userId , isFollowList, sayHelloMsg, isFinish);
        }
    }

    /**
     * Sends a normal (non-auto) request with the given greeting, then clears the user from the
     * follow list if asked and optionally finishes the activity. The analytics event is logged
     * even when the early return below is taken.
     */
    public static void addFriendAndNotify(Activity activity, long userId, boolean isFollowList, String sayHelloMsg, boolean isFinish) {
        AnalyticsLogger.getInstance().logEventWithDetails("friend", "add_friend", null, 0);
        if (null == activity || DTApplication.getInstance().isInBackground()) {
            return;
        }
        if (MyProfileManager.getMyProfile() != null && !TextUtils.isEmpty(MyProfileManager.getMyProfile().getFullName())) {
            // The success toast appears only when a name is set, which is the same condition under
            // which sendFriendRequest actually sends.
            Toast.makeText(activity, activity.getString(StringIds.friend_request_send_success), Toast.LENGTH_SHORT).show();
        }
        sendFriendRequest(userId + "", false, sayHelloMsg);
        if (isFollowList) {
            // The broadcast tells listeners that the follow list changed after the follower was
            // removed.
            FollowListManager.getInstance().removeFollower(userId);
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.FOLLOW_LIST_CHANGED));
        }
        if (isFinish) {
            activity.finish();
        }
    }

    /**
     * Adds the inviter as a follower and broadcasts the change. If the user's own name is empty it
     * opens InputProfileNameActivity. Otherwise it pairs with the inviter and sends a 309 auto-add
     * message, using the group variant when an invite key is present. Any Throwable ends the
     * method quietly.
     */
    public static void sendAutoFriendRequest(InviterInfoFromWeb inviter) {
        try {

            if (inviter == null)
                return;

            TZLog.i("InviteFriendUtilinvite", "SendRequestFriendAuto is called!! InviteeInfoFromWeb is ="
                    + inviter.getDisplayName());

            if (inviter.getElraniaId() == null || inviter.getUserId() == null) {
                return;
            }

            ArrayList<DTFollowerInfo> followers = new ArrayList<DTFollowerInfo>();
            // Long.valueOf throws for non-numeric ids. The outer catch then ends the method before
            // anything is added to the follow list.
            DTFollowerInfo follower = new DTFollowerInfo(Long.valueOf(inviter.getUserId()),
                    Long.valueOf(inviter.getElraniaId()), inviter.getDisplayName(), 0, new Date().getTime(), 0, 0,
                    null, 0, 0);
            followers.add(follower);

            FollowListManager.getInstance().addFollowers(followers);
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.FOLLOW_LIST_CHANGED));

            // If getFullName() returns null, the exception here is caught by the outer handler, so
            // pairing and the auto-add message are skipped. The follower added above stays in the
            // list.
            if (MyProfileManager.getMyProfile().getFullName().isEmpty()) {
                TZLog.e("InviteFriendUtil", "self profile name is empty");
                Activity activity = DTApplication.getInstance().getDtActivity();
                if (null != activity && !activity.isFinishing()) {
                    // The user and account ids and the display name are passed on so the name
                    // screen can resume the invite once a name is entered.
                    InviteFriendUtil.showInputProfileNameActivity(activity,
                            Long.valueOf(inviter.getUserId()), Long.valueOf(inviter.getElraniaId()),
                            inviter.getDisplayName());
                }
            } else {
                TZLog.d("InviteFriendUtil", "yy SendRequestFriendAuto==auto");
                AnalyticsLogger.getInstance().logEventWithDetails("invite_friends",
                        "auto_invite",
                        "invitee info: " + inviter.getDisplayName() + " ," + inviter.getElraniaId(), 0);
                DTUserItem userItem = new DTUserItem(Long.valueOf(inviter.getUserId()), Long.valueOf(inviter.getElraniaId()), inviter.getDisplayName());
                // Pairing is requested before the auto-add message goes out to the inviter.
                InviteFriendUtil.setupBuddyPair2(userItem);
                if (inviter.getInviteKey() != null && !inviter.getInviteKey().isEmpty()) {
                    InviteFriendUtil.sendAutoAddFriendMessageForGroup(inviter.getUserId(), inviter.getInviteKey());
                    TZLog.i("InviteFriendUtil", "group invitee has inviteKey, is: " + inviter.getInviteKey() + "!!inviter:"
                            + inviter.getDisplayName() + "---sendAutoAddFriendMessageForGroup");
                } else {
                    InviteFriendUtil.sendAutoAddFriendMessage(inviter.getUserId());
                    TZLog.i("InviteFriendUtil", "group invitee donot have inviteKey!!inviter:"
                            + inviter.getDisplayName() + "---sendAutoAddFriendMessage");
                }
            }
        } catch (Throwable e) {
            return;
        }

    }

    /**
     * Cancel only dismisses the dialog. OK routes three ways: to the name prompt when the name is
     * empty; to direct pairing when the user is a known follower; otherwise to
     * InviteElraniaUserActivity. Making the dialog non-cancelable stops the back key from closing
     * it.
     */
    public static void showAddFriendConfirmDialog(final Activity activity, final long userId, String msg) {
        Dialog confirmDialog = CustomDialog.createWithNoteAndTwoButtons(activity, activity.getString(StringIds.tip), msg, null, activity.getResources().getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, activity.getResources().getString(StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (MyProfileManager.getMyProfile().getFullName().isEmpty()) {
                            // With send false and isFollowList false, the user sends a normal
                            // friend request via addFriendAndNotify after entering a name. No
                            // direct pairing happens on this path.
                            showNameDialogForInvite(activity, userId, false, false, null ,false);
                        } else {
                            final DTFollowerInfo follower = FollowListManager.getInstance().findFollower(userId);
                            if (null != follower) {
                                // The follower record supplies the account id and display name
                                // that the pairing command needs.
                                setupBuddyPair2(new DTUserItem(userId, follower.elraniaID, follower.displayName));
                            } else {
                                openInviteElraniaUser(activity, userId, false);
                            }
                        }
                    }
                });
        if (null != confirmDialog) {
            confirmDialog.setCancelable(false);
        }
    }

    /**
     * Returns without sending for a null item, for the user's own id, or for a deactivated user.
     * Otherwise it sends one DTSetupBuddyPairCmd that carries the user's own name and the single
     * target.
     */
    public static void setupBuddyPair2(DTUserItem item) {

        if (null == item) {
            return;
        }

        // The id is compared as its decimal string, so 1234 matches only "1234" exactly. "01234"
        // would not match.
        if (("" + item.userId).equals(AppInfo.getInstance().getUserNumber())) {
            TZLog.d("InviteFriendUtil", "SetBuddyPair request friend id == my user id");
            return ;
        }

        if (DeactiveUserManager.getInstance().isDeactiveUser("" + item.userId)) {
            TZLog.i("InviteFriendUtil", "user has deactived." + item.userId);
            return;
        }
        TZLog.i("InviteFriendUtil", "SetBuddyPair " + item.displayName + " userId = " + item.userId + " elraniaId = " + item.elraniaID);
        DTSetupBuddyPairCmd cmd = new DTSetupBuddyPairCmd();
        String name = MyProfileManager.getMyProfile().getFullName();
        cmd.selfName = name;
        cmd.usersToSetup = item;
        TpClient.getInstance().setupBuddyPair(cmd);
    }
    /**
     * Forwards every argument to showEnterNameDialog unchanged.
     */
    public static void showNameDialogForInvite(final Activity activity, final long userId, boolean isFollowList, boolean send, String sayHelloMsg, boolean isFinish){
        InviteFriendUtil.showEnterNameDialog(activity, userId, isFollowList, send, sayHelloMsg , isFinish);
    }

    /**
     * Appends the command only if no equal one is already queued. It changes the list in memory
     * only; saving and sending are left to savePendingInviteBonuses and
     * validateFirstPendingInviteBonus.
     */
    public static void addPendingInviteBonus(DTValidateInviteBonusCmd cmd) {
        if (pendingInviteBonusCmds == null) {
            pendingInviteBonusCmds = new ArrayList<DTValidateInviteBonusCmd>();
        }
        boolean isExists = false;
        for(DTValidateInviteBonusCmd existsCmd : pendingInviteBonusCmds) {
            // Unless DTValidateInviteBonusCmd overrides equals, this compares object identity, and
            // a separately built command with the same fields would be added again.
            if (existsCmd.equals(cmd)) {
                isExists = true;
                break;
            }
        }
        if (!isExists) {
            pendingInviteBonusCmds.add(cmd);
        }
    }

    /**
     * Uses the same dialog and input checks as showEnterNameDialog. On continue it hides the
     * keyboard, stores and uploads the trimmed name, and hands control to callback.onConfirmed
     * instead of sending anything. A null callback would throw on click.
     */
    public static void showNameInputDialog(final Activity activity, final DoneCallback callback) {
        if (null == activity || DTApplication.getInstance().isInBackground()) {
            return;
        }

        final AddNameWarningDialog dialog = new AddNameWarningDialog(activity, StyleRes.dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dialog.sendUpdateMessage();

        final EditText nameEdit = dialog.getNameEdit();
        final Button continueButton = dialog.getContinueButton();
        continueButton.setEnabled(false);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden while the field still exists, before the dialog is
                // dismissed.
                KeyboardUtil.hideSoftInput(activity, nameEdit);
                dialog.dismiss();
                String fullName = nameEdit.getText().toString();
                MyProfileManager.getMyProfile().fullName = fullName.trim();
                ContactManager.uploadMyProfile2();
                callback.onConfirmed();
            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString().trim();
                if (NameTextUtil.containsSpecialChars(str) || NameTextUtil.exceedsBytes(str, 64)){
                    CloseClickListener listener = new CloseClickListener() {
                        @Override
                        public void onCloseClick() {
                            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

                            DTApplication.getInstance().postDelayedOnMain(new Runnable() {

                                @Override
                                public void run() {
                                    KeyboardUtil.showSoftInput(activity);
                                }
                            }, 200L);
                        }
                    };
                    String toShow = NameTextUtil.validateName(str, activity, listener, start, count);
                    TZLog.d("InviteFriendUtil", "onTextChanged...str=" + s.toString() + "; toShow=" + toShow);
                    nameEdit.setText(toShow);
                    nameEdit.setSelection(nameEdit.getText().toString().trim().length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if ("".equals(s.toString())) {
                    continueButton.setEnabled(false);
                } else {
                    continueButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Passes -1 for the public id and country code and an empty display name when no further
     * details are known.
     */
    public static void openInviteElraniaUser(Activity activity, long userId, boolean isFollowList) {
        startInviteElraniaUserActivity(activity, userId, isFollowList,  -1, -1, "");
    }

    /**
     * The receiving activity must read each value under these exact keys and types: an int country
     * code, a String name, and long public and user ids, plus a boolean follow-list flag.
     */
    public static void startInviteElraniaUserActivity(Activity activity, long userId, boolean isFollowList, long publicId, int countryCode, String displayName) {
        Intent intent = new Intent(activity, InviteElraniaUserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("invite elrania user user info country code", countryCode);
        bundle.putString("invite elrania user user info display name", displayName);
        bundle.putLong("invite elrania user user info public id", publicId);
        bundle.putLong("invite elrania user user info user id", userId);
        bundle.putBoolean("invite elrania user user info is follow list", isFollowList);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Parses the JSON content: "id" is the sender's account id, "name" is a Base64 name, and
     * "deviceid" and "InviteKey" are optional. It pairs with senders who are not yet contacts,
     * asks for an invite-bonus validation when a device id is present, and passes a group invite
     * key to GroupManager. A missing "id" or "name" throws, and the catch skips all of it.
     */
    public static void handleAutoAddFriendMessage(DTMessage msg) {
        String msgStr = msg.getContent();
        TZLog.i("InviteFriendUtil", "handleReceiveAutoAddFriendMessage msgId " + msg.getMsgId() + "senderId = " + msg.getSenderId() + " msgContent is: "+ msgStr);
        JSONObject contentJson;
        try {
            contentJson = new JSONObject(msgStr);

            String tid = contentJson.getString("id");
            String invaluewhite = contentJson.getString("name");
            // optString returns an empty string for a missing key, which the check below treats as
            // no device id.
            String remoteDeviceId = contentJson.optString("deviceid");

            String str = "";
            if (invaluewhite != null) {
                // Decoding uses the platform default charset, mirroring getBytes() on the sending
                // side.
                byte[] param = TZBase64.decode(invaluewhite, Base64.DEFAULT);
                str = new String(param);
            }

            TZLog.i("InviteFriendUtil", "handleReceiveAutoAddFriendMessage from user=" + msg.getSenderId() + " elraniaId=" + tid);

            // Pairing happens only when no contact item exists for the sender, so existing
            // contacts are not paired again.
            if (ContactUtil.getLatestContactItem(Long.valueOf(msg.getSenderId())) == null) {
                TZLog.i("InviteFriendUtil", "handleReceiveAutoAddFriendMessage add user to friend list userId=" + msg.getSenderId());
                DTUserItem userItem = new DTUserItem(Long.valueOf(msg.getSenderId()), Long.valueOf(tid), str);
                InviteFriendUtil.setupBuddyPair2(userItem);
            }

            if (remoteDeviceId != null && !"".equals(remoteDeviceId)) {
                // This command is sent directly and never added to pendingInviteBonusCmds. Its
                // success response still clears any queued entries for the same invitee.
                DTValidateInviteBonusCmd cmd = new DTValidateInviteBonusCmd();
                cmd.inviteeDeviceId = remoteDeviceId;
                // The round trip through Long turns the sender id into plain decimal, so "0042"
                // becomes "42".
                cmd.inviteeUserId = Long.valueOf(msg.getSenderId()) + "";
                TZLog.i("InviteFriendUtil", "handleReceiveAutoAddFriendMessage ValidateInviteBonus userId = " + Long.valueOf(msg.getSenderId()) + " deviceId = " + remoteDeviceId);
                TpClient.getInstance().ValidateInviteBonus(cmd);

            } else {
                TZLog.e("InviteFriendUtil", "handleReceiveAutoAddFriendMessage ValidateInviteBonus deviceId is null");
            }


            // The key name is spelled with a capital I, exactly as
            // sendAutoAddFriendMessageForGroup writes it.
            String inviteKey = contentJson.optString("InviteKey");
            if (inviteKey != null && false == inviteKey.isEmpty()) {
                TZLog.i("InviteFriendUtil", "handleReceiveAutoAddFriendMessage inviteKey is: " + inviteKey);
                GroupManager.handleAutoInviteToGroupMessage(Long.valueOf(msg.getSenderId()),
                        inviteKey, str, Long.valueOf(tid));

            } else {
                TZLog.e("InviteFriendUtil", "handleReceiveAutoAddFriendMessage inviteKey is null  ");
            }

        }catch (Exception e) {

        }

    }

    /**
     * A missing or empty file returns early, leaving the in-memory list as it is and sending
     * nothing. Otherwise the list is replaced by the parsed entries and the head is sent. If
     * parsing fails partway, the entries read so far are kept and the head is still sent.
     */
    public static void loadPendingInviteBonuses() {
        // 本地读取失败的ValidateInviteBonus请求
        String failedData = AppStorage.readTextFile("file_cache_failed_invite_bonus_request" + AppInfo.getInstance().getUserNumber());
        TZLog.d("InviteFriendUtil", "InviteFriendUtil init:: failedData=" + failedData);
        if (TextUtils.isEmpty(failedData)) {
            return;
        }
        try {
            JSONArray jsonArr = new JSONArray(failedData);
            int size = jsonArr.length();
            pendingInviteBonusCmds = new ArrayList<DTValidateInviteBonusCmd>();
            for (int i = 0; i < size; i++) {
                JSONObject jobj = jsonArr.optJSONObject(i);
                DTValidateInviteBonusCmd cmd = DTValidateInviteBonusCmd.fromJSONObject(jobj);
                pendingInviteBonusCmds.add(cmd);
            }
        } catch (Exception e) {}
        InviteFriendUtil.validateFirstPendingInviteBonus();
    }

    /**
     * Zero is the only not-found result. It is returned for a zero user id, for an id
     * UnknownUserManager has no contact for, and for a user already in the contacts map.
     */
    public static long getContactElraniaId(long userId) {
        if (0 == userId) {
            return 0;
        }
        // 只对不在联系人列表中的用户返回DingtoneId
        DTContact dtContact = UnknownUserManager.getInstance().getContact(userId);
        if(dtContact != null && !ContactDataMgr.getInstance().getContactsByUserId().containsKey(userId)) {
            return dtContact.getElraniaId();
        }
        return 0;
    }


    /**
     * Decodes the Base64 name and writes it back into the message, then trims the greeting.
     * Requests this user sent are ignored. Auto requests are paired and answered with an agree
     * message. Others set the contacts red tip and are stored in InviteFriendMgr, with a
     * broadcast, and then shown as a dialog or a notification. A failed cast or any other
     * exception drops the request.
     */
    public static void onReceiveFriendRequest(DTMessage msg) {
        try {
            DtRequestToBeFriendMessage requestToBeFriendMsg = (DtRequestToBeFriendMessage) msg;

            TZLog.i("InviteFriendUtil", "onReceiveFriendRequestMessage DtRequestToBeFriendMessage = " + requestToBeFriendMsg.toString());
            byte[] param = TZBase64.decode(requestToBeFriendMsg.getName(), Base64.DEFAULT);
            if (param == null) {
                TZLog.e("InviteFriendUtil", "onReceiveFriendRequestMessage msg.getName()==null!!");
                return;
            }

            String displayName = new String(param);
            // The message carries the decoded name from here on, so the dialogs and the stored
            // request read plain text.
            requestToBeFriendMsg.setName(displayName);
            requestToBeFriendMsg.setSayHelloMsg(requestToBeFriendMsg.getSayHelloMsg().trim());

            long senderUserId = Long.parseLong(msg.getSenderId());
            long elraniaId = requestToBeFriendMsg.getElraniaId();
            // The fallback name is built after setName, so it is used only for pairing and the
            // notification. The message itself keeps the empty name.
            if ("".equals(displayName)) {
                displayName = DTApplication.getInstance().getResources().getString(StringIds.elrania_id) + elraniaId;
            }

            if (!msg.getSenderId().equals(AppInfo.getInstance().getUserNumber())) {
                AnalyticsLogger.getInstance().logEventWithDetails("friend", "receive_add_friend_request", null, 0);
                if (requestToBeFriendMsg.getAutoInvite()) {
                    TZLog.i("InviteFriendUtil", "onReceiveFriendRequestMessage auto friend request message ");
                    if (ContactUtil.getLatestContactItem(Long.valueOf(senderUserId)) == null) {
                        DTUserItem userItem = new DTUserItem(Long.valueOf(senderUserId), Long.valueOf(elraniaId), displayName);
                        InviteFriendUtil.setupBuddyPair2(userItem);
                    }

                    // autoInvite is always true on this branch, and the reply goes whether or not
                    // pairing was needed.
                    InviteFriendUtil.sendAgreeToBeFriend(String.valueOf(senderUserId), requestToBeFriendMsg.getAutoInvite());
                    ignoreMessage("");
                } else {
                    Activity currentActivity = CurrentActivity.getTopActivity();
                    // The red-tip flag is set for every non-auto request, however it is then
                    // shown.
                    LocalInfoPrefs.saveBooleanByKey(LayoutContacts.friendRequestRedTipKey , true);
                    // A dialog is used only for an online message while the app is in the
                    // foreground, has a top activity and is not already showing a request dialog.
                    // A second request arriving during an open dialog becomes a notification.
                    if (msg.isOnlineMessage() && currentActivity != null && !DTApplication.getInstance().isInBackground() && !InviteFriendMgr.getInstance().isFreindRequestDialogShowing()) {
                        InviteFriendMgr.getInstance().addFriendRequestMessage(requestToBeFriendMsg);
                        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.FRIEND_REQUEST_RECEIVED));

                        WeakReference<Activity> currentActivityRef = null;
                        currentActivityRef = new WeakReference<Activity>(currentActivity);
                        if (null != currentActivityRef.get()) {
                            InviteFriendUtil.showFriendRequestDialogFromMessage(currentActivityRef.get(), requestToBeFriendMsg);
                        }
                    } else {
                        ToolsForNotification.showFriendRequestNotification(
                                DTApplication.getInstance(), displayName, requestToBeFriendMsg);
                        InviteFriendMgr.getInstance().addFriendRequestMessage(requestToBeFriendMsg);
                        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.FRIEND_REQUEST_RECEIVED));
                    }

                }
            }
        } catch (Exception e) {
            return;
        }
    }

    public static void ignoreMessage(String result) {
    }

    /**
     * Sends nothing when the profile is null or its name is null or empty. The name goes out
     * Base64-encoded in the name field and as plain text in the content.
     */
    public static void sendFriendRequest(String userId, boolean autoInvite, String sayHelloMsg) {
        TZLog.d("InviteFriendUtil", "yy RequestFriend==userid=" + userId + " isauto=" + autoInvite + " sayHelloMsg=" + sayHelloMsg);
        if (MyProfileManager.getMyProfile() == null) {
            return;
        }

        if (MyProfileManager.getMyProfile().getFullName() != null && !"".equals(MyProfileManager.getMyProfile().getFullName())) {
            DtRequestToBeFriendMessage requestMsg = new DtRequestToBeFriendMessage();
            requestMsg.setElraniaId(Long.parseLong(AppInfo.getInstance().getAccountId()));
            byte[] output = MyProfileManager.getMyProfile().getFullName().getBytes();
            String param = TZBase64.encode(output, Base64.DEFAULT);
            requestMsg.setName(param);
            int gender = MyProfileManager.getMyProfile().gender;
            String genderStr = "";
            // Gender 0 maps to "male" and 1 to "female". Any other value, for example 2, sends an
            // empty string.
            if (gender == 0) {
                genderStr = "male";
            } else if (gender == 1) {
                genderStr = "female";
            }
            // A null or empty greeting leaves the message's greeting unset.
            if (sayHelloMsg != null && false == sayHelloMsg.equals("")) {
                requestMsg.setSayHelloMsg(sayHelloMsg);
            }

            requestMsg.setContent(MyProfileManager.getMyProfile().getFullName());
            requestMsg.setGender(genderStr);
            requestMsg.setCity(MyProfileManager.getMyProfile().address_country);
            requestMsg.setSenderId(AppInfo.getInstance().getUserNumber());
            requestMsg.setConversationUserId(userId);
            requestMsg.setGroupChat(false);
            requestMsg.setAutoInvite(autoInvite);
            requestMsg.setIsoCode(DTSystemContext.getISOCode());

            TpClient.getInstance().sendMessage(requestMsg);
        }
    }

    /**
     * Only the head is sent. The rest wait until handleValidateInviteBonusResponse removes it on
     * success, so calling this twice without a response sends the same head twice.
     */
    public static void validateFirstPendingInviteBonus() {
        if (pendingInviteBonusCmds != null && pendingInviteBonusCmds.size() > 0) {
            TpClient.getInstance().ValidateInviteBonus(pendingInviteBonusCmds.get(0));
        }
    }

    /**
     * A null list writes an empty file, which loadPendingInviteBonuses treats as nothing to load.
     * An empty list writes "[]", which loads as an empty list and sends nothing.
     */
    public static void savePendingInviteBonuses() {
        if (pendingInviteBonusCmds == null) {
            AppStorage.writeTextFile("", "file_cache_failed_invite_bonus_request" + AppInfo.getInstance().getUserNumber());
        } else {
            JSONArray jsonArr = new JSONArray();
            for (DTValidateInviteBonusCmd cmd : pendingInviteBonusCmds) {
                // Each command is written with toJSONObject and read back by
                // DTValidateInviteBonusCmd.fromJSONObject, so those two must stay in step.
                jsonArr.put(cmd.toJSONObject());
            }
            AppStorage.writeTextFile(jsonArr.toString(),"file_cache_failed_invite_bonus_request" + AppInfo.getInstance().getUserNumber());
        }
    }

    /**
     * Builds a one-to-one type-309 message whose JSON content has "id", then "name" only when the
     * user has a name, then "deviceid". That layout is what handleAutoAddFriendMessage parses.
     */
    public static void sendAutoAddFriendMessage(String userId) {
        DTMessage msg = new DTMessage();
        // 309: 自动加好友消息
        msg.setMsgType(309);
        msg.setConversationUserId(userId);
        msg.setGroupChat(false);
        msg.setSenderId(AppInfo.getInstance().getUserNumber());

        // The message id comes from TpClient's allocator and is set before sending.
        msg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));

        String msgContent = "";
        JSONObject isoJson = new JSONObject();
        try {
            isoJson.put("id", AppInfo.getInstance().getAccountId());

            // 本地保存的用户信息
            String fullName = MyProfileManager.getMyProfile().getFullName();

            if (fullName != null && !fullName.isEmpty()) {
                byte[] output = fullName.getBytes();
                fullName = TZBase64.encode(output, Base64.DEFAULT);
                isoJson.put("name", fullName);
            }
            // The device id lets the receiving side request an invite-bonus validation for this
            // device.
            isoJson.put("deviceid", TpClient.getInstance().getDeviceId());

            msgContent = isoJson.toString();

            msg.setContent(msgContent);
            TpClient.getInstance().sendMessage(msg);
            TZLog.i("InviteFriendUtilinvite", "send auto add friend message to user=" + userId + " messageId = " + msg.getMsgId());
        } catch (Exception e) {}
    }

    /**
     * Same message as sendAutoAddFriendMessage, plus an "InviteKey" that the receiver passes to
     * GroupManager to handle the group invite.
     */
    public static void sendAutoAddFriendMessageForGroup(String userId, String inviteKey) {
        DTMessage msg = new DTMessage();
        // 309: 自动加好友消息
        msg.setMsgType(309);
        msg.setConversationUserId(userId);
        msg.setGroupChat(false);
        msg.setSenderId(AppInfo.getInstance().getUserNumber());

        msg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));

        String msgContent = "";
        JSONObject content = new JSONObject();
        try {
            content.put("id", AppInfo.getInstance().getAccountId());

            // 本地保存的用户信息
            String fullName = MyProfileManager.getMyProfile().getFullName();

            if (fullName != null && !fullName.isEmpty()) {
                byte[] output = fullName.getBytes();
                fullName = TZBase64.encode(output, Base64.DEFAULT);
                content.put("name", fullName);
            }
            content.put("deviceid", TpClient.getInstance().getDeviceId());
            // The only caller in this class, sendAutoFriendRequest, passes a key only after
            // checking it is non-null and non-empty.
            content.put("InviteKey", inviteKey);

            msgContent = content.toString();

            msg.setContent(msgContent);
            TpClient.getInstance().sendMessage(msg);
            TZLog.i("InviteFriendUtilinvite", "send auto add friend message to user=" + userId + "!! inviteKey:" + inviteKey + " messageId = " + msg.getMsgId());
        } catch (Exception e) {

        }

    }

    /**
     * Builds the request dialog from stored request data and registers it by user id for
     * head-image callbacks. It then shows the dialog, records it as the last request in
     * InviteFriendMgr and removes the user from InviteFriendManager's notify list.
     */
    public static void showFriendRequestDialog(Activity activity,
                                               FriendRequestData friendRequestData) {
        long userId = friendRequestData.userId;
        FriendRequestReceivedController reqdlg = new FriendRequestReceivedController(activity, StyleRes.dialog, friendRequestData.name, userId, friendRequestData.publicId, friendRequestData.isoCode, friendRequestData.sayHelloMsg);
        InviteFriendManager.getInstance().putHeadImageCallback(userId, reqdlg);
        reqdlg.show();
        // Touches outside the dialog are blocked only after show() has returned.
        reqdlg.setCancelOnTouchOutside(false);
        InviteFriendMgr.getInstance().setmLastFriendRequest(reqdlg);
        InviteFriendManager.getInstance().removeNotifyUser(userId);
    }

    /**
     * Same sequence as showFriendRequestDialog. Here the sender id is the user id and the
     * message's account id is the public id, and the name was already decoded by
     * onReceiveFriendRequest.
     */
    public static void showFriendRequestDialogFromMessage(Activity activity,
                                               DtRequestToBeFriendMessage msg) {
        long userId = Long.parseLong(msg.getSenderId());
        FriendRequestReceivedController reqdlg = new FriendRequestReceivedController(activity, StyleRes.dialog, msg.getName(), userId, msg.getElraniaId(), msg.getIsoCode(), msg.getSayHelloMsg());
        InviteFriendManager.getInstance().putHeadImageCallback(userId, reqdlg);
        reqdlg.show();
        reqdlg.setCancelOnTouchOutside(false);
        InviteFriendMgr.getInstance().setmLastFriendRequest(reqdlg);
        InviteFriendManager.getInstance().removeNotifyUser(userId);
    }

    /**
     * Starts InputProfileNameActivity with extras "userId", "elraniaId" and "userName". A null
     * activity returns without starting anything.
     */
    public static void showInputProfileNameActivity(Activity activity, long userId, long elraniaId, String userName){
        TZLog.d("InviteFriendUtil", "showInputNameActivity ");

        if(activity == null){
            return;
        }

        Intent intent = new Intent(activity, InputProfileNameActivity.class);
        intent.putExtra("userId" , userId);
        intent.putExtra("elraniaId" , elraniaId);
        intent.putExtra("userName" , userName);

        activity.startActivity(intent);

    }

}
