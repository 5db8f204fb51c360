package app.callsetup;

import app.ptt.PushToTalkManager;
import app.util.AudioPlayerManager;

import me.syvovik.app.im.log.TZLog;

/**
 * Gets the audio ready before a call is placed from a list: voice messages, push-to-talk clips and
 * other sounds the app is playing are stopped, so the call gets the audio path to itself.
 */
public class CallSetupManager {
    private static final String TAG = "CallSetupManager";

    public static final class Holder {
        public static final CallSetupManager INSTANCE = new CallSetupManager();
    }

    public static CallSetupManager getInstance() {
        return Holder.INSTANCE;
    }

    public void prepareCall() {
        TZLog.d(TAG, "prepareCall stop playing audio");
        AudioPlayerManager.getInstance().stopAll();
        PushToTalkManager.getInstance().stopAllVoicePlayers();
    }
}
