package com.evbevex.fisheye.syntax;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A context definition is a set of zero or more match rules. Each match rule can either be a
 * regular expression, or a subordinate context.
 *
 * The context definition can then directly generate a collection of regions from input.
 *
 */
public class ContextDefinition {
    private final String name;

    /**
     * The ordered sequence of rules this context has.
     */
    private List matchRules = new ArrayList();
    private Map contexts = new HashMap();



    public ContextDefinition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * register a named child context for this context.
     *
     * @param name
     * @param child
     */
    public void addContextDef(String name, ContextDefinition child) {
        // A second child under the same name replaces the first.
        contexts.put(name, child);
    }

    /**
     * Lookup is by the reference's name only. Returns null when no child of that name was
     * registered.
     */
    public ContextDefinition getContextDef(ContextReference ref) {
        ContextDefinition cd = (ContextDefinition) contexts.get(ref.getName());
        return cd;
    }

    public void addMatchRule(MatchRule m) {
        matchRules.add(m);
    }



    /**
     * Children are resolved before this context's own rules. Each rule looks up its references
     * only among this context's direct children. An unknown name throws there.
     */
    public void resolveRefs() {
        for (Iterator it = contexts.keySet().iterator(); it.hasNext();) {
            String name = (String)it.next();
            ContextDefinition cd = (ContextDefinition) contexts.get(name);
            cd.resolveRefs();
        }
        for (Iterator ruleIt = matchRules.iterator(); ruleIt.hasNext();) {
            MatchRule matcher = (MatchRule) ruleIt.next();
            matcher.resolveRefs(this);
        }
    }


    private static final int MAX_REGIONS = 200000;

    /**
     * Generates a region list for this context from an input state. This method will keep consuming
     * tokens from the input, and generating the matching regions, until either the input is
     * exhausted, or a match rule fails (no rule can match or an exit context rule is hit)
     *
     * @param input
     * @param outputRegions
     */
    public void generateRegions(InputState input, RegionList outputRegions) {
        // Each pass runs the rules once in order. A rule that returns false raises the exit flag
        // and ends the pass, so no later rule in that pass runs before the loop stops.
        while (input.hasMoreChars()) {
            boolean exitContext = false;
            int offset = input.getOffset();
            for (Iterator it = matchRules.iterator(); it.hasNext();) {
                MatchRule matcher = (MatchRule) it.next();
                if (matcher.process(input, outputRegions)) {
                    // match: stop processing other matches?
                } else {
                    exitContext = true;
                    break;
                }
            }
            // MAX_REGIONS and the time limit cap the work on very large or pathological input. The
            // regions generated so far are kept.
            if (exitContext || outputRegions.size()>MAX_REGIONS || input.isOverTime()) {
                break;
            } else {
                // When no rule consumed anything, one character is skipped so the outer loop
                // always advances and ends.
                if (offset == input.getOffset()) input.consume(); // avoid stuck position
            }
        }
    }


    public String toString() {
        String res = "ContextDef{name="+name+";subcontexts={";
        String sep = "";
        for (Iterator it = contexts.entrySet().iterator(); it.hasNext();) {
            res += sep + ((Map.Entry) it.next());
            sep = ",";
        }
        res += "};matchRules={";
        sep = "";
        for (Iterator ruleIt = matchRules.iterator(); ruleIt.hasNext();) {
            res += sep + ruleIt.next();
            sep = ",";
        }
        res += "}}";
        return res;
    }


}
