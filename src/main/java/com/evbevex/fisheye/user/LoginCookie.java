package com.evbevex.fisheye.user;

import javax.servlet.http.HttpServletRequest;

/**
 * A stored login token (see LoginEAV). Type 1 is remember-me, type 2 a pre-cooked URL that logs
 * in only requests for its url (or anything below it when recursiveUrl is set).
 */
public class LoginCookie extends LoginCookieToken {

    private final long createDate;
    private final int type;
    private final String url;
    private final boolean recursiveUrl;

    public LoginCookie(long loginId, String username, String rnd, long createDate, int type) {
        this(loginId, username, rnd, createDate, type, null, false);
    }

    public LoginCookie(long loginId, String username, String rnd, long createDate, int type, String url, boolean recursiveUrl) {
        super(loginId, username, rnd);
        this.createDate = createDate;
        this.type = type;
        this.url = url;
        this.recursiveUrl = recursiveUrl;
    }

    public long getCreateDate() {
        return createDate;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public boolean isRecursiveUrl() {
        return recursiveUrl;
    }

    public void setRnd(String rnd) {
        this.rnd = rnd;
    }

    /**
     * The given token must carry this cookie's random part; a pre-cooked cookie must also be used
     * on its url (the request URI below the context path).
     */
    public boolean matches(LoginCookieToken given, HttpServletRequest req) {
        // A null rnd matches nothing, not even a null given value.
        if (rnd == null || !rnd.equals(given.getRnd())) return false;
        if (type != 2) return true;
        if (url == null) return false;
        String uri = req.getRequestURI().substring(req.getContextPath().length());
        if (!recursiveUrl) return uri.equals(url);
        // Dot segments are refused so that a path such as "/x/../y" cannot pass the prefix test
        // and reach outside url. Encoded dots and ";" parameters are stripped first, so "%2E%2E;a"
        // counts as "..".
        if (hasDotSegment(uri)) return false;
        // The prefix always ends in "/": for url "/browse/x", "/browse/x/a" matches but
        // "/browse/xy" does not.
        return uri.equals(url) || uri.startsWith(url.endsWith("/") ? url : url + "/");
    }

    /**
     * The -1 limit keeps trailing empty segments.
     */
    private static boolean hasDotSegment(String uri) {
        for (String seg : uri.split("/", -1)) {
            int semi = seg.indexOf(';');
            String s = (semi >= 0 ? seg.substring(0, semi) : seg).replace("%2e", ".").replace("%2E", ".");
            if (s.equals(".") || s.equals("..")) return true;
        }
        return false;
    }
}
