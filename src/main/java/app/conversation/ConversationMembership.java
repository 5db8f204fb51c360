package app.conversation;

import android.database.Cursor;

import app.callhistory.db.DatabaseHelper;

/**
 * Check the relation between user and conversation.
 */
public class ConversationMembership {

    /**
     * Check if the user is a member of the conversation.
     * 
     * @return true if the user is a member of the conversation
     */
    public static boolean isMember(String userId, String conversationId) {
        String SQL = "select * from dt_conversation_manager where userId = ? and conversationId = ?";
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        Cursor cursor = dbHelper.getDatabase().rawQuery(SQL, new String[] {userId, conversationId});
        int count = 0;

        if (cursor != null) {
            count = cursor.getCount();
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return count > 0;
    }
}
