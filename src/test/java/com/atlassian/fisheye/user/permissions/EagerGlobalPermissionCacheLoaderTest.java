/*
 * Checks that the eager cache loader merges group-granted and directly granted global permissions
 * into one multimap from permission type to lower-cased user name, with all three data sources
 * mocked. Each group's members are stubbed to be fetched only once. The expected sets show that
 * duplicates across groups and differences in case collapse to one name.
 */
package com.atlassian.fisheye.user.permissions;

import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.GroupName;
import com.atlassian.fisheye.user.permissions.cache.EagerGlobalPermissionCacheLoader;
import com.atlassian.fisheye.user.permissions.model.GlobalGroupPermission;
import com.atlassian.fisheye.user.permissions.model.GlobalUserPermission;
import com.evbevex.fisheye.user.GroupMembershipManager;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.SetMultimap;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.InjectMocks;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;

import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.junit.Assert.assertThat;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class EagerGlobalPermissionCacheLoaderTest {

    @Mock
    GroupMembershipManager groupMembershipManager;

    @Mock
    GlobalGroupPermissionDao globalGroupPermissionDao;

    @Mock
    GlobalUserPermissionDao globalUserPermissionDao;

    /**
     * Mockito builds the loader and injects the three mocks above into it.
     */
    @InjectMocks
    EagerGlobalPermissionCacheLoader loader;

    @Test
    public void testLoad() throws Exception {

        // A second lookup of the same group throws, so the test fails if the loader fetches team-2
        // once per permission instead of once per group.
        when(groupMembershipManager.getUsersInGroup(GroupName.create("team-1")))
                .thenReturn(makeUsers("jake", "cake"))
                .thenThrow(new AssertionError("Should only check once"));
        when(groupMembershipManager.getUsersInGroup(GroupName.create("team-2")))
                .thenReturn(makeUsers("Jake", "break", "rake"))
                .thenThrow(new AssertionError("Should only check once"));

        when(globalGroupPermissionDao.getAllPermissions()).thenReturn(ImmutableList.of(
                new GlobalGroupPermission(GroupName.create("team-1"), GlobalPermissionType.FISHEYE_USER),
                new GlobalGroupPermission(GroupName.create("team-2"), GlobalPermissionType.FISHEYE_USER),
                new GlobalGroupPermission(GroupName.create("team-2"), GlobalPermissionType.CRUCIBLE_USER)));

        FecruUser user1 = makeUser("user-1");
        FecruUser user2 = makeUser("User-2");
        when(globalUserPermissionDao.getAllPermissions()).thenReturn(ImmutableList.of(
                new GlobalUserPermission(user1, GlobalPermissionType.FISHEYE_USER),
                new GlobalUserPermission(user2, GlobalPermissionType.FISHEYE_USER),
                new GlobalUserPermission(user2, GlobalPermissionType.CRUCIBLE_USER)));

        SetMultimap<GlobalPermissionType, String> result = loader.load(new Object());

        // FISHEYE_USER: team-1 gives jake and cake, team-2 gives Jake, break and rake, and direct
        // grants add user-1 and User-2. Lower-casing merges Jake into jake, leaving six names.
        assertThat(result.get(GlobalPermissionType.FISHEYE_USER),
                containsInAnyOrder("break", "cake", "jake", "rake", "user-1", "user-2"));

        // CRUCIBLE_USER comes only from team-2 and User-2, giving four names.
        assertThat(result.get(GlobalPermissionType.CRUCIBLE_USER),
                containsInAnyOrder("break", "jake", "rake", "user-2"));
    }

    private List<FecruUser> makeUsers(String... users) {
        return Arrays.stream(users).map(this::makeUser).collect(Collectors.toList());
    }

    private FecruUser makeUser(final String userName) {
        // An anonymous subclass whose getUsername returns the given string unchanged, so the test
        // controls the exact case the loader reads.
        return new FecruUser(userName) {
            @Override
            public String getUsername() {
                return userName;
            }
        };
    }
}
