/*
 * Models one state of a review workflow: a name, display text, a type, an optional meta-state,
 * outgoing transitions keyed by action name, action strings run on entry, and roles collected for
 * change notification. Callers build the graph with addTransition, find the next step with
 * getTransition, and call processEntryScripts on arrival. That call passes each entry string, in
 * insertion order, to the shared ActionManager.INSTANCE together with the acting user and review.
 * The type predicates test stateType, and the meta-state predicates test metaState.
 */
package com.evbevex.crucible.model;

import com.evbevex.crucible.model.managers.ActionManager;
import com.evbevex.crucible.model.managers.StateManager.MetaState;
import com.evbevex.crucible.model.managers.StateManager.States;

import java.util.LinkedList;
import java.util.List;

public class State  {
    private String name;
    private String verbage;
    //defaults to none
    private States stateType = States.NONE_STATE;
    /**
     * Left null by the no-argument constructor, and no setter exists, so it is only set through
     * the four-argument constructor.
     */
    private MetaState metaState;

    /**
     * Outgoing edges in insertion order; getTransition scans them front to back, so with duplicate
     * action names the earliest one added wins.
     */
    private LinkedList<StateTransition> transitions = new LinkedList<StateTransition>();
    private LinkedList<String> entryScripts = new LinkedList<String>();
    private LinkedList<Role> notify = new LinkedList<Role>();

    /**
     * Leaves name, verbage and metaState null and the type at NONE_STATE, so isUnknown stays true
     * until setStateType is called.
     */
    public State(){

    }
    public State(String name, String verbage, States stateType, MetaState metaState){
        this.name = name;
        this.verbage = verbage;
        this.stateType = stateType;
        this.metaState = metaState;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVerbage() {
        return verbage;
    }

    public void setVerbage(String verbage) {
        this.verbage = verbage;
    }

    /**
     * Returns the field itself, not a copy, so changes made through the returned list change this
     * state's transitions.
     */
    public List<StateTransition> getStateProgressionActions() {
        return transitions;
    }

    public List<String> getEntryScripts() {
        return entryScripts;
    }

    public void addEntryScript(String script){
        entryScripts.add(script);
    }

    /**
     * Runs an empty list as a no-op; an exception from any action leaves the later actions unrun.
     */
    public void processEntryScripts(final CrucibleUser user, final Review review) {
        List<String> actions = getEntryScripts();
        for (String action : actions) {
            ActionManager.INSTANCE.doAction(action, user, review);
        }
    }

    public void addStateChangeNotifactionRole(Role role) {
        notify.add(role);
    }

    public List getStateChangeNotificationRoles() {
        return notify;
    }

    public String toString() {
        return name;
    }

    /**
     * Return the type of the current state.
     * @return  an enum representing the state type.
     */
    public States getStateType() {
        return stateType;
    }

    public void setStateType(States stateType) {
        this.stateType = stateType;
    }

    /**
     * Convenience method to add a transition.
     * @return the newly created transition.
     */
    public StateTransition addTransition(State nextState, String actionName, String verbage) {
        // The new transition records this state as its source, so callers supply only the
        // destination.
        StateTransition trans = new StateTransition(this, nextState, actionName, verbage);
        this.transitions.add(trans);        
        return trans;
    }

    public void addTransition(StateTransition stateTransition) {
        this.transitions.add(stateTransition);
    }

    /**
     * Get a transition of a particular action name.
     *
     * @return  the transition associated with the action name, null if it doesn't exist.
     */
    public StateTransition getTransition(String actionName) {
        List<StateTransition> actions = getStateProgressionActions();
        for (StateTransition transition : actions) {
            // Every stored transition needs a non-null action name, because equals is called on
            // it; a null argument matches nothing and yields null.
            if (transition.getActionName().equals(actionName)) {
                return transition;
            }
        }

        return null;
    }

    public boolean isDraftState() {
        // Each type predicate is true for exactly one States constant, compared by identity, which
        // is exact for enum values.
        return (getStateType() == States.DRAFT_STATE);
    }

    public boolean isApprovalState() {
        return (getStateType() == States.APPROVAL_STATE);
    }

    public boolean isReviewState() {
        return (getStateType() == States.REVIEW_STATE);
    }

    public boolean isSummarizeState() {
        return (getStateType() == States.SUMMARIZE_STATE);
    }

    public boolean isClosedState() {
        return (getStateType() == States.CLOSED_STATE);
    }

    public boolean isDeadState() {
        return (getStateType() == States.DEAD_STATE);
    }

    public boolean isRejectedState() {
        return (getStateType() == States.REJECTED_STATE);
    }

    public boolean isUnknown() {
        return (getStateType() == States.NONE_STATE);
    }    

    public MetaState getMetaState() {
        return metaState;
    }

    /**
     * Each meta-state predicate is true only for its one constant and false when metaState is
     * null.
     */
    public boolean isDraftMetaState() {
        return metaState != null && metaState == MetaState.DRAFT;
    }

    public boolean isOpenMetaState() {
        return metaState != null && metaState == MetaState.OPEN;
    }

    public boolean isClosedMetaState() {
        return metaState != null && metaState == MetaState.CLOSED;
    }

    public boolean isTrashMetaState() {
        return metaState != null && metaState == MetaState.TRASH;
    }



}
