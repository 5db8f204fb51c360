package app.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import app.account.DialogsClosed;
import app.account.LinkEmailJobsTest;
import app.billing.Wait;
import app.call.recording.CallRecordingDataMgr;
import app.call.recording.RecordingFileUtil;
import app.contacts.AddressBookJobsTest;
import app.layouts.Tap;
import app.core.ContactDataMgr;
import app.core.InviteContactCache;
import app.dialog2.CustomDialog;
import app.resources.IdRes;
import app.resources.R;
import app.resources.StringIds;
import app.util.CallRatesUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.CallRecordingsActivity;
import me.elrania.app.im.activity.CallRecordingsForwardActivity;
import me.elrania.app.im.activity.CallRecordsActivity;
import me.elrania.app.im.activity.SelectElraniaUserEmailActivity;
import me.elrania.app.im.call.recording.CallRecordingItem;
import me.elrania.app.im.call.recording.RecordingModel;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.tp.BillingService;
import me.syvovik.app.im.tp.RecordingsService;
import me.syvovik.app.im.tp.TpClientForJNI;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Call recordings and voicemail, as the service stand-in keeps them for this account. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsJobsTest extends DialogsClosed {

    /** The service keeps its state for the whole process: recordings and credits a test left do not carry into the next. */
    @After
    public void noRecordingsLeft() {
        JSONObject account = account();
        if (account != null) {
            account.remove("callRecordings");
            BillingService.setBalance(0);
        }
    }

    static JSONObject account() {
        return TpClientForJNI.INSTANCE.getServer$phone_app().optJSONObject("account");
    }

    static CallRecordingsActivity screen() {
        return TestApp.launch(CallRecordingsActivity.class, new Intent(DTApplication.getInstance(), CallRecordingsActivity.class));
    }

    static CallRecordingItem item(long id) {
        return CallRecordingDataMgr.getInstance().getItemById(String.valueOf(id));
    }

    /** The recording once all the parts its playlist names are fetched; Robolectric's player is told each lasts what the playlist says. */
    static CallRecordingItem downloaded(long id, int parts) {
        assertTrue("not downloaded", Wait.until(() -> RecordingFileUtil.hasAllFilesDownloaded(item(id)) && item(id).getModelList().size() == parts));
        for (RecordingModel part : item(id).getModelList()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(part.getFilePath()), new ShadowMediaPlayer.MediaInfo(part.getDuration() * 1000, 0));
        }
        return item(id);
    }

    /** The recording's row as the list shows it, scrolled to as a user scrolls. */
    static View row(CallRecordingsActivity screen, CallRecordingItem item) {
        ListView list = screen.listView;
        int position = screen.adapter.findPositionById(item.recordingId);
        list.setSelection(position);
        TestApp.idle(1);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps play on the recording's row and lets it play to its end: the seconds its row then shows played. */
    static int played(CallRecordingsActivity screen, CallRecordingItem item) {
        Tap.view(row(screen, item).findViewById(R.id.item_play));
        TestApp.idle((long) item.duration + 1);
        return screen.adapter.getItem(screen.adapter.findPositionById(item.recordingId)).getProgress();
    }

    /** Taps the row's buy button and confirms the price the dialog names. */
    static void buy(CallRecordingsActivity screen, CallRecordingItem item) {
        Tap.view(row(screen, item).findViewById(R.id.item_pay));
        String price = CallRatesUtil.formatUnitsAsInt(item.price);
        Tap.view(LinkEmailJobsTest.dialogSaying(screen.getString(StringIds.record_dialog_purchase_text, price)).getBuilder().getPositiveButtonView());
    }

    @Test
    public void twoRecordingsAreListedUnderTheirMonthDownloadedAndPlayedTheUnboughtOneForItsFirstMinute() {
        TestApp.activated();
        long shortOne = RecordingsService.recordCall("14155550142", 45);
        long longOne = RecordingsService.recordCall("16175550188", 95);
        CallRecordingsActivity screen = screen();
        CallRecordingItem shortItem = downloaded(shortOne, 2);
        CallRecordingItem longItem = downloaded(longOne, 2); // its trial: the first minute
        assertEquals(2, screen.adapter.getCount());
        View bottom = row(screen, shortItem).findViewById(R.id.item_bottem_text); // no "processing" once downloaded
        assertEquals(View.GONE, ((View) bottom.getParent()).getVisibility());
        String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date());
        for (CallRecordingItem item : new CallRecordingItem[]{shortItem, longItem}) {
            assertTrue(((TextView) row(screen, item).findViewById(R.id.item_day_time)).getText().toString().startsWith(month));
        }
        assertEquals(45, played(screen, shortItem));
        assertEquals(60, played(screen, longItem));
        LinkEmailJobsTest.dialogSaying(screen.getString(StringIds.record_dialog_purchase_text, CallRatesUtil.formatUnitsAsInt(longItem.price)));
    }

    @Test
    public void theLongerOneBoughtWithCreditsPlaysWhole() {
        TestApp.activated();
        BillingService.setBalance(100);
        long id = RecordingsService.recordCall("16175550188", 95);
        CallRecordingsActivity screen = screen();
        buy(screen, downloaded(id, 2));
        LinkEmailJobsTest.dialogSaying(screen.getString(StringIds.record_buy_ok_text));
        assertEquals(90, BillingService.INSTANCE.credits(account()), 0.001);
        CallRecordingItem bought = downloaded(id, 4);
        assertTrue(bought.isPaid);
        assertEquals(95, played(screen, bought));
    }

    @Test
    public void buyingWithTooFewCreditsIsRefused() {
        TestApp.activated();
        BillingService.setBalance(5);
        long id = RecordingsService.recordCall("16175550188", 95);
        CallRecordingsActivity screen = screen();
        buy(screen, downloaded(id, 2));
        LinkEmailJobsTest.dialogSaying(screen.getString(StringIds.record_dialog_low_balance_text));
        assertEquals(5, BillingService.INSTANCE.credits(account()), 0.001);
        assertFalse(item(id).isPaid);
    }

    /** The phone's address book with a second email, Ida's. */
    public static class TwoEmails extends AddressBookJobsTest.AddressBook {
        @Override
        public boolean onCreate() {
            super.onCreate();
            db.execSQL("insert into data (raw_contact_id, name_raw_contact_id, display_name, mimetype, data1, data2) values (3, 3, 'Ida Berg', ?, 'ida@mail.example', 1)",
                    new Object[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE});
            return true;
        }
    }

    @Test
    public void boughtRecordingForwardedToTwoPickedAddressesReachesBoth() {
        Robolectric.setupContentProvider(TwoEmails.class, ContactsContract.AUTHORITY);
        shadowOf(DTApplication.getInstance()).grantPermissions("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS");
        TestApp.activated().readSystemContacts();
        BillingService.setBalance(100);
        long id = RecordingsService.recordCall("14155550142", 45);
        CallRecordingsActivity screen = screen();
        buy(screen, downloaded(id, 2));
        assertTrue(Wait.until(() -> item(id).isPaid));
        assertTrue(Wait.until(() -> ContactDataMgr.getInstance().getContactList().size() >= 3)); // the address book is read
        Tap.word(screen.listView, screen.getString(StringIds.forward));
        Intent forwardIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        CallRecordingsForwardActivity forward = TestApp.launch(CallRecordingsForwardActivity.class, forwardIntent);
        Tap.view(forward.selectContactButton);
        Intent pick = shadowOf(forward).getNextStartedActivityForResult().intent;
        SelectElraniaUserEmailActivity picker = TestApp.launch(SelectElraniaUserEmailActivity.class, pick);
        assertTrue("no emails listed", Wait.until(() -> picker.adapter != null && picker.adapter.getCount() == 2));
        for (int i = 0; i < 2; i++) {
            ConferenceJobsTest.tapRow(picker.listView, i);
        }
        Tap.view(picker.findViewById(IdRes.select_email_done));
        shadowOf(forward).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        forward.titleEditText.setText("Our call");
        Tap.view(forward.sendLayout);
        shadowOf(screen).receiveResult(forwardIntent, Activity.RESULT_OK, shadowOf(forward).getResultIntent());
        assertTrue("not mailed", Wait.until(() -> RecordingsService.mailedRecordings("owen@mail.example").contains(id)
                && RecordingsService.mailedRecordings("ida@mail.example").contains(id)));
    }

    @Test
    public void deletedRecordingLeavesTheList() {
        TestApp.activated();
        long kept = RecordingsService.recordCall("14155550142", 45);
        long gone = RecordingsService.recordCall("16175550188", 50);
        CallRecordingsActivity screen = screen();
        downloaded(kept, 2);
        int row = screen.adapter.findPositionById(downloaded(gone, 2).recordingId);
        screen.listView.getOnItemLongClickListener().onItemLongClick(screen.listView, null, row, row);
        ListView menu = ((CustomDialog) ShadowDialog.getLatestDialog()).getBuilder().listView;
        ConferenceJobsTest.tapRow(menu, 0); // delete
        assertTrue(Wait.until(() -> screen.adapter.getCount() == 1 && screen.adapter.findPositionById(gone) < 0));
        assertTrue(Wait.until(() -> account().optJSONArray("callRecordings").length() == 1));
        screen.listView.getOnItemLongClickListener().onItemLongClick(screen.listView, null, 0, 0); // and the last one
        ConferenceJobsTest.tapRow(((CustomDialog) ShadowDialog.getLatestDialog()).getBuilder().listView, 0);
        assertTrue(Wait.until(() -> !screen.listView.isShown()));
        TextView noData = screen.findViewById(IdRes.no_data_tap);
        assertTrue(noData != null && noData.isShown());
        assertEquals(screen.getString(StringIds.call_recordings_no_data_tap), noData.getText().toString());
    }

    /** The account has no recordings: the screen asks and shows its empty page. */
    @Test
    public void recordingsScreenShowsTheServiceHasNone() {
        DTApplication app = TestApp.activated();
        CallRecordingsActivity screen = TestApp.launch(CallRecordingsActivity.class, new Intent(app, CallRecordingsActivity.class));
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue("the service's answer did not reach the screen", Wait.until(() -> !waiting.isShowing()));
        assertEquals(View.VISIBLE, screen.findViewById(IdRes.recordings_no_data_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(IdRes.recordings_list_layout).getVisibility());
        assertTrue(screen.findViewById(IdRes.no_data_top_how).isShown());
        assertFalse(screen.findViewById(IdRes.no_data_top_record).isShown());
    }

    /** Phone call records by month: the screen asks the service for this month, then for the month picked on its wheels. */
    @Test
    public void phoneCallRecordsAreAskedForThePickedMonth() {
        DTApplication app = TestApp.activated();
        Intent intent = new Intent(app, CallRecordsActivity.class).putExtra("this_month_or_last_month", true);
        CallRecordsActivity screen = TestApp.launch(CallRecordsActivity.class, intent);
        assertTrue("the service's answer did not reach the screen", Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(View.VISIBLE, screen.findViewById(IdRes.call_records_no_data).getVisibility());

        Tap.view(screen.findViewById(IdRes.call_records_date));
        screen.datePicker.monthWheel.setCurrentItem(0);
        Tap.view(screen.datePickerPopup.getContentView().findViewById(IdRes.btn_done));
        String picked = screen.datePicker.getDateString();
        assertTrue(picked.endsWith("-01"));
        TextView month = screen.findViewById(IdRes.call_records_date_text);
        assertEquals(picked, month.getText().toString());
        assertTrue(Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }

    /** A recording's forward screen opens the email picker, which says so when the address book holds no emails. */
    @Test
    public void theEmailPickerSaysWhenThereAreNoEmails() {
        TestApp.activated();
        ContactDataMgr.getInstance().replaceContactList(new ArrayList<>()); // no earlier test's address book
        InviteContactCache.getInstance().clearSelectedContacts();
        CallRecordingsForwardActivity forward = Robolectric.buildActivity(CallRecordingsForwardActivity.class).create().get();
        forward.openContactPicker();
        SelectElraniaUserEmailActivity picker = TestApp.launch(SelectElraniaUserEmailActivity.class,
                shadowOf(forward).getNextStartedActivityForResult().intent);
        assertTrue(picker.noContactText.isShown());
        assertEquals(picker.getString(StringIds.no_contact), picker.noContactText.getText().toString());
    }
}
