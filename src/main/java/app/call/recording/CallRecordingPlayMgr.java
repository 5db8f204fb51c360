/*
 * Plays a downloaded recording as a sequence of local segment files through one shared
 * MediaPlayer. prepareToPlay loads the segment at a position. Once the player reports prepared, it
 * starts and a one-second Timer broadcasts overall progress. On completion the next segment is
 * prepared, and when the last one finishes a completion broadcast is sent and a Timestamp event is
 * posted. The current item, segment position and pause flag are shared by the timer and the
 * listeners. initPlayer must run before prepareToPlay, which does nothing without a player, and
 * destroyPlayer releases the player and resets the state.
 */
package app.call.recording;

import android.content.Intent;
import android.media.MediaPlayer;

import app.data.setting.Timestamp;
import app.data.setting.CallPlaybackEvent;
import app.util.BroadcastActions;
import app.util.DebugLogger;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.elrania.app.im.call.recording.CallRecordingItem;
import me.elrania.app.im.call.recording.RecordingModel;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class CallRecordingPlayMgr {
    public static final class InstanceHolder {
        public static final CallRecordingPlayMgr INSTANCE = new CallRecordingPlayMgr();
        public static CallRecordingPlayMgr getInstance() {
            return INSTANCE;
        }
    }
    public Timer timer;
    public TimerTask timerTask;
    public CallRecordingItem currentItem;
    /**
     * Set by pausePlayer and cleared by resumePlayer and stopPlayback. suspendPlayer leaves it
     * untouched.
     */
    public boolean isPause = false;
    /**
     * Index, in the current item's model list, of the loaded segment. The timer uses it to add up
     * the durations of earlier segments.
     */
    public int position = 0;

    public MediaPlayer mediaPlayer;

    public static CallRecordingPlayMgr getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Synchronized with prepareToPlay and the timer task, so the timer never uses the player while
     * it is being released. stop is wrapped because it throws IllegalStateException in some player
     * states, and release still runs afterwards.
     */
    public synchronized void destroyPlayer() {
        cancelTimer();
        isPause = false;
        currentItem = null;
        position = 0;
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (IllegalStateException e) {
            TZLog.e("CallRecordingPlayMgr", "destroyPlayer...IllegalStateException...");
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public CallRecordingItem getCurrentItem() {
        return currentItem;
    }

    public int getPosition() {
        return position;
    }

    public boolean isPaused() {
        return isPause;
    }

    public void initPlayer() {
        mediaPlayer = new MediaPlayer();

        // Returning true keeps MediaPlayer from also invoking the completion listener after this one.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                cancelTimer();
                try {
                    mp.stop();
                } catch (IllegalStateException e) {
                    TZLog.e("CallRecordingPlayMgr", "onError...IllegalStateException...");
                }
                // Release and clearing the field happen under the manager's lock, so the timer
                // task sees either a live player or null. The field is cleared only if it still
                // points at this player, so a replacement created in the meantime is kept.
                synchronized (CallRecordingPlayMgr.this) {
                    mp.release();
                    if (mediaPlayer == mp) {
                        mediaPlayer = null;
                    }
                }
                if (currentItem != null) {
                    // Posts the same event as the IOException path of prepareToPlay.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new CallPlaybackEvent(2, null, currentItem.recordingId));
                }
                return true;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // stop then reset returns the player to idle, ready for prepareToPlay to set a new
                // data source.
                mp.stop();
                mp.reset();
                if (currentItem != null && currentItem.getModelList() != null && currentItem.getModelList().size() > 0) {
                    int listSize = currentItem.getModelList().size();
                    // Example: with 3 segments at position 1, 3 > 2, so segment 2 is loaded. At
                    // position 2, 3 == 3, so playback ends and the timer stops.
                    if (listSize > position + 1) {
                        position++;
                        prepareToPlay(currentItem, position);
                        sendProgressBroadcast(currentItem);
                    } else if (listSize == position + 1) {
                        cancelTimer();
                        Intent intent = new Intent(BroadcastActions.RECORDING_PLAY_COMPLETE);
                        intent.putExtra("ItemId", currentItem.recordingId);
                        DTApplication.getInstance().sendBroadcast(intent);
                        org.greenrobot.eventbus.EventBus.getDefault().post(new Timestamp(currentItem.recordingId));
                    }
                }
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Uses the field, not mp. The timer restarts for each segment, because startTimer
                // cancels the previous one.
                mediaPlayer.start();
                startTimer();
            }
        });
    }

    /**
     * Marks a user pause by clearing the playing flag on currentItem and on the item
     * CallRecordingDataMgr holds for the same id. The timer keeps ticking but sends nothing while
     * the item is not flagged playing.
     */
    public void pausePlayer() {
        if (currentItem != null) {
            if (currentItem.isPlaying()) {
                isPause = true;
                currentItem.setPlaying(false);
            }
            CallRecordingItem item = CallRecordingDataMgr.getInstance().getItemById(String.valueOf(currentItem.recordingId));
            if (item != null) {
                item.setPlaying(false);
            }
        }
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (IllegalStateException e) {
            TZLog.e("CallRecordingPlayMgr", "pausePlayer...IllegalStateException...");
        }
    }

    /**
     * Pauses and stops the timer without changing isPause or any item's playing flag.
     */
    public void suspendPlayer() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                cancelTimer();
            }
        } catch (IllegalStateException e) {
            TZLog.e("CallRecordingPlayMgr", "playerPause...IllegalStateException...");
        }
    }

    /**
     * Restarts the current data source but not the timer, which only onPrepared starts. If start
     * throws, isPause is set so the state still reads paused.
     */
    public void resumePlayer() {
        try {
            if (mediaPlayer != null) {
                if (isPause) {
                    isPause = false;
                }
                mediaPlayer.start();
            }
        } catch (IllegalStateException e) {
            isPause = true;
            TZLog.e("CallRecordingPlayMgr", "playerStart...IllegalStateException...");
        }
    }

    public void stopPlayer() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (IllegalStateException e) {
            TZLog.e("CallRecordingPlayMgr", "playerStop...IllegalStateException...");
        }
    }

    /**
     * Synchronized with destroyPlayer and the timer, and loads with a blocking prepare(). An
     * out-of-range position returns before any state changes. A null file path returns after
     * currentItem and position are already updated, with nothing loaded. Only IOException posts a
     * playback event; the other exceptions are only logged.
     */
    public synchronized void prepareToPlay(CallRecordingItem item, int position) {
        DebugLogger.logObject("player should not be null", mediaPlayer);
        if (item == null || item.getModelList() == null) {
            return;
        }
        try {
            if (mediaPlayer == null) {
                return;
            }
            if (position >= item.getModelList().size()) {
                TZLog.d("CallRecordingPlayMgr", "prepareToPlay position=" + position + "; list size=" + item.getModelList().size());
                return;
            }
            CallRecordingPlayMgr.getInstance().setCurrentItem(item);
            this.position = position;
            String path = item.getModelList().get(position).getFilePath();
            String message = "prepareToPlay position=" + position + "; path=" + path;
            if (path == null) {
                return;
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            sendProgressBroadcast(item);
        } catch (IllegalArgumentException e) {
            TZLog.e("CallRecordingPlayMgr", "prepareToPlay IllegalArgumentException...");
            e.printStackTrace();
        } catch (IllegalStateException e) {
            TZLog.e("CallRecordingPlayMgr", "prepareToPlay IllegalStateException...");
            e.printStackTrace();
        } catch (IOException e) {
            TZLog.e("CallRecordingPlayMgr", "prepareToPlay IOException...");
            e.printStackTrace();
            org.greenrobot.eventbus.EventBus.getDefault().post(new CallPlaybackEvent(2, null, item.recordingId));
        }
    }

    /**
     * Reports the item's stored progress value, not the player's position.
     */
    public void sendProgressBroadcast(CallRecordingItem item) {
        String message = "sendBroadcastForRefreshItem...id=" + item.recordingId + "; progress=" + item.getProgress();
        Intent intent = new Intent(BroadcastActions.RECORDING_REFRESH_ITEM);
        intent.putExtra("Progress", item.getProgress());
        intent.putExtra("ItemId", item.recordingId);
        DTApplication.getInstance().sendBroadcast(intent);
    }

    public void setCurrentItem(CallRecordingItem item) {
        this.currentItem = item;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPaused(boolean paused) {
        isPause = paused;
    }

    /**
     * Resets to the first segment and zero progress on the data manager's item and stops the
     * player, but keeps currentItem.
     */
    public void stopPlayback() {
        isPause = false;
        if (currentItem != null) {
            currentItem.setPlaying(false);
            CallRecordingPlayMgr.getInstance().setPosition(0);
            CallRecordingItem item = CallRecordingDataMgr.getInstance().getItemById(String.valueOf(currentItem.recordingId));
            if (item != null) {
                item.setProgress(0);
                item.setPlaying(false);
            }
        }
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (IllegalStateException e) {
            TZLog.e("CallRecordingPlayMgr", "pausePlayer...IllegalStateException...");
        }
    }

    /**
     * cancel stops future runs and purge drops the cancelled task. The field is set to null so
     * startTimer creates a fresh Timer, since a cancelled Timer cannot schedule again.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public void startTimer() {
        cancelTimer();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (CallRecordingPlayMgr.this) {
                if (mediaPlayer == null) {
                    return;
                }
                // Nothing is sent unless the current item is flagged playing. If it is flagged but
                // the player is not playing, a refresh broadcast with the stored progress is sent
                // instead of a progress broadcast.
                if (currentItem != null && currentItem.isPlaying()) {
                    try {
                        if (!mediaPlayer.isPlaying()) {
                            sendProgressBroadcast(currentItem);
                            return;
                        }
                        List<RecordingModel> lists = currentItem.getModelList();
                        int totalTime = 0;
                        // Progress adds the getDuration values of the segments before position to
                        // the whole seconds played in the current one. Example: earlier durations
                        // 30 and 45, position 2, player at 12500 ms gives 30 + 45 + 12 = 87.
                        for (int i = 0; i < position; i++) {
                            totalTime += lists.get(i).getDuration();
                        }
                        int nowTime = mediaPlayer.getCurrentPosition() / 1000;
                        int progress = totalTime + nowTime;
                        Intent intent = new Intent(BroadcastActions.RECORDING_PLAY_PROGRESS);
                        intent.putExtra("Progress", progress);
                        intent.putExtra("ItemId", currentItem.recordingId);
                        DTApplication.getInstance().sendBroadcast(intent);
                    } catch (IllegalStateException e) {
                        TZLog.e("CallRecordingPlayMgr", "timeTask...IllegalStateException...");
                    }
                }
                }
            }
        };
        // Runs once immediately, then every 1000 ms on the Timer's own thread.
        timer.schedule(timerTask, 0, 1000);
    }
}
