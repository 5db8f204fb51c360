package i.a.a.a.crypto;

import android.util.Base64;

/**
 *
 * BASE64编码解码工具包
 *
 */
public class Base64Util
{

    /**
     * BASE64解码
     * @param key
     * @return
     * @throws Exception
     */
    public static byte[] decodeBase64(String key) throws Exception
    {
        // DEFAULT accepts input with line breaks. Malformed Base64 throws
        // IllegalArgumentException.
        return Base64.decode(key, Base64.DEFAULT);
    }

    /**
     * BASE64编码
     * @param key
     * @return
     */
    public static String encodeBase64(byte[] key)
    {
        // NO_WRAP gives one line with no line terminators.
        return Base64.encodeToString(key, Base64.NO_WRAP);
    }
}
