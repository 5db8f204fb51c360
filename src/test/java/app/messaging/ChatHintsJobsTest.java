package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import app.account.DialogsClosed;
import app.billing.Wait;
import app.core.ChatManager;
import app.layouts.HeadImageTest;
import app.layouts.Tap;
import app.resources.R;
import app.resources.StringIds;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.activity.MessageChatActivity;
import me.elrania.app.im.activity.MessageComposeActivity;
import me.elrania.app.im.secretary.UtilSecretary;
import me.syvovik.app.im.datatype.message.DTMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The chat list's hints over the messages it loaded, and the secretary's welcome bubble. */
@RunWith(RobolectricTestRunner.class)
public class ChatHintsJobsTest extends DialogsClosed {

    /** The texts of every text view the list shows, its rows' insides included. */
    static void shownTexts(View view, ArrayList<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shownTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** How many spinners the view shows, its insides included. */
    static int spinners(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return 0;
        }
        int shown = view instanceof ProgressBar ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown += spinners(((ViewGroup) view).getChildAt(i));
        }
        return shown;
    }

    @Test
    public void reopenedChatShowsTheLoadHintWhichLoadsTheEarlierMessages() throws Exception {
        MessageComposeActivity compose = MessagingJobsTest.openCompose();
        ChatManager.getInstance().changeViewToChat(MessagingJobsTest.PEER, compose);
        ActivityController<MessageChatActivity> first = Robolectric.buildActivity(MessageChatActivity.class,
                shadowOf(compose).getNextStartedActivity()).setup();
        for (int i = 0; i < 21; i++) {
            ChatJobsTest.type(first.get(), "text " + i);
        }
        TestApp.idle(1);
        first.pause().stop().destroy();
        MessageChatActivity chat = ChatJobsTest.open(compose, MessagingJobsTest.PEER); // reads the newest 20
        ListView list = ChatJobsTest.list(chat);
        list.setSelection(0);
        assertTrue(Wait.until(() -> ChatJobsTest.shownRow(chat, (DTMessage) list.getAdapter().getItem(0)) != null));
        TextView hint = ChatJobsTest.shownRow(chat, (DTMessage) list.getAdapter().getItem(0)).findViewById(R.id.chat_unload_num);
        assertEquals(chat.getString(StringIds.messages_chat_unload_hint, 20), hint.getText().toString());
        ArrayList<String> shown = new ArrayList<>();
        shownTexts(list, shown);
        assertTrue(shown.toString(), shown.stream().noneMatch(text -> text.matches("\\d+#\\d+")));
        assertTrue(shown.toString(), !shown.contains(chat.getString(StringIds.messages_chat_call_report))); // no stray button
        assertEquals(0, spinners(list)); // the hint and the texts: nothing loads
        Tap.view(hint);
        TestApp.idle(0);
        assertEquals(Arrays.asList("text 0", "text 1"), ChatJobsTest.texts(chat).subList(0, 2));
        assertEquals(21, ChatJobsTest.texts(chat).size());
        File picture = new File(chat.getFilesDir(), "sent.png");
        HeadImageTest.writePicture(picture, Color.BLUE);
        Tap.view(chat.findViewById(R.id.messages_chat_picture));
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        int sending = list.getAdapter().getCount() - 1; // its row while it uploads
        assertEquals(1, spinners(list.getAdapter().getView(sending, null, list)));
    }

    @Test
    public void secretarysChatShowsItsWelcomeText() {
        TestApp.activated();
        ActivityController<MainElrania> main = TabChatJobsTest.messagesTab();
        ListView tab = TabChatJobsTest.list(main);
        assertTrue(Wait.until(() -> MessagesTabJobsTest.row(tab, UtilSecretary.SECRETARY_ID) >= 0));
        MessagesTabJobsTest.tapRow(tab, UtilSecretary.SECRETARY_ID);
        MessageChatActivity chat = TestApp.launch(MessageChatActivity.class, shadowOf(main.get()).getNextStartedActivity());
        DTMessage welcome = ChatJobsTest.last(chat);
        assertEquals(10001, welcome.getMsgType());
        assertTrue(Wait.until(() -> ChatJobsTest.shownRow(chat, welcome) != null));
        TextView text = ChatJobsTest.shownRow(chat, welcome).findViewById(R.id.msg_secretary_welcome_text);
        assertEquals(chat.getString(StringIds.secretary_welcome_text), text.getText().toString());
        assertEquals(0, spinners(ChatJobsTest.shownRow(chat, welcome)));
    }
}
