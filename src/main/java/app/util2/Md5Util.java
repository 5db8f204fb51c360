/*
 * Hashes a string with MD5 and returns the first 16 hex characters, which cover 8 of the 16 digest
 * bytes; a null input throws NullPointerException.
 */
package app.util2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String md5Short(String str) throws NoSuchAlgorithmException {
        MessageDigest instance = MessageDigest.getInstance("MD5");
        // getBytes uses the platform default charset, so non-ASCII text gives bytes that depend on
        // that charset.
        instance.update(str.getBytes());
        byte[] digest = instance.digest();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            // Masking with 255 makes each byte non-negative, and a one-digit result gets a leading
            // zero, e.g. 0x0A becomes "0a"; every byte therefore takes exactly two characters,
            // which makes the cut at 16 fall on a byte boundary.
            String hexString = Integer.toHexString(digest[i] & 255);
            if (hexString.length() == 1) {
                stringBuffer.append("0");
                stringBuffer.append(hexString);
            } else {
                stringBuffer.append(hexString);
            }
        }
        return stringBuffer.toString().substring(0, 16);
    }
}
