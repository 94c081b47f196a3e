/*
 * A thin wrapper over java.util.Base64 that encodes to a String and decodes from bytes.
 */
package com.jalteto.vue.util;

import java.nio.charset.StandardCharsets;

public class Base64 {

    public static String encodeBase64(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * 解码，忽略换行（android.util.Base64.DEFAULT 编码时会换行）
     */
    public static byte[] decodeBase64(byte[] data) {
        // The MIME decoder ignores line separators and other characters outside the Base64
        // alphabet, and trim drops whitespace at either end.
        return java.util.Base64.getMimeDecoder().decode(new String(data, StandardCharsets.US_ASCII).trim());
    }
}
