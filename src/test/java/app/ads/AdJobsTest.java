package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ads.config.VideoAdPlayTimesData;
import android.app.Dialog;
import app.settings.AppConstants;
import com.elrania.adlibrary.ad.scheme.watchvideo.VideoInterstitialConfig;
import com.elrania.adlibrary.ad.tool.ToolsForAd;
import com.elrania.adlibrary.adConfig.AdConfigManager;
import com.elrania.adlibrary.utils.VideoInterstitialConfigManager;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;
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
     * At start the ad configuration comes from this machine's config service, is applied and kept;
     * the next start applies the kept copy before any answer, and the play limits follow it.
     */
    @Test
    public void theAdConfigurationIsFetchedAppliedAndKeptForTheNextStart() throws Exception {
        DTApplication app = TestApp.activated();
        String config = "{\"adPlayInterval\":3,\"videoAdLimit\":{\"7\":2},\"videoLimitPeriodList\":\"7-12\"}";
        String body = new JSONObject().put("data", new JSONObject().put("config", new JSONObject(config))).toString();
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        String serverUrl = AppConstants.localServerUrl;
        AppConstants.localServerUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            VideoInterstitialConfigManager.initVideoInterstitialConfig("US", app, false);
            assertTrue(Wait.until(() -> AdConfigManager.Companion.getInstance().getAdPlayTimeInterval() == 3 * 60 * 1000L));
            assertTrue(asked.get(0), asked.get(0).startsWith("/config/client?cc=US"));
            assertEquals(body, ToolsForAd.getAdConfig(app));
        } finally {
            server.stop(0);
            AppConstants.localServerUrl = serverUrl;
        }
        AdConfigManager.Companion.getInstance().setAdConfigBean(null);
        VideoInterstitialConfig.getInstance().videoLimitPeriodMap.clear();
        VideoInterstitialConfigManager.initVideoInterstitialConfig("US", app, false);
        VideoAdPlayTimesData limit = VideoInterstitialConfig.getInstance().getVideoAdInstancePlayTimesData(7);
        assertEquals(2, limit.maxTimes);
        assertEquals(12, limit.playTimes);
        AdConfigManager.Companion.getInstance().setAdConfigBean(null);
    }
}
