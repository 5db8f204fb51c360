package app.task;

import app.callhistory.db.DBContactManager;
import app.util.TaskExecutor;

import me.syvovik.app.im.log.TZLog;

/**
 * Builds the contact lists again after the phone book changed from inside the app (a contact card
 * was saved), off the UI thread: the phone book is copied into the local tables again (which also
 * announces PHONE_CONTACTS_SYNCED and queries the server for app users), then the phone contacts and
 * the app-user list are rebuilt from those tables.
 */
public class InitContactListTaskMgr {
    private static final String TAG = "InitContactListTaskMgr";

    public static void initContactList() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                TZLog.i(TAG, "initContactList begin");
                DBContactManager.syncPhoneContacts();
                DBContactManager.readPhoneContacts();
                DBContactManager.initElraniaContactList();
                TZLog.i(TAG, "initContactList end");
            }
        });
    }
}
