package me.elrania.app.im.call.recording;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.call.recording.CallRecordingDataMgr;
import me.elrania.app.im.secretary.UtilSecretary;
import me.syvovik.app.im.log.TZLog;

/**
 * Receives the alarm set two days before a call recording expires: the user is reminded once, and
 * the recording is marked as reminded so that no other reminder is sent for it.
 */
public class CallRecordingWillExpireAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "CallRecordingWillExpireAlarm";

    @Override
    public void onReceive(Context context, Intent intent) {
        long recordingId = intent.getLongExtra("RecordingId", 0);
        TZLog.i(TAG, "onReceive action=" + intent.getAction() + " recordingId=" + recordingId);
        CallRecordingItem item = CallRecordingDataMgr.getInstance().getItemById(String.valueOf(recordingId));
        if (item != null && (item.isPaid || item.isSendedLocalPush())) {
            return;
        }
        UtilSecretary.secretaryCallRecordingWillExpire();
        if (recordingId != 0) {
            CallRecordingDataMgr.getInstance().markLocalPushSent(recordingId);
        }
    }
}
