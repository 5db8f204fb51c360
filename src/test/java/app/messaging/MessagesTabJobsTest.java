package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import app.core.AppInfo;
import me.elrania.app.im.activity.MessageComposeActivity;
import android.content.Intent;
import app.settings.AppConstants;
import me.elrania.app.im.manager.DTApplication;
import app.billing.Wait;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.conversation.ConversationManager2;
import app.core.UnreadManager;
import app.core.MessageUtil;
import app.dialog2.CustomDialog;
import me.syvovik.app.im.datatype.message.DTMessage;
import app.resources.IdRes;
import app.layouts.Tap;
import app.resources.R;
import app.resources.StringIds;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.activity.DTSearchActivity;
import me.syvovik.app.im.tp.UsersService;
import app.account.MoreSettingsJobsTest;
import app.users.UsersJobsTest;
import org.robolectric.android.controller.ActivityController;
import me.elrania.app.im.secretary.UtilSecretary;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen's messages tab: what its long-press menu does to a conversation. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTabJobsTest {

    @Before
    public void clearDialogQueue() {
        CustomDialog.queue.clear();
    }

    /** A message received from PEER, then the messages tab with its conversation listed. */
    static ListView messagesTab() {
        DTApplication app = TestApp.activated();
        DTMessage received = MessageUtil.createTextMessage("on the list", false, MessagingJobsTest.PEER);
        received.setSenderId(MessagingJobsTest.PEER);
        received.setIsRead(0);
        ConversationManager.getInstance().handleMessage(received);
        assertTrue(Wait.until(() -> ConversationManager.getInstance().getConversationById(MessagingJobsTest.PEER) != null));
        MainElrania main = TestApp.launch(AppConstants.mainActivityClass.asSubclass(MainElrania.class),
                new Intent(app, AppConstants.mainActivityClass));
        Tap.view(main.findViewById(R.id.MessagesLayout));
        return (ListView) main.findViewById(IdRes.messages_first_list_listview);
    }

    /** Long-presses PEER's row and picks the menu item with this text. */
    static void pickOnPeer(ListView list, int label) {
        int row = row(list, MessagingJobsTest.PEER);
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        clickInNewestDialog(list.getContext().getString(label));
    }

    /** The list's row of this conversation, -1 when it is not listed. */
    static int row(ListView list, String conversationId) {
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            Object item = list.getAdapter().getItem(row);
            if (item instanceof Conversation && conversationId.equals(((Conversation) item).getConversationId())) {
                return row;
            }
        }
        return -1;
    }

    /** The row of this conversation as the list shows it, or null when it is not on screen. */
    static View shownRow(ListView list, String conversationId) {
        return list.getChildAt(row(list, conversationId) - list.getFirstVisiblePosition());
    }

    /**
     * Touches the conversation's row, once the screen has been drawn for a second as a device draws
     * it: a drawn frame ends the list's slide under the search box, which else takes the touch.
     */
    static void tapRow(ListView list, String conversationId) {
        Tap.drawn(list.getRootView());
        Tap.view(shownRow(list, conversationId));
    }

    /** Clicks the item or button with this text in the newest queued dialog, shown or waiting its turn. */
    static void clickInNewestDialog(String text) {
        CustomDialog dialog = CustomDialog.queue.lastElement();
        ListView items = dialog.getBuilder().listView;
        for (int row = 0; items != null && row < items.getAdapter().getCount(); row++) {
            if (text.contentEquals(String.valueOf(items.getAdapter().getItem(row)))) {
                items.performItemClick(null, row, row);
                return;
            }
        }
        assertTrue("no dialog offers " + text, GroupJobsTest.clickText(dialog.getWindow().getDecorView(), text));
    }

    @Test
    public void deletedConversationLeavesTheMessagesTab() {
        ListView list = messagesTab();
        pickOnPeer(list, StringIds.menu_all_msg);
        clickInNewestDialog(list.getContext().getString(StringIds.yes));
        Conversation peer = ConversationManager.getInstance().getConversationById(MessagingJobsTest.PEER);
        assertTrue(Wait.until(() -> peer.getLastMessage() == null));
        assertNull(ConversationManager2.queryLatestMessage(MessagingJobsTest.PEER));
    }

    @Test
    public void markedAsReadConversationHasNoUnreadLeft() {
        ListView list = messagesTab();
        assertTrue(UnreadManager.getInstance().getUnreadNum(MessagingJobsTest.PEER) > 0);
        pickOnPeer(list, StringIds.mark_as_read);
        assertTrue(Wait.until(() -> UnreadManager.getInstance().getUnreadNum(MessagingJobsTest.PEER) == 0));
    }

    @Test
    public void conversationStuckOnTopLeadsTheList() {
        ListView list = messagesTab();
        pickOnPeer(list, StringIds.chat_menu_stickyontop);
        assertTrue(ConversationManager.getInstance().getConversationById(MessagingJobsTest.PEER).isStickyOnTop());
        assertTrue(Wait.until(() -> row(list, MessagingJobsTest.PEER) == 0));
    }

    /** Activation leaves the secretary's welcome, which the messages tab lists. */
    @Test
    public void activatedAccountFindsTheSecretarysWelcomeOnTheMessagesTab() {
        ListView list = messagesTab();
        assertTrue(row(list, UtilSecretary.SECRETARY_ID) >= 0);
        assertTrue("the secretary's row is not seen", Tap.whole(shownRow(list, UtilSecretary.SECRETARY_ID)));
        assertTrue("the conversation's row is not seen", Tap.whole(shownRow(list, MessagingJobsTest.PEER)));
        assertEquals(10001, ConversationManager.getInstance().getConversationById(UtilSecretary.SECRETARY_ID).getLastMessage().getMsgType());
    }

    /** One touch on the tab's search box opens the search, which finds the conversation by its text. */
    @Test
    public void theTabsSearchBoxOpensTheSearchWhichFindsTheConversation() {
        ListView list = messagesTab();
        Tap.drawn(list.getRootView());
        Tap.view(list.getRootView().findViewById(IdRes.search_contact_edit));
        DTSearchActivity search = TestApp.launch(DTSearchActivity.class, shadowOf((MainElrania) list.getContext()).getNextStartedActivity());
        assertEquals(search.getString(StringIds.search), String.valueOf(search.searchEdit.getHint()));
        Tap.view(search.searchEdit);
        search.searchEdit.setText("on the list");
        assertTrue("the conversation is not found", Wait.until(() -> search.resultList.getAdapter() != null && search.resultList.getAdapter().getCount() > 0));
    }

    /** The last message's text of the user's row on the messages tab in front, or null (also on its empty page). */
    static String preview(ActivityController<MainElrania> main, long user) {
        Conversation listed = TabChatJobsTest.list(main) == null ? null : TabChatJobsTest.listed(main, user);
        return listed == null || listed.getLastMessage() == null ? null : listed.getLastMessage().getContent();
    }

    @Test
    public void firstTextFromANewFriendShowsOnTheMessagesTabInFront() {
        long her = UsersJobsTest.friend("tab-first-text");
        ActivityController<MainElrania> main = TabChatJobsTest.messagesTab();
        UsersService.sendText(her, "hi, it's me");
        assertTrue("not listed", Wait.until(() -> "hi, it's me".equals(preview(main, her)), 20));
    }

    @Test
    public void textsInAnExistingChatShowOnTheMessagesTabInFrontAlsoAfterAllMessagesWereCleared() {
        long tomas = UsersJobsTest.friend("tab-existing");
        UsersService.sendText(tomas, "first");
        ActivityController<MainElrania> main = TabChatJobsTest.messagesTab();
        UsersService.sendText(tomas, "second");
        assertTrue("not shown", Wait.until(() -> "second".equals(preview(main, tomas)), 20));
        MoreSettingsJobsTest.clearAllMessages();
        ActivityController<MainElrania> again = TabChatJobsTest.messagesTab();
        assertNull(preview(again, tomas));
        UsersService.sendText(tomas, "after clearing");
        assertTrue("not shown after clearing", Wait.until(() -> "after clearing".equals(preview(again, tomas)), 20));
    }

    @Test
    public void emptyMessagesTabsEntriesOpenTheComposer() {
        long ann = UsersService.addUser("Ann Empty", "12025550178", "empty@example.com");
        TestApp.activated();
        UsersService.sendText(ann, "soon cleared");
        MoreSettingsJobsTest.clearAllMessages();
        MainElrania main = TabChatJobsTest.messagesTab().get();
        int[][] entries = {{StringIds.message_empty_page_text1, 1}, {StringIds.message_empty_page_text2, 0},
                {StringIds.message_empty_page_text3, -1}}; // a group: the page by number and friends
        for (int[] entry : entries) {
            Tap.word(main.getWindow().getDecorView(), main.getString(entry[0]));
            assertEquals(MessageComposeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertTrue(entry[1] < 0 || entry[1] == AppInfo.getInstance().getPageCount());
        }
    }
}
