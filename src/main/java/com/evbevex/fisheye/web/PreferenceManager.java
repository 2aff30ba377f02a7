/*
 * Loads and saves per-user display preferences held in a CookiePreferences object. Loading tries
 * the logged-in user's stored profile first, then the preference cookie, then defaults, and stores
 * the result as a request attribute so later calls in the same request reuse it. doFilter applies
 * request parameters prefixed with '@' to that object, and if it reports a change, writeCookie
 * sends the cookie and copies the same string into the user's profile.
 */
package com.evbevex.fisheye.web;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.user.UserManager;

import java.util.Enumeration;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PreferenceManager {

    private static final String PREF_COOKIE_NAME = "crucibleprefs1";
    private static final String ATTRIBUTE_NAME = "userPrefs";
    /**
     * Seconds for Cookie.setMaxAge: 60*60*24*365 = 31,536,000.
     */
    private static final int COOKIE_AGE = 60 * 60 * 24 * 365; // 1 year approx.


    public static CookiePreferences getPreferences(HttpServletRequest req) {
        // The request attribute is a per-request cache that loadUserPreference fills.
        CookiePreferences prefs = (CookiePreferences) req.getAttribute(ATTRIBUTE_NAME);
        if (prefs == null) {
            prefs = loadUserPreference(req);
        }
        return prefs;
    }

    /**
     * Always stores its result under the request attribute, replacing any earlier value.
     */
    public static CookiePreferences loadUserPreference(HttpServletRequest req) {
        CookiePreferences prefs = null;

        // 1. Try the DB
        UserManager um = AppConfig.getsConfig().getUserManager();
        UserLogin user = um.getCurrentUser(req);
        if (user != null) {
            try {
                UserProfile prof = AppConfig.getsConfig().getUserProfileManager().getProfile(user.getUsername());
                if (prof != null) {
                    prefs = CookiePreferences.fromString(prof.getCookiePrefs());
                }
            } catch (DbException e) {
                // A database failure leaves prefs null, so the cookie is tried next.
                Logs.APP_LOG.warn("error reading profile from database", e);
            }
        }

        // 2. Try from cookie
        if (prefs == null) {
            Cookie[] cookies = req.getCookies();
            if (cookies != null) {
                for (Cookie cookie : cookies) {
                    if (PREF_COOKIE_NAME.equals(cookie.getName())) {
                        prefs = CookiePreferences.fromCookie(cookie);
                        break;
                    }
                }
            }
        }

        // 3 return preference or default
        if (prefs == null) {
            // Defaults apply when the user is anonymous or has no stored profile preferences and
            // no cookie named crucibleprefs1 was sent.
            prefs = new CookiePreferences();
        }
        req.setAttribute(ATTRIBUTE_NAME, prefs);
        return prefs;
    }

    public static void doFilter(HttpServletRequest req, HttpServletResponse resp) {
        CookiePreferences up = getPreferences(req);
        Enumeration pnames = req.getParameterNames();
        while (pnames.hasMoreElements()) {
            String param = (String) pnames.nextElement();
            // Example: a parameter '@hideDeletedFiles=Y' sets preference 'hideDeletedFiles' to
            // 'Y'; parameters without the '@' prefix are ignored.
            if (param.startsWith("@")) {
                String val = req.getParameter(param);
                up.setValue(param.substring(1), val);
            }
        }
        if (up.isChanged()) {
            writeCookie(up, req, resp);
        }
    }

    public static void touchCookie(HttpServletRequest req, HttpServletResponse resp) {
        writeCookie(getPreferences(req), req, resp);
    }

    private static void writeCookie(CookiePreferences cp, HttpServletRequest req, HttpServletResponse resp) {
        String val = cp.asCookieValue();
        // Save it to a cookie
        Cookie cookie = makeCookie(req, val);
        // An empty serialized value gets max age 0 so the browser drops the cookie; this overrides
        // the one-year age set in makeCookie.
        if (val.length() == 0) {
            cookie.setMaxAge(0); // expires immed
        }
        resp.addCookie(cookie);

        // Save it to the DB
        UserManager um = AppConfig.getsConfig().getUserManager();
        UserLogin user = um.getCurrentUser(req);
        if (user != null) {
            try {
                UserProfile prof = AppConfig.getsConfig().getUserProfileManager().getProfile(user.getUsername());
                // Only an existing profile is updated; no profile is created here.
                if (prof != null) {
                    prof.setCookiePrefs(val);
                    AppConfig.getsConfig().getUserProfileManager().setProfile(user.getUsername(), prof);
                }
            } catch (DbException e) {
                Logs.APP_LOG.warn("error writing profile to database", e);
            }
        }
    }

    private static Cookie makeCookie(HttpServletRequest req, String val) {
        Cookie cookie = new Cookie(PREF_COOKIE_NAME, val);
        String ctxPath = req.getContextPath();
        // An empty context path, meaning the app is served at the root, becomes '/' so the cookie
        // path covers the whole site.
        if (ctxPath.length() == 0) {
            ctxPath = "/";
        }
        cookie.setPath(ctxPath);
        cookie.setMaxAge(COOKIE_AGE);
        Logs.APP_LOG.debug("adding cookie " + ctxPath + " str=" + cookie.getValue());
        return cookie;
    }
}
