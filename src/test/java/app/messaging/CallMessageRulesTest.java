package app.messaging;

import static org.junit.Assert.assertSame;

import app.conversation.Conversation;
import me.elrania.app.im.datatype.message.DTSmsMmsMessage;
import me.elrania.app.im.datatype.message.DtCallStateBubbleMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which messages a conversation takes as the last one, the one its row in the messages tab previews. */
@RunWith(RobolectricTestRunner.class)
public class CallMessageRulesTest {

    @Test
    public void aCallBubbleBecomesTheLastMessageAndAnMmsPictureDoesNot() {
        Conversation conversation = new Conversation();
        DTMessage text = new DTMessage();
        text.setMsgType(1);
        conversation.setLastMessage(text);
        DtCallStateBubbleMessage call = new DtCallStateBubbleMessage();
        conversation.setLastMessage(call);
        assertSame(call, conversation.getLastMessage());
        DTSmsMmsMessage picture = new DTSmsMmsMessage();
        picture.setMsgType(17);
        conversation.setLastMessage(picture);
        assertSame(call, conversation.getLastMessage());
    }
}
