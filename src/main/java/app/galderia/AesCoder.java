package app.galderia;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the phone numbers in a private number's block and white lists, which travel encrypted
 * between the app and the service. Encrypted data is carried as Base64 text.
 */
public class AesCoder {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * The key shared with the service for these lists (16 bytes, AES-128).
     */
    public static String key = "GaldeRiaFilterKy";

    public static String encrypt(byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
        return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
    }

    public static byte[] decrypt(String base64Data, String key) throws Exception {
        if (base64Data == null || base64Data.isEmpty()) {
            return null;
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
        return cipher.doFinal(Base64.decode(base64Data, Base64.NO_WRAP));
    }

    private static SecretKeySpec keySpec(String key) {
        byte[] raw = new byte[16];
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, raw, 0, Math.min(bytes.length, raw.length));
        return new SecretKeySpec(raw, "AES");
    }
}
