package app.util;

import app.settings.AppConstants;
import me.elrania.app.im.datatype.enums.DTActivityType;

public class CallConfig {
    public static String baseDir = AppConstants.getCreditsHelpUrl; // 下载基础目录
    public static final String tempDir = AppConstants.tempDir; // 临时文件目录

    public static int maxRetryCount = 10;          // 最大重试次数
    /**
     * 1024 * 1024 = 1,048,576 bytes.
     */
    public static long maxFileSize = 1024 * 1024;   // 缓存文件大小上限（字节）
    public static int connectTimeoutMs = 15000;     // 连接超时时间（毫秒）
    public static int readTimeoutMs = 10000;        // 读取超时时间（毫秒）
    public static int requestTimeout = 15000;
    /**
     * 80 * 1024 * 1024 = 83,886,080. This is computed in int arithmetic before widening to long.
     * It fits, but larger factors would need an L suffix.
     */
    public static long maxCacheSize = 80 * 1024 * 1024; // 总缓存空间上限（字节）

    public static boolean enabledFlag = false;
    public static boolean debugFlag = false;
    public static int state = 0;
    public static int count = 0;
    public static float ratio = 0;
    public static DTActivityType activityType ;
    public static byte[] dataBuffer;
    public static int offset = 0;
    public static int mode = 0;
    public static int videoWidth = 640;
    public static int videoHeight = 480;
    public static int facebookContactCount = 0;
}
