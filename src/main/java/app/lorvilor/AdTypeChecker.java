/*
 * Decides from a fixed set of integer ad types whether a type is supported, returning false for
 * each listed value and true for every other value.
 */
package app.lorvilor;

public class AdTypeChecker {

    // ad types listed here are disabled
    public static boolean isSupportedAdType(int adType) {
        // The checks run in order and the first match returns false. Any value not listed returns
        // true, including negatives and values such as 5, 8 or 18. Types 5 and 18 are the provider
        // types that AarkiOfferProvider and GrowMobileOfferProvider set on their offers.
        if (0 == adType) {
            return false;
        }
        if (1 == adType) {
            return false;
        }
        if (3 == adType) {
            return false;
        }
        if (4 == adType) {
            return false;
        }
        if (7 == adType) {
            return false;
        }
        if (11 == adType) {
            return false;
        }
        if (12 == adType) {
            return false;
        }
        if (13 == adType) {
            return false;
        }
        if (14 == adType) {
            return false;
        }
        if (15 == adType) {
            return false;
        }
        if (17 == adType) {
            return false;
        }
        if (20 == adType) {
            return false;
        }
        if (21 == adType) {
            return false;
        }
        if (22 == adType) {
            return false;
        }
        if (24 == adType) {
            return false;
        }
        if (22 == adType) {
            return false;
        }
        if (26 == adType) {
            return false;
        }
        if (27 == adType) {
            return false;
        }
        if (28 == adType) {
            return false;
        }
        if (31 == adType) {
            return false;
        }
        if (33 == adType) {
            return false;
        }
        if (36 == adType) {
            return false;
        }
        return true;
    }
}
