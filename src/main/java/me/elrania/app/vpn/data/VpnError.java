package me.elrania.app.vpn.data;

/**
 * Why the VPN is not (or no longer) connected; NO_ERROR while nothing went wrong.
 */
public enum VpnError {
    NO_ERROR,
    USER_CANCELED,
    PERMISSION_DENIED,
    CONNECTION_FAILED,
    AUTHENTICATION_FAILED,
    NETWORK_UNAVAILABLE
}
