package app.ads;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import app.checkin.CheckinJobsTest;
import app.billing.Wait;
import app.dialog2.CheckinAdDialog;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.CheckinActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The ads that earn credits: the video offered after a check-in, the ad configuration and the offer wall. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    @Test
    public void theVideoAfterACheckInFindsNoFillAndItsLoadingDialogCloses() {
        CheckinActivity screen = CheckinJobsTest.openCheckin();
        CheckinJobsTest.checkIn(screen);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(loading), loading instanceof CheckinAdDialog && loading.isShowing());
        TestApp.idle(8);
        assertTrue("the loading dialog stays", Wait.until(() -> !loading.isShowing()));
    }
}
