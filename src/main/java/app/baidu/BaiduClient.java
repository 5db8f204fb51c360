/*
 * Returns a shared static client id, empty by default; start only writes a log line, and the
 * context goes unused.
 */
package app.baidu;

import android.content.Context;

import me.syvovik.app.im.log.TZLog;

public class BaiduClient {
    public static String clientId = "";
    public BaiduClient(Context context) {
    }

    public void start() {
        TZLog.i("BaiduClient", "BaiduClient.Start");
    }

    public String getClientId() {
        return clientId;
    }
}
