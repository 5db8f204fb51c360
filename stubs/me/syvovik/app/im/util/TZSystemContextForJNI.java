package me.syvovik.app.im.util;

/**
 * Stand-in for the Java face of the native system-context module. The native library keeps the
 * callback the app registers and asks it for device facts (uuid, folders, time, network) whenever
 * it builds a request; the other stand-ins in stubs/ ask it the same way through
 * getNativeCallback().
 */
public class TZSystemContextForJNI {

    public interface NativeCallback {
        String getUuid();

        String getISOLanguageCode();

        boolean isFileExist(String path);

        String getWifiBssid();

        String getSubAppId();

        String getDocumentHomeFolder();

        long getTimeIntervalFromReference();

        int getAppType();

        String getLocalIpAddress();

        String getISOCode();

        int getNetworkFlag();

        CarrierInfoEntity getCarrierInfo();

        boolean isVpnOpen();

        boolean deleteTempFile(String path);

        String createTempFile();

        String getLocalDate();

        int getNetworkType();

        String getTimeZone();

        String getAppShortName();

        String getMacAddress();

        boolean createFolder(String path);

        String getGMTDateTime();

        String getLocalDateTime();
    }

    private static volatile NativeCallback sNativeCallback;

    static {
        // The service runs before the app starts. This module is the first stand-in the app
        // touches at start (DTSystemContext, from DTApplication.onCreate), so the service's HTTP
        // side and its storage service start serving here, ahead of the app's first request to them.
        me.syvovik.app.im.tp.LocalWebService.INSTANCE.start();
        me.syvovik.app.im.tp.StorageService.INSTANCE.start();
    }

    public static void setNativeCallback(NativeCallback callback) {
        sNativeCallback = callback;
    }

    /**
     * The callback the app registered, or null before DTSystemContext is built.
     */
    public static NativeCallback getNativeCallback() {
        return sNativeCallback;
    }
}
