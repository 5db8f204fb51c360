/*
 * Plays short keypad tones on the ring stream. The constructor reads the system dialing-tone
 * setting, creates the ToneGenerator only when that setting is on, and starts toneThread. playTone
 * skips when tones are off or the ringer is silent or vibrating; otherwise it posts startTone to
 * toneThread. The generator is shared between callers and that thread under lock, and once
 * release() has cleared it, tones still queued are dropped.
 */
package app.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.provider.Settings;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class DtmfPlayer {

    /**
     * Static, so each new DtmfPlayer's constructor overwrites it for every instance, older ones
     * included.
     */
    private static boolean toneEnabled;
    private ToneGenerator toneGenerator;
    final Object lock = new Object();
    /*** The duration of a key tone in ms. */
    private int toneDurationMs = 120;

    private ConfigLoader toneThread = new ConfigLoader();
    private static String TAG = "DTMFPlayer";

    public void playTone(final int tone) {
        if (!toneEnabled) {
            return;
        }

        AudioManager audioManager = (AudioManager) DTApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        int ringMode = audioManager.getRingerMode();
        // Silent and vibrate modes both mean no audible feedback, so no task is posted at all.
        if (ringMode == AudioManager.RINGER_MODE_SILENT || ringMode == AudioManager.RINGER_MODE_VIBRATE) {
            return;
        }
        toneThread.post(new Runnable() {
            @Override
            public void run() {
                // The lock keeps release() from nulling or freeing the generator between the null
                // check and startTone.
                synchronized (lock) {
                    if (toneGenerator == null) {
                        String log = "playTone: mToneGenerator == null, tone: " + tone;
                        return;
                    }
                    // Start the new tone (will stop any playing tone)
                    toneGenerator.startTone(tone, toneDurationMs);
                }
            }
        });
    }

    public DtmfPlayer(Activity at) {
        try {
            synchronized (lock) {
                ContentResolver cr = at.getContentResolver();
                // A missing setting defaults to 1, which counts as tones on.
                toneEnabled = Settings.System.getInt(cr, Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
                if (toneEnabled) {
                    // Volume 80 on ToneGenerator's 0 to 100 scale.
                    toneGenerator = new ToneGenerator(AudioManager.STREAM_RING, 80);
                    // While this activity is visible, the hardware volume keys adjust the ring
                    // stream that the tones use.
                    at.setVolumeControlStream(AudioManager.STREAM_RING);
                }
            }
        } catch (Exception e) {
            // Any setup failure leaves tones off, so playTone returns early from then on.
            TZLog.d(TAG, e.getMessage());
            toneEnabled = false;
            toneGenerator = null;
        }

        // Started even when tones are off; playTone just never posts to it in that case.
        toneThread.start();
    }


    public void release() {
        synchronized (lock) {
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
        }
    }
}
