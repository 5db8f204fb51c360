/*
 * Records one voice clip to an MP3 file. start() clears the target file and opens an Mp3Recorder
 * on it. stop() gives the recorder the duration, path and name, then stops it. The manager sets
 * the duration just before calling stop(). If the file cannot be created, the failure is posted on
 * the event bus and the manager's recording is cancelled.
 */
package app.sms.recorder;

import app.data.setting.Quantity;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;

import me.elrania.app.im.mp3recorder.PCMFormat;
import me.syvovik.app.im.log.TZLog;

public class SmsAudioRecorder {

    private static final PCMFormat AUDIO_FORMAT = PCMFormat.PCM_16BIT;

    private static String TAG = "ChatSMSAudioRecorder";

    private int duration;
    private String filePath;
    private String recordingName;

    private Mp3Recorder recorder = null;

    public SmsAudioRecorder(String filePath, String recordingName) {
        this.filePath = filePath;
        this.recordingName = recordingName;
    }

    private final void startRecording() {

        // Any file already at the path is deleted and an empty one is created, so the recorder
        // starts on a fresh file.
        File file = new File(this.filePath);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            TZLog.i(TAG, "RecordAsyncTask...Failed to create " + this.filePath);
            EventBus.getDefault().post(new Quantity(1));
            SmsAudioRecorderMgr.getInstance().cancelRecording();
            return;
        }

        if(recorder != null) {
            recorder = null;
        }
        recorder = new Mp3Recorder(file);

        // On this failure only the event is posted; unlike a file-creation failure, the manager's
        // recording is not cancelled.
        try {
            recorder.startRecording();
        } catch (IOException e) {
            EventBus.getDefault().post(new Quantity(1));
            e.printStackTrace();
        }
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void start() {
        this.startRecording();
    }

    public void stop() {
        this.finishRecording();
    }

    private final void finishRecording() {
            if (recorder != null) {
                recorder.notifyStatus(duration, filePath, recordingName);
                recorder.stopRecording();
                TZLog.d(TAG, "stopRecordMp3");
            }
    }

}
