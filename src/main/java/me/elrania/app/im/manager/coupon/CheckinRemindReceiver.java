/*
 * Logs each broadcast it receives, then passes the intent unchanged to onRemindReceived on the
 * CheckinPushManager singleton and does nothing else with it.
 */
package me.elrania.app.im.manager.coupon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.checkin.CheckinPushManager;

import me.syvovik.app.im.log.TZLog;

public class CheckinRemindReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TZLog.d("CheckinRemindReceiver", "onReceive");
        CheckinPushManager.getInstance().onRemindReceived(intent);
    }
}
