/*
 * Captures microphone audio at 8000 Hz mono in the PCM_16BIT format, passes it through automatic
 * gain control in 80-sample blocks and hands the result to an EncodeThread built with mp3File.
 * startRecording builds a fresh AudioRecord and encode thread through initRecorder. It then starts
 * a capture thread that loops while the volatile recording flag is true. stopRecording only clears
 * that flag, and the capture thread itself stops and releases the AudioRecord. Each read also
 * yields an RMS level posted as a Delay event, and a failed start or read cancels through
 * SmsAudioRecorderMgr and sends the encode thread message 2 instead of 1.
 */
package app.sms.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Message;

import app.data.setting.Delay;
import app.ptt.PushToTalkManager;

import java.io.File;
import java.io.IOException;

import me.elrania.app.im.mp3recorder.LameUtil;
import me.elrania.app.im.mp3recorder.PCMFormat;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.TZAgcEncodeBuffer;

/**
 * used to record mp3 audio
 *
 */
public class Mp3Recorder {
    private static final PCMFormat pcmFormat = PCMFormat.PCM_16BIT;

    /**
     * Capture size used for AudioRecord and for each read; initRecorder sets it and rounds it up
     * to a whole multiple of 160 frames.
     */
    private int bufferSize;

    /**
     * Raw samples of the latest read; computeAmplitude measures these, not the gain-adjusted
     * output.
     */
    private short[] pcmBuffer;
    private AudioRecord audioRecord = null;
    private File mp3File;

    private EncodeThread encodeThread;
    /**
     * Volatile because stopRecording clears it from the caller's thread while the capture thread
     * polls it; the loop ends only after its current read returns.
     */
    private volatile boolean recording = false;
    private int amplitude;

    public Mp3Recorder(File mp3File) {
        this.mp3File = mp3File;
    }

    /**
     * Does nothing when no AudioRecord exists, so initRecorder, a failed start and the capture
     * thread can each call it; nulling the field keeps a released instance from being reused.
     */
    public void releaseRecorder() {
        if (audioRecord != null) {
            TZLog.d("MP3Recorder", "destroyRecorder ");
            audioRecord.release();
            audioRecord = null;
        }
    }
    /**
     * init the audio recorder and the encode thread
     */
    private void initRecorder() throws IOException {
        // Releases the push-to-talk voice player before the microphone is opened.
        PushToTalkManager.getInstance().releaseVoicePlayer();
        bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, pcmFormat.getAudioFormat());
        //buffer size should be multiples of 160 frames.
        int bytesPerFrame = pcmFormat.getBytesPerFrame();
        int frameSize = bufferSize / bytesPerFrame;
        // Worked example, assuming 2 bytes per frame: a minimum of 700 bytes gives 350 frames, not
        // a multiple of 160, so it rounds up to 480 frames and bufferSize becomes 960.
        if (frameSize % 160 != 0) {
            frameSize = (frameSize / 160 + 1) * 160;
            bufferSize = frameSize * bytesPerFrame;
        }

        TZLog.i("MP3Recorder","init AudioRecorder");

        // Drops any AudioRecord left from an earlier session before creating the next one.
        releaseRecorder();
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
                    AudioFormat.CHANNEL_IN_MONO, pcmFormat.getAudioFormat(), bufferSize);
        } catch (IllegalArgumentException e) {
            TZLog.i("MP3Recorder", "new AudioRecord failed!");
        }

        pcmBuffer = new short[bufferSize];
        LameUtil.initForStream(8000, 1, 8000, 32, 0, 2);
        //目标文件，编码bufferSize
        encodeThread = new EncodeThread(mp3File, bufferSize);
        encodeThread.start();
        // Position callbacks run on the encode thread's handler; 160 frames at 8000 Hz is one
        // notification every 20 ms.
        audioRecord.setRecordPositionUpdateListener(encodeThread, encodeThread.getHandler());
        audioRecord.setPositionNotificationPeriod(160);
    }

    public void notifyStatus(int status, String senderId, String messageId) {
        if(encodeThread != null) {
            encodeThread.notifyStatus(status, senderId, messageId);
        }
    }

    public void startRecording() throws IOException {
        // A second call while capturing is ignored; recording becomes true only after AudioRecord
        // starts successfully.
        if (recording == true) {
            return;
        }
        initRecorder();
        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            LameUtil.close();
            TZLog.i("MP3Recorder", "start recording failed");
            releaseRecorder();
            SmsAudioRecorderMgr.getInstance().cancelRecording();
            getEncodeThread().clearData();
            Message.obtain(getEncodeThread().getHandler(), 2).sendToTarget();
            return;
        }
        recording = true;

        // Capture thread: owns the read loop and, on exit, all teardown of AudioRecord and AGC.
        new Thread() {
            @Override
            public void run() {
                //设置线程优先级
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                // The flag is set before this thread starts, once capture has begun.
                boolean isAgcProcess = true;

                TZAgcEncodeBuffer agcDecoder = new TZAgcEncodeBuffer();
                agcDecoder.initAgc();
                short[] agcEncodeBuf = new short[bufferSize];
                short[] agcTmpOutBuf = new short[80];
                short[] agcTmpInBuf = new short[80];
                // Carries samples not yet processed: fewer than 80 left from the previous read
                // plus up to bufferSize new ones.
                short[] agcTmpLeft = new short[bufferSize + 80];
                int agcTmpLeftCnt = 0;
                boolean readFailed = false;

                while (isRecording()) {
                    int recordSize = getAudioRecord().read(getPcmBuffer(), 0, bufferSize);
                    TZLog.d("MP3Recorder", "mBufferSize:" + bufferSize + " readSize:" + recordSize);
                    // Error codes end the loop and mark the session failed; a zero-length read is
                    // simply retried.
                    if (recordSize == AudioRecord.ERROR_INVALID_OPERATION || recordSize == AudioRecord.ERROR_BAD_VALUE) {
                        TZLog.d("MP3Recorder", "read failed result:" + recordSize);
                        recording = false;
                        readFailed = true;
                        break;
                    }
                    if (recordSize > 0) {
                        if (isAgcProcess && agcDecoder != null) {
                            int agcTmpOutBufSize = 0;
                            int processTime = 0;
                            // Trace: 30 carried samples plus a 960-sample read give 990, which is
                            // 12 blocks of 80 (960 samples) with 30 left over for the next read.
                            int totalSize = recordSize + agcTmpLeftCnt;
                            System.arraycopy(getPcmBuffer(), 0, agcTmpLeft, agcTmpLeftCnt, recordSize);
                            processTime = totalSize / 80;
                            agcTmpLeftCnt = totalSize % 80;

                            for (int i = 0; i < processTime; i++) {
                                System.arraycopy(agcTmpLeft, i * 80, agcTmpInBuf, 0, 80);
                                agcDecoder.processAgcData(agcTmpInBuf, agcTmpOutBuf);
                                System.arraycopy(agcTmpOutBuf, 0, agcEncodeBuf, i * 80, 80);
                                agcTmpOutBufSize += 80;
                            }

                            // Moves the leftover tail to the front; when no block was processed
                            // the leftover already starts at index 0 and stays put.
                            if (processTime >= 1 && agcTmpLeftCnt > 0) {
                                System.arraycopy(agcTmpLeft, processTime * 80, agcTmpLeft, 0, agcTmpLeftCnt);
                            }

                            if (agcTmpOutBufSize > 0) {
                                getEncodeThread().addPcmData(agcEncodeBuf, agcTmpOutBufSize);
                            }
                        } else {
                            getEncodeThread().addPcmData(getPcmBuffer(), recordSize);
                        }
                        computeAmplitude(getPcmBuffer(), recordSize);
                    }
                }
                // Flushes the final partial block, under 80 samples, without gain processing so
                // captured audio is not dropped.
                if (isAgcProcess && agcTmpLeftCnt > 0)
                    getEncodeThread().addPcmData(agcTmpLeft, agcTmpLeftCnt);
                try {
                    // A stop failure is only logged so AGC and recorder cleanup still run.
                    getAudioRecord().stop();
                } catch (IllegalStateException e) {
                    TZLog.i("MP3Recorder", "mAudioRecord stop failed");
                    TZLog.i("MP3Recorder", e.toString());
                }

                if (agcDecoder != null) {
                    agcDecoder.destroyAgc();
                }

                releaseRecorder();
                // Message 2 follows cancellation and cleared data; message 1 follows a normal
                // stop.
                if (readFailed) {
                    //notify cancel voice
                    SmsAudioRecorderMgr.getInstance().cancelRecording();
                    getEncodeThread().clearData();//clear all data
                    Message.obtain(getEncodeThread().getHandler(), 2).sendToTarget();
                }else {
                    Message.obtain(getEncodeThread().getHandler(), 1).sendToTarget();
                }
            }

            // Root mean square of the samples. Example: an RMS of 1000 gives level 1000 / 250 = 4.
            // Zero-length input posts nothing; each squared short fits in an int since 32768
            // squared is 2^30.
            private void computeAmplitude(short[] pcmBuffer, int readSize) {
                double sum = 0.0;
                for (int i = 0; i < readSize; i++) {
                    sum += (pcmBuffer[i] * pcmBuffer[i]);
                }
                if (readSize > 0) {
                    double amplitude = Math.sqrt(sum / readSize);
                    setAmplitude((int) amplitude);
                    int level = getAmplitude() / 250;
                    org.greenrobot.eventbus.EventBus.getDefault().post(new Delay(level));
                }
            }

        }.start();
    }
    /**
     * stop recording
     */
    public void stopRecording() {
        // Only signals the capture thread; the AudioRecord is stopped and released there.
        recording = false;
    }

    private boolean isRecording() {
        return recording;
    }

    private short[] getPcmBuffer() {
        return pcmBuffer;
    }

    private AudioRecord getAudioRecord() {
        return audioRecord;
    }

    private EncodeThread getEncodeThread() {
        return encodeThread;
    }

    private int setAmplitude(int a) {
        this.amplitude = a;
        return amplitude;
    }

    private int getAmplitude() {
        return amplitude;
    }

}
