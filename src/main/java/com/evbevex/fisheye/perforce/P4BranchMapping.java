package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.perforce.client.P4ChangePath;

import java.util.regex.Pattern;

/**
 * One view line of a branch spec, "from to", in depot syntax. A path belongs to the branch when it
 * matches the "to" side of a line that is not an exclusion ("-from to").
 */
public class P4BranchMapping {
    private final String from;
    private final String to;
    private final Pattern toPattern;
    private final boolean excluded;

    public P4BranchMapping(String from, String to) {
        this.from = from;
        this.to = to;
        this.toPattern = toPattern(to);
        // Exclusion lines are compiled like any other but never match.
        this.excluded = from.startsWith("-");
    }

    /**
     * "..." matches any run of characters, "*" and "%%1".."%%9" any run within one path element.
     */
    private static Pattern toPattern(String view) {
        // Quotes around a path are removed; a lone quote, of length 1, stays.
        if (view.length() > 1 && view.startsWith("\"") && view.endsWith("\"")) {
            view = view.substring(1, view.length() - 1);
        }
        StringBuilder regex = new StringBuilder();
        int i = 0;
        while (i < view.length()) {
            // "..." is checked before single characters, so its dots are not taken as literal.
            if (view.startsWith("...", i)) {
                regex.append(".*");
                i += 3;
            } else if (view.charAt(i) == '*') {
                regex.append("[^/]*");
                i++;
            } else if (view.startsWith("%%", i) && i + 2 < view.length() && Character.isDigit(view.charAt(i + 2))) {
                regex.append("[^/]*");
                i += 3;
            } else {
                // Every other char is quoted, so "." or "$" in a path is literal.
                regex.append(Pattern.quote(String.valueOf(view.charAt(i))));
                i++;
            }
        }
        return Pattern.compile(regex.toString());
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public boolean matches(P4ChangePath changePath) {
        return !excluded && toPattern.matcher(changePath.getPath()).matches();
    }
}
