package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import app.billing.Wait;
import app.resources.R;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.MessageChatActivity;
import me.syvovik.app.im.datatype.message.DTMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Typing a text in the chat and sending it. */
@RunWith(RobolectricTestRunner.class)
public class ChatSendJobsTest {

    @Test
    public void typedTextIsSentDeliveredAndShownInTheChat() {
        MessageChatActivity chat = MessagingJobsTest.openChat();
        ((EditText) chat.findViewById(R.id.messages_chat_input)).setText("hi from the input");
        chat.findViewById(R.id.messages_chat_send).performClick();
        ListView list = chat.findViewById(R.id.messages_chat_list);
        DTMessage message = (DTMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
        assertEquals("hi from the input", message.getContent());
        assertEquals(MessagingJobsTest.PEER, message.getConversationUserId());
        assertTrue("not delivered", Wait.until(() -> ReconnectJobsTest.stored(message) != null
                && ReconnectJobsTest.stored(message).getMsgState() == 7));
        TextView shown = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.chatting_content_tv);
        assertEquals("hi from the input", shown.getText().toString());
    }
}
