package me.syvovik.im.core.connect;

/**
 * Which radio's signal level changed: the Wi-Fi one or the phone network one.
 */
public enum SignalLevelChangeType {
    WifiSignalLevelChange,
    PhoneSignalLevelChange
}
