package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.ListView;
import android.widget.TextView;
import app.account.DialogsClosed;
import app.billing.Wait;
import app.layouts.Tap;
import app.ptt.PushToTalkManager;
import app.resources.R;
import app.users.UsersJobsTest;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.activity.MessageChatActivity;
import me.elrania.app.im.activity.MessageForwardActivity;
import me.elrania.app.im.datatype.ContactAndGroupModel;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.tp.UsersService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The chat's bubbles: a tap plays a voice message, the long-press menu's Forward reaches another friend. */
@RunWith(RobolectricTestRunner.class)
public class ChatBubbleJobsTest extends DialogsClosed {

    /** The chat with her, opened from the messages tab once her text is listed there. */
    static MessageChatActivity chatWith(long her, String text) {
        UsersService.sendText(her, text);
        return TabChatJobsTest.openRow(TabChatJobsTest.messagesTab(), her);
    }

    /** The list's row of the message with this id, or -1. */
    static int row(MessageChatActivity chat, String msgId) {
        ListView list = ChatJobsTest.list(chat);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (msgId.equals(((DTMessage) list.getAdapter().getItem(i)).getMsgId())) {
                return i;
            }
        }
        return -1;
    }

    /** Touches the bubble of the list's row where the chat shows it. */
    static void tap(MessageChatActivity chat, int row) {
        DTMessage message = (DTMessage) ChatJobsTest.list(chat).getAdapter().getItem(row);
        assertTrue("not shown", Wait.until(() -> ChatJobsTest.shownRow(chat, message) != null));
        Tap.view(ChatJobsTest.shownRow(chat, message).findViewById(R.id.chatting_bg_pop));
    }

    /** The machine plays no sound: Robolectric's player is told each voice file is a three-second clip. */
    static void clipsPlay() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    static boolean playing(DTMessage voice) {
        return PushToTalkManager.getInstance().isVoiceMessagePlaying(voice.getMsgId(), voice.getSenderId());
    }

    /** Her talk's bubble, once its voice data is ready, plays when tapped. */
    static void playsWhenTapped(MessageChatActivity chat, String id) {
        assertTrue("not ready", Wait.until(() -> row(chat, id) >= 0
                && ((DtVoiceMessage) ChatJobsTest.list(chat).getAdapter().getItem(row(chat, id))).isVoiceMessageDataReady()));
        DtVoiceMessage voice = (DtVoiceMessage) ChatJobsTest.list(chat).getAdapter().getItem(row(chat, id));
        assertFalse(playing(voice));
        tap(chat, row(chat, id));
        assertTrue("not played", Wait.until(() -> playing(voice)));
    }

    @Test
    public void herTwoTalksOfDifferentLengthsEachPlayWhenTapped() {
        long her = UsersJobsTest.friend("talks-tapped");
        MessageChatActivity chat = chatWith(her, "listen");
        clipsPlay();
        for (int millis : new int[]{1200, 2600}) {
            playsWhenTapped(chat, UsersService.talk(her, millis));
        }
    }

    @Test
    public void herTwoTalksWhileHerChatIsClosedEachPlayWhenTappedOnceItIsOpened() {
        long her = UsersJobsTest.friend("talks-closed");
        UsersService.sendText(her, "listen later");
        ActivityController<MainElrania> main = TabChatJobsTest.messagesTab();
        String[] ids = {UsersService.talk(her, 1400), UsersService.talk(her, 2200)};
        TestApp.idle(2);
        MessageChatActivity chat = TabChatJobsTest.openRow(main, her);
        clipsPlay();
        for (String id : ids) {
            playsWhenTapped(chat, id);
        }
    }

    @Test
    public void herTalkPlayedInHerOpenChatStillPlaysOnceTheChatIsOpenedAgain() {
        long her = UsersJobsTest.friend("talk-reopened");
        UsersService.sendText(her, "listen");
        ActivityController<MainElrania> main = TabChatJobsTest.messagesTab();
        MessageChatActivity chat = TabChatJobsTest.openRow(main, her);
        clipsPlay();
        String id = UsersService.talk(her, 1800);
        playsWhenTapped(chat, id);
        TabChatJobsTest.back(chat, main);
        playsWhenTapped(TabChatJobsTest.openRow(main, her), id);
    }

    @Test
    public void voiceMessageSentFromTheChatPlaysWhenTapped() {
        long her = UsersJobsTest.friend("sent-tapped");
        MessageChatActivity chat = chatWith(her, "say something");
        TabChatJobsTest.talksToHer(chat, her);
        clipsPlay();
        ListView list = ChatJobsTest.list(chat);
        assertTrue(Wait.until(() -> list.getAdapter().getItem(list.getAdapter().getCount() - 1) instanceof DtVoiceMessage));
        DTMessage sent = (DTMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
        tap(chat, list.getAdapter().getCount() - 1);
        assertTrue(Wait.until(() -> playing(sent)));
    }

    /** Long-presses the chat's last row and picks Forward: the forward screen it opens. */
    static MessageForwardActivity forwardLast(MessageChatActivity chat) {
        shadowOf(DTApplication.getInstance()).grantPermissions(Manifest.permission.READ_CONTACTS); // the contacts guide passes
        ListView list = ChatJobsTest.list(chat);
        int last = list.getAdapter().getCount() - 1;
        assertTrue("no menu", list.getAdapter().getView(last, null, list).findViewById(R.id.chatting_bg_pop).performLongClick());
        MessagingJobsTest.pick(ShadowAlertDialog.getLatestAlertDialog(), 1); // "forward"
        return TestApp.launch(MessageForwardActivity.class, shadowOf(chat).getNextStartedActivity());
    }

    /** Her text with an emoji the app has no picture for shows in its bubble as she wrote it. */
    @Test
    public void herTextWithAnEmojiShowsWholeInItsBubble() {
        long her = UsersJobsTest.friend("emoji-bubble");
        MessageChatActivity chat = chatWith(her, "see you \uD83D\uDE00");
        ListView list = ChatJobsTest.list(chat);
        DTMessage text = (DTMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
        assertTrue("not shown", Wait.until(() -> ChatJobsTest.shownRow(chat, text) != null));
        TextView bubble = ChatJobsTest.shownRow(chat, text).findViewById(R.id.chatting_content_tv);
        assertEquals("see you \uD83D\uDE00", bubble.getText().toString());
    }

    @Test
    public void textForwardedFromTheMessageMenuReachesTheOtherFriend() {
        long ann = UsersJobsTest.friend("menu-forward-from");
        long bob = UsersJobsTest.friend("menu-forward-to");
        MessageChatActivity chat = chatWith(ann, "pass this on");
        MessageForwardActivity forward = forwardLast(chat);
        assertTrue(Wait.until(forward.appContactsList::isDataLoaded));
        ListView targets = forward.appContactsList.listView;
        for (int row = 0; row < forward.appContactsList.adapter.getCount(); row++) {
            Object item = forward.appContactsList.adapter.getItem(row);
            if (item instanceof ContactAndGroupModel && ((ContactAndGroupModel) item).contactModel != null
                    && ((ContactAndGroupModel) item).contactModel.getUserId() == bob) {
                Tap.view(GroupJobsTest.row(targets, row));
            }
        }
        Tap.view(forward.findViewById(R.id.forward_users_send));
        assertTrue("not received", Wait.until(() -> UsersService.textsReceived(bob).contains("pass this on")));
    }

    @Test
    public void forwardWithNobodyPickedSendsNothing() {
        long ann = UsersJobsTest.friend("menu-forward-none");
        MessageChatActivity chat = chatWith(ann, "keep it here");
        MessageForwardActivity forward = forwardLast(chat);
        assertTrue(Wait.until(forward.appContactsList::isDataLoaded));
        Tap.view(forward.findViewById(R.id.forward_users_send));
        TestApp.idle(1);
        assertTrue(forward.isFinishing());
        assertNull(GroupWithFriendJobsTest.onService("messages", "content", "keep it here"));
    }
}
