package me.elrania.app.vpn.data;

/**
 * The kind of VPN profile. VpnProfile stores it in a parcel by ordinal, so new kinds go at the
 * end.
 */
public enum VpnType {
    AD
}
