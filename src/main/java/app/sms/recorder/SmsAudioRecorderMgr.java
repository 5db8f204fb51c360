/*
 * Process-wide singleton that runs at most one SMS voice recording at a time. It pairs an
 * SmsAudioRecorder with a one-second Timer that counts elapsed seconds. startRecording sets the
 * flags and starts the timer and the recorder. stopRecording and cancelRecording clear the flag,
 * give the count to the recorder as its duration, stop it and reset the timer. Each tick posts the
 * count on the event bus and stops the recording at 300, and an incoming-call broadcast also stops
 * it.
 */
package app.sms.recorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import app.data.setting.RecordStartEvent;
import app.data.setting.Size;
import app.resources.StringIds;
import app.util.BroadcastActions;
import org.greenrobot.eventbus.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class SmsAudioRecorderMgr {
    private static final String TAG = "ChatSMSAudioRecorderMgr";
    private Timer durationTimer;
    private SmsAudioRecorder recorder;
    /**
     * True from startRecording until a stop or cancel; it guards all three, so repeated calls do
     * nothing.
     */
    private boolean recording = false;
    private int elapsedSeconds = 0;
    /**
     * Set when the last recording ended at 2 seconds or less or was cancelled; the next start
     * clears it.
     */
    private boolean tooShort = false;

    private static final class SmsAudioRecorderMgrHolder {
        private static final SmsAudioRecorderMgr INSTANCE = new SmsAudioRecorderMgr();
    }
    public static SmsAudioRecorderMgr getInstance(){
        return SmsAudioRecorderMgrHolder.INSTANCE;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isTooShort() {
        return this.tooShort;
    }

    /**
     * The receiver is registered on the application context once, when getInstance first creates
     * the singleton.
     */
    public SmsAudioRecorderMgr() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.INCOMING_CALL);
        intentFilter.addAction(BroadcastActions.FIRST_IGNORED_ACTION);
        intentFilter.addAction(BroadcastActions.SECOND_IGNORED_ACTION);
        intentFilter.addAction(BroadcastActions.THIRD_IGNORED_ACTION);

        intentFilter.addAction(BroadcastActions.FOURTH_IGNORED_ACTION);
        intentFilter.addAction(BroadcastActions.FIFTH_IGNORED_ACTION);

        DTApplication.getInstance().registerReceiver(actionReceiver, intentFilter);
    }

    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastActions.INCOMING_CALL)) {
                TZLog.d(SmsAudioRecorderMgr.TAG, "Receive incoming call notificaiton");
                stopRecording();
            } else if (intent.getAction().equals(BroadcastActions.FIRST_IGNORED_ACTION)
                    || intent.getAction().equals(BroadcastActions.SECOND_IGNORED_ACTION)
                    || intent.getAction().equals(BroadcastActions.THIRD_IGNORED_ACTION)) {
            } else if (intent.getAction().equals(BroadcastActions.FOURTH_IGNORED_ACTION)) {
            } else if (intent.getAction().equals(BroadcastActions.FIFTH_IGNORED_ACTION)) {
            }
        }
    };

    /**
     * Returns false if a recording is already running. recorder.start() can call cancelRecording
     * on this same instance when the file cannot be created, so the returned flag is then false as
     * well.
     */
    public boolean startRecording(String filePath, String recordingName) {
        if (recording) {
            return false;
        }
        this.recording = true;
        this.tooShort = false;
        startTimer();
        this.recorder = new SmsAudioRecorder(filePath, recordingName);
        EventBus.getDefault().post(new RecordStartEvent());
        TZLog.i(TAG, "send start record event");
        recorder.start();
        TZLog.i(TAG, "start recording");

        return this.recording;
    }

    private final void cancelTimer() {
        if (durationTimer != null) {
            durationTimer.cancel();
            durationTimer.purge();
            durationTimer = null;
        }
        elapsedSeconds = 0;
    }

    private final void startTimer() {
        elapsedSeconds = 0;
        durationTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's thread. The first tick comes after 1000 ms, so the count is
                // whole seconds elapsed, and the 300th tick ends the recording at about five
                // minutes.
                ++elapsedSeconds;
                EventBus.getDefault().post(new Size(elapsedSeconds));
                // recordings are limited to 300 seconds
                if (elapsedSeconds >= 300) {
                    stopRecording();
                }
            }
        };
        durationTimer.schedule(task, 1000, 1000);
    }

    public void stopRecording() {
        if (!recording) {
            return;
        }
        // Example: stopped after two ticks (about 2 seconds), the clip is flagged too short; after
        // three ticks it is not. Either way the recorder is still given the duration and stopped.
        if (elapsedSeconds <= 2) {
            Toast.makeText(DTApplication.getInstance(), StringIds.messages_chat_voice_too_short, Toast.LENGTH_LONG).show();
            this.tooShort = true;
        }
        recording = false;

        recorder.setDuration(elapsedSeconds);
        recorder.stop();
        TZLog.i(TAG, "stop recording");
        cancelTimer();
    }

    public void cancelRecording() {
        if (!recording) {
            return;
        }

        // Unlike stopRecording, cancelling always flags the clip as too short and shows no toast.
        // It still gives the elapsed seconds to the recorder before stopping it.
        this.tooShort = true;
        recording = false;

        recorder.setDuration(elapsedSeconds);
        recorder.stop();
        TZLog.i(TAG, "stop recording");
        cancelTimer();
    }
}
