package app.util;

/**
 * Addresses of the service's web pages that the app opens in its web view.
 */
public class UrlConfig {

    /** The page explaining expiring credits, opened from the credits-expire reminder. */
    public static String creditsExpireUrl = "http://app.example/credits/expire";
}
