package com.evbevex.crucible.model.principalAssociations;

import com.evbevex.crucible.model.PermissionScheme;

/**
 * A grant of an action to a user, by user name.
 */
public class UserPA extends PrincipalPA {
    public UserPA() {
    }

    /**
     * The user name goes in pid.
     */
    public UserPA(PermissionScheme ps, String pid, String actionName) {
        super(ps, pid, actionName);
    }
}
