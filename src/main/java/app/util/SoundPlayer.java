package app.util;

import android.media.MediaPlayer;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

/**
 * Plays the app's short sounds (raw resources), one at a time.
 */
public class SoundPlayer {
    private static final SoundPlayer INSTANCE = new SoundPlayer();

    private MediaPlayer player;

    public static SoundPlayer getInstance() {
        return INSTANCE;
    }

    public synchronized void playSound(int rawResId) {
        try {
            if (player != null) {
                player.release();
            }
            player = MediaPlayer.create(DTApplication.getInstance(), rawResId);
            if (player != null) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        synchronized (SoundPlayer.this) {
                            mp.release();
                            if (player == mp) {
                                player = null;
                            }
                        }
                    }
                });
                player.start();
            }
        } catch (RuntimeException e) {
            TZLog.w("SoundPlayer", "sound " + rawResId + " unavailable: " + e);
        }
    }
}
