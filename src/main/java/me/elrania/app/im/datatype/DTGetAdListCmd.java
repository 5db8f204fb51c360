/*
 * Ad-list request carrying OS type, country code, client version and a VPN state; the three
 * constants are the defined vpnConnected values.
 */
package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetAdListCmd extends DTRestCallBase {
    public static final int VPN_STATE_DISCONNECTED = 0;
    public static final int VPN_STATE_THIRDPARTYVPN_CONNECTED = 1;
    public static final int VPN_STATE_DINGVPN_CONNECTED = 2;


    /**
     * Starts at 2 and is sent as-is unless the caller overwrites it.
     */
    public int osType = 2;
    public String countryCode;
    public String clientVersion = "";
    public int vpnConnected = VPN_STATE_DISCONNECTED;

	@Override
	public String toString() {
		return "DTGetAdListCmd{" +
				"osType=" + osType +
				", countryCode='" + countryCode + '\'' +
				", clientVersion='" + clientVersion + '\'' +
				", vpnConnected=" + vpnConnected +
				"} " + super.toString();
	}
}
