/*
 * Drives the find tab of the main screen by inflating its view stub and wiring clicks for
 * conference calls, call recordings, send money, walkie-talkie and invites. refresh and
 * updateBadges work out badge and row visibility again from AppInfo, InteTopupManager and
 * ConferenceStore. The three conference indicators are updated in a fixed order because each later
 * one reads the visibility that the earlier ones set. The panel registers itself with EventBus in
 * the constructor and in register, and unregister removes it. A back press pops the shared
 * TabSwitcher.moreStack or sends the task to the background.
 */
package app.history.ui;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.R;
import app.analytics.AnalyticsLogger;
import app.billing3.InteTopupManager;
import app.core.AppInfo;
import app.core.MyProfileManager;
import app.data.setting.NameRecord;
import app.invite.InviteFriendUtil;
import app.util.ConferenceStore;
import app.util.DialogUtil;
import app.util.ModeConstants;
import app.util.TabSwitcher;
import app.util.TimeUtils;

import java.util.Date;
import java.util.Map;

import me.elrania.app.im.activity.CallRecordingsActivity;
import me.elrania.app.im.activity.ConferenceListActivity;
import me.elrania.app.im.activity.ConferenceStartActivity;
import me.elrania.app.im.activity.InteTopupSendMoneyActivity;
import me.elrania.app.im.activity.InviteFirstActivity;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.activity.TalkMainActivity;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPanel implements View.OnClickListener, MainPanel {
    public MainElrania activity;
    public ViewGroup rootView;
    public LinearLayout findLayout;
    public TextView conferenceNotifyTime;
    public Button sendMoneyBadge;
    public Button conferenceBadge;
    public TextView conferenceUnread;
    public RelativeLayout sendMoneyLayout;
    public RelativeLayout inviteLayout;

    /**
     * The views are bound before the EventBus registration, so an event delivered right away finds
     * the badge fields already set.
     */
    public FindPanel(MainElrania activity) {
        this.activity = activity;

        initViews();
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void setPanelVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    @Override
    public void refresh() {
        updateBadges();

        // The new-feature badge stays visible until AppInfo reports that the event was sent.
        sendMoneyBadge.setVisibility(!AppInfo.getInstance().getEventSent() ? View.VISIBLE : View.GONE);
        // This is checked on every refresh, so the row can appear, and gets its click listener,
        // even when the feature was disabled at startup.
        if (InteTopupManager.getInstance().isUserEnabled()) {
            sendMoneyLayout.setVisibility(View.VISIBLE);
            sendMoneyLayout.setOnClickListener(this);
        } else {
            sendMoneyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the earliest upcoming conference start in milliseconds, or 0 when none qualifies.
     * Each stored value is encrypted JSON, and planTime is read in seconds and multiplied by 1000.
     * Only entries with status 0 and a start in the future count. A start that
     * TimeUtils.isSameDateString reports as the current date counts at any distance. A start on
     * another date counts only if it is less than an hour away. For example, at 23:30 a start at
     * 00:10 the next day is 40 minutes away and counts, but 09:00 the next day does not.
     */
    public final long getNextPlanTime() {
        Map<String, ?> allConferences = ConferenceStore.getAllConferences();
        long nextPlanTime = 0;
        // A value of 0 means nothing has been found yet, which is why the first qualifying time is
        // always taken.
        long min = 0;
        long current = System.currentTimeMillis();
        if (allConferences.size() > 0) {
            for (Map.Entry<String, ?> entry : allConferences.entrySet()) {
                try {
                    // An entry that fails to parse is skipped, and the loop goes on with the rest.
                    JSONObject conferenceInfo = new JSONObject(DtUtil.decryptText((String) entry.getValue()));
                    nextPlanTime = conferenceInfo.optLong("planTime") * 1000;
                    int status = conferenceInfo.optInt("status");
                    // error is the number of milliseconds until the start, and it must be positive
                    // for the conference to count.
                    long error = nextPlanTime - current;
                    if (status == 0 && error > 0) {
                        if (TimeUtils.isSameDateString(nextPlanTime, current)) {
                            if (min == 0 || nextPlanTime < min) {
                                min = nextPlanTime;
                            }
                        } else {
                            long minTime = 60 * 60 * 1000;  // 1 hours
                            if (error < minTime && (min == 0 || nextPlanTime < min)) {
                                min = nextPlanTime;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return min;
    }

    /**
     * Opens the invite screen straight away when the profile has a non-empty full name. Otherwise
     * it first shows the name-input dialog, and its callback opens the same screen.
     */
    public final void openInvite() {
        if (MyProfileManager.getMyProfile().getFullName() != null && !MyProfileManager.getMyProfile().getFullName().isEmpty()) {
            InviteFirstActivity.launch(activity);
        } else {
            InviteFriendUtil.showNameInputDialog(activity, new DoneCallback() {
                @Override
                public void onConfirmed() {
                    InviteFirstActivity.launch(activity);
                }
            });
        }
    }
    /**
     * Inflating the ViewStub takes the stub out of the view tree, so this method works only once,
     * as it is called from the constructor.
     */
    public final void initViews() {
        rootView = (ViewGroup) ((ViewStub) activity.findViewById(R.id.main_find)).inflate();

        TabSwitcher.inflateIntoGroup(activity, R.id.main_find_all_layout, R.layout.layout_find);

        findLayout = (LinearLayout)rootView.findViewById(R.id.main_find_all_layout);
        // The find layout is pushed as the base entry of moreStack, and onBackPressed pops only
        // while the stack holds more than this one entry.
        TabSwitcher.pushLayout(TabSwitcher.moreStack, findLayout);

        findLayout.findViewById(R.id.conference_call_btn).setOnClickListener(this);
        findLayout.findViewById(R.id.call_recording_btn).setOnClickListener(this);
        sendMoneyLayout = (RelativeLayout) findLayout.findViewById(R.id.layout_find_send_money_rl);
        // The listener is attached only for enabled users; otherwise the row is hidden, and
        // refresh may show it later.
        if(InteTopupManager.getInstance().isUserEnabled()) {
            sendMoneyLayout.setOnClickListener(this);
        } else {
            sendMoneyLayout.setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.walk_talk_btn).setOnClickListener(this);

        sendMoneyBadge = (Button) findLayout.findViewById(R.id.find_send_money_new_feature);
        conferenceBadge = (Button) findLayout.findViewById(R.id.find_conference_call_new_feature);
        conferenceUnread = (TextView) findLayout.findViewById(R.id.find_conference_call_unread);
        conferenceNotifyTime = (TextView) findLayout.findViewById(R.id.find_conference_call_notify_time);
        ((LinearLayout)findLayout.findViewById(R.id.walk_talk_layout)).setVisibility(View.GONE);

        inviteLayout = (RelativeLayout) findLayout.findViewById(R.id.layout_find_invite);
        inviteLayout.setOnClickListener(this);

        // This is the same badge update that refresh performs, so the panel shows correct state
        // before its first refresh.
        updateBadges();

        sendMoneyBadge.setVisibility(!AppInfo.getInstance().getEventSent() ? View.VISIBLE : View.GONE);
    }

    public void unregister() {
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Badges are updated again here because events posted while the panel was unregistered were
     * not received.
     */
    public void register() {
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        updateBadges();
    }

    public final void updateConferenceButton() {
        if (conferenceBadge != null) {
            // The retry badge has the highest priority, and the two updates after this one stay
            // hidden while it is visible.
            conferenceBadge.setVisibility(AppInfo.getInstance().getCanRetry() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The next planned time is shown only while the retry badge is gone and getNextPlanTime
     * returns a value above 0. In any other case, such as a badge that is GONE with a result of 0,
     * control falls through and the time is hidden.
     */
    public final void updateConferenceTime() {
        if (conferenceBadge != null && conferenceBadge.getVisibility() == View.GONE) {
            if (conferenceNotifyTime != null) {
                long nextPlanTime = getNextPlanTime();
                if (nextPlanTime > 0) {
                    conferenceNotifyTime.setVisibility(View.VISIBLE);
                    conferenceNotifyTime.setText(TimeUtils.formatLocalDateTime(new Date(nextPlanTime), true));
                    return;
                }
            }
        }
        conferenceNotifyTime.setVisibility(View.GONE);
    }

    /**
     * The unread dot is shown only when both the retry badge and the notify time are hidden and
     * ConferenceStore holds at least one unread entry; otherwise it is hidden.
     */
    public final void updateUnreadBadge() {
        if (conferenceBadge != null && conferenceBadge.getVisibility() == View.GONE) {
            if (conferenceNotifyTime != null && conferenceNotifyTime.getVisibility() == View.GONE) {
                if (conferenceUnread != null) {
                    if (ConferenceStore.getAllUnread().size() > 0) {
                        conferenceUnread.setVisibility(View.VISIBLE);
                        return;
                    } else {
                        conferenceUnread.setVisibility(View.GONE);
                        return;
                    }
                }
            }
        }
        conferenceUnread.setVisibility(View.GONE);
    }

    /**
     * The order matters because updateConferenceTime reads the badge visibility and
     * updateUnreadBadge reads both earlier results.
     */
    public final void updateBadges() {
        updateConferenceButton();
        updateConferenceTime();
        updateUnreadBadge();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.conference_call_btn) {
           // When the quota is in modeTwo, only the link-phone dialog is shown, and neither
           // analytics nor navigation runs.
           if (AppInfo.getInstance().getQuota() == ModeConstants.modeTwo) {
                    DialogUtil.showLinkPhoneDialog(activity, activity.getString(R.string.conference_not_activated));
                    return;
           }

            AnalyticsLogger.getInstance().logEventFull("connect", "conference_start", null, 0);
            Map<String, ?> allConferences = ConferenceStore.getAllConferences();
            if (allConferences.size() > 0) {
                // The array is sized to the map and filled in the map's iteration order, with each
                // entry decrypted to its JSON text.
                String[] conferences = new String[allConferences.size()];
                int index = 0;
                for (Map.Entry<String, ?> entry : allConferences.entrySet()) {
                    String conference = DtUtil.decryptText((String) entry.getValue());
                    conferences[index] = conference;
                    index++;
                }
                Intent intent = new Intent(activity, ConferenceListActivity.class);
                intent.putExtra("conference_info", conferences);
                intent.putExtra("need_refresh", true);
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(activity, ConferenceStartActivity.class);
                intent.putExtra("need_query_list", true);
                activity.startActivity(intent);
            }
        } else if (id == R.id.call_recording_btn) {
            AnalyticsLogger.getInstance().logEventFull("connect", "callRecording", null, 0);
            Intent goCallRecordingIntent = new Intent(activity, CallRecordingsActivity.class);
            activity.startActivity(goCallRecordingIntent);
        } else if (id == R.id.layout_find_send_money_rl) {
            // The send-money screen opens and the click is logged only when
            // showTopUpMustBindDialog returns false.
            if (!DialogUtil.showTopUpMustBindDialog(activity)) {
                Intent intent = new Intent(activity, InteTopupSendMoneyActivity.class);
                activity.startActivity(intent);
                AnalyticsLogger.getInstance().logEventFull("connect", "topup_entrance_main", null, 0);
            }
        } else if (id == R.id.walk_talk_btn) {
            AnalyticsLogger.getInstance().logEventFull("connect", "click_open_talk_in_connect", null, 0);
            Intent i = new Intent(activity, TalkMainActivity.class);
            activity.startActivity(i);
        } else if (id == R.id.layout_find_invite) {
            openInvite();
        }
    }

    /**
     * The NameRecord payload is not read; any posted NameRecord makes the unread dot be checked
     * again on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NameRecord nameRecord) {
        updateUnreadBadge();
    }

    @Override
    public boolean onBackPressed() {
        // While a pushed layout sits above the base entry, the top one is popped, the panel is
        // refreshed, and false is returned. At the base entry, the app is marked as in the
        // background and the task is moved back.
        if (TabSwitcher.moreStack.size() > 1) {
            findLayout = TabSwitcher.popLayout(TabSwitcher.moreStack, findLayout, activity);
            refresh();
            return false;
        } else {
            DTApplication.getInstance().setInBackground(true);
            activity.moveTaskToBack(true);
        }
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
