/*
 * Reports new video recording as enabled when the common config flag is nonzero.
 */
package app.core;

public class NewVideoRecordConfig {
    public static boolean isNewVideoRecordEnabled() {
        return AppConfig.getInstance().getAppCommonConfig().useNewVideoRecord != 0;
    }
}
