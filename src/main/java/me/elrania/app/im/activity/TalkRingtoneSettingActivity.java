/*
 * Shows the ringtone names chosen for three talk sounds (voice received, beep and invitation) and
 * opens ChooseRingtoneActivity to change one. Each sound is identified by the same number, 4, 5 or
 * 6, both when reading TalkManager's notification item and when passed as RINGTONE_TYPE to the
 * chooser. Names are re-read in onResume, so a choice made in the chooser shows when this screen
 * comes back.
 */
package me.elrania.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.resources.R;
import app.talk.TalkManager;

import me.elrania.app.im.notification.CustomNotificationItem;
import me.elrania.app.im.notification.MoreNotificationRingtoneMgr;

/**
 * 设置对讲收到语音、提示音及邀请时的铃声
 */
public class TalkRingtoneSettingActivity extends DTActivity implements View.OnClickListener {

    public TextView voiceReceivedText;
    public TextView beepText;
    public TextView invitationText;
    /**
     * Binds the three rows and the back view to onClick, and keeps the name labels for
     * refreshRingtoneNames.
     */
    public final void initViews(){
        View vVoiceReceived = findViewById(R.id.v_voice_received);
        View vBeep = findViewById(R.id.v_beep);
        View vInvitation = findViewById(R.id.v_invitation);

        voiceReceivedText = (TextView)findViewById(R.id.tv_ringtone_voice_received);
        beepText = (TextView)findViewById(R.id.tv_ringtone_beep);
        invitationText = (TextView)findViewById(R.id.tv_ringtone_invitation);

        View vBack = findViewById(R.id.v_back);

        vVoiceReceived.setOnClickListener(this);
        vBeep.setOnClickListener(this);
        vInvitation.setOnClickListener(this);
        vBack.setOnClickListener(this);
    }

    public final void refreshRingtoneNames() {
       // A missing item leaves that row's text unchanged. A present one is turned into a display
       // name by the ringtone manager from its system audio position.
       CustomNotificationItem item = TalkManager.getInstance().getNotificationItem(4);
       if (item != null) {
           String name = MoreNotificationRingtoneMgr.getInstance().getName(item.audioResourceForNotification.mSystemAudioMetaData.position);
           voiceReceivedText.setText(name);
       }

       item = TalkManager.getInstance().getNotificationItem(5);
       if (item != null) {
           String name = MoreNotificationRingtoneMgr.getInstance().getName(item.audioResourceForNotification.mSystemAudioMetaData.position);
           beepText.setText(name);
       }

       item = TalkManager.getInstance().getNotificationItem(6);
       if (item != null) {
           String name = MoreNotificationRingtoneMgr.getInstance().getName(item.audioResourceForNotification.mSystemAudioMetaData.position);
           invitationText.setText(name);
       }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_ringtone_setting);
        initViews();

        // System ringtones are loaded at creation, ahead of the first name lookup in onResume.
        MoreNotificationRingtoneMgr.getInstance().loadSystemRingtones();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshRingtoneNames();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.v_voice_received) {
            Intent intent = new Intent(this, ChooseRingtoneActivity.class);
            intent.putExtra("ringtone_setting_name", getString(R.string.talk_ringtone_voice_received));
            // Type 4 matches the item read for voiceReceivedText; the beep and invitation rows
            // below use 5 and 6 the same way.
            intent.putExtra("RINGTONE_TYPE", 4);
            startActivity(intent);
        } else if (id == R.id.v_beep) {
            Intent intent = new Intent(this, ChooseRingtoneActivity.class);
            intent.putExtra("ringtone_setting_name", getString(R.string.talk_ringtone_beep));
            intent.putExtra("RINGTONE_TYPE", 5);
            startActivity(intent);
        } else if (id == R.id.v_invitation) {
            Intent intent = new Intent(this, ChooseRingtoneActivity.class);
            intent.putExtra("ringtone_setting_name", getString(R.string.talk_ringtone_invitation));
            intent.putExtra("RINGTONE_TYPE", 6);
            startActivity(intent);
        } else if (id == R.id.v_back) {
            finish();
        }
    }
}
