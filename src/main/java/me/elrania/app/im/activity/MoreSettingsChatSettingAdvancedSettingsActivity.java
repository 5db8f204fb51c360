/*
 * Shows four chat-media toggles, each mirroring one VariousStatusPrefs flag, and writes the flag
 * back whenever the user flips it. initViews reads the stored values before attaching the
 * listeners, so the initial setChecked calls trigger no writes. The back button only finishes the
 * activity.
 */
package me.elrania.app.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import app.callhistory.db.DatabaseHelper;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.util.VariousStatusPrefs;

public class MoreSettingsChatSettingAdvancedSettingsActivity extends DTActivity implements View.OnClickListener{

    public LinearLayout backButton;

    public ToggleButton highQualityPhotoToggle;
    public ToggleButton autoSaveMediaToggle;
    public ToggleButton autoDownload3gToggle;
    public ToggleButton clearAutoDeleteToggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.more_settings_chat_setting_advanced_settings);

        initViews();
    }

    public final void initViews() {
        backButton = findViewById(IdRes.more_settings_chat_setting_advanced_setting_back);
        highQualityPhotoToggle = findViewById(IdRes.more_settings_set_highquality_photo_toggleButton);
        autoSaveMediaToggle = findViewById(IdRes.more_settings_auto_save_media_toggleButton);
        autoDownload3gToggle = findViewById(IdRes.more_settings_auto_download_3g_toggleButton);
        clearAutoDeleteToggle = findViewById(IdRes.more_settings_clear_auto_delete_toggleButton);

        highQualityPhotoToggle.setChecked(VariousStatusPrefs.isSendHighQualityPhotos());
        autoSaveMediaToggle.setChecked(VariousStatusPrefs.isAutoSaveIncomingMedia());
        // This toggle starts from isReserved, but its listener writes through
        // setAutoDownloadVideoOn3g.
        autoDownload3gToggle.setChecked(VariousStatusPrefs.isReserved());
        clearAutoDeleteToggle.setChecked(VariousStatusPrefs.isAutoDeleteVideoVoice());

        backButton.setOnClickListener(this);

        highQualityPhotoToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Setting the same checked state again does nothing in CompoundButton, so this
                // call does not re-enter the listener.
                highQualityPhotoToggle.setChecked(isChecked);
                VariousStatusPrefs.setSendHighQualityPhotos(isChecked);
            }
        });
        autoSaveMediaToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                autoSaveMediaToggle.setChecked(isChecked);
                VariousStatusPrefs.setAutoSaveIncomingMedia(isChecked);
            }
        });
        autoDownload3gToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                autoDownload3gToggle.setChecked(isChecked);
                VariousStatusPrefs.setAutoDownloadVideoOn3g(isChecked);
            }
        });
        clearAutoDeleteToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                clearAutoDeleteToggle.setChecked(isChecked);
                VariousStatusPrefs.setAutoDeleteVideoVoice(isChecked);
                // Every change also runs updateMessageReserved4 on the main thread, whether the
                // toggle was turned on or off.
                DatabaseHelper.getInstance().updateMessageReserved4();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == IdRes.more_settings_chat_setting_advanced_setting_back) {
            finish();
        }
    }
}
