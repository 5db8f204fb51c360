package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import app.account.DialogsClosed;
import app.calls.BlockedCallsJobsTest;
import app.dialog2.CustomDialog;
import app.galderia.GaldeRiaDataManager;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.StringIds;
import app.settings.AppConstants;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.GaldeRiaGetActivity;
import me.elrania.app.im.activity.GaldeRiaSettingBlockNumbersActivity;
import me.elrania.app.im.activity.GaldeRiaSettingMuteActivity;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.activity.TransferGVNumberStateActivity;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.tp.NumbersService;
import me.telos.app.im.module.phone.GaldeRiaFragment;
import me.telos.app.im.module.phone.TelosGaldeRiaActivity;
import me.telos.app.im.module.phone.TelosGaldeRiaSettingActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The More tab's way into the private numbers. */
@RunWith(RobolectricTestRunner.class)
public class PrivateNumberEntryJobsTest extends DialogsClosed {

    /** The next screen the app started, built. */
    static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing opened", intent);
        return TestApp.launch(app.account.SettingsJobsTest.classOf(intent), intent);
    }

    static final String PORTED = "12125550142";

    /** The number bought here stays for the whole process: none carries into the next test. */
    @After
    public void noNumberLeft() {
        new BlockedCallsJobsTest().noNumberLeft();
        GaldeRiaDataManager.getInstance().removeItemFromList(PORTED);
    }

    static MainElrania moreTab(DTApplication app) {
        MainElrania main = TestApp.launch(AppConstants.mainActivityClass.asSubclass(MainElrania.class), new Intent(app, AppConstants.mainActivityClass));
        TestApp.idle(1);
        main.findViewById(IdRes.MoreLayout).performClick();
        TestApp.idle(2);
        return main;
    }

    @Test
    public void theMoreTabsEntryOpensThePrivateNumberPageWhoseUsRowGoesOnToTheNumbers() {
        DTApplication app = TestApp.activated();
        MainElrania main = moreTab(app);
        Tap.word(main.getWindow().getDecorView(), app.getString(StringIds.get_new_private_phone_number));
        Activity page = next(main);
        assertEquals(GaldeRiaGetActivity.class, page.getClass());
        Tap.word(page.getWindow().getDecorView(), app.getString(StringIds.usa));
        assertTrue("the US row opened nothing", shadowOf(page).getNextStartedActivity() != null);
    }

    /** A bought number's block settings, from the More tab's entry and the number's settings, each tapped by its words, open its blocked list. */
    @Test
    public void theBlockSettingsRowsTappedByTheirWordsOpenTheBlockedList() {
        DTApplication app = CreditsJobsTest.withCredits(600);
        CreditsJobsTest.buyOnPayAsYouGo(app);
        assertTrue("not owned", Wait.until(() -> GaldeRiaDataManager.getInstance().findItemByPhoneNumber(CreditsJobsTest.NUMBER) != null));
        MainElrania main = moreTab(app);
        Tap.word(main.getWindow().getDecorView(), app.getString(StringIds.more_private_phone));
        TelosGaldeRiaActivity numbers = (TelosGaldeRiaActivity) next(main);
        assertTrue("not listed", Wait.until(() -> numbers.adapter != null && numbers.adapter.getCount() > 0));
        ListView list = numbers.findViewById(IdRes.activity_private_phone_list);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        TelosGaldeRiaSettingActivity settings = (TelosGaldeRiaSettingActivity) next(numbers);
        Tap.word(settings.getWindow().getDecorView(), app.getString(StringIds.private_phone_block_calls_messages));
        GaldeRiaSettingMuteActivity block = (GaldeRiaSettingMuteActivity) next(settings);
        Tap.word(block.getWindow().getDecorView(), app.getString(StringIds.private_phone_block_setting_from)); // blocking needs voicemail: ordered from here
        ((CustomDialog) ShadowDialog.getLatestDialog()).getBuilder().getPositiveButtonView().performClick();
        String listWords = app.getString(StringIds.private_phone_block_setting_blocked_list);
        assertTrue("no blocked list row", Wait.until(() -> Tap.find(block.getWindow().getDecorView(), listWords) != null));
        Tap.word(block.getWindow().getDecorView(), listWords);
        assertEquals(GaldeRiaSettingBlockNumbersActivity.class, next(block).getClass());
    }

    /** A port in the carrier refused, given up from its page (opened from the More tab's entry), is no longer listed on the More tab. */
    @Test
    public void aPortInGivenUpIsNoLongerListedOnTheMoreTab() throws Exception {
        String number = PORTED;
        DTApplication app = PortInJobsTest.asked(number);
        PortResultJobsTest.nextLogin(() -> assertTrue(NumbersService.carrierRefusesPortIn(number)));
        assertTrue("not failed", Wait.until(() -> PortResultJobsTest.portStatus(number, 2)));
        ActivityController<? extends MainElrania> controller = Robolectric.buildActivity(
                AppConstants.mainActivityClass.asSubclass(MainElrania.class), new Intent(app, AppConstants.mainActivityClass)).setup();
        MainElrania main = controller.get();
        TestApp.idle(1);
        closeDialogs(); // the update notice the main screen shows
        main.findViewById(IdRes.MoreLayout).performClick();
        TestApp.idle(2);
        GaldeRiaFragment more = (GaldeRiaFragment) main.getSupportFragmentManager().findFragmentById(IdRes.more_telos_phone_layout);
        assertTrue("not listed", Wait.until(() -> more.numberList.isShown() && more.listAdapter.getOwnedPhone(0).getPhoneNumber().equals(number)));

        Tap.word(main.getWindow().getDecorView(), app.getString(StringIds.more_private_phone));
        controller.pause().stop();
        TelosGaldeRiaActivity numbers = (TelosGaldeRiaActivity) next(main);
        assertTrue("not listed", Wait.until(() -> numbers.adapter != null && numbers.adapter.getCount() > 0));
        ListView list = numbers.findViewById(IdRes.activity_private_phone_list);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        TransferGVNumberStateActivity page = (TransferGVNumberStateActivity) next(numbers);
        page.giveUpButton.performClick();
        ((CustomDialog) ShadowDialog.getLatestDialog()).getBuilder().getNegativeButtonView().performClick(); // "yes" is its first button
        assertTrue("not given up", Wait.until(page::isFinishing));
        numbers.finish();

        controller.restart().resume();
        assertTrue("still listed", Wait.until(() -> {
            TestApp.idle(1); // the list reloads a second after the service's answer
            return !more.numberList.isShown() && more.noNumberEntry.isShown();
        }, 30));
    }
}
