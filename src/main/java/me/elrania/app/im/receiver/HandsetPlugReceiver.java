package me.elrania.app.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.call.CallManager;
import app.util.AudioUtility;

import me.syvovik.app.im.log.TZLog;

/**
 * Follows wired headset plugs while a call is active: plugging a headset in moves the call audio
 * off the speaker, unplugging it leaves the route as the user set it. The "state" extra is 1 for
 * plugged and 0 for unplugged. The sticky broadcast delivered at registration is ignored.
 */
public class HandsetPlugReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            return;
        }
        if (isInitialStickyBroadcast()) {
            return;
        }
        int state = intent.getIntExtra("state", -1);
        TZLog.d("HandsetPlugReceiver", "headset plug state = " + state);
        if (CallManager.getInstance().getCurrentCall() == null) {
            return;
        }
        if (state == 1 && AudioUtility.isSpeakerOn()) {
            AudioUtility.closeSpeaker();
        }
    }
}
