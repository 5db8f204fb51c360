/*
 * Entry screen for conference calls: it offers scheduled or instant creation and can forward to
 * the conference list. When the intent asks for it, it queries the server list. A non-empty answer
 * is cached and opens ConferenceListActivity, and this screen then closes. Both create buttons
 * open ConferenceScheduleActivity for result; a returned conference id opens the list in detail
 * mode for that conference.
 */
package me.elrania.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.data.setting.ConferenceCallListHolder;
import app.core.AppInfo;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.CallConfig;
import app.util.ConferenceStore;

import me.elrania.app.im.datatype.DTConferenceCallListCmd;
import me.elrania.app.im.datatype.DTConferenceCallListResponse;
import me.elrania.app.im.tp.TpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConferenceStartActivity extends DTActivity implements
		View.OnClickListener {

	public Button scheduleButton;
	public Button instantButton;
	public LinearLayout backButton;
	/**
	 * Set from the intent; only when true does onCreate start the server query.
	 */
	public boolean needQueryList;

	public final void readExtras() {
		needQueryList = getIntent().getBooleanExtra(
				"need_query_list", false);
	}
	
	public final void initViews() {
		scheduleButton = (Button) findViewById(IdRes.conference_call_schedule);
		scheduleButton.setOnClickListener(this);
		instantButton = (Button) findViewById(IdRes.conference_call_instant);
		instantButton.setOnClickListener(this);
		backButton = (LinearLayout) findViewById(IdRes.conference_call_start_back);
		backButton.setOnClickListener(this);
		ImageView view = (ImageView) findViewById(IdRes.conference_call_big_img);
		// The image height is three quarters of its width; for example, a CallConfig.mode of 800
		// gives 800 by 600.
		view.setLayoutParams(new LinearLayout.LayoutParams(CallConfig.mode,
				(int) (CallConfig.mode * 0.75f)));
	}

	public final void cacheConferenceList(String[] conferencesJson) {
		ConferenceStore.saveConferences(conferencesJson);
	}

	/**
	 * Sets AppInfo's retry flag to false on each creation of this screen.
	 */
	public final void clearPendingListQuery() {
		AppInfo.getInstance().updateCanRetry(false);
	}
	
	/**
	 * Passes the raw JSON strings; needAutoRefresh tells the list screen whether to refresh on its
	 * own.
	 */
	public final void openConferenceList(String[] conferences, boolean needAutoRefresh) {
		Intent intent = new Intent(this, ConferenceListActivity.class);
		intent.putExtra("conference_info", conferences);
		intent.putExtra("need_refresh", needAutoRefresh);
		startActivity(intent);
	}
	
	/**
	 * Looks up the new conference's JSON in ConferenceStore and sends it as a one-element array
	 * with detail mode on. If the cache has no entry, that element is null.
	 */
	public final void openConferenceDetail(String newConferenceId) {
		String[] conferences = new String[1];
		conferences[0] = ConferenceStore.getConference(newConferenceId);
		Intent intent = new Intent(this, ConferenceListActivity.class);
		intent.putExtra("conference_info", conferences);
		intent.putExtra("need_refresh", true);
		intent.putExtra("need_detial", true);
		intent.putExtra("start_conference_id", newConferenceId);
		startActivity(intent);
	}
	
	public final void queryConferenceList() {
		showWaitingDialog(StringIds.wait);
		DTConferenceCallListCmd cmd = new DTConferenceCallListCmd();
		cmd.isOwner = 3;
		TpClient.getInstance().queryConferenceCallList(cmd);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ConferenceCallListHolder holder) {
		cancelPendingDialog();
		DTConferenceCallListResponse response = holder.getResponse();
		if (response.getErrCode() == 0 && response.getResult() == 1) {
			AppInfo.getInstance().setInit(false);
			String[] conferences = response.localCache;
			if (conferences.length > 0) {
				cacheConferenceList(conferences);
				openConferenceList(response.localCache, false);
				finish();
			}

		} else {
			Toast.makeText(this, StringIds.conference_call_get_list_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	public final void openSchedule(boolean isInstant) {
		Intent intent = new Intent(this, ConferenceScheduleActivity.class);
		intent.putExtra(ConferenceScheduleActivity.EXTRA_IS_INSTANT, isInstant);
		// Request code 1000 is the one onActivityResult checks for.
		startActivityForResult(intent, 1000);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1000
				&& resultCode == RESULT_OK) {
			// Without result data nothing happens and this screen stays open.
			if (data != null) {
				String newConferenceId = data.getStringExtra("conference_id");
				openConferenceDetail(newConferenceId);
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == IdRes.conference_call_schedule) {
			openSchedule(false);
		} else if (id == IdRes.conference_call_instant) {
			openSchedule(true);
		} else if (id == IdRes.conference_call_start_back) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.activity_conference_call_start);
		readExtras();
		initViews();
		clearPendingListQuery();
		// Registers before the query so the list response event can reach this activity.
		EventBus.getDefault().register(this);
		if (needQueryList) {
			queryConferenceList();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}
}
