package app.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbWriteThread;
import app.conversation.Conversation;
import me.syvovik.app.im.log.TZLog;

/**
 * Writes a conversation's row of dt_conversation back after its fields changed in memory. The
 * values are taken on the caller's thread and written on DbWriteThread, like DatabaseHelper's
 * other conversation updates; the columns are the ones DatabaseHelper.insertConversation fills.
 */
public class ConversationDbHelper {
    private static final String TAG = "ConversationDbHelper";
    private static final ConversationDbHelper INSTANCE = new ConversationDbHelper();

    public static ConversationDbHelper getInstance() {
        return INSTANCE;
    }

    private ConversationDbHelper() {
    }

    public void updateConversation(Conversation conversation) {
        if (conversation == null || conversation.getConversationId() == null) {
            return;
        }
        final String conversationId = conversation.getConversationId();
        final ContentValues values = new ContentValues();
        values.put("conversationUserId", conversation.getUserId());
        values.put("conversationType", conversation.getConversationType());
        values.put("isGroup", conversation.isGroup() ? 1 : 0);
        if (conversation.getGroupOwnerId() != null) {
            values.put("groupOwnerId", conversation.getGroupOwnerId());
        }
        values.put("userCount", conversation.getMemberCount());
        values.put("groupVersion", conversation.getGroupVersion());
        values.put("isUnknown", conversation.getUnknown());
        values.put("msgCountForUnknown", conversation.getUnknownMsgCount());
        values.put("isValid", conversation.getValidState());
        if (conversation.getPrivateGroupName() != null) {
            values.put("privateGroupName", conversation.getPrivateGroupName());
        }
        values.put("isSendFacebookMsg", conversation.getSendFacebookMsg());

        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
                int rows = db.update("dt_conversation", values, "conversationId = ?", new String[]{conversationId});
                TZLog.d(TAG, "updateConversation " + conversationId + " rows = " + rows);
            }
        });
    }
}
