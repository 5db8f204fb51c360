/*
 * Static, process-wide holders filled by AdRewardManager.Builder. Only DEVELOP_MODE is volatile
 * and starts true; the strings stay null until a setter writes them.
 */
package me.elrania.ad.mylibrary;

public class DTConstant {
    /**
     * 是否是开发模式
     */
    public static volatile boolean DEVELOP_MODE = true;

    /**
     * 用户的ID
     */
    public static String USER_ID;

    /**
     * 设备的ID
     */
    public static String DEVICE_ID;

    /**
     * 用户的TOKEN
     */
    public static String TOKEN;

    /**
     * 用户的IP
     */
    public static String IP;

    /**
     * 设备所在国家码
     */
    public static String COUNTRY_CODE_ID;
}
