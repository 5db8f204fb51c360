package me.syvovik.im.core.connect;

/**
 * How the device reaches the network: not at all, over Wi-Fi, over the mobile network (WWAN), or
 * some other way (ethernet, VPN, ...).
 */
public enum NetworkStatus {
    NotReachable,
    ReachableViaWifi,
    ReachableViaWWAN,
    ReachableOtherWay
}
