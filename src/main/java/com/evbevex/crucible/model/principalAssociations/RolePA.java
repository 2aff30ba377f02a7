package com.evbevex.crucible.model.principalAssociations;

import com.evbevex.crucible.model.PermissionScheme;

/**
 * A grant of an action to a review role, by role name.
 */
public class RolePA extends PrincipalPA {
    public RolePA() {
    }

    /**
     * The role name goes in pid.
     */
    public RolePA(PermissionScheme ps, String pid, String actionName) {
        super(ps, pid, actionName);
    }
}
