/*
 * Decrypts a byte array with AES in CBC mode under the given key and a 16-byte IV of zeros, first
 * with no padding removal and, if that throws BadPaddingException, again with PKCS5 padding
 * removal.
 */
package app.call.recording;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import me.syvovik.app.im.log.TZLog;

// AES解密器
public class AesDecryptor {
  public static byte[] decrypt(byte[] key, byte[] src) throws Exception {
    SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");

    byte[] iv = new byte[16];
    for (int i = 0; i < 16; ++i) {
      iv[i] = 0;
    }

    IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
    try {
      Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
      cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
      return cipher.doFinal(src);
    } catch (BadPaddingException e) {
      TZLog.e("CallRecording", "decrypt no padding mode failed try padding mode");
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivParameterSpec);
      return cipher.doFinal(src);
    }
  }
}
