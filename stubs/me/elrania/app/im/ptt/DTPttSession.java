package me.elrania.app.im.ptt;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicLong;

import app.ptt.PttSessionListener;
import me.elrania.app.im.util.DTSystemContext;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.tp.UsersService;

/*
 * Stand-in for the native push-to-talk voice engine's session (the Java face of its voice
 * session), which can't be had here: it records with the platform's AudioRecord, and what this end
 * speaks into a session goes to the service stand-in (UsersService), which hands it to the users
 * the voice message is sent to.
 */

/**
 * A push-to-talk voice session. A session made without ids is this end's recording session: it
 * captures the microphone (8 kHz, mono, 16-bit) into a file, and the stream is stored in the
 * content object given to startRecordStreamToCdn when the recording stops, under the service's
 * content store ("cdn" in the document home folder), where a receiver downloads it. A session made
 * with a session id and owner id is another user's session that this end joined to listen.
 * Callbacks reach the listener on the main looper.
 */
public class DTPttSession {
    private static final String TAG = "DTPttSession";
    private static final int SAMPLE_RATE = 8000;
    /** Bytes of 16-bit mono audio in one millisecond at 8 kHz. */
    private static final int BYTES_PER_MS = SAMPLE_RATE * 2 / 1000;

    private static final AtomicLong sNextStreamId = new AtomicLong(1);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long sessionId;
    private long sessionOwnerId;
    private long streamId;
    private PttSessionListener listener;

    private volatile boolean recording;
    private volatile long recordedBytes;
    private volatile int volume;
    private Thread captureThread;
    private String recordFilePath;
    private long cdnObjectId;
    private boolean released;

    /** This end's recording session; its ids are given when recording starts. */
    public DTPttSession() {
        this(0, 0);
    }

    /** The session of the sender ownerId that this end listens to. */
    public DTPttSession(long sessionId, long ownerId) {
        this.sessionId = sessionId;
        this.sessionOwnerId = ownerId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public long getSessionOwnerId() {
        return sessionOwnerId;
    }

    public long getStreamId() {
        return streamId;
    }

    public void setListener(PttSessionListener listener) {
        this.listener = listener;
    }

    /** Starts capturing the microphone into the file. */
    public synchronized void startRecordStreamToFile(String filePath) {
        if (released || recording) {
            return;
        }
        recordFilePath = filePath;
        recordedBytes = 0;
        volume = 0;
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 320);
        final AudioRecord audioRecord;
        final OutputStream out;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                throw new IllegalStateException("audio record not initialized");
            }
            File file = new File(filePath);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            audioRecord.startRecording();
        } catch (Exception e) {
            TZLog.e(TAG, "startRecordStreamToFile failed: " + e);
            post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onPttSessionFailedToCreateSession();
                    }
                }
            });
            return;
        }
        if (sessionId == 0) {
            sessionId = System.currentTimeMillis();
        }
        streamId = sNextStreamId.getAndIncrement();
        recording = true;
        final long startedSession = sessionId;
        final long startedStream = streamId;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPttSessionRecordStart(startedSession, startedStream);
                }
            }
        });
        captureThread = new Thread("ptt-capture") {
            @Override
            public void run() {
                short[] buffer = new short[bufferSize / 2];
                byte[] bytes = new byte[buffer.length * 2];
                boolean first = true;
                try {
                    while (recording) {
                        int read = audioRecord.read(buffer, 0, buffer.length);
                        if (read < 0) {
                            TZLog.e(TAG, "audio read failed " + read);
                            break;
                        }
                        if (read == 0) {
                            continue;
                        }
                        double sum = 0;
                        for (int i = 0; i < read; i++) {
                            bytes[i * 2] = (byte) (buffer[i] & 0xff);
                            bytes[i * 2 + 1] = (byte) ((buffer[i] >> 8) & 0xff);
                            sum += buffer[i] * buffer[i];
                        }
                        out.write(bytes, 0, read * 2);
                        recordedBytes += read * 2;
                        volume = (int) (Math.sqrt(sum / read) * 100 / 32768);
                        if (first) {
                            first = false;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onPttSesionRecordingDataArrived();
                                    }
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    TZLog.e(TAG, "write voice file failed " + e);
                } finally {
                    try {
                        audioRecord.stop();
                    } catch (IllegalStateException e) {
                        TZLog.e(TAG, "audio stop failed " + e);
                    }
                    audioRecord.release();
                    try {
                        out.close();
                    } catch (IOException e) {
                        TZLog.e(TAG, "close voice file failed " + e);
                    }
                }
            }
        };
        captureThread.start();
    }

    /** The recorded stream is what this end speaks into the session: the engine hands it to the service as the session's live stream. */
    public void startSpeaking(String filePath) {
        TZLog.i(TAG, "startSpeaking sessionId=" + sessionId + " file=" + filePath);
        if (recording) {
            UsersService.speaking(sessionId, streamId, filePath);
        }
    }

    /** The stream goes to this content object once the recording stops. */
    public synchronized void startRecordStreamToCdn(long objectId) {
        cdnObjectId = objectId;
    }

    public synchronized void stopRecordStreamToCdn(long objectId) {
        if (cdnObjectId == objectId && !recording) {
            storeToCdn();
        }
    }

    /** Stops capturing; the file then holds the whole recording. */
    public void stop() {
        Thread thread;
        synchronized (this) {
            if (!recording) {
                return;
            }
            recording = false;
            thread = captureThread;
            captureThread = null;
        }
        if (thread != null) {
            try {
                thread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        final int saved;
        synchronized (this) {
            saved = storeToCdn() ? 0 : -1;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPttSessionDataSaved(saved);
                }
            }
        });
    }

    /** Milliseconds of audio captured so far. */
    public int getRecordedDuration() {
        return (int) (recordedBytes / BYTES_PER_MS);
    }

    /** Loudness of the last captured block, 0 to 100. */
    public int getVolume() {
        return volume;
    }

    /** Closes the session; it tells its listener it is closed. */
    public void release() {
        stop();
        synchronized (this) {
            if (released) {
                return;
            }
            released = true;
        }
        final PttSessionListener closedListener = listener;
        post(new Runnable() {
            @Override
            public void run() {
                if (closedListener != null && closedListener == listener) {
                    closedListener.onPttSessionClosed(DTPttSession.this);
                }
            }
        });
    }

    /** Where the service keeps a content object's data. */
    public static File getCdnFile(long objectId) {
        return new File(new File(DTSystemContext.getDocumentHomeFolder(), "cdn"), String.valueOf(objectId));
    }

    private boolean storeToCdn() {
        if (cdnObjectId == 0 || recordFilePath == null) {
            return false;
        }
        File target = getCdnFile(cdnObjectId);
        target.getParentFile().mkdirs();
        try {
            Files.copy(new File(recordFilePath).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            TZLog.e(TAG, "store voice stream to object " + cdnObjectId + " failed " + e);
            return false;
        }
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }
}
