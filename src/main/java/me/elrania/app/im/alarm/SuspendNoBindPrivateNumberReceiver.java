package me.elrania.app.im.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.AppInfo;
import app.util.BroadcastActions;
import app.util.ModeConstants;

import me.elrania.app.im.secretary.UtilSecretary;
import me.syvovik.app.im.log.TZLog;

/**
 * Receives the alarm set by SuspendNoBindPrivateNumberAlarmMgr for a private number bought by a
 * user who has not bound a phone number. If the user is still unbound, the secretary reminds them
 * again; the number comes in the "phoneNum" extra.
 */
public class SuspendNoBindPrivateNumberReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		TZLog.d("SuspendNoBindPrivateNumberReceiver", "onReceive, action:" + intent.getAction());
		if (!BroadcastActions.SUSPEND_NO_BIND_PRIVATE_NUMBER_ACTION.equals(intent.getAction())) {
			return;
		}
		String phoneNumber = intent.getStringExtra("phoneNum");
		if (phoneNumber == null || phoneNumber.isEmpty()) {
			return;
		}
		// A user who bound a phone number since the alarm was set needs no reminder.
		if (AppInfo.getInstance().getBindMode() != ModeConstants.modeTwo) {
			TZLog.d("SuspendNoBindPrivateNumberReceiver", "bound already, phoneNum:" + phoneNumber);
			return;
		}
		UtilSecretary.secretaryPrivateNumberBuySucessAfter24HourForUnbindUser(phoneNumber);
	}
}
