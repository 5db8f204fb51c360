package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import app.account.DialogsClosed;
import app.account.SettingsJobsTest;
import app.billing.CreditsJobsTest;
import app.billing.Wait;
import app.conversation.Conversation;
import app.conversation.ConversationManager2;
import app.core.ChatSettingMgr;
import app.core.UnreadManager;
import app.galderia.GaldeRiaDataManager;
import app.layouts.Tap;
import app.ptt.PushToTalkManager;
import app.resources.IdRes;
import app.resources.R;
import app.users.UsersJobsTest;
import java.util.ArrayList;
import java.util.Arrays;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.activity.MessageChatActivity;
import me.elrania.app.im.activity.MessageChatSettingActivity;
import me.elrania.app.im.activity.MessageComposeActivity;
import me.elrania.app.im.datatype.message.DtSmsTextMessage;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.tp.TpClientForJNI;
import me.syvovik.app.im.tp.UsersService;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The chat opened from the messages tab with a friend, who acts through the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TabChatJobsTest extends DialogsClosed {

    /** The main screen on its messages tab, kept so that a test leaves it for a chat and comes back. */
    static ActivityController<MainElrania> messagesTab() {
        ActivityController<MainElrania> main = Robolectric.buildActivity(MainElrania.class,
                new Intent(DTApplication.getInstance(), MainElrania.class)).setup();
        Tap.view(main.get().findViewById(R.id.MessagesLayout));
        return main;
    }

    static ListView list(ActivityController<MainElrania> main) {
        return main.get().findViewById(IdRes.messages_first_list_listview);
    }

    /** Taps the user's row on the messages tab; the chat it opens, the main screen left behind. */
    static MessageChatActivity openRow(ActivityController<MainElrania> main, long user) {
        ListView list = list(main);
        assertTrue("not listed", Wait.until(() -> MessagesTabJobsTest.row(list, String.valueOf(user)) >= 0));
        MessagesTabJobsTest.tapRow(list, String.valueOf(user));
        main.pause();
        return TestApp.launch(MessageChatActivity.class, shadowOf(main.get()).getNextStartedActivity());
    }

    /** Leaves the chat for the main screen. */
    static void back(MessageChatActivity chat, ActivityController<MainElrania> main) {
        chat.finish();
        main.resume();
        TestApp.idle(1);
    }

    /** The user's conversation as the messages tab lists it, or null. */
    static Conversation listed(ActivityController<MainElrania> main, long user) {
        ListView list = list(main);
        int row = MessagesTabJobsTest.row(list, String.valueOf(user));
        return row < 0 ? null : (Conversation) list.getAdapter().getItem(row);
    }

    @Test
    public void herTextsArriveInHerOpenChatAtOnce() {
        long her = UsersJobsTest.friend("open-chat");
        UsersService.sendText(her, "hello");
        MessageChatActivity chat = openRow(messagesTab(), her);
        UsersService.sendText(her, "are you there?");
        UsersService.sendText(her, "call me");
        assertTrue(Wait.until(() -> ChatJobsTest.texts(chat).containsAll(Arrays.asList("are you there?", "call me"))));
        assertTrue("not seen", Wait.until(() -> ChatJobsTest.seen(chat, "are you there?") && ChatJobsTest.seen(chat, "call me")));
    }

    @Test
    public void voiceMessageRecordedWithTheChatsButtonReachesHerAndShowsInTheChat() {
        long her = UsersJobsTest.friend("voice");
        UsersService.sendText(her, "say something");
        MessageChatActivity chat = openRow(messagesTab(), her);
        talksToHer(chat, her);
        ListView list = ChatJobsTest.list(chat);
        assertTrue(Wait.until(() -> list.getAdapter().getItem(list.getAdapter().getCount() - 1) instanceof DtVoiceMessage));
    }

    @Test
    public void conversationWithOneSentTextIsListedWithItAsItsPreview() {
        long her = UsersJobsTest.friend("sent-preview");
        ActivityController<MainElrania> main = messagesTab();
        Tap.view(main.get().findViewById(IdRes.messages_first_list_compose_imageview));
        MessageComposeActivity compose = TestApp.launch(MessageComposeActivity.class, shadowOf(main.get()).getNextStartedActivity());
        main.pause();
        MessageChatActivity chat = ChatJobsTest.open(compose, String.valueOf(her));
        ChatJobsTest.type(chat, "see you at six");
        compose.finish();
        back(chat, main);
        assertTrue(Wait.until(() -> listed(main, her) != null));
        assertEquals("see you at six", listed(main, her).getLastMessage().getContent()); // its preview
    }

    @Test
    public void openingHerChatWithTwoUnreadTextsClearsItsCountAndTellsTheService() {
        long her = UsersJobsTest.friend("read");
        String id = String.valueOf(her);
        UsersService.sendText(her, "one");
        UsersService.sendText(her, "two");
        assertTrue(Wait.until(() -> Integer.valueOf(2).equals(UnreadManager.getInstance().getUnreadNum(id))));
        ActivityController<MainElrania> main = messagesTab();
        MessageChatActivity chat = openRow(main, her);
        ArrayList<String> read = new ArrayList<>();
        for (int i = 0; i < ChatJobsTest.list(chat).getAdapter().getCount(); i++) {
            DTMessage message = (DTMessage) ChatJobsTest.list(chat).getAdapter().getItem(i);
            if (message.getMsgType() == 1) {
                read.add(message.getMsgId());
            }
        }
        back(chat, main);
        assertEquals(0, (int) UnreadManager.getInstance().getUnreadNum(id));
        assertEquals(2, read.size());
        assertNotNull(GroupWithFriendJobsTest.onService("messages", "content", String.join(":", read)));
    }

    @Test
    public void chatSettingsOpenAndAFontSizeAndBackgroundChosenThereAreKeptAndShown() throws Exception {
        long her = UsersJobsTest.friend("settings");
        UsersService.sendText(her, "hi");
        MessageChatActivity chat = openRow(messagesTab(), her);
        MessageChatSettingActivity settings = GroupJobsTest.backgroundSettings(chat);
        String chosen = GroupJobsTest.pickBackground(settings);
        settings.onBackPressed(); // to the main panel
        settings.findViewById(IdRes.chat_setting_fontsize_layout).performClick();
        TestApp.idle(1);
        ListView sizes = SettingsJobsTest.firstList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        sizes.performItemClick(sizes.getChildAt(2), 2, 2);
        settings.onBackPressed();
        assertTrue(Wait.until(() -> ConversationManager2.getInstance().loadConversation(String.valueOf(her))
                .getReservedFloat() == ChatSettingMgr.textSizeLarge));
        shadowOf(chat).receiveResult(settings.getIntent(), Activity.RESULT_CANCELED, null); // back in the chat
        TestApp.idle(1);
        TextView hi = ChatJobsTest.shownRow(chat, ChatJobsTest.last(chat)).findViewById(R.id.chatting_content_tv);
        assertEquals("hi", hi.getText().toString());
        assertEquals(ChatSettingMgr.textSizeLarge, hi.getTextSize(), 0.01f);
        Drawable background = ChatJobsTest.list(chat).getBackground();
        assertTrue("background shown", background instanceof BitmapDrawable
                && shadowOf(((BitmapDrawable) background).getBitmap()).getDescription().contains(chosen));
    }

    @Test
    public void smsTypedInAnSmsChatFromAnOwnedNumberEndsFailedWithTheNoNetworkAnswer() {
        CreditsJobsTest.buyOnPayAsYouGo(CreditsJobsTest.withCredits(500));
        assertTrue("not owned", Wait.until(() -> GaldeRiaDataManager.getInstance().findItemByPhoneNumber(CreditsJobsTest.NUMBER) != null));
        ActivityController<MainElrania> main = messagesTab();
        Tap.view(main.get().findViewById(IdRes.messages_first_list_compose_imageview));
        MessageComposeActivity compose = TestApp.launch(MessageComposeActivity.class, shadowOf(main.get()).getNextStartedActivity());
        MessagingJobsTest.composeSms(compose, "+14155550167");
        MessageChatActivity chat = TestApp.launch(MessageChatActivity.class, shadowOf(compose).getNextStartedActivity());
        int shown = ChatJobsTest.list(chat).getAdapter().getCount();
        ChatJobsTest.type(chat, " ");
        assertEquals(shown, ChatJobsTest.list(chat).getAdapter().getCount()); // nothing sent
        ChatJobsTest.type(chat, "running late");
        DtSmsTextMessage sent = (DtSmsTextMessage) ChatJobsTest.last(chat);
        assertEquals("14155550167", sent.getConversationPhoneNumber());
        assertTrue("not failed", Wait.until(() -> ReconnectJobsTest.stored(sent) != null && ReconnectJobsTest.stored(sent).getMsgState() == 5));
        JSONObject sms = GroupWithFriendJobsTest.onService("sms", "msgId", sent.getMsgId());
        assertEquals(TpClientForJNI.ERR_NO_GATEWAY, sms.optInt("result"));
        assertTrue(Wait.until(() -> ChatJobsTest.shownRow(chat, sent) != null));
        assertEquals(View.VISIBLE, ChatJobsTest.shownRow(chat, sent).findViewById(R.id.cancel_warning_Button).getVisibility()); // the app's resend
    }

    /** The chat's voice button held for two seconds of the microphone: the talk reaches her. */
    static void talksToHer(MessageChatActivity chat, long her) {
        shadowOf(DTApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Tap.view(chat.findViewById(R.id.messages_chat_voice));
        // The microphone records on its own thread: the voice message goes out once two seconds are recorded.
        assertTrue("nothing recorded", Wait.until(() -> PushToTalkManager.getInstance().speakerSession != null
                && PushToTalkManager.getInstance().speakerSession.session.getRecordedDuration() > 2000));
        TestApp.idle(3);
        assertTrue("she heard nothing", Wait.until(() -> UsersService.talksHeard(her) == 1));
        Tap.view(chat.findViewById(R.id.messages_chat_voice)); // ends the talk
    }
}
