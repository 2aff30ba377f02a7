package com.evbevex.fisheye.util;

import java.util.regex.Pattern;

// An Ant-style path pattern: "?" matches one character and "*" any run of characters within one
// path component, "**" any number of whole components, none included (so "**/*.java" matches
// "Foo.java" and "src/a/Foo.java", and "src/**" matches "src" and all below it). A leading "/" on
// the pattern or the path is not significant.
public class AntGlob {
    private final String mPattern;
    private final Pattern mRegex;
    private final Pattern mRegexIgnoreCase;
    private final boolean mCaseSensitive;

    public AntGlob(String pattern) {
        this(pattern, true);
    }

    public AntGlob(String pattern, boolean caseSensitive) {
        mPattern = pattern;
        mCaseSensitive = caseSensitive;
        String re = toRegex(stripLeadingSlash(pattern));
        mRegex = Pattern.compile(re, Pattern.DOTALL);
        mRegexIgnoreCase = Pattern.compile(re, Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    }

    public static boolean containsWildcards(String s) {
        return s.indexOf('*') >= 0 || s.indexOf('?') >= 0;
    }

    public static boolean containsPathSeperator(String s) {
        return s.indexOf('/') >= 0;
    }

    public String pattern() {
        return mPattern;
    }

    public boolean matches(CharSequence path) {
        return matches(path, mCaseSensitive);
    }

    public boolean matches(CharSequence path, boolean caseSensitive) {
        Pattern re = caseSensitive ? mRegex : mRegexIgnoreCase;
        return re.matcher(stripLeadingSlash(path)).matches();
    }

    private static CharSequence stripLeadingSlash(CharSequence s) {
        return s.length() > 0 && s.charAt(0) == '/' ? s.subSequence(1, s.length()) : s;
    }

    private static String toRegex(CharSequence glob) {
        StringBuilder re = new StringBuilder();
        int n = glob.length();
        for (int i = 0; i < n; i++) {
            char c = glob.charAt(i);
            if (c == '*' && i + 1 < n && glob.charAt(i + 1) == '*') {
                i++;
                boolean atStart = i == 1 || glob.charAt(i - 2) == '/';
                if (atStart && i + 1 < n && glob.charAt(i + 1) == '/') {
                    // "**/": zero or more whole components
                    re.append("(?:.*/)?");
                    i++;
                } else if (i + 1 == n && i >= 2 && glob.charAt(i - 2) == '/') {
                    // trailing "/**": the directory itself or anything below it
                    re.setLength(re.length() - 1);
                    re.append("(?:/.*)?");
                } else {
                    re.append(".*");
                }
            } else if (c == '*') {
                re.append("[^/]*");
            } else if (c == '?') {
                re.append("[^/]");
            } else {
                if ("\\.[]{}()+-^$|".indexOf(c) >= 0) re.append('\\');
                re.append(c);
            }
        }
        return re.toString();
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AntGlob)) return false;
        AntGlob that = (AntGlob) o;
        return mCaseSensitive == that.mCaseSensitive && mPattern.equals(that.mPattern);
    }

    public int hashCode() {
        return mPattern.hashCode();
    }

    public String toString() {
        return mPattern;
    }
}
