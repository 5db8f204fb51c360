/*
 * Shows a list of conferences, one row per conference, from the adapter's own copy of the list.
 * Each row is drawn in one of two ways. Status 2, 3 or 4 gives a history row with reuse and delete
 * actions. Any other status gives an upcoming row with a coloured start time, a start action and,
 * for the creator, a remind action. After that, a "calling" overlay replaces the action bar when
 * the current internet call is a conference call to this conference. The attendee line is built
 * last. The delete action stores its row in selectedPosition, which callers read back through
 * getSelectedPosition.
 */
package app.ui.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.TimeUtils;

import app.util.DialogUtil;
import app.resources.AppResources;
import app.core.AppInfo;
import app.call.PstnCall;
import app.call.PstnCallManager;

import java.util.ArrayList;
import java.util.Date;

import me.elrania.app.im.activity.ConferenceScheduleActivity;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.call.DTCall;
import me.elrania.app.im.call.PreCallTestMgr;
import me.elrania.app.im.datatype.conference.Conference;
import me.elrania.app.im.datatype.conference.ElraniaUser;
import me.elrania.app.im.datatype.conference.EmailUser;
import me.elrania.app.im.datatype.conference.PhoneUser;
import me.elrania.app.im.view.RoundTimeView;

public class ConferenceCallListAdapter extends BaseAdapter {

    private DTActivity activity;
    private ArrayList<Conference> conferences = new ArrayList<Conference>();
    /**
     * Written only by the delete button's listener, just before the delete dialog opens, so it
     * names the row a deletion was started from. It is 0 until a delete is tapped.
     */
    private int selectedPosition;
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Copies the elements into the adapter's own list instead of keeping the caller's list, so
     * later changes to the caller's list do not change the rows. Clearing first makes this a
     * replace, not an append. A null argument throws from addAll. The list view is not notified
     * here, so callers must refresh it themselves.
     */
    public void setConferences(ArrayList<Conference> conferences) {
        this.conferences.clear();
        this.conferences.addAll(conferences);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * The list is filled before the activity is stored; setConferences does not use the activity,
     * so the order does not matter.
     */
    public ConferenceCallListAdapter (DTActivity activity, ArrayList<Conference> conferences) {
        setConferences(conferences);
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return conferences.size();
    }

    @Override
    public Object getItem(int position) {
        return conferences.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Conference item = conferences.get(position);
        ViewHolder holder;
        // With no recycled row, the layout is inflated and its child views are cached in a
        // ViewHolder stored as the view's tag. Recycled rows reuse that holder and skip
        // findViewById. Because rows are recycled, every branch below must set each view's
        // visibility and text, or a row would keep the previous conference's state.
        if (convertView == null) {
            convertView = View.inflate(activity, AppResources.LayoutRes2.activity_conference_call_list_item,null);
            holder = new ViewHolder();

            holder.timeView = (RoundTimeView) convertView.findViewById(AppResources.IdRes.conference_call_list_item_time);
            holder.themeView = (TextView) convertView.findViewById(AppResources.IdRes.conference_call_list_item_theme);
            holder.hostView = (TextView) convertView.findViewById(AppResources.IdRes.conference_call_list_item_host);
            holder.attendeesView = (TextView) convertView.findViewById(AppResources.IdRes.conference_call_list_item_attendees);
            holder.dateView = (TextView) convertView.findViewById(AppResources.IdRes.conference_call_list_item_date);
            holder.historyIcon = (ImageView) convertView.findViewById(AppResources.IdRes.conference_call_list_item_time_history);
            holder.startMeetingView = (TextView) convertView.findViewById(AppResources.IdRes.conference_call_list_item_start_meeting);
            holder.remindView = (TextView) convertView.findViewById(AppResources.IdRes.conference_call_list_item_remind);
            holder.callingLayout = (RelativeLayout) convertView.findViewById(AppResources.IdRes.conference_call_list_item_calling_layout);
            holder.callingText = (TextView) convertView.findViewById(AppResources.IdRes.conference_call_list_item_calling_text);
            holder.callingIcon = (ImageView) convertView.findViewById(AppResources.IdRes.conference_call_list_item_calling_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // planTime is in seconds and is multiplied by 1000 to compare with milliseconds. The long
        // literal makes the product a long, so large second counts do not wrap.
        boolean isToday = TimeUtils.isSameDateString(System.currentTimeMillis(), (item.planTime * 1000l));
        if (isToday) {
            holder.dateView.setText(activity.getString(AppResources.StringIds.conference_call_date)
                    + activity.getString(AppResources.StringIds.conference_call_today));
        } else {
            holder.dateView.setText(activity.getString(AppResources.StringIds.conference_call_date) + TimeUtils.formatDateOnly(item.planTime * 1000L));
        }
        // The host shows the "me" text when the creator id equals the signed-in user's number;
        // otherwise it shows the creator's name.
        if (item.creatorId.equals(AppInfo.getInstance().getUserNumber())) {
            holder.hostView.setText(activity.getString(AppResources.StringIds.conference_call_host)
                    + activity.getString(AppResources.StringIds.me));
        } else {
            holder.hostView.setText(activity.getString(AppResources.StringIds.conference_call_host) + item.creatorName);
        }
        // A null, empty or whitespace-only theme falls back to the generic conference title
        // resource.
        if (item.theme == null || item.theme.trim().isEmpty()) {
            holder.themeView.setText(AppResources.StringIds.conference_call);
        } else {
            holder.themeView.setText(item.theme);
        }
        // Statuses 2, 3 and 4 are shown as history entries
        if (item.status == 2
                || item.status == 3
                || item.status == 4) {
            holder.historyIcon.setVisibility(View.VISIBLE);
            holder.timeView.setVisibility(View.GONE);
            // Status 2 gets the plain history icon; statuses 3 and 4 get the "no" variant.
            if (item.status != 2) {
                holder.historyIcon.setImageResource(AppResources.DrawableRes.icon_history_no);
            } else {
                holder.historyIcon.setImageResource(AppResources.DrawableRes.icon_history);
            }
            holder.startMeetingView.setVisibility(View.VISIBLE);
            holder.startMeetingView.setText(AppResources.StringIds.conference_call_reuse);
            // Reuse opens the schedule screen in reuse mode with this conference as an extra,
            // using request code 1000, so the result comes back to the activity's
            // onActivityResult.
            holder.startMeetingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity,ConferenceScheduleActivity.class);
                    intent.putExtra(ConferenceScheduleActivity.EXTRA_IS_REUSE, true);
                    intent.putExtra(ConferenceScheduleActivity.EXTRA_CONFERENCE, item);
                    activity.startActivityForResult(intent, 1000);
                }
            });
            holder.remindView.setVisibility(View.VISIBLE);
            holder.remindView.setText(AppResources.StringIds.conference_call_delete);
            holder.remindView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row is recorded before the dialog opens so it can be read through
                    // getSelectedPosition once the conference id is acted on.
                    setSelectedPosition(position);
                    DialogUtil.showDeleteConferenceDialog(activity, item.conferenceId);
                }
            });
        } else {
            holder.historyIcon.setVisibility(View.GONE);
            holder.timeView.setVisibility(View.VISIBLE);
            // Blue only when the start is at least one hour ahead and not today; otherwise red.
            // Example: now 23:00 and start tomorrow at 00:30 gives 1.5 h ahead and not today, so
            // blue. A start later today is red however far off. A past start makes the difference
            // negative, so red.
            if (item.planTime * 1000l - System.currentTimeMillis() >= 60 * 60 * 1000l && !isToday) {
                holder.timeView.setTextColor(activity.getResources().getColor(AppResources.ColorRes.app_theme_base_blue));
                holder.timeView.setCircleColor(activity.getResources().getColor(AppResources.ColorRes.app_theme_base_blue));
            } else {
                holder.timeView.setTextColor(Color.RED);
                holder.timeView.setCircleColor(Color.RED);
            }
            // The circle shows the planned time formatted from the same seconds-to-milliseconds
            // conversion.
            holder.timeView.setTime(TimeUtils.formatUsDateTime(new Date(item.planTime * 1000L), true));
            holder.startMeetingView.setVisibility(View.VISIBLE);
            holder.startMeetingView.setText(AppResources.StringIds.conference_call_start_meeting);
            holder.startMeetingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Joining goes through the pre-call permission path with the conference's
                    // dial-in number, bridge id and conference id.
                    PreCallTestMgr.requestPermissionAndStartCheapCall(activity, item.dialInNumber, item.bridgeId, item.conferenceId);
                }
            });
            // Only the creator can remind attendees; for everyone else the remind view is hidden,
            // which also clears the delete button a recycled history row may have shown.
            if (item.creatorId.equals(AppInfo.getInstance().getUserNumber())) {
                holder.remindView.setVisibility(View.VISIBLE);
                holder.remindView.setText(AppResources.StringIds.conference_call_remind);
                holder.remindView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.showRemindAttendeesDialog(activity, item.conferenceId, true, null);
                    }
                });
            } else {
                holder.remindView.setVisibility(View.GONE);
            }

        }

        // An in-progress match is an internet call that is a conference call whose dialed number
        // equals this conference's id. On a match, the whole container of the action buttons is
        // hidden and the calling layout is shown instead. Tapping the calling layout goes back
        // through the same call path. Both branches set the container's visibility, so recycled
        // rows get it back.
        PstnCall internetCall = PstnCallManager.getInstance().getInternetCall();
        if (internetCall != null && internetCall.isConference()
                && internetCall.getDialedNumber().equals(item.conferenceId)) {
            ((LinearLayout)holder.startMeetingView.getParent()).setVisibility(View.GONE);
            holder.callingLayout.setVisibility(View.VISIBLE);
            holder.callingLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreCallTestMgr.requestPermissionAndStartCheapCall(activity, item.dialInNumber, item.bridgeId, item.conferenceId);
                }
            });
            ((AnimationDrawable) holder.callingIcon.getBackground()).start();
            // "On call" is shown only when the underlying call exists and is CONNECTED; a missing
            // call or any other state shows "calling".
            if (internetCall.getCall() != null && internetCall.getCall().getCallState() == DTCall.CallState.CONNECTED) {
                holder.callingText.setText(AppResources.StringIds.conference_call_on_call);
            } else {
                holder.callingText.setText(AppResources.StringIds.conference_call_calling);
            }
        } else {
            ((LinearLayout)holder.startMeetingView.getParent()).setVisibility(View.VISIBLE);
            holder.callingLayout.setVisibility(View.GONE);
        }
        // Attendees are joined in a fixed order: Elrania user names, then phone numbers, then
        // emails, each followed by a comma. The last comma is cut off, e.g. A, B and c@x give
        // "A,B,c@x".
        StringBuffer buffer = new StringBuffer();
        // Each of the three attendee lists must be non-null, because iterating a null list throws.
        for (ElraniaUser user :  item.elraniaUsers) {
            buffer.append(user.userName);
            buffer.append(",");
        }
        for (PhoneUser user : item.phoneUsers) {
            buffer.append(user.phoneNumber);
            buffer.append(",");
        }
        for (EmailUser user : item.emailUsers) {
            buffer.append(user.email);
            buffer.append(",");
        }
        // The attendee text is set only when at least one entry was appended, otherwise it is cleared.
        if (buffer.length() > 1) {
            // The length test is > 1, so a single attendee with an empty name leaves just ","
            // (length 1) and the text is cleared. Example: "A,B,c@x," has length 8, and
            // substring(0, 7) drops the final comma.
            String attendees = buffer.toString().substring(0,buffer.length()-1);
            holder.attendeesView.setText(activity.getString(AppResources.StringIds.conference_call_attendees) + attendees);
        } else {
            holder.attendeesView.setText("");
        }

        return convertView;
    }

    /**
     * Caches the child views of one inflated row. It is stored as the row's tag and reused
     * whenever the row is recycled.
     */
    private static class ViewHolder {
        RoundTimeView timeView;
        TextView themeView;
        TextView hostView;
        TextView attendeesView;
        TextView dateView;
        ImageView historyIcon;
        TextView startMeetingView;
        TextView remindView;
        RelativeLayout callingLayout;
        TextView callingText;
        ImageView callingIcon;
    }
}
