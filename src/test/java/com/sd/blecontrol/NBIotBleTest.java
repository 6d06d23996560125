/*
 * The tests check what NBIotBle.init sends to the scope server and that the refusal grants no
 * permission. They also check AesDecryptor against a ciphertext made with the platform's AES.
 */
package com.sd.blecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.crypto.AesDecryptor;
import app.http.ScopeQueryTask;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.ScopeServerStandIn;

/** The scope query against the refusing licence stand-in, and the decryption behind that check. */
@RunWith(RobolectricTestRunner.class)
public class NBIotBleTest {

    @Test
    public void scopeQueryCarriesItsFieldsAndARefusalGrantsNoPermission() throws Exception {
        try (ScopeServerStandIn server = new ScopeServerStandIn()) {
            // The URL is set before init, because init sends the query.
            ScopeQueryTask.url = server.url();
            NBIotBle.getInstance().init("sdk-secret", "OP-7", true);
            // The loop polls every 50 ms for up to 10 seconds, since the reply arrives on the
            // server's thread rather than through the looper.
            for (int i = 0; i < 200 && ShadowLog.getLogsForTag("Ble").isEmpty(); i++) {
                Thread.sleep(50);
            }
            assertEquals(1, ShadowLog.getLogsForTag("Ble").size());
            JSONObject query = new JSONObject(server.lastQuery);
            assertEquals("OP-7", query.getString("operatorCode"));
            assertEquals("sdk-secret", query.getString("bleSdkSecret"));
            // Only the presence of nonce is checked, not its value.
            assertTrue(query.has("nonce"));
            // 0x15 is the lock command code.
            assertFalse(NBIotBle.getInstance().hasPermission(0x15));
        }
    }

    @Test
    public void aesDecryptorDecryptsWhatItsKeyAndVectorEncrypted() throws Exception {
        String key = "0123456789abcdef";
        String vector = "fedcba9876543210";
        // This uses AES-128 in CBC mode with PKCS5 padding, with the key and IV taken from the 16
        // ASCII bytes of each string, and the result is Base64-encoded. The plaintext's scope list
        // holds 21, which is 0x15.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec(vector.getBytes(StandardCharsets.US_ASCII)));
        String message = Base64.getEncoder().encodeToString(cipher.doFinal("{\"scope\":[21]}".getBytes(StandardCharsets.UTF_8)));
        // decrypt takes the Base64 text first, then the key and then the vector.
        assertEquals("{\"scope\":[21]}", new AesDecryptor().decrypt(message, key, vector));
    }
}
