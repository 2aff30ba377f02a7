/*
 * Builds the admin project list, one ProjectData per project from the project manager, converted
 * by the injected factory. The list is built on the first getProjects call and reused after that,
 * so the factory must be injected before then.
 */
package com.evbevex.crucible.actions.admin.project;

import com.evbevex.crucible.actions.BaseAction;
import com.evbevex.crucible.model.Project;

import java.util.ArrayList;
import java.util.List;

public class ListProjectsAction extends BaseAction
{
    private ProjectDataFactory projectDataFactory;
    private List<ProjectData> projects;

    public List<ProjectData> getProjects()
    {
        // A null field means the list has not been built yet; an empty project list still yields
        // an empty, non-null list that is cached.
        if (projects == null)
        {
            projects = new ArrayList<ProjectData>();
            for (Project p : projectManager.getAllProjects())
            {
                projects.add(projectDataFactory.createFromProject(p));
            }
        }

        return projects;
    }

    public void setProjectDataFactory(ProjectDataFactory projectDataFactory)
    {
        this.projectDataFactory = projectDataFactory;
    }
}
