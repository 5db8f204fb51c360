/*
 * Cancels up to three app alarms through one shared instance that holds an AlarmManager and the
 * PendingIntents scheduled with it. Callers assign the public alarmMgr and intent fields. Each
 * cancel method logs and returns without effect when alarmMgr or its own intent is null, and it
 * leaves the fields set after cancelling.
 */
package app.galderia;

import android.app.AlarmManager;
import android.app.PendingIntent;

import me.syvovik.app.im.log.TZLog;

public class GaldeRiaAlarmManager {
	
	public String TAG = "GaldeRiaAlarmManager";
	public AlarmManager alarmMgr;
    public PendingIntent freeOneMonthIntent;
    public PendingIntent outTwoWeekIntent;
    public PendingIntent inTwoWeekIntent;
	
	/**
	 * volatile lets the double-checked locking in getInstance hand other threads a fully
	 * constructed instance.
	 */
	public static volatile GaldeRiaAlarmManager instance = null;
    
    public static GaldeRiaAlarmManager getInstance() {
    	if (instance == null) {
    		synchronized (GaldeRiaAlarmManager.class) {
				if (instance==null) {
					instance = new GaldeRiaAlarmManager();
				}
			}
    	}
    	return instance;
    }
	
    /**
     * Cancels the in alarm, then the out alarm. Each does its own null check, so a missing intent
     * for one does not stop the other from being cancelled.
     */
    public void cancelTwoWeekAlarm() {
    	TZLog.d(TAG, "cancelTwoWeekAlarm...");
    	cancelInTwoWeekAlarm();
    	cancelOutTwoWeekAlarm();
    }
    
    public void cancelFreeOneMonthAlarm() {
    	if (alarmMgr == null || freeOneMonthIntent == null) {
    		if(alarmMgr == null) {
        		TZLog.d(TAG, "cancelFreeOneMonthAlarm...alarmMgr == null");
        	}
        	if (freeOneMonthIntent == null) {
        		TZLog.d(TAG, "cancelFreeOneMonthAlarm...alarmFreeOneMonthIntent == null");
        	}
			return;
		}
    	
    	TZLog.d(TAG, "cancelFreeOneMonthAlarm...");
    	alarmMgr.cancel(freeOneMonthIntent);
    }
    
	public void cancelOutTwoWeekAlarm() {
		if (alarmMgr == null || outTwoWeekIntent == null) {
			if (alarmMgr == null) {
				TZLog.d(TAG, "cancelOutTwoWeekAlarm...alarmMgr == null");
			}
			if (outTwoWeekIntent == null) {
				TZLog.d(TAG, "cancelOutTwoWeekAlarm...alarmOutTwoWeekIntent == null");
			}
			return;
		}
		
		TZLog.d(TAG, "cancelOutTwoWeekAlarm...");
		alarmMgr.cancel(outTwoWeekIntent);
	}
	
	public void cancelInTwoWeekAlarm() {
		if (alarmMgr == null || inTwoWeekIntent == null) {
			if (alarmMgr == null) {
				TZLog.d(TAG, "cancelInTwoWeekAlarm...alarmMgr == null");
			}
			if (inTwoWeekIntent == null) {
				TZLog.d(TAG, "cancelInTwoWeekAlarm...alarmInTwoWeekIntent == null");
			}
			return;
		}
		
		TZLog.d(TAG, "cancelInTwoWeekAlarm...");
		alarmMgr.cancel(inTwoWeekIntent);
	}

}
