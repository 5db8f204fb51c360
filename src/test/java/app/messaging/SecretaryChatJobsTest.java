package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import app.account.DialogsClosed;
import app.billing.CreditsJobsTest;
import app.billing.PortInJobsTest;
import app.billing.PortResultJobsTest;
import app.billing.Wait;
import app.resources.DrawableRes;
import app.resources.R;
import me.elrania.app.im.activity.GaldeRiaConditionsActivity;
import me.elrania.app.im.activity.GaldeRiaSettingActivity;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.activity.MessageChatActivity;
import me.elrania.app.im.activity.TransferGVNumberStateActivity;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.secretary.UtilSecretary;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.tp.NumbersService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The secretary's notices, read in its chat opened from the messages tab. */
@RunWith(RobolectricTestRunner.class)
public class SecretaryChatJobsTest extends DialogsClosed {

    static MessageChatActivity secretarysChat() {
        ActivityController<MainElrania> main = TabChatJobsTest.messagesTab();
        ListView tab = TabChatJobsTest.list(main);
        assertTrue(Wait.until(() -> MessagesTabJobsTest.row(tab, UtilSecretary.SECRETARY_ID) >= 0));
        MessagesTabJobsTest.tapRow(tab, UtilSecretary.SECRETARY_ID);
        return TestApp.launch(MessageChatActivity.class, shadowOf(main.get()).getNextStartedActivity());
    }

    /** The row the chat lays out for its newest notice of this type and number. */
    static View notice(MessageChatActivity chat, int type, String number) {
        ListView list = ChatJobsTest.list(chat);
        for (int i = list.getAdapter().getCount() - 1; i >= 0; i--) {
            DTMessage message = (DTMessage) list.getAdapter().getItem(i);
            View row = message.getMsgType() == type ? list.getAdapter().getView(i, null, list) : null;
            TextView text = row == null ? null : row.findViewById(R.id.chatting_content_tv);
            if (text != null && text.getText().toString().replaceAll("\\D", "").contains(number.substring(1))) {
                return row;
            }
        }
        return null;
    }

    /** Taps the notice's link; what it opened, or null. */
    static String tapLink(MessageChatActivity chat, View row) {
        TextView text = row.findViewById(R.id.chatting_content_tv);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        links[0].onClick(text);
        Intent next = shadowOf(chat).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void portInNoticesArePendingFailedAndCompletedEachWithItsNumberAndLink() throws Exception {
        String refused = "12125550142", completed = "15125550163";
        PortInJobsTest.asked(refused);
        PortResultJobsTest.nextLogin(() -> assertTrue(NumbersService.carrierRefusesPortIn(refused)));
        MessageChatActivity chat = secretarysChat();
        assertTrue("no failed notice", Wait.until(() -> notice(chat, 318, refused) != null));
        assertEquals(TransferGVNumberStateActivity.class.getName(), tapLink(chat, notice(chat, 10100, refused)));
        assertEquals(TransferGVNumberStateActivity.class.getName(), tapLink(chat, notice(chat, 318, refused)));

        PortInJobsTest.asked(completed);
        PortResultJobsTest.nextLogin(() -> assertTrue(NumbersService.carrierCompletesPortIn(completed)));
        MessageChatActivity again = secretarysChat();
        assertTrue("no completed notice", Wait.until(() -> notice(again, 317, completed) != null));
        assertNull(tapLink(again, notice(again, 10100, completed))); // no longer pending: the link leads nowhere
        assertEquals(GaldeRiaSettingActivity.class.getName(), tapLink(again, notice(again, 317, completed)));
    }

    @Test
    public void aBoughtNumbersNoticeIsSeenWithItsIconAndItsLinkOpensTheNumbersConditions() {
        CreditsJobsTest.buyOnPayAsYouGo(CreditsJobsTest.withCredits(500));
        MessageChatActivity chat = secretarysChat();
        assertTrue("no notice", Wait.until(() -> notice(chat, 535, CreditsJobsTest.NUMBER) != null));
        String words = ((TextView) notice(chat, 535, CreditsJobsTest.NUMBER).findViewById(R.id.chatting_content_tv)).getText().toString();
        assertTrue("the notice is not seen", Wait.until(() -> ChatJobsTest.seen(chat, words)));
        ImageView icon = notice(chat, 535, CreditsJobsTest.NUMBER).findViewById(R.id.imageview_secretary_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(DrawableRes.icon_chat_dingtonenumber, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(GaldeRiaConditionsActivity.class.getName(), tapLink(chat, notice(chat, 535, CreditsJobsTest.NUMBER)));
    }
}
