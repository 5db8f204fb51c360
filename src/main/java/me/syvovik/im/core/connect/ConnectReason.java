package me.syvovik.im.core.connect;

/**
 * Why a connection to the service is being opened: the normal choice of server, a ping reply
 * that named a server, an address the caller gave, or a redirect from the server.
 */
public enum ConnectReason {
    Default,
    PingResponse,
    Specified,
    Redirect
}
