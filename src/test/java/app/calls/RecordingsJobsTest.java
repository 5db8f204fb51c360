package app.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import app.billing.Wait;
import app.resources.IdRes;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.CallRecordingsActivity;
import me.elrania.app.im.manager.DTApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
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
}
