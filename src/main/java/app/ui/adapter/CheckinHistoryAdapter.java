/*
 * Turns a list of check-in history records into rows for an Android list view. getItemViewType
 * splits records into plain check-ins and level changes, and getView inflates a new layout on
 * every call to match that split. Check-in rows show the check-in time in the record's own time
 * zone and the credits earned; upgrade rows show one to three repeated characters for the new
 * level. The adapter reads the caller's list directly, so that list's size and order decide what
 * getCount and getView return.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import me.elrania.app.im.datatype.UserCheckinHistory;

public class CheckinHistoryAdapter extends BaseAdapter {

    public Context context;
    
    public ArrayList<UserCheckinHistory> history = null;
    
    public CheckinHistoryAdapter(Context context, ArrayList<UserCheckinHistory> history) {
        this.context = context;
        this.history = history; 
    }
    
    @Override
    public int getCount() {
        return history.size();
    }

    @Override
    public Object getItem(int position) {
        return history.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public int getItemViewType(int position) {
        // Record type 0 maps to view type 0 (check-in); any other value, such as 2 or -1, maps to
        // view type 1 (level change).
        UserCheckinHistory checkinRecord = history.get(position);
        if (checkinRecord.type == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserCheckinHistory item = history.get(position);
        int type = getItemViewType(position);
        // A new formatter is built per row because its zone comes from each record; an unknown
        // zone ID makes Java fall back to GMT.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        dateFormat.setTimeZone(TimeZone.getTimeZone(item.timezone));
        int levelType = item.changedType;
        if (type == 0) {
            CheckinViewHolder holder = new CheckinViewHolder();
            // The passed convertView is never reused here, so each call inflates a fresh layout
            // and the holder is only a local.
            convertView = LayoutInflater.from(context)
                    .inflate(LayoutRes2.activity_checkin_record_history, null);
            holder.timeText = (TextView) convertView.findViewById(IdRes.time);
            holder.creditsText = (TextView) convertView.findViewById(IdRes.credits);
            
            holder.timeText.setText(
                    dateFormat.format(Long.valueOf(item.checkinTime)));
            // One decimal in the app locale, e.g. 2.5 gives "2.5 credits" and 3 gives "3.0
            // credits"; some locales use a comma separator.
            String creditsForShow = 
                String.format(TimeUtils.getAppLocale(), "%.1f", item.earnedCredits) + " credits";
            holder.creditsText.setText(creditsForShow);
        } else if (type == 1) {
            // changedType 1 selects the upgrade layout and -1 the lost layout; any other value
            // inflates nothing and returns convertView as passed in.
            if(levelType == 1){
                LevelChangeViewHolder holder = new LevelChangeViewHolder();
                convertView = LayoutInflater.from(context)
                        .inflate(LayoutRes2.activity_checkin_level_change_upgrade, null);
                
                holder.levelText = (TextView) convertView.findViewById(IdRes.levelchanged_upgrade);
                
                // Levels 1 to 3 show that many copies of one character; any other level leaves the
                // layout's own text.
                if (item.newLevel == 1) {
                    holder.levelText.setText("\u2B50");
                } else if (item.newLevel == 2) {
                    holder.levelText.setText("\u2B50\u2B50");
                } else if (item.newLevel == 3) {
                    holder.levelText.setText("\u2B50\u2B50\u2B50");
                }
            }else if(levelType == -1){
                // The lost layout has no dynamic content, so no holder is filled.
                convertView = LayoutInflater.from(context)
                        .inflate(LayoutRes2.activity_checkin_level_change_lost, null);
            }
        } 
        return convertView;
    }
    
    public class CheckinViewHolder {
        public TextView timeText;
        public TextView creditsText;
    }
    
    public class LevelChangeViewHolder {
        public TextView levelText;
    }
}
