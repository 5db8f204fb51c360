/*
 * Schedules a one-shot wake-up broadcast to OpenElraniaAlarmReceiver 30 days after the moment it
 * is created, replacing any earlier one. cancelAlarm works through the held references when both
 * exist. Otherwise it uses a PendingIntent rebuilt from the application context, and it logs which
 * path it took.
 */
package alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.util.BroadcastActions;
import app.util.PendingIntentFlags;

import me.elrania.app.im.alarm.OpenElraniaAlarmReceiver;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class OpenAppAlarmMgr {

	public static volatile OpenAppAlarmMgr instance;

	public static OpenAppAlarmMgr getInstance() {
		if(instance == null){
			synchronized (OpenAppAlarmMgr.class) {
				if(instance == null){
					instance = new OpenAppAlarmMgr();
				}
			}
		}
		return instance;
	}

	public AlarmManager alarmManager;
	public PendingIntent pendingIntent;

	/**
	 * Must be the same in cancelAlarm and createOpenAppAlarm, since a PendingIntent only matches
	 * one built with the same request code.
	 */
	public int requestCode = 111;
	public String tag = "OpenElraniaAlarmMgr";

	public void cancelAlarm(){
		if(alarmManager != null && pendingIntent != null){
			TZLog.i(tag, "cancelAlarm...");
			alarmManager.cancel(pendingIntent);
			pendingIntent = null;
			alarmManager = null;
		}else{
			if(alarmManager == null) {
				TZLog.i(tag, "cancelAlarm...alarmMgr == null");
			}
			if(pendingIntent == null) {
				TZLog.i(tag, "cancelAlarm...alarmOutOneMonthIntent == null");
			}
			AlarmManager mgr = (AlarmManager) DTApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(DTApplication.getInstance(), OpenElraniaAlarmReceiver.class);
			intent.setAction(BroadcastActions.OPEN_APP_ALARM_ACTION);
			PendingIntent pIntent = PendingIntent.getBroadcast(DTApplication.getInstance(), requestCode, intent, PendingIntentFlags.getImmutableFlag());
			// Skips the cancel when getBroadcast returns no PendingIntent.
			if(pIntent != null){
				TZLog.i(tag, "pIntent != null...cancel alarm");
				mgr.cancel(pIntent);
			} else {
				TZLog.i(tag, "pIntent == null...cancel alarm");
			}
		}
	}

	public void createOpenAppAlarm(Context context){
		cancelAlarm();

		long curTimeLong = System.currentTimeMillis();
		TZLog.i(tag, "createOpenElraniaAlarm...curTimeLong=" + curTimeLong);

		alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, OpenElraniaAlarmReceiver.class);
		intent.setAction(BroadcastActions.OPEN_APP_ALARM_ACTION);
		pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntentFlags.getImmutableFlag());

		// 30 days
		long reminder_time = 1000L * 60 * 60 * 24 * 30;
		// RTC_WAKEUP fires once and wakes the device if it is asleep. Nothing here reschedules it,
		// so start or createOpenAppAlarm must run again to push it back.
		alarmManager.set(AlarmManager.RTC_WAKEUP, curTimeLong + reminder_time, pendingIntent);

	}

	/**
	 * Restarts the 30-day reminder from now, as on each login.
	 */
	public void start() {
		createOpenAppAlarm(DTApplication.getInstance());
	}
}
