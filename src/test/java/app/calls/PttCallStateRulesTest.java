package app.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import app.call.CallManager;
import app.core.ChatManager;
import app.ptt.PushToTalkManager;
import me.elrania.app.im.activity.MessageChatActivity;
import me.elrania.app.im.activity.MessageComposeActivity;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.tp.TpClientForJNI;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push-to-talk and the phone's own calls: the phone's call states reach push-to-talk through CallManager. */
@RunWith(RobolectricTestRunner.class)
public class PttCallStateRulesTest {
    static final String SENDER = "123456789012";

    /**
     * A friend's live voice message plays in his open chat. The phone rings: its sender is told we
     * stopped listening (end-listening, 276); the phone goes idle: he is told we listen again (275),
     * and the message was not stopped meanwhile.
     */
    @Test
    public void phoneCallEndsListeningAndIdleStartsItAgain() throws Exception {
        DTApplication app = TestApp.activated();
        CallManager.getInstance();
        MessageComposeActivity compose = TestApp.launch(MessageComposeActivity.class, new Intent(app, MessageComposeActivity.class));
        ChatManager.getInstance().changeViewToChat(SENDER, compose);
        TestApp.launch(MessageChatActivity.class, shadowOf(compose).getNextStartedActivity());
        DtVoiceMessage voice = new DtVoiceMessage();
        voice.setMsgId("4242");
        voice.setSenderId(SENDER);
        voice.setConversationUserId(SENDER);
        voice.setSessionId(77);
        TpClient.getInstance().onMessageIn(voice);
        TestApp.idle(1);
        int before = notices().length();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        TestApp.idle(1);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        TestApp.idle(1);
        assertFalse(PushToTalkManager.getInstance().isReceiverMuted("4242", SENDER));
        JSONArray sent = notices();
        assertEquals(before + 2, sent.length());
        assertEquals(276, sent.getJSONObject(before).getInt("type"));
        assertEquals(275, sent.getJSONObject(before + 1).getInt("type"));
        assertEquals("4242", sent.getJSONObject(before + 1).getString("content"));
        assertEquals(SENDER, sent.getJSONObject(before + 1).getString("conversationId"));
    }

    /** The listening notices the service took from this device. */
    private static JSONArray notices() throws Exception {
        JSONArray all = TpClientForJNI.INSTANCE.getServer$phone_app().optJSONArray("messages");
        JSONArray picked = new JSONArray();
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            if (m.getInt("type") == 275 || m.getInt("type") == 276) {
                picked.put(m);
            }
        }
        return picked;
    }
}
