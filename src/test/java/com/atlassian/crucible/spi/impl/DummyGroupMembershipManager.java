/*
 * Stands in for the group membership manager with an in-memory Guava multimap from group to users.
 * It supports membership checks, adding a FecruUser, removing by username and listing members,
 * plainly or as a page. Every other method throws UnsupportedOperationException.
 */
package com.atlassian.crucible.spi.impl;

import com.atlassian.fecru.page.Page;
import com.atlassian.fecru.page.PageRequest;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.GroupName;
import com.evbevex.fisheye.user.GroupMembershipManager;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;

import java.util.List;

class DummyGroupMembershipManager implements GroupMembershipManager {

    /**
     * ArrayListMultimap keeps insertion order and duplicates, and get on an unknown group returns
     * an empty collection rather than null.
     */
    Multimap<GroupName, FecruUser> usersInGroups = ArrayListMultimap.create();

    public List<GroupName> getGroupsForUser(String userName) {
        throw new UnsupportedOperationException();
    }

    public Page<GroupName> getGroupsForUser(String userName, PageRequest pageRequest) {
        throw new UnsupportedOperationException();
    }

    public boolean isUserInGroup(GroupName group, String userName) {
        // Matches on username; a null userName throws NullPointerException from equals.
        return usersInGroups.get(group).stream().anyMatch(user -> userName.equals(user.getUsername()));
    }

    public boolean isUserInAnyGivenGroup(String userName, List<GroupName> groups) {
        throw new UnsupportedOperationException();
    }

    public void addUserToGroup(GroupName group, String userName) {
        throw new UnsupportedOperationException();
    }

     public void addUserToGroup(GroupName group, FecruUser user) {
        usersInGroups.put(group, user);
    }

    public boolean tryAddUserToGroup(GroupName group, String userName) {
        throw new UnsupportedOperationException();
    }

    public void removeUserFromGroup(GroupName group, String userName) {
        // get returns a live view, so removeIf deletes the entries from the multimap itself.
        usersInGroups.get(group).removeIf(user -> userName.equals(user.getUsername()));
    }

    public List<FecruUser> getUsersInGroup(GroupName group) {
        // Copies into an ImmutableList so callers cannot change the stored memberships.
        return ImmutableList.copyOf(usersInGroups.get(group));
    }

    public Page<FecruUser> getUsersInGroup(GroupName group, PageRequest pageRequest) {
        // Builds the requested page from the full member list.
        return Page.Builder.buildFromAllDataIterable(getUsersInGroup(group), pageRequest);
    }
}
