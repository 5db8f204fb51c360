package me.elrania.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.core.NotificationSettings;
import app.resources.StringIds;
import app.util.MoreSettingsStore;

import me.syvovik.app.im.log.TZLog;

/**
 * Notification settings: for one-to-one and for group messages, whether to alert in the app,
 * show a notification and play a sound, and the message ringtone. Every switch is written to
 * NotificationSettings and saved through MoreSettingsStore at once, in the keys MoreSettingsStore
 * loads them from at start-up.
 */
public class NotificationSettingActivity extends DTActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    public static final String TAG = "NotificationSettingActivity";
    /**
     * The ringtone type ChooseRingtoneActivity uses for message notifications.
     */
    public static final int MESSAGE_RINGTONE_TYPE = 1;

    public CheckBox oneAlertNotification;
    public CheckBox oneAlertSound;
    public CheckBox oneAlertInApp;
    public CheckBox groupAlertNotification;
    public CheckBox groupAlertSound;
    public CheckBox groupAlertInApp;
    public TextView ringtoneRow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        list.setPadding(padding, padding, padding, padding);

        list.addView(title(StringIds.more_notification));

        NotificationSettings settings = NotificationSettings.getInstance();
        list.addView(title(StringIds.more_notification_one_alert_title));
        oneAlertNotification = toggle(list, StringIds.more_notification_one_alert_notfication, settings.getRingOnSwitch());
        oneAlertSound = toggle(list, StringIds.more_notification_one_alert_sound, settings.getSilentMode());
        oneAlertInApp = toggle(list, StringIds.more_notification_one_alert_inapp, settings.getSoundEnabled());

        list.addView(title(StringIds.more_notification_group_alert_title));
        groupAlertNotification = toggle(list, StringIds.more_notification_group_alert_notfication, settings.getGroupSoundEnabled());
        groupAlertSound = toggle(list, StringIds.more_notification_group_alert_sound, settings.getGroupNotify());
        groupAlertInApp = toggle(list, StringIds.more_notification_group_alert_inapp, settings.getGroupVibrate());

        ringtoneRow = title(StringIds.more_notification_ringtone);
        ringtoneRow.setOnClickListener(this);
        list.addView(ringtoneRow);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        setContentView(scroll);
    }

    public final TextView title(int textId) {
        TextView text = new TextView(this);
        text.setText(textId);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        text.setPadding(0, padding, 0, padding);
        return text;
    }

    public final CheckBox toggle(LinearLayout list, int textId, boolean checked) {
        CheckBox box = new CheckBox(this);
        box.setText(textId);
        box.setChecked(checked);
        box.setOnCheckedChangeListener(this);
        list.addView(box);
        return box;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        NotificationSettings settings = NotificationSettings.getInstance();
        if (button == oneAlertNotification) {
            settings.setRingOnSwitch(isChecked);
        } else if (button == oneAlertSound) {
            settings.setSilentMode(isChecked);
        } else if (button == oneAlertInApp) {
            settings.setSoundEnabled(isChecked);
        } else if (button == groupAlertNotification) {
            settings.setGroupSoundEnabled(isChecked);
        } else if (button == groupAlertSound) {
            settings.setGroupNotify(isChecked);
        } else if (button == groupAlertInApp) {
            settings.setGroupVibrate(isChecked);
        }
        TZLog.d(TAG, "setting changed " + button.getText() + " = " + isChecked);
        MoreSettingsStore.saveSettings(this);
    }

    @Override
    public void onClick(View view) {
        if (view == ringtoneRow) {
            Intent intent = new Intent(this, ChooseRingtoneActivity.class);
            intent.putExtra("ringtone_setting_name", getString(StringIds.more_notification_ringtone));
            intent.putExtra("RINGTONE_TYPE", MESSAGE_RINGTONE_TYPE);
            startActivity(intent);
        }
    }
}
