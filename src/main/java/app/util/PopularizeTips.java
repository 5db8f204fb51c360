/*
 * Keeps counters and flags for promotional tips in one private SharedPreferences file, opened
 * through the application instance. Each value has a getter that opens the file and returns 0, 0f
 * or false when the key was never written. Each also has a setter that writes the value with a
 * synchronous commit. clearAllTips empties the whole file.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import me.elrania.app.im.manager.DTApplication;

/**
 * This class is for tips.
 */
public class PopularizeTips {
	
	
	/**
	 * Every method opens this same file name, so renaming it would leave values saved earlier
	 * unread.
	 */
	private static final String TIPS_FILE  		 	= "elrania_tips_for_popularize";
	
	private static final String CONSUMED_CREDITS_COUNT = "consumed_credits_count";
	private static final String EARNED_CREDITS_COUNT = "earned_credits_count";
	/**
	 * Existing data is found under the stored key text, not the constant's name, so this string
	 * must stay exactly as it is.
	 */
	private static final String IS_FIRST_CLICK_HOW_TO_USE_ELRANIA = "first_click_how_to_use_digntone";
	
	private static final String FIRST_REQUEST_15_CREDITS_STATUS = "first_request_15_credits_status";
	
	private static final String LOCAL_USE_ELRANIA_TIP_USED = "local_use_elrania_tip_used";
	
	private static final String LOCAL_EARN_CREDITS_TIP_USED = "local_earn_credits_tip_used";
	
	public static float getConsumedCreditsCount(){
		return DTApplication.getInstance().getSharedPreferences(TIPS_FILE, Context.MODE_PRIVATE).getFloat(
				CONSUMED_CREDITS_COUNT, 0f);
	}
	
	public static float getEarnedCreditsCount(){
		return DTApplication.getInstance().getSharedPreferences(TIPS_FILE, Context.MODE_PRIVATE).getFloat(
				EARNED_CREDITS_COUNT, 0f);
	}
	
	public static boolean isFirstClickHowToUse(){
		return DTApplication.getInstance().getSharedPreferences(TIPS_FILE, Context.MODE_PRIVATE).getBoolean(
				IS_FIRST_CLICK_HOW_TO_USE_ELRANIA, false);
	}
	
	/**
	 * The status is a plain int whose unset default is 0. What other values mean is decided by the
	 * callers.
	 */
	public static int  getFirstRequest15CreditsStatus(){
		return DTApplication.getInstance().getSharedPreferences(TIPS_FILE, Context.MODE_PRIVATE).getInt(
				FIRST_REQUEST_15_CREDITS_STATUS, 0);
	}
	
	public static int getLocalEarnCreditsTipUsed(){
		return DTApplication.getInstance().getSharedPreferences(TIPS_FILE, Context.MODE_PRIVATE).getInt(
				LOCAL_EARN_CREDITS_TIP_USED, 0);
	}
	
	public static int getLocalUseElraniaTipUsed(){
		return DTApplication.getInstance().getSharedPreferences(TIPS_FILE, Context.MODE_PRIVATE).getInt(
				LOCAL_USE_ELRANIA_TIP_USED, 0);
	}
	
	/**
	 * commit writes to storage on the calling thread before returning. Its boolean result is
	 * ignored here and in the other setters.
	 */
	public static void setConsumedCreditsCount(float count){
		SharedPreferences pref = DTApplication.getInstance().getSharedPreferences(TIPS_FILE, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putFloat(CONSUMED_CREDITS_COUNT, count);
		editor.commit();
	}
	
	public static void setEarnedCreditsCount(float count){
		SharedPreferences pref = DTApplication.getInstance().getSharedPreferences(TIPS_FILE, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putFloat(EARNED_CREDITS_COUNT, count);
		editor.commit();
	}
	
	public static void setFirstClickHowToUse(boolean isFirstClickHowToUse){
		SharedPreferences pref = DTApplication.getInstance().getSharedPreferences(TIPS_FILE, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean(IS_FIRST_CLICK_HOW_TO_USE_ELRANIA, isFirstClickHowToUse);
		editor.commit();
	}
	
	public static void setFirstRequest15CreditsStatus(int status){
		SharedPreferences pref = DTApplication.getInstance().getSharedPreferences(TIPS_FILE, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt(FIRST_REQUEST_15_CREDITS_STATUS, status);
		editor.commit();
	}
	
	public static void setLocalEarnCreditsTipUsed(int status){
		SharedPreferences pref = DTApplication.getInstance().getSharedPreferences(TIPS_FILE, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt(LOCAL_EARN_CREDITS_TIP_USED, status);
		editor.commit();
	}
	
	public static void setLocalUseElraniaTipUsed(int status){
		SharedPreferences pref = DTApplication.getInstance().getSharedPreferences(TIPS_FILE, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt(LOCAL_USE_ELRANIA_TIP_USED, status);
		editor.commit();
	}
	
	/**
	 * Removes every key in the tips file, so afterwards every getter returns its default.
	 */
	public static void clearAllTips(){
		SharedPreferences pref = DTApplication.getInstance().getSharedPreferences(TIPS_FILE, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}
}
