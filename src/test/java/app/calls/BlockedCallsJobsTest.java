package app.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import app.account.DialogsClosed;
import app.billing.CreditsJobsTest;
import app.billing.Wait;
import app.core.BlockCallManager;
import app.dialog2.CustomDialog;
import app.galderia.GaldeRiaDataManager;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.StringIds;
import app.settings.AppConstants;
import app.ui.adapter.HistoryListAdapter;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.BlockedCallsActivity;
import me.elrania.app.im.activity.GaldeRiaSettingBlockNumbersActivity;
import me.elrania.app.im.activity.GaldeRiaSettingMuteActivity;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.datatype.DTBlockCallType;
import me.elrania.app.im.history.HistoryCallItem;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.view.pulltorefresh.PullToRefreshListView;
import me.syvovik.app.im.tp.NumbersService;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Calls from phones to a private number that its block settings refuse: the history's blocked-calls row and their list. */
@RunWith(RobolectricTestRunner.class)
public class BlockedCallsJobsTest extends DialogsClosed {

    static final String NUMBER = CreditsJobsTest.NUMBER;

    /** The service's state, the number kept on this device and the blocked calls kept stay for the whole process: none carries into the next test. */
    @After
    public void noNumberLeft() {
        new CreditsJobsTest().noCreditsLeft();
        GaldeRiaDataManager.getInstance().removeItemFromList(NUMBER);
        BlockCallManager.getInstance().clearBlockCalls(false);
        TestApp.idle(1);
    }

    /** A number bought with credits, with these numbers added to its blocked list on its block settings, which are saved. */
    static DTApplication boughtNumberBlocking(String... numbers) {
        DTApplication app = CreditsJobsTest.withCredits(600);
        CreditsJobsTest.buyOnPayAsYouGo(app);
        assertTrue("not owned", Wait.until(() -> GaldeRiaDataManager.getInstance().findItemByPhoneNumber(NUMBER) != null));
        // The number's block settings, opened as its settings screen opens them (saved from there on leaving).
        GaldeRiaSettingMuteActivity mute = TestApp.launch(GaldeRiaSettingMuteActivity.class, new Intent(app, GaldeRiaSettingMuteActivity.class)
                .putExtra("IncomingType", 1).putExtra("GaldeRiaItemOfMine", GaldeRiaDataManager.getInstance().findItemByPhoneNumber(NUMBER)));
        TestApp.idle(1);
        Tap.scrolledTo(mute.findViewById(IdRes.block_calls_messages_from_layout)); // blocking needs voicemail: ordered from here
        Tap.view(((CustomDialog) ShadowDialog.getLatestDialog()).getBuilder().getPositiveButtonView());
        assertTrue("no voicemail", Wait.until(() -> ShadowToast.showedToast(app.getString(StringIds.private_phone_dialog_voicemail_open_ok_text))
                && mute.findViewById(IdRes.block_all_calls_block_list_layout).isShown()));
        Tap.scrolledTo(mute.findViewById(IdRes.block_all_calls_block_list_layout));
        Intent listIntent = shadowOf(mute).getNextStartedActivity();
        GaldeRiaSettingBlockNumbersActivity list = TestApp.launch(GaldeRiaSettingBlockNumbersActivity.class, listIntent);
        for (String number : numbers) {
            list.onActivityResult(23, Activity.RESULT_OK, new Intent().putExtra("PhoneNum", number)); // as the number picker hands it back
        }
        Tap.view(list.findViewById(IdRes.blocked_numbers_back));
        shadowOf(mute).receiveResult(listIntent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        Tap.view(mute.findViewById(IdRes.private_setting_mute_back));
        assertTrue("not saved", Wait.until(mute::isFinishing));
        return app;
    }

    /** A call from the caller, once the service holds the settings the app saved on leaving them: refused. */
    static void refused(String caller) {
        assertTrue("the saved settings did not refuse " + caller, Wait.until(() -> NumbersService.phoneCall(caller, NUMBER)));
    }

    /** The main screen, its keypad switched to its history. */
    static MainElrania showHistory(DTApplication app) {
        MainElrania main = TestApp.launch(AppConstants.mainActivityClass.asSubclass(MainElrania.class), new Intent(app, AppConstants.mainActivityClass));
        TestApp.idle(1);
        Tap.view(main.findViewById(IdRes.KeypadLayout));
        Tap.view(main.findViewById(IdRes.keypad_tabs_switcher));
        return main;
    }

    /** The history's list of all calls, shown. */
    static ListView openHistory(DTApplication app) {
        MainElrania main = showHistory(app);
        TestApp.idle(1);
        return listOf(historyPage(main.findViewById(IdRes.history_viewpager), HistoryListAdapter.class));
    }

    /** The history's page whose list shows this kind of adapter: the all-records list or the favourites. */
    static View historyPage(ViewGroup pages, Class<?> adapter) {
        return IntStream.range(0, pages.getChildCount()).mapToObj(pages::getChildAt)
                .filter(page -> adapter.isInstance(((HeaderViewListAdapter) listOf(page).getAdapter()).getWrappedAdapter())).findFirst().orElseThrow();
    }

    private static ListView listOf(View page) {
        return ((PullToRefreshListView) page.findViewById(IdRes.temp_id_for_history_listview)).listView;
    }

    /** The history's blocked-calls row (call type 5), or -1. */
    static int blockedRow(ListView history) {
        return IntStream.range(0, history.getAdapter().getCount() - history.getFooterViewsCount())
                .filter(row -> ((HistoryCallItem) history.getAdapter().getItem(row)).getCallRecord().getCallType() == 5).findFirst().orElse(-1);
    }

    /** The blocked calls list as the history's blocked-calls row opens it, once loaded. */
    static BlockedCallsActivity openBlockedCalls(ListView history) {
        shadowOf(DTApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ConferenceJobsTest.tapRow(history, blockedRow(history));
        Intent next = shadowOf(DTApplication.getInstance()).getNextStartedActivity();
        while (next != null && !BlockedCallsActivity.class.getName().equals(next.getComponent().getClassName())) { // screens the start opened before
            next = shadowOf(DTApplication.getInstance()).getNextStartedActivity();
        }
        assertTrue("the row opened no blocked calls list", next != null);
        BlockedCallsActivity blocked = TestApp.launch(BlockedCallsActivity.class, next);
        assertTrue("not loaded", Wait.until(() -> blocked.adapter != null));
        return blocked;
    }

    /** The callers the blocked calls list shows, sorted. */
    static List<String> callers(BlockedCallsActivity blocked) {
        return blocked.groupItems.stream().flatMap(List::stream).map(DTBlockCallType::getCallerNumber).sorted().collect(Collectors.toList());
    }

    /** The history, laid out in the keypad's panel, asks for no new layout pass each time: the main thread runs dry. */
    @Test
    public void theMainScreenWithTheHistoryGoesIdle() {
        showHistory(TestApp.activated());
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int task = 0; task < 5000 && !looper.isIdle(); task++) {
            looper.runOneTask();
        }
        assertTrue("the main thread never goes idle", looper.isIdle());
    }

    @Test
    public void callsFromBothBlockedNumbersShowInTheOpenHistoryAndInTheBlockedCallsList() {
        ListView history = openHistory(boughtNumberBlocking("(305) 555-0161", "(646) 555-0177"));
        refused("13055550161");
        NumbersService.phoneCall("16465550177", NUMBER);
        assertTrue("no blocked-calls row", Wait.until(() -> blockedRow(history) >= 0));
        assertEquals(List.of("13055550161", "16465550177"), callers(openBlockedCalls(history)));
    }

    @Test
    public void aCallFromANumberNotBlockedIsNotListed() {
        ListView history = openHistory(boughtNumberBlocking("(305) 555-0161"));
        refused("13055550161"); // a blocked one, for the list to open on
        NumbersService.phoneCall("12125550123", NUMBER);
        assertTrue("no blocked-calls row", Wait.until(() -> blockedRow(history) >= 0));
        assertEquals(List.of("13055550161"), callers(openBlockedCalls(history)));
    }

    @Test
    public void clearingTheBlockedCallsEmptiesTheirList() {
        DTApplication app = boughtNumberBlocking("(305) 555-0161");
        ListView history = openHistory(app);
        refused("13055550161");
        assertTrue("no blocked-calls row", Wait.until(() -> blockedRow(history) >= 0));
        BlockedCallsActivity blocked = openBlockedCalls(history);
        Tap.view(blocked.findViewById(IdRes.blocked_calls_clear));
        Tap.view(((CustomDialog) ShadowDialog.getLatestDialog()).getBuilder().getNegativeButtonView()); // "yes" is its first button
        assertTrue("still open", Wait.until(blocked::isFinishing));
        BlockedCallsActivity again = TestApp.launch(BlockedCallsActivity.class, new Intent(app, BlockedCallsActivity.class));
        assertTrue("not emptied", Wait.until(() -> again.adapter != null && callers(again).isEmpty()));
    }
}
