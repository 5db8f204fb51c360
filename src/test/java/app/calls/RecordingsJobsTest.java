package app.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import app.billing.Wait;
import app.resources.IdRes;
import app.resources.StringIds;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.CallRecordingsActivity;
import me.elrania.app.im.activity.CallRecordingsForwardActivity;
import me.elrania.app.im.activity.CallRecordsActivity;
import me.elrania.app.im.activity.SelectElraniaUserEmailActivity;
import me.elrania.app.im.manager.DTApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Call recordings and voicemail, as the service stand-in keeps them for this account. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsJobsTest {

    /** The account has made no recorded call (the stand-in carries no call to a phone), so the screen asks and shows its empty page. */
    @Test
    public void recordingsScreenShowsTheServiceHasNone() {
        DTApplication app = TestApp.activated();
        CallRecordingsActivity screen = TestApp.launch(CallRecordingsActivity.class, new Intent(app, CallRecordingsActivity.class));
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue("the service's answer did not reach the screen", Wait.until(() -> !waiting.isShowing()));
        assertEquals(View.VISIBLE, screen.findViewById(IdRes.recordings_no_data_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(IdRes.recordings_list_layout).getVisibility());
    }

    /** Phone call records by month: the screen asks the service for this month, then for the month picked on its wheels. */
    @Test
    public void phoneCallRecordsAreAskedForThePickedMonth() {
        DTApplication app = TestApp.activated();
        Intent intent = new Intent(app, CallRecordsActivity.class).putExtra("this_month_or_last_month", true);
        CallRecordsActivity screen = TestApp.launch(CallRecordsActivity.class, intent);
        assertTrue("the service's answer did not reach the screen", Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(View.VISIBLE, screen.findViewById(IdRes.call_records_no_data).getVisibility());

        screen.findViewById(IdRes.call_records_date).performClick();
        screen.datePicker.monthWheel.setCurrentItem(0);
        screen.datePickerPopup.getContentView().findViewById(IdRes.btn_done).performClick();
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
        CallRecordingsForwardActivity forward = Robolectric.buildActivity(CallRecordingsForwardActivity.class).create().get();
        forward.openContactPicker();
        SelectElraniaUserEmailActivity picker = TestApp.launch(SelectElraniaUserEmailActivity.class,
                shadowOf(forward).getNextStartedActivityForResult().intent);
        assertTrue(picker.noContactText.isShown());
        assertEquals(picker.getString(StringIds.no_contact), picker.noContactText.getText().toString());
    }
}
