/*
 * Checks hasAnyPermission on DefaultRepositoryPermissionCache, whose per-user permission map comes
 * from a mocked loader. The expected answer is true only when the permissions loaded for the
 * repository share at least one type with the requested set. An empty map and a disjoint set both
 * give false.
 */
package com.atlassian.fisheye.user.permissions.cache;

import com.atlassian.event.api.EventPublisher;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;

import static com.atlassian.fisheye.spi.admin.services.RepositoryPermissionType.CAN_READ;
import static com.atlassian.fisheye.spi.admin.services.RepositoryPermissionType.IS_ADMIN;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertThat;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class DefaultRepositoryPermissionCacheTest
{
    @Mock
    private RepositoryPermissionCacheLoader repositoryPermissionCacheLoader;

    @Mock
    private EventPublisher eventPublisher;

    private RepositoryPermissionCache repositoryPermissionCache;

    private static final String USER = "user1";
    private static final String REPO = "repo2";

    @Before
    public void setUp() throws Exception
    {
        // The event publisher is never stubbed or verified here; only the loader's answers shape
        // the results.
        repositoryPermissionCache = new DefaultRepositoryPermissionCache(repositoryPermissionCacheLoader, eventPublisher);
    }

    @Test
    public void testIsAnyPermission_ifNonePermission() throws Exception
    {
        // An empty map for the user means no repository, REPO included, carries any permission.
        when(repositoryPermissionCacheLoader.load(eq(USER)))
                .thenReturn(ImmutableSetMultimap.of());

        assertThat(repositoryPermissionCache
                        .hasAnyPermission(USER, REPO, ImmutableSet.of(CAN_READ, IS_ADMIN))
                , is(false));
    }

    @Test
    public void testIsAnyPermission_ifPermissionsDisjon() throws Exception
    {
        // The user holds CAN_READ on REPO but only IS_ADMIN is asked for, so the two sets share
        // nothing.
        when(repositoryPermissionCacheLoader.load(eq(USER)))
                .thenReturn(ImmutableSetMultimap.of(REPO, CAN_READ));

        assertThat(repositoryPermissionCache
                        .hasAnyPermission(USER, REPO, ImmutableSet.of(IS_ADMIN))
                , is(false));
    }

    @Test
    public void testIsAnyPermission() throws Exception
    {
        // Holding both types while asking for just one of them is enough for true.
        when(repositoryPermissionCacheLoader.load(eq(USER)))
                .thenReturn(ImmutableSetMultimap.of(REPO, CAN_READ, REPO, IS_ADMIN));

        assertThat(repositoryPermissionCache
                        .hasAnyPermission(USER, REPO, ImmutableSet.of(IS_ADMIN))
                , is(true));
    }
}
