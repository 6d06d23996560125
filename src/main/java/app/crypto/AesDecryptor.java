/*
 * Decrypts Base64 text with AES in CBC mode and PKCS5 padding, and returns the plaintext as UTF-8;
 * every failure surfaces as the original exception, thrown unchecked.
 */
package app.crypto;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {

    public static AesDecryptor instance;

    public String decrypt(String message, String key, String vector) {
        try {
            // The key's ASCII bytes must number 16, 24 or 32 for AES, or cipher.init throws.
            byte[] bytesKey = key.getBytes("ASCII");
            SecretKeySpec aes = new SecretKeySpec(bytesKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // CBC needs a 16-byte vector, and these bytes come from the platform default charset.
            IvParameterSpec iv = new IvParameterSpec(vector.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, aes, iv);
            byte[] bytes = Base64.decode(message, Base64.DEFAULT);
            byte[] ciphertext = cipher.doFinal(bytes);
            return new String(ciphertext, "utf-8");
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
