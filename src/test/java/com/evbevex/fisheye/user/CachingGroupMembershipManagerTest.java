/*
 * Checks that CachingGroupMembershipManager asks the delegate directly outside a request and goes
 * through the request cache inside one. Both collaborators are mocks. The request flag is a field
 * read by a lambda, so each test sets it before making the call.
 */
package com.evbevex.fisheye.user;

import com.atlassian.fecru.user.GroupName;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.concurrent.Callable;

import org.hamcrest.MatcherAssert;
import org.hamcrest.core.Is;
import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.Captor;
import org.mockito.Matchers;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;

public class CachingGroupMembershipManagerTest {

    private static final String USER1 = "user1";

    private static final List<GroupName> GROUPS = ImmutableList.of(GroupName.create("group1"));

    @Captor
    private ArgumentCaptor<Callable<List<GroupName>>> callableArgumentCaptor;

    @Mock
    private GroupMembershipManager delegateGroupMembershipManager;

    @Mock
    private GroupMembershipRequestCache groupMembershipRequestCache;
    private boolean isInRequest;
    private CachingGroupMembershipManager cachingGroupMembershipManager;

    @Before
    public void setUp() throws Exception {
        MockitoAnnotations.initMocks(this);

        // The lambda reads isInRequest each time it is invoked rather than once here, so the
        // assignments made in the tests take effect.
        cachingGroupMembershipManager = new CachingGroupMembershipManager(delegateGroupMembershipManager,
                groupMembershipRequestCache, () -> isInRequest);
    }

    @Test
    public void getGroupsForUserOutsideRequest() throws Exception {

        isInRequest = false;
        Mockito.when(delegateGroupMembershipManager.getGroupsForUser(USER1)).
                thenReturn(GROUPS);

        MatcherAssert.assertThat(cachingGroupMembershipManager.getGroupsForUser(USER1), Is.is(GROUPS));
        // Outside a request, the request cache must see no calls at all.
        Mockito.verifyNoMoreInteractions(groupMembershipRequestCache);
    }

    @Test
    public void getGroupsForUserInsideRequest() throws Exception {

        isInRequest = true;
        // anyObject matches whatever loader callable the manager passes, so the stub returns
        // GROUPS without running that callable.
        Mockito.when(groupMembershipRequestCache.getGroupsForUser(Matchers.eq(USER1), Matchers.anyObject())).
                        thenReturn(GROUPS);

        MatcherAssert.assertThat(cachingGroupMembershipManager.getGroupsForUser(USER1), Is.is(GROUPS));
        // This is checked before the captured callable runs, because afterwards the delegate would
        // have had a call.
        Mockito.verifyNoMoreInteractions(delegateGroupMembershipManager);

        Mockito.verify(groupMembershipRequestCache).getGroupsForUser(Matchers.eq(USER1), callableArgumentCaptor.capture());
        Callable<List<GroupName>> callback = callableArgumentCaptor.getValue();

        // Running the captured callable shows that the callable handed to the cache gets its
        // groups from the delegate.
        callback.call();
        Mockito.verify(delegateGroupMembershipManager).getGroupsForUser(USER1);
    }
}
