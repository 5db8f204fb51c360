package app.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import app.billing.Wait;
import app.call.CallManager;
import me.elrania.app.im.call.DTCall;
import app.core.ContactDataMgr;
import app.dialog2.CustomDialog;
import app.layouts.Tap;
import app.resources.StringIds;
import app.resources.IdRes;
import app.util.ConferenceStore;
import app.util.TaskExecutor;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import me.elrania.app.im.R;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.ConferenceContactListActivity;
import me.elrania.app.im.activity.ConferenceDetailActivity;
import me.elrania.app.im.activity.ConferenceHistoryActivity;
import me.elrania.app.im.activity.ConferenceListActivity;
import me.elrania.app.im.activity.ConferenceRemindListActivity;
import me.elrania.app.im.activity.ConferenceScheduleActivity;
import me.elrania.app.im.activity.ConferenceStartActivity;
import me.elrania.app.im.datatype.conference.Conference;
import me.elrania.app.im.datatype.conference.ConferenceCallContactModel;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.tp.BillingService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Conference calls: scheduled with the service stand-in, listed, opened, changed, cancelled and deleted. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceJobsTest {

    /** The schedule screen as the conference start screen opens it, for an instant or a scheduled conference. */
    static ConferenceScheduleActivity openSchedule(boolean instant) {
        DTApplication app = CallJobsTest.withFriend();
        ConferenceStartActivity start = TestApp.launch(ConferenceStartActivity.class, new Intent(app, ConferenceStartActivity.class));
        Tap.view(start.findViewById(instant ? IdRes.conference_call_instant : IdRes.conference_call_schedule));
        return TestApp.launch(ConferenceScheduleActivity.class, shadowOf(start).getNextStartedActivity());
    }

    /** Attendees: the contacts permission is granted, the friend picked in the contact list and the list's choice handed back. */
    static void pickFriend(ConferenceScheduleActivity screen) {
        pickFriends(screen, CallJobsTest.FRIEND);
    }

    /** The friends picked in the contact list by their rows, the first friend first. */
    static void pickFriends(ConferenceScheduleActivity screen, long... friends) {
        shadowOf(DTApplication.getInstance()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Tap.scrolledTo(screen.findViewById(IdRes.conference_call_schedule_attendees));
        Intent next = shadowOf(screen).getNextStartedActivity();
        ConferenceContactListActivity picker = TestApp.launch(ConferenceContactListActivity.class, next);
        ListView list = picker.findViewById(IdRes.conference_call_contact_list_listview).findViewById(IdRes.listview);
        assertTrue(Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        for (long friend : friends) {
            int row = 0;
            while (!((ConferenceCallContactModel) list.getAdapter().getItem(row)).getUserId().equals(String.valueOf(friend))) {
                row++;
            }
            tapRow(list, row);
        }
        Tap.view(picker.findViewById(IdRes.conference_call_contact_list_ok));
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(next, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(String.valueOf(friends[0]), screen.contactModels.get(0).getUserId());
    }

    static String scheduled(String theme, boolean instant) {
        ConferenceScheduleActivity screen = openSchedule(instant);
        Tap.view(screen.themeEditText);
        assertEquals(screen.getString(StringIds.conference_call_schedule_theme_hint), String.valueOf(screen.themeEditText.getHint()));
        screen.themeEditText.setText(theme);
        pickFriend(screen);
        return finished(screen);
    }

    /** Finish touched: the service creates the conference and the screen hands back its id. */
    static String finished(ConferenceScheduleActivity screen) {
        Tap.view(screen.findViewById(IdRes.conference_call_schedule_finish));
        assertTrue("the conference was not created", Wait.until(screen::isFinishing));
        String id = shadowOf(screen).getResultIntent().getStringExtra("conference_id");
        assertNotNull(id);
        return id;
    }

    /** The list as the service has it: the local copies are dropped and the list is asked for again. */
    static ConferenceListActivity openList() {
        ConferenceStore.clearAll();
        Intent intent = new Intent(DTApplication.getInstance(), ConferenceListActivity.class).putExtra("need_refresh", true);
        return TestApp.launch(ConferenceListActivity.class, intent);
    }

    static Conference listed(ConferenceListActivity list, String id) {
        for (Conference c : list.upcomingConferences) {
            if (c.conferenceId.equals(id)) {
                return c;
            }
        }
        return null;
    }

    static Conference inHistory(ConferenceListActivity list, String id) {
        for (Conference c : list.historyConferences) {
            if (c.conferenceId.equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** Taps the conference in the list; with no local copy the list asks the service for its detail first. */
    static ConferenceDetailActivity openDetail(ConferenceListActivity list, String id) {
        assertTrue(Wait.until(() -> listed(list, id) != null));
        ConferenceStore.clearAll();
        ListView view = list.findViewById(IdRes.conference_call_list);
        tapRow(view, list.upcomingConferences.indexOf(listed(list, id)));
        assertTrue("the detail did not come", Wait.until(() -> !ConferenceStore.getConference(id).isEmpty()));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ConferenceDetailActivity.class.getName(), next.getComponent().getClassName());
        return TestApp.launch(ConferenceDetailActivity.class, next);
    }

    /** The contact list opened as a conference's detail opens it, with the attendees already invited left out, its rows loaded. */
    static ConferenceContactListActivity contactList(ArrayList<String> invited) {
        DTApplication app = CallJobsTest.withFriend();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ConferenceContactListActivity picker = TestApp.launch(ConferenceContactListActivity.class,
                new Intent(app, ConferenceContactListActivity.class).putExtra("exclude_list", invited));
        ListView list = picker.findViewById(IdRes.conference_call_contact_list_listview).findViewById(IdRes.listview);
        assertTrue(Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        return picker;
    }

    /** The box of the contact list's picker, where names and numbers are typed. */
    static EditText pickerBox(ConferenceContactListActivity picker) {
        ViewGroup box = picker.contactsListView.contactPicker;
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof EditText) {
                return (EditText) box.getChildAt(i);
            }
        }
        throw new AssertionError("the picker has no box");
    }

    /** Scrolls the list to the row and touches it. */
    public static void tapRow(ListView list, int position) {
        list.setSelection(position);
        TestApp.idle(1);
        Tap.view(list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    /** Answers "yes" on the two-button dialog on screen: its first button is put in the second slot. */
    static void confirm() {
        Tap.view(ShadowDialog.getLatestDialog().findViewById(IdRes.button2));
    }

    /** A dialog an earlier test left open would hold the program's dialog queue and keep this test's dialogs off screen. */
    @Before
    public void emptyDialogQueue() {
        CustomDialog.queue.clear();
    }

    @Test
    public void instantConferenceIsCreatedWithTheService() {
        String id = scheduled("Weekly", true);
        ConferenceListActivity list = openList();
        assertTrue(Wait.until(() -> listed(list, id) != null));
        assertEquals("Weekly", listed(list, id).theme);
        ListView view = list.findViewById(IdRes.conference_call_list);
        assertTrue(view.getAdapter().getCount() > 0);
    }

    /** With conferences kept by the service, the start screen goes on to their list. */
    @Test
    public void startScreenOpensTheListOfKeptConferences() {
        String id = scheduled("Kept", false);
        Intent intent = new Intent(DTApplication.getInstance(), ConferenceStartActivity.class).putExtra("need_query_list", true);
        ConferenceStartActivity start = TestApp.launch(ConferenceStartActivity.class, intent);
        assertTrue(Wait.until(start::isFinishing));
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(ConferenceListActivity.class.getName(), next.getComponent().getClassName());
        ConferenceListActivity list = TestApp.launch(ConferenceListActivity.class, next);
        assertNotNull(listed(list, id));
    }

    @Test
    public void tooManyAttendeesAreRefusedOnTheScreen() {
        ConferenceScheduleActivity screen = openSchedule(true);
        // More attendees than the screen allows, as the contact list would hand them back.
        ArrayList<ConferenceCallContactModel> picked = new ArrayList<>();
        for (int i = 0; i < 51; i++) {
            ConferenceCallContactModel model = new ConferenceCallContactModel();
            model.setType(1);
            model.setUserId(String.valueOf(200_000_000_000L + i));
            picked.add(model);
        }
        screen.onActivityResult(2000, Activity.RESULT_OK, new Intent().putExtra("selected_list", picked));
        Tap.view(screen.findViewById(IdRes.conference_call_schedule_finish));
        TestApp.idle(1);
        assertFalse(screen.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The composer's Back and Finish stand apart, each doing its job; its subject and outline boxes show their hints and are kept. */
    @Test
    public void composersBoxesShowTheirHintsAndItsBackAndFinishStandApart() {
        ConferenceScheduleActivity left = openSchedule(false);
        Tap.view(left.findViewById(IdRes.conference_call_schedule_back));
        assertTrue(left.isFinishing());
        assertNull(shadowOf(left).getResultIntent());

        ConferenceScheduleActivity screen = openSchedule(false);
        Rect back = new Rect();
        Rect finish = new Rect();
        assertTrue(screen.findViewById(IdRes.conference_call_schedule_back).getGlobalVisibleRect(back));
        assertTrue(screen.findViewById(IdRes.conference_call_schedule_finish).getGlobalVisibleRect(finish));
        assertTrue("Back and Finish run together", finish.left - back.right >= 16 * screen.getResources().getDisplayMetrics().density);
        Tap.view(screen.themeEditText);
        assertEquals(screen.getString(StringIds.conference_call_schedule_theme_hint), String.valueOf(screen.themeEditText.getHint()));
        screen.themeEditText.setText("Budget");
        Tap.scrolledTo(screen.outlineEditText);
        assertEquals(screen.getString(StringIds.conference_call_schedule_outline_hint), String.valueOf(screen.outlineEditText.getHint()));
        screen.outlineEditText.setText("Numbers for May");
        pickFriend(screen);
        String id = finished(screen);
        ConferenceListActivity list = openList();
        assertTrue(Wait.until(() -> listed(list, id) != null));
        assertEquals("Budget", listed(list, id).theme);
        assertEquals("Numbers for May", listed(list, id).outline);
    }

    @Test
    public void detailShowsTheConferenceTheServiceKept() {
        String id = scheduled("Planning", false);
        ConferenceDetailActivity detail = openDetail(openList(), id);
        TextView subject = detail.findViewById(IdRes.conference_call_detail_subject_text);
        assertEquals("Planning", subject.getText().toString());
        TextView code = detail.findViewById(IdRes.conference_call_detail_access_code_text);
        assertFalse(code.getText().toString().isEmpty());
    }

    /**
     * The detail counts the attendees invited and draws their heads with the creator's: two friends
     * read 2 and three heads, one friend 1 and two heads; no words where no reminder is set.
     */
    @Test
    public void detailShowsTheAttendeesHeadsAndCount() {
        ConferenceScheduleActivity screen = openSchedule(false);
        ContactListItemModel second = new ContactListItemModel();
        second.setContactId(8);
        second.setUserId(CallJobsTest.FRIEND + 1);
        second.setContactName("Second");
        ContactDataMgr.getInstance().addElraniaContact(second);
        pickFriends(screen, CallJobsTest.FRIEND, second.getUserId());
        String two = finished(screen);
        String one = scheduled("One friend", false);
        ConferenceDetailActivity detail = openDetail(openList(), two);
        assertEquals("", detail.reminderText.getText().toString());
        assertHeads(detail, "2", detail.attendeeImg1, detail.attendeeImg2, detail.attendeeImg3);
        ConferenceDetailActivity detailOfOne = openDetail(openList(), one);
        assertHeads(detailOfOne, "1", detailOfOne.attendeeImg2, detailOfOne.attendeeImg3);
        assertFalse(detailOfOne.attendeeImg1.isShown());
    }

    /** The detail's count, scrolled into the window, and the heads it draws, each whole and a head's size. */
    static void assertHeads(ConferenceDetailActivity detail, String count, ImageView... heads) {
        detail.attendeesNumView.requestRectangleOnScreen(new Rect(0, 0, 1, detail.attendeesNumView.getHeight()), true);
        Tap.drawn(detail.getWindow().getDecorView());
        assertTrue(Tap.whole(detail.attendeesNumView));
        assertEquals(count, detail.attendeesNumView.attendeesNum);
        int headSize = Math.round(24 * detail.getResources().getDisplayMetrics().density);
        for (ImageView head : heads) {
            assertTrue(Tap.whole(head) && head.getDrawable() != null && head.getWidth() >= headSize && head.getHeight() >= headSize);
        }
    }

    @Test
    public void changedSubjectIsSentToTheServiceFromTheList() {
        String id = scheduled("Draft", false);
        ConferenceListActivity list = openList();
        ConferenceDetailActivity detail = openDetail(list, id);
        Tap.scrolledTo(detail.findViewById(IdRes.conference_call_detail_subject_edit));
        ((TextView) detail.findViewById(IdRes.conference_call_detail_subject_text)).setText("Final");
        Tap.view(detail.findViewById(IdRes.conference_call_detail_back));
        list.onActivityResult(1001, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        TestApp.idle(1);
        ConferenceListActivity again = openList();
        assertTrue(Wait.until(() -> listed(again, id) != null && listed(again, id).theme.equals("Final")));
    }

    /** The service changes only scheduled conferences: an edit that arrives after the conference was cancelled is refused and the screen says so. */
    @Test
    public void changeOfACancelledConferenceIsRefused() {
        String id = scheduled("Late", false);
        ConferenceListActivity list = openList();
        ConferenceDetailActivity detail = openDetail(list, id);
        ((TextView) detail.findViewById(IdRes.conference_call_detail_subject_text)).setText("Later");
        Tap.view(detail.findViewById(IdRes.conference_call_detail_back));
        ConferenceDetailActivity other = openDetail(openList(), id);
        Tap.scrolledTo(other.findViewById(IdRes.conference_call_detail_cancel_meeting));
        confirm();
        assertTrue(Wait.until(other::isFinishing));
        list.onActivityResult(1001, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        String error = list.getString(R.string.conference_call_modify_error);
        assertTrue(Wait.until(() -> error.equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void cancelledConferenceMovesToHistoryAndCanBeDeleted() {
        String id = scheduled("Dropped", false);
        ConferenceDetailActivity detail = openDetail(openList(), id);
        Tap.scrolledTo(detail.findViewById(IdRes.conference_call_detail_cancel_meeting));
        confirm();
        assertTrue(Wait.until(detail::isFinishing));
        ConferenceListActivity list = openList();
        assertTrue(Wait.until(() -> inHistory(list, id) != null));
        assertNull(listed(list, id));

        Tap.view(list.findViewById(IdRes.conference_call_list_history));
        ConferenceHistoryActivity history = TestApp.launch(ConferenceHistoryActivity.class, shadowOf(list).getNextStartedActivity());
        ListView past = history.findViewById(IdRes.conference_call_history_list);
        int row = 0;
        while (!((Conference) past.getAdapter().getItem(row)).conferenceId.equals(id)) {
            row++;
        }
        tapRow(past, row);
        Intent next = shadowOf(history).getNextStartedActivity();
        ConferenceDetailActivity detailOfPast = TestApp.launch(ConferenceDetailActivity.class, next);
        assertTrue(Wait.until(() -> detailOfPast.conference != null));
        Tap.scrolledTo(detailOfPast.findViewById(IdRes.conference_call_detail_cancel_meeting));
        confirm();
        assertTrue(Wait.until(detailOfPast::isFinishing));
        shadowOf(history).receiveResult(next, shadowOf(detailOfPast).getResultCode(), shadowOf(detailOfPast).getResultIntent());
        for (Conference left : history.historyList) {
            assertFalse(left.conferenceId.equals(id));
        }
        ConferenceListActivity after = openList();
        TestApp.idle(1);
        assertTrue(Wait.until(() -> inHistory(after, id) == null && listed(after, id) == null));
    }

    /**
     * A scheduled conference's detail shows Start, which dials the conference's dial-in number.
     * With credits bought elsewhere, the service refuses the call for want of a telephone network,
     * and the app says the call failed.
     */
    @Test
    public void startedConferenceDialsItsNumberAndTheCallEnds() {
        String id = scheduled("Start", false);
        BillingService.setBalance(100);
        ConferenceDetailActivity detail = openDetail(openList(), id);
        String number = detail.conference.dialInNumber;
        shadowOf(DTApplication.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View start = detail.findViewById(IdRes.conference_call_detail_start_meeting);
        assertEquals(View.VISIBLE, start.getVisibility());
        Tap.scrolledTo(start);
        TestApp.idle(1);
        assertTrue("no answer to the call", Wait.until(() -> CallManager.getInstance().getCurrentCall() == null // refused at once
                || CallManager.getInstance().getCurrentCall().getCallState() == DTCall.CallState.WILL_END));
        TestApp.idle(2);
        assertNull(CallManager.getInstance().getCurrentCall());
        // The detail screen is in front: the app shows the call-failed dialog, for the number dialled, with the stand-in's "no telephone network" code.
        String failed = detail.getString(StringIds.pstn_call_failed_content, number, -106);
        TextView message = CustomDialog.queue.lastElement().findViewById(IdRes.message);
        assertEquals(failed, message.getText().toString());
    }

    /** The attendee list of a conference offers a reminder to each attendee; the service has no gateway to reach them, and says so. */
    @Test
    public void remindingAnAttendeeReportsTheServiceCouldNotReachThem() {
        String id = scheduled("Standup", false);
        ConferenceDetailActivity detail = openDetail(openList(), id);
        Tap.scrolledTo(detail.findViewById(IdRes.conference_call_detail_attendees_layout));
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ConferenceRemindListActivity.class.getName(), next.getComponent().getClassName());
        ConferenceRemindListActivity attendees = TestApp.launch(ConferenceRemindListActivity.class, next);
        ListView list = attendees.findViewById(IdRes.conference_call_remind_list_listview);
        Tap.view(list.getChildAt(0).findViewById(IdRes.compose_all_item_remind));
        confirm();
        String error = attendees.getString(R.string.conference_call_remind_error);
        assertTrue(Wait.until(() -> error.equals(ShadowToast.getTextOfLatestToast())));
    }

    /** Typed and cleared before the search for it answers, the contact list shows all its contacts again, not that search's results. */
    @Test
    public void contactListClearedBeforeItsSearchAnswersShowsAllContacts() throws InterruptedException {
        ConferenceContactListActivity picker = contactList(new ArrayList<>());
        ListView list = picker.findViewById(IdRes.conference_call_contact_list_listview).findViewById(IdRes.listview);
        ListAdapter all = list.getAdapter();
        EditText box = pickerBox(picker);
        box.setText("Fri");
        box.setText("");
        CountDownLatch searched = new CountDownLatch(1); // the search runs on the worker, which then runs this
        TaskExecutor.getInstance().execute(searched::countDown);
        assertTrue(searched.await(10, TimeUnit.SECONDS));
        TestApp.idle(1);
        assertSame(all, list.getAdapter());
        assertTrue(Tap.find(list, "Friend") != null);
    }

    /** With 50 attendees invited, neither a contact picked among the search's results nor a typed number is taken: the list says it is full. */
    @Test
    public void fullContactListRefusesAContactFromTheSearchAndATypedNumber() {
        ArrayList<String> invited = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            invited.add(String.valueOf(12025550100L + i));
        }
        ConferenceContactListActivity picker = contactList(invited);
        ListView list = picker.findViewById(IdRes.conference_call_contact_list_listview).findViewById(IdRes.listview);
        ListAdapter all = list.getAdapter();
        String full = picker.getString(StringIds.conference_call_schedule_max_attendees_dialog_content);
        EditText box = pickerBox(picker);
        box.setText("Fri");
        assertTrue(Wait.until(() -> list.getAdapter() != all && Tap.find(list, "Friend") != null));
        Tap.view(Tap.find(list, "Friend"));
        TestApp.idle(1);
        assertTrue(picker.contactsListView.getSelectedList().isEmpty());
        assertTrue(Tap.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), full) != null);
        ShadowDialog.getLatestDialog().dismiss();

        box.setText("2025550188,");
        TestApp.idle(1);
        assertTrue(picker.contactsListView.getSelectedList().isEmpty());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Tap.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), full) != null);
    }
}
