package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.conversation.Conversation;
import me.elrania.app.im.activity.MessageChatActivity;
import me.syvovik.app.im.log.TZLog;

/**
 * Opens the chat screen for a conversation and keeps two counters of the open chat: how many
 * messages the last database read brought (dbMessageLoad) and how far the loaded messages are
 * offset by messages added or removed since (offset).
 */
public class ChatUtil {
    private static final String TAG = "ChatUtil";

    /** How many messages the last read of the open chat took from the database. */
    public static int dbMessageLoad;

    /** Messages added (positive) or removed (negative) in the open chat since it was read. */
    public static int offset;

    /** Records how many messages a database read of the open chat brought. */
    public static void noop(int loadedCount) {
        dbMessageLoad = loadedCount;
    }

    public static void increaseOffset(int count) {
        offset += count;
    }

    public static void decreaseOffset(int count) {
        offset -= count;
    }

    /** Makes the conversation the current one and starts the chat screen with the intent. */
    public static void launchChatActivity(Activity activity, Intent intent, String conversationId) {
        if (activity == null || intent == null || conversationId == null) {
            TZLog.e(TAG, "launchChatActivity without activity, intent or conversation");
            return;
        }
        offset = 0;
        ChatManager.getInstance().setCurrentConversationUserId(conversationId);
        intent.putExtra(MessageChatActivity.EXTRA_CONVERSATION_ID, conversationId);
        activity.startActivity(intent);
    }

    public static void startChat(Conversation conversation, Activity activity) {
        if (conversation == null || activity == null) {
            TZLog.e(TAG, "startChat without conversation or activity");
            return;
        }
        launchChatActivity(activity, new Intent(activity, MessageChatActivity.class), conversation.getConversationId());
    }

    /** Opens the chat from a context that is no activity (e.g. a notification). */
    public static void startChatFromContext(Conversation conversation, Context context) {
        if (conversation == null || context == null) {
            return;
        }
        if (context instanceof Activity) {
            startChat(conversation, (Activity) context);
            return;
        }
        offset = 0;
        ChatManager.getInstance().setCurrentConversationUserId(conversation.getConversationId());
        Intent intent = new Intent(context, MessageChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(MessageChatActivity.EXTRA_CONVERSATION_ID, conversation.getConversationId());
        context.startActivity(intent);
    }

    /** Opens an SMS chat without asking for the country code again. */
    public static void startChatNoInputCc(Conversation conversation, Activity activity, boolean fromBuddiesList) {
        if (conversation == null || activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MessageChatActivity.class);
        intent.putExtra(MessageChatActivity.EXTRA_NO_INPUT_CC, true);
        intent.putExtra(MessageChatActivity.EXTRA_FROM_BUDDIES_LIST, fromBuddiesList);
        launchChatActivity(activity, intent, conversation.getConversationId());
    }

    /** Opens one member's SMS chat out of an SMS group conversation. */
    public static void startGroupChat(Conversation conversation, Activity activity, String groupConversationId) {
        if (conversation == null || activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MessageChatActivity.class);
        intent.putExtra(MessageChatActivity.EXTRA_GROUP_CONVERSATION_ID, groupConversationId);
        launchChatActivity(activity, intent, conversation.getConversationId());
    }

    /** Opens a chat scrolled to one of its messages (by its database row id). */
    public static void startChatAtMessage(String conversationId, long msgSqlId, Activity activity) {
        if (conversationId == null || activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MessageChatActivity.class);
        intent.putExtra(MessageChatActivity.EXTRA_HIGHLIGHT_MSG_SQL_ID, msgSqlId);
        launchChatActivity(activity, intent, conversationId);
    }
}
