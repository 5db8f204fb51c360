/*
 * Converts a group IM message type back to a plain message sub type. Type 11 gives 1, and types 12
 * to 15 give 91, 93, 94 and 92 when S3 transform is enabled in AppConfig, or 2, 3, 5 and 6 when it
 * is not. Any other type is logged and gives 11.
 */
package app.group;

import app.core.AppConfig;
import app.util.DebugLogger;

public class GroupTypeMapper {
    public static int mapGroupImType(int groupIMType) {
        int msgSubType = 1;
        if (groupIMType == 12) {
            msgSubType = AppConfig.getInstance().isS3TransformEnabled() ? 91 : 2;
        } else if (groupIMType == 13) {
            msgSubType = AppConfig.getInstance().isS3TransformEnabled() ? 93 : 3;
        } else if (groupIMType == 14) {
            msgSubType = AppConfig.getInstance().isS3TransformEnabled() ? 94 : 5;
        } else if (groupIMType == 15) {
            msgSubType = AppConfig.getInstance().isS3TransformEnabled() ? 92 : 6;
        } else if (groupIMType != 11) {
            DebugLogger.logBoolean("unknown gorupIm type " + groupIMType, true);
            msgSubType = 11;
        }
        return msgSubType;
    }
}
