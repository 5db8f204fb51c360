package me.elrania.app.im.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbWriteThread;
import app.util.BroadcastActions;
import app.util.VariousStatusPrefs;

import me.syvovik.app.im.log.TZLog;

/**
 * Receives the daily alarm set by AutoDeleteAlarmMgr. While auto-delete is on, voice and video
 * messages older than 30 days are deleted on the DB write thread, and the time of the run is
 * stored.
 */
public class AutoDeleteAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		TZLog.d("AutoDeleteAlarmReceiver", "onReceive, action:" + intent.getAction());
		if (!BroadcastActions.AUTO_DELETE_ALARM_ACTION.equals(intent.getAction())) {
			return;
		}
		// The user may have turned auto-delete off after the alarm was scheduled.
		if (!VariousStatusPrefs.isAutoDeleteVideoVoice()) {
			TZLog.d("AutoDeleteAlarmReceiver", "auto delete is off");
			return;
		}
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				DatabaseHelper.getInstance().deleteExpiredMessages();
				VariousStatusPrefs.setAutoDeleteVideoVoiceDone(System.currentTimeMillis());
			}
		});
	}
}
