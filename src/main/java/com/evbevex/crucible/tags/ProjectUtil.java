/*
 * Fetches every project from the projectManager component in the Spring context, without filtering
 * by permission.
 */
package com.evbevex.crucible.tags;

import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.managers.ProjectManager;
import com.evbevex.fisheye.config.SpringContext;

import java.util.List;

public class ProjectUtil {

    public static List<Project> getProjects() {
        ProjectManager projectManager = (ProjectManager) SpringContext.getComponent("projectManager");
        return projectManager.getAllProjects();
    }
}
