package com.evbevex.crucible.model.principalAssociations;

import com.evbevex.crucible.model.PermissionScheme;

/**
 * A grant of an action to a group, by group name.
 */
public class GroupPA extends PrincipalPA {
    public GroupPA() {
    }

    /**
     * The group name goes in pid; it is compared with the names GroupManager returns.
     */
    public GroupPA(PermissionScheme ps, String pid, String actionName) {
        super(ps, pid, actionName);
    }
}
