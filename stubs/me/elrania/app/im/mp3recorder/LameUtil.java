package me.elrania.app.im.mp3recorder;

import android.util.Log;

/**
 * Stand-in for the project's binding to the native LAME MP3 encoder (libmp3lame), which is not
 * available here. It keeps the encoder's state (initialised or closed) and takes the samples, but
 * encodes none: every call reports 0 MP3 bytes, so a recording's file stays empty.
 */
public class LameUtil {
    private static final String TAG = "LameUtil";
    private static boolean initialised;

    public static void initForStream(int inSampleRate, int inChannel, int outSampleRate, int outBitrate,
                                     int quality, int mode) {
        initialised = true;
        Log.i(TAG, "init in=" + inSampleRate + " channels=" + inChannel + " out=" + outSampleRate
                + " kbps=" + outBitrate + ": no encoder in the stand-in");
    }

    /** Encodes samples into mp3buf and returns the bytes written: none without an encoder. */
    public static int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        if (!initialised) {
            return -1;
        }
        return 0;
    }

    /** Writes what the encoder still holds into mp3buf and returns the bytes written. */
    public static int flush(byte[] mp3buf) {
        return initialised ? 0 : -1;
    }

    public static void close() {
        initialised = false;
    }
}
