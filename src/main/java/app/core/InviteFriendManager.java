/*
 * Fetches the head image of a user who sent a friend request and tells the waiting
 * FriendRequestReceivedController when it arrives. requestHdImageInfo stores the controller under
 * the user id and asks HdImageManager for the HD image URL. HeadImageCallback moves both outcomes
 * onto the main thread: completion refreshes and then releases the controller, while cancellation
 * sends a profile download command instead. A successful profile response then queues a head-image
 * download task for that user unless one already exists. The class also keeps a lazily created set
 * of user ids marked for notification dialogs.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;

import app.dialog2.FriendRequestReceivedController;
import app.headimg.DownloadHeadImgTask;
import user.profile.BitUtils;
import me.elrania.app.im.datatype.DTDownloadProfileCmd;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.task.DTTask;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTDownloadProfileResponse;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.syvovik.app.im.log.TZLog;

public class InviteFriendManager {
    public static volatile InviteFriendManager instance;
    /**
     * This command tag is attached to every profile download sent by sendDownloadProfileCmd.
     */
    public static int profileCommandTag = 4113;
    /**
     * Stays null until the first addNotifyUser call, so getNotifyUserIds can return null.
     */
    public HashSet<Long> notifyUserIds;

    /**
     * Bound to the main looper, so the Runnables posted by HeadImageCallback run on the main
     * thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds at most one controller per user id, so a second request for the same user replaces the
     * first controller.
     */
    public HashMap<Long, FriendRequestReceivedController> headImageCallbacks = new HashMap<>();

    public static InviteFriendManager getInstance() {
        if (instance == null) {
            synchronized (InviteFriendManager.class) {
                if (instance == null) {
                    instance = new InviteFriendManager();
                }
            }
        }
        return instance;
    }

    public void putHeadImageCallback(long userId, FriendRequestReceivedController callback) {
        headImageCallbacks.put(userId, callback);
    }


    public void requestHdImageInfo(long userId, FriendRequestReceivedController callback) {
        TZLog.d("InviteFriendManager", "start get invite user hdimage info " + userId);
        putHeadImageCallback(userId, callback);
        HeadImageCallback hdImgCallback = new HeadImageCallback();
        HdImageManager.getInstance().startGetHdImageUrl(userId, 3, hdImgCallback);
    }

    public FriendRequestReceivedController getHeadImageCallback(long userId) {
        return headImageCallbacks.get(userId);
    }

    public void onHeadImageResponse(long userId, boolean isHdImage) {
        TZLog.d("InviteFriendManager", "download head image response " + userId + " isHdImage " + isHdImage);
        FriendRequestReceivedController callback =  getHeadImageCallback(userId);

        // The controller is removed once notified, so a repeat response for the same user finds
        // nothing and does nothing.
        if (callback != null) {
            callback.refreshHeadImage(isHdImage);
            headImageCallbacks.remove(userId);
        }

    }

    public void onDownloadProfileResponse(DTDownloadProfileResponse response) {
        TZLog.i("InviteFriendManager", "download profile response, errorCode = " + response.getErrCode());

        // Only error code 0 leads to a head-image download; any other code is just logged.
        if (response.getErrCode() == 0) {
            downloadInviteHeadImg(response.profileInfo);
        }


    }

    public final void downloadInviteHeadImg(DTUserProfileInfo info) {
        if (info == null) {
            TZLog.d("InviteFriendManager", "donwloadInviteUserHeadImg param info is null");
            return;
        }
        // The head-image version is the third byte of the profile version code, as returned by
        // BitUtils.getThirdByte.
        int ver = BitUtils.getThirdByte(info.profileVerCode);

        TZLog.d("InviteFriendManager", "download head image task invite user " + info.getUserID() + " download headimg ver " + ver);

        // An existing download task for this user is reused, so repeated profile responses do not
        // queue duplicate downloads.
        DTTask task = DTApplication.getInstance().getNetworkHelper().findTask(info.getUserID(), DTTask.TaskType.DOWNLOAD_HEADIMG);
        if (task == null) {
            task = new DownloadHeadImgTask(info.getUserID(), ver);
            DTApplication.getInstance().getNetworkHelper().addTask(task);
            task.setExtraData(info.getUserID());
        } else {
            TZLog.d("InviteFriendManager", " download head iamge task already exist user " + info.getUserID());
        }
    }

    public void sendDownloadProfileCmd(long userId) {
        TZLog.d("InviteFriendManager", "Send download profile CMD " + userId);

        DTDownloadProfileCmd cmd = new DTDownloadProfileCmd();
        cmd.userID = userId;
        cmd.requestVer = 0;
        cmd.taskID = 0;
        cmd.setCommandTag(InviteFriendManager.profileCommandTag);
        TpClient.getInstance().downloadProfile(cmd);
    }

    public class HeadImageCallback implements HdImageManager.DownloadCallback {
        @Override
        public void onDownloadComplete2(final long userId) {
            // Completion is always reported as an HD image, so refreshHeadImage receives true on
            // this path.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onHeadImageResponse(userId, true);
                }
            });
        }

        @Override
        public void onDownloadCanceled(final long userId) {
            // A cancelled HD fetch falls back to downloading the profile;
            // onDownloadProfileResponse then continues the flow.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendDownloadProfileCmd(userId);
                }
            });
        }
    }

    public HashSet<Long> getNotifyUserIds() {
        return notifyUserIds;
    }

    public void addNotifyUser(long userId) {
        // The set is created on the first add; removeNotifyUser simply returns while it is still
        // null.
        if (notifyUserIds == null) {
            notifyUserIds = new HashSet<>();
        }
        TZLog.i("InviteFriendManager", String.format("userId %d is add to gcm remote notification is show dialog list", userId));
        notifyUserIds.add(userId);
    }

    public void removeNotifyUser(long userId) {
        if (notifyUserIds == null) {
            return;
        }
        TZLog.i("InviteFriendManager", String.format("userId %d is remove from gcm remote notification is show dialog list", userId));
        notifyUserIds.remove(userId);
    }

}
