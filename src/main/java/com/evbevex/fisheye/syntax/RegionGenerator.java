package com.evbevex.fisheye.syntax;

import com.evbevex.fisheye.util.VariableSubstituter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A region is a style, applied at a particular range of characters. Region generation
 * is detailed in a match action and is parameterised by the input and the set of matching
 * regions. Properties can have values which are expressions that have access to the matching
 * regions and specific substrings in regions.
 *
 */
public class RegionGenerator {
    /**
     * "0" is the whole match, so by default the region spans everything the rule matched.
     */
    private String submatchRef = "0";
    private Map properties = new HashMap();

    public String getSubmatchRef() {
        return submatchRef;
    }

    public void setSubmatchRef(String submatchRef) {
        this.submatchRef = submatchRef;
    }

    public void setProperty(String key, String value) {
        properties.put(key, value);
    }

    public void generate(InputState input, Map matchRegions, RegionList outputRegions) {
        // A missing submatch (unmatched or empty group) produces no region.
        Region region = (Region) matchRegions.get(submatchRef);
        if (region!=null) {
            // The region keeps the submatch's span and gets freshly substituted properties for
            // each match.
            outputRegions.add(new Region(region, processPropertyValues(input, matchRegions)));
        }

    }

    /**
     * substitute the value for any of the properties using input available to the region.
     *
     * @param input
     * @param matchRegions
     * @return
     */
    private Map processPropertyValues(final InputState input, final Map matchRegions) {
        Map newprops = new HashMap();
        for (Iterator it = properties.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            String val = (String)properties.get(key);
            newprops.put(key, substituteRefs(input, val, matchRegions));
        }
        return newprops;
    }

    private String substituteRefs(final InputState input, String val, final Map matchRegions) {
        return VariableSubstituter.substituteRefs(val, new VariableSubstituter.VariableMap() {
            public CharSequence map(String variable) {
                // Variables name submatch keys such as "1" or "ALL". An unknown name maps to null,
                // and VariableSubstituter decides what that becomes.
                Region region = (Region) matchRegions.get(variable);
                return region == null ? null : input.getSubSequence(region);
            }
        });
    }

    public String toString() {
        String res = "RegionGenerator{submatch="+submatchRef+";props={";
        String sep = "";
        for (Iterator it = properties.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            String val = (String)properties.get(key);
            res += sep+key+"="+val;
            sep = ",";
        }
        res += "}}";
        return res;
    }

}
