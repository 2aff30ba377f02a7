package com.evbevex.crucible.model.principalAssociations;

import com.evbevex.crucible.model.PermissionScheme;

/**
 * A grant of one action in a permission scheme. Two grants are equal when they have the same
 * class, scheme, principal id and action, so a scheme holds each grant once.
 */
public abstract class BasePrincipalAssociation {
    /**
     * Not part of equals or hashCode, so a saved grant equals an unsaved one with the same scheme,
     * principal and action.
     */
    private Integer id;
    private PermissionScheme ps;
    private String actionName;

    protected BasePrincipalAssociation() {
    }

    protected BasePrincipalAssociation(PermissionScheme ps, String actionName) {
        this.ps = ps;
        this.actionName = actionName;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public PermissionScheme getPs() {
        return ps;
    }

    public void setPs(PermissionScheme ps) {
        this.ps = ps;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    /**
     * The principal the grant is for; null for grants to anonymous or all users.
     */
    public String getPid() {
        // Subclasses with a named principal override this; equals and hashCode call it rather than
        // reading a field, so the override counts.
        return null;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match: a UserPA and a GroupPA with the same pid and action are different
        // grants.
        if (o == null || o.getClass() != getClass()) return false;
        BasePrincipalAssociation other = (BasePrincipalAssociation) o;
        return same(ps, other.ps) && same(getPid(), other.getPid()) && same(actionName, other.actionName);
    }

    /**
     * Built from the same values as equals. Changing scheme, pid or action while the grant sits in
     * a hash set makes it unfindable there.
     */
    public int hashCode() {
        int h = getClass().hashCode();
        h = 31 * h + (ps == null ? 0 : ps.hashCode());
        h = 31 * h + (getPid() == null ? 0 : getPid().hashCode());
        return 31 * h + (actionName == null ? 0 : actionName.hashCode());
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
