package app.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.util.StateSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;
import app.billing.CreditsJobsTest;
import app.billing.Wait;
import app.conversation.ConversationManager;
import app.dialog2.CustomDialog;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.StringIds;
import app.talk.GroupMemberInfo;
import app.talk.TalkDao;
import app.talk.TalkManager;
import app.talk.TalkSession;
import app.users.UsersJobsTest;
import me.elrania.app.im.R;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.ChooseRingtoneActivity;
import me.elrania.app.im.activity.TalkMainActivity;
import me.elrania.app.im.activity.TalkRingtoneSettingActivity;
import me.elrania.app.im.activity.TalkSelectMemberActivity;
import me.elrania.app.im.activity.TalkSettingActivity;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.notification.AudioResourceForNotification;
import me.elrania.app.im.view.ContactsListView;
import me.elrania.app.im.view.datepicker.WheelView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Push-to-talk: a walkie-talkie channel started with an app user from the talk screen. */
@RunWith(RobolectricTestRunner.class)
public class TalkJobsTest {

    @Before
    public void emptyDialogQueue() {
        CustomDialog.queue.clear();
    }

    /**
     * The talk button opens the member picker over the empty walkie-talkie screen; the friend is
     * picked and Done pressed. The service knows no app of this friend's (a contact no test added as a user),
     * so the program names the friend as one who cannot talk yet and opens no channel. The background-mode
     * control shows its state's picture across the whole control.
     */
    @Test
    public void talkWithAContactTheServiceKnowsNoAppOfIsRefused() {
        DTApplication app = CallJobsTest.withFriend();
        TalkMainActivity talk = TestApp.launch(TalkMainActivity.class, new Intent(app, TalkMainActivity.class));
        ImageView bgMode = talk.findViewById(IdRes.ib_talk_bg_mode);
        RectF drawn = new RectF(bgMode.getDrawable().getBounds());
        bgMode.getImageMatrix().mapRect(drawn);
        drawn.offset(bgMode.getPaddingLeft(), bgMode.getPaddingTop());
        assertTrue("the background mode's picture is a dot in its control", drawn.contains(0, 0, bgMode.getWidth(), bgMode.getHeight()));
        Tap.view(talk.findViewById(IdRes.ib_talk));
        Intent next = shadowOf(talk).getNextStartedActivity();
        assertEquals(TalkSelectMemberActivity.class.getName(), next.getComponent().getClassName());
        TalkSelectMemberActivity select = TestApp.launch(TalkSelectMemberActivity.class, next);
        ContactsListView contacts = select.findViewById(R.id.v_contacts_list);
        assertTrue(Wait.until(contacts::isDataLoaded));
        ListView list = contacts.findViewById(IdRes.listview);
        Tap.view(list.getChildAt(0)); // the contact's row: its radio leaves the touch to the row
        assertEquals(1, contacts.getSelectedList().size());
        Tap.view(select.findViewById(R.id.btn_done));
        TestApp.idle(1);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(select.isFinishing());
        assertNull(TalkManager.getInstance().getCurrentTalkSession());
    }

    /** Two contacts picked for a talk: the group name box asks for the name by its hint, and OK creates the talk group by that name. */
    @Test
    public void talkWithTwoContactsCreatesAGroupByTheNameTyped() {
        UsersJobsTest.friend("talk-group-a");
        UsersJobsTest.friend("talk-group-b");
        DTApplication app = DTApplication.getInstance();
        TalkMainActivity talk = TestApp.launch(TalkMainActivity.class, new Intent(app, TalkMainActivity.class));
        Tap.view(talk.findViewById(IdRes.ib_talk));
        TalkSelectMemberActivity select = TestApp.launch(TalkSelectMemberActivity.class, shadowOf(talk).getNextStartedActivity());
        ContactsListView contacts = select.findViewById(R.id.v_contacts_list);
        assertTrue(Wait.until(contacts::isDataLoaded));
        ListView list = contacts.findViewById(IdRes.listview);
        ConferenceJobsTest.tapRow(list, 0); // a row's radio leaves the touch to the row
        ConferenceJobsTest.tapRow(list, 1);
        assertEquals(2, contacts.getSelectedList().size());
        Tap.view(select.findViewById(R.id.btn_done));
        TestApp.idle(1);
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        EditText box = dialog.findViewById(IdRes.edit_group_name);
        Tap.view(box);
        assertEquals(select.getString(StringIds.edit_group_name_edittext_hint), String.valueOf(box.getHint()));
        box.setText("Walkers");
        Tap.word(dialog.getWindow().getDecorView(), select.getString(StringIds.ok));
        assertTrue("no talk group", Wait.until(() -> ConversationManager.getInstance().getConversationList().stream()
                .anyMatch(chat -> chat.getGroupModel() != null && "Walkers".equals(chat.getGroupModel().getGroupName()))));
    }

    /**
     * Two talk groups listed, the newer one with a member read: deleting it from its row's menu leaves
     * the next group, drawn in that row, without the deleted group's member picture.
     */
    @Test
    public void deletedGroupsMemberPictureLeavesTheNextGroupsRow() {
        DTApplication app = TestApp.activated();
        talkGroup("9001", 2000L);
        talkGroup("9002", 1000L);
        GroupMemberInfo ann = new GroupMemberInfo();
        ann.setSessionId("9001");
        ann.setUserId("4242");
        ann.setUserName("Ann");
        TalkDao.saveTalkBuddy(ann);
        TalkManager.getInstance().refresh(); // as a login does
        assertTrue(Wait.until(() -> TalkManager.getInstance().findTalkSession("9002") != null));
        TalkManager.getInstance().getMemberInfo(TalkManager.getInstance().findTalkSession("9001"), "4242");
        TalkMainActivity talk = TestApp.launch(TalkMainActivity.class, new Intent(app, TalkMainActivity.class));
        TestApp.idle(1);
        ListView list = talk.findViewById(IdRes.talk_listview);
        assertEquals(1, ((ViewGroup) list.getChildAt(0).findViewById(R.id.ll_group_member_icon)).getChildCount());
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ConferenceJobsTest.tapRow(((CustomDialog) ShadowDialog.getLatestDialog()).getBuilder().listView, 0); // delete
        TestApp.idle(1);
        assertEquals(1, list.getCount());
        assertEquals("the deleted group's member shows", 0, ((ViewGroup) list.getChildAt(0).findViewById(R.id.ll_group_member_icon)).getChildCount());
        TalkManager.getInstance().deleteSession("9002"); // no channel list left for the tests after this one
        TalkManager.getInstance().quitTalk(false);
    }

    /** A group talk channel kept from before, as the program stores one. */
    static void talkGroup(String id, long activeTime) {
        TalkSession session = new TalkSession();
        session.setSessionId(id);
        session.setGroup(true);
        session.setName("Group " + id);
        session.setActiveTime(activeTime);
        TalkDao.insertTalkSession(session);
    }

    /**
     * Talk settings, ringtones: "voice received" opens the ringtone list, Back and its title above the rows; a tapped ringtone
     * is marked checked, kept and named on return, apart from its row's word.
     */
    @Test
    public void voiceReceivedRingtoneIsChosenAndKept() {
        DTApplication app = TestApp.activated();
        // The machine plays no sound: Robolectric's player is told each ringtone is a short clip, so the preview starts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ActivityController<TalkRingtoneSettingActivity> screen = Robolectric.buildActivity(TalkRingtoneSettingActivity.class, new Intent(app, TalkRingtoneSettingActivity.class)).setup();
        TalkRingtoneSettingActivity settings = screen.get();
        Tap.view(settings.findViewById(R.id.v_voice_received));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ChooseRingtoneActivity.class.getName(), next.getComponent().getClassName());
        ChooseRingtoneActivity choose = TestApp.launch(ChooseRingtoneActivity.class, next);
        ListView list = choose.findViewById(IdRes.lv_ringtone);
        int last = list.getAdapter().getCount() - 1;
        AudioResourceForNotification picked = (AudioResourceForNotification) list.getAdapter().getItem(last);
        ConferenceJobsTest.tapRow(list, last);
        assertEquals(picked.mSystemAudioMetaData.position,
                TalkManager.getInstance().getNotificationItem(4).audioResourceForNotification.mSystemAudioMetaData.position);
        RadioButton mark = list.getChildAt(last - list.getFirstVisiblePosition()).findViewById(IdRes.iv_selected);
        assertTrue("the chosen row's mark is an empty ring", mark.isShown()
                && StateSet.stateSetMatches(new int[] {android.R.attr.state_checked}, mark.getButtonDrawable().getState()));
        assertTrue("Back and the title do not stand above the list", Tap.above(choose.findViewById(IdRes.more_notification_ringtone_back), list)
                && Tap.above(choose.findViewById(IdRes.tv_ringtone_title), list));
        choose.finish();
        screen.pause().resume();
        TextView name = settings.findViewById(R.id.tv_ringtone_voice_received);
        assertEquals(picked.mSystemAudioMetaData.name, name.getText().toString());
        Tap.drawn(settings.getWindow().getDecorView());
        UsersJobsTest.apart(Tap.find(settings.getWindow().getDecorView(), settings.getString(R.string.talk_ringtone_voice_received)), name);
    }

    /**
     * Talk settings from the walkie-talkie screen: each mode's word ends before its switch, the switches lined up;
     * background mode lets night mode be set, and the night's start and end, picked on the wheels of a picker drawn
     * on a ground of its own, are kept: the settings left and opened again show both times, apart; while night
     * mode is off, on the first visit as on opening again, no times show.
     */
    @Test
    public void nightModeTimesArePickedAndShownAgain() {
        TalkSettingActivity settings = talkSettings();
        UsersJobsTest.apart(Tap.find(settings.getWindow().getDecorView(), settings.getString(R.string.talk_background_mode)), settings.backgroundModeToggle);
        UsersJobsTest.apart(Tap.find(settings.getWindow().getDecorView(), settings.getString(R.string.talk_background_night_mode)), settings.nightModeToggle);
        assertEquals("the switches line up", settings.backgroundModeToggle.getLeft(), settings.nightModeToggle.getLeft());
        assertTrue(settings.backgroundModeToggle.isChecked() && settings.nightModeToggle.isEnabled()); // background mode is on from the start
        assertFalse("the night's times show while night mode is off", settings.nightModeToggle.isChecked() || settings.nightModeTimeLayout.isShown());
        Tap.view(settings.nightModeToggle);
        assertTrue(TalkManager.getInstance().isNightModeEnabled());
        Tap.view(settings.findViewById(IdRes.tv_time_start)); // 22:00 at first
        View picker = settings.timePickerPopup.getContentView();
        assertTrue("the settings show through the picker", picker.getBackground() != null && picker.getBackground().getOpacity() == PixelFormat.OPAQUE);
        turn(picker.findViewById(IdRes.hour), 1);
        turn(picker.findViewById(IdRes.minute), 15);
        Tap.view(picker.findViewById(IdRes.btn_done));
        Tap.view(settings.findViewById(IdRes.tv_time_end)); // 07:00 at first
        turn(picker.findViewById(IdRes.hour), -1);
        turn(picker.findViewById(IdRes.minute), -15);
        Tap.view(picker.findViewById(IdRes.btn_done));
        assertEquals("23:15", TalkManager.getInstance().getNightModeStartTime());
        assertEquals("06:45", TalkManager.getInstance().getNightModeEndTime());
        Tap.view(settings.findViewById(IdRes.v_back));
        assertTrue(settings.isFinishing());
        settings = talkSettings();
        assertTrue(settings.backgroundModeToggle.isChecked() && settings.nightModeToggle.isChecked());
        TextView start = settings.findViewById(IdRes.tv_time_start), end = settings.findViewById(IdRes.tv_time_end);
        assertTrue("the night's times are hidden", Tap.whole(start) && Tap.whole(end));
        assertEquals("23:15", start.getText().toString());
        assertEquals("06:45", end.getText().toString());
        UsersJobsTest.apart(start, end);
        Tap.view(settings.nightModeToggle);
        Tap.view(settings.findViewById(IdRes.v_back));
        settings = talkSettings();
        assertFalse("the night's times show while night mode is off", settings.nightModeToggle.isChecked() || settings.nightModeTimeLayout.isShown());
    }

    /**
     * Background mode turned off in talk settings: night mode can no longer be set, and its switch is drawn
     * apart from the background mode's enabled OFF switch beside it, its word still reading on its ground.
     */
    @Test
    public void nightModeSwitchLooksDisabledWhileBackgroundModeIsOff() {
        TalkSettingActivity settings = talkSettings();
        Tap.view(settings.backgroundModeToggle);
        ToggleButton night = settings.nightModeToggle;
        assertFalse(night.isEnabled() || night.isChecked() || settings.backgroundModeToggle.isChecked());
        assertNotEquals("drawn as the enabled OFF switch", ground(settings.backgroundModeToggle), ground(night));
        assertTrue("the word vanishes into the switch", CreditsJobsTest.reads(night.getCurrentTextColor(), ground(night)));
    }

    /** The walkie-talkie screen's settings, opened from its settings button. */
    static TalkSettingActivity talkSettings() {
        DTApplication app = TestApp.activated();
        TalkMainActivity talk = TestApp.launch(TalkMainActivity.class, new Intent(app, TalkMainActivity.class));
        Tap.view(talk.findViewById(IdRes.ib_talk_setting));
        return TestApp.launch(TalkSettingActivity.class, shadowOf(talk).getNextStartedActivity());
    }

    /** Turns a picker's wheel by so many items, as a finger's taps below its middle (above it for fewer) do, one item a tap. */
    static void turn(WheelView wheel, int items) {
        assertTrue(wheel + " is not shown whole", Tap.whole(wheel));
        Rect shown = new Rect();
        wheel.getGlobalVisibleRect(shown);
        float y = shown.exactCenterY() + Math.signum(items) * wheel.itemHeight;
        for (int i = 0; i < Math.abs(items); i++) {
            wheel.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, shown.exactCenterX(), y, 0));
            wheel.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, shown.exactCenterX(), y, 0));
        }
    }

    /** A switch's ground colour in the view's present state (its background: state list, inset, shape). */
    static int ground(ToggleButton toggle) {
        return ((GradientDrawable) ((InsetDrawable) toggle.getBackground().getCurrent()).getDrawable()).getColor().getDefaultColor();
    }
}
