/*
 * Opens a chat from a push. It reads the conversation details from the intent extras, hands them
 * to ChatManager after a delay, and then finishes.
 */
package me.elrania.app.im.activity;

import android.content.Intent;
import android.os.Bundle;

import app.core.ChatManager;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class PushToChatActivity   extends DTActivity {
	
	public static String TAG = "PushToChatActivity";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The delay is 1000 ms when the application reports no current activity and 0 otherwise.
		// Nothing is scheduled when the "conid" extra is missing, so the activity then stays open.
		int delay = 0;
		if (DTApplication.getInstance().getCurrentActivity() == null) {
			delay = 1000;
		}
		TZLog.d(TAG, "oncreate GoChatForPush");
		final Intent intent = this.getIntent();
		if (intent != null && intent.getStringExtra("conid") != null) {
			TZLog.d(TAG, " onCreate GoChatForPush conId= "+ intent.getStringExtra("conid"));
			DTApplication.getInstance().postDelayedOnMain(new Runnable() {

				@Override
				public void run() {
					ChatManager.getInstance().goChatForPush(intent.getStringExtra("conid"), PushToChatActivity.this,intent.getBooleanExtra("isgroup", false),intent.getStringExtra("msgId"),intent.getStringExtra("sndId"),intent.getIntExtra("conType", 0) );
					PushToChatActivity.this.finish();
				}
				
			}, delay);
		}
	}
	

	@Override
	public void onStop() {
		TZLog.d(TAG, "onStop GoChatForPush");
		super.onStop();
	}
	
	
}
