package app.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import app.account.DialogsClosed;
import app.billing.PortResultJobsTest;
import app.billing.Wait;
import app.contacts.ContactsJobsTest;
import app.conversation.Conversation;
import app.core.AppInfo;
import app.core.ContactDataMgr;
import app.core.UnblockUserManager;
import app.dialog2.CustomDialog;
import app.messaging.GroupJobsTest;
import app.messaging.MessagingJobsTest;
import app.resources.IdRes;
import app.layouts.Tap;
import app.resources.R;
import app.resources.StringIds;
import app.util.LocalInfoPrefs;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.ContactInfoActivity;
import me.elrania.app.im.activity.FindFriendActivity;
import me.elrania.app.im.activity.FriendRequestsActivity;
import me.elrania.app.im.activity.MoreSettingsActivity;
import me.elrania.app.im.activity.MoreSettingsPrivacyActivity;
import me.elrania.app.im.activity.PeopleYouMayKnowActivity;
import me.elrania.app.im.activity.UnblockUserActivity;
import me.elrania.app.im.activity.InputProfileNameActivity;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.activity.MessageChatActivity;
import me.elrania.app.im.activity.MessageFavoriteListActivity;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.tp.UsersService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Friends made from requests, blocked, unblocked and deleted, through the contacts tab and its screens. */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest extends DialogsClosed {

    static long user(String name, String job) {
        return UsersService.addUser(name, "1303555" + Math.abs(job.hashCode() % 10000), job + "@example.org");
    }

    /** Whether the contacts tab's list holds a row for this user. */
    static boolean listed(MainElrania main, long userId) {
        main.switchTab((LinearLayout) main.findViewById(R.id.ContactsLayout));
        ListView list = main.findViewById(IdRes.contacts_listview_merge);
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            Object item = list.getAdapter().getItem(row);
            if (item instanceof ContactListItemModel && ((ContactListItemModel) item).getUserId() == userId) {
                return true;
            }
        }
        return false;
    }

    /** The friend request dialog the app shows, once it shows this name. */
    static Dialog requestDialog(String name) {
        assertTrue("no request dialog", Wait.until(() -> shownWith(name) != null));
        return shownWith(name);
    }

    static Dialog shownWith(String name) {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && TwoUserJobsTest.shows(d.getWindow().getDecorView(), name)).findFirst().orElse(null);
    }

    /** Taps Accept in the request dialog, giving this account's name when the app asks for it first. */
    static void accept(Activity on, Dialog dialog) {
        Tap.word(dialog.getWindow().getDecorView(), on.getString(StringIds.accept));
        Intent next = shadowOf(on).getNextStartedActivity();
        if (next != null && next.getComponent().getClassName().equals(InputProfileNameActivity.class.getName())) {
            InputProfileNameActivity name = TestApp.launch(InputProfileNameActivity.class, next);
            EditText box = name.findViewById(IdRes.welcome_myname_et);
            Tap.view(box);
            assertEquals(name.getString(StringIds.profile_name_hint), String.valueOf(box.getHint()));
            box.setText("Me Myself");
            Tap.view(name.findViewById(IdRes.input_myname_continue));
        }
    }

    @Test
    public void requestsAcceptedOnTheRequestsScreenAndInTheirDialogListBothFriendsInTheContactsTab() {
        long bob = user("Bob Brown", "accept-list");
        long ann = user("Ann Other", "accept-dialog");
        MainElrania main = TwoUserJobsTest.main();
        TestApp.idle(1);
        closeDialogs();
        UsersService.sendFriendRequest(bob, "hi, it's Bob");
        requestDialog("Bob Brown").onBackPressed(); // answered later, from the requests screen
        UsersService.sendFriendRequest(ann, "hi, it's Ann");
        accept(main, requestDialog("Ann Other")); // this account's name given on the way
        assertTrue("Ann not listed", Wait.until(() -> listed(main, ann)));

        ContactsJobsTest.tapInContactsList(main, 114); // the "friend requests" entry
        FriendRequestsActivity requests = TestApp.launch(FriendRequestsActivity.class, shadowOf(main).getNextStartedActivity());
        Tap.view(GroupJobsTest.row(requests.requestList, 0).findViewById(R.id.friend_request_item_accept));
        assertTrue("Bob not listed", Wait.until(() -> listed(main, bob) && listed(main, ann)));
        assertNull("the wait stays", requests.progressDialog);
        assertTrue("the request stays", Wait.until(() -> requests.requestList.getAdapter().getCount() == 0));
    }

    @Test
    public void friendBlockedFromTheirDetailIsListedOnTheUnblockScreenAndUnblockedThere() {
        long ann = UsersJobsTest.friend("unblock-list");
        MainElrania main = TwoUserJobsTest.main();
        listed(main, ann); // the contacts tab shown, with her
        ContactInfoActivity detail = UsersJobsTest.detail(main, ann);
        UsersJobsTest.fromEditMenu(detail, detail.getString(StringIds.menu_block));
        Tap.word(CustomDialog.queue.lastElement().getWindow().getDecorView(), detail.getString(StringIds.yes));
        assertTrue("the wait stays", Wait.until(detail::isFinishing));
        assertNull(ContactDataMgr.getInstance().getElraniaUserById(ann));
        assertTrue("still shown", Wait.until(() -> !listed(main, ann)));

        Tap.view(main.findViewById(IdRes.MoreLayout));
        TestApp.idle(1);
        MoreSettingsPrivacyActivity privacy = TwoUserJobsTest.opens(TwoUserJobsTest.opens(main, IdRes.more_settings, MoreSettingsActivity.class),
                IdRes.more_settings_privacy, MoreSettingsPrivacyActivity.class);
        UnblockUserActivity unblock = TwoUserJobsTest.opens(privacy, IdRes.more_settings_privacy_blockeduser, UnblockUserActivity.class);
        assertTrue("not listed", Wait.until(() -> unblock.unblockListView.getAdapter() != null && unblock.unblockListView.getAdapter().getCount() == 1));
        ListView list = unblock.unblockListView;
        assertTrue(TwoUserJobsTest.shows(list.getAdapter().getView(0, null, list), "Ann Other"));
        Tap.view(GroupJobsTest.row(list, 0).findViewById(IdRes.unblock_users_button_green));
        assertTrue("not restored", Wait.until(() -> !UnblockUserManager.getInstance().isBlocked(ann)
                && ContactDataMgr.getInstance().getElraniaUserById(ann) != null && listed(main, ann)));
    }

    /** A friend renamed on their detail: the name box, cleared, shows its hint, and Enter keeps the name typed. */
    @Test
    public void friendRenamedOnTheirDetailIsShownByTheNewName() {
        long ann = UsersJobsTest.friend("rename");
        ContactInfoActivity detail = UsersJobsTest.detail(TwoUserJobsTest.main(), ann);
        Tap.word(detail.getWindow().getDecorView(), detail.getString(StringIds.menu_edit_name));
        EditText box = detail.findViewById(R.id.profile_et_inputnick);
        Tap.view(detail.findViewById(R.id.profile_btn_cancle)); // empties the box
        Tap.view(box);
        assertEquals(detail.getString(StringIds.profile_name_hint), String.valueOf(box.getHint()));
        box.setText("Annie");
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("Annie", ContactDataMgr.getInstance().getElraniaUserById(ann).getNickName());
        TextView shown = detail.findViewById(R.id.contacts_info_name);
        assertTrue(Tap.whole(shown) && shown.getText().toString().startsWith("Annie"));
    }

    @Test
    public void friendDeletedFromTheirDetailClosesIt() {
        long ann = UsersJobsTest.friend("delete");
        MainElrania main = TwoUserJobsTest.main();
        ContactInfoActivity detail = UsersJobsTest.detail(main, ann);
        UsersJobsTest.fromEditMenu(detail, detail.getString(StringIds.menu_delete));
        Tap.view(CustomDialog.queue.lastElement().findViewById(IdRes.button2)); // "yes"
        assertTrue("the wait stays", Wait.until(detail::isFinishing));
        assertTrue(Wait.until(() -> !listed(main, ann)));
    }

    @Test
    public void followListShowsBothRequestersAfterARelogin() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS); // as the user allows at the start
        DTApplication.getInstance().prepareContacts(); // as the app's start does with it (its preload ran before the test could grant it)
        long ann = user("Ann Other", "follow-a");
        long bob = user("Bob Brown", "follow-b");
        MainElrania main = TwoUserJobsTest.main();
        UsersService.sendFriendRequest(ann, "hi, it's Ann");
        requestDialog("Ann Other").onBackPressed();
        UsersService.sendFriendRequest(bob, "hi, it's Bob");
        UsersJobsTest.changeNetwork(); // the app logs in again
        assertTrue("not logged in again", Wait.until(() -> AppConnectionManager.getInstance().isLogined()));
        Tap.view(main.findViewById(R.id.ContactsLayout));
        Tap.view(main.findViewById(IdRes.main_contact_add_elrania)); // "add friends"
        FindFriendActivity find = TestApp.launch(FindFriendActivity.class, shadowOf(main).getNextStartedActivity());
        PeopleYouMayKnowActivity follow = TwoUserJobsTest.opens(find, IdRes.find_follow_sub_layout, PeopleYouMayKnowActivity.class);
        ListView list = follow.listView;
        assertTrue("not both listed", Wait.until(() -> list.getAdapter().getCount() == 2
                && TwoUserJobsTest.shows(list.getAdapter().getView(0, null, list), "Ann Other") != TwoUserJobsTest.shows(list.getAdapter().getView(1, null, list), "Ann Other")));
    }

    /** The follow list's version, saved when a relogin fetched the list, is read back at the app's next start. */
    @Test
    public void followListVersionFetchedAtAReloginIsReadBackAtTheNextStart() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        DTApplication.getInstance().prepareContacts(); // as the app's start does with it
        AppInfo.getInstance().setBitrate(0); // as on a new install: AppInfo outlives this class's other tests
        long ann = user("Ann Other", "follow-version");
        TwoUserJobsTest.main();
        UsersService.sendFriendRequest(ann, "hi, it's Ann");
        requestDialog("Ann Other").onBackPressed();
        UsersJobsTest.changeNetwork(); // away from the network an earlier test of this class may have left
        PortResultJobsTest.nextLogin(() -> { }); // the app logs in again and fetches the follow list
        assertTrue("not fetched", Wait.until(() -> AppInfo.getInstance().getBitrate() > 0));
        int version = AppInfo.getInstance().getBitrate();
        AppInfo.getInstance().setBitrate(0); // a new process starts without it
        LocalInfoPrefs.loadLocalProperties(); // as the app's start does
        assertEquals(version, AppInfo.getInstance().getBitrate());
    }

    @Test
    public void receivedTextSavedToFavouritesFromItsMenuIsForwardedToAnotherFriend() {
        long ann = UsersJobsTest.friend("favourite-from");
        long bob = UsersJobsTest.friend("favourite-to");
        UsersService.sendText(ann, "keep this");
        ListView tab = UsersJobsTest.messagesTabWith(ann);
        for (int row = 0; row < tab.getAdapter().getCount(); row++) {
            if (tab.getAdapter().getItem(row) instanceof Conversation && ((Conversation) tab.getAdapter().getItem(row)).getConversationId().equals(String.valueOf(ann))) {
                Tap.view(GroupJobsTest.row(tab, row));
            }
        }
        MessageChatActivity chat = TestApp.launch(MessageChatActivity.class, shadowOf((Activity) tab.getContext()).getNextStartedActivity());
        ListView messages = chat.findViewById(R.id.messages_chat_list);
        int at = messages.getAdapter().getCount() - 1;
        DTMessage text = (DTMessage) messages.getAdapter().getItem(at);
        assertTrue("no menu", messages.getAdapter().getView(at, null, messages).findViewById(R.id.chatting_bg_pop).performLongClick());
        MessagingJobsTest.pick(ShadowAlertDialog.getLatestAlertDialog(), 3); // "save"
        MessageFavoriteListActivity favorites = MessagingJobsTest.selectFavorite(text);

        GroupJobsTest.forward(favorites, item -> item.contactModel != null && item.contactModel.getUserId() == bob);
        assertTrue("not received", Wait.until(() -> UsersService.textsReceived(bob).contains("keep this")));
    }
}
