package me.syvovik.im.core.connect;

/**
 * Who ended a connection and why: the Java side (the app asked, a timeout check fired, or a fixed
 * address and port were chosen) or the native side (its socket callback, or its strategy
 * redirected to another server).
 */
public enum DisconnectedExtCode {
    Unknown,
    JavaCallDisconnect,
    JavaTimeoutCheck,
    JavaSpecifiedIpAndPort,
    CppSocketCallback,
    CppStrategyRedirect
}
