/*
 * Handles two broadcasts about saved top-up promotion reminders. A reminder alarm loads the saved
 * promotions on the database write thread, takes out each one whose start time has passed, saves
 * the rest back and then shows the taken-out ones on the main thread. A boot broadcast schedules a
 * reminder alarm again for each saved promotion.
 */
package me.elrania.app.im.intetopup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.billing3.InteTopupManager;
import app.callhistory.db.DbWriteThread;
import app.util.BroadcastActions;

import java.util.ArrayList;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.secretary.UtilSecretary;
import me.syvovik.app.im.log.TZLog;

public class InteTopupAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		TZLog.i("InteTopupAlarmReceiver", "onReceive, action:" + intent.getAction());
		if (BroadcastActions.INTE_TOPUP_REMIND_ACTION.equals(intent.getAction())) {
			// The file read and write run on the write thread, so the broadcast thread does not
			// wait for them.
			DbWriteThread.getInstance().post(new Runnable() {
				@Override
				public void run() {
					final ArrayList<InteTopupPromotion> remindProms = InteTopupManager.getInstance().loadRemindPromotionsFromFile();
					if(remindProms == null || remindProms.size() == 0) {
						return;
					}
					TZLog.d("InteTopupAlarmReceiver", "onReceive, remindProms list size:" + remindProms.size());
					
					final ArrayList<InteTopupPromotion> matchedProms = new ArrayList<InteTopupPromotion>();
					for(InteTopupPromotion proms : remindProms) {
						// dateFrom is compared with epoch milliseconds: with dateFrom 1000 and a
						// current time of 2000 the promotion is due and moves to matchedProms,
						// while one that starts later stays saved.
						if(System.currentTimeMillis() > proms.getDateFrom()) {
							matchedProms.add(proms);
						}
					}
					TZLog.d("InteTopupAlarmReceiver", "onReceive, matchedProms list size:" + matchedProms.size());
					if(matchedProms.size() > 0) {
						// The matched items are the same objects taken from remindProms, so
						// removeAll finds each of them.
						remindProms.removeAll(matchedProms);
					}
					TZLog.d("InteTopupAlarmReceiver", "onReceive, update remindProms list size:" + remindProms.size());
					
					// The shortened list is written back before any reminder is shown, so a
					// promotion that was reminded no longer sits in the saved list.
					InteTopupManager.getInstance().savePromotionsToLocal(remindProms);

					DTApplication.getInstance().postOnMain(new Runnable() {
						@Override
						public void run() {
							for(InteTopupPromotion proms : matchedProms) {
								UtilSecretary.secretaryRemindPromotion(proms);
							}
						}
					});
				}
			});
		} else if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			// Runs directly in onReceive rather than on the write thread, and each stored
			// promotion gets its alarm set again.
			ArrayList<InteTopupPromotion> remindProms = InteTopupManager.getInstance().loadRemindPromotionsFromFile();
			if(remindProms == null || remindProms.size() == 0) {
				return;
			}
			for(InteTopupPromotion proms : remindProms) {
				InteTopupManager.getInstance().scheduleRemindAlarm(context, proms);
			}
		}
	}
}
