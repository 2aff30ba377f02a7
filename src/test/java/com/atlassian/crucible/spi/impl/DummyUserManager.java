/*
 * Test double for user lookup that keeps users and groups in in-memory sets filled by addDummyUser
 * and addDummyGroup, and answers user and group searches only from those sets. Tests must add
 * their users and groups before searching. Each search filters a whole set by name and passes the
 * full list of matches to Page.Builder, which cuts out the requested page.
 */
package com.atlassian.crucible.spi.impl;

import com.atlassian.fecru.page.Page;
import com.atlassian.fecru.page.PageRequest;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.GroupName;
import com.atlassian.fisheye.user.permissions.GlobalPermissionType;
import com.evbevex.fisheye.user.GroupInfo;
import com.evbevex.fisheye.user.GroupSearchCriteria;
import com.evbevex.fisheye.user.UserSearchCriteria;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A stub UserManager that allows the user to create dummy users and groups for test purposes.
 *
 */
public class DummyUserManager extends com.evbevex.fisheye.user.DummyUserManager {

    private Set<FecruUser> users = new HashSet<FecruUser>();
    private Set<GroupName> groups = new HashSet<GroupName>();
    /**
     * Holds only users added with isCrucibleUser true; a user added with false stays out of it
     * unless it is added again with true.
     */
    private Set<FecruUser> crucibleUsers = new HashSet<FecruUser>();

    public void addDummyUser(FecruUser user, boolean isCrucibleUser) {
        users.add(user);
        if (isCrucibleUser) {
            crucibleUsers.add(user);
        }
    }

    public void addDummyGroup(GroupName group) {
        groups.add(group);
    }

    public Page<FecruUser> searchUsers(final UserSearchCriteria userSearchCriteria, PageRequest pageRequest) {
        final Set<GlobalPermissionType> globalUserPermission = userSearchCriteria.getGlobalUserPermission();

        Set<FecruUser> availableUsers;

        // Two permission filters are supported: an empty set returns every added user, and exactly
        // CRUCIBLE_USER returns the flagged subset; any other set throws.
        if (globalUserPermission.size() == 0) {
            availableUsers = users;
        } else
        if (globalUserPermission.size() == 1
                && globalUserPermission.iterator().next().equals(GlobalPermissionType.CRUCIBLE_USER)) {
            availableUsers = crucibleUsers;
        }
        else {
            throw new UnsupportedOperationException();
        }

        if (userSearchCriteria.name() != null) {
            // Case-insensitive substring match, so a search for "FR" matches username "fred"; the
            // order follows HashSet iteration and is not fixed.
            List<FecruUser> matchingUsers = availableUsers
                    .stream()
                    .filter(u -> u.getUsername().toLowerCase().contains(userSearchCriteria.name().toLowerCase()))
                    .collect(Collectors.toList());

            return Page.Builder.buildFromAllDataIterable(matchingUsers, pageRequest);
        } else {
            throw new UnsupportedOperationException();
        }
    }

    public Page<GroupInfo> searchGroups(GroupSearchCriteria groupSearchCriteria, PageRequest pageRequest) {
        // Only the search term is lowercased, so group names are matched as stored; each match is
        // wrapped in a GroupInfo with false as its second argument.
        List<GroupInfo> matchingGroups = groups
                .stream()
                .filter(g -> g.getName().contains(groupSearchCriteria.namePart().toLowerCase()))
                .map(g -> new GroupInfo(g, false))
                .collect(Collectors.toList());

        return Page.Builder.buildFromAllDataIterable(matchingGroups, pageRequest);
    }
}
