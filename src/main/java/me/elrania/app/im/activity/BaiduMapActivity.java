/*
 * Map screen whose onCreate logs and calls initMap, which has an empty body; the other lifecycle
 * overrides only call the superclass.
 */
package me.elrania.app.im.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import me.syvovik.app.im.log.TZLog;

public class BaiduMapActivity extends DTActivity implements View.OnTouchListener {
	private static final String TAG = "Baidu";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TZLog.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		initMap();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	public void onResume() {
		TZLog.i(TAG, "onPause");
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void initMap() {

	}

	/**
	 * Returning false leaves each touch unconsumed, so the view handles it in its usual way.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
