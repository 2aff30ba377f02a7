/*
 * Parses a rename string of brace-wrapped rules into pairs of a key and a list of alternatives,
 * which callers read through the iterator in the order the rules appear.
 */
package com.evbevex.fisheye.bucket;

import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *
 * Class to utilise the renaming rule strings to create a set of replacement
 * keys and substitutes for use in converting one filepath into another.
 */
public class RenamingRules implements Iterable<Pair<String,List<String>>>
{
    /**
     * Data structure is a list of replacement keys, and substitutes
     */
    private List<Pair<String,List<String>>> rules = new ArrayList<Pair<String,List<String>>>();

    public RenamingRules(String mRename) {
        try {
            rules = new ArrayList<Pair<String,List<String>>>();
            // Concatenating an empty string turns a null argument into the text "null" instead of
            // throwing.
            String rename = mRename + "";
            while (rename.contains("{")) {
                int open = rename.indexOf("{");
                int close = rename.indexOf("}");
                // A closing brace before the opening one, or none at all, drops text through the
                // opening brace and searches again.
                if (open <= -1 || close <= 0 || close <= open) {
                    rename = rename.substring(open + 1, rename.length());
                    continue;
                }
                String sub = rename.substring(open + 1, close);
                rules.add(parseRenameRule(sub));
                rename = rename.substring(close + 1, rename.length());
            }
        } catch (RuntimeException e) {
            // A failing rule stops parsing, but rules added before it are kept.
            Logs.APP_LOG.debug("Error parsing renaming rules string " + mRename, e);
        }
    }

    /**
     * For "(foo|bar)baz" this returns key "baz" with list [foo, bar]; text before "(" is ignored,
     * and missing parentheses throw.
     */
    private Pair<String, List<String>> parseRenameRule(String s) {
        int open = s.indexOf("(");
        int close = s.indexOf(")");
        String orig = s.substring(open + 1, close);
        ArrayList<String> list = new ArrayList<String>();
        // A trailing "|" adds no empty entry, but "a||b" keeps an empty middle one.
        while (orig.length() != 0) {
            int i = orig.indexOf("|");
            if (i < 0) {
                list.add(orig);
                orig = "";
            } else {
                list.add(orig.substring(0, i));
                orig = orig.substring(i + 1, orig.length());
            }
        }
        return new Pair<String, List<String>>(s.substring(close + 1, s.length()), list);
    }

    public Iterator<Pair<String, List<String>>> iterator() {
        return rules.iterator();
    }
}
