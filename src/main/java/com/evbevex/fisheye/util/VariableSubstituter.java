package com.evbevex.fisheye.util;

import java.util.Map;

/**
 * Replaces references of the form ${name} in a string by their values. A reference with no value
 * (or an unclosed "${") is left as written.
 */
public class VariableSubstituter {

    /**
     * Gives the value of a variable, or null when it has none.
     */
    public interface VariableMap {
        CharSequence map(String variable);
    }

    public static String substituteRefs(String s, final Map vars) {
        return substituteRefs(s, new VariableMap() {
            public CharSequence map(String variable) {
                Object val = vars.get(variable);
                return val == null ? null : val.toString();
            }
        });
    }

    public static String substituteRefs(String s, VariableMap vars) {
        if (s == null) return null;
        StringBuilder out = new StringBuilder(s.length());
        int pos = 0;
        while (true) {
            int start = s.indexOf("${", pos);
            int end = start < 0 ? -1 : s.indexOf('}', start + 2);
            if (end < 0) {
                out.append(s, pos, s.length());
                return out.toString();
            }
            CharSequence val = vars.map(s.substring(start + 2, end));
            out.append(s, pos, start);
            if (val == null) {
                out.append(s, start, end + 1);
            } else {
                out.append(val);
            }
            pos = end + 1;
        }
    }
}
