package app.core;

import android.content.Context;

import app.call.recording.CallRecordingDataMgr;

import me.syvovik.app.im.log.TZLog;

/**
 * Re-arms, at start-up, the timed reminders kept for recorded calls: the call recordings are read
 * back from the database, and their expiry reminders are checked and scheduled again (read type
 * 2 of CallRecordingDataMgr). Alarms do not survive a reboot, so this runs on every start.
 */
public class VoiceTimerManager {

    public static final class InstanceHolder {
        public static final VoiceTimerManager instance = new VoiceTimerManager();
    }

    public static VoiceTimerManager getInstance() {
        return InstanceHolder.instance;
    }

    public boolean checked = false;

    public void checkAllTimers(Context context) {
        TZLog.i("VoiceTimerManager", "checkAllTimers");
        checked = true;
        CallRecordingDataMgr.getInstance().loadFromDb(2);
    }
}
