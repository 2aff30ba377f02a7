package com.evbevex.fisheye.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex strings.
 */
public class MD5 {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * The MD5 of the UTF-8 bytes of s, as 32 hex digits.
     */
    public static String hash(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return hexEncode(md.digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hexEncode(byte[] b) {
        char[] out = new char[b.length * 2];
        for (int i = 0; i < b.length; i++) {
            out[2 * i] = HEX[(b[i] >> 4) & 0xf];
            out[2 * i + 1] = HEX[b[i] & 0xf];
        }
        return new String(out);
    }
}
