package ui.adapter.base;

/**
 * These fields are not final, so any code can reassign them.
 */
public class AppConstants {
    public static String PLATFORM_NAME = "Android";
    public static String PACKAGE_NAME = "com.telos.app.im";
}
