package me.elrania.app.im.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.CreditsExpireRemindManager;
import app.util.BroadcastActions;

import me.syvovik.app.im.datatype.DTCreditBonus;
import me.syvovik.app.im.log.TZLog;

/**
 * Receives the daily alarm set by CreditsExpireAlarmMgr and runs the expiry check for the
 * earliest-expiring credit bonus, which reminds at most once a day.
 */
public class CreditsExpireAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		TZLog.d("CreditsExpireAlarmReceiver", "onReceive, action:" + intent.getAction());
		if (!BroadcastActions.CREDITS_EXPIRE_ALARM_ACTION.equals(intent.getAction())) {
			return;
		}
		CreditsExpireRemindManager manager = CreditsExpireRemindManager.getInstance();
		DTCreditBonus bonus = manager.nearestExpiringBonus;
		// Nothing is known yet when no bonus list has arrived since the process started; the
		// stored reminder is then left alone until the next list arrives.
		if (bonus == null || bonus.expiredTime == -1) {
			TZLog.d("CreditsExpireAlarmReceiver", "no bonus to check");
			return;
		}
		manager.checkExpireRemind(bonus);
	}
}
