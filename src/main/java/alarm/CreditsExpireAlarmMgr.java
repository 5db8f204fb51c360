/*
 * Keeps a single daily repeating broadcast to CreditsExpireAlarmReceiver, first at 09:00 the next
 * day. Creating always cancels the previous schedule first. Cancelling uses the held AlarmManager
 * and PendingIntent when both are set, and otherwise a PendingIntent rebuilt with the same
 * receiver, action and request code 0.
 */
package alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.util.BroadcastActions;
import app.util.PendingIntentFlags;

import java.util.Calendar;

import me.elrania.app.im.alarm.CreditsExpireAlarmReceiver;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class CreditsExpireAlarmMgr {


	/**
	 * Holder idiom: the instance is made once, when InstanceHolder is first initialized.
	 */
	public static final class InstanceHolder{
		public static final CreditsExpireAlarmMgr instance = new CreditsExpireAlarmMgr();
	}

	public static CreditsExpireAlarmMgr getInstance(){
		return InstanceHolder.instance;
	}

	public AlarmManager alarmManager;
	public PendingIntent pendingIntent;

	public void cancelAlarm(){
		if(alarmManager != null && pendingIntent != null){
			alarmManager.cancel(pendingIntent);
			pendingIntent = null;
			alarmManager = null;
		}else{
			// The held references are gone, as in a new process, so the application context
			// rebuilds an equal PendingIntent; alarms match on receiver, action and request code.
			AlarmManager mgr = (AlarmManager) DTApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(DTApplication.getInstance(), CreditsExpireAlarmReceiver.class);
			intent.setAction(BroadcastActions.CREDITS_EXPIRE_ALARM_ACTION);
			PendingIntent pIntent = PendingIntent.getBroadcast(DTApplication.getInstance(), 0, intent, PendingIntentFlags.getImmutableFlag());
			if(pIntent != null){
				mgr.cancel(pIntent);
			}
		}

	}

	public void createCheckCreditExpireAlarm(Context context){
		TZLog.d("CreditsExpireAlarmMgr", "createCheckCreditExpireAlarm");
		cancelAlarm();
		Intent intent = new Intent(context, CreditsExpireAlarmReceiver.class);
		intent.setAction(BroadcastActions.CREDITS_EXPIRE_ALARM_ACTION);
		pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntentFlags.getMutableFlagCompat());

		Calendar cal = Calendar.getInstance();
		// Yields tomorrow at 09:00:00. Called at 08:30, it still skips today's 09:00 and starts
		// the day after.
		cal.add(Calendar.HOUR, 24);
		cal.set(Calendar.HOUR_OF_DAY, 9);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);

		alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
	}
}
