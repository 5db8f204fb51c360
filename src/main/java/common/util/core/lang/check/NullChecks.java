package common.util.core.lang.check;

/**
 * Null checks that fail fast with a NullPointerException.
 */
public class NullChecks {

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkNotNullWithMessage(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }
}
