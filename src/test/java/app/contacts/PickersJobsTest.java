package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import app.billing.Wait;
import app.core.ContactDataMgr;
import app.call.recording.CallRecordingDataMgr;
import me.elrania.app.im.call.recording.CallRecordingItem;
import app.core.FavoriteMessageManager;
import app.layouts.Tap;
import app.messaging.MessagingJobsTest;
import app.resources.IdRes;
import app.resources.R;
import app.resources.StringIds;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.CallRecordingsForwardActivity;
import me.elrania.app.im.activity.FavoriteMessageDetailActivity;
import me.elrania.app.im.activity.KeypadSelectContactActivity;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.activity.MessageFavoriteListActivity;
import me.elrania.app.im.activity.SelectElraniaUserEmailActivity;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.message.DTMessage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Pickers and detail screens reached from other screens: a favourite's detail, the email and contact pickers. */
@RunWith(RobolectricTestRunner.class)
public class PickersJobsTest {

    @Test
    public void favouriteTappedOnItsListOpensItsDetailShowingTheText() {
        DTMessage saved = MessagingJobsTest.pickFromMenu(MessagingJobsTest.openChat(), "pass it on", true, 3);
        assertTrue(Wait.until(() -> FavoriteMessageManager.getInstance().isFavorite(saved)));
        MessageFavoriteListActivity favorites = TestApp.launch(MessageFavoriteListActivity.class,
                new Intent(DTApplication.getInstance(), MessageFavoriteListActivity.class));
        assertTrue(Wait.until(() -> favorites.adapter.getCount() > 0));
        Tap.view(favorites.favoriteList.getChildAt(0));
        FavoriteMessageDetailActivity detail = TestApp.launch(FavoriteMessageDetailActivity.class, shadowOf(favorites).getNextStartedActivity());
        TestApp.idle(1);
        assertEquals("pass it on", ((TextView) detail.findViewById(IdRes.tv_content)).getText().toString());
    }

    /** A recording's forward screen opens the email picker, which lists the address book's emails; Done returns the picked one. */
    @Test
    public void emailPickedFromTheAddressBookIsReturnedToTheForwardScreen() {
        Robolectric.setupContentProvider(AddressBookJobsTest.AddressBook.class, ContactsContract.AUTHORITY);
        shadowOf(DTApplication.getInstance()).grantPermissions("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS");
        TestApp.activated().readSystemContacts(); // as the Contacts page does once contacts are allowed
        assertTrue(Wait.until(() -> ContactDataMgr.getInstance().getContactList().size() >= 2)); // the address book is read
        CallRecordingItem recording = new CallRecordingItem(); // a bought recording, as the recordings list keeps it
        recording.recordingId = 7301;
        recording.isPaid = true;
        CallRecordingDataMgr.getInstance().addToList(recording);
        CallRecordingsForwardActivity forward = TestApp.launch(CallRecordingsForwardActivity.class,
                new Intent(DTApplication.getInstance(), CallRecordingsForwardActivity.class).putExtra("ItemId", 7301L));
        Tap.view(forward.selectContactButton);
        Intent pick = shadowOf(forward).getNextStartedActivityForResult().intent;
        SelectElraniaUserEmailActivity picker = TestApp.launch(SelectElraniaUserEmailActivity.class, pick);
        assertTrue("no emails listed", Wait.until(() -> picker.adapter != null && picker.adapter.getCount() == 1));
        Tap.view(picker.listView.getChildAt(0));
        Tap.view(picker.findViewById(IdRes.select_email_done));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("owen@mail.example", shadowOf(picker).getResultIntent().getStringExtra("mails"));
    }

    /** The keypad's contact picker: its tabs turn to the Elrania page and back to the Contacts page, Back closes it. */
    @Test
    public void contactPickersTabsTurnItsPagesAndBackClosesIt() {
        MainElrania main = ContactsJobsTest.keypad();
        Tap.view(main.findViewById(IdRes.keypad_first_select_contact));
        KeypadSelectContactActivity picker = TestApp.launch(KeypadSelectContactActivity.class, shadowOf(main).getNextStartedActivity());
        Tap.view(ShadowDialog.getLatestDialog().findViewById(IdRes.btn_skip)); // the contacts guide: not now
        View screen = picker.getWindow().getDecorView();
        View allow = picker.findViewById(R.id.id_contact_openpermission); // on the Contacts page
        assertTrue(allow.getGlobalVisibleRect(new Rect()));
        Tap.word(screen, picker.getString(StringIds.elrania));
        assertFalse(allow.getGlobalVisibleRect(new Rect()));
        Tap.word(screen, picker.getString(StringIds.contacts));
        assertTrue(allow.getGlobalVisibleRect(new Rect()));
        Tap.word(screen, picker.getString(StringIds.back));
        assertTrue(picker.isFinishing());
    }

    /** The keypad's contact picker: each page's search box shows its hint and finds its contact by name. */
    @Test
    public void contactPickersSearchesFindAnAddressBookContactAndAFriend() {
        Robolectric.setupContentProvider(AddressBookJobsTest.AddressBook.class, ContactsContract.AUTHORITY);
        shadowOf(DTApplication.getInstance()).grantPermissions("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS");
        TestApp.activated().readSystemContacts(); // as the Contacts page does once contacts are allowed
        assertTrue(Wait.until(() -> ContactDataMgr.getInstance().getContactList().size() >= 2));
        MainElrania main = ContactsJobsTest.keypad();
        ContactListItemModel friend = new ContactListItemModel(); // a friend on the Elrania page
        friend.setContactId(7);
        friend.setUserId(200_000_000_007L);
        friend.setContactName("Friend");
        ContactDataMgr.getInstance().addElraniaContact(friend);
        Tap.view(main.findViewById(IdRes.keypad_first_select_contact));
        KeypadSelectContactActivity picker = TestApp.launch(KeypadSelectContactActivity.class, shadowOf(main).getNextStartedActivity());
        View screen = picker.getWindow().getDecorView();
        View contacts = picker.findViewById(R.id.call_phonebook_content_layout);
        assertTrue("the address book is not listed", Wait.until(contacts::isShown));
        search(picker, contacts.findViewById(R.id.search_contact_edit), "Gre", contacts.findViewById(R.id.call_phonebook_search_list), "Greta Holm");
        Tap.word(screen, picker.getString(StringIds.elrania));
        View friends = picker.findViewById(R.id.call_elrania_content_layout);
        search(picker, friends.findViewById(R.id.search_contact_edit), "Fri", friends.findViewById(R.id.call_elrania_search_list), "Friend");
    }

    /** Touches the search box, which shows its hint, types there and waits until the results show the contact. */
    static void search(Activity picker, EditText box, String typed, View results, String name) {
        Tap.view(box);
        assertEquals(picker.getString(StringIds.search), String.valueOf(box.getHint()));
        box.setText(typed);
        assertTrue(typed + " finds no " + name, Wait.until(() -> Tap.find(results, name) != null));
    }
}
