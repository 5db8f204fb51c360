package app.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.resources.IdRes;
import app.resources.R;
import me.elrania.app.im.TestApp;
import app.billing.Wait;
import app.dialog2.CustomDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import app.cache.store.CallHistoryManager;
import app.call.CallManager;
import app.areacode.manager.AreaCodeEntry;
import app.core.AppInfo;
import app.galderia.GaldeRiaDataManager;
import app.ui.adapter.HistoryListAdapter;
import me.elrania.app.im.history.CallRecord;
import me.elrania.app.im.history.HistoryCallItem;
import me.elrania.app.im.view.pulltorefresh.PullToRefreshListView;
import app.resources.StringIds;
import app.layouts.Tap;
import app.users.UsersJobsTest;
import me.elrania.app.im.activity.CallActivity;
import me.elrania.app.im.activity.ContactsFindFriends;
import me.elrania.app.im.activity.FindFriendActivity;
import me.elrania.app.im.activity.GaldeRiaChooseActivity;
import me.elrania.app.im.activity.GaldeRiaChoosePremiumActivity;
import me.elrania.app.im.activity.GaldeRiaGetActivity;
import me.elrania.app.im.activity.HistoryItemDetailActivity;
import me.elrania.app.im.datatype.DTCountryCode;
import me.elrania.app.im.datatype.GaldeRiaInfoCanApply;
import me.telos.app.im.module.plan.ChoosePlanActivity;
import org.robolectric.shadows.ShadowDialog;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.activity.SelectCountryActivity;
import me.elrania.app.im.manager.DTApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

/** The jobs of the contacts and numbers area, from an activated app to the service stand-in and back. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobsTest {

    static final int[] DIGITS = {IdRes.keypad_zero, IdRes.keypad_one, IdRes.keypad_two, IdRes.keypad_three,
            IdRes.keypad_four, IdRes.keypad_five, IdRes.keypad_six, IdRes.keypad_seven, IdRes.keypad_eight, IdRes.keypad_nine};

    /** The main screen on its keypad tab, with audio granted for calls. */
    static MainElrania keypad() {
        DTApplication app = TestApp.activated();
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        MainElrania main = TestApp.launch(MainElrania.class, new Intent(app, MainElrania.class));
        TestApp.idle(1);
        main.switchTab((LinearLayout) main.findViewById(R.id.KeypadLayout));
        TestApp.idle(1);
        return main;
    }

    static void type(Activity screen, String digits) {
        for (char c : digits.toCharArray()) {
            Tap.view(screen.findViewById(DIGITS[c - '0']));
        }
    }

    /** Taps the country on the keypad and opens the country picker it starts. */
    static SelectCountryActivity countryPicker(MainElrania main) {
        Tap.view(main.findViewById(IdRes.keypad_first_top_country_layout));
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectCountryActivity.class.getName(), pick.getComponent().getClassName());
        return TestApp.launch(SelectCountryActivity.class, pick);
    }

    /** Touches the picker's search box, types there and waits until the results show the name. */
    static void searchCountry(SelectCountryActivity picker, String typed, String name) {
        Tap.view(picker.findViewById(IdRes.search_contact_edit));
        ((EditText) picker.findViewById(IdRes.search_contact_edit)).setText(typed);
        assertTrue(typed + " finds no " + name, Wait.until(() -> Tap.find(picker.findViewById(IdRes.select_country_search), name) != null));
    }

    /** Picks the country by its row among the search's results and hands the choice back to the keypad. */
    static void pickCountry(MainElrania main, SelectCountryActivity picker, String name) {
        Tap.view(Tap.find(picker.findViewById(IdRes.select_country_search), name));
        shadowOf(main).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestApp.idle(1);
    }

    /** Opens the keypad's country picker, searches for typed and picks the country by its row. */
    static void chooseCountry(MainElrania main, String typed, String name) {
        SelectCountryActivity picker = countryPicker(main);
        searchCountry(picker, typed, name);
        pickCountry(main, picker, name);
    }

    /** The main screen on its contacts tab. */
    static MainElrania contactsTab() {
        DTApplication app = TestApp.activated();
        MainElrania main = TestApp.launch(MainElrania.class, new Intent(app, MainElrania.class));
        main.switchTab((LinearLayout) main.findViewById(R.id.ContactsLayout));
        TestApp.idle(1);
        return main;
    }

    /** Taps an entry the contacts list shows. */
    public static void tapInContactsList(MainElrania main, int id) {
        View entry = AddressBookJobsTest.shown(main.findViewById(IdRes.contacts_listview_merge), id);
        assertNotNull("the contacts list shows no such entry", entry);
        View title = entry.findViewById(IdRes.contact_elrania_function_entrance_item_title); // an entry numbered by the code
        Tap.view(title != null ? title : entry);
    }

    /**
     * The contacts list of an account without friends offers a private number; its get-a-number
     * screen's US row opens the number chooser.
     */
    static GaldeRiaChooseActivity numberChooser() {
        MainElrania main = contactsTab();
        tapInContactsList(main, IdRes.contacts_elrania_no_user_private_phone);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GaldeRiaGetActivity.class.getName(), next.getComponent().getClassName());
        GaldeRiaGetActivity get = TestApp.launch(GaldeRiaGetActivity.class, next);
        Tap.view(get.findViewById(R.id.apply_number_us_layout));
        next = shadowOf(get).getNextStartedActivity();
        assertEquals(GaldeRiaChooseActivity.class.getName(), next.getComponent().getClassName());
        return TestApp.launch(GaldeRiaChooseActivity.class, next);
    }

    /** Searches the chooser for an area code and waits for the service's answer. */
    static ListView searchNumbers(GaldeRiaChooseActivity chooser, String areaCode) {
        ((EditText) chooser.findViewById(IdRes.private_choose_search_edit)).setText(areaCode);
        Tap.drawn(chooser.getWindow().getDecorView()); // Search shows once there is a code
        Tap.view(chooser.findViewById(IdRes.private_choose_search_btn));
        ListView list = chooser.findViewById(IdRes.private_choose_listview);
        Wait.until(() -> list.getAdapter() != null || ShadowDialog.getLatestDialog() instanceof CustomDialog);
        return list;
    }

    @Test
    public void numberSearchOffersFreeNumbersOfTheAreaCode() {
        ListView list = searchNumbers(numberChooser(), "212");
        assertNotNull("no numbers listed", list.getAdapter());
        GaldeRiaInfoCanApply first = (GaldeRiaInfoCanApply) list.getAdapter().getItem(1);
        assertEquals(212, first.areaCode);
        assertTrue(first.phoneNumber, first.phoneNumber.startsWith("1212"));
    }

    @Test
    public void theChoosersPremiumLinkOpensThePremiumNumbers() {
        GaldeRiaChooseActivity chooser = numberChooser();
        Tap.word(chooser.getWindow().getDecorView(), chooser.getString(StringIds.private_phone_choose_text_premium_hint));
        assertEquals(GaldeRiaChoosePremiumActivity.class.getName(), shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void numberSearchByCityOffersTheCitysAreaCodes() {
        GaldeRiaChooseActivity chooser = numberChooser();
        ((EditText) chooser.findViewById(IdRes.private_choose_search_edit)).setText("New York");
        ListView cities = chooser.findViewById(IdRes.private_area_listview);
        assertTrue("no area codes for the city", Wait.until(() -> cities.getAdapter() != null && cities.getAdapter().getCount() > 0));
        AreaCodeEntry area = (AreaCodeEntry) cities.getAdapter().getItem(0);
        assertEquals("New York", area.getCity());
        Tap.view(cities.getChildAt(0));
        ListView numbers = chooser.findViewById(IdRes.private_choose_listview);
        assertTrue("no numbers listed", Wait.until(() -> numbers.getAdapter() != null));
        assertEquals(area.getCode(), ((GaldeRiaInfoCanApply) numbers.getAdapter().getItem(1)).areaCode);
    }

    /** Chooses the second number offered for area code 212; returns the plan choice it opens. */
    static Intent planChoiceForANumber(String[] chosen) {
        GaldeRiaChooseActivity chooser = numberChooser();
        ListView list = searchNumbers(chooser, "212");
        Tap.view(list.getChildAt(2 - list.getFirstVisiblePosition()));
        chosen[0] = ((GaldeRiaInfoCanApply) list.getAdapter().getItem(2)).phoneNumber;
        Tap.view(chooser.findViewById(IdRes.private_choose_continue_btn));
        Intent plan = shadowOf(chooser).getNextStartedActivity();
        assertEquals(ChoosePlanActivity.class.getName(), plan.getComponent().getClassName());
        return plan;
    }

    @Test
    public void choosingANumberOpensThePlanChoiceForIt() {
        String[] chosen = new String[1];
        Intent plan = planChoiceForANumber(chosen);
        assertEquals(chosen[0], ((GaldeRiaInfoCanApply) plan.getSerializableExtra("phone")).phoneNumber);
    }

    @Test
    public void buyingTheNumberWithAPlanIsNotPaid() {
        ChoosePlanActivity plans = TestApp.launch(ChoosePlanActivity.class, planChoiceForANumber(new String[1]));
        ListView list = plans.findViewById(IdRes.activity_choose_plan_list);
        assertTrue("no plans offered", Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
        Tap.view(list.getChildAt(0).findViewById(IdRes.list_plan_item_parent));
        TestApp.idle(1);
        ListView payments = (ListView) ((ViewGroup) CustomDialog.queue.get(0).findViewById(IdRes.listContentPanel)).getChildAt(0);
        assertEquals(plans.getString(StringIds.pay_google_play), payments.getAdapter().getItem(0).toString());
        Tap.view(payments.getChildAt(0));
        String unpaid = plans.getString(StringIds.plan_google_play_not_support);
        assertTrue("no answer to the payment", Wait.until(() -> !CustomDialog.queue.isEmpty()
                && unpaid.equals(((TextView) CustomDialog.queue.get(0).findViewById(IdRes.message)).getText().toString())));
        ContactsRulesTest.shownAndClosed();
        assertEquals(0, GaldeRiaDataManager.getInstance().getLocalListSize());
    }

    /** The contacts list's "add" entry (no friends yet), then "Add an Elrania user" on the find-friends screen it opens. */
    static ContactsFindFriends userSearch() {
        MainElrania main = contactsTab();
        tapInContactsList(main, IdRes.contacts_elrania_no_user_add);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FindFriendActivity.class.getName(), next.getComponent().getClassName());
        FindFriendActivity find = TestApp.launch(FindFriendActivity.class, next);
        Tap.view(find.findViewById(IdRes.contacts_find_add_layout));
        next = shadowOf(find).getNextStartedActivity();
        assertEquals(ContactsFindFriends.class.getName(), next.getComponent().getClassName());
        return TestApp.launch(ContactsFindFriends.class, next);
    }

    /** Searches for the given text and waits for the answer on the screen. */
    static void searchUser(ContactsFindFriends search, String text) {
        ((EditText) search.findViewById(IdRes.search_friends_name_edit)).setText(text);
        Tap.view(search.findViewById(IdRes.search_friends_name_search_btn));
        View found = search.findViewById(IdRes.search_result_layout_all);
        View none = search.findViewById(IdRes.search_result_no_matching_layout);
        assertTrue("no search answer", Wait.until(() -> found.getVisibility() == View.VISIBLE || none.getVisibility() == View.VISIBLE));
    }

    @Test
    public void searchByElraniaIdFindsThatUser() {
        ContactsFindFriends search = userSearch();
        UsersJobsTest.apart(Tap.find(search.getWindow().getDecorView(), search.getString(StringIds.back)), search.findViewById(IdRes.tv_contacts_find_title)); // the top bar reads Back and the title apart
        searchUser(search, AppInfo.getInstance().getAccountId());
        assertEquals(search.getString(StringIds.find_yourself),
                ((TextView) search.findViewById(IdRes.search_result_layout_text)).getText().toString());
        LinearLayout results = search.findViewById(IdRes.search_result_layout_search_content);
        assertEquals(1, results.getChildCount());
        assertEquals(AppInfo.getInstance().getUserNumber(), ((TextView) results.getChildAt(0).findViewById(IdRes.find_Userid)).getText().toString());
        View row = results.getChildAt(0);
        UsersJobsTest.apart(row.findViewById(IdRes.find_result_key), row.findViewById(IdRes.find_result_value)); // the row reads its words and values apart
        UsersJobsTest.apart(row.findViewById(IdRes.find_result_country_key), row.findViewById(IdRes.find_result_country_value));
    }

    /**
     * Dials 202-555-0123 in the US from the keypad and returns the number the call went to, as its
     * history record keeps it. The stand-in service refuses the call (no credits, no telephone
     * network); this returns once it has ended and the user has closed any notice of it.
     */
    static String dialFromKeypad(MainElrania main) {
        chooseCountry(main, "United States", "United States");
        assertEquals("+1", ((TextView) main.findViewById(IdRes.keypad_first_top_code_text)).getText().toString());
        type(main, "2025550123");
        java.util.List<CallRecord> kept = CallHistoryManager.getInstance().getCallRecords();
        Tap.view(main.findViewById(IdRes.ll_call)); // and a second goes by, in which the refused call may already end
        Intent call = shadowOf(DTApplication.getInstance()).getNextStartedActivity();
        assertNotNull("no call started", call);
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        String dialled = endedCallsNumber(kept);
        for (int step = 0; step < 10; step++) {
            pause();
        }
        for (int shown = 0; shown < 3 && !CustomDialog.queue.isEmpty(); shown++) {
            ContactsRulesTest.shownAndClosed(); // the notice of the failed call
        }
        return dialled;
    }

    /**
     * The number of the call placed since {@code kept} was read, from its history record once the
     * call has ended: a refused call may end within the touch's own second.
     */
    static String endedCallsNumber(java.util.List<CallRecord> kept) {
        for (int step = 0; step < 150 && !callEnded(); step++) {
            pause();
        }
        assertTrue("the call did not end", callEnded());
        CallRecord[] record = new CallRecord[1]; // the call's own record, kept as it ended
        assertTrue("the call is not kept", Wait.until(() -> (record[0] = CallHistoryManager.getInstance().getCallRecords().stream()
                .filter(r -> kept.stream().noneMatch(k -> k == r)).max(java.util.Comparator.comparingLong(CallRecord::getStartTime)).orElse(null)) != null));
        return record[0].getCallId();
    }

    static void pause() {
        Wait.until(() -> true);
        TestApp.idle(1);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static boolean callEnded() {
        return CallManager.getInstance().getCurrentCall() == null;
    }

    @Test
    public void keypadDialsTheTypedNumberInTheChosenCountry() {
        assertEquals("12025550123", dialFromKeypad(keypad()));
    }

    @Test
    public void countrySearchedInThePickerIsPickedByItsRow() {
        MainElrania main = keypad();
        chooseCountry(main, "Spa", "Spain");
        assertEquals("+34", ((TextView) main.findViewById(IdRes.keypad_first_top_code_text)).getText().toString());
    }

    /**
     * The picker lists the G20 countries first (United States the last of them, above the A to Z
     * part) and finds every country by search: a touch on Sweden sets +46.
     */
    @Test
    public void countryPickerListsTheG20FirstAndFindsEveryCountry() {
        MainElrania main = keypad();
        SelectCountryActivity picker = countryPicker(main);
        ListView list = picker.findViewById(IdRes.select_country_content_list);
        assertNotNull("no G20 part at the top", Tap.find(list, "G20"));
        assertTrue("G20 does not stand above Argentina", titleAbove(Tap.find(list, "G20"), "Argentina"));
        int us = 0;
        while (!"United States".equals(((DTCountryCode) list.getItemAtPosition(us)).countryName)) {
            us++;
        }
        list.setSelection(us); // the G20 part's end in sight, as a user's swipe brings it
        Tap.drawn(list);
        TextView az = Tap.find(list, "A");
        assertTrue("no A to Z part below United States", az != null
                && ((View) Tap.find(list, "United States").getParent()).getTop() < ((View) az.getParent()).getTop());
        assertTrue("A does not stand above Afghanistan", titleAbove(az, "Afghanistan"));
        searchCountry(picker, "Kenya", "Kenya");
        searchCountry(picker, "United States", "United States");
        ((EditText) picker.findViewById(IdRes.search_contact_edit)).setText("Qx");
        assertTrue(Wait.until(() -> picker.findViewById(IdRes.select_country_search_null).isShown()));
        searchCountry(picker, "Swe", "Sweden");
        pickCountry(main, picker, "Sweden");
        assertEquals("+46", ((TextView) main.findViewById(IdRes.keypad_first_top_code_text)).getText().toString());
    }

    /**
     * The picker's side bar reads G20, then the letters its countries begin with (none begins with W
     * or X), each once: a touch on K shows Kenya's part, past the G20 rows, one on S the S part, and one on G20
     * the top.
     */
    @Test
    public void countryPickersSideBarShowsG20AndTheLettersAndTakesTheListThere() {
        SelectCountryActivity picker = countryPicker(keypad());
        ListView list = picker.findViewById(IdRes.select_country_content_list);
        View bar = picker.findViewById(IdRes.select_country_content_sidebar);
        Tap.drawn(bar.getRootView());
        assertTrue("no side bar", Tap.whole(bar));
        assertEquals("G20ABCDEFGHIJKLMNOPQRSTUVYZ", String.join("", SideBarJobsTest.letters(bar)));
        SideBarJobsTest.touch(bar, "K");
        DTCountryCode top = (DTCountryCode) list.getItemAtPosition(list.getFirstVisiblePosition());
        assertTrue(top.countryName + " at the top", !top.isG20 && top.countryName.startsWith("K") && Tap.find(list, "Kenya") != null);
        SideBarJobsTest.touch(bar, "S");
        top = (DTCountryCode) list.getItemAtPosition(list.getFirstVisiblePosition());
        assertTrue(top.countryName + " at the top", !top.isG20 && top.countryName.startsWith("S"));
        SideBarJobsTest.touch(bar, "G20");
        assertEquals(0, list.getFirstVisiblePosition());
        assertNotNull(Tap.find(list, "G20"));
    }

    /** Whether a section's title shows at the top of its first row, above the row's country. */
    static boolean titleAbove(TextView title, String country) {
        TextView name = Tap.find((View) title.getParent(), country);
        return name != null && Tap.above(title, name);
    }

    /** The keypad's call history panel, once it lists a call. */
    static ListView historyAfterCall() {
        MainElrania main = keypad();
        dialFromKeypad(main);
        Tap.view(main.findViewById(IdRes.keypad_tabs_switcher));
        TestApp.idle(1);
        ListView list = allCallsList((ViewGroup) main.findViewById(IdRes.history_viewpager));
        assertTrue("history lists nothing", Wait.until(() -> list.getAdapter().getItem(0) != null));
        return list;
    }

    /** The list of all calls among the history pages (the other page lists the favourites). */
    static ListView allCallsList(ViewGroup pages) {
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i).findViewById(IdRes.temp_id_for_history_listview);
            ListView list = page == null ? null : ((PullToRefreshListView) page).getRefreshableView();
            if (list != null && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof HistoryListAdapter) {
                return list;
            }
        }
        throw new AssertionError("no list of all calls");
    }

    @Test
    public void callHistoryListsTheDialledCall() {
        ListView list = historyAfterCall();
        HistoryCallItem item = (HistoryCallItem) list.getAdapter().getItem(0);
        assertEquals("12025550123", item.getCallRecord().getCallId());
        assertEquals("12025550123", item.getTitle());
    }

    @Test
    public void historyRowOpensTheCallsDetail() {
        ListView list = historyAfterCall();
        Tap.scrolledTo(list.getChildAt(0).findViewById(IdRes.ll_right));
        Intent next = shadowOf(DTApplication.getInstance()).getNextStartedActivity();
        while (next != null && !HistoryItemDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(DTApplication.getInstance()).getNextStartedActivity();
        }
        assertNotNull("no call detail opened", next);
        HistoryItemDetailActivity detail = TestApp.launch(HistoryItemDetailActivity.class, next);
        assertEquals("12025550123", ((TextView) detail.findViewById(IdRes.contacts_info_name)).getText().toString());
        ListView calls = detail.findViewById(IdRes.v_outgoing_list).findViewById(IdRes.list_call_records);
        // At least this call: the call database stays open across tests in one run.
        assertTrue("the call is not listed", Wait.until(() -> calls.getAdapter() != null && calls.getAdapter().getCount() > 0));
        Tap.drawn(detail.getWindow().getDecorView());
        View row = calls.getChildAt(0);
        row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
        assertTrue("the call's row is not seen whole", Tap.whole(row));
    }

    /** On a German device the call's detail lists the calls of the month the user picks. */
    @Test
    @Config(qualifiers = "de")
    public void callsDetailListsThePickedMonthOnAGermanDevice() {
        ListView list = historyAfterCall();
        Tap.scrolledTo(list.getChildAt(0).findViewById(IdRes.ll_right));
        Intent next = shadowOf(DTApplication.getInstance()).getNextStartedActivity();
        while (next != null && !HistoryItemDetailActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(DTApplication.getInstance()).getNextStartedActivity();
        }
        HistoryItemDetailActivity detail = TestApp.launch(HistoryItemDetailActivity.class, next);
        Tap.drawn(detail.getWindow().getDecorView());
        Tap.view(detail.outgoingList.queryTimeLayout);
        View picker = detail.outgoingList.popupWindow.getContentView();
        Tap.view(picker.findViewById(IdRes.tv_month));
        Tap.view(picker.findViewById(IdRes.btn_done));
        assertTrue("the call is not listed", detail.outgoingList.adapter.getCount() > 0);
    }

    @Test
    public void deletingACallFromHistoryRemovesIt() {
        ListView list = historyAfterCall();
        int before = list.getAdapter().getCount();
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        TestApp.idle(1);
        ListView menu = (ListView) ((ViewGroup) CustomDialog.queue.get(0).findViewById(IdRes.listContentPanel)).getChildAt(0);
        String delete = DTApplication.getInstance().getString(StringIds.menu_delete);
        int at = 0;
        while (!delete.equals(menu.getAdapter().getItem(at).toString())) {
            at++;
        }
        Tap.view(menu.getChildAt(at - menu.getFirstVisiblePosition()));
        assertTrue(Wait.until(() -> list.getAdapter().getCount() == before - 1));
        assertTrue(CallHistoryManager.getInstance().getHistoryItems().isEmpty());
    }
}
