/*
 * Checks that the per-request group cache calls a user's loader only on the first lookup for that
 * user, and then returns the loader's list instance as it is. Each user has its own mocked
 * Callable, so the verify counts show two things: the second lookup for user1 is served from the
 * cache, and a lookup for user2 does not run user1's loader again.
 */
package com.evbevex.fisheye.user;

import com.atlassian.fecru.user.GroupName;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

import static org.hamcrest.CoreMatchers.sameInstance;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.core.Is.is;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public class GroupMembershipRequestCacheImplTest
{
    private static final String USER1 = "user1";
    private static final String USER2 = "user2";

    private static final ImmutableList<GroupName> GROUPS_USER1 = ImmutableList.of(GroupName.create("group1"));
    private static final ImmutableList<GroupName> GROUPS_USER2 = ImmutableList.of(GroupName.create("group2"));

    @Test
    public void testCallableCalledOncePerUser() throws Exception {
        GroupMembershipRequestCacheImpl groupMembershipRequestCache = new GroupMembershipRequestCacheImpl();
        Callable<List<GroupName>> user1GroupsLoader = mock(Callable.class);
        Callable<List<GroupName>> user2GroupsLoader = mock(Callable.class);
        when(user1GroupsLoader.call()).thenReturn(GROUPS_USER1);
        when(user2GroupsLoader.call()).thenReturn(GROUPS_USER2);

        // sameInstance, rather than equality, proves the cache hands back the exact list object
        // the loader produced.
        assertThat(groupMembershipRequestCache.getGroupsForUser(USER1, user1GroupsLoader), is(sameInstance(GROUPS_USER1)));
        verify(user1GroupsLoader, times(1)).call();

        assertThat(groupMembershipRequestCache.getGroupsForUser(USER1, user1GroupsLoader), is(sameInstance(GROUPS_USER1)));
        // times(1) counts every call over the mock's life, so a count still at 1 after the second
        // lookup means the loader was not called again.
        verify(user1GroupsLoader, times(1)).call();

        assertThat(groupMembershipRequestCache.getGroupsForUser(USER2, user2GroupsLoader), is(sameInstance(GROUPS_USER2)));
        verify(user2GroupsLoader, times(1)).call();
        // Checking user1's loader again after the user2 lookup confirms that entries are kept per
        // username, and that one user's miss does not reload another user's groups.
        verify(user1GroupsLoader, times(1)).call();
    }
}
