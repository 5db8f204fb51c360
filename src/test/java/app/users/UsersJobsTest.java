package app.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import app.billing.Wait;
import app.calls.ConferenceJobsTest;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.core.ContactDataMgr;
import app.core.NotificationSettings;
import app.core.UnblockUserManager;
import app.callhistory.db.FavoriteManager;
import app.followlist.FollowListManager;
import app.followlist.FollowListUtil;
import app.dialog2.CustomDialog;
import app.resources.StringIds;
import app.util.ContactTools;
import app.util.ToolsForNotification;
import me.elrania.app.im.activity.ContactInfoActivity;
import me.elrania.app.im.entity.ContactListItemModel;
import me.syvovik.app.im.datatype.DTUserInfo;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import app.resources.IdRes;
import app.layouts.Tap;
import app.resources.R;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.ContactsFindFriends;
import me.elrania.app.im.activity.InviteElraniaUserActivity;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.activity.MessageChatActivity;
import me.elrania.app.im.activity.TalkMainActivity;
import me.elrania.app.im.activity.TalkSelectMemberActivity;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.talk.TalkService;
import me.elrania.app.im.view.ContactsListView;
import me.syvovik.app.im.tp.TpClientForJNI;
import me.syvovik.app.im.tp.UsersService;
import me.syvovik.im.core.connect.NetworkMonitor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The jobs between this account and another user of the service, whom a test adds to the service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UsersJobsTest {

    /** Adds another user, Ann, with her own phone number and email, the job's name telling them apart. */
    static long ann(String job) {
        return UsersService.addUser("Ann Other", "1202555" + Math.abs(job.hashCode() % 10000), job + "@example.com");
    }

    /** The find-friends search screen, reached from an activated app. */
    static ContactsFindFriends search(String text) {
        DTApplication app = TestApp.activated();
        ContactsFindFriends search = TestApp.launch(ContactsFindFriends.class, new Intent(app, ContactsFindFriends.class));
        ((EditText) search.findViewById(IdRes.search_friends_name_edit)).setText(text);
        Tap.view(search.findViewById(IdRes.search_friends_name_search_btn));
        View found = search.findViewById(IdRes.search_result_layout_all);
        assertTrue("nobody found", Wait.until(() -> found.getVisibility() == View.VISIBLE));
        return search;
    }

    @Test
    public void searchByEmailFindsAnAddedUser() {
        long ann = ann("search");
        ContactsFindFriends search = search("search@example.com");
        LinearLayout results = search.findViewById(IdRes.search_result_layout_search_content);
        assertEquals(1, results.getChildCount());
        assertEquals(ann, results.getChildAt(0).getTag());
    }

    /** Finds Ann by email and sends her a friend request from her search result, giving this account's name when asked. */
    static long requestFriend(String job) {
        long ann = ann(job);
        ContactsFindFriends search = search(job + "@example.com");
        LinearLayout results = search.findViewById(IdRes.search_result_layout_search_content);
        Tap.scrolledTo(results.getChildAt(0).findViewById(IdRes.find_result_invite));
        InviteElraniaUserActivity invite = TestApp.launch(InviteElraniaUserActivity.class, shadowOf(search).getNextStartedActivity());
        Tap.view(invite.findViewById(IdRes.invite_elrania_user_send_layout));
        TestApp.idle(1);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            ((EditText) dialog.findViewById(IdRes.add_name_et)).setText("Me Myself");
            Tap.view(dialog.findViewById(IdRes.add_name_continue));
        }
        return ann;
    }

    @Test
    public void addFriendSendsTheRequestAndTheirAcceptanceMakesThemAFriend() {
        long ann = requestFriend("friend");
        assertTrue("no request reached Ann", Wait.until(() -> UsersService.acceptFriendRequest(ann)));
        assertTrue("not a friend", Wait.until(() -> ContactDataMgr.getInstance().getFriend(ann) != null));
    }

    /** Switches the network; returns once the service's link has dropped, before the app has run its reconnect. */
    public static void changeNetwork() throws InterruptedException {
        ConnectivityManager connectivity = (ConnectivityManager) DTApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo now = connectivity.getActiveNetworkInfo();
        int other = now != null && now.getType() == ConnectivityManager.TYPE_WIFI ? ConnectivityManager.TYPE_MOBILE : ConnectivityManager.TYPE_WIFI;
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                other, 0, true, NetworkInfo.State.CONNECTED));
        NetworkMonitor.Companion.getInstance().handleIntent(DTApplication.getInstance(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (int step = 0; step < 100 && TpClientForJNI.nativeGetConnectedEdgeZoneID(0L) != 0; step++) {
            Thread.sleep(50); // real time for the change's worker; the main looper stays
        }
    }

    /** The messages tab, once it lists the conversation with this user. */
    static ListView messagesTabWith(long user) {
        DTApplication app = TestApp.activated();
        MainElrania main = TestApp.launch(MainElrania.class, new Intent(app, MainElrania.class));
        Tap.view(main.findViewById(R.id.MessagesLayout));
        TestApp.idle(1);
        ListView list = main.findViewById(IdRes.messages_first_list_listview);
        assertTrue("not listed", Wait.until(() -> {
            for (int row = 0; row < list.getAdapter().getCount(); row++) {
                Object item = list.getAdapter().getItem(row);
                if (item instanceof Conversation && String.valueOf(user).equals(((Conversation) item).getConversationId())) {
                    return true;
                }
            }
            return false;
        }));
        return list;
    }

    @Test
    public void textFromAnotherUserShowsInTheMessagesTab() {
        long ann = ann("text");
        TestApp.activated();
        UsersService.sendText(ann, "hello from Ann");
        messagesTabWith(ann);
        assertEquals("hello from Ann", ConversationManager.getInstance().getConversationById(String.valueOf(ann)).getLastMessage().getContent());
    }

    @Test
    public void textFromAnotherUserIsNotifiedWithTheMessageSoundOfTheSettings() {
        long ann = ann("notice");
        TestApp.activated();
        UsersService.sendText(ann, "can you hear me");
        NotificationManager notifications = DTApplication.getInstance().getSystemService(NotificationManager.class);
        assertTrue("no notice", Wait.until(() -> shadowOf(notifications).getNotification(ToolsForNotification.ID_MESSAGE) != null));
        Notification notice = shadowOf(notifications).getNotification(ToolsForNotification.ID_MESSAGE);
        // From Android 8 the notice sounds as its channel does.
        assertEquals(NotificationSettings.getInstance().getSoundUri(1), notifications.getNotificationChannel(notice.getChannelId()).getSound());
    }

    @Test
    public void textSentWhileLoggedOutArrivesAtTheNextLogin() throws InterruptedException {
        long ann = ann("offline");
        TestApp.activated();
        changeNetwork();
        UsersService.sendText(ann, "while you were away");
        messagesTabWith(ann);
        assertTrue(ConversationManager.getInstance().getConversationById(String.valueOf(ann)).getLastMessage().isOffline());
    }

    /** Ann, once the app's friend request reached her and she accepted it. */
    public static long friend(String job) {
        long ann = requestFriend(job);
        assertTrue("no request reached Ann", Wait.until(() -> UsersService.acceptFriendRequest(ann)));
        assertTrue("not a friend", Wait.until(() -> ContactDataMgr.getInstance().getElraniaUserById(ann) != null));
        return ann;
    }

    /** The friend's detail screen, opened from the main screen. */
    static ContactInfoActivity detail(MainElrania main, long friend) {
        ContactInfoActivity.startContactInfo(main, ContactInfoActivity.Type.TYPE_ELRANIA, ContactDataMgr.getInstance().getElraniaUserById(friend), 5020);
        return TestApp.launch(ContactInfoActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** Picks this item from the menu of the detail's edit button. */
    static void fromEditMenu(ContactInfoActivity detail, String item) {
        Tap.view(detail.findViewById(R.id.contacts_info_edit));
        android.widget.PopupWindow menu = shadowOf(detail.getApplication()).getLatestPopupWindow();
        Tap.word(menu.getContentView(), item);
    }

    @Test
    public void friendMadeFavouriteFromTheirDetailIsAFavourite() {
        long ann = friend("favourite");
        MainElrania main = TestApp.launch(MainElrania.class, new Intent(DTApplication.getInstance(), MainElrania.class));
        ContactInfoActivity detail = detail(main, ann);
        View bar = detail.findViewById(R.id.contacts_info_operations_bottom_favorite); // in the details' scroll once they fill the screen
        Tap.scrolledTo(bar.isShown() ? bar : detail.findViewById(R.id.contacts_info_operations_scroll_favorite));
        assertTrue(FavoriteManager.getInstance().isElraniaFavorite(ann));
    }

    /** Each word of a row stands clear of the one before it, by a space's width at least, so a user reads them apart. */
    public static void apart(TextView... row) {
        for (int i = 1; i < row.length; i++) {
            Rect before = new Rect(), word = new Rect();
            row[i - 1].getGlobalVisibleRect(before);
            row[i].getGlobalVisibleRect(word);
            assertTrue(row[i - 1].getText() + " runs into " + row[i].getText(), word.left - before.right >= row[i].getTextSize() / 4);
        }
    }

    @Test
    public void friendsDetailOpensTheirChatByItsWords() {
        long ann = friend("detail-chat");
        MainElrania main = TestApp.launch(MainElrania.class, new Intent(DTApplication.getInstance(), MainElrania.class));
        ContactInfoActivity detail = detail(main, ann);
        View screen = detail.getWindow().getDecorView();
        apart(Tap.find(screen, detail.getString(R.string.back)), detail.findViewById(R.id.contacts_info_title));
        apart(Tap.find(screen, detail.getString(R.string.call)), Tap.find(screen, detail.getString(R.string.chat)), Tap.find(screen, detail.getString(R.string.walkie_talkie)));
        Tap.word(screen, detail.getString(StringIds.chat));
        Intent chat = shadowOf(detail).getNextStartedActivity();
        assertEquals(MessageChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(String.valueOf(ann), chat.getStringExtra(MessageChatActivity.EXTRA_CONVERSATION_ID));
    }

    /** A phone-book contact's detail, with the extras the contacts list opens it with: its bar's block and add-favorite words stand apart. */
    @Test
    public void phoneBookContactsDetailShowsItsBarsWordsApart() {
        ContactListItemModel greta = new ContactListItemModel();
        greta.setContactId(7L);
        greta.setContactName("Greta Holm");
        ContactInfoActivity detail = TestApp.launch(ContactInfoActivity.class, new Intent(DTApplication.getInstance(), ContactInfoActivity.class)
                .putExtra("type", ContactInfoActivity.Type.TYPE_SYSTEM).putExtra("ContactModel", greta));
        apart(detail.findViewById(R.id.contacts_info_operations_bottom_block), detail.findViewById(R.id.contacts_info_operations_bottom_favorite));
    }

    @Test
    public void friendBlockedFromTheirDetailIsUnblockedFromItAgain() {
        long ann = friend("block");
        MainElrania main = TestApp.launch(MainElrania.class, new Intent(DTApplication.getInstance(), MainElrania.class));
        ContactInfoActivity detail = detail(main, ann);
        fromEditMenu(detail, detail.getString(StringIds.menu_block));
        Tap.word(CustomDialog.queue.lastElement().getWindow().getDecorView(), detail.getString(StringIds.yes));
        assertTrue("not blocked", Wait.until(() -> UnblockUserManager.getInstance().isBlocked(ann)));

        DTUserInfo user = new DTUserInfo();
        user.userId = ann;
        ContactTools.openContactInfo(main, user);
        ContactInfoActivity blocked = TestApp.launch(ContactInfoActivity.class, shadowOf(main).getNextStartedActivity());
        apart(blocked.findViewById(R.id.ll_sms), blocked.findViewById(R.id.ll_un_block));
        Tap.word(blocked.getWindow().getDecorView(), blocked.getString(StringIds.unblock));
        assertTrue("still blocked", Wait.until(() -> !UnblockUserManager.getInstance().isBlocked(ann)));
    }

    @Test
    public void pushToTalkFromAnotherUserIsReadyToPlay() {
        long ann = ann("talk-in");
        TestApp.activated();
        String id = UsersService.talk(ann, 1500);
        assertTrue("no voice ready", Wait.until(() -> {
            Conversation conversation = ConversationManager.getInstance().getConversationById(String.valueOf(ann));
            return conversation != null && conversation.getLastMessage() instanceof DtVoiceMessage
                    && ((DtVoiceMessage) conversation.getLastMessage()).isVoiceMessageDataReady();
        }));
        DtVoiceMessage voice = (DtVoiceMessage) ConversationManager.getInstance().getConversationById(String.valueOf(ann)).getLastMessage();
        assertEquals(id, voice.getMsgId());
        assertEquals(1500 * 16, new java.io.File(voice.getVoiceFilePath()).length());
    }

    /** A talk with a friend picked is ongoing, and a touch on its notification opens the talk screen. */
    @Test
    public void talkWithAFriendIsOngoingAndItsNotificationOpensTheTalkScreen() {
        friend("talk-one");
        DTApplication app = DTApplication.getInstance();
        TalkMainActivity talk = TestApp.launch(TalkMainActivity.class, new Intent(app, TalkMainActivity.class));
        Tap.view(talk.findViewById(IdRes.ib_talk));
        TalkSelectMemberActivity select = TestApp.launch(TalkSelectMemberActivity.class, shadowOf(talk).getNextStartedActivity());
        ContactsListView contacts = select.findViewById(IdRes.v_contacts_list);
        assertTrue(Wait.until(contacts::isDataLoaded));
        ConferenceJobsTest.tapRow(contacts.findViewById(IdRes.listview), 0);
        Tap.view(select.findViewById(IdRes.btn_done));
        TestApp.idle(1);
        Intent started = shadowOf(app).getAllStartedServices().stream() // the talk keeps the app in the foreground
                .filter(service -> TalkService.class.getName().equals(service.getComponent().getClassName())).reduce((a, b) -> b).get();
        TalkService service = Robolectric.buildService(TalkService.class, started).create().startCommand(0, 1).get();
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        assertNotNull("a touch on the notification opens nothing", ongoing.contentIntent);
        assertEquals(TalkMainActivity.class.getName(), shadowOf(ongoing.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void friendRequestFromAnotherUserLandsInTheFollowList() {
        long ann = ann("follower");
        TestApp.activated();
        FollowListManager.getInstance().reloadFromDb(); // as the app's start does with an activated account
        UsersService.sendFriendRequest(ann, "hi, it's Ann");
        FollowListUtil.requestFollowList(); // as a login does when the service's follow list is newer
        assertTrue("not a follower", Wait.until(() -> FollowListManager.getInstance().findFollower(ann) != null));
        assertEquals("Ann Other", FollowListManager.getInstance().findFollower(ann).displayName);
    }
}
