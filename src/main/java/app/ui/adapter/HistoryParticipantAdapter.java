/*
 * Lists the participants of one call session, read from the call history database for the session
 * id given at construction. Each row shows the participant's name, the time of day they joined and
 * how long they stayed. Every row is reported as disabled, so the list rows do not respond to
 * selection or clicks.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.callhistory.db.CallHistoryDb;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.util.MessageTools;

import java.util.ArrayList;

import me.elrania.app.im.history.CallParticipantRecord;
import me.syvovik.app.im.log.TZLog;

public class HistoryParticipantAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<CallParticipantRecord> participants = new ArrayList<CallParticipantRecord>();
    public String sessionId;

    public HistoryParticipantAdapter(Context context, String sessionId) {
        this.context = context;
        this.sessionId = sessionId;
        TZLog.i("HistoryParticipantAdapter", "contructed.mSessionId=======" + this.sessionId);
        // The list is filled once here. A later call to reloadParticipants must be followed by
        // notifyDataSetChanged for the list to show the new data.
        this.reloadParticipants();
    }

    public void reloadParticipants() {
        // The old list is cleared and then the field is replaced with the list returned by the
        // query, so the field refers to that returned list afterwards.
        this.participants.clear();
        participants = CallHistoryDb.getCallParticipants(this.sessionId, 2);
        TZLog.i("HistoryParticipantAdapter", "mList.size=" + participants.size());
    }

    @Override
    public int getCount() {
        return this.participants.size();
    }

    @Override
    public Object getItem(int position) {
        return this.participants.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ParticipantViewHolder viewHolder;
        if (null == convertView) {
            convertView = LayoutInflater.from(this.context).inflate(LayoutRes2.history_item_detail_list_groupuser_item, null);

            viewHolder = new ParticipantViewHolder();
            viewHolder.userText = (TextView) convertView.findViewById(IdRes.history_item_detail_list_group_user);
            viewHolder.joinTimeText = (TextView) convertView.findViewById(IdRes.history_item_detail_list_group_join_time);
            viewHolder.durationText = (TextView) convertView.findViewById(IdRes.history_item_detail_list_group_times);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ParticipantViewHolder) convertView.getTag();
        }
        CallParticipantRecord record = this.participants.get(position);
        viewHolder.userText.setText(MessageTools.getNameForUserId(Long.valueOf(record.getUserId())));
        viewHolder.joinTimeText.setText(CallHistoryDb.formatTimeOfDay(record.getJoinCallTime()));
        // Join and leave times are divided by 1000 to get whole seconds, so a join time of 10000
        // and a leave time of 75000 give 65. A leave time earlier than the join time would give a
        // negative value, which is shown as zero.
        long totalTime = (record.getLeaveCallTime() - record.getJoinCallTime()) / 1000;
        if (totalTime < 0) {
            totalTime = 0;
        }
        viewHolder.durationText.setText(CallHistoryDb.formatCallDuration(totalTime));
        return convertView;
    }

    /**
     * Together with isEnabled returning false for every position, this makes the participant rows
     * display-only.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    public class ParticipantViewHolder {
        public TextView userText;
        public TextView joinTimeText;
        public TextView durationText;
    }
}
