/*
 * Base64-decodes the text, XORs it with the UTF-8 key repeated cyclically (with a 3-byte key,
 * index 4 uses key index 1) and reads the result as UTF-8; on any exception the input is returned
 * unchanged.
 */
package i.a.a.a.crypto;

public final class XorDecoder {

    public static String xorDecode(String encoded, String xorMsg) {
        try {
            byte[] demod = Base64Util.decodeBase64(encoded);
            byte[] doverrun = xorMsg.getBytes("UTF-8");
            int dskip = 0;
            for (int i = dskip; i < demod.length; i++) {
                demod[i] ^= doverrun[i % doverrun.length];
            }
            String resultStr = new String(demod, "UTF-8");
            return resultStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encoded;
    }
}
