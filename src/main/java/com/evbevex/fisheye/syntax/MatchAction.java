package com.evbevex.fisheye.syntax;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * When a match rule fires, the match action is responsible for the generation of regions. It is
 * provided with the region of each submatch. Based on these regions, it can take various actions.
 *
 * At this point in time, a match action can contain one or more RegionGenerator rules. Each one
 * will generate a region for the specified input submatch, with the configured properties.
 *
 */
public class MatchAction {

    private List contextRefs = new ArrayList();
    private List regionGenerators = new ArrayList();

    public boolean perform(InputState input, Map matchRegions, RegionList outputRegions) {
        if (contextRefs.size()>0) {
            for (Iterator it = contextRefs.iterator(); it.hasNext();) {
                ContextReference cr = (ContextReference) it.next();
                if (cr.getSubmatchRef()!=null) {
                    // Sub-contexts bound to a missing or empty submatch are skipped silently.
                    Region submatchRegion = (Region) matchRegions.get(cr.getSubmatchRef());
                    if (submatchRegion != null) {
                        // the output regions needs to be calculated separately from submatchRegion at origin
                        // then offset
                        RegionList subRegions = new RegionList();
                        InputState subInput = input.getSubInputState(submatchRegion);
                        // The sub-context runs on input that starts at 0. Its regions are then
                        // shifted by the submatch start, e.g. submatch at 40 turns region 3..5
                        // into 43..45.
                        cr.getContextDefinition().generateRegions(subInput, subRegions);
                        subRegions.translate(submatchRegion.getStart());
                        outputRegions.addAll(subRegions);
                    }
                } else {
                    // Without a submatch the sub-context consumes the shared input directly,
                    // advancing the parent's offset.
                    cr.getContextDefinition().generateRegions(input, outputRegions);
                }
            }
            // store a region spanning from the start of the match up to the
            // current input offset, after the sub contexts have run
            Region start = (Region) matchRegions.get("0");
            int allStart = start.getStart();
            int allEnd = input.getOffset();
            // "ALL" runs from the match start to wherever the sub-contexts left the input, so
            // generators can refer to it.
            matchRegions.put("ALL", new Region(allStart, allEnd));
        }
        for (Iterator generatorIt = regionGenerators.iterator(); generatorIt.hasNext();) {
            RegionGenerator generator = (RegionGenerator) generatorIt.next();
            generator.generate(input, matchRegions, outputRegions);
        }
        // An ordinary action never asks the context to exit. Only EXIT_CONTEXT_ACTION returns
        // false.
        return true;
    }

    /**
     * Shared instance whose false result makes the enclosing context stop.
     */
    public static final MatchAction EXIT_CONTEXT_ACTION = new MatchAction() {
        public boolean perform(InputState input, Map matchRegions, RegionList outputRegions) {
            return false;
        }
    };

    public static final MatchAction NOOP_ACTION = new MatchAction() {
        public boolean perform(InputState input, Map matchRegions, RegionList outputRegions) {
            return true;
        }
    };

    public void addContextRef(ContextReference contextRef) {
        contextRefs.add(contextRef);
    }

    public void resolveContextRefs(ContextDefinition parent) {
        for (Iterator it = contextRefs.iterator(); it.hasNext();) {
            ContextReference contextRef = (ContextReference) it.next();
            ContextDefinition cd = parent.getContextDef(contextRef);
            // Reported as line:column so the bad reference can be found in the syntax definition.
            if (cd==null) throw new RuntimeException(contextRef.getLine()+":"+contextRef.getColumn()+": unknown context '"+contextRef.getName()+"'");
            contextRef.setContextDefinition(cd);
        }
    }

    public void addRegionGenerator(RegionGenerator re) {
        regionGenerators.add(re);
    }


    public String toString() {
        String res = "MatchAction{contextRefs={";
        String sep = "";
        for (Iterator it = contextRefs.iterator(); it.hasNext();) {
            res += sep+it.next();
            sep = ",";
        }
        res += "};regionGenerators={";
        sep = "";
        for (Iterator generatorIt = regionGenerators.iterator(); generatorIt.hasNext();) {
            res += sep + generatorIt.next();
            sep = ",";
        }
        res += "}}";
        return res;
    }

}
