/*
 * Static helpers that keep the speakerphone state matched to a stored voice-message audio route.
 * One gate refuses push-to-talk while any call is active, one applies the stored route to the
 * speaker, and one picks a new route from the attached headsets and stores it.
 */
package app.ptt;

import android.widget.Toast;

import app.util.AudioUtility;
import app.resources.StringIds;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.ptt.VoiceMessageAudioRouteSetting;
import app.call.CallManager;

/**
 * 声音设置工具
 */
public class AudioRouteHelper {

    /**
     * 是否可以push_to_talk，通话的时候不行
     */
    public static boolean canStartPushToTalk() {
        // Blocks in two cases: a telephony call is active, or the call manager holds a current
        // call.
        if ((CallManager.isTelephonyCallActive()) || (CallManager.getInstance().getCurrentCall() != null)) {
            // The 1 passed to makeText is Toast.LENGTH_LONG.
            Toast.makeText(DTApplication.getInstance(), StringIds.messages_walkie_talkie_cant_push_to_talk_cause_in_call, 1).show();
            return false;
        }
        return true;
    }

    /**
     * 声音同步，根据VoiceMessageAudioRouteSetting切换声音
     */
    public static void syncAudioRoute() {
        // 听筒模式下
        if (VoiceMessageAudioRouteSetting.getInstance().getAudioRoute() == VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.EARPHONE) {
            // Only touches the speaker when its state differs from the stored route; any route
            // other than EARPHONE or SPEAKER leaves it unchanged.
            if (AudioUtility.isSpeakerOn())
                AudioUtility.closeSpeaker();
        }
        // 扩音器模式下
        else if (VoiceMessageAudioRouteSetting.getInstance().getAudioRoute() == VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.SPEAKER) {
            if (!AudioUtility.isSpeakerOn())
                AudioUtility.openSpeaker();
        }
    }

    /**
     * 声音设备切换
     */
    public static void toggleAudioRoute() {
        //插了有线耳机或连了蓝牙耳机
        if (AudioUtility.isWiredHeadsetOn() || AudioUtility.isBluetoothHeadsetConnected()) {
            // This does not flip the current route: with a wired or Bluetooth headset attached it
            // always selects the earphone route.
            if (AudioUtility.isSpeakerOn())
                AudioUtility.closeSpeaker();
            // Storing the choice lets a later syncAudioRoute restore the same speaker state.
            VoiceMessageAudioRouteSetting.getInstance().setAudioRoute(VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.EARPHONE);
        } else {
            if (!AudioUtility.isSpeakerOn()) {
                AudioUtility.openSpeaker();
            }

            // Without any headset the speaker is switched on and SPEAKER is stored.
            VoiceMessageAudioRouteSetting.getInstance().setAudioRoute(VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.SPEAKER);
        }
    }
}
