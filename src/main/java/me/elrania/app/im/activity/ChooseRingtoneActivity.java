/*
 * Shows the ringtone picker for one ringtone type, either a general setting or a single
 * conversation, and opens the custom music or custom ringtone chooser. onCreate reads the intent
 * extras first, because initViews sets visibility and the title from ringtoneType and
 * ringtoneSettingName. setupAdapter then binds a NotificationRingtoneAdapter built from the same
 * type, id and group flag. Whether the custom rows appear depends on whether
 * MoreNotificationRingtoneMgr currently holds music or ringtone entries. The adapter is redrawn on
 * each resume, which covers returning from the custom chooser, and released on destroy.
 */
package me.elrania.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.adapter.NotificationRingtoneAdapter;
import app.analytics.AnalyticsLogger;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.talk.TalkManager;

import me.elrania.app.im.notification.MoreNotificationRingtoneMgr;

public class ChooseRingtoneActivity extends DTActivity  implements View.OnClickListener{
    public LinearLayout backLayout;
    public TextView titleText;
    public TextView noCustomRingtoneText;
    public LinearLayout customMusicLayout;
    public LinearLayout customRingtoneLayout;
    public ListView ringtoneList;

    public NotificationRingtoneAdapter adapter;
    public String groupOrUserId;
    public String ringtoneSettingName;
    public int ringtoneType;
    public int isGroup;

    public View customRingtoneView;
    public View sysRingtoneTitleView;
    /**
     * Must run after the extras are read. The custom music row ends up visible only for type 3
     * with a non-empty music list, and the custom ringtone row only when the ringtone list is
     * non-empty.
     */
    public final void initViews() {
        backLayout = (LinearLayout) findViewById(IdRes.more_notification_ringtone_back);
        titleText = (TextView) findViewById(IdRes.tv_ringtone_title);
        noCustomRingtoneText = (TextView) findViewById(IdRes.more_notification_no_custom_ringtone);
        customMusicLayout = (LinearLayout) findViewById(IdRes.more_notification_custom_music);
        customRingtoneLayout = (LinearLayout) findViewById(IdRes.more_notification_custom_ringtone);
        ringtoneList = (ListView) findViewById(IdRes.lv_ringtone);
        customRingtoneView = findViewById(IdRes.ll_custom_ringtone);
        sysRingtoneTitleView = findViewById(IdRes.ll_sys_ringtone_title);
        if (ringtoneType == 3) {
            customMusicLayout.setVisibility(View.VISIBLE);
        } else {
            customMusicLayout.setVisibility(View.GONE);
        }

        if (MoreNotificationRingtoneMgr.getInstance().getMusicList().size() == 0) {
            customMusicLayout.setVisibility(View.GONE);
        }

        if (MoreNotificationRingtoneMgr.getInstance().getRingtoneList().size() == 0) {
            customRingtoneLayout.setVisibility(View.GONE);
        }

        // The empty note shows when both lists are empty, or when the type is not 3 and the
        // ringtone list is empty. Example: type 1 with two music entries and no ringtones takes
        // the second branch, so the note is visible. Type 3 with the same lists takes the else
        // branch and hides the note, because the music row is shown instead.
        if (MoreNotificationRingtoneMgr.getInstance().getMusicList().size() == 0 && MoreNotificationRingtoneMgr.getInstance().getRingtoneList().size() == 0) {
            noCustomRingtoneText.setVisibility(View.VISIBLE);
        } else if (ringtoneType != 3 && MoreNotificationRingtoneMgr.getInstance().getRingtoneList().size() == 0) {
            noCustomRingtoneText.setVisibility(View.VISIBLE);
        } else {
            noCustomRingtoneText.setVisibility(View.GONE);
        }

        // Type 3 gets a fixed title. A setting type takes the passed name only when that name is
        // non-empty; otherwise the title from the layout stays.
        if (ringtoneType == 3) {
            titleText.setText(getString(StringIds.more_notification_ringtone_title_ringtone));
        } else if (TalkManager.getInstance().isRingtoneSettingType(ringtoneType)) {
            if (null != ringtoneSettingName && !ringtoneSettingName.isEmpty()) {
                titleText.setText(ringtoneSettingName);
            }
        }
        // Types 4, 5 and 6 hide the whole custom section and the system ringtone header, whatever
        // the list sizes set above.
        if(ringtoneType == 5 || ringtoneType == 6 || ringtoneType == 4){
            customRingtoneView.setVisibility(View.GONE);
            sysRingtoneTitleView.setVisibility(View.GONE);
        }

        customMusicLayout.setOnClickListener(this);
        customRingtoneLayout.setOnClickListener(this);
    }

    /**
     * Uses backLayout and ringtoneList, so initViews must have run first. The adapter sees
     * ringtoneType after any rewrite done in onCreate.
     */
    public final void setupAdapter() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new NotificationRingtoneAdapter(ChooseRingtoneActivity.this, ringtoneType, 0, groupOrUserId, isGroup);
        ringtoneList.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == IdRes.more_notification_custom_music) {
            AnalyticsLogger.getInstance().logEventFull("ringtone_choose_custom", "ringtone_choose_custom_music", null, 0L);
            Intent intent = new Intent(ChooseRingtoneActivity.this, ChooseCustomRingtoneActivity.class);
            intent.putExtra("CHOOSE_CUSTOM_RINGTONE_TYPE", 1);
            intent.putExtra("GROUP_OR_USER_Id", groupOrUserId);
            intent.putExtra("RINGTONE_TYPE", ringtoneType);
            startActivity(intent);
        } else if (vId == IdRes.more_notification_custom_ringtone) {
            AnalyticsLogger.getInstance().logEventFull("ringtone_choose_custom", "ringtone_choose_custom_ringtone", null, 0L);
            Intent intent = new Intent(ChooseRingtoneActivity.this, ChooseCustomRingtoneActivity.class);
            intent.putExtra("CHOOSE_CUSTOM_RINGTONE_TYPE", 2);
            intent.putExtra("GROUP_OR_USER_Id", groupOrUserId);
            intent.putExtra("RINGTONE_TYPE", ringtoneType);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.more_notification_ringtone);
        groupOrUserId = getIntent().getStringExtra("GROUP_OR_USER_Id");
        // A missing extra gives -1 for the type and the group flag, and null for the strings.
        ringtoneType = getIntent().getIntExtra("RINGTONE_TYPE", -1);
        isGroup = getIntent().getIntExtra("is_group", -1);
        ringtoneSettingName = getIntent().getStringExtra("ringtone_setting_name");

        // A conversation ringtone: group chats use type 2, single users type 1
        if (groupOrUserId != null && !groupOrUserId.isEmpty() && isGroup != -1) {
            if (isGroup == 1) {
                ringtoneType = 2;
            } else {
                ringtoneType = 1;
            }
        }
        // Views and adapter are set up after the possible type rewrite, so both see the final
        // ringtoneType.
        initViews();
        setupAdapter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the adapter's resources. The adapter is created unconditionally in onCreate.
        adapter.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the list each time the screen returns to the front, for example after the custom
        // chooser closes.
        adapter.notifyDataSetChanged();
    }
}
