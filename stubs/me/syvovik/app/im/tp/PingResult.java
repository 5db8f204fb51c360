package me.syvovik.app.im.tp;

/**
 * Stand-in for the result record of the native client's ping: which server answered best. The
 * stand-in's ping always names this machine.
 */
public class PingResult {
    public final int result;
    public final String serverAddress;
    public final int port;

    public PingResult(int result, String serverAddress, int port) {
        this.result = result;
        this.serverAddress = serverAddress;
        this.port = port;
    }
}
