package com.evbevex.fisheye.syntax;

import java.util.Map;

/**
 * A syntax definition consists of a set of match rules, one of which will generate match regions
 */
public abstract class MatchRule {

    protected MatchAction action;

    /**
     * Process this input with this match rule. The complete region list is also included
     * in case matchers want to perform actions that require an un-trailing lookback.
     *
     * @param input
     * @param outputRegions
     * @return false to signal that this context should be exited. This is a fail.
     */
    public abstract boolean process(InputState input, RegionList outputRegions);


    public void setAction(MatchAction action) {
        this.action = action;
    }

    /**
     * The action must have been set first, or this and resolveRefs throw NullPointerException.
     */
    protected boolean performAction(InputState input, Map matchRegions, RegionList outputRegions) {
        return action.perform(input, matchRegions, outputRegions);
    }


    public void resolveRefs(ContextDefinition parent) {
        action.resolveContextRefs(parent);
    }
}
