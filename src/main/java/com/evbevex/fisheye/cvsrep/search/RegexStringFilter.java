/*
 * Accepts a field's terms that contain a match of a regular expression.
 */
package com.evbevex.fisheye.cvsrep.search;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexStringFilter extends CustomStringFilter {
    private final Pattern mPattern;
    private final Matcher mMatcher;

    public RegexStringFilter(String field, Pattern regex) {
        super(field);
        mPattern = regex;
        // One matcher is made here and reset for every term, so all calls on this instance share
        // it.
        mMatcher = mPattern.matcher("");
    }

    protected boolean matches(String term) {
        mMatcher.reset(term);
        // find accepts a match anywhere: pattern "fix" accepts the term "bugfix".
        return mMatcher.find();
    }

    @Override
    public String toString() {
        return mField + ":" + mPattern.pattern();
    }
}
