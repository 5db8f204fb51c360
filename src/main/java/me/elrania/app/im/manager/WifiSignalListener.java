/*
 * Receives wifi RSSI and network-state broadcasts and keeps the current wifi name and a signal
 * level from 0 to 4, or -1 when wifi is unavailable. When that level drifts far from the level
 * CallManager holds for the pre-call test, it calls a SignalChangeListener. NetworkMonitor creates
 * it, sets the callback, then calls startListening, and later reads the level through
 * getCurrentLevel.
 */
package me.elrania.app.im.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.call.CallManager;
import me.elrania.app.im.log.DTLog;

public class WifiSignalListener extends BroadcastReceiver {

    private String wifiName = "unknown";
    /**
     * -1 means there is no reading yet or wifi is unavailable. calculateSignalLevel with 5 levels
     * yields 0 to 4.
     */
    private int signalLevel = -1;

    private SignalChangeListener signalListener;

    public void startListening() {
        DTLog.i("WifiSignalListener", "WifiSignalListener start");
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Registers this receiver on the application context for both actions above.
        DTApplication.getInstance().registerReceiver(this, filter);
    }

    public int getSignalLevel() {
        return signalLevel;
    }
    
    public int getCurrentLevel() {
        return getSignalLevel();
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        DTLog.d("WifiSignalListener", "WifiSignalListener::onReceive");
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);      
        try {
            WifiInfo info = manager.getConnectionInfo();
            // A null WifiInfo, wifi turned off, or any Throwable below resets the name and level
            // to their unavailable values.
            if (info == null || !manager.isWifiEnabled()) {
                wifiName = "unavailable";
                signalLevel = -1;
                DTLog.d("WifiSignalListener", "wifi is disabled");
            } else {
            	String bssid = info.getBSSID();
                // With no BSSID, the previous name and level are kept unchanged.
                if (bssid != null) {
                    wifiName = info.getSSID();
                    int precallTestLevel = CallManager.getInstance().getPreCallTestSignalLevel();
                    int newLevel = WifiManager.calculateSignalLevel(info.getRssi(), 5);
                //PCall test, notify signal change
                    if (precallTestLevel != -1) {
                        // The callback fires only while a pre-call test level is set (not -1),
                        // wifi is the active network, and the new level differs by more than one
                        // step. For example, with a test level of 3, a new level of 1 notifies and
                        // a new level of 2 does not.
                        if(DTApplication.getInstance().getNetworkMonitor().getNetworkStatus() == NetworkMonitor.NetworkStatus.ReachableViaWifi
                                &&(Math.abs(newLevel - precallTestLevel) > 1)) {
                            if(signalListener != null)
                                signalListener.onSignalChanged(newLevel);
                        }
                    }
                    signalLevel = newLevel;
                    DTLog.d("WifiSignalListener", "wifi name=" + wifiName + ", level=" + signalLevel + " precallTestSignal level " + precallTestLevel );
                } else {
                    DTLog.w("WifiSignalListener", "wifi info is null");                   
                }                
            }                       
        } catch (Throwable e) {
            wifiName = "unavailable";
            signalLevel = -1;
            DTLog.d("WifiSignalListener", "wifi is disabled");
        }            
    }
    
    @Override
    public String toString() {
        // Both parts read the same signalLevel field.
        return "level=" + getCurrentLevel() + ", strength=" + getSignalLevel();
    }
    
    public void setSignalListener(SignalChangeListener listener) {
        signalListener = listener;
    }

}
