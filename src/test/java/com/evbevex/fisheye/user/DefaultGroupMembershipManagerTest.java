/*
 * Integration tests for DefaultGroupMembershipManager, run inside a Spring context that supplies a
 * database-backed CrowdService, the user DAO and a Hibernate SessionFactory. Setup builds the
 * manager from the real CrowdService and DAO and a mock EventPublisher, then creates an internal
 * directory through the Crowd rule. Each test seeds users, groups and memberships by calling Crowd
 * directly through the private helpers, then calls the manager. Results are checked either against
 * Crowd itself or by verifying which events the mock publisher received. Failure paths are forced
 * with DisableUpdatingGroupsRule after the data has been seeded.
 */
package com.evbevex.fisheye.user;

import com.atlassian.crowd.embedded.api.CrowdService;
import com.atlassian.crowd.embedded.impl.ImmutableGroup;
import com.atlassian.crowd.embedded.impl.ImmutableUser;
import com.atlassian.crowd.exception.OperationNotPermittedException;
import com.atlassian.crowd.exception.embedded.InvalidGroupException;
import com.atlassian.crucible.spi.services.NotPermittedException;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.fecru.page.Page;
import com.atlassian.fecru.page.PageRequest;
import com.atlassian.fecru.user.CrowdTestRule;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.FecruUserDAO;
import com.atlassian.fecru.user.GroupName;
import com.atlassian.fecru.user.UserListChangedEvent;
import com.atlassian.fisheye.functest.util.DisableUpdatingGroupsRule;
import com.evbevex.fisheye.config.RootConfigRule;
import com.evbevex.fisheye.config1.SecurityType;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.hamcrest.Matcher;
import org.hibernate.SessionFactory;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.transaction.TransactionConfiguration;
import org.springframework.transaction.annotation.Transactional;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.core.Is.is;
import static org.mockito.Matchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

@TransactionConfiguration
@ContextConfiguration("classpath:/tests-db-spring-context-crowd.xml")
@Transactional
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class DefaultGroupMembershipManagerTest {
    @Autowired
    private CrowdService crowdService;
    @Autowired
    private FecruUserDAO userDAO;
    @Autowired
    private SessionFactory sessionFactory;

    /**
     * Injected from the Spring context. Setup calls its createInternalDirectory before any test
     * seeds users or groups.
     */
    @Autowired
    @Rule
    public CrowdTestRule crowdTestRule;

    /**
     * Calling disableNow makes later group updates fail. The add tests use this to reach the
     * manager's failure handling.
     */
    @Autowired
    @Rule
    public DisableUpdatingGroupsRule disableUpdatingGroupsRule;

    @Rule
    public RootConfigRule rootConfigRule = new RootConfigRule();

    private final Auth mockAuth = mock(Auth.class);
    private final AuthenticationFactory mockAuthenticationFactory = mock(AuthenticationFactory.class);

    /**
     * Both fields are rebuilt in setup for every test, so verify calls on the publisher only count
     * events from the current test.
     */
    private DefaultGroupMembershipManager groupMembershipManager;
    private EventPublisher eventPublisher;

    @Before
    public void setup() throws Exception {
        when(mockAuthenticationFactory.getAuth(any(SecurityType.class))).thenReturn(mockAuth);

        eventPublisher = mock(EventPublisher.class);
        // Only the publisher is a mock, so reads and writes go to real Crowd storage while
        // published events can be checked.
        groupMembershipManager = new DefaultGroupMembershipManager(crowdService, userDAO, eventPublisher);

        crowdTestRule.createInternalDirectory();
    }


    @Test
    public void testGetGroupsForUser_shouldReturnEmptyCollectionForNotActiveUser() throws Exception {
        createUsersAndGroups();

        // A name that was never created yields an empty list rather than an exception.
        List<GroupName> groups = groupMembershipManager.getGroupsForUser("non-existent");

        assertThat(groups.size(), is(0));
    }

    @Test
    public void testGetGroupsForUser() throws Exception {
        createUsersAndGroups();

        List<GroupName> groups = groupMembershipManager.getGroupsForUser("user2");

        // createUsersAndGroups puts user2 in both groups; containsInAnyOrder leaves the order of
        // the result unchecked.
        assertThat(groups, containsInAnyOrder(GroupName.create("group1"), GroupName.create("group2")));
    }

    @Test
    public void testGetGroupsForUser_withPaging() throws Exception {
        FecruUser user = createUser("user");
        for (int i = 0; i < 10; i++) {
            addUserToGroup(user, createGroup("group" + i));
        }

        // The asserted sizes show the first PageRequest argument acting as a start index and the
        // second as a limit. With 10 groups, (0,100) gives all 10; (3,10) skips 3 and leaves 7,
        // which is under the limit; (1,2) is cut to 2 by the limit.
        Page<GroupName> allGroups = groupMembershipManager.getGroupsForUser("user", PageRequest.create(0, 100));
        Page<GroupName> subGroups1 = groupMembershipManager.getGroupsForUser("user", PageRequest.create(3, 10));
        Page<GroupName> subGroups2 = groupMembershipManager.getGroupsForUser("user", PageRequest.create(1, 2));

        assertThat(allGroups.getSize(), is(10));
        assertThat(subGroups1.getSize(), is(7));
        assertThat(subGroups2.getSize(), is(2));
    }

    @Test
    public void testIsUserInGroup() throws Exception {
        createUsersAndGroups();

        // Expected values follow the fixture: user1 is only in group1, while user2 is in both
        // group1 and group2.
        assertThat(groupMembershipManager.isUserInGroup(GroupName.create("group1"), "user1"), is(true));
        assertThat(groupMembershipManager.isUserInGroup(GroupName.create("group1"), "user2"), is(true));

        assertThat(groupMembershipManager.isUserInGroup(GroupName.create("group2"), "user1"), is(false));
        assertThat(groupMembershipManager.isUserInGroup(GroupName.create("group2"), "user2"), is(true));
    }

    @Test
    public void testIsUserInAnyGroup() throws Exception {
        createUsersAndGroups();

        // An empty list of groups gives false. The second call matches through group1. group3 and
        // group4 are never created, so the third call has nothing to match.
        boolean isInAnyGroup1 = groupMembershipManager.isUserInAnyGivenGroup("user2", ImmutableList.<GroupName>of());
        boolean isInAnyGroup2 = groupMembershipManager.isUserInAnyGivenGroup("user2", ImmutableList.<GroupName>of(GroupName.create("group1"), GroupName.create("group3")));
        boolean isInAnyGroup3 = groupMembershipManager.isUserInAnyGivenGroup("user2", ImmutableList.<GroupName>of(GroupName.create("group3"), GroupName.create("group4")));

        assertThat(isInAnyGroup1, is(false));
        assertThat(isInAnyGroup2, is(true));
        assertThat(isInAnyGroup3, is(false));
    }

    @Test
    public void testAddUserToGroup() throws Exception {
        createUser("user");
        createGroup("group");

        // The membership is read back from Crowd, not from the manager. verify with no count
        // checks that exactly one UserListChangedEvent was published.
        groupMembershipManager.addUserToGroup(GroupName.create("group"), "user");

        assertThat(crowdService.isUserMemberOfGroup("user", "group"), is(true));
        verify(eventPublisher).publish(any(UserListChangedEvent.class));
    }

    @Test(expected = NotPermittedException.class)
    public void testAddUserToGroup_whenThrowsException() throws Exception {
        createUser("user");
        createGroup("group");

        // Updates are disabled only after seeding, so creating the user and group still succeeds
        // and only the manager's call fails.
        disableUpdatingGroupsRule.disableNow();
        groupMembershipManager.addUserToGroup(GroupName.create("group"), "user");
    }

    @Test
    public void testTryAddUserToGroup_whenSuccessful() throws Exception {
        createUser("user");
        createGroup("group");

        // The try variant reports its outcome as a boolean instead of throwing.
        boolean success = groupMembershipManager.tryAddUserToGroup(GroupName.create("group"), "user");

        assertThat(success, is(true));
        assertThat(crowdService.isUserMemberOfGroup("user", "group"), is(true));
        verify(eventPublisher).publish(any(UserListChangedEvent.class));
    }

    @Test
    public void testTryAddUserToGroup_whenThrowsException() throws Exception {
        createUser("user");
        createGroup("group");

        disableUpdatingGroupsRule.disableNow();
        // Here the failure is swallowed. The method returns false, no membership is written and no
        // event is published.
        boolean success = groupMembershipManager.tryAddUserToGroup(GroupName.create("group"), "user");

        assertThat(success, is(false));
        assertThat(crowdService.isUserMemberOfGroup("user", "group"), is(false));
        verify(eventPublisher, never()).publish(any(UserListChangedEvent.class));
    }

    @Test
    public void testRemoveUserFromGroup() throws Exception {
        createUsersAndGroups();

        // user1 was placed in group1 by the fixture, so this is a real removal.
        groupMembershipManager.removeUserFromGroup(GroupName.create("group1"), "user1");

        assertThat(crowdService.isUserMemberOfGroup("user1", "group1"), is(false));
        verify(eventPublisher).publish(any(UserListChangedEvent.class));
    }

    @Test
    public void testRemoveUserFromGroup_shouldNotThrowWhenNotAMember() throws Exception {
        createUsersAndGroups();

        // user1 was never in group2. The test passes as long as no exception escapes.
        groupMembershipManager.removeUserFromGroup(GroupName.create("group2"), "user1");
    }

    @Test
    public void testGetUsersInGroup_shouldReturnEmptyCollectionForNonexistentGroup() throws Exception {
        // Nothing is seeded here, so the group does not exist at all.
        List<FecruUser> usersInGroup = groupMembershipManager.getUsersInGroup(GroupName.create("non-existent-group"));

        assertThat(usersInGroup.size(), is(0));
    }

    @Test
    public void testGetUsersInGroup() throws Exception {
        createUsersAndGroups();

        List<FecruUser> users = groupMembershipManager.getUsersInGroup(GroupName.create("group1"));

        // Users are compared only by username through matchesUsername, so other fields of the
        // returned objects do not affect the result.
        assertThat(users, containsInAnyOrder(matchesUsername("user1"), matchesUsername("user2")));
    }

    @Test
    public void testGetUsersInGroup_withPaging() throws Exception {
        GroupName group = createGroup("group");
        for (int i = 0; i < 10; i++) {
            addUserToGroup(createUser("user" + i), group);
        }

        // The paging arithmetic is the same as for groups: 10 members give 10, 7 and 2 for the
        // three requests.
        Page<FecruUser> allUsers = groupMembershipManager.getUsersInGroup(GroupName.create("group"), PageRequest.create(0, 100));
        Page<FecruUser> members1 = groupMembershipManager.getUsersInGroup(GroupName.create("group"), PageRequest.create(3, 10));
        Page<FecruUser> members2 = groupMembershipManager.getUsersInGroup(GroupName.create("group"), PageRequest.create(1, 2));

        assertThat(allUsers.getSize(), is(10));
        assertThat(members1.getSize(), is(7));
        assertThat(members2.getSize(), is(2));
    }


    /**
     * Shared fixture. user1 is in group1; user2 is in group1 and group2. That leaves group1 with
     * two members and group2 with one.
     */
    private void createUsersAndGroups() throws Exception {
        FecruUser user1 = createUser("user1");
        FecruUser user2 = createUser("user2");

        GroupName group1 = createGroup("group1");
        GroupName group2 = createGroup("group2");

        addUserToGroup(user1, group1);
        addUserToGroup(user2, group1);
        addUserToGroup(user2, group2);
    }

    private FecruUser createUser(String userName) throws Exception {
        return createUser(userName, true);
    }

    /**
     * The user is written both through FecruUserDAO and to Crowd, with a fixed password. The flush
     * sends pending Hibernate changes to the database inside the open test transaction, so later
     * queries in the same test see them.
     */
    private FecruUser createUser(String userName, boolean active) throws Exception {
        FecruUser user = new FecruUser(userName);
        userDAO.create(user);

        crowdService.addUser(new ImmutableUser.Builder().name(user.getUsername()).active(active).toUser(), "foobar");
        sessionFactory.getCurrentSession().flush();

        return user;
    }

    /**
     * The GroupName is built from the group Crowd returns, not from the argument passed in.
     */
    private GroupName createGroup(String groupName) throws OperationNotPermittedException, InvalidGroupException {
        return GroupName.create(crowdService.addGroup(new ImmutableGroup(groupName)));
    }

    /**
     * Only the name is set on the user handed to Crowd.
     */
    private void addUserToGroup(FecruUser user, GroupName group) throws OperationNotPermittedException {
        crowdService.addUserToGroup(new ImmutableUser.Builder().name(user.getUsername()).toUser(), group);
    }

    /**
     * hasProperty reads the value through the getUsername bean getter.
     */
    private static Matcher<FecruUser> matchesUsername(String username) {
        return hasProperty("username", is(username));
    }
}
