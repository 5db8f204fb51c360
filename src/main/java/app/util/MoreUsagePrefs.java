/*
 * Persists two NetUsageStats snapshots held by NetUsageManager in the "local_more_usage"
 * preferences: the current stats under the cm keys and the saved stats under the lm keys.
 * loadUsage copies the stored values into both, rolls the stats over when NetUsageManager reports
 * a new month, and records the month. saveUsage writes both back along with the month, and each
 * key must map to the same stats field in both methods.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

import app.core.NetUsageManager;
import app.core.NetUsageStats;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class MoreUsagePrefs {

	/**
	 * Key names are shared with saveUsage and must stay stable, since renaming one strands its
	 * stored value and the field then reads as 0.
	 */
	public static String cmOutCallKey = "cmOutCall";
	public static String cmInCallKey = "cmInCall";
	public static String cmMessageSendKey = "cmMessageSend";
	public static String cmMessageReceiveKey = "cmMessageReceive";
	public static String cmCelluarSendKey = "cmCelluarSend";
	public static String cmCelluarReceiveKey = "cmCelluarReceive";
	public static String cmCelluarAllReceiveKey = "cmCelluarAllReceive";
	public static String cmCelluarAllSendKey = "cmCelluarAllSend";

	public static String lmOutCallKey = "lmOutCall";
	public static String lmInCallKey = "lmInCall";
	public static String lmMessageSendKey = "lmMessageSend";
	public static String lmMessageReceiveKey = "lmMessageReceive";
	public static String lmCelluarSendKey = "lmCelluarSend";
	public static String lmCelluarReceiveKey = "lmCelluarReceive";
	public static String lmCelluarAllReceiveKey = "lmCelluarAllReceive";
	public static String lmCelluarAllSendKey = "lmCelluarAllSend";
	
	public static String currentMonthKey = "currentMonth";
	
	
	public static void loadUsage() {
		
		SharedPreferences sp = DTApplication.getInstance().getSharedPreferences("local_more_usage", Context.MODE_PRIVATE);
		
		// Missing keys read as 0, so a first run starts from empty stats.
		NetUsageStats cmUduStats = NetUsageManager.getInstance().getCurrentStats();
		cmUduStats.setOtherCallTime(sp.getLong(cmOutCallKey, 0));
		cmUduStats.setMotionCallTime(sp.getLong(cmInCallKey, 0));
		// Message counts are stored as ints and the rest as longs; reading a key as the other type
		// throws ClassCastException, so these types must match saveUsage.
		cmUduStats.setTypeBMsgCount(sp.getInt(cmMessageSendKey, 0));
		cmUduStats.setTypeAMsgCount(sp.getInt(cmMessageReceiveKey, 0));
		cmUduStats.setCellularSentBytes(sp.getLong(cmCelluarSendKey, 0));
		cmUduStats.setCellularReceivedBytes(sp.getLong(cmCelluarReceiveKey, 0));
		cmUduStats.setTotalSentBytes(sp.getLong(cmCelluarAllSendKey, 0));
		cmUduStats.setTotalReceivedBytes(sp.getLong(cmCelluarAllReceiveKey, 0));
		NetUsageManager.getInstance().setCurrentStats(cmUduStats);
		
		NetUsageStats lmUduStats = NetUsageManager.getInstance().getSavedStats();
		lmUduStats.setOtherCallTime(sp.getLong(lmOutCallKey, 0));
		lmUduStats.setMotionCallTime(sp.getLong(lmInCallKey, 0));
		lmUduStats.setTypeBMsgCount(sp.getInt(lmMessageSendKey, 0));
		lmUduStats.setTypeAMsgCount(sp.getInt(lmMessageReceiveKey, 0));
		lmUduStats.setCellularSentBytes(sp.getLong(lmCelluarSendKey, 0));
		lmUduStats.setCellularReceivedBytes(sp.getLong(lmCelluarReceiveKey, 0));
		lmUduStats.setTotalSentBytes(sp.getLong(lmCelluarAllSendKey, 0));
		lmUduStats.setTotalReceivedBytes(sp.getLong(lmCelluarAllReceiveKey, 0));
		NetUsageManager.getInstance().setSavedStats(lmUduStats);
		
		long curDate = (new Date()).getTime();
		boolean isNewMonth = NetUsageManager.getInstance().isNewMonth(curDate);
		// On a new month, the stats are rotated and written back at once, so the rollover survives
		// a restart that happens before the next save.
		if(isNewMonth){
			TZLog.i("SharedPreferenceUtilMoreUsage", "ReadLocalPropties :new month" + new Date().getMonth());
			NetUsageManager.getInstance().rotateStats();
			saveUsage(DTApplication.getInstance());
		}
		
		// Date.getMonth is zero-based, from 0 for January to 11 for December; it is set on every
		// load, after the new-month check.
		NetUsageManager.getInstance().setCurrentMonth(new Date().getMonth());
		
	}
	
	public static void saveUsage(Context cxt) {
		SharedPreferences sp = cxt.getSharedPreferences("local_more_usage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        
        NetUsageStats cmUduStats = NetUsageManager.getInstance().getCurrentStats();
        editor.putLong(cmOutCallKey, cmUduStats.getOtherCallTime());
        editor.putLong(cmInCallKey, cmUduStats.getMotionCallTime());
        editor.putInt(cmMessageSendKey, cmUduStats.getTypeBMsgCount());
        editor.putInt(cmMessageReceiveKey, cmUduStats.getTypeAMsgCount());
        editor.putLong(cmCelluarSendKey, cmUduStats.getCellularSentBytes());
        editor.putLong(cmCelluarReceiveKey, cmUduStats.getCellularReceivedBytes());
        editor.putLong(cmCelluarAllSendKey, cmUduStats.getTotalSentBytes());
        editor.putLong(cmCelluarAllReceiveKey, cmUduStats.getTotalReceivedBytes());
        
        NetUsageStats lmUduStats = NetUsageManager.getInstance().getSavedStats();
        editor.putLong(lmOutCallKey, lmUduStats.getOtherCallTime());
        editor.putLong(lmInCallKey, lmUduStats.getMotionCallTime());
        editor.putInt(lmMessageSendKey, lmUduStats.getTypeBMsgCount());
        editor.putInt(lmMessageReceiveKey, lmUduStats.getTypeAMsgCount());
        editor.putLong(lmCelluarSendKey, lmUduStats.getCellularSentBytes());
        editor.putLong(lmCelluarReceiveKey, lmUduStats.getCellularReceivedBytes());
        editor.putLong(lmCelluarAllSendKey, lmUduStats.getTotalSentBytes());
        editor.putLong(lmCelluarAllReceiveKey, lmUduStats.getTotalReceivedBytes());
        
        // Stores the month the manager held at save time; in loadUsage's rollover, this runs
        // before setCurrentMonth updates it.
        editor.putInt(currentMonthKey, NetUsageManager.getInstance().getCurrentMonth());
        
        // apply updates the in-memory prefs at once and writes to disk in the background, unlike
        // the blocking commit in clearUsage.
        editor.apply();
	}
	
	public static void clearUsage() {
		Context cxt = DTApplication.getInstance();
		SharedPreferences sp = cxt.getSharedPreferences("local_more_usage", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Removes every key, so the next loadUsage reads all zeros; the stats already held by
		// NetUsageManager are left unchanged.
		editor.clear();
		editor.commit();
		
	}
}
