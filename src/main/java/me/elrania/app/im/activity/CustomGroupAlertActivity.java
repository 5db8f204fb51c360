/*
 * Shows and edits one chat's custom alert settings: whether custom notification is on, whether
 * offline notifications are on, and whether they play a sound. onCreate reads the chat id and
 * group flag from the intent, loads the cached item, pushes its flags into three toggles, and only
 * then attaches listeners. The listeners write each change straight into the shared item, and the
 * item is saved back to the cache only when the back control is pressed after a change. Picking a
 * ringtone goes through a runtime audio permission request and then the chooser screen; onResume
 * refreshes the ringtone label.
 */
package me.elrania.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.resources.R;
import i.a.a.a.notifysettings.CustomNotificationSettingCache;
import app.util.ToggleButtonStyler;
import app.core.UnreadManager;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

import me.elrania.app.im.notification.AudioResourceForNotification;
import me.elrania.app.im.notification.CustomNotificationItem;
import me.elrania.app.im.notification.MoreNotificationRingtoneMgr;
import me.syvovik.app.im.log.TZLog;

public class CustomGroupAlertActivity extends DTActivity {
    public ToggleButton notificationToggle, offlineNotifyToggle, offlineSoundToggle;
    public LinearLayout settingLayout, backLayout, soundLayout;
    public TextView ringtoneText;

    public RelativeLayout ringtoneLayout;

    /**
     * Holds 1/0 int flags rather than booleans; every toggle reads and writes this one instance,
     * so it holds the unsaved edits until back is pressed.
     */
    public CustomNotificationItem item;
    public boolean isGroup = false;
    public String groupId;

    public TextView descriptionText;
    // Set when any setting is changed; the item is saved on back only if true
    public boolean isSoundChanged = false;

    public final void bindViews() {
        // The cache is keyed by chat id plus a type code, 1 for a group and 0 otherwise, so
        // groupId and isGroup must already be read from the intent.
        item = CustomNotificationSettingCache.getInstance().getItemOrDefault(groupId, isGroup ? 1 : 0);

        notificationToggle = findViewById(R.id.custom_group_alert_enable);
        descriptionText = findViewById(R.id.custom_group_alert_notification_descript);
        offlineNotifyToggle = findViewById(R.id.custom_group_alert_offline_notify);
        soundLayout = findViewById(R.id.alert_sound_ll);

        offlineSoundToggle = findViewById(R.id.custom_group_alert_offline_sound);
        settingLayout = findViewById(R.id.custom_group_alert_settinglayout);
        backLayout = findViewById(R.id.custom_group_alert__back);
        ringtoneLayout = findViewById(R.id.custom_group_alert__ringtone_layout);
        ringtoneText = findViewById(R.id.custom_group_alert_ringtone_tv);

        refreshToggleStyle(notificationToggle);
        refreshToggleStyle(offlineNotifyToggle);
        refreshToggleStyle(offlineSoundToggle);
    }

    /**
     * Runs before setupListeners, so these setChecked calls fire no listener and leave
     * isSoundChanged false; opening and leaving without touching anything saves nothing.
     */
    public final void syncToggles() {
        notificationToggle.setChecked(item.isCustomNoticationEnable == 1);
        offlineNotifyToggle.setChecked(item.isOfflineNotifyEnable == 1);
        offlineSoundToggle.setChecked(item.isOfflineNotifySoundEnable == 1);
        refreshToggleStyle(notificationToggle);
        refreshToggleStyle(offlineNotifyToggle);
        refreshToggleStyle(offlineSoundToggle);
    }

    /**
     * Styles the button from its current checked state, while applyToggleStyle below takes the
     * state explicitly, as listeners receive it.
     */
    public final void refreshToggleStyle(final ToggleButton toggleButton) {
        ToggleButtonStyler.applyToggleStyle(getResources(), toggleButton, toggleButton.isChecked());
    }

    public final void applyToggleStyle(final ToggleButton toggleButton, boolean isOn) {
        ToggleButtonStyler.applyToggleStyle(getResources(), toggleButton, isOn);
    }

    public final void setupListeners() {
        if (isGroup) {
            descriptionText.setText(getResources().getString(R.string.more_notification_group_alert_title));
        } else {
            descriptionText.setText(getResources().getString(R.string.more_notification_one_alert_title));
        }
        // Nested sections start hidden or shown from the saved flags, matching what each listener
        // does on later changes.
        if (item.isCustomNoticationEnable == 1) {
            settingLayout.setVisibility(View.VISIBLE);
        } else {
            settingLayout.setVisibility(View.GONE);
        }

        if (item.isOfflineNotifyEnable == 1) {
            soundLayout.setVisibility(View.VISIBLE);
        } else {
            soundLayout.setVisibility(View.GONE);
        }

        if (item.isOfflineNotifySoundEnable == 1) {
            ringtoneLayout.setVisibility(View.VISIBLE);
        } else {
            ringtoneLayout.setVisibility(View.GONE);
        }

        notificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSoundChanged = true;

                if (isChecked) {
                    settingLayout.setVisibility(View.VISIBLE);
                    item.isCustomNoticationEnable = 1;
                } else {
                    settingLayout.setVisibility(View.GONE);
                    item.isCustomNoticationEnable = 0;
                }
                applyToggleStyle(notificationToggle, isChecked);
            }
        });

        offlineNotifyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSoundChanged = true;
                if (isChecked) {
                    item.isOfflineNotifyEnable = 1;
                    UnreadManager.getInstance().restoreToTotal(groupId);
                    soundLayout.setVisibility(View.VISIBLE);
                } else {
                    // The unread count is adjusted right away here, not on back, so it changes
                    // even if the item is never saved.
                    UnreadManager.getInstance().convertAlertToUnalert(groupId);
                    item.isOfflineNotifyEnable = 0;
                    // Unchecking the sound toggle fires its own listener if it was on, which
                    // clears the sound flag and hides the ringtone row, so sound can't stay on
                    // while offline notify is off.
                    offlineSoundToggle.setChecked(false);
                    soundLayout.setVisibility(View.GONE);
                }
                applyToggleStyle(offlineNotifyToggle, isChecked);
            }
        });

        offlineSoundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isSoundChanged = true;

                if (isChecked) {
                    // Sound implies offline notify: if that toggle was off, this fires its
                    // listener, setting its flag, restoring the unread count and showing the sound
                    // section.
                    offlineNotifyToggle.setChecked(true);
                    item.isOfflineNotifySoundEnable = 1;
                    ringtoneLayout.setVisibility(View.VISIBLE);
                } else {
                    item.isOfflineNotifySoundEnable = 0;
                    ringtoneLayout.setVisibility(View.GONE);
                }

                applyToggleStyle(offlineSoundToggle, isChecked);
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edits made without pressing this control, for example leaving with the system
                // back key, are not saved.
                if (isSoundChanged) {
                    CustomNotificationSettingCache.getInstance().saveItem(groupId, item);
                }
                CustomGroupAlertActivity.this.finish();
            }
        });

        // The ringtone picker needs audio read permission first
        ringtoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the granted callback is handled, so the chooser opens only after
                // READ_MEDIA_AUDIO is granted.
                XXPermissions request = XXPermissions.with(view.getContext());
                request.permission("android.permission.READ_MEDIA_AUDIO");
                request.request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> granted, boolean all) {
                        onRingtonePermissionGranted();
                    }
                });
            }
        });
    }

    public final void onRingtonePermissionGranted() {
        Intent intent = new Intent(CustomGroupAlertActivity.this, ChooseRingtoneActivity.class);
        // The chooser gets the same chat id, but the group flag is sent as an int, 1 for a group
        // and 0 otherwise, unlike the boolean this activity receives.
        intent.putExtra("GROUP_OR_USER_Id", groupId);
        intent.putExtra("is_group", isGroup ? 1 : 0);
        startActivity(intent);
    }

    public final void refreshRingtoneName() {
        // Custom music and custom ringtones show their stored file name; any other type is looked
        // up by its position in the system ringtone list.
        if (item.audioResourceForNotification.mAudioResourcesType == AudioResourceForNotification.AudioResourcesType.CustomMusic || item.audioResourceForNotification.mAudioResourcesType == AudioResourceForNotification.AudioResourcesType.CustomRingtone) {
            ringtoneText.setText(item.audioResourceForNotification.mCustomAudioMetaData.name);
        } else {
            ringtoneText.setText(MoreNotificationRingtoneMgr.getInstance().getName(item.audioResourceForNotification.mSystemAudioMetaData.position));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_group_alert);

        Intent intent = getIntent();
        // Without an intent, groupId stays null and isGroup stays false, and the cache is still
        // queried with those values.
        if (intent != null) {
            groupId = intent.getStringExtra("group_id");
            isGroup = intent.getBooleanExtra("isgroup", false);
        }

        TZLog.i("CustomGroupLaertActivity", "group_id" + groupId + " isGroup:" + isGroup);

        // Order matters: views and item first, then toggle states, then listeners, so that setting
        // the initial states triggers no listener.
        bindViews();
        syncToggles();
        setupListeners();
    }

    @Override
    public void onResume() {
        // Runs on the first resume after onCreate and again on return from the chooser, so the
        // label shows the item's current audio source.
        refreshRingtoneName();
        super.onResume();
    }
}
