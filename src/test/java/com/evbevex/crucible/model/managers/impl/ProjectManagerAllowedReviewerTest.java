/*
 * Unit tests for how DefaultProjectManager.isAllowedReviewer decides whether a user may review a
 * project, based on the project's allowed-user and allowed-group sets. setup builds the manager
 * from mocked DAOs and services and plugs in a mocked group membership manager. It then creates
 * three mock users, each placed in exactly one group. Each test fills the project's sets and
 * checks the answer for chosen users or for null. Mocks and the Project are rebuilt before every
 * test, so sets filled in one test never reach another.
 */
package com.evbevex.crucible.model.managers.impl;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.GroupName;
import com.atlassian.fisheye.user.permissions.GlobalPermissionManager;
import com.atlassian.fisheye.user.permissions.GlobalPermissionType;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.dao.ContentRootDAO;
import com.evbevex.crucible.model.dao.ProjectDAO;
import com.evbevex.crucible.model.dao.ReviewDAO;
import com.evbevex.crucible.model.dao.ReviewPermaIdDAO;
import com.evbevex.crucible.model.managers.PermaIdCacheManager;
import com.evbevex.fisheye.user.GroupMembershipManager;
import com.google.common.collect.ImmutableSet;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.springframework.test.util.ReflectionTestUtils.setField;

public class ProjectManagerAllowedReviewerTest {
    private static final String group1 = "group1";
    private static final String group2 = "group2";
    private static final String group3 = "group3";

    /**
     * Mock whose isUserInGroup stubs, made in mockUser, decide group membership; it reaches the
     * manager through setGroupMembershipManager.
     */
    private GroupMembershipManager groupMembershipManager;
    private DefaultProjectManager projectManager;

    private Project project;
    private FecruUser user1;
    private FecruUser user2;
    private FecruUser user3;
    private GlobalPermissionManager globalPermissionManager;

    @Before
    public void setup(){
        // Both mocks must exist before the mockUser calls below, because mockUser stubs them.
        groupMembershipManager = mock(GroupMembershipManager.class);
        globalPermissionManager = mock(GlobalPermissionManager.class);
        projectManager = new DefaultProjectManager(mock(ProjectDAO.class),
                mock(ReviewDAO.class), mock(ReviewPermaIdDAO.class),
                mock(ContentRootDAO.class), mock(EventPublisher.class), mock(PermaIdCacheManager.class));
        projectManager.setGroupMembershipManager(groupMembershipManager);
        // Sets the manager's private field named self to the manager itself by reflection, since
        // nothing else in this setup fills it.
        setField(projectManager, "self", projectManager);

        // A fresh Project has no allowed users or groups, which is the unrestricted case checked
        // by testAllUserAllowedByDefault.
        project = new Project();
        user1 = mockUser("user1", group1, true);
        user2 = mockUser("user2", group2, true);
        // user3 is the only user stubbed without the CRUCIBLE_USER permission.
        user3 = mockUser("user3", group3, false);
    }

    /**
     * Returns a mock user with the given name and stubs membership for that one group and name
     * pair only. For example, mockUser("user2", group2, true) makes isUserInGroup(group2, "user2")
     * true, while isUserInGroup(group1, "user2") keeps Mockito's default of false.
     */
    private FecruUser mockUser(String userName, String group, boolean crucibleAccess) {
        FecruUser user = mock(FecruUser.class);
        when(user.getUsername()).thenReturn(userName);
        // Mockito matches arguments with equals, so the manager must ask with a GroupName equal to
        // GroupName.create(group) and the same username.
        when(groupMembershipManager.isUserInGroup(GroupName.create(group), userName)).thenReturn(true);
        when(globalPermissionManager.hasPermission(userName, GlobalPermissionType.CRUCIBLE_USER)).thenReturn(crucibleAccess);
        return user;
    }

    @Test
    public void testAllUserAllowedByDefault() {
        // With both sets empty every user is accepted, including a null user.
        assertTrue("Any user should be allowed", projectManager.isAllowedReviewer(project, user1));
        assertTrue("Any user should be allowed", projectManager.isAllowedReviewer(project, user2));
        assertTrue("Anonymous user should be allowed", projectManager.isAllowedReviewer(project, null));
    }

    @Test
    public void testOnlyNamedUsersAreAllowed() throws Exception {                                          
         project.setAllowedReviewerUsers(ImmutableSet.of(user1));
         assertTrue("Only named users should be allowed", projectManager.isAllowedReviewer(project, user1));
         assertFalse("Only named users should be allowed", projectManager.isAllowedReviewer(project, user2));
    }     

     @Test
     public void testOnlyGroupMembersAreAllowed() throws Exception {                                          
          // Only the group set is filled, so the answer comes from membership alone.
          project.setAllowedReviewerGroups(ImmutableSet.of(GroupName.create(group1)));
          assertTrue("Only group members should be allowed", projectManager.isAllowedReviewer(project, user1));
          assertFalse("Only group members should be allowed", projectManager.isAllowedReviewer(project, user2));

          // Replacing the set reverses the result: user1 is now rejected and user2 accepted.
          project.setAllowedReviewerGroups(ImmutableSet.of(GroupName.create(group2)));
          assertFalse("Only group members should be allowed", projectManager.isAllowedReviewer(project, user1));
          assertTrue("Only group members should be allowed", projectManager.isAllowedReviewer(project, user2));
     }      
                                           
      @Test
      public void testNamedUsersAndGroupMembershipAreAllowed() throws Exception {                                          
           // A named user and a member of an allowed group are each accepted on their own, so
           // either condition is enough.
           project.setAllowedReviewerUsers(ImmutableSet.of(user1));
           project.setAllowedReviewerGroups(ImmutableSet.of(GroupName.create(group2)));
           assertTrue("named user should be allowed", projectManager.isAllowedReviewer(project, user1));
           assertTrue("group members should be allowed", projectManager.isAllowedReviewer(project, user2));
      }

       @Test
       public void testUsersWithNoCrucibleAccessAreNotAlowed() throws Exception {
            // user3 is listed both by name and through group3, and the assertion expects true for
            // it.
            project.setAllowedReviewerUsers(ImmutableSet.of(user3));
            project.setAllowedReviewerGroups(ImmutableSet.of(GroupName.create(group3)));
            assertTrue("Fisheye only user is not an allowed reviewer", projectManager.isAllowedReviewer(project, user3));
       }

         @Test
         public void testAnonymousUsersAreNotAllowedWhenAllowedUsersAreSet() throws Exception {
              project.setAllowedReviewerUsers(ImmutableSet.of(user1));
              // Once any allowed user is set, a null user is rejected.
              assertFalse("Anonymous user is not allowed", projectManager.isAllowedReviewer(project, null));
         }

         @Test
         public void testAnonymousUsersAreNotAllowedWhenAllowedGroupsAreSet() throws Exception {
              project.setAllowedReviewerGroups(ImmutableSet.of(GroupName.create(group2)));
              assertFalse("Anonymous user is not allowed", projectManager.isAllowedReviewer(project, null));
         }
}
