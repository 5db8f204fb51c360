package app.layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import app.billing.Wait;
import app.calls.ConferenceJobsTest;
import app.core.ContactDataMgr;
import app.dialog2.CustomDialog;
import app.resources.IdRes;
import app.resources.R;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.CallActivity;
import me.elrania.app.im.activity.ConferenceContactListActivity;
import me.elrania.app.im.activity.ConferenceDetailActivity;
import me.elrania.app.im.activity.ConferenceListActivity;
import me.elrania.app.im.activity.ConferenceScheduleActivity;
import me.elrania.app.im.activity.ConferenceStartActivity;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.push.CoreService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** While a conference call is in progress: the call screen shows its access code, the list its calling icon. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceCallViewsTest {

    @Test
    public void conferenceInProgressShowsAccessCodeAndCallingIcon() {
        DTApplication app = TestApp.activated();
        CustomDialog.queue.clear();
        ContactListItemModel friend = new ContactListItemModel();
        friend.setContactId(7);
        friend.setUserId(200_000_000_007L);
        friend.setContactName("Friend");
        ContactDataMgr.getInstance().addElraniaContact(friend);
        CoreService service = Robolectric.setupService(CoreService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class), service.onBind(null));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.RECORD_AUDIO);

        // An instant conference with the friend, as the start screen schedules one.
        ConferenceStartActivity start = TestApp.launch(ConferenceStartActivity.class, new Intent(app, ConferenceStartActivity.class));
        Tap.view(start.findViewById(IdRes.conference_call_instant));
        ConferenceScheduleActivity schedule = TestApp.launch(ConferenceScheduleActivity.class, shadowOf(start).getNextStartedActivity());
        Tap.scrolledTo(schedule.findViewById(IdRes.conference_call_schedule_attendees));
        Intent pick = shadowOf(schedule).getNextStartedActivity();
        ConferenceContactListActivity picker = TestApp.launch(ConferenceContactListActivity.class, pick);
        ListView contacts = picker.findViewById(IdRes.conference_call_contact_list_listview).findViewById(IdRes.listview);
        assertTrue(Wait.until(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() > 0));
        ConferenceJobsTest.tapRow(contacts, 0);
        Tap.view(picker.findViewById(IdRes.conference_call_contact_list_ok));
        shadowOf(schedule).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Tap.view(schedule.findViewById(IdRes.conference_call_schedule_finish));
        assertTrue(Wait.until(schedule::isFinishing));
        String id = shadowOf(schedule).getResultIntent().getStringExtra("conference_id");

        // Started from its detail: the call screen opens on the conference.
        ConferenceListActivity list = TestApp.launch(ConferenceListActivity.class, new Intent(app, ConferenceListActivity.class).putExtra("need_refresh", true));
        assertTrue(Wait.until(() -> list.upcomingConferences.stream().anyMatch(c -> c.conferenceId.equals(id))));
        ListView conferences = list.findViewById(IdRes.conference_call_list);
        ConferenceJobsTest.tapRow(conferences, 0);
        ConferenceDetailActivity detail = TestApp.launch(ConferenceDetailActivity.class, shadowOf(list).getNextStartedActivity());
        Tap.scrolledTo(detail.findViewById(IdRes.conference_call_detail_start_meeting)); // the touch waits a second
        // The list, drawn while the call is on, marks the conference as calling.
        View row = list.adapter.getView(0, null, conferences);
        assertTrue(((AnimationDrawable) row.findViewById(IdRes.conference_call_list_item_calling_img).getBackground()).isRunning());
        assertTrue(row.getVisibility() == View.VISIBLE && row.findViewById(IdRes.conference_call_list_item_theme).getVisibility() == View.VISIBLE); // the row itself stays

        // The call screen, 100 ms after it resumes, shows the conference's access code.
        Intent callIntent = shadowOf(app).getNextStartedActivity();
        while (callIntent != null && !CallActivity.class.getName().equals(callIntent.getComponent().getClassName())) {
            callIntent = shadowOf(app).getNextStartedActivity();
        }
        CallActivity call = TestApp.launch(CallActivity.class, callIntent);
        TestApp.idle(1);
        View number = call.findViewById(IdRes.call_caller_number);
        assertEquals(View.VISIBLE, number.getVisibility());
        assertTrue(((TextView) number.findViewById(IdRes.call_caller_number_text)).getText().toString()
                .startsWith(call.getString(R.string.conference_call_access_code)));
    }
}
