package app.ads.config;

/**
 * Debug switches of the native ad library; AdLog prints only while DEBUG is on.
 */
public class DebugConfig {
    public static boolean DEBUG = false;
}
