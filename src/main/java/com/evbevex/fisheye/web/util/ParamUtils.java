package com.evbevex.fisheye.web.util;

import com.evbevex.fisheye.util.Interval;

import java.awt.Dimension;

import javax.servlet.http.HttpServletRequest;

public class ParamUtils {

    /**
     * Also returns def for null, since parseInt throws NumberFormatException on null.
     */
    public static int parseInt(String str, int def) {
        try {
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static Integer parseInteger(String str, Integer def) {
        try {
            return Integer.valueOf(str);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /**
     * Null is checked first so it yields def without constructing an Interval.
     */
    public static Interval parseSpan(String str,Interval def) {
        if (str==null) return def;
        try {
            return new Interval(str);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // Upper bound on a requested chart side
    public static final int MAX_CHART_SIDE = 4096;

    /**
     * A missing, non-numeric, zero or negative "w" or "h" parameter keeps the given default for
     * that side only; a larger one than MAX_CHART_SIDE is cut to it.
     */
    public static Dimension getDimension(HttpServletRequest req, int w, int h) {
        int rw = parseInt(req.getParameter("w"), w);
        int rh = parseInt(req.getParameter("h"), h);
        return new Dimension(rw <= 0 ? w : Math.min(rw, MAX_CHART_SIDE), rh <= 0 ? h : Math.min(rh, MAX_CHART_SIDE));
    }
}
