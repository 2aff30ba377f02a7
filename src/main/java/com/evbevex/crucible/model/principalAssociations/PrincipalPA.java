package com.evbevex.crucible.model.principalAssociations;

import com.evbevex.crucible.model.PermissionScheme;

/**
 * A grant to one named principal: a user, a group or a review role.
 */
public abstract class PrincipalPA extends BasePrincipalAssociation {
    /**
     * The user, group or role name the grant is for; part of the grant's equality.
     */
    private String pid;

    protected PrincipalPA() {
    }

    protected PrincipalPA(PermissionScheme ps, String pid, String actionName) {
        super(ps, actionName);
        this.pid = pid;
    }

    /**
     * Overrides the base method's null, so two grants of one action to different principals stay
     * distinct.
     */
    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
