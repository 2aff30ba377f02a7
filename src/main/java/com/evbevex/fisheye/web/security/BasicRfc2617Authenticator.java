package com.evbevex.fisheye.web.security;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;

/**
 * Reads the user name and password of HTTP basic authentication (RFC 2617) from a request's
 * Authorization header.
 */
public class BasicRfc2617Authenticator {
    /**
     * These keep the values from the last call that returned true; a false return does not clear
     * them.
     */
    private String mUsername;
    private String mPassword;

    /**
     * @return true if the request carries basic credentials; they are then kept for getUsername
     *         and getPassword
     */
    public boolean containsUsernamePassword(HttpServletRequest request) {
        String header = request.getHeader("Authorization");
        // The scheme name is matched in any case, so "basic " and "BASIC " are both accepted.
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return false;
        }
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(header.substring(6).trim()), "UTF-8");
        } catch (IllegalArgumentException e) {
            return false;
        } catch (UnsupportedEncodingException e) {
            return false;
        }
        // Splits at the first colon so the password may contain colons: "a:b:c" gives user "a" and
        // password "b:c".
        int colon = decoded.indexOf(':');
        if (colon < 0) {
            return false;
        }
        mUsername = decoded.substring(0, colon);
        mPassword = decoded.substring(colon + 1);
        return true;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPassword() {
        return mPassword;
    }
}
