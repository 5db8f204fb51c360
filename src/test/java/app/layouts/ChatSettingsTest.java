package app.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import app.account.DialogsClosed;
import app.account.SettingsJobsTest;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.core.ChatSettingMgr;
import app.dialog2.CustomDialog;
import app.resources.IdRes;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.MessageChatSettingActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A chat's settings screen, opened with its conversation as its callers give it. */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsTest extends DialogsClosed {

    @Test
    public void signatureSwitchAndApplyToAllWork() {
        Intent intent = new Intent(TestApp.activated(), MessageChatSettingActivity.class)
                .putExtra("ChatSettingModel", ScreensOpenTest.conversation());
        Conversation other = ConversationManager.getInstance().getConversationOrLoad("4343");
        MessageChatSettingActivity screen = TestApp.launch(MessageChatSettingActivity.class, intent);
        Tap.view(screen.findViewById(IdRes.chat_setting_message_signature_toggleButton));
        assertTrue(screen.conversation.isSignatureFlag());
        assertEquals(View.VISIBLE, screen.findViewById(IdRes.chat_setting_message_signature_edit_LL).getVisibility());
        Tap.view(screen.findViewById(IdRes.chat_setting_fontsize_layout));
        TestApp.idle(1);
        ListView sizes = SettingsJobsTest.firstList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        Tap.view(sizes.getChildAt(2));
        TestApp.idle(1);
        Tap.scrolledTo(screen.findViewById(IdRes.chat_setting_apply_to_all));
        TestApp.idle(1);
        Tap.view(((CustomDialog) ShadowDialog.getLatestDialog()).getBuilder().getPositiveButtonView());
        TestApp.idle(1);
        assertEquals(ChatSettingMgr.textSizeLarge, other.getReservedFloat(), 0.01f);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSignatureStopsAtFiftyLetters() {
        Intent intent = new Intent(TestApp.activated(), MessageChatSettingActivity.class)
                .putExtra("ChatSettingModel", ConversationManager.getInstance().getConversationOrLoad("4444").getConversationId());
        MessageChatSettingActivity screen = TestApp.launch(MessageChatSettingActivity.class, intent);
        Tap.view(screen.findViewById(IdRes.chat_setting_message_signature_toggleButton));
        String typed = "Mira from the north office, reachable all week long except Sundays";
        screen.signatureEditText.setText(typed);
        assertEquals(typed.substring(0, 50), screen.signatureEditText.getText().toString());
        assertEquals("0/50", ((TextView) screen.findViewById(IdRes.chat_setting_message_signature_letter_left_TV)).getText().toString());
        Tap.view(screen.findViewById(IdRes.chat_setting_back));
        assertEquals(typed.substring(0, 50), screen.conversation.getSignature());
    }
}
