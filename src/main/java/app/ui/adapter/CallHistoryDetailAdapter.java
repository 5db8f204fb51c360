/*
 * Backs a ListView of call-history detail rows for one account, filtered by the incoming and
 * outgoing flags. Records are loaded from CallHistoryDb for a time range. getView fills a reused
 * row with the start time, an optional nested participant list, an optional voicemail or recording
 * player block, and a call-type or duration label. Voicemail and recording views share one
 * PlaybackController and one container per row, so the bind methods reuse or swap that container's
 * children. The adapter registers with EventBus on construction and reloads or redraws on
 * recording and name events until an EmptyModelF event stops playback and unregisters it.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.cache.store.PlaybackController;
import app.call.recording.CallRecordingDataMgr;
import app.callhistory.db.CallHistoryDb;
import app.data.setting.EmptyModelF;
import app.data.setting.NameHolder;
import app.data.setting.RecordingUpdateEvent;
import app.resources.AppResources;
import app.ui.guide.CallHistoryCallRecordingLayout;
import app.ui.guide.CallHistoryVoicemailLayout;
import app.util.ContactListUtils;
import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.Date;

import me.elrania.app.im.call.recording.CallRecordingItem;
import me.elrania.app.im.history.CallMotion;
import me.elrania.app.im.history.CallParticipantRecord;
import me.elrania.app.im.history.CallRecord;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CallHistoryDetailAdapter extends BaseAdapter {
    /**
     * Replaced, not refilled, by each load; getItem and getView index into whichever list the last
     * load returned.
     */
    public ArrayList<CallRecord> records = new ArrayList();
    public Context context;
    public String accountFilter;
    public boolean includeIncoming;
    public boolean includeOutgoing;
    public boolean showParticipants;
    public PlaybackController mediaPlayer;
    /**
     * Day used by the constructor and by each NameHolder reload.
     */
    public long dateMillis;
    /**
     * When true, rows show a short date before the time of day.
     */
    public boolean showFullDate = false;

    /**
     * @param accountId               account id.
     * @param dateMillis              time in millisecond.
     * @param includeIncoming         include incoming calls or not.
     * @param includeOutgoing         include outgoing calls or not.
     * @param needShowParticipantList show participant list or not.
     */
    public CallHistoryDetailAdapter(Context context, String accountId, long dateMillis,
                                    boolean includeIncoming, boolean includeOutgoing, boolean needShowParticipantList) {
        this.context = context;
        this.accountFilter = accountId;
        this.dateMillis = dateMillis;
        this.includeIncoming = includeIncoming;
        this.includeOutgoing = includeOutgoing;
        this.showParticipants = needShowParticipantList;

        // Loads before the player exists and before EventBus registration, so no event can trigger
        // notifyDataSetChanged ahead of the first load.
        loadRecordsForDay(dateMillis);

        mediaPlayer = new PlaybackController(context);
        // Registration lasts until an EmptyModelF event arrives; nothing else in this class
        // unregisters.
        EventBus.getDefault().register(this);
    }

    /**
     * Caches a row's views in the row's tag so recycled rows skip findViewById.
     */
    public class DetailItemHolder {
        public TextView timeText;
        public TextView typeText;
        public ListView participantList;
        public View participantContainer;
        public ViewGroup recordingContainer;
        public View dividerView;
    }

    /**
     * Turns any instant into the bounds of its day via CallHistoryDb and queries that range with
     * the current account and direction filters; this method does not notify the list.
     */
    public void loadRecordsForDay(long dateMillis) {
        records.clear();
        long start = CallHistoryDb.getStartOfDayMillis(dateMillis);
        long end = CallHistoryDb.getEndOfDayMillis(dateMillis);
        records = CallHistoryDb.getCallRecordDetails(accountFilter, start, end, includeIncoming,
                includeOutgoing);
    }

    /**
     * @param startTime begin time in millisecond
     * @param endTime   end time in millisecond
     */
    public void loadRecordsBetween(long startTime, long endTime) {
        StringBuilder sb = new StringBuilder();
        sb.append("refreshList beging time = ").append(startTime).append(", end time = ").append(endTime);
        records.clear();
        // Same query as loadRecordsForDay but with an explicit range; a later NameHolder event
        // switches back to the day of dateMillis.
        records = CallHistoryDb.getCallRecordDetails(accountFilter, startTime, endTime, includeIncoming,
                includeOutgoing);

        sb = new StringBuilder();
        sb.append("refreshList mList size = ").append(records.size());
    }

    public void setShowFullDate(boolean showFullDate) {
        this.showFullDate = showFullDate;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public boolean isEnabled(int paramInt) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public Object getItem(int pos) {
        return records.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        DetailItemHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(AppResources.LayoutRes2.history_item_detail_list_item, null);
            holder = new DetailItemHolder();
            holder.timeText = (TextView) convertView.findViewById(AppResources.IdRes.history_item_detail_list_item_time);
            holder.typeText = (TextView) convertView.findViewById(AppResources.IdRes.history_item_detail_list_item_type);
            holder.dividerView = convertView.findViewById(AppResources.IdRes.detail_divide_line);
            holder.participantList = (ListView) convertView.findViewById(AppResources.IdRes.history_item_detail_list_group);
            holder.participantContainer = convertView.findViewById(AppResources.IdRes.ll_participant_list);
            holder.recordingContainer = (ViewGroup) convertView.findViewById(AppResources.IdRes.fl_voice_recording);
            convertView.setTag(holder);
        } else {
            holder = (DetailItemHolder) convertView.getTag();
        }

        CallRecord record = records.get(pos);
        // With showFullDate off a row shows only the time of day; with it on, the short date, a
        // space, then the time.
        if (!showFullDate) {
            holder.timeText.setText(TimeUtils.formatTimeOfDay(record.getStartTime()));
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(TimeUtils.formatDateShort(new Date(record.getStartTime())))
                    .append(" ")
                    .append(TimeUtils.formatTimeOfDay(record.getStartTime()));

            holder.timeText.setText(sb.toString());
        }
        if (showParticipants) {
            // These rows are fetched only to decide visibility; the nested
            // HistoryParticipantAdapter receives just the session id.
            ArrayList<CallParticipantRecord> participants = CallHistoryDb.getCallParticipants(record.getCallSessionId(), 2);
            if (participants != null && participants.size() > 0) {
                holder.participantList.setVisibility(View.VISIBLE);
                holder.participantList.setAdapter(new HistoryParticipantAdapter(context, record.getCallSessionId()));
                holder.participantList.setDivider(null);
                holder.participantContainer.setVisibility(View.VISIBLE);
                // A ListView nested in a list row doesn't size itself to its content, so its
                // height is set from its children after the adapter is attached.
                ContactListUtils.setListViewHeightByChildren(holder.participantList);
            } else {
                // Hidden in both other branches so a recycled row doesn't keep a previous record's
                // participants.
                holder.participantContainer.setVisibility(View.GONE);
            }
        } else {
            holder.participantContainer.setVisibility(View.GONE);
        }

        // Reset first because the row may be recycled, and only the bind methods below make it
        // visible again; a voicemail takes precedence over recordings when both exist.
        holder.recordingContainer.setVisibility(View.GONE);
        if (record.hasVoiceMail() && record.getVoicemailMessage() != null) {
            bindVoicemail(pos, holder);
        } else if (record.getRecordingCount() > 0) {
            bindRecordings(pos, holder);
        }

        // set the call type string respectively.
        CallMotion motion = record.getCallMotion();
        // Failed or diverted calls show a fixed label; every other motion shows the call length.
        switch (motion) {
            case CALL_MISSED:
                holder.typeText.setText(AppResources.StringIds.history_detail_call_type_missed);
                break;
            case CALLEE_BUSY:
                holder.typeText.setText(AppResources.StringIds.history_detail_call_type_busy);
                break;
            case CALL_DECLINED:
                holder.typeText.setText(AppResources.StringIds.history_detail_call_type_declined);
                break;
            case CALL_CANCELED:
                holder.typeText.setText(AppResources.StringIds.history_detail_call_type_canceled);
                break;
            case CALL_FORWARD:
                holder.typeText.setText(AppResources.StringIds.history_detail_call_type_forward);
                break;
            default:
                // Prefers the server duration when positive, else end minus start, clamped at
                // zero. Example: start 10:00:00 and end 10:02:05 give 125 s; a server value of
                // 130000 ms overrides that with 130 s; an end before the start with no server
                // value shows 0.
                long diffInMilli = record.getEndTime() - record.getStartTime();
                long duration = diffInMilli / 1000;
                long serverDuration = record.getDurationTime() / 1000;
                TZLog.d("HistoryDetailInfoAdapter", "start-end sections:"
                        + duration + " duration from server seconds:" + serverDuration);

                if (serverDuration > 0) {
                    duration = serverDuration;
                }

                if (duration < 0) {
                    duration = 0;
                }
                holder.typeText.setText(CallHistoryDb.formatCallDuration(duration));

                break;
        }

        // Checked after the switch, so type 3 overwrites whichever label or duration the switch
        // set.
        int recordCallType = record.getCallType();
        if (recordCallType == 3) {
            holder.typeText.setText(AppResources.StringIds.keypad_guide_third_sub3cb);
        }

        // The last row has no divider below it.
        if (pos == getCount() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Shows one player per recording of the row's call. Recording items are looked up by
     * transaction id once and cached on the record. If none are found, placeholder items carrying
     * only the transaction id are built, one per getRecordingCount.
     */
    public final void bindRecordings(int pos, DetailItemHolder holder) {
        CallRecord record = records.get(pos);
        if (record.getCallRecordingItemList() == null) {
            ArrayList<CallRecordingItem> list = CallRecordingDataMgr.getInstance().findByTransactionId(record.getTransactionId());
            record.setCallRecordingItemList(list);
        }

        ArrayList<CallRecordingItem> itemList = record.getCallRecordingItemList();
        // When the cached list is empty, placeholders are appended to that cached list and so stay
        // on the record; when it is null, a fresh list is built on each bind. Long.parseLong
        // throws NumberFormatException if the transaction id isn't numeric.
        if (itemList == null || itemList.isEmpty()) {
            itemList = itemList != null ? itemList : new ArrayList<CallRecordingItem>();
            long transactionId = Long.parseLong(record.getTransactionId());
            for (int i = 0; i < record.getRecordingCount(); i++) {
                CallRecordingItem item = new CallRecordingItem();
                item.transactionId = transactionId;
                itemList.add(item);
            }
        }

        holder.recordingContainer.setVisibility(View.VISIBLE);
        // A leftover voicemail layout from a recycled row is removed, since the loop below casts
        // children to CallHistoryCallRecordingLayout.
        if (holder.recordingContainer.getChildCount() > 0
                && !(holder.recordingContainer.getChildAt(0) instanceof CallHistoryCallRecordingLayout)) {
            holder.recordingContainer.removeAllViews();
        }
        int childCount = holder.recordingContainer.getChildCount();
        int index = 0;
        // Reuses existing children by index and appends new ones at full width and content height
        // (-1 and -2 are MATCH_PARENT and WRAP_CONTENT).
        for (CallRecordingItem item : itemList) {
            CallHistoryCallRecordingLayout layout = null;
            if (index < childCount) {
                layout = (CallHistoryCallRecordingLayout) holder.recordingContainer.getChildAt(index);
            }
            if (layout == null) {
                layout = new CallHistoryCallRecordingLayout(context);
                holder.recordingContainer.addView(layout, new ViewGroup.LayoutParams(-1, -2));
            }
            layout.setHistoryMediaPlayer(mediaPlayer);
            layout.setCallRecordingItem(item);
            index++;
        }
        // Drops surplus players: with 3 recording views and 2 items, the first two are reused and
        // 1 is removed.
        if (holder.recordingContainer.getChildCount() > index) {
            holder.recordingContainer.removeViews(index, holder.recordingContainer.getChildCount() - index);
        }
    }

    /**
     * Keeps a single voicemail layout in the row's container. A first child that isn't a recording
     * layout is taken as the voicemail layout and reused; recording layouts are cleared instead.
     */
    public final void bindVoicemail(int pos, DetailItemHolder holder) {
        CallHistoryVoicemailLayout layout = null;
        if (holder.recordingContainer.getChildCount() > 0) {
            View child = holder.recordingContainer.getChildAt(0);
            if (!(child instanceof CallHistoryCallRecordingLayout)) {
                layout = (CallHistoryVoicemailLayout) child;
            } else {
                holder.recordingContainer.removeAllViews();
            }
        }

        if (layout == null) {
            layout = new CallHistoryVoicemailLayout(context);
            holder.recordingContainer.addView(layout, new ViewGroup.LayoutParams(-1, -2));
        }
        layout.setHistoryMediaPlayer(mediaPlayer);
        layout.setCallRecord(records.get(pos));
        holder.recordingContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The default EventBus mode runs this on the posting thread. After unregistering, recording
     * and name events no longer reach this adapter, so the list stops refreshing.
     */
    @Subscribe
    public void onEvent(EmptyModelF event) {
        mediaPlayer.stopPlayback();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RecordingUpdateEvent event) {
        notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NameHolder nameHolder) {
        loadRecordsForDay(dateMillis);
        notifyDataSetChanged();
    }
}
