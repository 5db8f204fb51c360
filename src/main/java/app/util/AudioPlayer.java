/*
 * Wraps one Android MediaPlayer for a file path or raw resource and plays it a set number of
 * times, optionally with vibration. The constructors build the player and register this object for
 * completion callbacks. play stops the player, then re-prepares and starts it on an AsyncTask.
 * Each completion either restarts the player or releases it and calls the listener. The player,
 * counters and vibrator are shared by the caller's thread, the task and the completion callback,
 * and all changes to them are made under lock.
 */
package app.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Vibrator;

import java.io.File;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

public class AudioPlayer implements MediaPlayer.OnCompletionListener {
    public interface Listener {
        void onFinished(AudioPlayer audioPlayer);
    }

    public MediaPlayer player;
    /**
     * Guards player, loopTimes, playTimes and vibrator; onCompletion calls release while already
     * holding it, which works because Java monitors are reentrant.
     */
    public Object lock = new Object();
    /**
     * Number of extra plays after the first; a negative value switches the player to native
     * looping instead.
     */
    public int loopTimes = 0;
    /**
     * Completed plays counted by onCompletion, reset to zero by setLoopTimes and by each play.
     */
    public int playTimes = 0;
    public Listener listener;
    public boolean vibrate;
    public Vibrator vibrator;
    /**
     * Either the file path or the resource id as decimal text; AudioPlayerManager.stopSound
     * matches sounds on it.
     */
    public String sourceId;

    public AudioPlayer(Context context, String audioFilePath) {
        try {

            sourceId = audioFilePath;
            Uri uri = FileUris.getFileUri(context, new File(audioFilePath));
            // MediaPlayer.create returns an already prepared player, or null if the source cannot
            // be opened; any exception is swallowed, so callers must check getPlayer for null.
            player = MediaPlayer.create(context, uri);
            TZLog.d("DTAudioPlayer", " create player " + player);
            if (player != null) {
                player.setOnCompletionListener(this);
            }
        } catch (Throwable e) {
        }
    }

    public AudioPlayer(Context context, int resId) {
        try {

            sourceId = String.valueOf(resId);
            player = MediaPlayer.create(context, resId);
            TZLog.d("DTAudioPlayer", " create player " + player);
            if (player != null) {
                player.setOnCompletionListener(this);
            }
        } catch (Throwable e) {
        }
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public String getSourceId() {
        return sourceId;
    }

    /**
     * Frees the native player and nulls the field, so later play calls return at once and
     * setLooping does nothing; calling it twice does nothing more.
     */
    public void release() {
        synchronized (lock) {
            TZLog.d("DTAudioPlayer", " release player = " + player);
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    public void setLoopTimes(int loopTimes) {
        synchronized (lock) {
            this.loopTimes = loopTimes;
            this.playTimes = 0;
            // Only negative counts touch the player; for zero or more, looping is left as is and
            // onCompletion counts the plays.
            if (loopTimes < 0) {
                DebugLogger.logObject("mediaPlayer object should not be null", player);

                if (null != player) {
                    player.setLooping(true);
                }
            }
        }
    }

    public void setLooping(boolean looping) {
        synchronized (lock) {
            if (player != null) {
                player.setLooping(looping);
            }
        }
    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void play(final boolean useForAlarm) {
        // Returns when construction failed or release has already run.
        if (player == null) {
            return;
        }
        if (player != null) {
            // Stopping puts the player in the stopped state, from which MediaPlayer must be
            // prepared again before start works, hence the prepare in the task.
            player.stop();
        }

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    synchronized (lock) {
                        if (useForAlarm) {
                            // The stream type is set before prepare because MediaPlayer only
                            // applies it at a later prepare.
                            player.setAudioStreamType(AudioManager.STREAM_RING);
                        } else {
                            player.setAudioStreamType(TpClient.getVolumeMode());
                        }
                        player.prepare();
                        player.start();
                    }
                } catch (Throwable e) {
                }

                synchronized (lock) {
                    // Each new play counts from zero, even if setLoopTimes ran earlier.
                    playTimes = 0;
                    if (vibrate) {
                        // 获得系统震动服务
                        vibrator = (Vibrator) DTApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
                        // 启动震动 -落后1秒 震动2秒 落后3秒 震动4秒
                        long[] pattern = {1000, 2000, 3000, 4000};
                        // Repeat index 0 makes the pattern cycle from its start until stop cancels
                        // it.
                        vibrator.vibrate(pattern, 0);
                    }
                }
                return null;
            }
        };

        task.execute();
    }

    public void stop() {
        synchronized (lock) {
// stop playing audio
            if (player != null) {
                player.stop();
            }
            if (vibrator != null) {
                vibrator.cancel();
                // Cleared so the next vibrating play fetches the service again.
                vibrator = null;
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        TZLog.d("DTAudioPlayer", "onCompletion mp = " + mp);
        synchronized (lock) {

            // Example with loopTimes 2: completions 1 and 2 restart the sound, completion 3 equals
            // 2 + 1 and ends playback, giving three plays.
            playTimes++;

            // A looping player ends on its first completion callback.
            if (mp.isLooping()) {
                TZLog.d("DTAudioPlayer", "is loop release");
                release();

                if (listener != null) {
                    listener.onFinished(this);
                }
            } else if (playTimes == (loopTimes + 1)) {
                TZLog.d("DTAudioPlayer", "playTimes =" + playTimes + " loopTimes=" + loopTimes);
                release();
                if (listener != null) {
                    listener.onFinished(this);
                }
            } else {
                TZLog.d("DTAudioPlayer", "start next loop playTimes=" + playTimes + " loopTimes=" + loopTimes);
                // The player is in the completed state, so start replays from the beginning
                // without another prepare.
                mp.start();
            }
        }
    }
}
