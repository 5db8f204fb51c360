package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import app.billing.Wait;
import app.conversation.ConversationManager;
import app.callhistory.db.DbMessageManager;
import app.core.ChatManager;
import app.core.FavoriteMessageManager;
import app.core.MessageUtil;
import app.group.GroupUtils;
import app.resources.IdRes;
import app.layouts.Tap;
import app.resources.StringIds;
import app.settings.AppConstants;
import app.users.UsersJobsTest;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.GaldeRiaGetActivity;
import me.elrania.app.im.activity.MessageChatActivity;
import me.elrania.app.im.activity.MessageComposeActivity;
import me.elrania.app.im.activity.MessageFavoriteListActivity;
import me.elrania.app.im.activity.MessageForwardActivity;
import me.elrania.app.im.activity.MessageSearchActivity;
import me.elrania.app.im.datatype.FavoriteMessage;
import me.elrania.app.im.activity.PushToChatActivity;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.view.MessageComposeSMSView;
import me.syvovik.app.im.datatype.message.DTMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The messaging jobs, from an activated app through the program's screens to the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessagingJobsTest {

    static final String PEER = "123456789012";

    static MessageComposeActivity openCompose() {
        DTApplication app = TestApp.activated();
        MessageComposeActivity screen = TestApp.launch(MessageComposeActivity.class, new Intent(app, MessageComposeActivity.class));
        TestApp.idle(1);
        return screen;
    }

    /** Types the number on the SMS page and presses its compose button. */
    static void composeSms(MessageComposeActivity screen, String number) {
        Tap.view(screen.allTab);
        TestApp.idle(1);
        MessageComposeSMSView sms = (MessageComposeSMSView) screen.smsView;
        firstEditText(sms.contactPicker).setText(number);
        TestApp.idle(1);
        assertTrue("no compose button", Wait.until(() -> sms.composeButton.getVisibility() == View.VISIBLE));
        Tap.view(sms.composeButton);
        TestApp.idle(1);
    }

    static EditText firstEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the chat with PEER the way the compose screen does. */
    public static MessageChatActivity openChat() {
        MessageComposeActivity compose = openCompose();
        ChatManager.getInstance().changeViewToChat(PEER, compose);
        Intent next = shadowOf(compose).getNextStartedActivity();
        assertEquals(MessageChatActivity.class.getName(), next.getComponent().getClassName());
        return TestApp.launch(MessageChatActivity.class, next);
    }

    @Test
    public void smsToAForeignNumberWithoutGatewayFailsWithTheAppsMessage() {
        TelephonyManager phone = (TelephonyManager) DTApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimCountryIso("fr");
        composeSms(openCompose(), "+33612345678");
        assertTrue(Wait.until(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(DTApplication.getInstance().getString(StringIds.prepare_sms_chat_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smsToAUsNumberWithoutPrivateNumberOffersOne() {
        MessageComposeActivity screen = openCompose();
        composeSms(screen, "+14155550123");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(GaldeRiaGetActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A text message in the open chat (sent first when asked), and the long-press menu item picked on it. */
    public static DTMessage pickFromMenu(MessageChatActivity chat, String text, boolean sent, int item) {
        DTMessage message = MessageUtil.createTextMessage(text, false, PEER);
        if (sent) {
            ChatManager.getInstance().sendMessage(message);
        }
        ChatManager.getInstance().addMessageToChat(message, true);
        chat.showMessageMenu(message, 0);
        pick(ShadowAlertDialog.getLatestAlertDialog(), item);
        return message;
    }

    /** Touches the item at this position of the shown menu. */
    public static void pick(AlertDialog menu, int item) {
        Tap.view(GroupJobsTest.row(menu.getListView(), item));
    }

    @Test
    public void chatOpensWithItsConversationAndResendDeliversTheMessage() {
        MessageChatActivity chat = openChat();
        assertNotNull(chat.conversation);
        assertEquals(PEER, chat.conversation.getConversationId());
        DTMessage message = pickFromMenu(chat, "hello there", false, 2);
        assertTrue("not delivered", Wait.until(() -> message.getMsgState() == 7));
    }

    @Test
    public void savedMessageIsAmongTheFavorites() {
        DTMessage message = pickFromMenu(openChat(), "keep this", true, 3);
        assertTrue(Wait.until(() -> FavoriteMessageManager.getInstance().isFavorite(message)));
    }

    @Test
    public void recalledMessageIsMarkedRecalledInTheChatHistory() {
        DTMessage message = pickFromMenu(openChat(), "take it back", true, 4);
        assertTrue(Wait.until(() -> {
            DTMessage stored = DbMessageManager.getLastMessageBySender(message.getSenderId(), message.getMsgId());
            return stored != null && stored.getMsgType() == 1048602;
        }));
    }

    /** With the main screen not up, the push hands the chat to it to open. */
    @Test
    public void pushOpensTheChatItNamesThroughTheMainScreen() {
        DTApplication app = TestApp.activated();
        PushToChatActivity push = TestApp.launch(PushToChatActivity.class, new Intent(app, PushToChatActivity.class).putExtra("conid", PEER));
        TestApp.idle(2);
        Intent next = shadowOf(push).getNextStartedActivity();
        assertEquals(AppConstants.mainActivityClass.getName(), next.getComponent().getClassName());
        assertEquals("pushToChat", next.getStringExtra("message"));
        assertEquals(PEER, ChatManager.getInstance().getCurrentConversationUserId());
        assertTrue(push.isFinishing());
    }

    /** The favorites screen, in edit mode with the saved message selected. */
    public static MessageFavoriteListActivity selectFavorite(DTMessage saved) {
        MessageFavoriteListActivity favorites = TestApp.launch(MessageFavoriteListActivity.class,
                new Intent(DTApplication.getInstance(), MessageFavoriteListActivity.class));
        assertTrue(Wait.until(() -> favorites.adapter.getCount() > 0));
        Tap.view(favorites.editButton);
        for (int row = 0; row < favorites.adapter.getCount(); row++) {
            if (((FavoriteMessage) favorites.adapter.getItem(row)).msg.getMsgId().equals(saved.getMsgId())) {
                Tap.view(GroupJobsTest.row(favorites.favoriteList, row));
            }
        }
        TestApp.idle(1);
        return favorites;
    }

    @Test
    public void favoriteRemovedFromTheFavoritesListIsNoLongerAFavorite() {
        DTMessage saved = pickFromMenu(openChat(), "not for long", true, 3);
        assertTrue(Wait.until(() -> FavoriteMessageManager.getInstance().isFavorite(saved)));
        MessageFavoriteListActivity favorites = selectFavorite(saved);
        Tap.word(favorites.getWindow().getDecorView(), favorites.getString(StringIds.delete));
        GroupJobsTest.clickInDialog(favorites.getString(StringIds.delete));
        assertTrue(Wait.until(() -> !FavoriteMessageManager.getInstance().isFavorite(saved)));
    }

    @Test
    public void favoriteForwardedByTextListsThePhonesContacts() {
        DTMessage saved = pickFromMenu(openChat(), "by text", true, 3);
        assertTrue(Wait.until(() -> FavoriteMessageManager.getInstance().isFavorite(saved)));
        MessageFavoriteListActivity favorites = selectFavorite(saved);
        Tap.word(favorites.getWindow().getDecorView(), favorites.getString(StringIds.forward));
        MessageForwardActivity forward = TestApp.launch(MessageForwardActivity.class, shadowOf(favorites).getNextStartedActivity());
        Tap.word(forward.getWindow().getDecorView(), forward.getString(StringIds.sms_msg));
        assertTrue(Wait.until(forward.systemList::isDataLoaded));
        assertTrue(forward.systemList.isShown() && !forward.appContactsList.isShown());
    }

    @Test
    public void searchFindsASentMessageByAWordInIt() {
        DTMessage sent = pickFromMenu(openChat(), "meet at noon", true, 6);
        MessageSearchActivity search = TestApp.launch(MessageSearchActivity.class, new Intent(DTApplication.getInstance(), MessageSearchActivity.class));
        assertEquals(search.getString(StringIds.search), String.valueOf(search.searchEdit.getHint()));
        Tap.view(search.searchEdit);
        search.searchEdit.setText("noon");
        assertTrue(Wait.until(() -> {
            for (int row = 0; row < search.searchAdapter.getCount(); row++) {
                Object item = search.searchAdapter.getItem(row);
                if (item instanceof DTMessage && ((DTMessage) item).getMsgId().equals(sent.getMsgId())) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void theComposeTabsWordsStandApart() {
        MessageComposeActivity screen = openCompose();
        UsersJobsTest.apart(screen.elraniaTab, screen.allTab);
    }
}
