/*
 * Integration tests for the Hibernate-backed repository user permission DAO, run against a Spring
 * test database context. Before each test, setUp stores six users. Each test then grants or
 * revokes per-repository CAN_READ and IS_ADMIN permissions through the DAO. It checks the outcome
 * through searchNames, getPermission, hasPermission, hasAnyPermissions or
 * getPermissionsByRepository. Class-level @Transactional with default rollback undoes each test's
 * writes, the created users included, so every test starts with no grants and the fixed user ids
 * can be reused.
 */
package com.evbevex.crucible.model.dao;

import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.FecruUserDAO;
import com.atlassian.fisheye.spi.admin.services.RepositoryPermissionSearchCriteria;
import com.atlassian.fisheye.spi.admin.services.RepositoryPermissionType;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.SetMultimap;

import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.transaction.TransactionConfiguration;
import org.springframework.transaction.annotation.Transactional;

import static com.atlassian.fisheye.spi.admin.services.RepositoryPermissionType.CAN_READ;
import static com.atlassian.fisheye.spi.admin.services.RepositoryPermissionType.IS_ADMIN;
import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.hasSize;
import static org.junit.Assert.assertThat;

@ContextConfiguration("classpath:/tests-db-spring-context-level2-dao.xml")
@TransactionConfiguration(defaultRollback = true)
@Transactional
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class HibernateRepositoryUserPermissionDAOTest
{
    /**
     * The object under test, injected from the context named above.
     */
    @Autowired
    private HibernateRepositoryUserPermissionDAO repositoryUserPermissionDAO;

    /**
     * Used only in setUp to persist the users that the permission calls are made for.
     */
    @Autowired
    private FecruUserDAO userDAO;

    /**
     * Six users with ids 1 to 6 whose usernames sort in a different order from their ids. Sorted
     * by username the order is user4, user2, user5, user6, user3, user1, and the ordering and
     * paging tests rely on that.
     */
    private FecruUser fecruUser1;
    private FecruUser fecruUser2;
    private FecruUser fecruUser3;
    private FecruUser fecruUser4;
    private FecruUser fecruUser5;
    private FecruUser fecruUser6;

    /**
     * Runs inside each test's transaction, so these six users are rolled back with the test and
     * ids 1 to 6 are free again for the next one.
     */
    @Before
    public void setUp()
    {
        fecruUser1 = new FecruUser(1, "miawhite");
        fecruUser2 = new FecruUser(2, "adamfrost");
        fecruUser3 = new FecruUser(3, "mateogreen");
        fecruUser4 = new FecruUser(4, "aaronbell");
        fecruUser5 = new FecruUser(5, "jonas");
        fecruUser6 = new FecruUser(6, "kot");
        userDAO.create(fecruUser1);
        userDAO.create(fecruUser2);
        userDAO.create(fecruUser3);
        userDAO.create(fecruUser4);
        userDAO.create(fecruUser5);
        userDAO.create(fecruUser6);
    }

    @Test
    public void testAdd() throws Exception
    {
        // Baseline check that nothing is granted yet, which holds only because earlier tests
        // rolled back. The arguments 0 and 100 are the offset and a page size large enough to
        // return every matching name.
        assertThat(repositoryUserPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1")
                .permissionType(CAN_READ), 0, 100), is(empty()));
        repositoryUserPermissionDAO.addPermission("repository1", CAN_READ, fecruUser1);
        assertThat(repositoryUserPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1")
                .permissionType(CAN_READ), 0, 100), hasSize(1));
        // Grants are scoped per repository: the repository1 grant leaves repository2 with no
        // names.
        assertThat(repositoryUserPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository2")
                .permissionType(CAN_READ), 0, 100), hasSize(0));
        repositoryUserPermissionDAO.addPermission("repository2", CAN_READ, fecruUser1);
        repositoryUserPermissionDAO.addPermission("repository1", CAN_READ, fecruUser2);
        // Two users granted the same type on repository1 give two names, while repository2 still
        // holds only its own single grant.
        assertThat(repositoryUserPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1")
                .permissionType(CAN_READ), 0, 100), hasSize(2));
        assertThat(repositoryUserPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository2")
                .permissionType(CAN_READ), 0, 100), hasSize(1));
    }

    /**
     * Adding the same repository, type and user twice must not produce a duplicate name, so the
     * count stays at 1 rather than 2.
     */
    @Test
    public void testAddSame() throws Exception
    {
        assertThat(repositoryUserPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1")
                .permissionType(CAN_READ), 0, 100), is(empty()));
        repositoryUserPermissionDAO.addPermission("repository1", CAN_READ, fecruUser1);
        repositoryUserPermissionDAO.addPermission("repository1", CAN_READ, fecruUser1);
        assertThat(repositoryUserPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1")
                .permissionType(CAN_READ), 0, 100), hasSize(1));
    }

    /**
     * Each delete removes only the matching user's grant, so the count goes 2, then 1, then empty.
     */
    @Test
    public void testDelete() throws Exception
    {
        repositoryUserPermissionDAO.addPermission("repository1", CAN_READ, fecruUser1);
        repositoryUserPermissionDAO.addPermission("repository1", CAN_READ, fecruUser2);
        assertThat(repositoryUserPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1")
                .permissionType(CAN_READ), 0, 100), hasSize(2));
        repositoryUserPermissionDAO.deletePermission("repository1", CAN_READ, fecruUser1);
        assertThat(repositoryUserPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1")
                .permissionType(CAN_READ), 0, 100), hasSize(1));
        repositoryUserPermissionDAO.deletePermission("repository1", CAN_READ, fecruUser2);
        assertThat(repositoryUserPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1")
                .permissionType(CAN_READ), 0, 100), is(empty()));
    }

    /**
     * Deleting a grant that was never added is expected to finish without throwing and to leave
     * the result empty.
     */
    @Test
    public void testDeleteUnexisting() throws Exception
    {
        assertThat(repositoryUserPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1")
                .permissionType(CAN_READ), 0, 100), is(empty()));
        repositoryUserPermissionDAO.deletePermission("repository1", CAN_READ, fecruUser1);
        assertThat(repositoryUserPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1")
                .permissionType(CAN_READ), 0, 100), is(empty()));
    }

    /**
     * Seven grants over two repositories and two types. Each query filters on repository and type
     * together. For example, repository1 with IS_ADMIN returns user2 and user3 but not user1, who
     * only has CAN_READ there.
     */
    @Test
    public void testList() throws Exception
    {
        repositoryUserPermissionDAO.addPermission("repository1", IS_ADMIN, fecruUser3);
        repositoryUserPermissionDAO.addPermission("repository1", CAN_READ, fecruUser2);
        repositoryUserPermissionDAO.addPermission("repository1", IS_ADMIN, fecruUser2);
        repositoryUserPermissionDAO.addPermission("repository1", CAN_READ, fecruUser1);
        repositoryUserPermissionDAO.addPermission("repository2", IS_ADMIN, fecruUser3);
        repositoryUserPermissionDAO.addPermission("repository2", CAN_READ, fecruUser1);
        repositoryUserPermissionDAO.addPermission("repository2", CAN_READ, fecruUser2);
        assertThat(repositoryUserPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1")
                .permissionType(CAN_READ), 0, 100), containsInAnyOrder(fecruUser1.getUsername(), fecruUser2.getUsername()));
        assertThat(repositoryUserPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1")
                .permissionType(IS_ADMIN), 0, 100), containsInAnyOrder(fecruUser2.getUsername(), fecruUser3.getUsername()));
        assertThat(repositoryUserPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository2")
                .permissionType(CAN_READ), 0, 100), containsInAnyOrder(fecruUser1.getUsername(), fecruUser2.getUsername()));
        assertThat(repositoryUserPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository2")
                .permissionType(IS_ADMIN), 0, 100), containsInAnyOrder(fecruUser3.getUsername()));
    }

    /**
     * Uses contains, which checks order, rather than containsInAnyOrder. Grants are inserted for
     * users 1, 6, 2, 3, 4, 5, but the names must come back sorted by username as 4, 2, 5, 6, 3, 1,
     * so insertion order must not leak into the result.
     */
    @Test
    public void testListOrdered() throws Exception
    {
        repositoryUserPermissionDAO.addPermission("repository1", IS_ADMIN, fecruUser1);
        repositoryUserPermissionDAO.addPermission("repository1", IS_ADMIN, fecruUser6);
        repositoryUserPermissionDAO.addPermission("repository1", IS_ADMIN, fecruUser2);
        repositoryUserPermissionDAO.addPermission("repository1", IS_ADMIN, fecruUser3);
        repositoryUserPermissionDAO.addPermission("repository1", IS_ADMIN, fecruUser4);
        repositoryUserPermissionDAO.addPermission("repository1", IS_ADMIN, fecruUser5);
        assertThat(repositoryUserPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1")
                .permissionType(IS_ADMIN), 0, 100), contains(fecruUser4.getUsername(), fecruUser2.getUsername(),
                fecruUser5.getUsername(), fecruUser6.getUsername(), fecruUser3.getUsername(), fecruUser1.getUsername()
        ));
    }

    /**
     * anyPermissionType drops the type filter, so users 1 and 2, each holding two grants, would
     * appear twice if rows were not collapsed. The expected result has three names, each once, in
     * username order: user2, user3, user1.
     */
    @Test
    public void testListDistinct() throws Exception
    {
        repositoryUserPermissionDAO.addPermission("repository1", IS_ADMIN, fecruUser1);
        repositoryUserPermissionDAO.addPermission("repository1", CAN_READ, fecruUser1);
        repositoryUserPermissionDAO.addPermission("repository1", IS_ADMIN, fecruUser2);
        repositoryUserPermissionDAO.addPermission("repository1", CAN_READ, fecruUser2);
        repositoryUserPermissionDAO.addPermission("repository1", IS_ADMIN, fecruUser3);
        assertThat(repositoryUserPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1")
                .anyPermissionType(), 0, 100), contains(fecruUser2.getUsername(), fecruUser3.getUsername(),
                fecruUser1.getUsername()));
    }

    /**
     * Pages over the same username order as the ordering test. Offset 0 with size 2 gives the
     * first two names, user4 and user2. Offset 2 with size 100 gives the remaining four, user5,
     * user6, user3 and user1. This shows that the third argument caps the count and that a cap
     * past the end just returns what remains.
     */
    @Test
    public void testListLimit() throws Exception
    {
        repositoryUserPermissionDAO.addPermission("repository1", IS_ADMIN, fecruUser1);
        repositoryUserPermissionDAO.addPermission("repository1", IS_ADMIN, fecruUser2);
        repositoryUserPermissionDAO.addPermission("repository1", IS_ADMIN, fecruUser3);
        repositoryUserPermissionDAO.addPermission("repository1", IS_ADMIN, fecruUser4);
        repositoryUserPermissionDAO.addPermission("repository1", IS_ADMIN, fecruUser5);
        repositoryUserPermissionDAO.addPermission("repository1", IS_ADMIN, fecruUser6);
        assertThat(repositoryUserPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1")
                .permissionType(IS_ADMIN), 0, 2), contains(
                fecruUser4.getUsername(), fecruUser2.getUsername()));
        assertThat(repositoryUserPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1")
                .permissionType(IS_ADMIN), 2, 100), contains(fecruUser5.getUsername(), fecruUser6.getUsername(),
                fecruUser3.getUsername(), fecruUser1.getUsername()));
    }

    /**
     * getPermission returns the set of types one user holds in one repository. User3 holds nothing
     * in repository1, and repository3 has no grants at all; both cases give an empty result rather
     * than an error.
     */
    @Test
    public void testGetPermissions() throws Exception
    {
        repositoryUserPermissionDAO.addPermission("repository1", IS_ADMIN, fecruUser1);
        repositoryUserPermissionDAO.addPermission("repository1", CAN_READ, fecruUser1);
        repositoryUserPermissionDAO.addPermission("repository1", IS_ADMIN, fecruUser2);
        // User1 holds both types in repository1, so both come back; user2 gets only IS_ADMIN even
        // though the same repository has a CAN_READ grant for user1.
        assertThat(repositoryUserPermissionDAO.getPermission("repository1", fecruUser1),
                containsInAnyOrder(IS_ADMIN, CAN_READ));
        assertThat(repositoryUserPermissionDAO.getPermission("repository1", fecruUser2),
                containsInAnyOrder(IS_ADMIN));
        assertThat(repositoryUserPermissionDAO.getPermission("repository1", fecruUser3), is(empty()));
        assertThat(repositoryUserPermissionDAO.getPermission("repository3", fecruUser3), is(empty()));
    }

    /**
     * hasPermission checks one exact type. IS_ADMIN for user1 does not imply CAN_READ, so the
     * second assertion expects false.
     */
    @Test
    public void testHasPermission() throws Exception
    {
        repositoryUserPermissionDAO.addPermission("repository1", IS_ADMIN, fecruUser1);
        repositoryUserPermissionDAO.addPermission("repository1", CAN_READ, fecruUser2);
        repositoryUserPermissionDAO.addPermission("repository1", IS_ADMIN, fecruUser2);
        assertThat(repositoryUserPermissionDAO.hasPermission("repository1", IS_ADMIN, fecruUser1), equalTo(true));
        assertThat(repositoryUserPermissionDAO.hasPermission("repository1", CAN_READ, fecruUser1), equalTo(false));
        assertThat(repositoryUserPermissionDAO.hasPermission("repository1", IS_ADMIN, fecruUser2), equalTo(true));
        assertThat(repositoryUserPermissionDAO.hasPermission("repository1", CAN_READ, fecruUser2), equalTo(true));
        // User3 has no grants in this test, so the result is false.
        assertThat(repositoryUserPermissionDAO.hasPermission("repository1", CAN_READ, fecruUser3), equalTo(false));
    }

    /**
     * hasAnyPermissions is true when the user holds at least one type from the given set. User1
     * holds only IS_ADMIN and still passes; user2 holds both; user3 holds neither and gets false.
     */
    @Test
    public void testHasAnyPermission() throws Exception
    {
        repositoryUserPermissionDAO.addPermission("repository1", IS_ADMIN, fecruUser1);
        repositoryUserPermissionDAO.addPermission("repository1", CAN_READ, fecruUser2);
        repositoryUserPermissionDAO.addPermission("repository1", IS_ADMIN, fecruUser2);

        Set<RepositoryPermissionType> canReadOrIsAdmin = ImmutableSet.of(RepositoryPermissionType.IS_ADMIN,
                RepositoryPermissionType.CAN_READ);
        assertThat(repositoryUserPermissionDAO.hasAnyPermissions("repository1", canReadOrIsAdmin, fecruUser1),
                equalTo(true));
        assertThat(repositoryUserPermissionDAO.hasAnyPermissions("repository1", canReadOrIsAdmin, fecruUser2),
                equalTo(true));
        assertThat(repositoryUserPermissionDAO.hasAnyPermissions("repository1", canReadOrIsAdmin, fecruUser3),
                equalTo(false));
    }

    /**
     * Removing all of a user's grants must work across repositories and must not touch anyone
     * else's grants.
     */
    @Test
    public void testDeleteAllPermissionsForUser() throws Exception
    {
        repositoryUserPermissionDAO.addPermission("repository1", IS_ADMIN, fecruUser1);
        repositoryUserPermissionDAO.addPermission("repository1", IS_ADMIN, fecruUser2);
        repositoryUserPermissionDAO.addPermission("repository2", IS_ADMIN, fecruUser1);
        repositoryUserPermissionDAO.addPermission("repository2", IS_ADMIN, fecruUser5);
        // Precondition: user1 appears in both repositories before the bulk delete, so the later
        // assertions show that something was actually removed.
        assertThat(repositoryUserPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1")
                .permissionType(IS_ADMIN), 0, 100), containsInAnyOrder(fecruUser1.getUsername(), fecruUser2.getUsername()));
        assertThat(repositoryUserPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository2")
                .permissionType(IS_ADMIN), 0, 100), containsInAnyOrder(fecruUser1.getUsername(),fecruUser5.getUsername()));
        // Removes user1 from repository1 and repository2 in one call, leaving user2 in repository1
        // and user5 in repository2.
        repositoryUserPermissionDAO.deleteAllPermissionsFor(fecruUser1);
        assertThat(repositoryUserPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1")
                .permissionType(IS_ADMIN), 0, 100), containsInAnyOrder(fecruUser2.getUsername()));
        assertThat(repositoryUserPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository2")
                .permissionType(IS_ADMIN), 0, 100), containsInAnyOrder(fecruUser5.getUsername()));
    }

    /**
     * getPermissionsByRepository takes a set of users and returns a multimap. Its keys are the
     * repositories where any of those users holds a grant, and its values are the union of the
     * types they hold there.
     */
    @Test
    public void testGetPermissionsByRepository() throws Exception
    {
        repositoryUserPermissionDAO.addPermission("repository1", CAN_READ, fecruUser1);
        repositoryUserPermissionDAO.addPermission("repository2", IS_ADMIN, fecruUser1);
        repositoryUserPermissionDAO.addPermission("repository2", CAN_READ, fecruUser2);
        repositoryUserPermissionDAO.addPermission("repository2", IS_ADMIN, fecruUser2);

        repositoryUserPermissionDAO.addPermission("repository1", IS_ADMIN, fecruUser3);
        repositoryUserPermissionDAO.addPermission("repository3", IS_ADMIN, fecruUser3);

        // fecruUser3 should be ignored in permission fetching
        SetMultimap<String, RepositoryPermissionType> permissions =
                repositoryUserPermissionDAO.getPermissionsByRepository(ImmutableSet.of(fecruUser1, fecruUser2));
        // repository3 is absent because its only grant belongs to user3, who is not in the
        // requested set.
        assertThat(permissions.keySet(), containsInAnyOrder("repository1", "repository2"));
        // repository1 lists only CAN_READ because the IS_ADMIN grant there is user3's. In
        // repository2, user1's IS_ADMIN and user2's CAN_READ and IS_ADMIN merge into two types,
        // because a SetMultimap keeps each value once per key.
        assertThat(permissions.get("repository1"), containsInAnyOrder(CAN_READ));
        assertThat(permissions.get("repository2"), containsInAnyOrder(CAN_READ, IS_ADMIN));
    }
}
