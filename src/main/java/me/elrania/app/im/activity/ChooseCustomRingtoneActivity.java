package me.elrania.app.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.adapter.NotificationRingtoneAdapter;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;

import me.elrania.app.im.notification.AudioResourceForNotification;
import me.elrania.app.im.notification.MoreNotificationRingtoneMgr;

public class ChooseCustomRingtoneActivity extends DTActivity implements View.OnClickListener {
	public ListView ringtoneListView;
	public int ringtoneMode;
	public int ringtoneType;
	public int audioResourceType;// ordinal of AudioResourcesType
	public NotificationRingtoneAdapter ringtoneAdapter;
	public String groupOrUserId;// group or user id

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.more_notification_custom_ringtone);

		// Must run before initViews, because the title and adapter read ringtoneType and
		// audioResourceType set here.
		readIntentExtras();
		initViews();
	}

	public final void readIntentExtras() {
		groupOrUserId = getIntent().getStringExtra("GROUP_OR_USER_Id");
		// -1 when the caller supplied no type.
		ringtoneType = getIntent().getIntExtra("RINGTONE_TYPE", -1);
		ringtoneMode = getIntent().getIntExtra("RINGTONE_MODE", -1);

		// a group or user id with a set ringtone mode overrides the ringtone type
		if (groupOrUserId != null && !groupOrUserId.isEmpty() && ringtoneMode != -1) {
			if (ringtoneMode == 1) {
				ringtoneType = 2;
			} else {
				ringtoneType = 1;
			}
		}

		// check out the audio resource is custom music or ringtone
		int type = getIntent().getIntExtra("CHOOSE_CUSTOM_RINGTONE_TYPE", 1);
		// A missing extra defaults to music. Any value other than 1 selects ringtone.
		if (type == 1) { // choose Music file
			// Kept as an ordinal int, so initViews and the adapter compare against ordinal()
			// values.
			audioResourceType = AudioResourceForNotification.AudioResourcesType.CustomMusic.ordinal();
			// get custom music list when custom music
			MoreNotificationRingtoneMgr.getInstance().getMusicList();
		} else { // choose Ringtone file
			audioResourceType = AudioResourceForNotification.AudioResourcesType.CustomRingtone.ordinal();
			// get custom ringtone list when custom ringtone
			MoreNotificationRingtoneMgr.getInstance().getRingtoneList();
		}
	}

	public final void initViews() {
		// set title name
		if (audioResourceType == AudioResourceForNotification.AudioResourcesType.CustomMusic.ordinal()) { // set
																				// custom
																				// music
																				// title
			TextView titleView = (TextView) findViewById(IdRes.more_notification_custom_title);
			titleView.setText(getString(StringIds.more_notification_custom_music));
		} else { // set custom ringtone title
			TextView titleView = (TextView) findViewById(IdRes.more_notification_custom_title);
			titleView.setText(getString(StringIds.more_notification_ringtone));
		}

		LinearLayout backBtn = (LinearLayout) findViewById(IdRes.more_notification_ringtone_back);
		backBtn.setOnClickListener(ChooseCustomRingtoneActivity.this);

		// set listView adapter
		ringtoneListView = (ListView) findViewById(IdRes.lv_ringtone);
		ringtoneAdapter = new NotificationRingtoneAdapter(ChooseCustomRingtoneActivity.this, ringtoneType, audioResourceType
				, groupOrUserId, ringtoneMode);
		ringtoneListView.setAdapter(ringtoneAdapter);
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == IdRes.more_notification_ringtone_back) {
			finish();
		}
	}

	@Override
    public void onDestroy() {
	    super.onDestroy();
	    // ringtoneAdapter is created in onCreate, so it exists here whenever onCreate completed.
	    ringtoneAdapter.release();
    }
}
