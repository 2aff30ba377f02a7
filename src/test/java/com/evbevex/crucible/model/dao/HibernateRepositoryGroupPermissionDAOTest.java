/*
 * Integration tests for the Hibernate-backed store of repository/group permission triples. Each
 * test writes rows through addPermission or deletePermission against a database wired from the
 * Spring test context, then reads them back through the DAO's query methods: searchNames,
 * getPermission, hasPermission, hasAnyPermissions, hasAnyGroupsAnyPermissions and
 * getPermissionsByRepository. Every test runs inside its own transaction that is rolled back
 * afterwards, so tests share no rows and can run in any order. The assertions fix the query
 * contract: filtering by repository and permission type, ascending name order, distinct names,
 * offset paging and idempotent add and delete.
 */
package com.evbevex.crucible.model.dao;

import com.atlassian.fecru.user.GroupName;
import com.atlassian.fisheye.spi.admin.services.RepositoryPermissionSearchCriteria;
import com.atlassian.fisheye.spi.admin.services.RepositoryPermissionType;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.SetMultimap;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.transaction.TransactionConfiguration;
import org.springframework.transaction.annotation.Transactional;

import static org.hamcrest.CoreMatchers.equalTo;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.hasSize;
import static org.junit.Assert.assertThat;

/**
 * Spring runs each test method in a transaction and rolls it back on completion, because
 * defaultRollback is true. That rollback is what lets several tests assert an empty repository1
 * before they insert anything. DirtiesContext at class level closes the application context once
 * this class finishes, so later test classes get a fresh context and database.
 */
@ContextConfiguration("classpath:/tests-db-spring-context-level2-dao.xml")
@TransactionConfiguration(defaultRollback = true)
@Transactional
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class HibernateRepositoryGroupPermissionDAOTest {
	/**
	 * Injected from the XML context by type as the concrete Hibernate class rather than an
	 * interface, so the test exercises the real queries against the test database.
	 */
	@Autowired
	private HibernateRepositoryGroupPermissionDAO repositoryGroupPermissionDAO;

	/**
	 * Checks that a grant is scoped to one repository and one permission type, and that grants
	 * accumulate per repository.
	 */
	@Test
	public void testAdd() throws Exception {
		// Precondition: the rolled-back transaction guarantees no CAN_READ rows for repository1
		// exist yet; the 0 and 100 arguments ask for the first hundred matches.
		assertThat(repositoryGroupPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1").permissionType(RepositoryPermissionType.CAN_READ), 0, 100), is(empty()));

		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group1"));

		assertThat(repositoryGroupPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1").permissionType(RepositoryPermissionType.CAN_READ), 0, 100), hasSize(1));
		// The grant on repository1 must not leak into a search on repository2, even though the
		// group and type are the same.
		assertThat(repositoryGroupPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository2").permissionType(RepositoryPermissionType.CAN_READ), 0, 100), hasSize(0));

		repositoryGroupPermissionDAO.addPermission("repository2", RepositoryPermissionType.CAN_READ, GroupName.create("group1"));
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group2"));

		// repository1 now holds group1 and group2, so the count is 2. repository2 holds only the
		// group1 row added above, so the next line expects 1.
		assertThat(repositoryGroupPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1").permissionType(RepositoryPermissionType.CAN_READ), 0, 100), hasSize(2));
		assertThat(repositoryGroupPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository2").permissionType(RepositoryPermissionType.CAN_READ), 0, 100), hasSize(1));
	}

	/**
	 * Adding the same repository, type and group twice must leave exactly one visible name.
	 * searchNames shows one entry, whether the second insert is ignored or merged.
	 */
	@Test
	public void testAddSame() throws Exception {
		assertThat(repositoryGroupPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1").permissionType(RepositoryPermissionType.CAN_READ), 0, 100), is(empty()));

		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group1"));
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group1"));

		assertThat(repositoryGroupPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1").permissionType(RepositoryPermissionType.CAN_READ), 0, 100), hasSize(1));
	}

	/**
	 * Deletion removes only the exact triple given. Trace: 2 names, then 1 after removing group1,
	 * then none after removing group2.
	 */
	@Test
	public void testDelete() throws Exception {
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group1"));
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group2"));

		assertThat(repositoryGroupPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1").permissionType(RepositoryPermissionType.CAN_READ), 0, 100), hasSize(2));

		repositoryGroupPermissionDAO.deletePermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group1"));

		assertThat(repositoryGroupPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1").permissionType(RepositoryPermissionType.CAN_READ), 0, 100), hasSize(1));

		repositoryGroupPermissionDAO.deletePermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group2"));

		assertThat(repositoryGroupPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1").permissionType(RepositoryPermissionType.CAN_READ), 0, 100), is(empty()));
	}

	/**
	 * Deleting a triple that was never stored must return normally, because any exception would
	 * fail the test, and it must leave the table empty.
	 */
	@Test
	public void testDeleteUnexisting() throws Exception {
		assertThat(repositoryGroupPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1").permissionType(RepositoryPermissionType.CAN_READ), 0, 100), is(empty()));

		repositoryGroupPermissionDAO.deletePermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group1"));

		assertThat(repositoryGroupPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1").permissionType(RepositoryPermissionType.CAN_READ), 0, 100), is(empty()));
	}

	/**
	 * Filters by both repository and type over a mixed set of seven rows. contains() checks exact
	 * order, so these lines also require ascending name order.
	 */
	@Test
	public void testList() throws Exception {
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("group3"));
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group2"));
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("group2"));
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group1"));

		repositoryGroupPermissionDAO.addPermission("repository2", RepositoryPermissionType.IS_ADMIN, GroupName.create("group3"));
		repositoryGroupPermissionDAO.addPermission("repository2", RepositoryPermissionType.CAN_READ, GroupName.create("group1"));
		repositoryGroupPermissionDAO.addPermission("repository2", RepositoryPermissionType.CAN_READ, GroupName.create("group2"));

		// group2 was inserted before group1 for CAN_READ on repository1, yet group1 must come
		// first. This shows the order comes from sorting, not from insertion.
		assertThat(repositoryGroupPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1").permissionType(RepositoryPermissionType.CAN_READ), 0, 100), contains(GroupName.create("group1"), GroupName.create("group2")));
		// IS_ADMIN on repository1 was granted to group3 and then group2, and the expected order is
		// reversed to group2, group3.
		assertThat(repositoryGroupPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1").permissionType(RepositoryPermissionType.IS_ADMIN), 0, 100), contains(GroupName.create("group2"), GroupName.create("group3")));
		assertThat(repositoryGroupPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1").permissionType(RepositoryPermissionType.CAN_READ), 0, 100), contains(GroupName.create("group1"), GroupName.create("group2")));
		// repository2 has IS_ADMIN only for group3. Its CAN_READ rows for group1 and group2 must
		// be excluded by the type filter.
		assertThat(repositoryGroupPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository2").permissionType(RepositoryPermissionType.IS_ADMIN), 0, 100), contains(GroupName.create("group3")));
	}

	/**
	 * Six names inserted in the order AAA, ZZZ, AAB, ZZA, BBB, YYY must come back as AAA, AAB,
	 * BBB, YYY, ZZA, ZZZ. This pins ascending comparison down to the last character.
	 */
	@Test
	public void testListOrdered() throws Exception {
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("groupAAA"));
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("groupZZZ"));
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("groupAAB"));
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("groupZZA"));
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("groupBBB"));
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("groupYYY"));

		assertThat(repositoryGroupPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1").permissionType(RepositoryPermissionType.IS_ADMIN), 0, 100), contains(GroupName.create("groupAAA"), GroupName.create("groupAAB"), GroupName.create("groupBBB"), GroupName.create("groupYYY"), GroupName.create("groupZZA"), GroupName.create("groupZZZ")));
	}

	/**
	 * With anyPermissionType() the type filter is dropped. group1 and group2 each hold two rows
	 * (IS_ADMIN and CAN_READ), yet each must appear once. Five rows therefore yield three names,
	 * in ascending order.
	 */
	@Test
	public void testListDistinct() throws Exception {
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("group1"));
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group1"));
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("group2"));
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group2"));
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("group3"));

		assertThat(repositoryGroupPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1").anyPermissionType(), 0, 100), contains(GroupName.create("group1"), GroupName.create("group2"), GroupName.create("group3")));
	}

	/**
	 * Shows how the two int arguments of searchNames are read: the first as the number of sorted
	 * results to skip, and the second as the most results to return.
	 */
	@Test
	public void testListLimit() throws Exception {
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("group1"));
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("group2"));
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("group3"));
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("group4"));
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("group5"));
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("group6"));

		// Offset 0 with a maximum of 2 returns the first two names of the sorted six.
		assertThat(repositoryGroupPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1").permissionType(RepositoryPermissionType.IS_ADMIN), 0, 2), contains(GroupName.create("group1"), GroupName.create("group2")));
		// Offset 2 skips group1 and group2. A maximum of 100 exceeds the four remaining names, so
		// exactly those four come back rather than an error or padding.
		assertThat(repositoryGroupPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1").permissionType(RepositoryPermissionType.IS_ADMIN), 2, 100), contains(GroupName.create("group3"), GroupName.create("group4"), GroupName.create("group5"), GroupName.create("group6")));
	}

	/**
	 * getPermission returns the set of types one group holds on one repository, and the order is
	 * not checked. Both an unknown group and an unknown repository must yield an empty collection
	 * rather than null, since empty() is asserted.
	 */
	@Test
	public void testGetPermissions() throws Exception {
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("group1"));
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group1"));
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("group2"));

		// group1 holds both types on repository1 and group2 only IS_ADMIN. Holding IS_ADMIN does
		// not add CAN_READ to the result.
		assertThat(repositoryGroupPermissionDAO.getPermission("repository1", GroupName.create("group1")), containsInAnyOrder(RepositoryPermissionType.IS_ADMIN, RepositoryPermissionType.CAN_READ));
		assertThat(repositoryGroupPermissionDAO.getPermission("repository1", GroupName.create("group2")), containsInAnyOrder(RepositoryPermissionType.IS_ADMIN));
		assertThat(repositoryGroupPermissionDAO.getPermission("repository1", GroupName.create("group3")), is(empty()));
		assertThat(repositoryGroupPermissionDAO.getPermission("repository3", GroupName.create("group3")), is(empty()));
	}

	/**
	 * hasPermission needs an exact match on repository, type and group. Per-group grants are
	 * independent of each other.
	 */
	@Test
	public void testHasPermission() throws Exception {
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("group1"));
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group2"));
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("group2"));

		assertThat(repositoryGroupPermissionDAO.hasPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("group1")), equalTo(true));
		// group1 holds IS_ADMIN but not CAN_READ, so this is false: the admin type does not imply
		// the read type in this check.
		assertThat(repositoryGroupPermissionDAO.hasPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group1")), equalTo(false));
		assertThat(repositoryGroupPermissionDAO.hasPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("group2")), equalTo(true));
		assertThat(repositoryGroupPermissionDAO.hasPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group2")), equalTo(true));
		// group3 has no rows at all, so any type returns false.
		assertThat(repositoryGroupPermissionDAO.hasPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group3")), equalTo(false));
	}

	/**
	 * hasAnyPermissions is true when the group holds at least one type in the given set on the
	 * repository.
	 */
	@Test
	public void testHasAnyPermission() throws Exception {
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("group1"));
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group2"));
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("group2"));

		Set<RepositoryPermissionType> canReadOrIsAdmin = ImmutableSet.of(RepositoryPermissionType.IS_ADMIN, RepositoryPermissionType.CAN_READ);
		// group1 matches through IS_ADMIN alone. group2 matches through both of its types, and one
		// match is enough.
		assertThat(repositoryGroupPermissionDAO.hasAnyPermissions("repository1", canReadOrIsAdmin, GroupName.create("group1")), equalTo(true));
		assertThat(repositoryGroupPermissionDAO.hasAnyPermissions("repository1", canReadOrIsAdmin, GroupName.create("group2")), equalTo(true));
		// group3 holds nothing on repository1, so even the two-type set gives false.
		assertThat(repositoryGroupPermissionDAO.hasAnyPermissions("repository1", canReadOrIsAdmin, GroupName.create("group3")), equalTo(false));
	}

	/**
	 * deleteAllPermissionsFor removes every row of one group across all repositories, while other
	 * groups' rows on the same repositories stay.
	 */
	@Test
	public void testDeleteAllPermissionsForGroup() throws Exception {
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("group1"));
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("group2"));
		repositoryGroupPermissionDAO.addPermission("repository2", RepositoryPermissionType.IS_ADMIN, GroupName.create("group1"));
		repositoryGroupPermissionDAO.addPermission("repository2", RepositoryPermissionType.IS_ADMIN, GroupName.create("group5"));

		assertThat(repositoryGroupPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1").permissionType(RepositoryPermissionType.IS_ADMIN), 0, 100), containsInAnyOrder(GroupName.create("group1"), GroupName.create("group2")));
		assertThat(repositoryGroupPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository2").permissionType(RepositoryPermissionType.IS_ADMIN), 0, 100), containsInAnyOrder(GroupName.create("group1"), GroupName.create("group5")));

		// group1 held IS_ADMIN on both repository1 and repository2. After this call each
		// repository keeps only its other group, group2 and group5 respectively.
		repositoryGroupPermissionDAO.deleteAllPermissionsFor(GroupName.create("group1"));

		assertThat(repositoryGroupPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository1").permissionType(RepositoryPermissionType.IS_ADMIN), 0, 100), containsInAnyOrder(GroupName.create("group2")));
		assertThat(repositoryGroupPermissionDAO.searchNames(RepositoryPermissionSearchCriteria.create("repository2").permissionType(RepositoryPermissionType.IS_ADMIN), 0, 100), containsInAnyOrder(GroupName.create("group5")));
	}

	/**
	 * hasAnyGroupsAnyPermissions is true only when some group in the group set holds some type in
	 * the type set on the named repository.
	 */
	@Test
	public void testHasAnyGroupsAnyPermissions() throws Exception {
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("group1"));
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("group2"));
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("group3"));
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("group4"));
		repositoryGroupPermissionDAO.addPermission("repository2", RepositoryPermissionType.IS_ADMIN, GroupName.create("group2"));
		repositoryGroupPermissionDAO.addPermission("repository2", RepositoryPermissionType.IS_ADMIN, GroupName.create("group5"));

		// Of groupX, groupY, group1 and groupZ only group1 has rows, and it holds IS_ADMIN on
		// repository1. IS_ADMIN is in the type set, so the result is true.
		assertThat(repositoryGroupPermissionDAO.hasAnyGroupsAnyPermissions("repository1", ImmutableSet.of(RepositoryPermissionType.CAN_READ, RepositoryPermissionType.IS_ADMIN), ImmutableSet.of(GroupName.create("groupX"), GroupName.create("groupY"), GroupName.create("group1"), GroupName.create("groupZ"))), is(true));
		// The same groups, but only CAN_READ is asked for. group1 has only IS_ADMIN, so no pair
		// matches and the result is false.
		assertThat(repositoryGroupPermissionDAO.hasAnyGroupsAnyPermissions("repository1", ImmutableSet.of(RepositoryPermissionType.CAN_READ), ImmutableSet.of(GroupName.create("groupX"), GroupName.create("groupY"), GroupName.create("group1"), GroupName.create("groupZ"))), is(false));
		// Both types are asked for, but none of groupX, groupY or groupZ has any row, so the
		// result is false.
		assertThat(repositoryGroupPermissionDAO.hasAnyGroupsAnyPermissions("repository1", ImmutableSet.of(RepositoryPermissionType.CAN_READ, RepositoryPermissionType.IS_ADMIN), ImmutableSet.of(GroupName.create("groupX"), GroupName.create("groupY"), GroupName.create("groupZ"))), is(false));
		assertThat(repositoryGroupPermissionDAO.hasAnyGroupsAnyPermissions("repository1", ImmutableSet.of(RepositoryPermissionType.CAN_READ), ImmutableSet.of(GroupName.create("groupX"), GroupName.create("groupY"), GroupName.create("group1"), GroupName.create("groupZ"))), is(false));
		// group5 holds IS_ADMIN, but only on repository2. The repository filter makes this false
		// on repository1.
		assertThat(repositoryGroupPermissionDAO.hasAnyGroupsAnyPermissions("repository1", ImmutableSet.of(RepositoryPermissionType.IS_ADMIN), ImmutableSet.of(GroupName.create("group5"))), is(false));
	}

	/**
	 * getPermissionsByRepository merges the types held by any of the given groups, keyed by
	 * repository name. It returns a SetMultimap, so a type held by two groups on one repository is
	 * listed once.
	 */
	@Test
	public void testGetPermissionsByRepository() throws Exception {
		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.CAN_READ, GroupName.create("group1"));
		repositoryGroupPermissionDAO.addPermission("repository2", RepositoryPermissionType.IS_ADMIN, GroupName.create("group1"));
		repositoryGroupPermissionDAO.addPermission("repository2", RepositoryPermissionType.CAN_READ, GroupName.create("group2"));
		repositoryGroupPermissionDAO.addPermission("repository2", RepositoryPermissionType.IS_ADMIN, GroupName.create("group2"));

		repositoryGroupPermissionDAO.addPermission("repository1", RepositoryPermissionType.IS_ADMIN, GroupName.create("group3"));
		repositoryGroupPermissionDAO.addPermission("repository3", RepositoryPermissionType.IS_ADMIN, GroupName.create("group3"));

		// Only group1 and group2 are passed. The rows of group3 on repository1 and repository3
		// must not contribute.
		SetMultimap<String, RepositoryPermissionType> permissions = repositoryGroupPermissionDAO.getPermissionsByRepository(ImmutableSet.of(GroupName.create("group1"), GroupName.create("group2")));

		// repository3 is absent because only group3 has rows there.
		assertThat(permissions.keySet(), containsInAnyOrder("repository1", "repository2"));
		// repository1 shows only CAN_READ from group1. Its IS_ADMIN row belongs to group3, which
		// was not passed.
		assertThat(permissions.get("repository1"), containsInAnyOrder(RepositoryPermissionType.CAN_READ));
		// repository2 merges IS_ADMIN from group1 with CAN_READ and IS_ADMIN from group2, and the
		// two IS_ADMIN entries collapse to one.
		assertThat(permissions.get("repository2"), containsInAnyOrder(RepositoryPermissionType.CAN_READ, RepositoryPermissionType.IS_ADMIN));
	}
}
