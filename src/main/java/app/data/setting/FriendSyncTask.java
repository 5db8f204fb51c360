/*
 * Runs on the main thread after FriendListTask: it stores ContactManager.friendVersionCode through
 * AppInfo.setCardType and persists it, then checks each friend's head image and removes that
 * friend from the unknown users. Finally it clears the HdImageManager merging flag and checks
 * device app info.
 */
package app.data.setting;

import app.core.AppInfo;
import app.core.ContactManager;
import app.core.ContactUtil;
import app.core.HdImageManager;
import app.core.UnknownUserManager;
import app.util.LocalInfoPrefs;
import me.elrania.app.im.appfeature.AppFeatureManager;
import me.syvovik.app.im.datatype.DTFriend;

public class FriendSyncTask implements Runnable {
    private final FriendListTask task;

    public FriendSyncTask(FriendListTask friendListTask) {
        this.task = friendListTask;
    }

    @Override
    public void run() {
        AppInfo.getInstance().setCardType(ContactManager.friendVersionCode);
        LocalInfoPrefs.saveLocalFriendVersionCode();

        // a_friend_list must not be null here; ContactEventHandler replaces a null list with an
        // empty one.
        for (DTFriend friend : task.response.a_friend_list) {
            ContactUtil.checkFriendHeadImage(friend);
            UnknownUserManager.getInstance().removeUnknownUser(friend.userId);
        }

        HdImageManager.getInstance().setUserMerging(false);
        AppFeatureManager.checkAndUpdateUserDeviceAppInfo();
    }
}
