package app.task;

import android.os.AsyncTask;

import java.util.ArrayList;

import app.callhistory.db.DatabaseHelper;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * Removes, off the main thread, messages being deleted: their rows in the message table, then the
 * files that belong to them (pictures, videos, voice clips). Files of favourite messages stay. The
 * first parameter is the message list; the others are not used.
 */
public class SaveMessagesTask extends AsyncTask<ArrayList, Void, Void> {

    @Override
    @SuppressWarnings("unchecked")
    protected Void doInBackground(ArrayList... params) {
        if (params == null || params.length == 0 || params[0] == null) {
            return null;
        }
        ArrayList<DTMessage> messages = (ArrayList<DTMessage>) params[0];
        TZLog.i("SaveMessagesTask", "delete files of " + messages.size() + " messages");
        DatabaseHelper.getInstance().deleteAndNotifyMessages(messages);
        return null;
    }
}
