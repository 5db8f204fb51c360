/*
 * Static helpers that route call audio between earpiece, speakerphone, wired headset and Bluetooth
 * SCO through one lazily fetched AudioManager, mirroring speaker changes into TpClient. Every
 * method except adjustVolume first fills the shared audioManager field from the application's
 * "audio" system service, then logs and returns early or with a fixed default if it is still null.
 * openSpeaker, closeSpeaker and setAudioMode all consult isWiredHeadsetOn and
 * isBluetoothHeadsetConnected, so SCO is only touched when no wired headset is plugged in.
 */
package app.util;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.media.AudioManager;
import android.os.Build;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.ptt.VoiceMessageAudioRouteSetting;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

public class AudioUtility  {
    public static String TAG = "DTAudioUtility";
    /**
     * Shared cache filled on first use by the methods below; if the service lookup yields null,
     * the lookup is simply retried on the next call.
     */
    public static AudioManager audioManager = null;
    /**
     * Uses its own AudioManager rather than the cached field; any exception from the adjust call,
     * including one from a null service, is swallowed and the volume stays as it was.
     */
    public static void adjustVolume(int streamType, int direction, int flags) {
        AudioManager am = (AudioManager) DTApplication.getInstance().getSystemService("audio");
        try {
            am.adjustStreamVolume(streamType, direction, flags);
        } catch (Exception e) {

        }
    }

    @TargetApi(11)
    public static void closeSpeaker() {
        if (audioManager == null) {
            audioManager = (AudioManager) DTApplication.getInstance().getSystemService("audio");
        }
        if(audioManager == null){
            TZLog.e(TAG, "audio manager is null");
            return;
        }
        TZLog.i(TAG, "--UT--closeSpeaker called,BEFORE Mode is:" + audioManager.isSpeakerphoneOn() + " Mode is " + audioManager.getMode());
        // Speakerphone is turned off both in the platform AudioManager and in the TpClient engine
        // so the two agree; openSpeaker does the mirror image.
        audioManager.setSpeakerphoneOn(false);
        TpClient.getInstance().enableSpeaker(false);
        // Only with no wired headset and a connected Bluetooth headset is audio moved to SCO:
        // startBluetoothSco opens the link and setBluetoothScoOn routes audio over it; failures
        // are only logged.
        if (!isWiredHeadsetOn() && isBluetoothHeadsetConnected()) {
            try {
                audioManager.startBluetoothSco();
                audioManager.setBluetoothScoOn(true);
                TZLog.d(TAG, "no wired, but have bluetooth Mode is " + audioManager.getMode());
            } catch (Exception e) {
                TZLog.e(TAG, "isBTHeadsetConnected01 judge is wrong--set(true)");
            }
        }
        TZLog.d(TAG, "is blue sco on??" + audioManager.isBluetoothScoOn());
    }

    /**
     * Returns MODE_NORMAL, and getRingerMode returns RINGER_MODE_SILENT, when no AudioManager can
     * be obtained, so callers always get a valid constant.
     */
    public static int getAudioMode() {
        if (audioManager == null) {
            audioManager = (AudioManager) DTApplication.getInstance().getSystemService("audio");
        }
        if(audioManager == null){
            TZLog.e(TAG, "audio manager is null");
            return AudioManager.MODE_NORMAL;
        }
        return audioManager.getMode();
    }

    public static int getRingerMode() {
        if (audioManager == null) {
            audioManager = (AudioManager) DTApplication.getInstance().getSystemService("audio");
        }
        if(audioManager == null){
            TZLog.e(TAG, "audio manager is null");
            return AudioManager.RINGER_MODE_SILENT;
        }
        return audioManager.getRingerMode();
    }

    /**
     * Result that isBluetoothHeadsetConnected gives on API levels below 14, where the profile
     * query is skipped; written by setBtScoOverride.
     */
    public static boolean btScoOverride;

    @TargetApi(14)
    public static boolean isBluetoothHeadsetConnected() {
        if (audioManager == null) {
            audioManager = (AudioManager) DTApplication.getInstance().getSystemService("audio");
        }
        // Returns false at once when SCO cannot be used outside a call, so the adapter is not
        // queried in that case.
        if ((audioManager == null) || !audioManager.isBluetoothScoAvailableOffCall()) {
            return false;
        }
        boolean connected = false;
        if (Build.VERSION.SDK_INT >= 14) {
            try {
                // Any exception here, such as from a device where getDefaultAdapter returns null,
                // is logged and leaves the result false.
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter.getProfileConnectionState(1) == BluetoothHeadset.STATE_CONNECTED)
                    connected = true;
            } catch (Exception e) {
                TZLog.e(TAG, "getProfileConnectionState error");
            }
        } else {
            connected = btScoOverride;
        }
        return connected;
    }

    public static boolean isSpeakerOn() {
        if (audioManager == null) {
            audioManager = (AudioManager) DTApplication.getInstance().getSystemService("audio");
        }
        if(audioManager == null){
            TZLog.e(TAG, "audio manager is null");
            return false;
        }
        boolean result = audioManager.isSpeakerphoneOn();
        TZLog.d(TAG, String.format("isSpeakerOpened %b", result));
        return result;
    }

    public static boolean isWiredHeadsetOn() {
        if (audioManager == null) {
            audioManager = (AudioManager) DTApplication.getInstance().getSystemService("audio");
        }
        if(audioManager == null){
            TZLog.e(TAG, "audio manager is null");
            return false;
        }
        TZLog.d(TAG, audioManager.isWiredHeadsetOn() + " isWiredHeadsetOn");
        return audioManager.isWiredHeadsetOn();
    }

    public static void openSpeaker() {
        if (audioManager == null) {
            audioManager = (AudioManager) DTApplication.getInstance().getSystemService("audio");
        }
        if(audioManager == null){
            TZLog.e(TAG, "audio manager is null");
            return;
        }
        TZLog.i(TAG, "--UT--openSpeaker called,isSpeakerOn:" + audioManager.isSpeakerphoneOn() + " Mode is " + audioManager.getMode());
        // SCO routing is switched off before the speakerphone is enabled, under the same
        // wired/Bluetooth condition closeSpeaker uses to switch it on.
        if (!isWiredHeadsetOn() && isBluetoothHeadsetConnected()) {
            try {
                audioManager.setBluetoothScoOn(false);
                TZLog.d(TAG, "setBluetoothScoOn(false) called");
            } catch (Exception e) {
                TZLog.e(TAG, "isBTHeadsetConnected01 judge has problem--set(false)");
            }
        }
        audioManager.setSpeakerphoneOn(true);
        TpClient.getInstance().enableSpeaker(true);
    }

    public static void setAudioMode(int mode) {
        TZLog.i(TAG, mode + "(--UT--setMode called,Mode is:)" + mode);
        TZLog.d(TAG, ".getCurrentAudioRoute() " + VoiceMessageAudioRouteSetting.getInstance().getCurrentAudioRoute());
        if (audioManager == null) {
            audioManager = (AudioManager) DTApplication.getInstance().getSystemService("audio");
        }
        if(audioManager == null){
            TZLog.e(TAG, "audio manager is null");
            return;
        }
        // The platform mode is changed only when TpClient's audio method mode is 0; otherwise the
        // mode is left alone, but the Bluetooth check below still runs.
        if(TpClient.getAudioMethodMode() == 0) {
            try {
                audioManager.setMode(mode);
            } catch (Exception e) {

            }
        }
        // For call or communication modes, SCO is started when it is not already on, no wired
        // headset is present and a Bluetooth headset is connected; other modes never start SCO.
        if (((AudioManager.MODE_IN_COMMUNICATION == mode) || (AudioManager.MODE_IN_CALL == mode))
                && (!audioManager.isBluetoothScoOn()) && !isWiredHeadsetOn() && isBluetoothHeadsetConnected()) {
            try {// judge if is has bluetooth device before startBluetoothSco 
                audioManager.startBluetoothSco();
                TZLog.i(TAG, "startBluetoothSco called in setAudioMode");
            } catch (Exception e) {
                TZLog.e(TAG, "isBTHeadsetConnected01 is wrong! in setMode");
            }
        }
        TZLog.i(TAG, "is blue sco on??" + audioManager.isBluetoothScoOn());
    }

    public static void setBtScoOverride(boolean override) {
        btScoOverride = override;
    }
}
