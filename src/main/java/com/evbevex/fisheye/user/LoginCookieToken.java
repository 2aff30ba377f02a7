/*
 * Holds a persistent-login cookie's username, login id and random part, and converts it to and
 * from the text "username:loginId:rnd".
 */
package com.evbevex.fisheye.user;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Responsible for containing the data packed into a cookie that denotes a login
 * session which is being persisted for future sessions.
 */
public class LoginCookieToken {

    private final long loginId;
    private final String username;
    protected String rnd;
    /**
     * The username may not contain ':' and the id must be digits, but the rest may contain colons:
     * "alice:42:x:y" gives alice, 42, "x:y".
     */
    private static final Pattern DECODER = Pattern.compile("^([^:]+):(\\d+):(.+)");

    public LoginCookieToken(long loginId, String username, String rnd) {
        this.loginId = loginId;
        this.username = username;
        this.rnd = rnd;
    }

    public long getLoginId() {
        return loginId;
    }

    public String getUsername() {
        return username;
    }

    public String getRnd() {
        return rnd;
    }

    public String encode() {
        return username + ":" + loginId + ":" + rnd;
    }

    public static LoginCookieToken decode(String value) {
        Matcher matcher = DECODER.matcher(value);
        if (matcher.matches()) {
            // Text that does not match yields null; a digit run too long for a long makes
            // Long.parseLong throw NumberFormatException.
            return new LoginCookieToken(Long.parseLong(matcher.group(2)), matcher.group(1), matcher.group(3));
        }
        return null;
    }


}
