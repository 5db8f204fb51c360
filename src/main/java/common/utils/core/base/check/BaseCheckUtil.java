package common.utils.core.base.check;

/**
 * Null check that fails fast with a NullPointerException.
 */
public class BaseCheckUtil {

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
