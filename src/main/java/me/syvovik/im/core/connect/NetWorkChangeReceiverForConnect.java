package me.syvovik.im.core.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the system's connectivity broadcasts, which Connector registers it for, to NetworkMonitor;
 * that keeps the network snapshots and tells the native client of a real change.
 */
public class NetWorkChangeReceiverForConnect extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkMonitor.Companion.getInstance().handleIntent(context, intent);
    }
}
