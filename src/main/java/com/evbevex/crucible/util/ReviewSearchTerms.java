package com.evbevex.crucible.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The terms of a review search: words separated by white space, a double-quoted phrase counting as
 * one term (without its quotes).
 */
public class ReviewSearchTerms {
    /**
     * A quoted phrase is tried first so its spaces stay in one term; a quote with no closing quote
     * is matched as part of a word.
     */
    private static final Pattern TERM = Pattern.compile("\"([^\"]*)\"|(\\S+)");
    private final List<String> terms = new ArrayList<String>();

    public ReviewSearchTerms(String query) {
        Matcher m = TERM.matcher(query);
        while (m.find()) {
            String term = m.group(1) != null ? m.group(1).trim() : m.group(2);
            // Blank phrases are dropped, e.g. a "b c" "" gives [a, b c].
            if (term.length() > 0) terms.add(term);
        }
    }

    public List<String> getAllTerms() {
        return terms;
    }
}
