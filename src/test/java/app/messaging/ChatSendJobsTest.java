package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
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
        ChatJobsTest.type(chat, "hi from the input");
        ListView list = chat.findViewById(R.id.messages_chat_list);
        DTMessage message = (DTMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
        assertEquals("hi from the input", message.getContent());
        assertEquals(MessagingJobsTest.PEER, message.getConversationUserId());
        assertTrue("not delivered", Wait.until(() -> ReconnectJobsTest.stored(message) != null
                && ReconnectJobsTest.stored(message).getMsgState() == 7));
        assertTrue("its bubble is not seen", Wait.until(() -> ChatJobsTest.seen(chat, "hi from the input")));
    }
}
