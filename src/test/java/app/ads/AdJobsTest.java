package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.elrania.adlibrary.ad.tool.ToolsForAd;
import com.elrania.adlibrary.adConfig.AdConfigManager;
import com.elrania.adlibrary.utils.VideoInterstitialConfigManager;
import me.elrania.app.im.manager.DTApplication;
import org.json.JSONObject;
import app.checkin.CheckinJobsTest;
import app.billing.Wait;
import app.dialog2.CheckinAdDialog;
import app.dialog2.CustomDialog;
import app.core.FreeSmsManager;
import app.layouts.Tap;
import app.lorvilor.LorviLorManager;
import app.lorvilor.OfferTipManager;
import app.resources.IdRes;
import java.util.ArrayList;
import java.util.List;
import me.elrania.app.im.R;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.datatype.DTFreeSMSInfoResponse;
import me.elrania.app.im.lorvilor.DTLorviLorObject;
import me.syvovik.app.im.datatype.OfferTip;
import me.syvovik.app.im.tp.UsersService;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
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

    /** A banner offer that comes while the user is away from the app shows in the messages list's ad row on return. */
    @Test
    public void aBannerOfferThatCameWhileAwayShowsInTheMessagesListOnReturn() {
        DTApplication app = TestApp.activated();
        DTFreeSMSInfoResponse banners = new DTFreeSMSInfoResponse();
        banners.canShowAd = 1; // the service shows this account banners
        FreeSmsManager.getInstance().onFreeSmsInfoResponse(banners);
        UsersService.sendText(UsersService.addUser("Ann Other", "12025550177", "banner@example.com"), "hello");
        ActivityController<MainElrania> main = Robolectric.buildActivity(MainElrania.class, new Intent(app, MainElrania.class)).setup();
        Tap.view(main.get().findViewById(R.id.MessagesLayout));
        ListView list = main.get().findViewById(IdRes.messages_first_list_listview);
        assertTrue("no ad row", Wait.until(() -> list.getAdapter().getCount() > 2 && list.getChildCount() > 2));
        main.pause().stop();
        DTLorviLorObject offer = new DTLorviLorObject();
        offer.setName("Banner offer");
        offer.setOffertype(7); // the messages list's placement
        offer.setReward("5");
        ArrayList<DTLorviLorObject> offers = new ArrayList<>();
        offers.add(offer);
        LorviLorManager.getInstance().setOffers(offers);
        main.restart().resume();
        TestApp.idle(1);
        TextView title = Tap.find(list, "Banner offer");
        assertTrue("the banner stays empty", title != null && title.isShown());
    }

    /** An offer tip closed with the back key does not hold back the next tip. */
    @Test
    public void anOfferTipClosedWithTheBackKeyLetsTheNextTipShow() {
        CheckinActivity screen = CheckinJobsTest.openCheckin();
        OfferTip tip = new OfferTip(); // the service's offer wall tip, shown each time
        tip.tipId = "offer-wall-tip";
        tip.tipType = 2;
        tip.lifeTime = 1;
        tip.tipContent = "Try the offer wall";
        tip.actionList = new ArrayList<>();
        tip.actionList.add(new OfferTip.TipAction());
        OfferTipManager.getInstance().updateTipList(new ArrayList<>(List.of(tip)));
        assertTrue(OfferTipManager.getInstance().showTipByType(screen, 2, null));
        ShadowDialog.getLatestDialog().onBackPressed();
        TestApp.idle(1);
        assertTrue("the next tip is held back", OfferTipManager.getInstance().showTipByType(screen, 2, null));
    }
}
