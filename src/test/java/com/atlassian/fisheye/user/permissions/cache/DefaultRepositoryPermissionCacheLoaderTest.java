/*
 * Checks that DefaultRepositoryPermissionCacheLoader merges a user's own repository permissions
 * with those granted through the user's groups into one map from repository to permission types.
 * Both managers are mocks, so the test fixes exactly what each lookup returns and inspects only
 * the merged result.
 */
package com.atlassian.fisheye.user.permissions.cache;

import com.atlassian.fecru.user.GroupName;
import com.atlassian.fisheye.spi.admin.services.RepositoryPermissionType;
import com.evbevex.crucible.model.managers.RepositoryPermissionManager;
import com.evbevex.fisheye.user.GroupMembershipManager;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;

import static com.atlassian.fecru.user.GroupName.create;
import static com.atlassian.fisheye.spi.admin.services.RepositoryPermissionType.CAN_READ;
import static com.atlassian.fisheye.spi.admin.services.RepositoryPermissionType.IS_ADMIN;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.junit.Assert.assertThat;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class DefaultRepositoryPermissionCacheLoaderTest
{
    @Mock
    private RepositoryPermissionManager repositoryPermissionManager;
    @Mock
    private GroupMembershipManager groupMembershipManager;
    private RepositoryPermissionCacheLoader repositoryPermissionCacheLoader;

    @Before
    public void setUp() throws Exception
    {
        repositoryPermissionCacheLoader = new DefaultRepositoryPermissionCacheLoader(repositoryPermissionManager, groupMembershipManager);
    }

    @Test
    public void testLoad() throws Exception
    {
        final String userName = "user1";

        // Direct grants are stubbed for a set holding just the user name, so the loader must ask
        // in that form to get them.
        when(repositoryPermissionManager.getUserPermissionsByRepository(eq(ImmutableSet.of(userName))))
                .thenReturn(ImmutableSetMultimap.of("repo1", CAN_READ, "repo2", IS_ADMIN));


        final ImmutableSet<GroupName> userGroups = ImmutableSet.of(create("group1"), create("group2"));
        // Groups come back as a list, yet the group-permission stub below matches only an argument
        // equal to the set userGroups, so the groups must reach it as an equal Set.
        when(groupMembershipManager.getGroupsForUser(eq(userName))).thenReturn(ImmutableList.copyOf(userGroups));

        when(repositoryPermissionManager.getGroupPermissionsByRepository(eq(userGroups)))
                .thenReturn(ImmutableSetMultimap.of("repo2", CAN_READ, "repo2", IS_ADMIN, "repo3", IS_ADMIN));

        // repo2 gets IS_ADMIN both directly and through a group; as a set multimap the result
        // holds it once, next to CAN_READ.
        final ImmutableSetMultimap<String, RepositoryPermissionType> permissions = repositoryPermissionCacheLoader.load(userName);

        assertThat(permissions.keySet(), containsInAnyOrder("repo1", "repo2", "repo3"));
        assertThat(permissions.get("repo1"), containsInAnyOrder(CAN_READ));
        assertThat(permissions.get("repo2"), containsInAnyOrder(CAN_READ, IS_ADMIN));
        assertThat(permissions.get("repo3"), containsInAnyOrder(IS_ADMIN));
    }

}
