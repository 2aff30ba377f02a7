/*
 * Exercises the ProjectManager taken from the Spring context against the sanity repository
 * database. The tests create and delete projects, add and remove content roots per repository,
 * drop all mappings for one repository, and store default and allowed reviewer groups. Each test
 * records the ids of the projects it creates in id1 to id3, and tearDown deletes whichever of them
 * still exist before it closes the Hibernate session and runs the base tearDown. Several tests
 * flush and clear the session before reading back, so their assertions see persisted state rather
 * than objects cached in the session.
 */
package com.atlassian.fisheye.it.hibernate;

import com.atlassian.fecru.user.GroupName;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.managers.ProjectManager;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.cvsrep.RepSanityTestBase;
import com.evbevex.fisheye.model.ContentRoot;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.TestFishEyeInstances;

import java.util.List;
import java.util.Set;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Tests of the project manager
 */
public final class ProjectManagerTest extends RepSanityTestBase {
    private ProjectManager projectManager;
    /**
     * Ids of the projects created by the current test. They stay 0 when a test creates fewer
     * projects, and removeProject skips any id that has no project.
     */
    private int id1;
    private int id2;
    private int id3;


    @Override
    @Before
    public void setUp() throws Exception {
        super.setUp();

        // Looked up by bean name only after the base setUp has run, then cast to ProjectManager.
        projectManager = (ProjectManager) SpringContext.getComponent("projectManager");
    }

    private void removeProject(int id) {
        // Existence is checked first because a test may already have deleted the project or never
        // set the id.
        if (projectManager.projectExists(id))
            projectManager.deleteProject(projectManager.getProjectById(id));
    }

    @Override
    protected RepositoryHandle whichHandle() throws Exception {
        // Selects the sanity repository instance for the base class to run against.
        return TestFishEyeInstances.getSanity1Repos();
    }

    @Test
    public void testDeletingProjectContentRoot() {
        String rep1 = "repository1";
        String projectKey = "PR1";

        id1 = projectManager.createProject("project1", projectKey).getId();
        String path = "/test";

        projectManager.addPathToProject(projectManager.getProjectById(id1).getProjKey(), rep1, path);

        // Removes the root by project key, repository name and path. The assertion that follows
        // checks the project as seen in the current session.
        projectManager.deletePathFromProject(projectKey, rep1, path);
        Assert.assertEquals("Content root should be removed from current session", 0, projectManager.getProjectById(id1).getContentRoots().size());

        //check that the actual persisted state has changed to be removed
        HibernateUtil.currentSession().flush();
        // flush writes pending changes and clearSession detaches cached entities, so the next
        // getProjectById loads the project from stored data.
        HibernateUtil.clearSession();
        Assert.assertEquals("Content root should be removed from other session", 0, projectManager.getProjectById(id1).getContentRoots().size());
    }

    @Test
    public void testProjectManagerContentRoots() {
        String rep1 = "repository1";
        // Local Project objects that carry the same id and content root as the stored ones. The
        // assertEquals calls below expect Project equality to treat them as equal.
        Project project1 = new Project();
        id1 = projectManager.createProject("project1", "A").getId();
        ContentRoot cr1 = projectManager.addPathToProject(projectManager.getProjectById(id1).getProjKey(), rep1, "/test");

        project1.setId(id1);
        project1.addContentRoot(cr1);

        Project project2 = new Project();
        String rep2 = "rep2";
        id2 = projectManager.createProject("project2", "B").getId();
        project2.setId(id2);
        ContentRoot cr2 = projectManager.addRepToProject(projectManager.getProjectById(id2).getProjKey(), rep2);
        project2.addContentRoot(cr2);

        id3 = projectManager.createProject("project3", "C").getId();
        Project project3 = new Project();
        project3.setId(id3);
        String rep3 = "rep3";
        ContentRoot cr3 = projectManager.addPathToProject(projectManager.getProjectById(id3).getProjKey(), rep3, "/test/this");
        project3.addContentRoot(cr3);

        // There are four projects after three are created, so one project exists before the test.
        // The final check for exactly one project after deleting all three relies on that same
        // starting state.
        Assert.assertEquals(4, projectManager.getAllProjects().size());

        Assert.assertTrue(projectManager.projectExists(id1));
        Assert.assertEquals(project1, projectManager.getProjectById(id1));
        Assert.assertTrue(projectManager.projectExists(id2));
        Assert.assertEquals(project2, projectManager.getProjectById(id2));
        Assert.assertTrue(projectManager.projectExists(id3));
        Assert.assertEquals(project3, projectManager.getProjectById(id3));

        ContentRoot cr4 = projectManager.addPathToProject(projectManager.getProjectById(id1).getProjKey(), rep1, "/foo");
        // cr5 is added to project1 for rep2, so it appears in the full content-root set but not in
        // the rep1 list.
        ContentRoot cr5 = projectManager.addRepToProject(projectManager.getProjectById(id1).getProjKey(), rep2);
        List<ContentRoot> result = projectManager.getProjectById(id1).getAllContentRootsForRep(rep1);
        Assert.assertTrue(result.contains(cr4));
        Assert.assertTrue(result.contains(cr1));
        Assert.assertFalse(result.contains(cr5));
        Set<ContentRoot> result2 = projectManager.getProjectById(id1).getContentRoots();
        Assert.assertTrue(result2.contains(cr4));
        Assert.assertTrue(result2.contains(cr1));
        Assert.assertTrue(result2.contains(cr5));

        // Deleting the only path of project3 leaves it with no content roots for rep3 and none
        // overall.
        projectManager.deletePathFromProject(projectManager.getProjectById(id3).getProjKey(), rep3, "/test/this");
        Assert.assertTrue(projectManager.getProjectById(id3).getAllContentRootsForRep(rep3).isEmpty());
        Assert.assertTrue(projectManager.getProjectById(id3).getContentRoots().isEmpty());

        HibernateUtil.currentSession().flush();
        // Cleared so that the deletes below act on freshly loaded projects.
        HibernateUtil.clearSession();

        projectManager.deleteProject(projectManager.getProjectById(id3));
        projectManager.deleteProject(projectManager.getProjectById(id2));
        projectManager.deleteProject(projectManager.getProjectById(id1));

        Assert.assertFalse(projectManager.projectExists(id1));
        Assert.assertFalse(projectManager.projectExists(id2));
        Assert.assertFalse(projectManager.projectExists(id3));

        Assert.assertEquals(1, projectManager.getAllProjects().size());

    }

    @Test
    public void testDeletingRepository() throws Exception {
        String rep1 = "repository1";
        String rep2 = "repository2";
        id1 = projectManager.createProject("project1", "A").getId();
        id2 = projectManager.createProject("project2", "B").getId();

        // Each default repository change runs in its own transaction, so the change to the loaded
        // project is committed.
        HibernateUtil.beginTransaction();
        Project project = projectManager.getProjectById(id1);
        project.setDefaultRepositoryName(rep1);
        HibernateUtil.commitTransaction();

        HibernateUtil.beginTransaction();
        project = projectManager.getProjectById(id2);
        project.setDefaultRepositoryName(rep2);
        HibernateUtil.commitTransaction();

        projectManager.addPathToProject(projectManager.getProjectById(id1).getProjKey(), rep1, "/test");
        projectManager.addPathToProject(projectManager.getProjectById(id1).getProjKey(), rep1, "/");
        projectManager.addPathToProject(projectManager.getProjectById(id1).getProjKey(), rep2, "/");
        projectManager.addPathToProject(projectManager.getProjectById(id2).getProjKey(), rep1, "/");

        Assert.assertEquals(rep1, projectManager.getProjectById(id1).getDefaultRepositoryName());
        Assert.assertEquals(3, projectManager.getProjectById(id1).getContentRoots().size());
        Assert.assertEquals(rep2, projectManager.getProjectById(id2).getDefaultRepositoryName());
        Assert.assertEquals(1, projectManager.getProjectById(id2).getContentRoots().size());

        // Project1 has two repository1 roots and one repository2 root, and project2 has one
        // repository1 root. Removing the repository1 mappings leaves project1 with one root and no
        // default name. It leaves project2 with no roots but keeps its default of repository2.
        projectManager.removeRepositoryMappings(rep1);

        Assert.assertEquals(null, projectManager.getProjectById(id1).getDefaultRepositoryName());
        Assert.assertEquals(1, projectManager.getProjectById(id1).getContentRoots().size());
        Assert.assertEquals(rep2, projectManager.getProjectById(id2).getDefaultRepositoryName());
        Assert.assertEquals(0, projectManager.getProjectById(id2).getContentRoots().size());
    }

    @Test
    public void testGetDefaultReviewerGroups_shouldReturnNormalizedNames() {
        String key = "A";

        HibernateUtil.beginTransaction();
        // The creation and the three group additions share one transaction, which is committed
        // before the session is cleared so the project is reloaded from stored data.
        id1 = projectManager.createProject("project1", "A").getId();

        GroupName g1 = GroupName.create("group1");
        GroupName g2 = GroupName.create("group2");
        // An upper-case name is used alongside lower-case ones. The test expects the reloaded
        // groups to equal the GroupName values created here.
        GroupName g3 = GroupName.create("GROUP3");

        projectManager.addProjectDefaultReviewerGroup("A", g1);
        projectManager.addProjectDefaultReviewerGroup("A", g2);
        projectManager.addProjectDefaultReviewerGroup("A", g3);

        HibernateUtil.commitTransaction();

        HibernateUtil.clearSession();

        Project project = projectManager.getProjectById(id1);

        // containsInAnyOrder requires exactly these three groups, in any order.
        MatcherAssert.assertThat(project.getDefaultReviewerGroups(), Matchers.containsInAnyOrder(g1, g2, g3));
    }

    @Test
    public void testGetAllowedReviewerGroups_shouldReturnNormalizedNames() {
        String key = "A";

        // Follows the same transaction, clear and reload sequence as the default reviewer group
        // test, but for allowed groups.
        HibernateUtil.beginTransaction();
        id1 = projectManager.createProject("project1", "A").getId();

        GroupName g1 = GroupName.create("group1");
        GroupName g2 = GroupName.create("group2");
        GroupName g3 = GroupName.create("GROUP3");

        projectManager.addProjectAllowedReviewerGroup("A", g1);
        projectManager.addProjectAllowedReviewerGroup("A", g2);
        projectManager.addProjectAllowedReviewerGroup("A", g3);

        HibernateUtil.commitTransaction();

        HibernateUtil.clearSession();

        Project project = projectManager.getProjectById(id1);

        MatcherAssert.assertThat(project.getAllowedReviewerGroups(), Matchers.containsInAnyOrder(g1, g2, g3));
    }


    @Override
    @After
    public void tearDown() throws Exception {
        // The try/finally makes sure the Hibernate session is closed and the base tearDown runs
        // even if removing a project throws.
        try {
            removeProject(id1);
            removeProject(id2);
            removeProject(id3);

            projectManager = null;
        } finally {
            HibernateUtil.closeSession();
            super.tearDown();
        }
    }

}
