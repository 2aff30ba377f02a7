package com.evbevex.fisheye.svn.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Decodes the %XX escapes of a Subversion URL path. Unlike java.net.URLDecoder, a '+' stays a '+'.
 */
public class SvnURLDecoder {
    public static String decode(String s, String enc) throws UnsupportedEncodingException {
        // Without a '%' the input comes back unchanged, and enc is never looked up.
        if (s.indexOf('%') < 0) {
            return s;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(s.length());
        StringBuilder result = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            // A '%' without two hex digits after it is copied literally.
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                // Adjacent escapes pile up as bytes and are decoded together, so multi-byte
                // characters such as %C3%A9 in UTF-8 come out as one character.
                bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 3;
            } else {
                // Pending bytes are decoded before the plain character, which keeps the output in
                // order.
                if (bytes.size() > 0) {
                    result.append(bytes.toString(enc));
                    bytes.reset();
                }
                result.append(c);
                i++;
            }
        }
        if (bytes.size() > 0) {
            result.append(bytes.toString(enc));
        }
        return result.toString();
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }
}
