/*
 * Checks that updateProject normalizes reviewer group names while copying them from ProjectData
 * onto the Project, so "GROUP3" ends up as the same group name as "group3". The mocked
 * ProjectManager returns one in-memory Project for any id. The factory therefore writes into that
 * object, and each test reads the groups straight back from it. The factory's own collaborators
 * are bare mocks.
 */
package com.atlassian.crucible.actions.admin.project.data;

import com.atlassian.crucible.spi.impl.SPIUserUtils;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.managers.PermissionManager;
import com.evbevex.crucible.model.managers.ProjectManager;
import com.evbevex.fisheye.syntax.LinkerFactory;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import org.junit.Before;
import org.junit.Test;

import static com.atlassian.fecru.user.GroupName.create;
import static org.hamcrest.core.Is.is;
import static org.junit.Assert.assertThat;
import static org.mockito.Matchers.anyInt;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class ProjectDataFactoryImplTest
{
    private static final String KEY = "KEY";

    private ProjectDataFactoryImpl projectDataFactory;
    private ProjectManager projectManager;

    @Before
    public void setUp() throws Exception
    {
        projectManager = mock(ProjectManager.class);
        // The ProjectManager is not a constructor argument; it is passed to updateProject on each
        // call.
        projectDataFactory = new ProjectDataFactoryImpl(mock(LinkerFactory.class), mock(SPIUserUtils.class),
                                                        mock(PermissionManager.class));
    }

    @Test
    public void testUpdateProject_shouldNormalizeAllowedReviewerGroups()
    {
        Project project = setupProject();

        ProjectData projectData = getProjectData();
        projectData.setAllowedReviewerGroups(Sets.newHashSet("group1", "group2", "GROUP3"));
        projectDataFactory.updateProject(projectManager, projectData);

        // Worked case: input {"group1", "group2", "GROUP3"} must give the names group1, group2 and
        // group3; the comparison is set equality, so order does not matter.
        assertThat(project.getAllowedReviewerGroups(), is(ImmutableSet.of(create("group1"), create("group2"), create("group3"))));
    }

    @Test
    public void testUpdateProject_shouldNormalizeDefaultReviewerGroups()
    {
        Project project = setupProject();

        ProjectData projectData = getProjectData();
        projectData.setDefaultReviewerGroups(Sets.newHashSet("group1", "group2", "GROUP3"));
        projectDataFactory.updateProject(projectManager, projectData);

        // Same input and expected set as the allowed-groups test, checked on the default reviewer
        // groups instead.
        assertThat(project.getDefaultReviewerGroups(), is(ImmutableSet.of(create("group1"), create("group2"), create("group3"))));
    }

    private Project setupProject()
    {
        Project project = new Project();
        project.setProjKey(KEY);
        // anyInt means id 10 from getProjectData matches, and returning this same object lets the
        // test see what updateProject wrote into it.
        when(projectManager.getProjectById(anyInt())).thenReturn(project);
        return project;
    }

    private ProjectData getProjectData()
    {
        ProjectData projectData = new ProjectData();
        // Fills the basic project fields, with a key equal to the project's KEY, so only the
        // reviewer groups vary between tests.
        projectData.setId(10);
        projectData.setName("Name");
        projectData.setKey(KEY);
        projectData.setPermissionSchemeId(1);
        return projectData;
    }
}
