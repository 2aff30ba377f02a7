package com.evbevex.crucible.model.principalAssociations;

import com.evbevex.crucible.model.PermissionScheme;

/**
 * A grant of an action to every logged-in user.
 */
public class AllUserPA extends BasePrincipalAssociation {
    /**
     * Leaves scheme and action null until they are set.
     */
    public AllUserPA() {
    }

    /**
     * No principal id: getPid stays null, so two such grants differ only by scheme and action.
     */
    public AllUserPA(PermissionScheme ps, String actionName) {
        super(ps, actionName);
    }
}
