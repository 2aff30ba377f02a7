/*
 * Integration tests for DefaultRepositoryPermissionManager, run against the database and DAOs of a
 * Spring test context, with a Mockito mock in place of the event publisher. Before each test,
 * setUp saves six users with fixed ids and builds a new manager from the real DAOs and a new mock.
 * Each test adds user or group permissions, reads them back through the has, get, search and
 * by-repository map queries, and where it checks events, verifies one publish call. All tests but
 * one run in a transaction rolled back at the end. testHasAnyGroupPermission instead commits its
 * own data and then discards the context.
 */
package com.evbevex.crucible.model.managers.impl;

import com.atlassian.event.api.EventPublisher;
import com.atlassian.fecru.page.PageRequest;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.FecruUserDAO;
import com.atlassian.fecru.user.GroupName;
import com.atlassian.fisheye.spi.admin.services.RepositoryPermissionType;
import com.evbevex.crucible.model.dao.RepositoryGroupPermissionDAO;
import com.evbevex.crucible.model.dao.RepositoryUserPermissionDAO;
import com.evbevex.crucible.model.managers.RepositoryPermissionManager;
import com.evbevex.crucible.model.managers.RepositoryPermissionModifiedEvent;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.SetMultimap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.transaction.TransactionConfiguration;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;

import static com.atlassian.fisheye.spi.admin.services.RepositoryPermissionSearchCriteria.create;
import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.collection.IsEmptyIterable.emptyIterable;
import static org.hamcrest.core.Is.is;
import static org.mockito.Matchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.reset;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.springframework.transaction.annotation.Propagation.NEVER;

@DirtiesContext
@RunWith(value = SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:/tests-db-spring-context-level3-manager.xml")
@TransactionConfiguration(defaultRollback = true)
@Transactional
public class DefaultRepositoryPermissionManagerTest
{
    /**
     * Built by hand in setUp rather than autowired, so it can be given the mock publisher.
     */
    private RepositoryPermissionManager repositoryPermissionManager;
    /**
     * Recreated in setUp, so its call counts start at zero in every test. It only records publish
     * calls and delivers nothing.
     */
    private EventPublisher eventPublisherMock;

    @Autowired
    private FecruUserDAO userDAO;

    /**
     * Used only by testHasAnyGroupPermission, which opens and commits its own transaction.
     */
    @Autowired
    private PlatformTransactionManager platformTransactionManager;

    /**
     * The manager is built from the same DAO beans the context supplies, so its writes go to the
     * test database.
     */
    @Autowired
    private RepositoryUserPermissionDAO repositoryUserPermissionDAO;

    @Autowired
    private RepositoryGroupPermissionDAO repositoryGroupPermissionDAO;

    /**
     * Usernames are read from these objects rather than written out, so tests stay in step with
     * setUp.
     */
    private FecruUser fecruUser1;
    private FecruUser fecruUser2;
    private FecruUser fecruUser3;
    private FecruUser fecruUser4;
    private FecruUser fecruUser5;
    private FecruUser fecruUser6;

    @Before
    public void setUp() throws Exception
    {
        fecruUser1 = new FecruUser(1, "testuser1");
        fecruUser2 = new FecruUser(2, "testuser2");
        fecruUser3 = new FecruUser(3, "testuser3");
        fecruUser4 = new FecruUser(4, "testuser4");
        fecruUser5 = new FecruUser(5, "testuser5");
        fecruUser6 = new FecruUser(6, "kot");

        // The manager is given userDAO, and tests add permissions by username, so the users are
        // saved before any permission is added.
        userDAO.create(fecruUser1);
        userDAO.create(fecruUser2);
        userDAO.create(fecruUser3);
        userDAO.create(fecruUser4);
        userDAO.create(fecruUser5);
        userDAO.create(fecruUser6);

        eventPublisherMock = mock(EventPublisher.class);
        // Arguments are the publisher, the user DAO, then the user and group permission DAOs.
        repositoryPermissionManager = new DefaultRepositoryPermissionManager(eventPublisherMock, userDAO, repositoryUserPermissionDAO, repositoryGroupPermissionDAO);
    }

    @Test
    public void testAddUserPermission() throws Exception
    {
        // Checking false first shows that the true result below comes from the add and not from
        // leftover rows.
        assertThat(repositoryPermissionManager.hasUserPermission("repository1", RepositoryPermissionType.CAN_READ, fecruUser1.getUsername()), equalTo(false));

        repositoryPermissionManager.addUserPermission("repository1", RepositoryPermissionType.CAN_READ, fecruUser1.getUsername());

        assertThat(repositoryPermissionManager.hasUserPermission("repository1", RepositoryPermissionType.CAN_READ, fecruUser1.getUsername()), equalTo(true));

        // times(1) fails if the add publishes no event or more than one.
        verify(eventPublisherMock, times(1)).publish(any(RepositoryPermissionModifiedEvent.class));
    }

    @Test
    public void testDeleteUserPermission() throws Exception
    {
        repositoryPermissionManager.addUserPermission("repository1", RepositoryPermissionType.CAN_READ, fecruUser1.getUsername());
        assertThat(repositoryPermissionManager.hasUserPermission("repository1", RepositoryPermissionType.CAN_READ, fecruUser1.getUsername()), equalTo(true));

        // Clears the publish recorded by the add above, so the verify below counts only the
        // delete's event.
        reset(eventPublisherMock);
        repositoryPermissionManager.deleteUserPermission("repository1", RepositoryPermissionType.CAN_READ, fecruUser1.getUsername());

        assertThat(repositoryPermissionManager.hasUserPermission("repository1", RepositoryPermissionType.CAN_READ, fecruUser1.getUsername()), equalTo(false));

        // The delete must publish exactly one event of its own.
        verify(eventPublisherMock, times(1)).publish(any(RepositoryPermissionModifiedEvent.class));
    }

    @Test
    public void testDeleteAllPermissionsForUser() throws Exception
    {
        repositoryPermissionManager.addUserPermission("repository1", RepositoryPermissionType.CAN_READ, fecruUser1.getUsername());
        // A second repository and permission type for the same user show that the bulk delete
        // removes rows across repositories.
        repositoryPermissionManager.addUserPermission("repository2", RepositoryPermissionType.IS_ADMIN, fecruUser1.getUsername());
        // A second user on the same repository and type must survive the delete, showing it is
        // limited to one username.
        repositoryPermissionManager.addUserPermission("repository2", RepositoryPermissionType.IS_ADMIN, fecruUser2.getUsername());

        assertThat(repositoryPermissionManager.hasUserPermission("repository1", RepositoryPermissionType.CAN_READ, fecruUser1.getUsername()), equalTo(true));
        assertThat(repositoryPermissionManager.hasUserPermission("repository2", RepositoryPermissionType.IS_ADMIN, fecruUser1.getUsername()), equalTo(true));
        assertThat(repositoryPermissionManager.hasUserPermission("repository2", RepositoryPermissionType.IS_ADMIN, fecruUser2.getUsername()), equalTo(true));

        reset(eventPublisherMock);
        // One bulk call removes two rows, yet the verify below expects just one event.
        repositoryPermissionManager.deleteUserPermissions(fecruUser1.getUsername());

        assertThat(repositoryPermissionManager.hasUserPermission("repository1", RepositoryPermissionType.CAN_READ, fecruUser1.getUsername()), equalTo(false));
        assertThat(repositoryPermissionManager.hasUserPermission("repository2", RepositoryPermissionType.IS_ADMIN, fecruUser1.getUsername()), equalTo(false));
        assertThat(repositoryPermissionManager.hasUserPermission("repository2", RepositoryPermissionType.IS_ADMIN, fecruUser2.getUsername()), equalTo(true));

        verify(eventPublisherMock, times(1)).publish(any(RepositoryPermissionModifiedEvent.class));
    }

    @Test
    public void testListUsersWithPermission() throws Exception
    {
        repositoryPermissionManager.addUserPermission("repository1", RepositoryPermissionType.CAN_READ, fecruUser1.getUsername());
        repositoryPermissionManager.addUserPermission("repository2", RepositoryPermissionType.IS_ADMIN, fecruUser1.getUsername());
        repositoryPermissionManager.addUserPermission("repository2", RepositoryPermissionType.IS_ADMIN, fecruUser2.getUsername());

        // The criteria select repository1 with CAN_READ. Page 0 of size 100 is larger than the
        // data, so paging never cuts results. contains requires exactly the one username.
        assertThat(repositoryPermissionManager.searchUsers(
                create("repository1").permissionType(RepositoryPermissionType.CAN_READ),
                PageRequest.create(0, 100)
        ).getValues(), contains(fecruUser1.getUsername()));

        // Same repository but another type gives nothing, so the search filters on permission type
        // as well as repository.
        assertThat(repositoryPermissionManager.searchUsers(
                create("repository1").permissionType(RepositoryPermissionType.IS_ADMIN),
                PageRequest.create(0, 100)
        ).getValues(), is(emptyIterable()));

        // Both users hold IS_ADMIN on repository2, so both come back. containsInAnyOrder leaves
        // their order open.
        assertThat(repositoryPermissionManager.searchUsers(
                create("repository2").permissionType(RepositoryPermissionType.IS_ADMIN),
                PageRequest.create(0, 100)
        ).getValues(), containsInAnyOrder(fecruUser1.getUsername(), fecruUser2.getUsername()));

        // repository2 holds only IS_ADMIN rows, so a CAN_READ search there is empty.
        assertThat(repositoryPermissionManager.searchUsers(
                create("repository2").permissionType(RepositoryPermissionType.CAN_READ),
                PageRequest.create(0, 100)
        ).getValues(), is(emptyIterable()));

    }

    @Test
    public void testGetUserPermissions() throws Exception
    {
        repositoryPermissionManager.addUserPermission("repository1", RepositoryPermissionType.CAN_READ, fecruUser1.getUsername());
        // A second type for user1 on repository1 makes getUserPermissions return a set of more
        // than one type.
        repositoryPermissionManager.addUserPermission("repository1", RepositoryPermissionType.IS_ADMIN, fecruUser1.getUsername());
        repositoryPermissionManager.addUserPermission("repository1", RepositoryPermissionType.IS_ADMIN, fecruUser2.getUsername());

        // The same user and type on another repository must not appear in repository1's result.
        repositoryPermissionManager.addUserPermission("repository2", RepositoryPermissionType.IS_ADMIN, fecruUser1.getUsername());
        repositoryPermissionManager.addUserPermission("repository2", RepositoryPermissionType.IS_ADMIN, fecruUser2.getUsername());

        // Traced: user1 holds CAN_READ and IS_ADMIN on repository1, so both come back. user2's
        // IS_ADMIN on repository1 and user1's rows on repository2 are left out.
        assertThat(repositoryPermissionManager.getUserPermissions("repository1", fecruUser1.getUsername()), containsInAnyOrder(RepositoryPermissionType.CAN_READ, RepositoryPermissionType.IS_ADMIN));
        assertThat(repositoryPermissionManager.getUserPermissions("repository1", fecruUser2.getUsername()), containsInAnyOrder(RepositoryPermissionType.IS_ADMIN));

        // Only IS_ADMIN was granted to user1 on repository2, though user1 also holds CAN_READ on
        // repository1.
        assertThat(repositoryPermissionManager.getUserPermissions("repository2", fecruUser1.getUsername()), containsInAnyOrder(RepositoryPermissionType.IS_ADMIN));
    }

    @Test
    public void testHasUserPermission() throws Exception
    {
        repositoryPermissionManager.addUserPermission("repository1", RepositoryPermissionType.CAN_READ, fecruUser1.getUsername());

        // The exact repository, type and user match, so the result is true.
        assertThat(repositoryPermissionManager.hasUserPermission("repository1", RepositoryPermissionType.CAN_READ, fecruUser1.getUsername()), is(equalTo(true)));
        // Same user and repository with another type is false, so a CAN_READ grant does not imply
        // IS_ADMIN.
        assertThat(repositoryPermissionManager.hasUserPermission("repository1", RepositoryPermissionType.IS_ADMIN, fecruUser1.getUsername()), is(equalTo(false)));
        // user2 holds nothing, so the result is false.
        assertThat(repositoryPermissionManager.hasUserPermission("repository1", RepositoryPermissionType.IS_ADMIN, fecruUser2.getUsername()), is(equalTo(false)));
    }

    @Test
    public void testAddGroupPermission() throws Exception
    {
        // Each GroupName.create call makes a new object, so passing requires the manager to match
        // groups by name.
        assertThat(repositoryPermissionManager.hasGroupPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group1")), equalTo(false));

        repositoryPermissionManager.addGroupPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group1"));

        assertThat(repositoryPermissionManager.hasGroupPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group1")), equalTo(true));

        // As with users, one group add must publish one event.
        verify(eventPublisherMock, times(1)).publish(any(RepositoryPermissionModifiedEvent.class));
    }

    @Test
    public void testDeleteGroupPermission() throws Exception
    {
        repositoryPermissionManager.addGroupPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group1"));
        assertThat(repositoryPermissionManager.hasGroupPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group1")), equalTo(true));

        // Drops the event from the add above before counting the delete's.
        reset(eventPublisherMock);
        repositoryPermissionManager.deleteGroupPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group1"));

        assertThat(repositoryPermissionManager.hasGroupPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group1")), equalTo(false));

        verify(eventPublisherMock, times(1)).publish(any(RepositoryPermissionModifiedEvent.class));
    }

    @Test
    public void testDeleteAllPermissionsForGroup() throws Exception
    {
        repositoryPermissionManager.addGroupPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group1"));
        // group1 gets rows on two repositories, both of which the bulk delete must remove.
        repositoryPermissionManager.addGroupPermission("repository2", RepositoryPermissionType.IS_ADMIN, GroupName.create("group1"));
        // group2's row on repository2 must still be there after group1's rows are deleted.
        repositoryPermissionManager.addGroupPermission("repository2", RepositoryPermissionType.IS_ADMIN, GroupName.create("group2"));

        assertThat(repositoryPermissionManager.hasGroupPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group1")), equalTo(true));
        assertThat(repositoryPermissionManager.hasGroupPermission("repository2", RepositoryPermissionType.IS_ADMIN, GroupName.create("group1")), equalTo(true));
        assertThat(repositoryPermissionManager.hasGroupPermission("repository2", RepositoryPermissionType.IS_ADMIN, GroupName.create("group2")), equalTo(true));

        reset(eventPublisherMock);
        // One event is expected for the whole bulk delete, as in the user version.
        repositoryPermissionManager.deleteGroupPermissions(GroupName.create("group1"));

        assertThat(repositoryPermissionManager.hasGroupPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group1")), equalTo(false));
        assertThat(repositoryPermissionManager.hasGroupPermission("repository2", RepositoryPermissionType.IS_ADMIN, GroupName.create("group1")), equalTo(false));
        assertThat(repositoryPermissionManager.hasGroupPermission("repository2", RepositoryPermissionType.IS_ADMIN, GroupName.create("group2")), equalTo(true));

        verify(eventPublisherMock, times(1)).publish(any(RepositoryPermissionModifiedEvent.class));
    }

    @Test
    public void testListGroupsWithPermission() throws Exception
    {
        repositoryPermissionManager.addGroupPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group1"));
        repositoryPermissionManager.addGroupPermission("repository2", RepositoryPermissionType.IS_ADMIN, GroupName.create("group1"));
        repositoryPermissionManager.addGroupPermission("repository2", RepositoryPermissionType.IS_ADMIN, GroupName.create("group2"));

        // Mirrors the user search. Only group1 holds CAN_READ on repository1, and contains
        // requires that single entry.
        assertThat(repositoryPermissionManager.searchGroups(
                create("repository1").permissionType(RepositoryPermissionType.CAN_READ),
                PageRequest.create(0, 100)
        ).getValues(), contains(GroupName.create("group1")));

        // No IS_ADMIN row on repository1, so the page is empty.
        assertThat(repositoryPermissionManager.searchGroups(
                create("repository1").permissionType(RepositoryPermissionType.IS_ADMIN),
                PageRequest.create(0, 100)
        ).getValues(), is(emptyIterable()));

        // Both groups hold IS_ADMIN on repository2, in any order.
        assertThat(repositoryPermissionManager.searchGroups(
                create("repository2").permissionType(RepositoryPermissionType.IS_ADMIN),
                PageRequest.create(0, 100)
        ).getValues(), containsInAnyOrder(GroupName.create("group1"), GroupName.create("group2")));

        // repository2 has no CAN_READ rows.
        assertThat(repositoryPermissionManager.searchGroups(
                create("repository2").permissionType(RepositoryPermissionType.CAN_READ),
                PageRequest.create(0, 100)
        ).getValues(), is(emptyIterable()));

    }

    @Test
    public void testGetGroupPermissions() throws Exception
    {
        repositoryPermissionManager.addGroupPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group1"));
        repositoryPermissionManager.addGroupPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("group1"));
        repositoryPermissionManager.addGroupPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("group2"));

        repositoryPermissionManager.addGroupPermission("repository2", RepositoryPermissionType.IS_ADMIN, GroupName.create("group1"));
        repositoryPermissionManager.addGroupPermission("repository2", RepositoryPermissionType.IS_ADMIN, GroupName.create("group2"));

        // group1 holds two types on repository1. Its IS_ADMIN on repository2 must not be counted
        // here.
        assertThat(repositoryPermissionManager.getGroupPermissions("repository1", GroupName.create("group1")), containsInAnyOrder(RepositoryPermissionType.CAN_READ, RepositoryPermissionType.IS_ADMIN));
        // group2 holds only IS_ADMIN on repository1.
        assertThat(repositoryPermissionManager.getGroupPermissions("repository1", GroupName.create("group2")), containsInAnyOrder(RepositoryPermissionType.IS_ADMIN));

        // Scoped to repository2, group1 has only IS_ADMIN.
        assertThat(repositoryPermissionManager.getGroupPermissions("repository2", GroupName.create("group1")), containsInAnyOrder(RepositoryPermissionType.IS_ADMIN));
    }

    @Test
    public void testHasGroupPermission() throws Exception
    {
        repositoryPermissionManager.addGroupPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group1"));

        // An exact match on repository, type and group gives true.
        assertThat(repositoryPermissionManager.hasGroupPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group1")), is(equalTo(true)));
        // A different type for the same group gives false.
        assertThat(repositoryPermissionManager.hasGroupPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("group1")), is(equalTo(false)));
        // group2 was never granted anything, so the result is false.
        assertThat(repositoryPermissionManager.hasGroupPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("group2")), is(equalTo(false)));
    }

    @Transactional(propagation = NEVER)
    @DirtiesContext
    @Test
    public void testHasAnyGroupPermission() throws Exception
    {
        // The loop adds pageSize + 10 = 110 groups, group0 to group109, so the matching names
        // below lie past the first 100.
        int pageSize = 100;

        // A null definition gives Spring's default transaction settings. The adds in the loop join
        // this transaction.
        TransactionStatus transactionStatus = platformTransactionManager.getTransaction(null);

        for (int i = 0; i < pageSize + 10; i++)
        {
            repositoryPermissionManager.addGroupPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("group" + i));
        }

        // Committing before the asserts makes the rows visible to the reads below, which run
        // outside any transaction.
        platformTransactionManager.commit(transactionStatus);

        // Ten names are queried, and only group101 and group102 exist. Those two match, so the
        // result must be true.
        assertThat(
                repositoryPermissionManager.hasAnyGroupsPermission("repository1", RepositoryPermissionType.IS_ADMIN,
                        ImmutableSet.of(
                                GroupName.create("groupA"), GroupName.create("groupB"),
                                GroupName.create("groupC"), GroupName.create("groupD"),
                                GroupName.create("groupE"), GroupName.create("group" + (pageSize + 1)),
                                GroupName.create("group" + (pageSize + 2)), GroupName.create("groupF"),
                                GroupName.create("groupG"), GroupName.create("groupH")
                        )
                ),
                equalTo(true)
        );
        // None of these eight names was added, so the result must be false.
        assertThat(
                repositoryPermissionManager.hasAnyGroupsPermission("repository1", RepositoryPermissionType.IS_ADMIN,
                        ImmutableSet.of(
                                GroupName.create("groupA"), GroupName.create("groupB"),
                                GroupName.create("groupC"), GroupName.create("groupD"),
                                GroupName.create("groupE"),
                                GroupName.create("groupF"), GroupName.create("groupG"), GroupName.create("groupH")
                        )
                ),
                equalTo(false)
        );

    }

    @Test
    public void testGetGroupPermissionsMap() throws Exception
    {

        // group1 holds CAN_READ on repository1 and IS_ADMIN on repository2.
        repositoryPermissionManager.addGroupPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group1"));
        repositoryPermissionManager.addGroupPermission("repository2", RepositoryPermissionType.IS_ADMIN, GroupName.create("group1"));

        // group2 holds both types on repository2, so IS_ADMIN there is held by two of the queried
        // groups.
        repositoryPermissionManager.addGroupPermission("repository2", RepositoryPermissionType.CAN_READ, GroupName.create("group2"));
        repositoryPermissionManager.addGroupPermission("repository2", RepositoryPermissionType.IS_ADMIN, GroupName.create("group2"));

        // group3 is not in the queried set, so repository3, which only group3 holds, must not
        // become a key.
        repositoryPermissionManager.addGroupPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("group3"));
        repositoryPermissionManager.addGroupPermission("repository3", RepositoryPermissionType.IS_ADMIN, GroupName.create("group3"));

        // The result maps each repository to the types held by any queried group. Traced:
        // repository1 maps to {CAN_READ} from group1. group3's IS_ADMIN there is left out.
        // repository2 maps to {CAN_READ, IS_ADMIN}, and the set keeps IS_ADMIN once though two
        // groups hold it.
        SetMultimap<String, RepositoryPermissionType> permissions = repositoryPermissionManager.getGroupPermissionsByRepository(
                ImmutableSet.of(GroupName.create("group1"), GroupName.create("group2"))
        );
        assertThat(permissions.keySet(), containsInAnyOrder("repository1", "repository2"));
        assertThat(permissions.get("repository1"), containsInAnyOrder(RepositoryPermissionType.CAN_READ));
        assertThat(permissions.get("repository2"), containsInAnyOrder(RepositoryPermissionType.CAN_READ, RepositoryPermissionType.IS_ADMIN));
    }

    @Test
    public void testGetUserPermissionsMap() throws Exception
    {

        repositoryPermissionManager.addUserPermission("repository1", RepositoryPermissionType.CAN_READ, fecruUser1.getUsername());
        // user2 gets IS_ADMIN on repository2 here and again below. The test goes on to expect the
        // map to list the type once.
        repositoryPermissionManager.addUserPermission("repository2", RepositoryPermissionType.IS_ADMIN, fecruUser2.getUsername());

        repositoryPermissionManager.addUserPermission("repository2", RepositoryPermissionType.CAN_READ, fecruUser2.getUsername());
        repositoryPermissionManager.addUserPermission("repository2", RepositoryPermissionType.IS_ADMIN, fecruUser2.getUsername());

        // user3 is not queried, so its rows on repository1 and repository3 must not appear.
        repositoryPermissionManager.addUserPermission("repository1", RepositoryPermissionType.IS_ADMIN, fecruUser3.getUsername());
        repositoryPermissionManager.addUserPermission("repository3", RepositoryPermissionType.IS_ADMIN, fecruUser3.getUsername());

        // Traced: repository1 maps to {CAN_READ} from user1 alone. repository2 maps to {CAN_READ,
        // IS_ADMIN} from user2. repository3 is not a key.
        SetMultimap<String, RepositoryPermissionType> permissions = repositoryPermissionManager.getUserPermissionsByRepository(
                ImmutableSet.of(fecruUser1.getUsername(), fecruUser2.getUsername())
        );
        assertThat(permissions.keySet(), containsInAnyOrder("repository1", "repository2"));
        assertThat(permissions.get("repository1"), containsInAnyOrder(RepositoryPermissionType.CAN_READ));
        assertThat(permissions.get("repository2"), containsInAnyOrder(RepositoryPermissionType.CAN_READ, RepositoryPermissionType.IS_ADMIN));
    }


    @Test
    public void testGroupNameIsNormalised() throws Exception
    {
        // Three mixed-case group names are added. Only "GrOuP" contains "group" when case is
        // ignored.
        repositoryPermissionManager.addGroupPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("Fooo"));
        repositoryPermissionManager.addGroupPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("Bar"));
        repositoryPermissionManager.addGroupPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("GrOuP"));

        // A namePart search for "group" on the default page must return exactly one entry equal to
        // GroupName.create("group"). Thus "GrOuP" has to come back in lower case, and "Fooo" and
        // "Bar" must not match.
        assertThat(
                repositoryPermissionManager.searchGroups(
                        create("repository1").namePart("group"), PageRequest.createDefault()
                ).getValues(), contains(GroupName.create("group"))
        );
    }


}
