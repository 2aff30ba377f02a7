package com.evbevex.crucible.model.principalAssociations;

import com.evbevex.crucible.model.PermissionScheme;

/**
 * A grant of an action to anonymous users.
 */
public class AnonymousPA extends BasePrincipalAssociation {
    /**
     * Leaves scheme and action null until they are set.
     */
    public AnonymousPA() {
    }

    /**
     * No principal id: getPid stays null, so two such grants differ only by scheme and action.
     */
    public AnonymousPA(PermissionScheme ps, String actionName) {
        super(ps, actionName);
    }
}
