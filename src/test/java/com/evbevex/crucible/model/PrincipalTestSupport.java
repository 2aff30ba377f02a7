/*
 * Provides principal and group fakes for permission tests. MockPrincipal identifies a principal
 * purely by user name, and MockGroupManager keeps an in-memory map from principal to group names.
 * Because equality is by name, a fresh MockPrincipal with the same name gets back the groups
 * recorded under another instance.
 */
package com.evbevex.crucible.model;

import com.atlassian.fecru.user.GroupName;
import com.evbevex.crucible.model.managers.GroupManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

/**
 * Base class for tests that need to test permissions.
 */
public abstract class PrincipalTestSupport extends TestCase {

    public static class MockPrincipal implements Principal {
        private String userName;

        public MockPrincipal(String userName) {
            this.userName = userName;
        }

        public String getUserName() {
            return userName;
        }

        public String getDisplayName() {
            return userName;
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MockPrincipal that = (MockPrincipal) o;

            if (!userName.equals(that.userName)) return false;

            return true;
        }

        public int hashCode() {
            return userName.hashCode();
        }
    }

    /**
     * This is an inner class, so it can only be created through an instance of the enclosing test.
     */
    public class MockGroupManager implements GroupManager {
        private Map<Principal, List<GroupName>> groupMap = new HashMap<Principal, List<GroupName>>();

        public void addPrincipalToGroup(Principal p, String group) {
            // The list is created on the first add for each principal, and a repeated group name
            // is appended again.
            if (!groupMap.containsKey(p)) groupMap.put(p, new LinkedList<GroupName>());
            groupMap.get(p).add(GroupName.create(group));
        }

        public List<GroupName> getPrincipalGroups(Principal p) {
            // Returns null for a principal never added, otherwise the stored list itself.
            return groupMap.get(p);
        }
    }


}
