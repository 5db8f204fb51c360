package me.syvovik.im.core.connect;

/**
 * State of one connection to the server. Unknown is the state before the first connect; a
 * server may answer a connect with a redirect to another address (Redirected), which can fail
 * in turn (RedirectFailed).
 */
public enum ConnectStatus {
    Unknown,
    Connecting,
    ConnectSuccess,
    ConnectFailed,
    Redirected,
    RedirectFailed,
    Disconnected
}
