/*
 * Returns the count from CallHistoryDb.countVoicemailMessages for a message's conversation user
 * id, timestamp and the isVoicemail flag, through one shared instance; a null message gives 0
 * without any query.
 */
package app.cache.store;

import app.callhistory.db.CallHistoryDb;

import me.syvovik.app.im.datatype.message.DTMessage;

public class MessageCounter {

    public static MessageCounter INSTANCE = new MessageCounter();

    public static MessageCounter getInstance() {
        return INSTANCE;
    }

    public int countMessages(DTMessage dtMessage,boolean isVoicemail) {

        if (dtMessage != null) {

            return CallHistoryDb.countVoicemailMessages(dtMessage.getConversationUserId(),dtMessage.getMsgTimestamp(),isVoicemail);

        } else {
            return 0;
        }

    }
}
