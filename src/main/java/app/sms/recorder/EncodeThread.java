package app.sms.recorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import me.elrania.app.im.mp3recorder.LameUtil;
import me.syvovik.app.im.log.TZLog;

/**
 * Encodes the recorded samples to MP3 and writes them to the file, on its own thread. The
 * recorder hands it samples with addPcmData; each position notification of the AudioRecord
 * encodes one block. Message 1 ends the recording: the rest is encoded, the encoder flushed and the
 * file closed. Message 2 cancels it: the file is closed as it is.
 */
public class EncodeThread extends Thread implements AudioRecord.OnRecordPositionUpdateListener {
    private static final String TAG = "EncodeThread";
    private static final int MSG_STOP = 1;
    private static final int MSG_CANCEL = 2;

    private final File mp3File;
    private final byte[] mp3Buffer;
    private final List<short[]> pending = new ArrayList<short[]>();
    private final CountDownLatch handlerReady = new CountDownLatch(1);
    private FileOutputStream out;
    private Handler handler;
    private boolean failed;

    private int duration;
    private String filePath;
    private String recordingName;

    public EncodeThread(File mp3File, int bufferSize) {
        super("mp3-encode");
        this.mp3File = mp3File;
        // LAME's worst case for n samples: 1.25 * n + 7200 bytes.
        this.mp3Buffer = new byte[(int) (7200 + bufferSize * 2 * 1.25)];
        try {
            out = new FileOutputStream(mp3File);
        } catch (FileNotFoundException e) {
            TZLog.e(TAG, "open " + mp3File + " failed " + e);
            failed = true;
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_STOP) {
                    while (encodeNext() > 0) {
                    }
                    flushAndClose();
                    finish(!failed);
                } else if (msg.what == MSG_CANCEL) {
                    closeFile();
                    finish(false);
                }
            }
        };
        handlerReady.countDown();
        Looper.loop();
    }

    /** The handler of this thread; waits until the thread runs. */
    public Handler getHandler() {
        try {
            handlerReady.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    /** The length, file and name of the recording, reported when it ends. */
    public void notifyStatus(int status, String filePath, String recordingName) {
        this.duration = status;
        this.filePath = filePath;
        this.recordingName = recordingName;
    }

    public void addPcmData(short[] data, int size) {
        short[] copy = new short[size];
        System.arraycopy(data, 0, copy, 0, size);
        synchronized (pending) {
            pending.add(copy);
        }
    }

    /** Drops the samples not encoded yet. */
    public void clearData() {
        synchronized (pending) {
            pending.clear();
        }
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        encodeNext();
    }

    /** Encodes one block; returns the samples taken. */
    private int encodeNext() {
        short[] data;
        synchronized (pending) {
            if (pending.isEmpty()) {
                return 0;
            }
            data = pending.remove(0);
        }
        int bytes = LameUtil.encode(data, data, data.length, mp3Buffer);
        write(bytes);
        return data.length;
    }

    private void flushAndClose() {
        write(LameUtil.flush(mp3Buffer));
        closeFile();
        LameUtil.close();
    }

    private void write(int bytes) {
        if (bytes <= 0 || out == null) {
            return;
        }
        try {
            out.write(mp3Buffer, 0, bytes);
        } catch (IOException e) {
            TZLog.e(TAG, "write mp3 failed " + e);
            failed = true;
        }
    }

    private void closeFile() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                TZLog.e(TAG, "close mp3 failed " + e);
            }
            out = null;
        }
    }

    private void finish(boolean completed) {
        TZLog.i(TAG, (completed ? "recording finished" : failed ? "recording failed" : "recording cancelled") + " duration=" + duration
                + " file=" + (filePath != null ? filePath : mp3File.getPath()) + " name=" + recordingName
                + " size=" + mp3File.length());
        Looper looper = Looper.myLooper();
        if (looper != null) {
            looper.quit();
        }
    }
}
