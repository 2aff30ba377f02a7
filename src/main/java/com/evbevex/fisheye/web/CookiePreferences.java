/*
 * Reads and writes a user's display preferences kept in one URL-encoded cookie of
 * semicolon-separated shortName=value pairs, plus a "D" entry holding a millisecond timestamp. A
 * static table of Pref entries links each long preference name to its short cookie name and
 * default value. Only values that differ from their default are stored, in mCustomPrefs, and
 * getMap lays them over the defaults. Parsing marks the object changed when the cookie held
 * entries it would not write back, and setValue always marks it changed, so callers check
 * isChanged before sending asCookieValue back to the browser.
 */
package com.evbevex.fisheye.web;

import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.web.util.FishEyeURLEncoder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;

public class CookiePreferences {
    /**
     * Names the timestamp entry; it is not in the Pref table, so the parser checks for it before
     * looking up preferences.
     */
    private static final String LAST_MODIFIED_KEY = "D";
    private static final String COOKIE_PREF_DELIM = ";";

    //general prefs
    static class Pref {
        /**
         * name is the key used by getPreference and getMap; cookieName is the shorter key written
         * into the cookie.
         */
        final String name, cookieName;
        final String defaultValue;

        public Pref(String name, String cookieName, String defaultValue) {
            this.name = name;
            this.cookieName = cookieName;
            this.defaultValue = defaultValue;
        }
    }

    private static final Pref SHOW_LINE_HISTORY = new Pref("showLineHistory", "slh", "Y");
    // diffColour = use old diff colours? (colors: 1 = old else new)
    // diffMode = side by side or unified (mode: u = unified, y = side by side)
    // diffWrap = wrapping for side by side (wrap: h = hard, s = soft)

    private static final String DIFFMODE = "diffMode";
    private static final String DIFFWRAP = "diffWrap";

    // possible values for diff mode
    private static final String DIFFMODE_UNIFIED = "u";
    private static final String DIFFMODE_SIDEBYSIDE = "y";

    // possible values for diff wrapping
    private static final String DIFFWRAP_HARD = "h";
    private static final String DIFFWRAP_SOFT = "s";

    // back to the colours

    private static final String DIFFCOLOUR = "diffColour";

    private static final String DIFFCOLOUR_OLD = "1";
    private static final String DIFFCOLOUR_NEW = "2";

    /**
     * The static block keys maps by both name and cookieName, so each must be unique or a later
     * entry replaces an earlier mapping.
     */
    private static final Pref ALL_PREFS[] = {
            new Pref("longTagList", "ltl", "M"),
            new Pref("showFileHistImage", "sfhi", "Y"),
            new Pref("showAuthorChart", "sac", "Y"),
            new Pref("showQuickRecent", "sqr", "Y"),//quick links recently modified files
            new Pref("annotateMode", "annm", "age"),
            new Pref("dirListOrder", "dlo", "p"),// (L)ast commit first, (F)irst commit first, (P)ath order
            new Pref("csShowDiffs", "csSD", "false"),
            new Pref("csTruncateDiffs", "csTD", "true"),
            new Pref("hideHiddenDirectories", "hhd", "Y"),
            new Pref("hideEmptyDirectories", "hed", "N"),
            new Pref("hideDeletedFiles", "hdf", "N"),
            new Pref("viewMode", "hvm", "p"),
            new Pref("diffColour", "dc", DIFFCOLOUR_NEW),
            new Pref("diffMode", "dm", DIFFMODE_UNIFIED),// u = unified view mode
            new Pref("diffWrap", "dw", DIFFWRAP_HARD),
            SHOW_LINE_HISTORY,
    };

    /**
     * Reverse lookup used while parsing; PREF_MAP serves defaults and cookie names, and
     * DEFAULT_PREFS is the base of every merged map.
     */
    private static final Map CNAME_TO_PNAME = new HashMap();
    private static final Map PREF_MAP = new HashMap();

    private static final Map DEFAULT_PREFS = new HashMap();

    static {
        for (int i = 0; i < ALL_PREFS.length; i++) {
            Pref pref = ALL_PREFS[i];
            CNAME_TO_PNAME.put(pref.cookieName, pref.name);
            PREF_MAP.put(pref.name, pref);
            DEFAULT_PREFS.put(pref.name, pref.defaultValue);
        }
    }

    /**
     * Set when the parsed cookie differs from what asCookieValue would produce, or after any
     * setValue.
     */
    private boolean mChanged = false; //has the value been changed

    private Map defaultPrefs = DEFAULT_PREFS;
    /**
     * Holds only non-default values and is created on first need; null means every preference is
     * at its default.
     */
    private Map mCustomPrefs = null;
    /**
     * Cached merge of defaults and custom values; each setValueImpl clears it.
     */
    private Map mMapValue = null;
    /**
     * Null for the no-argument constructor or a blank cookie, otherwise the parsed "D" value, or
     * the parse time when something was dropped.
     */
    private Long mLastModified = null;//the last modified time

    public static CookiePreferences fromCookie(Cookie cookie) {
        return new CookiePreferences(cookie);
    }

    public static CookiePreferences fromString(String cookieStr) {
        return new CookiePreferences(cookieStr);
    }

    public static void toDb(UserLogin user, CookiePreferences up) {
    }

    private CookiePreferences(Cookie cookie) {
        this(cookie.getValue());
    }

    private CookiePreferences(String cookieStr) {
        // A blank string leaves every preference at its default, unchanged, with no timestamp.
        if (cookieStr.trim().length() == 0) return;
        try {
            // asCookieValue URL-encodes the whole string, so it is decoded before splitting; if
            // decoding throws, the raw text is parsed.
            cookieStr = URLDecoder.decode(cookieStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logs.APP_LOG.debug("UTF-8 not supported. " + e);
        }
        // StringTokenizer skips empty tokens, so ";;" or a trailing ";" adds nothing.
        StringTokenizer toks = new StringTokenizer(cookieStr, COOKIE_PREF_DELIM, false);
        while (toks.hasMoreTokens()) {
            String tok = toks.nextToken();
            int i = tok.indexOf('=');
            // Catches tokens without "=" (i is -1) or with an empty name (i is 0), such as "slh"
            // or "=Y"; dropping them changes the cookie.
            if (i < 1) {
                mChanged = true;
                continue;//drop this entry
            }
            String cname = tok.substring(0, i);
            // For "slh=N", i is 3 and the length is 5, so j is min(4, 4) = 4 and val is "N".
            int j = Math.min(i + 1, tok.length() - 1);
            String val = tok.substring(j, tok.length());
            if (cname.equals(LAST_MODIFIED_KEY)) {
                try {
                    // A bad number leaves mLastModified unset; it can still be set to the current
                    // time below.
                    mLastModified = Long.valueOf(val);
                } catch (NumberFormatException e) {
                    // don't care
                    Logs.APP_LOG.warn("funny date value: " + val);
                }
            } else {
                String pname = cnameToPname(cname);
                if (pname == null) {
                    // Unknown short names are dropped, so the rewritten cookie will differ.
                    mChanged = true; //dump this preference
                    continue; //skip
                }

                // A stored value equal to its default need not be kept, so it counts as a change.
                if (setValueImpl(pname, val)) {
                    mChanged = true;
                }
            }
        }
        // The stored timestamp is kept unless parsing removed or dropped something.
        if (mChanged) {
            mLastModified = System.currentTimeMillis();
        }
    }

    public Long getLastModified() {
        return mLastModified;
    }

    public CookiePreferences() {
    }

    /**
     * Always stamps D with the current time, not mLastModified, then adds one cname=val per custom
     * value in HashMap order; a custom diffMode of "y" gives "D=<now>;dm=y" before encoding.
     */
    public String asCookieValue() {
        StringBuffer buf = new StringBuffer();
        buf.append(LAST_MODIFIED_KEY).append("=").append(System.currentTimeMillis());
        if (mCustomPrefs != null) {
            // The D entry always comes first, so every preference needs a leading delimiter.
            String sep = COOKIE_PREF_DELIM;
            Iterator i = mCustomPrefs.keySet().iterator();
            while (i.hasNext()) {
                String pname = (String) i.next();
                String val = (String) mCustomPrefs.get(pname);
                String cname = pnameToCname(pname);
                buf.append(sep);
                buf.append(cname).append("=").append(val);
                sep = COOKIE_PREF_DELIM;
            }
        }

        return FishEyeURLEncoder.encode(buf.toString());
    }

    /**
     * Callers receive the cached map itself, so changes made to it show up in later getPreference
     * calls until the next setValue.
     */
    public Map getMap() {
        if (mMapValue == null) {
            mMapValue = new HashMap(defaultPrefs);
            if (mCustomPrefs != null) {
                mMapValue.putAll(mCustomPrefs);
            }
        }
        return mMapValue;
    }

    /**
     * Known names give their default when unset; names outside the table give null unless set.
     */
    public String getPreference(String name) {
        return (String) getMap().get(name);
    }


    /**
     * Returns true when val equals the default, which removes the custom value, and false when it
     * is stored; val must be non-null, and names outside the table have default "".
     */
    private boolean setValueImpl(String pname, String val) {
        mMapValue = null;
        String def = getDefault(pname);
        if (val.equals(def)) {
            if (mCustomPrefs != null) {
                mCustomPrefs.remove(pname);
            }
            return true;//dirty
        }
        if (mCustomPrefs == null) {
            mCustomPrefs = new HashMap();
        }
        mCustomPrefs.put(pname, val);
        return false;//not-dirty
    }

    /**
     * Marks the object changed whatever setValueImpl returns, but leaves mLastModified untouched.
     */
    public void setValue(String param, String val) {
        setValueImpl(param, val);
        mChanged = true;
    }

    public boolean isChanged() {
        return mChanged;
    }

    /**
     * use the side by side view?
     */
    public boolean isSideBySide(){
        // diffMode defaults to "u", so this is false until it is set to "y".
        return DIFFMODE_SIDEBYSIDE.equals(getPreference(DIFFMODE));
    }

    /**
     * use wrapping, or horizontal scrolling (hard) for side by side view? 
     */
    public boolean isSoftWrap(){
        // diffWrap defaults to "h", so this is false until it is set to "s".
        return DIFFWRAP_SOFT.equals(getPreference(DIFFWRAP));
    }

    /**
     * use old diff colours or new ones?
     */
    public boolean isOldDiffColour(){
        // diffColour defaults to "2", so this is false until it is set to "1".
        return DIFFCOLOUR_OLD.equals(getPreference(DIFFCOLOUR));
    }

    private static String getDefault(String pname) {
        Pref pref = (Pref) PREF_MAP.get(pname);
        if (pref != null) {
            return pref.defaultValue;
        } else {
            return "";
        }
    }

    private static String cnameToPname(String cname) {
        return (String) CNAME_TO_PNAME.get(cname);
    }

    private String pnameToCname(String pname) {
        Pref pref = (Pref) PREF_MAP.get(pname);
        if (pref != null) {
            return pref.cookieName;
        } else {
            return "UNKNOWN"; //severy screwed up case
        }

    }
}
