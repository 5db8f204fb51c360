package lib.util.crypto.aes.core;

/**
 * Input checks for values handed to an ad SDK as identifiers.
 */
public class AesCipher {

    /**
     * Returns the value; a null value is refused.
     */
    public static String validate(String value) {
        if (value == null) {
            throw new NullPointerException("value can not be null");
        }
        return value;
    }
}
