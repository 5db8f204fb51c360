/*
 * Stand-in for the native voice player of the call engine. It plays a file of raw 16-bit mono PCM
 * at the given rate in kHz through an AudioTrack on the voice-call stream, as many times as the
 * mode says (at least once), on its own thread. stop ends the playing; release frees the track.
 */
package me.syvovik.app.im.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class VoicePlayer {
    private static final String TAG = "VoicePlayer";

    private final int sampleRate;
    private final String filePath;
    private final int repeat;
    private volatile boolean playing;
    private Thread playThread;
    private AudioTrack track;

    public VoicePlayer(int sampleRateKhz, String filePath, int mode) {
        this.sampleRate = sampleRateKhz * 1000;
        this.filePath = filePath;
        this.repeat = Math.max(1, mode);
    }

    public synchronized void play() {
        release();
        int minSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final int bufferSize = Math.max(minSize, 1024);
        try {
            track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            track.play();
        } catch (Exception e) {
            Log.e(TAG, "play failed " + e);
            return;
        }
        playing = true;
        final AudioTrack playTrack = track;
        playThread = new Thread("voice-player") {
            @Override
            public void run() {
                byte[] buf = new byte[bufferSize];
                for (int i = 0; i < repeat && playing; i++) {
                    InputStream in = null;
                    try {
                        in = new FileInputStream(filePath);
                        int n;
                        while (playing && (n = in.read(buf)) > 0) {
                            playTrack.write(buf, 0, n);
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "read " + filePath + " failed " + e);
                        break;
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                Log.e(TAG, "close failed " + e);
                            }
                        }
                    }
                }
                playing = false;
            }
        };
        playThread.start();
    }

    public synchronized void stop() {
        playing = false;
        if (playThread != null) {
            try {
                playThread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            playThread = null;
        }
        if (track != null) {
            try {
                track.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "stop failed " + e);
            }
        }
    }

    public synchronized void release() {
        stop();
        if (track != null) {
            track.release();
            track = null;
        }
    }

    public boolean isPlaying() {
        return playing;
    }
}
