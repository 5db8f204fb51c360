package me.elrania.app.vpn.data;

/**
 * The states of the VPN connection. getInstance() gives the state the VPN is in now, with the
 * country of the server it connects through; whoever follows the VPN service reports changes with
 * setCurrent.
 */
public enum VpnState {
    DISABLED,
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    ERROR;

    public static volatile VpnState current = DISABLED;
    public static volatile String currentCountry = "";

    public static VpnState getInstance() {
        return current;
    }

    public static void setCurrent(VpnState state, String country) {
        current = state != null ? state : DISABLED;
        currentCountry = country != null ? country : "";
    }

    public boolean isConnected() {
        return this == CONNECTED;
    }

    /**
     * The country of the VPN server in use; empty while not connected.
     */
    public String getCountry() {
        return this == CONNECTED ? currentCountry : "";
    }
}
