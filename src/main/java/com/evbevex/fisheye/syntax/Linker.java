/*
 * Adds link regions on top of text that is already highlighted. Syntax definitions are collected,
 * except the pass-through one, and insertLinks runs each one over every region whose findlinks
 * property is "true", writing the new regions into the same list.
 */
package com.evbevex.fisheye.syntax;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Linker {
    public static final String FINDLINKS_KEY = "findlinks";
    private final List mLinkers = new LinkedList();

    public Linker() {
    }

    public void addHighlighter(SyntaxDefinition h) {
        if (h == SyntaxDefinition.PASS_THRU) {
            // never add links to pass through, at least
            return;
        }
        mLinkers.add(h);
    }

    public void addHighlighters(Linker other) {
        for (Iterator it = other.mLinkers.iterator(); it.hasNext();) {
            SyntaxDefinition sd = (SyntaxDefinition) it.next();
            addHighlighter(sd);
        }
    }

    public void insertLinks(CharSequence in, RegionList regions) {
        for (Iterator linkerIt = mLinkers.iterator(); linkerIt.hasNext();) {
            SyntaxDefinition syn = (SyntaxDefinition) linkerIt.next();
            // The loop runs over a copy, so regions added below go into the list without upsetting
            // it and are not rescanned by this definition.
            Iterator regionIt = regions.asList().iterator();
            while (regionIt.hasNext()) {
                Region region = (Region) regionIt.next();
                Object fl = region.getPropertyValue(FINDLINKS_KEY);
                if (fl != null && "true".equalsIgnoreCase(fl.toString())) {
                    int off = region.getStart();
                    // Cutting at the region end stops matches past it, while keeping text from 0
                    // keeps offsets absolute, so no translation is needed.
                    InputState is = new InputState(in.subSequence(0, region.getEnd()));
                    is.resetOffset(off);
                    syn.generateRegions(is, regions);
                }
            }
        }
    }

    public boolean isEmpty() {
        return mLinkers.isEmpty();
    }
}
