/*
 * Builds, once per instance, a fixed review workflow: eight named states, the user actions that
 * move between them, scripts run on entering some states and the review roles notified on state
 * changes. States are kept in a map keyed by lower-cased name in insertion order, and each state
 * other than Unknown is also filed under a MetaState group by its name as written. Lookups by name
 * fall back to the Unknown state, lookups by type scan the map, and the group getters turn the
 * stored names back into State objects through the name lookup.
 */
package com.evbevex.crucible.model.managers;

import com.evbevex.crucible.model.State;
import com.evbevex.fisheye.logging.Logs;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class StateManager {
    /**
     * Shared instance; the constructor is public, so other instances can be built, each with its
     * own copy of the workflow.
     */
    public static final StateManager INSTANCE = new StateManager();

    /**
     * Coarse grouping of states: Draft and Approval fall under DRAFT, Review and Summarize under
     * OPEN, Closed under CLOSED, Dead and Rejected under TRASH, and Unknown under none.
     */
    public enum MetaState {
        DRAFT,
        OPEN,
        CLOSED,
        TRASH
    }

    /**
     * This enum is used to preserve meaning for some of the states defined in the
     * application.
     */
    public enum States {
        NONE_STATE, DRAFT_STATE, APPROVAL_STATE, REVIEW_STATE, SUMMARIZE_STATE, CLOSED_STATE, DEAD_STATE, REJECTED_STATE
    }

    /*
    Internal container of states
     */
    private LinkedHashMap<String/*state */, State> states = new LinkedHashMap();
    /**
     * Names as written for each MetaState, in insertion order; a group has an entry only once a
     * state is added to it, which after setup holds for all four.
     */
    private Map<MetaState, Set<String>> metaGroups = new EnumMap(MetaState.class);

    /**
     * Fallback that getStateByName returns for any name not in the map.
     */
    private State unknown;

    public StateManager() {
        setupStates();
    }

    private void setupStates() {

        //The system supplied states
        State draft = addState("Draft", "Draft", States.DRAFT_STATE, MetaState.DRAFT);
        State approval = addState("Approval", "Pending Approval", States.APPROVAL_STATE, MetaState.DRAFT);
        State review = addState("Review", "Under Review", States.REVIEW_STATE, MetaState.OPEN);
        State summarize = addState("Summarize", "Summarize", States.SUMMARIZE_STATE, MetaState.OPEN);
        State closed = addState("Closed", "Closed", States.CLOSED_STATE, MetaState.CLOSED);
        State dead = addState("Dead", "Abandoned", States.DEAD_STATE, MetaState.TRASH);
        State rejected = addState("Rejected", "Rejected", States.REJECTED_STATE, MetaState.TRASH);
        // Unknown gets no MetaState, so it appears in no group and none of the group getters
        // return it.
        unknown = addState("Unknown", "Review needs fixing", States.NONE_STATE, null);

        //============================================================
        // Transitions from draft, approval, review, summarize and rejected
        //============================================================

        draft.addTransition(approval, UserActionManager.ACTION_SUBMIT, "Send to moderator");
        // Draft may skip approval and go straight to review with the approve action, the same
        // action that moves Approval to Review.
        draft.addTransition(review, UserActionManager.ACTION_APPROVE, "Start Review");
        draft.addTransition(dead, UserActionManager.ACTION_ABANDON, "Abandon");

        approval.addTransition(dead, UserActionManager.ACTION_ABANDON, "Abandon");
        approval.addTransition(review, UserActionManager.ACTION_APPROVE, "Start Review");
        approval.addTransition(rejected, UserActionManager.ACTION_REJECT, "Reject");

        review.addTransition(summarize, UserActionManager.ACTION_SUMMARIZE, "Summarize");
        review.addTransition(dead, UserActionManager.ACTION_ABANDON, "Abandon");

        summarize.addTransition(closed, UserActionManager.ACTION_CLOSE, "Close");
        summarize.addTransition(review, UserActionManager.ACTION_REOPEN, "Reopen");
        summarize.addTransition(dead, UserActionManager.ACTION_ABANDON, "Abandon");

        rejected.addTransition(draft, UserActionManager.ACTION_REOPEN, "Re-create Review");
        rejected.addTransition(dead, UserActionManager.ACTION_ABANDON, "Abandon");

        //reopen closed and recover abandoned reviews
        closed.addTransition(review, UserActionManager.ACTION_REOPEN, "Reopen");
        // Recovery sends an abandoned review back to Draft, not to the state it was abandoned
        // from.
        dead.addTransition(draft, UserActionManager.ACTION_RECOVER, "Recover Abandoned Review");

        //Fix unknown review
        unknown.addTransition(review, UserActionManager.ACTION_REOPEN, "Set to Review");
        // Each repair action leads to the state its label names.
        unknown.addTransition(dead, UserActionManager.ACTION_ABANDON, "Delete Review");
        unknown.addTransition(closed, UserActionManager.ACTION_CLOSE, "Close Review");

        /*
         * Scripts to be executed on entry into summarize and closed
         */
        summarize.addEntryScript("cleanup:");

        // Closed repeats Summarize's cleanup script and adds markReviewed.
        closed.addEntryScript("cleanup:");
        closed.addEntryScript("markReviewed:");

        /*
         * Add State change notification rules.
         */
        approval.addStateChangeNotifactionRole(ReviewManager.MODERATOR);
        // Draft and Dead are given no notification roles.
        review.addStateChangeNotifactionRole(ReviewManager.AUTHOR);
        review.addStateChangeNotifactionRole(ReviewManager.REVIEWER);
        summarize.addStateChangeNotifactionRole(ReviewManager.AUTHOR);
        summarize.addStateChangeNotifactionRole(ReviewManager.REVIEWER);
        closed.addStateChangeNotifactionRole(ReviewManager.AUTHOR);
        closed.addStateChangeNotifactionRole(ReviewManager.REVIEWER);
        rejected.addStateChangeNotifactionRole(ReviewManager.AUTHOR);
        unknown.addStateChangeNotifactionRole(ReviewManager.MODERATOR);
    }

    private State addState(String stateName, String verbage, States stateType, MetaState ms) {
        State state = new State(stateName, verbage, stateType, ms);
        // Keys are lower-cased with Locale.US so lookups ignore case whatever the default locale
        // is; a second state with the same name would replace the first here while its group set
        // keeps the name once.
        states.put(stateName.toLowerCase(Locale.US), state);
        if (ms != null) {
            Set<String> set = metaGroups.get(ms);
            if (set == null) {
                set = new LinkedHashSet<String>();
                metaGroups.put(ms, set);
            }
            // The group keeps the name as written, e.g. "Draft"; getStatesForNames goes back
            // through getStateByName, which lower-cases it to find the key "draft".
            set.add(stateName);
        }
        return state;
    }

    public List getStateChangeNotificationRules(String state) {
        // An unknown state name yields the roles of the Unknown state, which setup gave only the
        // moderator role.
        return getStateByName(state).getStateChangeNotificationRoles();
    }

    public State getStateByName(String stateName) {
        // stateName must be non-null because toLowerCase is called on it; "REVIEW" becomes
        // "review" and finds the Under Review state.
        State ret = states.get(stateName.toLowerCase(Locale.US));
        if (ret == null) {
            // Do not throw a Null Pointer exception. Print a warning in the logs and return the unknown state.
            Logs.APP_LOG.warn("Crucible State (" + stateName + ") not defined, returning \"Unknown\" state");
            ret = unknown;
        }
        return ret;
    }

    public State getFirstState() {
        // Insertion order makes this Draft, the first state setupStates adds.
        return states.values().iterator().next();
    }

    public List<State> getStates() {
        // A new list in insertion order, so callers can change it without touching the map.
        return new LinkedList(states.values());
    }

    private State getStateByType(States stateType) {
        // Linear scan returning the first state of the given type; each type is used by exactly
        // one state here.
        for (State state : states.values()) {
            if (state.getStateType() == stateType) {
                return state;
            }
        }
        return null; //this will cause errors downstream if hit.
    }

    public State getDraftState() {
        return getStateByType(States.DRAFT_STATE);
    }

    public State getApprovalState() {
        return getStateByType(States.APPROVAL_STATE);
    }

    public State getReviewState() {
        return getStateByType(States.REVIEW_STATE);
    }

    public State getSummarizeState() {
        return getStateByType(States.SUMMARIZE_STATE);
    }

    public State getClosedState() {
        return getStateByType(States.CLOSED_STATE);
    }

    public State getRejectedState() {
        return getStateByType(States.REJECTED_STATE);
    }

    public State getDeadState() {
        return getStateByType(States.DEAD_STATE);
    }

    public State getUnknownState() {
        return getStateByType(States.NONE_STATE);
    }

    public String[] getDraftStateNames() {
        Set<String> set = metaGroups.get(MetaState.DRAFT);
        // Sized array of the group's names in insertion order, e.g. {"Draft", "Approval"}.
        return set.toArray(new String[set.size()]);
    }

    public String[] getOpenStateNames() {
        Set<String> set = metaGroups.get(MetaState.OPEN);
        return set.toArray(new String[set.size()]);
    }

    public String[] getClosedStateNames() {
        Set<String> set = metaGroups.get(MetaState.CLOSED);
        return set.toArray(new String[set.size()]);
    }

    private State[] getStatesForNames(Set<String> set) {
        // Array slots follow the set's iteration order, so OPEN gives Review then Summarize.
        State[] states = new State[set.size()];
        int i = 0;
        for (String s : set) {
            states[i++] = getStateByName(s);
        }
        return states;
    }

    public State[] getDraftStates() {
        Set<String> set = metaGroups.get(MetaState.DRAFT);
        return getStatesForNames(set);
    }

    public State[] getOpenStates() {
        Set<String> set = metaGroups.get(MetaState.OPEN);
        return getStatesForNames(set);
    }

    public State[] getClosedStates() {
        Set<String> set = metaGroups.get(MetaState.CLOSED);
        return getStatesForNames(set);
    }

    public String[] getAllStateNames() {
        // Names in a fixed workflow order independent of map order, each taken from the state
        // found by type.
        return new String[]{
                getDraftState().getName(),
                getApprovalState().getName(),
                getReviewState().getName(),
                getSummarizeState().getName(),
                getClosedState().getName(),
                getRejectedState().getName(),
                getDeadState().getName(),
                getUnknownState().getName()
        };
    }

    public String[] getNotDeadStateNames() {
        // Same list as getAllStateNames without the Dead state, seven names.
        return new String[]{
                getDraftState().getName(),
                getApprovalState().getName(),
                getReviewState().getName(),
                getSummarizeState().getName(),
                getClosedState().getName(),
                getRejectedState().getName(),
                getUnknownState().getName()
        };
    }

    public Set getSetOfStateNames() {
        // The live key set, holding lower-cased names such as "draft" rather than the names as
        // written.
        return states.keySet();
    }

    public boolean isStateName(final String name) {
        // Case-insensitive: "Closed" and "CLOSED" both match the key "closed".
        return states.keySet().contains(name.toLowerCase(Locale.US));
    }

}
