/*
 * Shows one favorited audio message and drives its playback. onCreateView looks the favorite up by
 * the "message" argument key and uses its type code (9, 592 or 336) to cast it to a
 * DtVoiceMessage, a DtSmsVoicemailMessage or a DTSmsMmsMessage, then fills the duration label. A
 * tap on the voice area hands playback to the matching shared player (PushToTalkManager,
 * VoicemailPlayMgr or SmsVoicePlayManager), and the toggle button switches output between speaker
 * and earphone. Playback state comes back per type through a ChatManager listener, a broadcast
 * receiver or EventBus subscribers. At most one of the three message fields is set, and onStop and
 * onDestroyView use that to pick what to stop and unregister.
 */
package me.elrania.app.im.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.core.ChatManager;
import app.core.FavoriteMessageManager;
import app.core.VoiceCallListener;
import app.data.setting.ChatAttachmentView;
import app.data.setting.LongHolder;
import app.data.setting.NamePair;
import app.data.setting.StringPair;
import app.ptt.AudioRouteHelper;
import app.ptt.PushToTalkManager;
import app.resources.AnimationResIds;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.sms.recorder.SmsVoicePlayManager;
import app.util.AndroidCompat;
import app.util.AudioUtility;
import app.util.BroadcastActions;
import app.util.DurationFormatter;
import app.util.TabSwitcher;
import app.voicemail.VoicemailPlayMgr;
import app.voicemail.VoicemailUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import me.elrania.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.elrania.app.im.datatype.FavoriteMessage;
import me.elrania.app.im.datatype.message.DTSmsMmsMessage;
import me.elrania.app.im.ptt.VoiceMessageAudioRouteSetting;
import me.syvovik.app.im.datatype.enums.VoiceMessageWaveState;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;

public class FavoriteMessageVoiceFragment extends Fragment implements View.OnClickListener {

    private ImageView waveImage;
    /**
     * Frame animation currently running on waveImage; it is non-null only from showPlayingState
     * until the next showStoppedState or showIdleState, which stop it and clear it.
     */
    private AnimationDrawable aniAnimationDrawable;
    private TextView timeText;
    private ToggleButton toggleButton;
    /**
     * Set in onCreateView from the shared FavoriteMessageManager; onClick reads its type code
     * again to pick the player.
     */
    private FavoriteMessage favoriteMessage;
    /**
     * Created only for type 9; its non-null value tells onDestroyView to remove it from
     * ChatManager rather than unregister the receiver.
     */
    private VoiceMessageListener voiceListener;
    /**
     * At most one of these three fields is set in onCreateView, matching the message type; the
     * others stay null and act as the type flag for onStop, onDestroyView and the event
     * subscribers.
     */
    private DtVoiceMessage voiceMessage;
    private DtSmsVoicemailMessage voicemailMessage;
    private DTSmsMmsMessage smsMessage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle extras = getArguments();
        // The argument is a lookup key, not the message itself; when no favorite matches, no
        // layout is inflated and the superclass view is returned.
        String key = extras.getString("message");
        favoriteMessage = FavoriteMessageManager.getInstance().findFavoriteMessage(key);
        if (favoriteMessage == null) {
            TZLog.e("FavoriteMessageVoiceFragment", "can not find favorite message by key: " + key);
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        View root = inflater.inflate(LayoutRes2.fragment_favorite_message_voice, container, false);
        View layout = root.findViewById(IdRes.rl_voice);
        waveImage = (ImageView) root.findViewById(IdRes.iv_wave); //ImageView
        timeText = (TextView) root.findViewById(IdRes.tv_time); //timeView
        LinearLayout ll_toggle_button = (LinearLayout) root.findViewById(IdRes.ll_toggle);
        // The toggle button is inflated into its container through TabSwitcher instead of coming
        // from the fragment layout; onClick recognises it by IdRes.voice_toggleButton.
        toggleButton = (ToggleButton) TabSwitcher.inflateView(getActivity(), LayoutRes2.chatting_item_toggle_button, ll_toggle_button);

        // Type 9 formats getDuration unscaled, while type 336 multiplies getDurationTime by 1000
        // before the same DurationFormatter call; for example a value of 7 is passed as 7000.
        if (favoriteMessage.msg.getMsgType() == 9) {
            voiceMessage = (DtVoiceMessage) favoriteMessage.msg;
            voiceListener = new VoiceMessageListener();
            String time = DurationFormatter.formatDuration(voiceMessage.getDuration());
            timeText.setText(time);
            // This listener reports play start, resume, pause, progress and finish for type 9
            // messages; it is removed again in onDestroyView.
            ChatManager.getInstance().addListener(voiceListener);
        } else if (favoriteMessage.msg.getMsgType() == 592) {
            voicemailMessage = (DtSmsVoicemailMessage) favoriteMessage.msg;
            String timeInfo = VoicemailUtil.formatDuration(voicemailMessage.getDuration());
            timeText.setText(timeInfo);
            // The voicemail progress receiver is registered only when an activity is attached; it
            // computes a countdown from each progress broadcast.
            if (getActivity() != null) {
                AndroidCompat.registerReceiverCompat(getActivity(), receiver, new IntentFilter(BroadcastActions.ACTION_VOICEMAIL_PLAY_PROGRESS));
            }
        } else if (favoriteMessage.msg.getMsgType() == 336) {
            smsMessage = (DTSmsMmsMessage) favoriteMessage.msg;
            String text = DurationFormatter.formatDuration(smsMessage.getDurationTime() * 1000);
            timeText.setText(text);
        }

        // Both clicks go through onClick, which tells them apart by view id.
        layout.setOnClickListener(this);
        toggleButton.setOnClickListener(this);

        // Registered whenever a favorite was found; each subscriber checks its own message field
        // before acting.
        EventBus.getDefault().register(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // For type 9, PushToTalkManager decides whether to play or pause and the UI follows
        // through the listener callbacks; the voicemail and SMS paths update the UI themselves.
        if (id == IdRes.rl_voice) {
            if (favoriteMessage.msg.getMsgType() == 9) {
                PushToTalkManager.getInstance().playVoiceMessage(voiceMessage);
            } else if (favoriteMessage.msg.getMsgType() == 592) {
                playVoicemail();
            } else if (favoriteMessage.msg.getMsgType() == 336) {
                this.playSmsAudio();
            }

        } else if (id == IdRes.voice_toggleButton) {
            toggleAudioRoute();
        }
    }

    /**
     * Shows the remaining time, duration minus progress; for example a duration of 30 with
     * progress 12 displays 18 through VoicemailUtil. Once the voicemail's wave state reports STOP,
     * the icon returns to idle and the full duration is shown again.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (BroadcastActions.ACTION_VOICEMAIL_PLAY_PROGRESS.equals(intent.getAction())) {
                intent.getStringExtra("ConversationId");
                intent.getLongExtra("RecordingId", 0L);
                int progress = intent.getIntExtra("Progress", 0);
                String s = VoicemailUtil.formatDuration(voicemailMessage.getDuration() - progress);
                timeText.setText(s);
                if (voicemailMessage.getWaveState() == VoiceMessageWaveState.STOP) {
                    showIdleState();
                    timeText.setText(VoicemailUtil.formatDuration(voicemailMessage.getDuration()));
                }
            }
        }
    };

    /**
     * Flips the stored route between SPEAKER and EARPHONE and brings the real speaker into line
     * first: leaving SPEAKER closes it if it is open, leaving EARPHONE opens it if it is closed.
     * Any other route value is only logged. The ToggleButton flips its own checked state on click;
     * updateToggleState re-syncs it from the stored route later.
     */
    private void toggleAudioRoute() {
        Enum<?> route = VoiceMessageAudioRouteSetting.getInstance().getAudioRoute();
        TZLog.d("FavoriteMessageVoiceFragment", String.format("onClickForVoiceToggleButton audio route(%s)", route.toString()));
        if (route == VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.SPEAKER) {
            if(AudioUtility.isSpeakerOn()){
                AudioUtility.closeSpeaker();
            }
            VoiceMessageAudioRouteSetting.getInstance().setAudioRoute(VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.EARPHONE);
        } else if (route == VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.EARPHONE) {
            if(!AudioUtility.isSpeakerOn()){
                AudioUtility.openSpeaker();
            }
            VoiceMessageAudioRouteSetting.getInstance().setAudioRoute(VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.SPEAKER);
        }
    }

    /**
     * Play/pause toggle over the shared SmsVoicePlayManager, whose player is created lazily. If
     * this message is already current, a stopped player restarts from the voice path, a playing
     * one pauses, and a paused one resumes; if none of these states holds, nothing happens. Any
     * other message becomes current, the old playback is stopped and this file is prepared.
     */
    private void playSmsAudio() {
        if (SmsVoicePlayManager.getInstance().getPlayer() == null) {
            SmsVoicePlayManager.getInstance().initPlayer();
        }

        if (SmsVoicePlayManager.getInstance().isCurrentMessage(smsMessage)) {
            if (SmsVoicePlayManager.getInstance().isStopped()) {
                SmsVoicePlayManager.getInstance().stopPlayback();
                SmsVoicePlayManager.getInstance().prepareToPlay(smsMessage.getVoicePath());
                showPlayingState();
            } else if (SmsVoicePlayManager.getInstance().isPlayingMessage(smsMessage.getSenderId(), smsMessage.getMsgId())) {
                SmsVoicePlayManager.getInstance().pausePlayback();
                showStoppedState();
            } else if (SmsVoicePlayManager.getInstance().isPaused()) {
                SmsVoicePlayManager.getInstance().startPlayback();
                showPlayingState();
            }
        } else {
            SmsVoicePlayManager.getInstance().setMessage(smsMessage);
            SmsVoicePlayManager.getInstance().stopPlayback();
            SmsVoicePlayManager.getInstance().prepareToPlay(smsMessage.getVoicePath());
            showPlayingState();
        }
    }

    /**
     * If a different voicemail is loaded in VoicemailPlayMgr, it is stopped first and needToggle
     * records whether it was still playing. This voicemail then pauses if it is playing, or else
     * starts. Before starting, the audio route is synced when playback just switched away from
     * another playing voicemail, and toggled otherwise; for example, with recording A playing, a
     * tap on B stops A, runs syncAudioRoute and plays B.
     */
    private void playVoicemail() {
        VoicemailPlayMgr sharePlayMgr = VoicemailPlayMgr.getInstance();
        boolean needToggle = false;
        DtSmsVoicemailMessage play = sharePlayMgr.getCurrentItem();
        if (play != null && play.getRecordingId() != voicemailMessage.getRecordingId()) {
            needToggle = play.isPlaying();
            VoicemailPlayMgr.getInstance().stopPlayback();
        }
        if (voicemailMessage.isPlaying()) {
            VoicemailPlayMgr.getInstance().pause();
            showStoppedState();
        } else {
            if (needToggle) {
                AudioRouteHelper.syncAudioRoute();
            } else {
                AudioRouteHelper.toggleAudioRoute();
            }
            VoicemailPlayMgr.getInstance().playItem(voicemailMessage);
            showPlayingState();
        }
    }

    /**
     * Paused look: stops and drops the animation, shows the icon_voice_play11 frame and hides the
     * route toggle; it differs from showIdleState only in the icon.
     */
    private void showStoppedState() {
        if (aniAnimationDrawable != null) {
            aniAnimationDrawable.stop();
            aniAnimationDrawable = null;
        }
        waveImage.setImageResource(DrawableRes.icon_voice_play11);
        toggleButton.setVisibility(View.GONE);
    }

    /**
     * The animation resource is set first and then read back from the ImageView to start it; the
     * reference is kept so the stop methods can halt it. The toggle is made visible before
     * updateToggleState, which returns early while the toggle is hidden.
     */
    private void showPlayingState() {
        waveImage.setImageResource(AnimationResIds.anim_voice_from);
        aniAnimationDrawable = (AnimationDrawable) waveImage.getDrawable();
        aniAnimationDrawable.start();
        toggleButton.setVisibility(View.VISIBLE);
        updateToggleState();
    }

    /**
     * Finished look, used when playback ends: the same steps as showStoppedState but with the
     * icon_voice_play10 image.
     */
    private void showIdleState() {
        if (aniAnimationDrawable != null) {
            aniAnimationDrawable.stop();
            aniAnimationDrawable = null;
        }
        waveImage.setImageResource(DrawableRes.icon_voice_play10);
        toggleButton.setVisibility(View.GONE);
    }

    /**
     * Stops the player for the loaded type when the fragment stops: the push-to-talk player for
     * this conversation user, the voicemail player (paused, then stopped), or the SMS player,
     * which is released so playSmsAudio has to init it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (voiceMessage != null) {
            PushToTalkManager.getInstance().stopPlayingForUser(voiceMessage.getConversationUserId());
        } else if (voicemailMessage != null) {
            VoicemailPlayMgr.getInstance().pause();
            VoicemailPlayMgr.getInstance().stopPlayback();
        } else if (smsMessage != null) {
            SmsVoicePlayManager.getInstance().releasePlayer();
        }
    }

    /**
     * Undoes the registrations from onCreateView: the ChatManager listener for type 9, otherwise
     * the receiver for a voicemail, then EventBus. The voicemail player is also destroyed here,
     * after onStop has already stopped it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (voiceListener != null)
            ChatManager.getInstance().removeListener(voiceListener);
        else if(voicemailMessage != null){
            getActivity().unregisterReceiver(receiver);
        }

        if (voicemailMessage != null) {
            VoicemailPlayMgr.getInstance().destroy();
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * Sets the toggle to checked for SPEAKER and unchecked for EARPHONE; any other route leaves it
     * as it is. Nothing happens while the toggle is hidden, so route events during pause or idle
     * have no effect on it.
     */
    private void updateToggleState() {
        int visibility = toggleButton.getVisibility();
        if (visibility != View.VISIBLE)
            return;

        Enum<?> route = VoiceMessageAudioRouteSetting.getInstance().getAudioRoute();
        TZLog.d("FavoriteMessageVoiceFragment", String.format("setToggleState audio route(%s)", route.toString()));
        if (route == VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.SPEAKER) {
            toggleButton.setChecked(true);
        } else if (route == VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.EARPHONE) {
            toggleButton.setChecked(false);
        }
    }

    /**
     * Receives ChatManager playback callbacks for every voice message but reacts to play events
     * only when they match voiceMessage; record, download, call and talk events are ignored.
     */
    private class VoiceMessageListener implements VoiceCallListener {

        @Override
        public void onPlayStarted(String messageId, String senderId) {
            if (matchesVoiceMessage(messageId, senderId)) {
                showPlayingState();
            }
        }

        @Override
        public void onVoiceMessageReceived(DtVoiceMessage message) {

        }

        @Override
        public void onVoiceMessageSent(DtVoiceMessage message) {

        }

        /**
         * Compares "msgId:senderId" strings, so id m1 from sender u2 matches only the key "m1:u2";
         * it returns false while no type 9 message is loaded.
         */
        private boolean matchesVoiceMessage(String messageId, String userId) {
            if (voiceMessage == null) {
                return false;
            }

            String key = messageId + ":" + userId;
            String currentKey = voiceMessage.getMsgId() + ":" + voiceMessage.getSenderId();
            return key.equals(currentKey);
        }

        public void onCallConnected() {

        }

        public void onCallEnded() {

        }


        @Override
        public void onPlayProgress(int progress, String messageId, String senderId) {
            if (voiceMessage != null) {
                String inKey = messageId + ":" + senderId;
                String currentKey = voiceMessage.getMsgId() + ":" + voiceMessage.getSenderId();
                if (inKey.equals(currentKey)) {
                    String time = DurationFormatter.formatDuration(progress);
                    timeText.setText(time);
                }
            }
        }

        @Override
        public void onError(String message) {

        }

        @Override
        public void onSpeakerChanged(boolean enabled) {

        }

        @Override
        public void onDownloadStarted(String messageId, String senderId) {

        }

        @Override
        public void onDownloadFinished(String messageId, String senderId) {

        }

        @Override
        public void onRecordProgress(final int progress) {
        }

        @Override
        public void onRecordVolume(int value) {

        }

        /**
         * Route changes re-sync the toggle for any message, without the id match used by the play
         * callbacks.
         */
        @Override
        public void onAudioRouteChanged(String messageId, String senderId) {
            updateToggleState();
        }

        @Override
        public void onPlayResumed(String messageId, String senderId) {
            if (matchesVoiceMessage(messageId, senderId)) {
                showPlayingState();
            }
        }

        @Override
        public void onRecordError(int value) {

        }

        @Override
        public void onRecordStarted() {

        }

        @Override
        public void onDownloadProgress(String messageId, String senderId, int value) {

        }

        @Override
        public void onRecordStopped() {

        }

        @Override
        public void onRecordTimeLimit(int value) {

        }

        /**
         * At the end of playback, the idle icon and full duration replace the last progress value.
         */
        @Override
        public void onPlayFinished(String messageId, String senderId) {
            if (matchesVoiceMessage(messageId, senderId)) {
                showIdleState();
                String time = DurationFormatter.formatDuration(voiceMessage.getDuration());
                timeText.setText(time);
            }
        }

        @Override
        public void onRecordCanceled() {

        }

        @Override
        public void onTalkStarted() {

        }

        @Override
        public void onTalkEnded() {

        }

        @Override
        public void onPlayPaused(String messageId, String senderId) {
            if (matchesVoiceMessage(messageId, senderId)) {
                showStoppedState();
            }
        }
    }

    /**
     * A LongHolder whose value equals this voicemail's recording id re-syncs the route toggle;
     * other ids, and fragments holding another message type, ignore it.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LongHolder holder) {
        if (voicemailMessage != null) {
            long value = holder.getValue();
            if (voicemailMessage.getRecordingId() == value) {
                updateToggleState();
            }
        }
    }

    /**
     * SMS playback tick: shows the remaining seconds, durationTime minus the event's duration,
     * clamped at zero and multiplied by 1000 for the formatter; for example 20 and 5 give 15,
     * passed as 15000. The event is not checked against this message.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChatAttachmentView viewHolder) {
        int duration = viewHolder.getDuration();
        viewHolder.isPlaying();
        viewHolder.isPlayNext();
        if (smsMessage != null) {
            TZLog.d("FavoriteMessageVoiceFragment", "SMSAudioPlayEvent ");
            int timeTick = smsMessage.getDurationTime() - duration;
            if (timeTick < 0)
                timeTick = 0;
            String durationString = DurationFormatter.formatDuration(timeTick * 1000);
            timeText.setText(durationString);
        }
    }

    /**
     * The pair carries the sender id first and the message id second; only a match with this SMS
     * message re-syncs the route toggle.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StringPair pair) {
        String userId = pair.getFirst();
        String msgId = pair.getSecond();
        if (smsMessage == null) {
            return;
        }
        if (userId.equals(smsMessage.getSenderId()) && msgId.equals(smsMessage.getMsgId())) {
            updateToggleState();
        }
    }

    /**
     * Treated as the end of SMS playback whatever the pair holds: the icon returns to idle and the
     * full duration is shown again.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NamePair pair) {
        pair.getFirst();
        pair.getSecond();
        if (smsMessage != null) {
            showIdleState();
            String durationString = DurationFormatter.formatDuration(smsMessage.getDurationTime() * 1000);
            timeText.setText(durationString);
        }
    }

}
