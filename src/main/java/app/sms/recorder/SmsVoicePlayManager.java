/*
 * Plays one voice message at a time through a single shared MediaPlayer, tracking it by senderId
 * and messageId plus playing, paused and stopped flags. Callers create the player with initPlayer,
 * name the message with setMessage and load it with prepareToPlay; playback starts from the
 * prepared listener or startPlayback. Pause, stop, completion and release each update the flags
 * and stop the per-second progress timer, whose task posts elapsed seconds as ChatAttachmentView
 * events. Route changes post NamePair and stops post VoicePlayStoppedEvent. The singleton's
 * constructor registers receivers so Bluetooth connections move the audio route and an incoming
 * call releases the player.
 */
package app.sms.recorder;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;

import app.data.setting.ChatAttachmentView;
import app.data.setting.NamePair;
import app.data.setting.VoicePlayStoppedEvent;
import app.ptt.AudioRouteHelper;
import app.util.AudioUtility;
import app.util.BroadcastActions;
import app.util.DebugLogger;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.ptt.VoiceMessageAudioRouteSetting;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

public class SmsVoicePlayManager {
    private MediaPlayer mediaPlayer;
    /**
     * Recreated on every start because a cancelled java.util.Timer cannot schedule new tasks.
     */
    private Timer progressTimer;
    private TimerTask progressTask;
    private boolean paused = false;
    private boolean playing = false;
    /**
     * Starts true because nothing has been played yet.
     */
    private boolean stopped = true;
    /**
     * Pause keeps this count so a resumed timer continues from it; stopPlayback, completion and
     * prepareToPlay set it back to 0.
     */
    private int elapsedSeconds = 0;
    /**
     * Empty until setMessage runs, so the equals comparisons below never start from null.
     */
    private String messageId = "";
    private String senderId = "";

    public void setPausedFlag(boolean paused) {
        this.paused = paused;
    }

    /**
     * Cancels, purges and nulls the timer; with no timer it only logs.
     */
    public void stopProgressTimer() {
        if (progressTimer != null) {
            TZLog.d("SMSVoicePlayManager", "stopTimerTask");
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        } else {
            TZLog.d("SMSVoicePlayManager", "stopTimerTask timer is null");
        }
    }

    /**
     * Stops any running timer first so only the new task stays scheduled. The task fires at once
     * and then every 1000 ms, posting the count before incrementing: a fresh start posts 0, 1, 2,
     * and a resume at count 4 posts 4 right away.
     */
    public void startProgressTimer() {
        stopProgressTimer();
        progressTimer = new Timer();
        progressTask = new TimerTask() {
            @Override
            public void run() {

                // Skips posting and counting once the player has been released.
                if (mediaPlayer == null) {
                    return;
                }
                org.greenrobot.eventbus.EventBus.getDefault().post(new ChatAttachmentView(elapsedSeconds, senderId, messageId));
                elapsedSeconds++;
            }
        };
        progressTimer.schedule(progressTask, 0, 1000);
    }

    /**
     * Flags are reset before the try, so they end in the stopped state even if the player throws;
     * the audio mode returns to normal only when a player existed.
     */
    public void releasePlayer() {
        stopProgressTimer();
        paused = false;
        playing = false;
        stopped = true;
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                AudioUtility.setAudioMode(AudioManager.MODE_NORMAL);
                mediaPlayer = null;
            }
        } catch (IllegalStateException e) {
            TZLog.e("SMSVoicePlayManager", "destroyPlayer...IllegalStateException...");
        }
    }

    public String getMessageId() {
        return messageId;
    }

    public String getSenderIdValue() {
        return senderId;
    }

    /**
     * True only for the named message while actively playing; a paused or different message gives
     * false.
     */
    public boolean isPlayingMessage(String senderId, String messageId) {
        if (this.senderId.equals(senderId) && this.messageId.equals(messageId)) {
            return playing;
        }
        return false;
    }

    public MediaPlayer getPlayer() {
        return mediaPlayer;
    }

    /**
     * Acts only while audio is playing, so a Bluetooth event during pause or idle changes nothing;
     * the stored route is updated and a NamePair event carries the current ids.
     */
    public void switchToEarphone() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            VoiceMessageAudioRouteSetting.getInstance().setAudioRoute(VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.EARPHONE);
            if (AudioUtility.isSpeakerOn()) {
                AudioUtility.closeSpeaker();
            }
            org.greenrobot.eventbus.EventBus.getDefault().post(new NamePair(this.senderId, this.messageId));
        }
    }

    /**
     * Mirror of switchToEarphone: opens the speaker if needed and stores the speaker route, again
     * only while playing.
     */
    public void switchToSpeaker() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (!AudioUtility.isSpeakerOn()) {
                AudioUtility.openSpeaker();
            }
            VoiceMessageAudioRouteSetting.getInstance().setAudioRoute(VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.SPEAKER);
            org.greenrobot.eventbus.EventBus.getDefault().post(new NamePair(this.senderId, this.messageId));
        }
    }

    public boolean isCurrentMessage(DTMessage msg) {
        if (msg == null) {
            return false;
        }
        String senderId = msg.getSenderId();
        String messageId = msg.getMsgId();
        return senderId.equals(this.senderId) && messageId.equals(this.messageId);
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * Creates the player once; later calls keep the existing instance and its listeners.
     */
    public void initPlayer() {
        if (mediaPlayer != null) {
            return;
        }

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Stop then reset returns the player to the idle state for prepareToPlay; flags,
                // counter and timer are cleared before the stopped event is posted.
                mediaPlayer.stop();
                mediaPlayer.reset();
                playing = false;
                paused = false;
                stopped = true;
                elapsedSeconds = 0;
                stopProgressTimer();
                org.greenrobot.eventbus.EventBus.getDefault().post(new VoicePlayStoppedEvent(senderId, messageId));
                AudioUtility.setAudioMode(AudioManager.MODE_NORMAL);
            }

        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                    mediaPlayer.start();
                    startProgressTimer();
                    playing = true;
                    paused = false;
                    stopped = false;
                } catch (IllegalStateException e) {
                    TZLog.e("SMSVoicePlayManager", "onPrepared...IllegalStateException...");
                }
            }
        });

    }

    /**
     * pause is issued only while playing; the flags still become paused and the timer stops,
     * keeping elapsedSeconds.
     */
    public void pausePlayback() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                stopProgressTimer();
                setPausedFlag(true);
                playing = false;
                paused = true;
                stopped = false;
            }
        } catch (IllegalStateException e) {
            TZLog.e("SMSVoicePlayManager", "playerPause...IllegalStateException...");
        }
    }

    /**
     * If start throws, the timer is not started and the flags stay as they were.
     */
    public void startPlayback() {
        try {
            if (mediaPlayer != null) {
                if (paused) {
                    paused = false;
                }
                mediaPlayer.start();
                startProgressTimer();
                playing = true;
                paused = false;
                stopped = false;
            }
        } catch (IllegalStateException e) {
            TZLog.e("SMSVoicePlayManager", "playerStart...IllegalStateException...");
        }
    }

    /**
     * After stop the player must be prepared again before it can start, which prepareToPlay does
     * through reset; flags and the counter are cleared even without a player.
     */
    public void stopPlayback() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                AudioUtility.setAudioMode(AudioManager.MODE_NORMAL);
            }
            stopProgressTimer();
            playing = false;
            paused = false;
            stopped = true;
            elapsedSeconds = 0;
        } catch (IllegalStateException e) {
            TZLog.e("SMSVoicePlayManager", "playerStop...IllegalStateException...");
        }
    }

    /**
     * Loads audioPath synchronously: reset works from any player state, then setDataSource and
     * prepare. Does nothing without a player from initPlayer. The system audio mode is aligned
     * with TpClient only when the two differ.
     */
    public void prepareToPlay(String audioPath) {
        DebugLogger.logObject("player should not be null", mediaPlayer);
        try {
            if (mediaPlayer == null) {
                return;
            }
            mediaPlayer.reset();
            elapsedSeconds = 0;
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.prepare();

            if (AudioUtility.getAudioMode() != TpClient.getAudioMode()) {
                AudioUtility.setAudioMode(TpClient.getAudioMode());
            }
            // Chooses syncAudioRoute when the playing flag is still set from earlier playback,
            // otherwise toggleAudioRoute.
            if (playing) {
                AudioRouteHelper.syncAudioRoute();
            } else {
                AudioRouteHelper.toggleAudioRoute();
            }

            TZLog.i("SMSVoicePlayManager", "setAudioMode:" + TpClient.getAudioMode());
        } catch (IOException ioException) {
            TZLog.e("SMSVoicePlayManager", "prepareToPlay ioException");
            ioException.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null message leaves the previous ids in place.
     */
    public void setMessage(DTMessage dtMessage) {
        if (dtMessage == null) {
            return;
        }
        senderId = dtMessage.getSenderId();
        messageId = dtMessage.getMsgId();
    }

    /**
     * Connect and disconnect are separate checks; the route switches only without a wired headset,
     * while the SCO override follows the Bluetooth state either way.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                if (!AudioUtility.isWiredHeadsetOn()) {
                    switchToEarphone();
                }

                AudioUtility.setBtScoOverride(true);
                TZLog.d("SMSVoicePlayManager", String.format("bluetooth phone plug in"));
            }

            if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                    || action.equals(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)) {
                if (!AudioUtility.isWiredHeadsetOn()) {
                    switchToSpeaker();
                }
                AudioUtility.setBtScoOverride(false);
                TZLog.d("SMSVoicePlayManager", String.format("bluetooth phone plug out"));
            }
        }
    };

    /**
     * Only an incoming call has an effect: the player is released and a VoicePlayStoppedEvent
     * carries the current ids. The other registered call actions are received and ignored.
     */
    private BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastActions.INCOMING_CALL)) {
                TZLog.d("SMSVoicePlayManager", "Receive incoming call notificaiton");
                releasePlayer();
                org.greenrobot.eventbus.EventBus.getDefault().post(new VoicePlayStoppedEvent(senderId, messageId));
            } else if (intent.getAction().equals(BroadcastActions.CALL_CONNECTED)) {
            } else if (intent.getAction().equals(BroadcastActions.CALL_ENDED)) {
            } else if (intent.getAction().equals(BroadcastActions.CALL_FAILED)) {
            } else if (intent.getAction().equals(BroadcastActions.CALL_HOLD)) {
            } else if (intent.getAction().equals(BroadcastActions.CALL_UNHOLD)) {
            }
        }
    };

    /**
     * The instance, and with it the receiver registration, is created on the first getInstance
     * call, and JVM class initialization guards against creating it twice.
     */
    private static final class InstanceHolder {
        private static final SmsVoicePlayManager instance = new SmsVoicePlayManager();

        public static SmsVoicePlayManager getInstance() {
            return instance;
        }
    }

    public static SmsVoicePlayManager getInstance() {
        return InstanceHolder.getInstance();
    }

    private SmsVoicePlayManager() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.INCOMING_CALL);
        filter.addAction(BroadcastActions.CALL_CONNECTED);
        filter.addAction(BroadcastActions.CALL_ENDED);
        filter.addAction(BroadcastActions.CALL_FAILED);
        filter.addAction(BroadcastActions.CALL_HOLD);
        filter.addAction(BroadcastActions.CALL_UNHOLD);
        DTApplication.getInstance().registerReceiver(callReceiver, filter);

        IntentFilter bluetoothFilter = new IntentFilter();
        bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        DTApplication.getInstance().registerReceiver(bluetoothReceiver, bluetoothFilter);
    }

}
