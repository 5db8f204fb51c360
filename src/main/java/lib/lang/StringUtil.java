package lib.lang;

/**
 * String checks.
 */
public class StringUtil {

    /** True for null and for "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
