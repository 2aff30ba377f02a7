/*
 * Tests DefaultSPIUserUtils.getAllowedReviewers against a mocked Project and a mocked global
 * permission manager by counting the users it returns. With an empty allowed-reviewer set, the one
 * username holding CRUCIBLE_USER ("fred") is expected. With a non-empty set, only the members
 * holding that permission are expected.
 */
package com.atlassian.crucible.spi.impl;

import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fisheye.user.permissions.GlobalPermissionManager;
import com.atlassian.fisheye.user.permissions.GlobalPermissionType;
import com.evbevex.crucible.model.Project;
import com.evbevex.fisheye.user.UserManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;

import static com.google.common.collect.Iterables.size;
import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class DefaultSPIUserUtilsTest
{
    @Mock
    private UserManager userManager;

    @Mock
    private GlobalPermissionManager globalPermissionManager;

    @Mock
    private Project project;

    @Test
    public void testGetAllowedReviewersWhenEmpty() {

        // The allowed set is empty, and the permission manager reports exactly one CRUCIBLE_USER
        // username, so the expected count is 1.
        when(project.getAllowedReviewers()).thenReturn(new HashSet<FecruUser>());

        when(globalPermissionManager.getUsersWithPermission(GlobalPermissionType.CRUCIBLE_USER)).thenReturn(Collections.singleton("fred"));

        // The second and fourth constructor arguments are null; getAllowedReviewers is expected to
        // work without them.
        DefaultSPIUserUtils utils = new DefaultSPIUserUtils(userManager, null, globalPermissionManager, null);

        assertEquals(1, size(utils.getAllowedReviewers(project)));
    }

    @Test
    public void testGetAllowedReviewersWhenNonEmpty() {

        Project p = mock(Project.class);

        userManager = mock(UserManager.class);

        // Both users are enabled, so the count of 1 depends on the permission check alone: only
        // fred is stubbed to true, and jim gets the mock's default of false.
        FecruUser fred = mockUser("fred");
        FecruUser jim = mockUser("jim");


        when(globalPermissionManager.hasPermission(fred.getUsername(), GlobalPermissionType.CRUCIBLE_USER))
                .thenReturn(true);


        when(p.getAllowedReviewers()).thenReturn(new HashSet<FecruUser>(Arrays.asList(fred, jim)));


        DefaultSPIUserUtils utils = new DefaultSPIUserUtils(userManager, null, globalPermissionManager, null);

        assertEquals(1, size(utils.getAllowedReviewers(p)));
    }

    /**
     * A mocked user that has only a username and isEnabled returning true.
     */
    private FecruUser mockUser(String username)
    {
        FecruUser mock = mock(FecruUser.class);
        when(mock.getUsername()).thenReturn(username);
        when(mock.isEnabled()).thenReturn(true);

        return mock;
    }

}
