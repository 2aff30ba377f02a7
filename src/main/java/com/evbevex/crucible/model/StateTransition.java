/*
 * Holds one directed workflow edge: source and destination State, the action name
 * State.getTransition matches on, display text, and a list of action strings. processScripts
 * passes those strings, in insertion order, to ActionManager.INSTANCE with the acting user and
 * review.
 */
package com.evbevex.crucible.model;

import com.evbevex.crucible.model.managers.ActionManager;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class StateTransition {
    private State state;
    private State nextState;
    private String actionName;
    private String verbage;

    /**
     * Raw list; processScripts casts every element to String, so any other object added through
     * getScripts fails there.
     */
    private LinkedList scripts = new LinkedList();

    public StateTransition(State state, State nextState, String actionName, String verbage) {
        this.state = state;
        this.nextState = nextState;
        this.actionName = actionName;
        this.verbage = verbage;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public State getNextState() {
        return nextState;
    }

    public void setNextState(State nextState) {
        this.nextState = nextState;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getVerbage() {
        return verbage;
    }

    public void setVerbage(String verbage) {
        this.verbage = verbage;
    }

    public void addScript(String script){
        scripts.add(script);
    }

    public List getScripts() {
        return scripts;
    }

    /**
     * An empty list does nothing; an exception from one action leaves the later ones unrun.
     */
    public void processScripts(final CrucibleUser user, final Review review) {
        ActionManager mgr = ActionManager.INSTANCE;
        for (Iterator iterator = scripts.iterator(); iterator.hasNext();) {
            String action = (String) iterator.next();

            mgr.doAction(action, user, review);
        }
    }
}
