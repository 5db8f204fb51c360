/*
 * Runs the background step of the friend list sync: it merges the received friend list into the
 * database and then posts a FriendSyncTask to the main thread, carrying this task's response.
 */
package app.data.setting;

import app.callhistory.db.DBContactManager;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.DTRequestFriendListResponse;
import me.syvovik.app.im.log.TZLog;

public class FriendListTask implements Runnable {
    public final DTRequestFriendListResponse response;

    public FriendListTask(ContactEventHandler parent, DTRequestFriendListResponse r) {
        this.response = r;
    }

    @Override
    public void run() {
        TZLog.d("ContactEvent", "execute request friend list response cookie " + response.getCommandCookie());

        // A merge failure is only logged and FriendSyncTask is still posted, so the version code
        // is saved even then.
        try {
            DBContactManager.mergeFriendList(response.a_friend_list);
        } catch (Exception e) {
            TZLog.d("ContactEvent", "merge friend list failed cookie " + response.getCommandCookie() + " " + e);
        }

        DTApplication.getInstance().postOnMain(new FriendSyncTask(this));
    }
}
