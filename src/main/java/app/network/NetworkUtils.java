/*
 * Reports whether a VPN link appears active. On API 21 and later isConnected asks
 * ConnectivityManager for the VPN network type's info; every other path falls back to
 * isVpnConnected, which scans network interfaces by name.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;

public class NetworkUtils {

    public static boolean isConnected(Context context) {
        // Below API 21, or without a context, the system service is not consulted at all.
        if (Build.VERSION.SDK_INT < 21 || context == null) {
            return isVpnConnected();
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return isVpnConnected();
        }
        try {
            // 17 is ConnectivityManager.TYPE_VPN
            if (cm.getNetworkInfo(17) != null) {
                return cm.getNetworkInfo(17).isConnectedOrConnecting();
            }
        } catch (Exception e) {
            return isVpnConnected();
        }
        // No VPN network info was returned, so the interface scan decides.
        return isVpnConnected();
    }

    public static boolean isVpnConnected() {
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if (niList != null) {
                for (NetworkInterface intf : Collections.list(niList)) {
                    // An interface counts only when it is up and holds at least one address, so a
                    // tun0 or ppp0 that is down or has no address is ignored.
                    if (intf.isUp() && intf.getInterfaceAddresses().size() != 0) {
                        if ("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName())) {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached when the enumeration is null, no interface matches, or the scan threw.
        return false;
    }

}
