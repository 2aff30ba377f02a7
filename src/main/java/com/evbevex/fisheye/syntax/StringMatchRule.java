package com.evbevex.fisheye.syntax;

import java.util.HashMap;
import java.util.Map;

/**
 * Matches a literal string at the current input offset; the match is submatch "0".
 */
public class StringMatchRule extends MatchRule {
    private final String match;

    public StringMatchRule(String match) {
        // An empty string would match at every offset without consuming anything.
        if (match == null || match.length() == 0) throw new IllegalArgumentException("Invalid string");
        this.match = match;
    }

    public boolean process(InputState input, RegionList outputRegions) {
        CharSequence chars = input.getFullChars();
        int offset = input.getOffset();
        int end = offset + match.length();
        // Too little input left counts as no match; it returns true and leaves the offset
        // untouched.
        if (end > input.length()) {
            return true;
        }
        for (int i = 0; i < match.length(); i++) {
            if (chars.charAt(offset + i) != match.charAt(i)) {
                return true;
            }
        }
        Map matchRegions = new HashMap();
        matchRegions.put("0", new Region(offset, end));
        // Consumed before performAction, so the action sees the offset just past the match.
        input.consume(match.length());
        return performAction(input, matchRegions, outputRegions);
    }

    public String toString() {
        return "StringMatchRule{string=" + match + ";action=" + action + "}";
    }
}
