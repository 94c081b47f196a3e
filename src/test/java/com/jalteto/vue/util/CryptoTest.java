/*
 * Pins the crypto helpers to fixed results: Des3 round trips under several key strings, the local
 * Base64 codec against RFC-style padding and Android's line-wrapped output, and MD5 plus HMAC-MD5
 * as hex and Base64 text.
 */
package com.jalteto.vue.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.jalteto.vue.linecheck.LineCheckPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

    @Test
    public void des3RoundTripsWithEachKeyLengthAndRefusesAWrongKey() {
        byte[] plain = "aseq_id=120&tid=3&chan_code=x".getBytes(StandardCharsets.UTF_8);
        Des3 des3 = new Des3();
        // One Des3 instance is rekeyed on every pass, so setKey must fully replace the previous
        // key; the 29-byte input must come out as whole 8-byte blocks, so 32 bytes or more.
        for (String key : new String[]{"1.765929", "YOUR_DOMAIN_KEY", "YOUR_VERSION_KEY"}) {
            des3.setKey(key);
            byte[] encrypted = des3.encrypt(plain);
            assertEquals(0, encrypted.length % 8);
            assertArrayEquals(plain, des3.decrypt(encrypted));
        }
        des3.setKey("YOUR_VERSION_KEY");
        byte[] encrypted = des3.encrypt(plain);
        des3.setKey("OTHER_VERSION_KY");
        // Decrypting under a different key of the same length must fail with IllegalStateException
        // instead of returning wrong bytes.
        assertThrows(IllegalStateException.class, () -> des3.decrypt(encrypted));
    }

    @Test
    public void base64FollowsRfc4648AndReadsWrappedInput() {
        assertEquals("Zm9vYmFy", Base64.encodeBase64("foobar".getBytes()));
        // "foob" is 4 bytes, one byte past a full 3-byte group, so the last group carries two '='
        // pad characters.
        assertEquals("Zm9vYg==", Base64.encodeBase64("foob".getBytes()));
        // Android's DEFAULT flag inserts line breaks every 76 characters; 100 bytes encode to 136
        // characters, so decodeBase64 must skip the newline to get the zeros back.
        byte[] wrapped = android.util.Base64.encode(new byte[100], android.util.Base64.DEFAULT);
        assertArrayEquals(new byte[100], Base64.decodeBase64(wrapped));
    }

    @Test
    public void md5AndHmacMd5MatchPublishedVectors() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.getStringMD5("abc"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", LineCheckPresenter.md5("abc"));
        // An empty input yields an empty string, not the digest of zero bytes.
        assertEquals("", LineCheckPresenter.md5(""));
        // RFC 2104 test vector
        assertEquals("750c783e6ab0b503eaa86e310a5db738",
                LineCheckPresenter.getHmacMd5Str("what do ya want for nothing?", "Jefe"));
        // getHmacMd5Str2 returns the same 16-byte digest as the hex form, written as Base64.
        assertEquals("dQx4PmqwtQPqqG4xCl23OA==",
                LineCheckPresenter.getHmacMd5Str2("what do ya want for nothing?", "Jefe"));
    }
}
