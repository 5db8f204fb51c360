/*
 * Singleton that plays one voicemail message at a time through a single MediaPlayer, created on
 * first use, and tracks the current message and a paused flag. playItem either resumes a paused
 * player or prepares the message's file. The prepared listener then starts playback and a
 * one-second progress timer, which writes the position into the message and broadcasts a refresh.
 * pause, stopPlayback and completion set the wave state on the message and its ChatManager copy,
 * stop the timer and broadcast the change; destroy releases the player. Timer ticks run on their
 * own thread and read the same player and current-message fields.
 */
package app.voicemail;

import android.content.Intent;
import android.media.MediaPlayer;

import app.core.ChatManager;
import app.data.setting.LongHolder;
import app.data.setting.Token;
import app.util.AudioUtility;
import app.util.BroadcastActions;
import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import me.elrania.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.enums.VoiceMessageWaveState;
import me.syvovik.app.im.log.TZLog;

public class VoicemailPlayMgr {
    private Timer timer;
    private TimerTask timeTask;
    private DtSmsVoicemailMessage currentItem;
    /**
     * True only from pausePlayback until the next startPlayback, reset or release; playItem uses
     * it to choose between resuming and preparing.
     */
    private boolean paused = false;

    private MediaPlayer player;

    private static final String TAG = "ChatVoicemailPlayMgr";

    private static final class VoicemailPlayMgrHolder {
        private static final VoicemailPlayMgr INSTANCE = new VoicemailPlayMgr();
    }

    public static VoicemailPlayMgr getInstance(){
        return VoicemailPlayMgrHolder.INSTANCE;
    }

    /**
     * Stops the progress timer first, then stops and releases the player and clears the current
     * message and the paused flag.
     */
    public void destroy() {
        stopProgressTimer();
        releasePlayer();
    }

    private void releasePlayer() {
        paused = false;
        currentItem = null;
        try {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        } catch (IllegalStateException e) {
            TZLog.e(TAG, "destroyPlayer...IllegalStateException...");
        }
    }

    public DtSmsVoicemailMessage getCurrentItem() {
        return currentItem;
    }

    /**
     * Posts the current recording id only while audio is actually playing; a paused or stopped
     * player posts nothing.
     */
    public void postPlayEventAgain() {
        if (currentItem != null && player != null && player.isPlaying()) {
            EventBus.getDefault().post(new LongHolder(currentItem.getRecordingId()));
        }
    }

    public void postPlayEvent() {
        if (currentItem != null && player != null && player.isPlaying()) {
            EventBus.getDefault().post(new LongHolder(currentItem.getRecordingId()));
        }
    }

    /**
     * A paused player counts as active, so callers get true from the first start until a stop or
     * release.
     */
    public boolean isActive() {
        if (player == null) {
            return false;
        }
        if (player.isPlaying() || paused) {
            return true;
        }
        return false;
    }

    private void createPlayer() {
        // The player is created once and reused, and its listeners are attached only at creation,
        // so every item shares them.
        if (player != null) {
            return;
        }
        player = new MediaPlayer();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // The end of the file takes the same path as a user stop: timer off, progress zeroed,
            // state STOP, refresh broadcast.
            public void onCompletion(MediaPlayer mediaPlayer) {
                TZLog.d(TAG, "onCompletion...");
                stopPlayback();
            }
        });
        player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            // Playback is begun here, not in prepareToPlay, so the progress timer starts only once
            // the source is ready.
            public void onPrepared(MediaPlayer p) {
                TZLog.d(TAG, "onPrepared...");
                startPlayback();
                startProgressTimer();
            }
        });
    }

    public void pause() {
        TZLog.d(TAG, "pause");
        if (player == null) {
            return;
        }
        TZLog.d(TAG, "pause, isPlaying:" + player.isPlaying());
        // Pausing a player that is not playing does nothing, and paused stays false.
        if (player.isPlaying()) {
            stopProgressTimer();
            pausePlayback();
            refreshCurrentItem();
        }
    }

    private void pausePlayback() {
        paused = true;
        if (currentItem != null) {
            currentItem.setWaveState(VoiceMessageWaveState.PAUSE);
            DtSmsVoicemailMessage chatMsg = ChatManager.getInstance().findVoicemailMessage(currentItem.getRecordingId());
            // The ChatManager copy of the message gets PAUSE only when it reports isPlaying.
            if (chatMsg != null && chatMsg.isPlaying()) {
                chatMsg.setWaveState(VoiceMessageWaveState.PAUSE);
            }
        }
        try {
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        } catch (IllegalStateException e) {
            TZLog.e(TAG, "pausePlayer...IllegalStateException...");
        }
    }

    private void prepareToPlay(DtSmsVoicemailMessage item) {
        try {
            if (item == null || item.getRecordingModel() == null) {
                return;
            }
            String path = item.getRecordingModel().getFilePath();
            // The message becomes current before the path check. So an empty path still refreshes
            // this message's row, with state 3 and no playback.
            setCurrentItem(item);
            TZLog.d(TAG, "prepareToPlay path=" + path + "  curItem = " + currentItem);
            if (path == null || path.isEmpty()) {
                item.setMsgState(3);
                refreshCurrentItem();
                return;
            }
            createPlayer();
            // reset() returns a player left started or stopped by an earlier item to the idle
            // state, the only state where setDataSource is allowed; without it setDataSource
            // throws IllegalStateException.
            player.reset();
            player.setDataSource(path);
            // prepare() blocks until the file is ready. Any exception here is logged and
            // swallowed, which leaves the message current but not playing.
            player.prepare();
            AudioUtility.setAudioMode(TpClient.getAudioMode());
        } catch (java.lang.IllegalArgumentException e) {
            TZLog.e(TAG, "prepareToPlay IllegalArgumentException...");
            e.printStackTrace();
        } catch (java.lang.IllegalStateException e) {
            TZLog.e(TAG, "prepareToPlay IllegalStateException...");
            e.printStackTrace();
        } catch (IOException e) {
            TZLog.e(TAG, "prepareToPlay IOException...");
            e.printStackTrace();
        }
    }

    private void refreshCurrentItem() {
        if (currentItem != null) {
            sendRefreshBroadcast(currentItem.getProgress(), currentItem.getConversationId(), currentItem.getRecordingId());
        }
    }

    /**
     * Receivers of VOICEMAIL_REFRESH_ITEM must read the extras under the exact keys Progress,
     * ConversationId and RecordingId.
     */
    public void sendRefreshBroadcast(int progress, String conversationId, long id) {
        TZLog.d(TAG, "sendBroadcastForRefreshItem...id=" + id + "; progress=" + progress);
        Intent intent = new Intent(BroadcastActions.VOICEMAIL_REFRESH_ITEM);
        intent.putExtra("Progress", progress);
        intent.putExtra("ConversationId", conversationId);
        intent.putExtra("RecordingId", id);
        DTApplication.getInstance().sendBroadcast(intent);
    }

    public void setCurrentItem(DtSmsVoicemailMessage item) {
        this.currentItem = item;
    }

    public void playItem(DtSmsVoicemailMessage item) {
        if (item == null) {
            return;
        }
        // While paused, the given item is not used; the paused player resumes whatever message is
        // current.
        if (paused) {
            startPlayback();
            startProgressTimer();
        } else {
            if (item.getRecordingModel() == null) {
                return;
            }
            prepareToPlay(item);
        }
        refreshCurrentItem();
    }

    private void startPlayback() {
        if (currentItem != null) {
            currentItem.setWaveState(VoiceMessageWaveState.PLAY);
            DtSmsVoicemailMessage chatMsg = ChatManager.getInstance().findVoicemailMessage(currentItem.getRecordingId());
            if (chatMsg != null && chatMsg.isPlaying()) {
                chatMsg.setWaveState(VoiceMessageWaveState.PLAY);
            }
        }
        try {
            if (player != null) {
                // paused is cleared before start() so that isActive and playItem see a running
                // player.
                if (paused) {
                    paused = false;
                }
                player.start();
            }
        } catch (IllegalStateException e) {
            TZLog.e(TAG, "pausePlayer...IllegalStateException...");
        }
    }

    public void stopPlayback() {
        TZLog.d(TAG, "stop");
        stopProgressTimer();
        resetPlayback();
        refreshCurrentItem();
    }

    private void resetPlayback() {
        paused = false;
        // Unlike pause and start, this resets the ChatManager copy without checking isPlaying, and
        // it posts a Token keyed by ChatManager.messageKey for the message.
        if (currentItem != null) {
            currentItem.setProgress(0);
            currentItem.setWaveState(VoiceMessageWaveState.STOP);
            DtSmsVoicemailMessage chatMsg = ChatManager.getInstance().findVoicemailMessage(currentItem.getRecordingId());
            if (chatMsg != null) {
                chatMsg.setProgress(0);
                chatMsg.setWaveState(VoiceMessageWaveState.STOP);
            }
            String messageKey = ChatManager.messageKey(currentItem);
            EventBus.getDefault().post(new Token(messageKey));
        }
        try {
            if (player != null) {
                // After stop() the player can play again only through reset and prepare, which
                // prepareToPlay does. The audio mode set after prepare is set back to 0 here.
                player.stop();
                AudioUtility.setAudioMode(0);
            }
        } catch (IllegalStateException e) {
            TZLog.e(TAG, "pausePlayer...IllegalStateException...");
        }
    }

    private void stopProgressTimer() {
        if (timer != null) {
            TZLog.d(TAG, "stopTimeTask...mTimer != null...");
            timer.cancel();
            // purge() removes cancelled tasks from the timer queue. The field is nulled so the
            // next start creates a new Timer, because a cancelled Timer cannot schedule tasks
            // again.
            timer.purge();
            timer = null;
        } else {
            TZLog.d(TAG, "stopTimeTask...mTimer == null...");
        }
    }

    /**
     * The first tick runs at once, then every 1000 ms on the Timer's own thread. A timer still
     * running from an earlier item is stopped first.
     */
    private void startProgressTimer() {
        stopProgressTimer();
        timer = new Timer();
        timeTask = new TimerTask() {
            @Override
            public void run() {
                // A tick does nothing when there is no player, no current message, or the player
                // is not playing.
                if (player == null) {
                    return;
                }
                if (currentItem == null) {
                    return;
                }
                try {
                    if (!player.isPlaying()) {
                        TZLog.d(TAG, "timeTask...!player.isPlaying()...");
                        return;
                    }
                    // progress is kept in seconds
                    int progress = player.getCurrentPosition() / 1000;
                    TZLog.d(TAG, "timeTask...progress=" + progress + "; id=" + currentItem.getRecordingId());
                    currentItem.setProgress(progress);
                    refreshCurrentItem();
                } catch (java.lang.IllegalStateException e) {
                    TZLog.e(TAG, "timeTask...IllegalStateException...");
                }
            }
        };
        timer.schedule(timeTask, 0, 1000);
    }

}
