package com.evbevex.util;

/**
 * Base64 encoding and decoding. Decoding skips characters outside the alphabet (line breaks,
 * spaces) and a trailing incomplete group.
 */
public class Base64 {

    public static byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }

    public static byte[] decode(String data) {
        StringBuilder sb = new StringBuilder(data.length());
        for (int i = 0; i < data.length(); i++) {
            char c = data.charAt(i);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '+' || c == '/') {
                sb.append(c);
            }
        }
        int len = sb.length();
        // A single leftover character holds fewer than 8 bits, so it is dropped. Of 5 kept
        // characters, only the first 4 are decoded. Two or three leftovers decode without padding.
        if (len % 4 == 1) len--;
        return java.util.Base64.getDecoder().decode(sb.substring(0, len));
    }
}
