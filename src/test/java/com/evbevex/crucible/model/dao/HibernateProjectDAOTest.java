/*
 * Integration tests for the Hibernate project DAO, run against a database wired by a Spring test
 * context. Before each test a fresh permission scheme is stored, because every generated project
 * is tied to one. Each test then adds projects through the DAO and checks what the DAO returns:
 * ordered lists, lookups by id and key, filtered lists, counts, search-criteria queries and the
 * existence check. Every test runs in a transaction that is rolled back afterwards, so each one
 * starts with no projects and the tests do not depend on each other's order.
 */
package com.evbevex.crucible.model.dao;

import com.atlassian.crucible.spi.services.ProjectSearchCriteria;
import com.atlassian.crucible.spi.services.SearchCriteriaJunctionType;
import com.atlassian.crucible.spi.services.SearchCriteriaType;
import com.evbevex.crucible.model.PermissionScheme;
import com.evbevex.crucible.model.Project;

import org.apache.commons.lang3.SerializationUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.transaction.TransactionConfiguration;
import org.springframework.transaction.annotation.Transactional;

import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.equalTo;
import static org.junit.Assert.assertThat;
import static org.unitils.reflectionassert.ReflectionAssert.assertReflectionEquals;

/**
 * The context file supplies the DAO beans and the data source. DirtiesContext discards that
 * context after this class, so later test classes get a new one.
 */
@ContextConfiguration("classpath:/tests-db-spring-context-level3-manager.xml")
@TransactionConfiguration(defaultRollback = true)
@Transactional
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class HibernateProjectDAOTest {

    /**
     * The DAO under test; every assertion below reads its results.
     */
    @Autowired
    private HibernateProjectDAO projectDAO;

    /**
     * Used only to store the permission schemes that projects point to; a project cannot be added
     * before its scheme is stored.
     */
    @Autowired
    private HibernatePermissionSchemeDAO permissionSchemeDAO;
    /**
     * The default scheme for the tests, replaced before each test by setUp.
     */
    private PermissionScheme permissionScheme;

    /**
     * Runs inside each test's transaction, so the stored scheme is rolled back together with the
     * test's projects.
     */
    @Before
    public void setUp() throws Exception {
        permissionScheme = Generators.generatePermissionScheme();
        permissionSchemeDAO.add(permissionScheme);
    }

    @Test
    public void testAddListOrdered() throws Exception {
        // This holds only because the previous test's data was rolled back; without the rollback
        // the list would not start empty.
        assertThat(projectDAO.list(), is(empty()));
        
        Project project1 = Generators.generateProject(permissionScheme, "AAAA");
        projectDAO.add(project1);

        // contains needs an exact match in order, so the list must hold exactly the added
        // projects.
        assertThat(projectDAO.list(), contains(project1));

        Project project2 = Generators.generateProject(permissionScheme, "CCCC");
        projectDAO.add(project2);

        assertThat(projectDAO.list(), contains(project1, project2));

        Project project3 = Generators.generateProject(permissionScheme, "BBBB");
        projectDAO.add(project3);

        // BBBB was added last but comes between AAAA and CCCC, so list orders by the string given
        // to the generator and not by insertion order.
        assertThat(projectDAO.list(), contains(project1, project3, project2));
    }

    @Test
    public void testDelete() throws Exception {
        assertThat(projectDAO.list(), is(empty()));

        Project project1 = Generators.generateProject(permissionScheme, "AAAA");
        projectDAO.add(project1);
        Project project2 = Generators.generateProject(permissionScheme, "CCCC");
        projectDAO.add(project2);
        Project project3 = Generators.generateProject(permissionScheme, "BBBB");
        projectDAO.add(project3);

        // Same sorted order as in testAddListOrdered, checked before deleting so that each later
        // assertion shows exactly what one delete removed.
        assertThat(projectDAO.list(), contains(project1, project3, project2));

        // Deleting the middle element first shows that the remaining order is kept and no other
        // row is touched.
        projectDAO.delete(project3);
        assertThat(projectDAO.list(), contains(project1, project2));

        projectDAO.delete(project1);
        assertThat(projectDAO.list(), contains(project2));

        projectDAO.delete(project2);
        // After the last delete the table is back to empty, the same state the test started in.
        assertThat(projectDAO.list(), is(empty()));
    }

    @Test
    public void testGetProjectById() throws Exception {
        Project project1 = Generators.generateProject(permissionScheme);
        projectDAO.add(project1);

        // Takes a deep copy by serialization right after add, so later changes to project1 cannot
        // affect the expected value; Project must therefore be serializable.
        Project project1Copy = SerializationUtils.clone(project1);

        Project project2 = Generators.generateProject(permissionScheme);
        projectDAO.add(project2);

        Project project2Copy = SerializationUtils.clone(project2);

        // Field-by-field reflection comparison, stricter than equals: the loaded project must
        // match the snapshot in every field, including the id set when it was added.
        assertReflectionEquals(projectDAO.getById(project1.getId()), project1Copy);
        assertReflectionEquals(projectDAO.getById(project2.getId()), project2Copy);
    }

    @Test
    public void testGetProjectByKey() throws Exception {
        Project project1 = Generators.generateProject(permissionScheme);
        projectDAO.add(project1);

        Project project1Copy = SerializationUtils.clone(project1);

        Project project2 = Generators.generateProject(permissionScheme);
        projectDAO.add(project2);

        Project project2Copy = SerializationUtils.clone(project2);

        // Same check as by id, but the lookup goes through the project key.
        assertReflectionEquals(projectDAO.getByKey(project1.getProjKey()), project1Copy);
        assertReflectionEquals(projectDAO.getByKey(project2.getProjKey()), project2Copy);
    }

    @Test
    public void testListProjectsWithDefaultRepositoryName() throws Exception {
        {
            Project project1 = Generators.generateProject(permissionScheme, "AAA");
            // Two projects share repo1 and one uses repo2, so each query must both include its own
            // matches and exclude the other repository's project.
            project1.setDefaultRepositoryName("repo1");
            projectDAO.add(project1);

            Project project2 = Generators.generateProject(permissionScheme, "BBB");
            project2.setDefaultRepositoryName("repo1");
            projectDAO.add(project2);

            Project project3 = Generators.generateProject(permissionScheme, "CCC");
            project3.setDefaultRepositoryName("repo2");
            projectDAO.add(project3);

            // Results come back in the same sorted order as list(), AAA before BBB.
            assertThat(projectDAO.listWithDefaultRepositoryName("repo1"), contains(project1, project2));
            assertThat(projectDAO.listWithDefaultRepositoryName("repo2"), contains(project3));
        }
    }

    @Test
    public void testListProjectsWithPermissionScheme() throws Exception {
        // A second scheme is needed so the query has a project with another scheme to exclude.
        PermissionScheme permissionScheme2 = Generators.generatePermissionScheme();
        permissionSchemeDAO.add(permissionScheme2);

        {
            Project project1 = Generators.generateProject(permissionScheme, "AAA");
            projectDAO.add(project1);

            Project project2 = Generators.generateProject(permissionScheme2, "BBB");
            projectDAO.add(project2);

            Project project3 = Generators.generateProject(permissionScheme2, "CCC");
            projectDAO.add(project3);

            // One project for the first scheme and two for the second, so the check shows that the
            // filter splits by scheme and does not just return all rows.
            assertThat(projectDAO.listWithPermissionScheme(permissionScheme), contains(project1));
            assertThat(projectDAO.listWithPermissionScheme(permissionScheme2), contains(project2, project3));
        }
    }

    @Test
    public void testListProjectKeys() throws Exception {
        Project project1 = Generators.generateProject(permissionScheme);
        // Keys are set directly and out of order (AAA, CCC, BBB) to show that listProjectKeys
        // sorts them.
        project1.setProjKey("PRAAA");
        projectDAO.add(project1);

        Project project2 = Generators.generateProject(permissionScheme);
        project2.setProjKey("PRCCC");
        projectDAO.add(project2);

        Project project3 = Generators.generateProject(permissionScheme);
        project3.setProjKey("PRBBB");
        projectDAO.add(project3);

        // Only the key strings come back, in ascending order.
        assertThat(projectDAO.listProjectKeys(), contains("PRAAA", "PRBBB", "PRCCC"));
    }

    @Test
    public void testCount() throws Exception {
        assertThat(projectDAO.list(), is(empty()));

        Project project1 = Generators.generateProject(permissionScheme, "AAAA");
        projectDAO.add(project1);
        Project project2 = Generators.generateProject(permissionScheme, "CCCC");
        projectDAO.add(project2);
        Project project3 = Generators.generateProject(permissionScheme, "BBBB");
        projectDAO.add(project3);

        // countProjects counts rows in the table and should match the three adds.
        assertThat(projectDAO.countProjects(), equalTo(3));

        Project project4 = Generators.generateProject(permissionScheme, "DDDD");
        projectDAO.add(project4);

        assertThat(projectDAO.countProjects(), equalTo(4));

        // The count drops to 3 after a delete, so it reflects removals in the same transaction.
        projectDAO.delete(project1);

        assertThat(projectDAO.countProjects(), equalTo(3));
    }

    @Test
    public void testCountWithProjectSearchCriteria() throws Exception {
        // With the all() criteria and no projects stored, the count is 0, the base case for the
        // filtered counts below.
        assertThat(projectDAO.countProjects(ProjectSearchCriteria.create(SearchCriteriaJunctionType.AND, SearchCriteriaType.PARTIAL_MATCH).all()), equalTo(0));

        PermissionScheme permissionScheme2 = Generators.generatePermissionScheme();
        permissionSchemeDAO.add(permissionScheme2);

        Project project1 = Generators.generateProject(permissionScheme, "AAAA");
        projectDAO.add(project1);
        Project project2 = Generators.generateProject(permissionScheme, "CCCC");
        projectDAO.add(project2);
        Project project3 = Generators.generateProject(permissionScheme, "BBBB");
        projectDAO.add(project3);
        // project4 is the only project on the second scheme, so scheme filters pick out the first
        // three projects or just project4.
        Project project4 = Generators.generateProject(permissionScheme2, "ZZZZ");
        projectDAO.add(project4);

        // AND with PARTIAL_MATCH: lower-case "aaa" still matches project1's key AAAA, so partial
        // matching ignores case, and the scheme condition holds, giving 1.
        assertThat(projectDAO.countProjects(ProjectSearchCriteria.create(SearchCriteriaJunctionType.AND, SearchCriteriaType.PARTIAL_MATCH).key("aaa").permissionSchemeName(permissionScheme.getName())), equalTo(1));
        // EXACT_MATCH with "aaa" matches no key, so with AND the whole query fails and the count
        // is 0.
        assertThat(projectDAO.countProjects(ProjectSearchCriteria.create(SearchCriteriaJunctionType.AND, SearchCriteriaType.EXACT_MATCH).key("aaa").permissionSchemeName(permissionScheme.getName())), equalTo(0));
        // OR with the same failed key match still counts every project on the first scheme:
        // project1, project2 and project3, so 3.
        assertThat(projectDAO.countProjects(ProjectSearchCriteria.create(SearchCriteriaJunctionType.OR, SearchCriteriaType.EXACT_MATCH).key("aaa").permissionSchemeName(permissionScheme.getName())), equalTo(3));

        // An exact key of "CCCC" on the first scheme matches only project2.
        assertThat(projectDAO.countProjects(ProjectSearchCriteria.create(SearchCriteriaJunctionType.AND, SearchCriteriaType.EXACT_MATCH).key("CCCC").permissionSchemeName(permissionScheme.getName())), equalTo(1));
        // project3 (BBBB) matches "bbb" but is on the first scheme, so with AND nothing matches.
        assertThat(projectDAO.countProjects(ProjectSearchCriteria.create(SearchCriteriaJunctionType.AND, SearchCriteriaType.PARTIAL_MATCH).key("bbb").permissionSchemeName(permissionScheme2.getName())), equalTo(0));
        // OR gives project3 through the key plus project4 through the second scheme, so 2.
        assertThat(projectDAO.countProjects(ProjectSearchCriteria.create(SearchCriteriaJunctionType.OR, SearchCriteriaType.PARTIAL_MATCH).key("bbb").permissionSchemeName(permissionScheme2.getName())), equalTo(2));
        // The upper-cased name of project3 still matches it under PARTIAL_MATCH, and OR adds
        // project4 through the scheme, giving 2 again.
        assertThat(projectDAO.countProjects(ProjectSearchCriteria.create(SearchCriteriaJunctionType.OR, SearchCriteriaType.PARTIAL_MATCH).name(project3.getName().toUpperCase()).permissionSchemeName(permissionScheme2.getName())), equalTo(2));
        // Same case-insensitive check, this time on the default repository name.
        assertThat(projectDAO.countProjects(ProjectSearchCriteria.create(SearchCriteriaJunctionType.OR, SearchCriteriaType.PARTIAL_MATCH).defaultRepositoryName(project3.getDefaultRepositoryName().toUpperCase()).permissionSchemeName(permissionScheme2.getName())), equalTo(2));
    }

    @Test
    public void testListWithProjectSearchCriteria() throws Exception {
        // Same criteria cases as testCountWithProjectSearchCriteria, but they check which projects
        // come back rather than how many; the 0 and 100 arguments are passed unchanged to every
        // call here.
        assertThat(projectDAO.list(ProjectSearchCriteria.create(SearchCriteriaJunctionType.AND, SearchCriteriaType.PARTIAL_MATCH).all(), 0, 100), is(empty()));

        PermissionScheme permissionScheme2 = Generators.generatePermissionScheme();
        permissionSchemeDAO.add(permissionScheme2);

        Project project1 = Generators.generateProject(permissionScheme, "AAAA");
        projectDAO.add(project1);
        Project project2 = Generators.generateProject(permissionScheme, "CCCC");
        projectDAO.add(project2);
        Project project3 = Generators.generateProject(permissionScheme, "BBBB");
        projectDAO.add(project3);
        Project project4 = Generators.generateProject(permissionScheme2, "ZZZZ");
        projectDAO.add(project4);

        // containsInAnyOrder is used because these assertions check only which projects are
        // returned, not the order of the criteria results.
        assertThat(projectDAO.list(ProjectSearchCriteria.create(SearchCriteriaJunctionType.AND, SearchCriteriaType.PARTIAL_MATCH).key("aaa").permissionSchemeName(permissionScheme.getName()), 0, 100), containsInAnyOrder(project1));
        assertThat(projectDAO.list(ProjectSearchCriteria.create(SearchCriteriaJunctionType.AND, SearchCriteriaType.EXACT_MATCH).key("aaa").permissionSchemeName(permissionScheme.getName()), 0, 100), is(empty()));
        // OR with a failing exact key match returns all three projects on the first scheme,
        // matching the count of 3 in the count test.
        assertThat(projectDAO.list(ProjectSearchCriteria.create(SearchCriteriaJunctionType.OR, SearchCriteriaType.EXACT_MATCH).key("aaa").permissionSchemeName(permissionScheme.getName()), 0, 100), containsInAnyOrder(project1, project2, project3));

        assertThat(projectDAO.list(ProjectSearchCriteria.create(SearchCriteriaJunctionType.AND, SearchCriteriaType.EXACT_MATCH).key("CCCC").permissionSchemeName(permissionScheme.getName()), 0, 100), containsInAnyOrder(project2));
        assertThat(projectDAO.list(ProjectSearchCriteria.create(SearchCriteriaJunctionType.AND, SearchCriteriaType.PARTIAL_MATCH).key("bbb").permissionSchemeName(permissionScheme2.getName()), 0, 100), is(empty()));
        // The same two projects the count test counted: project3 by key and project4 by scheme.
        assertThat(projectDAO.list(ProjectSearchCriteria.create(SearchCriteriaJunctionType.OR, SearchCriteriaType.PARTIAL_MATCH).key("bbb").permissionSchemeName(permissionScheme2.getName()), 0, 100), containsInAnyOrder(project3, project4));
        assertThat(projectDAO.list(ProjectSearchCriteria.create(SearchCriteriaJunctionType.OR, SearchCriteriaType.PARTIAL_MATCH).name(project3.getName().toUpperCase()).permissionSchemeName(permissionScheme2.getName()), 0, 100), containsInAnyOrder(project3, project4));
        assertThat(projectDAO.list(ProjectSearchCriteria.create(SearchCriteriaJunctionType.OR, SearchCriteriaType.PARTIAL_MATCH).defaultRepositoryName(project3.getDefaultRepositoryName().toUpperCase()).permissionSchemeName(permissionScheme2.getName()), 0, 100), containsInAnyOrder(project3, project4));
    }

    @Test
    public void testEnsureProjectExistsPositive() throws Exception {
        Project project1 = Generators.generateProject(permissionScheme, "AAAA");
        projectDAO.add(project1);
        
        // The DAO returns a project equal to the stored one when the key exists.
        assertThat(projectDAO.ensureProjectExists(project1.getProjKey()), equalTo(project1));
    }
    /**
     * The project is generated but never added, so its key is unknown to the DAO and the call must
     * throw IllegalArgumentException for the test to pass.
     */
    @Test
    (expected = IllegalArgumentException.class)
    public void testEnsureProjectExistsNegative() throws Exception {
        Project project1 = Generators.generateProject(permissionScheme, "AAAA");
        
        // The return value is ignored; the test passes only if this call throws.
        projectDAO.ensureProjectExists(project1.getProjKey());
    }
}
