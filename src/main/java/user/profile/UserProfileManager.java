/*
 * Downloads user profiles from the server and applies them to the unknown-user list, the profile
 * cache, the local database and the UI. Each request goes out through requestProfileDownload,
 * which tags the command with a number for the callback kind and stores that callback in a static
 * slot. When the response arrives, dispatchProfileResponse picks the slot by the same number, runs
 * the callback once and clears it. Only one pending callback per kind is held at a time. Incoming
 * messages enter through handleMessage, which chooses between a call-name download, a local lookup
 * and a server fetch for a stranger's name.
 */
package user.profile;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import app.callhistory.db.DBContactManager;
import app.core.ContactDataMgr;
import app.core.UnknownUserManager;
import app.data.setting.ProfileUpdatedEvent;
import app.dialog2.CustomDialog;
import app.followlist.FollowListManager;
import app.invite.InviteFriendUtil;
import app.resources.StringIds;
import app.util.BroadcastActions;

import java.util.HashMap;

import me.elrania.app.im.datatype.DTDownloadProfileCmd;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.DTDownloadProfileResponse;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.syvovik.app.im.datatype.DTUserItem;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtMessageSenderInfo;
import me.syvovik.app.im.log.TZLog;

public class UserProfileManager {

    public static String logTag = "NewUserProfileManager";

    /**
     * Lazily created with double-checked locking; volatile makes the fully built object visible to
     * threads that skip the synchronized block.
     */
    public static volatile UserProfileManager instance;

    public static UserProfileManager getInstance() {
        if (instance == null) {
            synchronized (UserProfileManager.class) {

                if (instance == null)
                    instance = new UserProfileManager();
            }

        }
        return instance;
    }

    public static String getLogTag() {
        return logTag;
    }

    public interface DisplayNameCallback {
        void onProfileResponse(DTDownloadProfileResponse response);
    }

    public interface CallNameCallback {
        void onProfileResponse(DTDownloadProfileResponse response);
    }

    public interface UnknownUserCallback {
        void onProfileResponse(DTDownloadProfileResponse response);
    }

    public interface HistoryNameCallback {
        /**
         * 用于历史纪录中显示昵称时回调
         */
        void onProfileResponse(DTDownloadProfileResponse response);
    }

    /**
     * Each slot holds at most one waiting callback: requestProfileDownload fills it and
     * dispatchProfileResponse empties it after one call. A response whose slot is already empty is
     * dropped.
     */
    public static DisplayNameCallback displayNameCallback;
    public static UnknownUserCallback unknownUserCallback;
    public static CallNameCallback callNameCallback;
    public static HistoryNameCallback historyNameCallback;

    public static void showAddFriendPrompt(final long userId, final long publicId, String callerDisplayName) {
        showAddFriendDialog(userId, publicId, callerDisplayName);
    }

    /**
     * Marks users whose history-name download is in flight; updateHistoryName checks and sets this
     * so the same user is not requested twice at once.
     */
    public static final HashMap<Long, Boolean> downloadingUsers = new HashMap<Long, Boolean>();

    public static HashMap getDownloadingUsers() {
        return downloadingUsers;
    }

    /**
     * 显示加好友对话框，名字取自关注列表，没有时从服务器下载
     *
     * @param userId   要加的用户Id
     * @param publicId 下载的资料没有名字时用作显示名
     */
    public static void showCallerDialog(final long userId, final long publicId) {

        // A follower already carries a display name, so no server round trip is needed in that
        // case.
        DTFollowerInfo follower = FollowListManager.getInstance().findFollower(userId);
        if (follower != null) {
            showAddFriendDialog(userId, publicId, follower.displayName);
        } else {
            requestProfileDownload(userId, 0, new DisplayNameCallback() {
                @Override
                public void onProfileResponse(DTDownloadProfileResponse response) {
                    // A non-zero error code ends the flow silently, so no dialog appears when the
                    // download fails.
                    if (response.getErrCode() != 0)
                        return;

                    DTUserProfileInfo profileInfo = response.profileInfo;
                    if (profileInfo == null) {
                        TZLog.e(logTag, "onDownloadUserProfile userProfile obj is null");
                        return;
                    }

                    String callerDisplayName;
                    // Falls back to the public ID as text when the full name is null or empty; for
                    // example, publicId 12345 gives "12345".
                    if (profileInfo.getFullName() != null && !"".equals(profileInfo.getFullName())) {
                        callerDisplayName = profileInfo.getFullName();
                    } else {
                        callerDisplayName = String.valueOf(publicId);
                    }
                    showAddFriendPrompt(userId, publicId, callerDisplayName);
                }
            });
        }
    }

    public static void downloadUserProfile(final long userId, final long publicId) {
        // Registers in the same display-name slot as showCallerDialog, so both are routed by tag
        // 100.
        requestProfileDownload(userId, 0, new DisplayNameCallback() {
            @Override
            public void onProfileResponse(DTDownloadProfileResponse response) {
                if (response.getErrCode() != 0)
                    return;

                DTUserProfileInfo profileInfo = response.profileInfo;
                if (profileInfo == null) {
                    TZLog.e(logTag, "onDownloadUserProfile userProfile obj is null");
                    return;
                }

                String callerDisplayName;
                if (profileInfo.getFullName() != null && !"".equals(profileInfo.getFullName())) {
                    callerDisplayName = profileInfo.getFullName();
                } else {
                    callerDisplayName = String.valueOf(publicId);
                }
            }
        });
    }

    public static void dispatchProfileResponse(DTDownloadProfileResponse response) {
        TZLog.d(logTag, "doGetDownloadnewUserProfileResponse" + response.getCommandTag());
        // Tags 100 to 103 are the ones requestProfileDownload sets for the four callback kinds;
        // any other tag matches no branch, and the response is ignored.
        if (response.getCommandTag() == 100) {
            if (UserProfileManager.displayNameCallback != null) {
                UserProfileManager.displayNameCallback.onProfileResponse(response);
                // Cleared after the call so the same callback does not run for a later response
                // unless it is registered anew.
                UserProfileManager.displayNameCallback = null;
            }

        } else if (response.getCommandTag() == 101) {
            if (UserProfileManager.unknownUserCallback != null) {
                UserProfileManager.unknownUserCallback.onProfileResponse(response);
                UserProfileManager.unknownUserCallback = null;
            }
        } else if (response.getCommandTag() == 102) {
            if (callNameCallback != null) {
                callNameCallback.onProfileResponse(response);
                callNameCallback = null;
            }
        } else if (response.getCommandTag() == 103) {
            //用于历史纪录中显示昵称时回调
            if (historyNameCallback != null) {
                historyNameCallback.onProfileResponse(response);
                historyNameCallback = null;
            }
        }
    }

    public static DTContact buildContact(DTUserProfileInfo userProfile, DtMessageSenderInfo senderInfo) {
        // userProfile must not be null; senderInfo may be. Example: a profile phone of "" with a
        // null senderInfo gives a phone number of "", while a null profile phone with a sender
        // phone of "555" gives "555".
        String phone = userProfile.phone;
        String displayName = userProfile.getFullName();
        String senderPhone = senderInfo != null ? senderInfo.getPhoneNumber() : null;
        if (senderPhone == null) {
            senderPhone = "";
        }
        String phoneNumber = (phone == null || "".equals(phone)) ? senderPhone : userProfile.phone;

        DTContact contact = new DTContact();
        contact.setUserId(userProfile.getUserID());
        contact.setElraniaId(userProfile.elraniaID);
        contact.setPhoneNumber(phoneNumber);

        // The country code comes only from the sender, so contacts built with a null senderInfo
        // leave it unset.
        if (senderInfo != null) {
            contact.setCountryCode(senderInfo.getCountryCode());
        }

        // The display name is set only when non-empty, so callers that test
        // contact.getDisplayName() for emptiness are testing the profile's full name.
        if (displayName != null && !"".equals(displayName)) {
            contact.setDisplayName(userProfile.getFullName());
        }

        return contact;
    }

    // 按回调的类型设置命令标记，响应到达时由 dispatchProfileResponse 分发
    public static void requestProfileDownload(long userID, int requestVer, Object tag) {
        DTDownloadProfileCmd cmd = new DTDownloadProfileCmd();


        // Each anonymous callback implements one of the four interfaces, so exactly one branch
        // runs. The slot is filled before the command is sent so the response can find it. A tag
        // object of any other type leaves the command tag unset and stores nothing, yet the
        // command is still sent.
        if (tag instanceof DisplayNameCallback) {
            cmd.setCommandTag(100);
            displayNameCallback = (DisplayNameCallback) tag;
        } else if (tag instanceof UnknownUserCallback) {
            cmd.setCommandTag(101);
            unknownUserCallback = (UnknownUserCallback) tag;
        } else if (tag instanceof CallNameCallback) {
            cmd.setCommandTag(102);
            callNameCallback = (CallNameCallback) tag;
        } else if (tag instanceof HistoryNameCallback) {
            cmd.setCommandTag(103);
            historyNameCallback = (HistoryNameCallback) tag;
        }

        cmd.userID = userID;
        cmd.requestVer = requestVer;
        cmd.taskID = 0;

        TZLog.d(logTag, "getNewUserProfile cmd is " + cmd.toString());
        TpClient.getInstance().downloadProfile(cmd);
    }

    public static void showAddFriendDialog(final long userId, final long publicId, String callerDisplayName) {
        Activity activity = DTApplication.getInstance().getDtActivity();
        // The dialog needs the activity returned by DTApplication; if there is none, or it is
        // finishing, the prompt is dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        CustomDialog.createWithNoteAndTwoButtons(activity, activity.getString(StringIds.tip), activity.getString(StringIds.add_friend_when_receive_call, callerDisplayName), null,
                activity.getString(StringIds.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, activity.getString(StringIds.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the OK path starts the friend pairing, passing the same user ID,
                        // public ID and name shown in the prompt.
                        dialog.dismiss();
                        InviteFriendUtil.setupBuddyPair2(new DTUserItem(userId, publicId, callerDisplayName));
                    }
                }
        );
    }


    public static void updateHistoryName(final long userId) {


        // No request is sent while the app is not logged in, and the user is not marked as
        // downloading.
        if (!AppConnectionManager.getInstance().isLogined()) {
            TZLog.i(logTag, "updateHistoryName  app not logined");
            return;
        }

        // A present entry means a download for this user is pending; the mark is set before
        // sending, so a second call in between returns early.
        if (downloadingUsers.get(userId) != null) {
            TZLog.i(logTag, "updateHistoryName is downloading profile of user " + userId);
            return;
        } else {
            downloadingUsers.put(userId, true);
        }

        requestProfileDownload(userId, 0, new HistoryNameCallback() {
            @Override
            public void onProfileResponse(DTDownloadProfileResponse response) {

                TZLog.i(logTag, "getHistoryName onDownLoadUserProfile errorCode " + response.getErrCode());

                if (response.getErrCode() != 0) {
                    // Removing the mark on error lets a later call request this user again.
                    downloadingUsers.remove(userId);
                    return;
                }


                DTUserProfileInfo profileInfo = response.profileInfo;
                if (profileInfo == null) {
                    TZLog.e(logTag, "updateHistoryName onDownloadUserProfile userProfile obj is null");
                    return;
                }


                // A null senderInfo means the phone falls back to "" when the profile has none,
                // and no country code is set.
                DTContact contact = buildContact(profileInfo, null);

                String callerDisplayName = contact.getDisplayName();
                if (callerDisplayName != null && !"".equals(callerDisplayName)) {
                    // The event is posted only when a name was found, unlike fetchUnknownUserName,
                    // which posts it on every successful download.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new ProfileUpdatedEvent());
                }
                // Same three-step store as the other download callbacks: unknown-user list,
                // in-memory cache, then database.
                UnknownUserManager.getInstance().updateContact(contact);
                UserProfileCache.getInstance().putProfile(profileInfo);
                DBContactManager.saveUserProfile(profileInfo);
            }
        });
    }

    public void handleMessage(DTMessage message) {
        // Messages of type 8 go to updateCallName and skip the local lookup.
        if (message.getMsgType() == 8) {
            updateCallName(message);
            return;
        }

        // A server fetch happens only when no local contact, follower or stored profile exists for
        // the sender.
        if (!updateLocalProfile(message)) {
            fetchUnknownUserName(message);
        }
    }

    /**
     * 收到陌生人发的消息时，从服务器获取名字
     */
    public void fetchUnknownUserName(final DTMessage message) {
        TZLog.d(logTag, "get unknown user name from server");
        final DtMessageSenderInfo senderInfo = message.getMessageSenderInfo();
        // Without sender info there is no user ID to request, so nothing is fetched.
        if (senderInfo == null) {
            return;
        }
        final long userId = senderInfo.getUserId();
        requestProfileDownload(userId, 0, new UnknownUserCallback() {
            @Override
            public void onProfileResponse(DTDownloadProfileResponse response) {

                if (response.getErrCode() != 0)
                    return;

                DTUserProfileInfo userProfile = response.profileInfo;
                if (userProfile == null) {
                    TZLog.e(logTag, "onDownloadUserProfile userProfile obj is null");
                    return;
                }

                TZLog.i(logTag, "onDownloadUserProfile success");
                // The sender info captured from the message supplies the fallback phone and the
                // country code.
                DTContact contact = buildContact(userProfile, senderInfo);

                UnknownUserManager.getInstance().updateContact(contact);
                UserProfileCache.getInstance().putProfile(userProfile);
                DBContactManager.saveUserProfile(userProfile);
                // Posted on every successful download, whether or not the profile has a name.
                org.greenrobot.eventbus.EventBus.getDefault().post(new ProfileUpdatedEvent());

            }
        });
    }

    /**
     * 用本地资料更新未知用户；本地有该用户的联系人、关注或资料时返回true
     */
    public boolean updateLocalProfile(DTMessage message) {
        TZLog.i(logTag, "update local profile");

        final long userId = message.getMessageSenderInfo().getUserId();
        DtMessageSenderInfo senderInfo = message.getMessageSenderInfo();

        // All three sources are read, but only the database profile feeds the contact built below;
        // the other two only affect the return value.
        ContactListItemModel elraniaContact = ContactDataMgr.getInstance().getElraniaContactByUserId(userId);
        DTFollowerInfo follower = FollowListManager.getInstance().findFollower(userId);
        DTUserProfileInfo profile = DBContactManager.getUserProfile(userId);

        TZLog.i(logTag, "the local profile is " + profile);

        if (profile != null) {
            // 有本地资料时更新未知用户
            String displayName = profile.getFullName();
            DTContact contact = new DTContact();
            contact.setUserId(profile.getUserID());
            contact.setElraniaId(profile.elraniaID);
            // Unlike buildContact, this copies the phone from the profile with no sender fallback.
            contact.setPhoneNumber(profile.phone);
            if (senderInfo != null) {
                contact.setCountryCode(senderInfo.getCountryCode());
            }
            if (displayName != null && !"".equals(displayName)) {
                contact.setDisplayName(profile.getFullName());
            }
            // Uses addContact, whereas the download callbacks use updateContact.
            UnknownUserManager.getInstance().addContact(contact.getUserId(), contact);
        }

        // Example: a follower with no stored profile returns true without touching the
        // unknown-user list, so handleMessage skips the server fetch.
        return (elraniaContact != null || follower != null || profile != null);
    }

    /**
     * 下载来电用户的资料，有名字时发出广播
     */
    public void updateCallName(DTMessage message) {
        TZLog.i(logTag, "updateCallName");

        final DtMessageSenderInfo senderInfo = message.getMessageSenderInfo();

        // Sends a request on each call, with no login check or in-flight mark.
        requestProfileDownload(senderInfo.getUserId(), 0, new CallNameCallback() {
            @Override
            public void onProfileResponse(DTDownloadProfileResponse response) {
                if (response.getErrCode() != 0) {
                    return;
                }

                DTUserProfileInfo userProfile = response.profileInfo;
                if (userProfile == null) {
                    TZLog.e(logTag, "onDownloadUserProfile userProfile obj is null");
                    return;
                }

                DTContact contact = buildContact(userProfile, senderInfo);

                String callerDisplayName = contact.getDisplayName();
                if (callerDisplayName != null && !"".equals(callerDisplayName)) {
                    // The broadcast carries the profile's full name under the extra key
                    // "UnknownUserName" and is sent only when that name is non-empty.
                    Intent intent = new Intent(BroadcastActions.UNKNOWN_USER_NAME_UPDATED);
                    intent.putExtra("UnknownUserName", userProfile.getFullName());
                    DTApplication.getInstance().sendBroadcast(intent);
                }
                // The contact, cache and database are updated even when no name was broadcast.
                UnknownUserManager.getInstance().updateContact(contact);
                UserProfileCache.getInstance().putProfile(userProfile);
                DBContactManager.saveUserProfile(userProfile);
            }
        });
    }
}
