/*
 * Holds one user's display and notification preferences, with defaults, plus a nested map from rep
 * keys to author strings that round-trips through "rep:author,rep:author" text. The copy
 * constructors take every preference from another profile under a new username; UserProfileManager
 * uses them to build a user's profile from the default one.
 */
package com.evbevex.fisheye.web;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.ConfigUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class UserProfile {
    /**
     * Values stored in watchMode; isNightlyWatchMode tests for the second.
     */
    public static final int WATCH_INSTANT = 0;
    public static final int WATCH_NIGHTLY = 1;

    /**
     * Values stored in emailFormat; isHtmlEmailFormat tests for the second.
     */
    public static final int EMAIL_TEXT = 0;
    public static final int EMAIL_HTML = 1;

    private String username;
    private String timezone = null;      // 'null' means use default
    private String cookiePrefs = "";
    private int tabwidth = AppConfig.DEFAULT_TAB_WIDTH;
    private int watchMode = WATCH_INSTANT;
    private int emailFormat = EMAIL_HTML;
    private int changesetsPerPage = 30;
    private int maxFilesPerChangeset = 5;
    /**
     * An empty string parses to an empty mapping, so a new profile never holds null mappings.
     */
    private AuthorMappings authorMappings = AuthorMappings.fromString("");

    public static class AuthorMappings {
        /**
         * Raw map with rep names as String keys and author names as String values; the casts in
         * the getters rely on this.
         */
        private Map mappings;

        public AuthorMappings(Map mappings) {
            this.mappings = mappings;
        }

        public String getAuthorForRep(String rep) {
            return (String) mappings.get(rep);
        }

        public Set getMappedReps() {
            return mappings.keySet();
        }

        public void deleteMapping(String rep) {
            mappings.remove(rep);
        }

        @Override
        public String toString() {
            // Entries come out in HashMap iteration order, so the text's order is not fixed, but
            // fromString reads it back to the same map.
            StringBuffer result = new StringBuffer();
            String sep = "";
            for (Iterator keys = mappings.keySet().iterator(); keys.hasNext();) {
                String rep = (String) keys.next();
                String author = (String) mappings.get(rep);
                result.append(sep).append(rep).append(":").append(author);
                sep = ",";
            }

            return result.toString();
        }

        /**
         * Tokens without exactly one colon are skipped: "a:b,c,d:e:f" gives only {a=b}. A repeated
         * rep keeps the last author, and empty tokens from ",," are never returned by
         * StringTokenizer.
         */
        public static AuthorMappings fromString(String mapstring) {
            Map mappings = new HashMap();

            StringTokenizer toks = new StringTokenizer(mapstring, ",");
            while (toks.hasMoreTokens()) {
                String[] mapping = toks.nextToken().split(":");
                if (mapping.length == 2) {
                    mappings.put(mapping[0], mapping[1]);
                }
            }
            return new AuthorMappings(mappings);
        }

        public void addMapping(String rep, String author) {
            mappings.put(rep, author);
        }
    }

    public UserProfile() {
    }

    public UserProfile(String username) {
        this.username = username;
    }

    /**
     * Copies every preference except the username. The AuthorMappings object is assigned, not
     * rebuilt, so both profiles share one mapping.
     */
    public UserProfile(String username, UserProfile that) {
        this.username = username;
        timezone = that.timezone;
        tabwidth = that.tabwidth;
        watchMode = that.watchMode;
        emailFormat = that.emailFormat;
        cookiePrefs = that.cookiePrefs;
        authorMappings = that.authorMappings;
        changesetsPerPage = that.changesetsPerPage;
        maxFilesPerChangeset = that.maxFilesPerChangeset;
    }

    /**
     * Same as the two-argument form, keeping the source's username.
     */
    public UserProfile(UserProfile that) {
        this(that.username, that);
    }

    public String getUsername() {
        return username;
    }


    public void setUsername(String username) {
        this.username = username;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        // An empty string is stored as null, so a cleared form field falls back to the default
        // timezone.
        this.timezone = "".equals(timezone) ? null : timezone;
    }

    public int getTabwidth() {
        return tabwidth;
    }

    public void setTabwidth(int tabwidth) {
        this.tabwidth = tabwidth;
    }

    public String getCookiePrefs() {
        return cookiePrefs;
    }

    public void setCookiePrefs(String cookiePrefs) {
        this.cookiePrefs = cookiePrefs;
    }

    public int getWatchMode() {
        return watchMode;
    }

    public void setWatchMode(int watchMode) {
        this.watchMode = watchMode;
    }

    public int getEmailFormat() {
        return emailFormat;
    }

    public void setEmailFormat(int emailFormat) {
        this.emailFormat = emailFormat;
    }

    public boolean isHtmlEmailFormat() {
        // The literal 1 is the EMAIL_HTML value.
        return emailFormat == 1;
    }

    public boolean isNightlyWatchMode() {
        return watchMode == 1;
    }

    public int getChangesetsPerPage() {
        return changesetsPerPage;
    }

    public void setChangesetsPerPage(int changesetsPerPage) {
        this.changesetsPerPage = changesetsPerPage;
    }

    public int getMaxFilesPerChangeset() {
        return maxFilesPerChangeset;
    }

    public void setMaxFilesPerChangeset(int maxFilesPerChangeset) {
        this.maxFilesPerChangeset = maxFilesPerChangeset;
    }

    public AuthorMappings getAuthorMappings() {
        return authorMappings;
    }

    public void setAuthorMapping(AuthorMappings mappings) {
        this.authorMappings = mappings;
    }

    public String getEffectiveTimezone() {
        // A null timezone resolves to the configured default at each call, so later config changes
        // are picked up.
        return (getTimezone() == null ? ConfigUtil.getDefaultTimezone() : getTimezone());
    }

    @Override
    public String toString() {
        return "UserProfile[username=" + username +
                ";tabwidth=" + tabwidth +
                ";timezone=" + timezone +
                ";watchmode=" + watchMode +
                ";emailFormat=" + emailFormat +
                ";changesetsPerPage=" + changesetsPerPage +
                ";maxFilesPerChangeset=" + maxFilesPerChangeset +
                ";cookiestr=" + cookiePrefs + "]";
    }

    /**
     * Username given to the shared default profile when UserProfileManager.setDefaultProfile
     * stores it.
     */
    public static final String DEFAULT = "DEFAULT_USER";
}
