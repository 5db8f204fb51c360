package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import app.account.DialogsClosed;
import app.calls.BlockedCallsJobsTest;
import app.dialog2.CustomDialog;
import app.galderia.GaldeRiaDataManager;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.StringIds;
import app.settings.AppConstants;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.GaldeRiaChooseActivity;
import me.elrania.app.im.activity.GaldeRiaGetActivity;
import me.elrania.app.im.activity.GaldeRiaSettingBlockNumbersActivity;
import me.elrania.app.im.activity.GaldeRiaSettingMuteActivity;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.activity.SelectContactUserForFilterActivity;
import me.elrania.app.im.activity.TransferGVNumberStateActivity;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.tp.NumbersService;
import me.telos.app.im.module.phone.GaldeRiaFragment;
import me.telos.app.im.module.phone.TelosGaldeRiaActivity;
import me.telos.app.im.module.phone.TelosGaldeRiaSettingActivity;
import me.telos.app.im.module.plan.ChoosePlanActivity;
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

    /** A finger's drag up the screen, from the bottom of its content to the top, as a user scrolls to what lies below. */
    static void swipeUp(Activity screen) {
        TestApp.idle(1); // laid out
        View content = screen.findViewById(android.R.id.content);
        Rect shown = new Rect();
        content.getGlobalVisibleRect(shown);
        float x = shown.exactCenterX();
        View window = content.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, shown.bottom - 5, 0));
        for (int step = 1; step <= 10; step++) {
            window.dispatchTouchEvent(MotionEvent.obtain(0, step * 30, MotionEvent.ACTION_MOVE, x, shown.bottom - 5 - (shown.height() - 10) * step / 10f, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(0, 330, MotionEvent.ACTION_UP, x, shown.top + 5, 0));
        TestApp.idle(1);
    }

    static MainElrania moreTab(DTApplication app) {
        MainElrania main = TestApp.launch(AppConstants.mainActivityClass.asSubclass(MainElrania.class), new Intent(app, AppConstants.mainActivityClass));
        TestApp.idle(1);
        Tap.view(main.findViewById(IdRes.MoreLayout));
        TestApp.idle(1);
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

    /** From the More tab's entry: a Canadian number found by its area code, picked by a touch on its row and bought on pay-as-you-go, is this account's. */
    @Test
    public void aNumberPickedByATouchOnItsRowIsBought() {
        DTApplication app = CreditsJobsTest.withCredits(600);
        MainElrania main = moreTab(app);
        Tap.word(main.getWindow().getDecorView(), app.getString(StringIds.get_new_private_phone_number));
        Activity page = next(main);
        Tap.word(page.getWindow().getDecorView(), app.getString(StringIds.canada));
        GaldeRiaChooseActivity chooser = (GaldeRiaChooseActivity) next(page);
        chooser.searchEdit.setText("416");
        TestApp.idle(1);
        Tap.view(chooser.searchButton);
        assertTrue("no numbers listed", Wait.until(() -> chooser.phoneAdapter != null));
        TestApp.idle(1);
        Tap.word(chooser.searchEdit, "(416) 555-0100");
        assertTrue("not picked", chooser.continueButton.isEnabled());
        Tap.view(chooser.continueButton);
        CreditsJobsTest.payAsYouGo((ChoosePlanActivity) next(chooser));
        assertTrue("not owned", Wait.until(() -> GaldeRiaDataManager.getInstance().findItemByPhoneNumber(CreditsJobsTest.NUMBER) != null));
        assertNotNull(CreditsJobsTest.serviceNumber());
    }

    /**
     * A bought number's blocked list, from the More tab's entry, the number's settings and its block settings, each
     * tapped by its words: Add, touched twice with a number typed in each time, shows both numbers.
     */
    @Test
    public void twoNumbersAddedOnTheBlockedListAreBothShown() {
        DTApplication app = CreditsJobsTest.withCredits(600);
        CreditsJobsTest.buyOnPayAsYouGo(app);
        assertTrue("not owned", Wait.until(() -> GaldeRiaDataManager.getInstance().findItemByPhoneNumber(CreditsJobsTest.NUMBER) != null));
        MainElrania main = moreTab(app);
        Tap.word(main.getWindow().getDecorView(), app.getString(StringIds.more_private_phone));
        TelosGaldeRiaActivity numbers = (TelosGaldeRiaActivity) next(main);
        assertTrue("not listed", Wait.until(() -> numbers.adapter != null && numbers.adapter.getCount() > 0));
        tapFirstRow(numbers);
        TelosGaldeRiaSettingActivity settings = (TelosGaldeRiaSettingActivity) next(numbers);
        TestApp.idle(1);
        Tap.scrolledTo(Tap.find(settings.getWindow().getDecorView(), app.getString(StringIds.private_phone_block_calls_messages)));
        GaldeRiaSettingMuteActivity block = (GaldeRiaSettingMuteActivity) next(settings);
        Tap.word(block.getWindow().getDecorView(), app.getString(StringIds.private_phone_block_setting_from)); // blocking needs voicemail: ordered from here
        Tap.view(((CustomDialog) ShadowDialog.getLatestDialog()).getBuilder().getPositiveButtonView());
        String listWords = app.getString(StringIds.private_phone_block_setting_blocked_list);
        assertTrue("no blocked list row", Wait.until(() -> Tap.find(block.getWindow().getDecorView(), listWords) != null));
        Tap.word(block.getWindow().getDecorView(), listWords);
        GaldeRiaSettingBlockNumbersActivity list = (GaldeRiaSettingBlockNumbersActivity) next(block);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS); // as the user allows
        for (String number : new String[] {"2125550111", "2125550122"}) {
            Tap.word(list.getWindow().getDecorView(), app.getString(StringIds.add));
            Intent pick = shadowOf(list).getNextStartedActivity();
            SelectContactUserForFilterActivity picker = TestApp.launch(SelectContactUserForFilterActivity.class, pick);
            Tap.view(picker.filterInput);
            picker.filterInput.setText(number);
            Tap.word(picker.getWindow().getDecorView(), app.getString(StringIds.done));
            shadowOf(list).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        }
        TestApp.idle(1);
        for (String number : new String[] {"(212) 555-0111", "(212) 555-0122"}) {
            TextView shown = Tap.find(list.getWindow().getDecorView(), number);
            assertNotNull(number + " not listed", shown);
            assertTrue(number + "'s row lies past the window", Tap.whole((View) shown.getParent()));
        }
    }

    /** Touches the first row of my numbers. */
    static void tapFirstRow(TelosGaldeRiaActivity numbers) {
        ListView list = numbers.findViewById(IdRes.activity_private_phone_list);
        TestApp.idle(1);
        Tap.view(list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()));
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
        Tap.view(main.findViewById(IdRes.MoreLayout));
        TestApp.idle(1);
        GaldeRiaFragment more = (GaldeRiaFragment) main.getSupportFragmentManager().findFragmentById(IdRes.more_telos_phone_layout);
        assertTrue("not listed", Wait.until(() -> more.numberList.isShown() && more.listAdapter.getOwnedPhone(0).getPhoneNumber().equals(number)));

        Tap.word(main.getWindow().getDecorView(), app.getString(StringIds.more_private_phone));
        controller.pause().stop();
        TelosGaldeRiaActivity numbers = (TelosGaldeRiaActivity) next(main);
        assertTrue("not listed", Wait.until(() -> numbers.adapter != null && numbers.adapter.getCount() > 0));
        tapFirstRow(numbers);
        TransferGVNumberStateActivity page = (TransferGVNumberStateActivity) next(numbers);
        Tap.view(page.giveUpButton);
        Tap.view(((CustomDialog) ShadowDialog.getLatestDialog()).getBuilder().getNegativeButtonView()); // "yes" is its first button
        assertTrue("not given up", Wait.until(page::isFinishing));
        numbers.finish();

        controller.restart().resume();
        assertTrue("still listed", Wait.until(() -> {
            TestApp.idle(1); // the list reloads a second after the service's answer
            return !more.numberList.isShown() && more.noNumberEntry.isShown();
        }, 30));
    }
}
