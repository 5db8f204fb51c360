/*
 * Registers a daily repeating broadcast to AutoDeleteAlarmReceiver with the auto-delete action,
 * first firing at 03:00 the next day. The singleton keeps the AlarmManager and PendingIntent of
 * the last schedule.
 */
package alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.util.BroadcastActions;
import app.util.PendingIntentFlags;

import java.util.Calendar;

import me.elrania.app.im.alarm.AutoDeleteAlarmReceiver;
import me.syvovik.app.im.log.TZLog;

public class AutoDeleteAlarmMgr {

	public static volatile AutoDeleteAlarmMgr instance;

	/**
	 * Double-checked locking; the volatile field lets other threads see only a fully built
	 * instance.
	 */
	public static AutoDeleteAlarmMgr getInstance() {
		if(instance == null){
			synchronized (AutoDeleteAlarmMgr.class) {
				if(instance == null){
					instance = new AutoDeleteAlarmMgr();
				}
			}
		}
		return instance;
	}

	public AlarmManager alarmManager;
	public PendingIntent pendingIntent;

	public void scheduleDailyAutoDelete(Context context){
		// 设置闹钟 每天执行一次自动删除
		Intent intent = new Intent(context, AutoDeleteAlarmReceiver.class);
		intent.setAction(BroadcastActions.AUTO_DELETE_ALARM_ACTION);
		pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntentFlags.getMutableFlagCompat());

		Calendar cal = Calendar.getInstance();
		// Moving 24 hours ahead and then fixing the clock fields gives 03:00:00 tomorrow: called
		// at 22:15, it yields the next day's 03:00.
		cal.add(Calendar.HOUR, 24);
		cal.set(Calendar.HOUR_OF_DAY, 3);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);

		alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake the device. A registration with a matching PendingIntent replaces the
		// earlier one, so calling this again does not stack alarms.
		alarmManager.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

		TZLog.d("AutoDeleteAlarmReceiver", "oncreat alarm");
	}


}
