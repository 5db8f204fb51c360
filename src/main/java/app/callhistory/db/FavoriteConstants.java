/*
 * Holds two static int values: defaultVersion is one, initialVersion zero.
 */
package app.callhistory.db;

public class FavoriteConstants {
    public static int initialVersion;
    public static int defaultVersion = 1;
}
