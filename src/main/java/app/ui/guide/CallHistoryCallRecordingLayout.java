/*
 * A call-history row for call recordings. It reuses the voicemail layout's views and EventBus
 * registration, swaps the icon, and drives play and download state from a CallRecordingItem
 * instead of the record's voicemail. setCallRecordingItem shows either a ready state (play button
 * and duration) or a pending state (spinner when online, failure view when offline). Main-thread
 * bus handlers match events to the item by recording id or transaction id and update the views.
 * retryDownload either requests the whole recording list again or re-parses this recording's URL
 * after one second.
 */
package app.ui.guide;

import android.app.Activity;
import android.content.Context;

import app.analytics.AnalyticsLogger;
import app.call.recording.CallRecordingDataMgr;
import app.call.recording.CallRecordingMgr;
import app.call.recording.RecordingFileUtil;
import app.core.AppInfo;
import app.data.setting.CallPlaybackEvent;
import app.data.setting.CallRecordingCanPlayEvent;
import app.data.setting.CallRecordingDownloadFailedEvent;
import app.data.setting.CallRecordingDownloadedEvent;
import app.data.setting.Timestamp;
import app.resources.DrawableRes;
import app.resources.StringIds;
import app.util.CallRecordingPool;
import app.util.NetworkUtil;

import me.elrania.app.im.call.recording.CallRecordingItem;
import me.elrania.app.im.history.CallRecord;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CallHistoryCallRecordingLayout extends CallHistoryVoicemailLayout {
    /**
     * Assigned only by setCallRecordingItem with a non-null item. The handlers and playVoicemail
     * below read it without a check, so it has to be set before they run.
     */
    public CallRecordingItem recordingItem;

    public CallHistoryCallRecordingLayout(Context context) {
        super(context);
    }

    @Override
    public void initView(Context context) {
        // super.initView inflates the layout, binds iconView and registers on the bus, so the icon
        // can only be replaced after it returns.
        super.initView(context);

        iconView.setImageResource(DrawableRes.icon_recording);
    }

    @Override
    public void playVoicemail() {
        AnalyticsLogger.getInstance().logEventFull("call_history",
                "play_call_recording", null, 0L);

        // Type 2 marks a recording target; this class's CallPlaybackEvent handler reacts only to
        // type 2. The icon is read from isPlaying after the call, so it shows whatever state the
        // controller leaves.
        historyMediaPlayer.setPlaybackTarget(recordingItem, 2);
        if (recordingItem.isPlaying()) {
            playButton.setImageResource(DrawableRes.icon_pause);
        } else {
            playButton.setImageResource(DrawableRes.icon_play);
        }
    }

    @Override
    public void retryDownload() {
        // With no network the method returns before changing any view.
        if (!NetworkUtil.checkNetworkAvailable((Activity) getContext())) {
            return;
        }

        // When the manager holds no recordings, the whole list is requested. Otherwise this
        // recording's URL is parsed after 1000 ms. The spinner is shown at once in both cases.
        if (CallRecordingDataMgr.getInstance().getItems().size() == 0) {//录音列表为空时，重新获取录音列表
            TpClient.getInstance().getUserCallRecordings();
        } else {//否则延迟1秒解析录音链接
            DTApplication.getInstance().postDelayedOnMain(new Runnable() {
                @Override
                public void run() {
                    CallRecordingMgr.getInstance().parseRecordingUrlById(recordingItem.recordingId);
                }
            }, 1 * 1000);
        }

        progressBar.setVisibility(VISIBLE);
        downloadFailedView.setVisibility(GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Timestamp event) {
        // A Timestamp whose value equals this recording id marks the item stopped and shows the
        // play icon.
        if (recordingItem.recordingId == event.getTimestamp()) {
            recordingItem.setPlaying(false);
            playButton.setImageResource(DrawableRes.icon_play);
        }
    }

    @Override
    public void setCallRecord(CallRecord callRecord) {
        // Only stores the record. Recording state comes from setCallRecordingItem, so the base
        // class's voicemail loading is not run. A null record hides the button and keeps the
        // previous callRecord.
        if (callRecord == null) {
            playButton.setVisibility(GONE);
            progressBar.setVisibility(INVISIBLE);
            return;
        }
        this.callRecord = callRecord;
    }

    public void setCallRecordingItem(CallRecordingItem item) {
        if (item == null) {
            return;
        }

        TZLog.d("CallHistoryCallRecordingLayout", "set call recording item, id: " + item.recordingId);

        this.recordingItem = item;
        // Ready only when the id is positive and the manager reports its lifetime valid. For
        // example, an item with id 0 always takes the pending branch.
        if (item.recordingId > 0 && CallRecordingDataMgr.getInstance().isLifeTimeValid(item)) {
            progressBar.setVisibility(GONE);
            downloadFailedView.setVisibility(GONE);
            playButton.setVisibility(VISIBLE);
            if (item.isPlaying()) {
                playButton.setImageResource(DrawableRes.icon_pause);
            } else {
                playButton.setImageResource(DrawableRes.icon_play);
            }
            typeText.setVisibility(VISIBLE);
            typeText.setText(getContext().getString(StringIds.call_history_recording_time, RecordingFileUtil.formatDuration((int) item.duration)));
        } else {
            // Offline, the failure view is shown in place of the spinner so the user can tap it to
            // retry.
            if (NetworkUtil.isNetworkConnected()) {
                progressBar.setVisibility(VISIBLE);
                playButton.setVisibility(GONE);
            } else {
                playButton.setVisibility(GONE);
                downloadFailedView.setVisibility(VISIBLE);
            }
            typeText.setVisibility(GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallRecordingDownloadedEvent event) {
        TZLog.d("CallHistoryCallRecordingLayout", "on call recording downloaded event, recording id: " + event.getRecordingId() + ", current recording id: " + recordingItem.recordingId + ", event transaction id: " + event.getTransactionId() + ", current transaction id: " + recordingItem.transactionId);
        //录音下载成功
        if (event.getRecordingId() == recordingItem.recordingId || event.getTransactionId() == recordingItem.transactionId) {
            // The item is replaced by the manager's entry for the event's recording id, so the
            // duration shown below comes from that entry.
            recordingItem = CallRecordingDataMgr.getInstance().getItemById(String.valueOf(event.getRecordingId()));
            playButton.setVisibility(VISIBLE);
            progressBar.setVisibility(GONE);
            downloadFailedView.setVisibility(GONE);
            playButton.setImageResource(DrawableRes.icon_play);
            CallRecordingPool.onItemFinishedById(recordingItem);

            typeText.setVisibility(VISIBLE);
            typeText.setText(getContext().getString(StringIds.call_history_recording_time, RecordingFileUtil.formatDuration((int) recordingItem.duration)));
        }
    }

    //录音下载链接成功
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallRecordingCanPlayEvent event) {
        TZLog.d("CallHistoryCallRecordingLayout", "on call recording can play event, recording id: " + event.getRecordingId() + ", current recording id: " + recordingItem.recordingId + ", event transaction id: " + event.getTransactionId() + ", current transaction id: " + recordingItem.transactionId);
        if (event.getRecordingId() == recordingItem.recordingId || event.getTransactionId() == recordingItem.transactionId) {
            String recordingUrl = recordingItem.url;
            // If the item already has a URL, it is parsed. Otherwise, when online, the sequence is
            // set to the current time and the recording list is requested. When offline, nothing
            // happens.
            if (recordingUrl != null && !recordingUrl.isEmpty()) {
                CallRecordingMgr.getInstance().parseRecordingUrlById(recordingItem.recordingId);
            } else {
                if (NetworkUtil.isNetworkConnected()) {
                    AppInfo.getInstance().setSequence(System.currentTimeMillis());
                    TpClient.getInstance().getUserCallRecordings();
                }
            }
        }
    }

    //录音下载失败
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallRecordingDownloadFailedEvent event) {
        TZLog.d("CallHistoryCallRecordingLayout", "on call recording download failed event, recording id: " + event.getRecordingId() + ", current recording id: " + recordingItem.recordingId + ", event transaction id: " + event.getTransactionId() + ", current transaction id: " + recordingItem.transactionId);
        //分享链接请求失败或录音下载失败
        if (event.getRecordingId() == recordingItem.recordingId || event.getTransactionId() == recordingItem.transactionId) {
            progressBar.setVisibility(GONE);
            downloadFailedView.setVisibility(VISIBLE);
        }

        // This runs whether or not the event matches this row, so every registered row reports the
        // event's item to the pool.
        CallRecordingPool.onItemFinishedById(CallRecordingDataMgr.getInstance().getItemById(String.valueOf(event.getRecordingId())));
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallPlaybackEvent event) {
        // Only type 2 (recording) events apply. Type 1 events belong to the base class's voicemail
        // handling.
        if (event.getType() != 2) {
            return;
        }

        if (event.getRecordingId() == this.recordingItem.recordingId) {
            playButton.setImageResource(DrawableRes.icon_play);
        }
    }
}
