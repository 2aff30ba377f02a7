package com.evbevex.fisheye.web.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encodes text for use in paths, query strings and cookie values: as URLEncoder, except that
 * a space becomes %20 (not '+') and '/' is kept, so an encoded repository path stays a path.
 */
public class FishEyeURLEncoder {

    public static String encode(String s) {
        try {
            return encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not reached.
            throw new IllegalStateException(e);
        }
    }

    public static String encode(String s, String enc) throws UnsupportedEncodingException {
        // "a b/c+d" becomes "a%20b/c%2Bd": a literal '+' is already %2B, so only spaces become
        // %20.
        return URLEncoder.encode(s, enc).replace("+", "%20").replace("%2F", "/");
    }
}
