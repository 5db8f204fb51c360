package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import app.billing.Wait;
import app.cache.store.CallHistoryManager;
import app.core.ContactDataMgr;
import app.resources.IdRes;
import app.resources.R;
import app.resources.StringIds;
import app.util.RefreshPreferences;
import app.layouts.Tap;
import app.users.UsersJobsTest;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.CallActivity;
import me.elrania.app.im.activity.CallRecordsDetailActivity;
import me.elrania.app.im.activity.ContactInfoActivity;
import me.elrania.app.im.activity.HistoryItemDetailActivity;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.history.CallRecord;
import me.elrania.app.im.manager.DTApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The phone's address book on the Contacts page, read once the contacts permission is allowed there. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookJobsTest {

    /** The phone's address book: the contacts provider's data rows, and its phones and emails among them, as the app queries them. */
    public static class AddressBook extends ContentProvider {
        protected SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            StringBuilder data = new StringBuilder("create table data (raw_contact_id integer, name_raw_contact_id integer,"
                    + " display_name, mimetype, photo_id default 0, data_version default 1, version default 1");
            for (int i = 1; i <= 15; i++) {
                data.append(", data").append(i);
            }
            db.execSQL(data.append(")").toString());
            db.execSQL("create view phones as select * from data where mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
            db.execSQL("create view emails as select * from data where mimetype = '" + Email.CONTENT_ITEM_TYPE + "'");
            Object[][] rows = {{1, "Greta Holm", Phone.CONTENT_ITEM_TYPE, "(415) 555-0142", Phone.TYPE_MOBILE},
                    {2, "Owen Park", Phone.CONTENT_ITEM_TYPE, "617-555-0188", Phone.TYPE_MOBILE},
                    {2, "Owen Park", Email.CONTENT_ITEM_TYPE, "owen@mail.example", Email.TYPE_HOME}};
            for (Object[] row : rows) {
                db.execSQL("insert into data (raw_contact_id, name_raw_contact_id, display_name, mimetype, data1, data2)"
                        + " values (?1, ?1, ?2, ?3, ?4, ?5)", row);
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, order);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void allowedOnTheContactsPageTheAddressBookIsListedSearchedAndInvited() {
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        DTApplication app = TestApp.activated();
        assertTrue("no invite link kept", Wait.until(() -> !RefreshPreferences.getInviteKey().isEmpty()));
        MainElrania main = TestApp.launch(MainElrania.class, new Intent(app, MainElrania.class));
        TestApp.idle(1);
        Tap.view(ShadowDialog.getLatestDialog().findViewById(IdRes.tv_skip)); // notifications
        TestApp.idle(1);
        Tap.view(ShadowDialog.getLatestDialog().findViewById(IdRes.btn_skip)); // contacts refused at first
        TestApp.idle(1);
        Tap.view(main.findViewById(R.id.ContactsLayout));
        Tap.view(main.findViewById(IdRes.contact_contacts_tv));
        assertFalse("letters before contacts are allowed", main.findViewById(IdRes.contacts_all_content_sidebar).isShown());
        Tap.word(main.getWindow().getDecorView(), main.getString(StringIds.permission_dialog_op_open)); // above the tab bar
        Tap.word(ShadowDialog.getLatestDialog().getWindow().getDecorView(), main.getString(StringIds.permissions_allow_access));
        TestApp.idle(1);
        Intent prompt = shadowOf(main).getNextStartedActivity(); // the system's permission prompt
        String[] asked = prompt.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(app).grantPermissions(asked);
        shadowOf(main).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[asked.length]));

        ListView list = main.findViewById(IdRes.contacts_all_content_list);
        assertTrue("the address book is not listed", Wait.until(() -> names(list).equals("Greta Holm;Owen Park;")));
        assertFalse("letters beside two contacts", main.findViewById(IdRes.contacts_all_content_sidebar).isShown()); // a bar needs 20
        View row = (View) Tap.find(list, "Owen Park").getParent();
        assertTrue("a row of " + row.getHeight() + " px", row.getHeight() <= 64 && row.getGlobalVisibleRect(new Rect()));

        EditText box = list.getChildAt(0).findViewById(IdRes.search_contact_edit); // the search row's box, wide and named
        assertTrue(box.getWidth() == list.getWidth() && box.length() == 0 && main.getString(StringIds.search).equals(box.getHint().toString()));
        Tap.view(box);
        EditText search = shown(main.getWindow().getDecorView(), IdRes.search_contact_edit);
        search.setText("Gre");
        ListView found = main.findViewById(IdRes.contacts_search_result_listview);
        assertTrue(Wait.until(() -> names(found).equals("Greta Holm;")));
        Tap.word(found, "Greta Holm");
        Intent greta = shadowOf(main).getNextStartedActivity();
        search.setText("Zebulon");
        assertTrue(Wait.until(() -> Tap.find(main.getWindow().getDecorView(), main.getString(StringIds.Search_no_result)) != null));

        ContactInfoActivity info = TestApp.launch(ContactInfoActivity.class, greta);
        Tap.view(info.findViewById(R.id.contacts_info_invite_layout));
        TestApp.idle(1);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(IdRes.add_name_et)).setText("Ann Lee"); // the inviter's name, asked first
        Tap.view(ShadowDialog.getLatestDialog().findViewById(IdRes.add_name_continue));
        TestApp.idle(1);
        ListView numbers = ShadowDialog.getLatestDialog().findViewById(IdRes.content_list);
        Tap.view(numbers.getChildAt(2 - numbers.getFirstVisiblePosition())); // after the menu's title and note: Greta's number
        TestApp.idle(1);
        Intent sms = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getDataString(), sms.getDataString().replaceAll("\\D", "").endsWith("4155550142"));
        assertTrue(sms.getStringExtra("sms_body").contains(RefreshPreferences.getInviteKey()));

        Tap.view(main.findViewById(IdRes.KeypadLayout)); // the keypad lists the contact the digits typed match
        for (int key : new int[] {IdRes.keypad_four, IdRes.keypad_one, IdRes.keypad_five}) {
            Tap.view(main.findViewById(key));
        }
        assertEquals("415", ((TextView) main.findViewById(IdRes.keypad_first_top_contact_num)).getText().toString());
        ListView matches = main.findViewById(IdRes.keypad_first_result_small);
        assertTrue(Wait.until(() -> matches.getChildCount() == 1 && Tap.find(matches, "Greta Holm") != null));
        UsersJobsTest.apart(matches.getChildAt(0).findViewById(IdRes.keypad_match_contact_small_name), matches.getChildAt(0).findViewById(IdRes.keypad_match_contact_small_num)); // the row reads the name and number apart
        Tap.view(matches); // the keys step aside for the list
        Tap.view(matches.getChildAt(0)); // and Greta's number is the one to call
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        java.util.List<CallRecord> kept = CallHistoryManager.getInstance().getCallRecords();
        Tap.view(main.findViewById(IdRes.ll_call));
        assertEquals(CallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ContactsJobsTest.endedCallsNumber(kept).endsWith("4155550142"));
    }

    /** Greta Holm and Owen Park, with two names whose letters after a space are typed on the keypad. */
    public static class SpacedNames extends AddressBook {
        @Override
        public boolean onCreate() {
            super.onCreate();
            Object[][] rows = {{3, "Oskar Lind", Phone.CONTENT_ITEM_TYPE, "(312) 555-0176", Phone.TYPE_MOBILE},
                    {4, "Mei Lin \u6797\u7f8e", Phone.CONTENT_ITEM_TYPE, "(206) 555-0123", Phone.TYPE_MOBILE}};
            for (Object[] row : rows) {
                db.execSQL("insert into data (raw_contact_id, name_raw_contact_id, display_name, mimetype, data1, data2)"
                        + " values (?1, ?1, ?2, ?3, ?4, ?5)", row);
            }
            return true;
        }
    }

    /** Greta Holm and Owen Park, with Ida Moss, a name on "z" and one whose first letter lies past it (an accented one). */
    public static class AccentedNames extends AddressBook {
        @Override
        public boolean onCreate() {
            super.onCreate();
            Object[][] rows = {{40, "Zoe Hart", Phone.CONTENT_ITEM_TYPE, "(312) 555-0177", Phone.TYPE_MOBILE},
                    {41, "\u00c9mile Roy", Phone.CONTENT_ITEM_TYPE, "(206) 555-0124", Phone.TYPE_MOBILE},
                    {42, "Ida Moss", Phone.CONTENT_ITEM_TYPE, "(503) 555-0163", Phone.TYPE_MOBILE}};
            for (Object[] row : rows) {
                db.execSQL("insert into data (raw_contact_id, name_raw_contact_id, display_name, mimetype, data1, data2)"
                        + " values (?1, ?1, ?2, ?3, ?4, ?5)", row);
            }
            return true;
        }
    }

    /** The Contacts page lists a name whose first letter lies past "z" first, before the letters a to z (a name on "z" among them). */
    @Test
    public void contactsPageListsANamePastZFirst() {
        MainElrania main = mainWithAddressBookRead(AccentedNames.class, 5);
        Tap.view(main.findViewById(R.id.ContactsLayout));
        Tap.view(main.findViewById(IdRes.contact_contacts_tv));
        ListView list = main.findViewById(IdRes.contacts_all_content_list);
        assertTrue(names(list), Wait.until(() -> names(list).startsWith("\u00c9mile Roy;Greta Holm;Ida Moss;")));
    }

    /** Greta Holm and Owen Park, with Greta's spouse among her relations. */
    public static class WithSpouse extends AddressBook {
        @Override
        public boolean onCreate() {
            super.onCreate();
            db.execSQL("insert into data (raw_contact_id, name_raw_contact_id, display_name, mimetype, data1, data2)"
                    + " values (1, 1, 'Greta Holm', ?, 'Nils Holm', ?)", new Object[] {Relation.CONTENT_ITEM_TYPE, Relation.TYPE_SPOUSE});
            return true;
        }
    }

    /** A contact's spouse reads as her spouse on her detail, on the detail of a call with her number and on that of a call with her as an app user. */
    @Test
    public void contactsSpouseIsShownAsSpouseOnHerDetailScreens() {
        mainWithAddressBookRead(WithSpouse.class, 2);
        DTApplication app = DTApplication.getInstance();
        String spouse = app.getString(StringIds.contacts_type_spouse);
        ContactListItemModel greta = null;
        for (ContactListItemModel model : ContactDataMgr.getInstance().getContactList()) {
            greta = "Greta Holm".equals(model.getContactName()) ? model : greta;
        }

        ContactInfoActivity info = TestApp.launch(ContactInfoActivity.class, new Intent(app, ContactInfoActivity.class)
                .putExtra("type", ContactInfoActivity.Type.TYPE_SYSTEM).putExtra("ContactModel", greta));
        assertTrue("her detail", Wait.until(() -> Tap.find(info.memberLayout, spouse) != null && Tap.find(info.memberLayout, "Nils Holm") != null));

        CallRecord byNumber = new CallRecord();
        byNumber.setCallId(greta.getContactNum());
        byNumber.setCallType(4);
        byNumber.setStartTime(System.currentTimeMillis());
        CallRecordsDetailActivity numberCall = TestApp.launch(CallRecordsDetailActivity.class, new Intent(app, CallRecordsDetailActivity.class)
                .putExtra("RawPhoneNum", greta.getContactNum()).putExtra("CallRecord", byNumber));
        assertTrue("her number's call", Wait.until(() -> Tap.find(numberCall.detailView.memberLayout, spouse) != null));

        ContactListItemModel user = new ContactListItemModel();
        user.setContactId(greta.getContactId());
        user.setUserId(200_000_000_042L);
        user.setContactName("Greta Holm");
        ContactDataMgr.getInstance().addElraniaContact(user);
        CallRecord byApp = new CallRecord();
        byApp.setCallId("200000000042");
        byApp.setCallType(1);
        byApp.setStartTime(System.currentTimeMillis());
        HistoryItemDetailActivity appCall = TestApp.launch(HistoryItemDetailActivity.class, new Intent(app, HistoryItemDetailActivity.class).putExtra("callrecord", byApp));
        assertTrue("her app call", Wait.until(() -> Tap.find(appCall.memberLayout, spouse) != null));
    }

    /** The main screen of an activated app once the given address book, allowed, is read (so many contacts), its notifications prompt skipped. */
    static MainElrania mainWithAddressBookRead(Class<? extends AddressBook> book, int contacts) {
        Robolectric.setupContentProvider(book, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        DTApplication app = TestApp.activated();
        app.readSystemContacts(); // as the Contacts page does once contacts are allowed
        assertTrue("the address book is not read", Wait.until(() -> ContactDataMgr.getInstance().getContactList().size() == contacts));
        MainElrania main = TestApp.launch(MainElrania.class, new Intent(app, MainElrania.class));
        TestApp.idle(1);
        Tap.view(ShadowDialog.getLatestDialog().findViewById(IdRes.tv_skip)); // notifications
        TestApp.idle(1);
        return main;
    }

    @Test
    public void keypadColoursTheTypedLettersOfANameAfterItsSpace() {
        MainElrania main = mainWithAddressBookRead(SpacedNames.class, 4);
        Tap.view(main.findViewById(IdRes.KeypadLayout));
        for (int key : new int[] {IdRes.keypad_five, IdRes.keypad_four, IdRes.keypad_six}) { // "Lin"
            Tap.view(main.findViewById(key));
        }
        ListView matches = main.findViewById(IdRes.keypad_first_result_small);
        Wait.until(() -> "Lin".equals(coloured(Tap.find(matches, "Oskar Lind"))));
        assertEquals("Lin", coloured(Tap.find(matches, "Oskar Lind")));
        assertEquals("Lin", coloured(Tap.find(matches, "(Mei Lin \u6797\u7f8e)"))); // a Chinese name's letters on its pinyin row
        Tap.view(main.findViewById(IdRes.keypad_three)); // "Lind": its last letter
        Wait.until(() -> matches.getChildCount() == 1 && "Lind".equals(coloured(Tap.find(matches, "Oskar Lind"))));
        assertEquals(1, matches.getChildCount());
        assertEquals("Lind", coloured(Tap.find(matches, "Oskar Lind")));
    }

    /** The letters of a shown text that its spans colour, in order; null when it is not shown. */
    static String coloured(TextView text) {
        if (text == null) {
            return null;
        }
        StringBuilder letters = new StringBuilder();
        if (text.getText() instanceof Spanned) {
            Spanned spanned = (Spanned) text.getText();
            for (ForegroundColorSpan span : spanned.getSpans(0, spanned.length(), ForegroundColorSpan.class)) {
                letters.append(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)));
            }
        }
        return letters.toString();
    }

    /** The names on the rows a contacts list shows, in order. */
    public static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int row = 0; row < list.getChildCount(); row++) {
            TextView name = list.getChildAt(row).findViewById(IdRes.all_item_name);
            names.append(name != null && name.isShown() && name.length() > 0 ? name.getText() + ";" : ""); // the search row has none
        }
        return names.toString();
    }

    /** The shown view of that id under root. */
    @SuppressWarnings("unchecked")
    static <T extends View> T shown(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return (T) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = shown(((ViewGroup) root).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
