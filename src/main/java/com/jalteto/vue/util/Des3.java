/*
 * A DESede cipher in ECB mode with PKCS5 padding. setKey must be called before encrypt or decrypt,
 * and each operation creates a new Cipher, so calls share no cipher state.
 */
package com.jalteto.vue.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES 加解密。密钥不足24字节时循环补足（8字节密钥即三段相同）。
 */
public class Des3 {
    private static final String ALGORITHM = "DESede/ECB/PKCS5Padding";
    /**
     * Null until setKey runs.
     */
    private SecretKeySpec key;

    public void setKey(String keyString) {
        byte[] raw = keyString.getBytes(StandardCharsets.UTF_8);
        byte[] keyBytes = new byte[24];
        // Repeats the key bytes up to 24. Example: an 8-byte key abcdefgh becomes abcdefgh three
        // times over, and a 30-byte key keeps only its first 24 bytes; an empty key throws
        // ArithmeticException because of the modulo by zero.
        for (int i = 0; i < keyBytes.length; i++) {
            keyBytes[i] = raw[i % raw.length];
        }
        key = new SecretKeySpec(keyBytes, "DESede");
    }

    public byte[] encrypt(byte[] plain) {
        return doFinal(Cipher.ENCRYPT_MODE, plain);
    }

    public byte[] decrypt(byte[] encrypted) {
        return doFinal(Cipher.DECRYPT_MODE, encrypted);
    }

    private byte[] doFinal(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance(ALGORITHM);
            cipher.init(mode, key);
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            // Checked crypto errors, including bad padding when decrypting, come out as an
            // unchecked IllegalStateException.
            throw new IllegalStateException("3DES failed", e);
        }
    }
}
