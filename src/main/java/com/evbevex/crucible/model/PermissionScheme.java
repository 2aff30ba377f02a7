/*
 * Stores a named permission scheme as five sets of principal associations, each pairing an action
 * name with anonymous users, all users, a user, a group or a review role. Each set starts null and
 * is created on the first add. An add saves the new association through PermissionManager before
 * putting it in the set. A removal deletes through PermissionManager before taking the association
 * out.
 */
package com.evbevex.crucible.model;

import com.evbevex.crucible.model.managers.PermissionManager;
import com.evbevex.crucible.model.principalAssociations.AllUserPA;
import com.evbevex.crucible.model.principalAssociations.AnonymousPA;
import com.evbevex.crucible.model.principalAssociations.BasePrincipalAssociation;
import com.evbevex.crucible.model.principalAssociations.GroupPA;
import com.evbevex.crucible.model.principalAssociations.RolePA;
import com.evbevex.crucible.model.principalAssociations.UserPA;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class PermissionScheme {
    private Integer id;
    private String name;
    private Set<AnonymousPA> anonymousPAs;
    private Set<AllUserPA> allUsersPAs;
    private Set<UserPA> userPAs;
    private Set<GroupPA> groupPAs;
    private Set<RolePA> reviewRolePAs;

    public PermissionScheme() {
    }

    public PermissionScheme(String name) {
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Set<AnonymousPA> getAnonymousPAs() {
        return anonymousPAs;
    }

    /**
     * The private setters replace a whole set without saving or deleting anything through
     * PermissionManager.
     */
    private void setAnonymousPAs(Set<AnonymousPA> anonymousPAs) {
        this.anonymousPAs = anonymousPAs;
    }

    /**
     * Skips both the save and the add when an equal association is already present, so adding the
     * same action twice stores it once. Equality is defined by the association class itself.
     */
    public void addAnonAction(String actionName) {
        if (anonymousPAs == null)
            anonymousPAs = new HashSet<AnonymousPA>();


        AnonymousPA pa = new AnonymousPA(this, actionName);
        if (!anonymousPAs.contains(pa)) {
            PermissionManager.save(pa);
            anonymousPAs.add(pa);
        }
    }

    /**
     * Removes only the first association with this action name. Returning right after the remove
     * keeps the loop from advancing over a set it has just changed. actionName must be non-null,
     * because equals is called on it.
     */
    public void removeAnonAction(String actionName) {
        if (anonymousPAs == null)
            return;

        for (AnonymousPA pa : anonymousPAs) {
            if (actionName.equals(pa.getActionName())) {
                PermissionManager.delete(pa);
                anonymousPAs.remove(pa);
                return;
            }
        }
    }

    public Set<AllUserPA> getAllUsersPAs() {
        return allUsersPAs;
    }

    private void setAllUsersPAs(Set<AllUserPA> allUsersPAs) {
        this.allUsersPAs = allUsersPAs;
    }

    public void addAllUsersAction(String actionName) {
        if (allUsersPAs == null)
            allUsersPAs = new HashSet<AllUserPA>();

        AllUserPA pa = new AllUserPA(this, actionName);
        if (!allUsersPAs.contains(pa)) {
            PermissionManager.save(pa);
            allUsersPAs.add(pa);
        }
    }

    public void removeAllUsersAction(String actionName) {
        if (allUsersPAs == null)
            return;

        for (AllUserPA pa : allUsersPAs) {
            if (actionName.equals(pa.getActionName())) {
                PermissionManager.delete(pa);
                allUsersPAs.remove(pa);
                return;
            }
        }
    }

    public Set<UserPA> getUserPAs() {
        return userPAs;
    }

    private void setUserPAs(Set<UserPA> userPAs) {
        this.userPAs = userPAs;
    }


    /**
     * The pid and action together form the association; if an equal one is already in the set, it
     * is neither saved nor added.
     */
    public void addUserAction(String pid, String actionName) {
        if (userPAs == null)
            userPAs = new HashSet<UserPA>();

        UserPA pa = new UserPA(this, pid, actionName);
        if (!userPAs.contains(pa)) {
            PermissionManager.save(pa);
            userPAs.add(pa);
        }
    }

    /**
     * Unlike the remove methods, this clears every user association with this action, whatever pid
     * it holds.
     */
    public void clearUserAction(String actionName) {
        clearAction(actionName, userPAs);
    }

    public Set<GroupPA> getGroupPAs() {
        return groupPAs;
    }

    private void setGroupPAs(Set<GroupPA> groupPAs) {
        this.groupPAs = groupPAs;
    }


    public void addGroupAction(String pid, String actionName) {
        if (groupPAs == null)
            groupPAs = new HashSet<GroupPA>();

        GroupPA pa = new GroupPA(this, pid, actionName);
        if (!groupPAs.contains(pa)) {
            PermissionManager.save(pa);
            groupPAs.add(pa);
        }
    }

    public void clearGroupAction(String actionName) {
        clearAction(actionName, groupPAs);
    }

    public Set<RolePA> getReviewRolePAs() {
        return reviewRolePAs;
    }

    private void setReviewRolePAs(Set<RolePA> reviewRolePAs) {
        this.reviewRolePAs = reviewRolePAs;
    }

    public void addReviewRoleAction(String pid, String actionName) {
        if (reviewRolePAs == null)
            reviewRolePAs = new HashSet<RolePA>();

        RolePA pa = new RolePA(this, pid, actionName);
        if (!reviewRolePAs.contains(pa)) {
            PermissionManager.save(pa);
            reviewRolePAs.add(pa);
        }
    }

    public void clearReviewRoleAction(String actionName) {
        clearAction(actionName, reviewRolePAs);
    }

    /**
     * Deletes each association in c whose action equals actionName. It collects them first and
     * removes them after the loop, because removing during the for-each would break the iteration.
     * A null collection, as before the first add, does nothing. The raw Collection lets the user,
     * group and role sets share this code, and the cast expects every element to be a
     * BasePrincipalAssociation.
     */
    private void clearAction(String actionName, Collection c) {
        if (c == null) {
            return;
        }
        Set<BasePrincipalAssociation> removed = new HashSet<BasePrincipalAssociation>();
        for (Object pa : c) {
            BasePrincipalAssociation bpa = (BasePrincipalAssociation) pa;
            if (actionName.equals(bpa.getActionName())) {
                PermissionManager.delete(pa);
                removed.add(bpa);
            }
        }
        c.removeAll(removed);
    }
}
