package com.evbevex.crucible.view;

import com.evbevex.crucible.model.State;

/**
 * A review state offered in a filter form, with whether it is among the selected state names.
 */
public class StateDO {
    private final State state;
    private final boolean selected;

    public StateDO(State state, String[] selectedStates) {
        this.state = state;
        boolean found = false;
        // A null array selects nothing. Names are compared exactly, case included.
        if (selectedStates != null) {
            for (String s : selectedStates) {
                if (state.getName().equals(s)) found = true;
            }
        }
        this.selected = found;
    }

    public State getState() {
        return state;
    }

    public String getName() {
        return state.getName();
    }

    public boolean isSelected() {
        return selected;
    }
}
