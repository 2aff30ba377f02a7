/*
 * Comparators that order reviews by creation date, by workflow state, or by the most significant
 * role a given user holds in each review. The state order is copied once from StateManager when
 * StateComparator is first loaded. Role order comes from the caller's list, earliest entries
 * ranking highest.
 */
package com.evbevex.crucible.util;

import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.Role;
import com.evbevex.crucible.model.managers.StateManager;

import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ReviewComparators {
    public static class OldestFirstComparator implements Comparator {
        public static final OldestFirstComparator INSTANCE = new OldestFirstComparator();

        public int compare(Object o1, Object o2) {
            Review a = (Review) o1;
            Review b = (Review) o2;
            return a.getCreateDate().compareTo(b.getCreateDate());
        }
    }

    public static class StateComparator implements Comparator {
        public static final StateComparator INSTANCE = new StateComparator();
        /**
         * Filled once from StateManager when the class loads; states added later are not seen.
         */
        private static List states = new LinkedList();

        static {
            states.addAll(StateManager.INSTANCE.getStates());
        }

        public int compare(Object o1, Object o2) {
            Review a = (Review) o1;
            Review b = (Review) o2;
            // A state missing from the list has index -1 and sorts before all known states.
            return states.indexOf(a.getState()) - states.indexOf(b.getState());
        }
    }

    public static class RoleComparator implements Comparator {
        private List roles;
        private CrucibleUser user;

        public RoleComparator(List roleOrder, CrucibleUser user) {
            this.roles = roleOrder;
            this.user = user;
        }

        public int compare(Object o1, Object o2) {
            Review a = (Review) o1;
            Review b = (Review) o2;
            // When the user holds none of the listed roles, getHighestRole returns null and
            // indexOf gives -1, so such reviews come first.
            return roles.indexOf(getHighestRole(roles, a.getUsersRoles(user))) - roles.indexOf(getHighestRole(roles, b.getUsersRoles(user)));
        }

        /**
         * Returns the first role in roleOrder that the user holds, so list order decides which
         * role counts as highest.
         */
        private Role getHighestRole(List roleOrder, List userRoles) {
            Role role;
            for (Iterator iterator = roleOrder.iterator(); iterator.hasNext();) {
                role = (Role) iterator.next();
                if (userRoles.contains(role)) {
                    return role;
                }
            }
            return null;
        }

    }

}
