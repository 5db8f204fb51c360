package me.syvovik.app.im.call;

/**
 * Stand-in for the route record the native call module reports: the chain of media servers a
 * call's voice runs through. The stand-in carries no voice, so its route is empty.
 */
public class QueryRoutePath {
    private final String serverRoutePath;

    public QueryRoutePath(String serverRoutePath) {
        this.serverRoutePath = serverRoutePath == null ? "" : serverRoutePath;
    }

    public String getServerRoutePath() {
        return serverRoutePath;
    }
}
