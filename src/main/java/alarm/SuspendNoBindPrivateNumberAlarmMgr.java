/*
 * Schedules a one-shot wake-up broadcast to SuspendNoBindPrivateNumberReceiver at a given
 * wall-clock time, carrying the phone number as the extra "phoneNum". Each createAlarm cancels the
 * previous alarm first and stores the new AlarmManager and PendingIntent in the singleton for the
 * next cancel.
 */
package alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.util.BroadcastActions;
import app.util.PendingIntentFlags;

import me.elrania.app.im.alarm.SuspendNoBindPrivateNumberReceiver;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class SuspendNoBindPrivateNumberAlarmMgr {

	public static volatile SuspendNoBindPrivateNumberAlarmMgr instance;

	/**
	 * Double-checked locking on the class; volatile lets other threads see only a fully built
	 * instance.
	 */
	public static SuspendNoBindPrivateNumberAlarmMgr getInstance() {
		if(instance == null){
			synchronized (SuspendNoBindPrivateNumberAlarmMgr.class) {
				if(instance == null){
					instance = new SuspendNoBindPrivateNumberAlarmMgr();
				}
			}
		}
		return instance;
	}

	public AlarmManager alarmManager;
	public PendingIntent pendingIntent;

	/**
	 * Cancels through the held references. When they are null, as after a process restart, it
	 * cancels through a PendingIntent built again for the receiver with request code 0.
	 */
	public void cancelAlarm(){
		if(alarmManager != null && pendingIntent != null){
			TZLog.d("SuspendNoBindPrivateNumberAlarmMgr", "cancelAlarm...");
			alarmManager.cancel(pendingIntent);
			pendingIntent = null;
			alarmManager = null;
		}else{
			if(alarmManager == null) {
				TZLog.d("SuspendNoBindPrivateNumberAlarmMgr", "cancelAlarm...mAlarmMgr == null");
			}
			if(pendingIntent == null) {
				TZLog.d("SuspendNoBindPrivateNumberAlarmMgr", "cancelAlarm...mPendingIntent == null");
			}
			AlarmManager mgr = (AlarmManager) DTApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(DTApplication.getInstance(), SuspendNoBindPrivateNumberReceiver.class);
			intent.setAction(BroadcastActions.SUSPEND_NO_BIND_PRIVATE_NUMBER_ACTION);
			// Extras are not part of PendingIntent matching, so this matches an alarm set with any
			// phone number.
			mgr.cancel(PendingIntent.getBroadcast(DTApplication.getInstance(), 0, intent, PendingIntentFlags.getImmutableFlag()));
		}

	}

	/**
	 * alarmTime is absolute epoch milliseconds, as RTC_WAKEUP expects; a time already past fires
	 * right away.
	 */
	public void createAlarm(Context context, long alarmTime, String phoneNumber) {
		TZLog.d("SuspendNoBindPrivateNumberAlarmMgr", "create Alarm phoneNum:alarmTime" + alarmTime);

		// Goes through the singleton, so the held references it clears are the shared ones.
		getInstance().cancelAlarm();

		Intent intent = new Intent(context, SuspendNoBindPrivateNumberReceiver.class);
		intent.setAction(BroadcastActions.SUSPEND_NO_BIND_PRIVATE_NUMBER_ACTION);
		intent.putExtra("phoneNum", phoneNumber);

		// Uses request code 0 and the same action as cancelAlarm, so a later cancel finds this
		// alarm.
		pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntentFlags.getMutableFlagCompat());

		alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
	}
}
