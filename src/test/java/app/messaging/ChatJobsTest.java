package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import app.billing.Wait;
import app.conversation.ConversationManager;
import app.core.ChatManager;
import app.core.DownloaderMgr;
import app.core.GroupManager;
import app.layouts.Tap;
import app.resources.R;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.ContactGroupEditActivity;
import me.elrania.app.im.activity.MessageChatActivity;
import me.elrania.app.im.activity.MessageChatGroupInfoActivity;
import me.elrania.app.im.activity.MessageComposeActivity;
import me.elrania.app.im.activity.MessageSearchActivity;
import me.elrania.app.im.datatype.message.DtImageMessage;
import me.elrania.app.im.datatype.message.DtSmsTextMessage;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat screen: its stored history, its redraws on the events, search highlight, SMS and picture sends. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {


    /** Opens the chat with user the way the compose screen does. */
    static MessageChatActivity open(MessageComposeActivity compose, String user) {
        ChatManager.getInstance().changeViewToChat(user, compose);
        return TestApp.launch(MessageChatActivity.class, shadowOf(compose).getNextStartedActivity());
    }

    /** Touches the input, which shows its hint, types the text and touches Send. */
    static void type(MessageChatActivity chat, String text) {
        EditText input = chat.findViewById(R.id.messages_chat_input);
        Tap.view(input);
        assertEquals(chat.getString(R.string.message_content), String.valueOf(input.getHint()));
        input.setText(text);
        Tap.view(chat.findViewById(R.id.messages_chat_send));
    }

    /** Whether the window shows these words whole: shown, sized and inside the window. */
    static boolean seen(Activity screen, String words) {
        return Tap.whole(Tap.find(screen.getWindow().getDecorView(), words));
    }

    static ListView list(MessageChatActivity chat) {
        return chat.findViewById(R.id.messages_chat_list);
    }

    /** The texts (type 1) the chat's list holds, in order. */
    static ArrayList<String> texts(MessageChatActivity chat) {
        ArrayList<String> texts = new ArrayList<>();
        for (int i = 0; i < list(chat).getAdapter().getCount(); i++) {
            DTMessage message = (DTMessage) list(chat).getAdapter().getItem(i);
            if (message.getMsgType() == 1) {
                texts.add(message.getContent());
            }
        }
        return texts;
    }

    /** The row the list shows on screen for the message, or null. */
    static View shownRow(MessageChatActivity chat, DTMessage message) {
        ListView list = list(chat);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getAdapter().getItem(list.getFirstVisiblePosition() + i) == message) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static DTMessage last(MessageChatActivity chat) {
        return ChatManager.getInstance().getLastMessage();
    }

    @Test
    public void eachChatShowsItsOwnStoredHistoryWhenReopenedAfterARestart() {
        MessageComposeActivity compose = MessagingJobsTest.openCompose();
        MessageChatActivity first = open(compose, "123456789021");
        type(first, "one");
        type(first, "two");
        type(open(compose, "123456789022"), "three");
        TestApp.idle(1);
        ChatManager.getInstance().clearMessages();  // what a restart loses
        assertEquals(java.util.Arrays.asList("one", "two"), texts(open(compose, "123456789021")));
        assertEquals(java.util.Arrays.asList("three"), texts(open(compose, "123456789022")));
    }

    @Test
    public void sentTextRowTurnsDeliveredWithoutReopening() {
        MessageChatActivity chat = MessagingJobsTest.openChat();
        ArrayList<Integer> redrawnAt = new ArrayList<>();
        list(chat).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redrawnAt.add(last(chat) == null ? -1 : last(chat).getMsgState());
            }
        });
        type(chat, "are you there");
        DTMessage sent = last(chat);
        assertTrue(Wait.until(() -> redrawnAt.contains(7) && shownRow(chat, sent) != null));
        assertEquals(View.GONE, shownRow(chat, sent).findViewById(R.id.chatting_progressBar).getVisibility());
    }

    @Test
    public void textFromAnotherUserShowsAtOnceInItsOpenChat() {
        MessageChatActivity chat = MessagingJobsTest.openChat();
        DTMessage in = new DTMessage();
        in.setMsgType(1);
        in.setMsgId("77001");
        in.setSenderId(MessagingJobsTest.PEER);
        in.setConversationId(MessagingJobsTest.PEER);
        in.setConversationUserId(MessagingJobsTest.PEER);
        in.setContent("hello from the other side");
        in.setMsgTimestamp(System.currentTimeMillis());
        TpClient.getInstance().onMessageIn(in);
        assertTrue(Wait.until(() -> shownRow(chat, ChatManager.getInstance().getMessageBySenderAndId(MessagingJobsTest.PEER, "77001")) != null));
        View row = shownRow(chat, ChatManager.getInstance().getMessageBySenderAndId(MessagingJobsTest.PEER, "77001"));
        assertEquals("hello from the other side", ((TextView) row.findViewById(R.id.chatting_content_tv)).getText().toString());
    }

    @Test
    public void searchResultOpensItsChatAtItsMessage() {
        MessageChatActivity chat = MessagingJobsTest.openChat();
        type(chat, "meet at noon");
        DTMessage wanted = last(chat);
        for (int i = 0; i < 21; i++) {
            type(chat, "later " + i);
        }
        MessageSearchActivity search = TestApp.launch(MessageSearchActivity.class, new Intent(DTApplication.getInstance(), MessageSearchActivity.class));
        search.searchEdit.setText("noon");
        int[] row = {-1};
        assertTrue(Wait.until(() -> {
            for (int i = 0; i < search.searchAdapter.getCount(); i++) {
                Object item = search.searchAdapter.getItem(i);
                if (item instanceof DTMessage && ((DTMessage) item).getMsgId().equals(wanted.getMsgId())) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        }));
        DTMessage found = (DTMessage) search.searchAdapter.getItem(row[0]);
        search.searchItemClickListener.onItemClick(null, null, row[0], row[0]);
        MessageChatActivity opened = TestApp.launch(MessageChatActivity.class, shadowOf(search).getNextStartedActivity());
        TestApp.idle(0);
        DTMessage shown = (DTMessage) list(opened).getAdapter().getItem(list(opened).getFirstVisiblePosition());
        assertEquals(found.getMsgSqlId(), shown.getMsgSqlId());
    }

    @Test
    public void searchFindsAWordOnTheSecondLineOfAMessage() {
        MessageChatActivity chat = MessagingJobsTest.openChat();
        type(chat, "see you\nat noon");
        DTMessage wanted = last(chat);
        MessageSearchActivity search = TestApp.launch(MessageSearchActivity.class, new Intent(DTApplication.getInstance(), MessageSearchActivity.class));
        search.searchEdit.setText("noon");
        assertTrue(Wait.until(() -> {
            for (int i = 0; i < search.searchAdapter.getCount(); i++) {
                Object item = search.searchAdapter.getItem(i);
                if (item instanceof DTMessage && ((DTMessage) item).getMsgId().equals(wanted.getMsgId())) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void smsConversationTextGoesThroughTheSmsPath() {
        MessageComposeActivity compose = MessagingJobsTest.openCompose();
        ChatManager.getInstance().startSmsChat(compose, "", "+14155550123");
        MessageChatActivity chat = TestApp.launch(MessageChatActivity.class, shadowOf(compose).getNextStartedActivity());
        type(chat, "sms hello");
        DTMessage sent = last(chat);
        assertTrue(sent instanceof DtSmsTextMessage);
        assertEquals("14155550123", ((DtSmsTextMessage) sent).getConversationPhoneNumber());
        TestApp.idle(2);  // the SMS path reports a send without a gateway failed after a second
        assertTrue(Wait.until(() -> ReconnectJobsTest.stored(sent) != null && ReconnectJobsTest.stored(sent).getMsgState() == 5));
    }

    @Test
    public void groupChatOpensItsInfoScreen() {
        ContactGroupEditActivity editor = GroupJobsTest.createGroup("Info");
        GroupManager.getInstance().removeGroupListener(editor);
        String id = String.valueOf(GroupJobsTest.group(editor).getGroupId());
        assertTrue(Wait.until(() -> ConversationManager.getInstance().getConversationById(id) != null));
        MessageChatActivity chat = TestApp.launch(MessageChatActivity.class, new Intent(DTApplication.getInstance(), MessageChatActivity.class)
                .putExtra(MessageChatActivity.EXTRA_CONVERSATION_ID, id));
        Tap.view(chat.findViewById(R.id.messages_chat_group_info));
        Intent info = shadowOf(chat).getNextStartedActivity();
        assertEquals(MessageChatGroupInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(id, info.getStringExtra("ConversationId"));
    }

    @Test
    public void pickedPictureIsUploadedToTheContentStoreAndSent() throws Exception {
        MessageChatActivity chat = MessagingJobsTest.openChat();
        File picture = new File(chat.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Tap.view(chat.findViewById(R.id.messages_chat_picture));
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        DtSharingContentMessage sent = (DtSharingContentMessage) last(chat);
        assertNotNull(sent.getBigClipPath());
        assertTrue(Wait.until(() -> sent.getBigClipId() != 0 && sent.getMsgState() == 7));
    }

    /** A picture whose content the store does not hold fails to download and is then no longer downloading, so a tap starts it again. */
    @Test
    public void pictureWhoseDownloadFailedIsNoLongerDownloading() {
        TestApp.activated();
        DtImageMessage picture = new DtImageMessage();
        picture.setMsgId("lost-picture");
        picture.setSenderId("4001");
        picture.setConversationUserId("4001");
        picture.setBigClipId(987654321L);
        picture.setBigClipSize(2048);
        DownloaderMgr.getInstance().startDownload(picture);
        assertTrue(DownloaderMgr.getInstance().isDownloading(picture));
        assertTrue(Wait.until(() -> !DownloaderMgr.getInstance().isDownloading(picture)));
    }
}
