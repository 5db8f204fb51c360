/*
 * Schedules one wake-up alarm that broadcasts the recording-will-expire action to
 * CallRecordingWillExpireAlarmReceiver, with the recording id as an extra. A single lazily created
 * instance keeps the AlarmManager and PendingIntent of the last alarm it set. createAlarm cancels
 * first, so this class keeps at most one such alarm pending, and cancelAlarm clears both fields
 * after cancelling.
 */
package app.call.recording;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.util.BroadcastActions;
import app.util.PendingIntentFlags;
import me.elrania.app.im.call.recording.CallRecordingWillExpireAlarmReceiver;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class CallRecordingExpireAlarm {
    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a half-built instance.
     */
    public static volatile CallRecordingExpireAlarm instance;
    public AlarmManager alarmManager;
    public PendingIntent pendingIntent;
    public String logTag = "CallRecordingWillExpireAlarm";
    /**
     * Shared by createAlarm and the fallback in cancelAlarm. Together with the receiver class and
     * action, it identifies the alarm. The system ignores extras when matching, so the rebuilt
     * intent below matches an alarm that was set with a recording id.
     */
    public int requestCode = 122;
    public static CallRecordingExpireAlarm getInstance() {
        if (instance == null) {
            synchronized (CallRecordingExpireAlarm.class) {
                if (instance == null) {
                    instance = new CallRecordingExpireAlarm();
                }
            }
        }
        return instance;
    }
    public void cancelAlarm() {
        if (alarmManager != null && pendingIntent != null) {
            TZLog.i(logTag, "cancelAlarm...");
            alarmManager.cancel(pendingIntent);
            pendingIntent = null;
            alarmManager = null;
        } else {
            if (alarmManager == null) {
                TZLog.i(logTag, "cancelAlarm...alarmMgr == null");
            }
            if (pendingIntent == null) {
                TZLog.i(logTag, "cancelAlarm...alarmOutOneMonthIntent == null");
            }
            // With the fields null, an equivalent PendingIntent is rebuilt from the application
            // context, so an alarm set earlier is still cancelled.
            AlarmManager alarmMgr = (AlarmManager) DTApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(DTApplication.getInstance(), CallRecordingWillExpireAlarmReceiver.class);
            intent.setAction(BroadcastActions.RECORDING_WILL_EXPIRE_ALARM);
            PendingIntent pIntent = PendingIntent.getBroadcast(DTApplication.getInstance(), requestCode, intent, PendingIntentFlags.getImmutableFlag());
            if (pIntent != null) {
                TZLog.i(logTag, "pIntent != null...cancel alarm");
                alarmMgr.cancel(pIntent);
            } else {
                TZLog.i(logTag, "pIntent == null...cancel alarm");
            }
        }
    }


    // Fires two days (172800000 ms) before the recording expires, or at time 0 if less remains.
    public void createAlarm(Context context, long nDuration, long recordingId) {
        cancelAlarm();
        long curTimeLong = System.currentTimeMillis();
        TZLog.i(logTag, "createCallRecordingWillExpireAlarm...curTimeLong=" + curTimeLong + "; expireTime=" + nDuration);
        // nDuration is the time left until expiry, counted from now. Example: three days left
        // (259200000) gives 259200000 - 172800000 = 86400000, so the alarm fires one day from now.
        long triggerAtMillis = 0;
        if (nDuration > 172800000L) {
            long durationInTwoDay = nDuration - 172800000L;
            triggerAtMillis = curTimeLong + durationInTwoDay;
        }
        TZLog.d(logTag, "createCallRecordingWillExpireAlarm...triggerAtMillis=" + triggerAtMillis);
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmWillExpireIntent = new Intent(context, CallRecordingWillExpireAlarmReceiver.class);
        alarmWillExpireIntent.setAction(BroadcastActions.RECORDING_WILL_EXPIRE_ALARM);
        alarmWillExpireIntent.putExtra("RecordingId", recordingId);
        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent, so the latest
        // recording id is the one delivered.
        pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmWillExpireIntent, PendingIntentFlags.getImmutableFlag() | PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
    }
}
