package com.evbevex.crucible.actions.admin.permschemes;

import com.evbevex.crucible.model.managers.UserActionManager;

import java.util.Set;
import java.util.TreeSet;

/**
 * Who a permission scheme lets do one action, gathered for the permission scheme pages.
 */
public class ActionData {
    private final UserActionManager.Action action;
    /**
     * Both flags start false and all three sets start empty.
     */
    private boolean allUsers = false;
    private boolean anonymousUsers = false;
    /**
     * TreeSets keep users, groups and roles sorted by name and drop duplicates; adding a null name
     * throws NullPointerException.
     */
    private final Set<String> users = new TreeSet<String>();
    private final Set<String> groups = new TreeSet<String>();
    private final Set<String> roles = new TreeSet<String>();

    public ActionData(UserActionManager.Action action) {
        this.action = action;
    }

    public UserActionManager.Action getAction() {
        return action;
    }

    public String getName() {
        return action.getName();
    }

    public boolean isAllUsers() {
        return allUsers;
    }

    public void setAllUsers(boolean allUsers) {
        this.allUsers = allUsers;
    }

    public boolean isAnonymousUsers() {
        return anonymousUsers;
    }

    public void setAnonymousUsers(boolean anonymousUsers) {
        this.anonymousUsers = anonymousUsers;
    }

    /**
     * Returns the live set, not a copy, so changes through it change this object.
     */
    public Set<String> getUsers() {
        return users;
    }

    public void addUser(String user) {
        users.add(user);
    }

    public Set<String> getGroups() {
        return groups;
    }

    public void addGroup(String group) {
        groups.add(group);
    }

    public Set<String> getRoles() {
        return roles;
    }

    public void addRole(String role) {
        roles.add(role);
    }
}
