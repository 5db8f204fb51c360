package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import com.elrania.adlibrary.ad.tool.ToolsForAd;
import com.elrania.adlibrary.adConfig.AdConfigManager;
import com.elrania.adlibrary.utils.VideoInterstitialConfigManager;
import me.elrania.app.im.manager.DTApplication;
import org.json.JSONObject;
import app.checkin.CheckinJobsTest;
import app.billing.Wait;
import app.dialog2.CheckinAdDialog;
import app.dialog2.CustomDialog;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.CheckinActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The ads that earn credits: the video offered after a check-in, the ad configuration and the offer wall. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    /** CustomDialog shows one dialog at a time from a process-wide queue; one left by an earlier test would hold back this test's. */
    @Before
    public void noDialogQueued() {
        CustomDialog.queue.clear();
    }

    @Test
    public void theVideoAfterACheckInFindsNoFillAndItsLoadingDialogCloses() {
        CheckinActivity screen = CheckinJobsTest.openCheckin();
        CheckinJobsTest.checkIn(screen);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(loading), loading instanceof CheckinAdDialog && loading.isShowing());
        TestApp.idle(8);
        assertTrue("the loading dialog stays", Wait.until(() -> !loading.isShowing()));
    }

    /**
     * At the program's start the ad configuration comes from the service's HTTP side on this
     * machine, is applied (the play interval and the plays a period) and kept for the next start.
     */
    @Test
    public void theAdConfigurationIsFetchedAppliedAndKeptFromTheProgramsStart() throws Exception {
        DTApplication app = TestApp.activated();
        AdConfigManager config = AdConfigManager.Companion.getInstance();
        assertTrue(Wait.until(() -> !ToolsForAd.isEmpty(ToolsForAd.getAdConfig(app))));
        assertEquals(3 * 60 * 1000L, config.getAdPlayTimeInterval());
        assertEquals(Integer.valueOf(2), config.getVideoAdLimitWithPlacementId("7"));
        JSONObject kept = new JSONObject(ToolsForAd.getAdConfig(app));
        assertEquals("7-12", kept.getJSONObject("data").getJSONObject("config").getString("videoLimitPeriodList"));
    }

    /** A kept configuration cut short does not stop the next start from fetching it again and keeping it whole. */
    @Test
    public void aKeptConfigurationCutShortIsFetchedAgainAtTheNextStart() throws Exception {
        DTApplication app = TestApp.activated();
        AdConfigManager config = AdConfigManager.Companion.getInstance();
        assertTrue(Wait.until(() -> !ToolsForAd.isEmpty(ToolsForAd.getAdConfig(app))));
        String whole = ToolsForAd.getAdConfig(app);
        ToolsForAd.saveAdConfig(app, whole.substring(0, whole.length() / 2));
        config.setAdConfigBean(null);
        VideoInterstitialConfigManager.initVideoInterstitialConfig("US", app, false);
        assertTrue(Wait.until(() -> config.getAdPlayTimeInterval() == 3 * 60 * 1000L));
        assertTrue(Wait.until(() -> ToolsForAd.getAdConfig(app).length() > whole.length() / 2));
        JSONObject kept = new JSONObject(ToolsForAd.getAdConfig(app));
        assertEquals("7-12", kept.getJSONObject("data").getJSONObject("config").getString("videoLimitPeriodList"));
    }
}
