/*
 * Checks ProjectListAction.sortProjects for the REPOSITORY and PROJECT_KEY orders, each ascending
 * and descending. setUp builds six projects, and those with a default repository name get a mocked
 * RepositoryHandle carrying a display name, registered on the RepositoryManager mock. Each test
 * gives its expected ascending order, and testSorting also requires "desc" to give exactly its
 * reverse.
 */
package com.evbevex.fisheye.web;

import com.evbevex.crucible.model.Project;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.config.RootConfigRule;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.runners.MockitoJUnitRunner;

@RunWith(MockitoJUnitRunner.class)
public class ProjectListActionSortingTest {

    @Rule
    public RootConfigRule rootConfigRule = new RootConfigRule();

    @Mock
    private RepositoryManager repositoryManagerMock;

    private ProjectListAction projectListAction;

    private Project p1;
    private Project p2;
    private Project p3;
    private Project p4;
    private Project p5;
    private Project p6;

    private List<Project> allProjects;

    @Before
    public void setUp() throws Exception {
        // Routes the root config's RepositoryManager to the mock on which
        // createProjectWithDefaultRepository stubs each repository lookup.
        Mockito.when(rootConfigRule.getRootConfig().getRepositoryManager()).thenReturn(repositoryManagerMock);

        // ALPHA's repository name and display name differ, so its place under REPOSITORY shows
        // which one is used: by name alphaRepo would come first, by display name it comes last.
        p1 = createProjectWithDefaultRepository("ALPHA", 1, "alphaRepo", "Omega Repo - renamed");
        p2 = createProjectWithDefaultRepository("BETA", 2, null, null);
        p3 = createProjectWithDefaultRepository("CHARLIE", 3, "betaRepo", "betaRepo");
        p4 = createProjectWithDefaultRepository("DELTA", 4, "betaRepo", "betaRepo");
        p5 = createProjectWithDefaultRepository("ECHO", 5, null, null);
        p6 = createProjectWithDefaultRepository("FOXTROT", 6, "omegaRepo", "Omega Repo");

        allProjects = Arrays.asList(p1, p2, p3, p4, p5, p6);

        projectListAction = new ProjectListAction();
    }

    @Test
    public void testSortingByRepositories() throws Exception {
        String desc = "project sorted by default repo display name (case insensitive, empty first), then project key";
        String sortOrder = "REPOSITORY";
        // Trace: BETA and ECHO have no repository, come first and are ordered by key. CHARLIE and
        // DELTA share betaRepo and follow by key. Then "Omega Repo" precedes the longer "Omega
        // Repo - renamed". A case-sensitive compare would put uppercase O before lowercase b.
        List<Project> expectedProjectOrder = ImmutableList.of(p2, p5, p3, p4, p6, p1);
        testSorting(desc, sortOrder, expectedProjectOrder);
    }

    @Test
    public void testSortingByProjects() throws Exception {
        String desc = "project sorted by project key";
        String sortOrder = "PROJECT_KEY";
        List<Project> expectedProjectOrder = ImmutableList.of(p1, p2, p3, p4, p5, p6);
        testSorting(desc, sortOrder, expectedProjectOrder);
    }

    private void testSorting(String desc, String sortOrder, List<Project> expectedProjectOrderAsc) {
        projectListAction.setSort(sortOrder);

        projectListAction.setD("asc");
        testSorting(desc + ": ASC", expectedProjectOrderAsc);

        projectListAction.setD("desc");
        // Being the exact reverse means ties on repository must also fall back to key in
        // descending order.
        List<Project> expectedProjectOrderDesc = Lists.reverse(expectedProjectOrderAsc);
        testSorting(desc + ": DESC", expectedProjectOrderDesc);
    }

    private void testSorting(String desc, List<Project> expectedProjectOrder) {
        // The list is sorted in place and checked afterwards, so the descending run starts from
        // the order the ascending run left.
        projectListAction.sortProjects(allProjects);
        // contains with one is matcher per project requires the same size and the same order,
        // element by element.
        Assert.assertThat(desc, allProjects, Matchers.contains(expectedProjectOrder.stream().map(Matchers::is).collect(Collectors.toList())));
    }

    private Project createProjectWithDefaultRepository(String projectKey, int projectId, String defaultRepositoryName, String defaultRepositoryDisplayName) {
        // The anonymous subclass only overrides toString, so a failing assertion prints each
        // project's key and repository.
        Project p = new Project() {
            @Override
            public String toString() {
                return "Project" + projectId + "(key=" + projectKey + ",defRepo=[name=" + defaultRepositoryName + ",displayName=" + defaultRepositoryDisplayName + "])";
            }
        };
        p.setProjKey(projectKey);
        p.setDefaultRepositoryName(defaultRepositoryName);
        p.setId(projectId);
        // Projects without a repository name get no stub, so a lookup for them returns the mock's
        // default null.
        if (null != defaultRepositoryName) {
            RepositoryHandle repoHandleMock = createRepoHandleMock(defaultRepositoryDisplayName);
            Mockito.when(repositoryManagerMock.getRepository(defaultRepositoryName)).thenReturn(repoHandleMock);
        }
        return p;
    }

    private RepositoryHandle createRepoHandleMock(String defaultRepositoryDisplayName) {
        RepositoryHandle repoHandleMock = Mockito.mock(RepositoryHandle.class);
        Mockito.when(repoHandleMock.getDisplayName()).thenReturn(defaultRepositoryDisplayName);
        return repoHandleMock;
    }
}
