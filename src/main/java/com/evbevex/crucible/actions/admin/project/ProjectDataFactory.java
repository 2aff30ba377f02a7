/*
 * Converts between the stored Project model and the ProjectData form holder, registered as the
 * Spring bean named projectDataFactory. createFromProject copies a project into fresh sets and
 * UserData values for display. updateProject writes a ProjectData back onto an existing project
 * found by id, checking and changing the key through the project manager before copying the other
 * settings across.
 */
package com.evbevex.crucible.actions.admin.project;

import com.atlassian.crucible.spi.impl.Utils;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.managers.PermissionManager;
import com.evbevex.crucible.model.managers.ProjectKeyException;
import com.evbevex.crucible.model.managers.ProjectManager;

import java.util.HashSet;

import org.springframework.stereotype.Component;

@Component("projectDataFactory")
public class ProjectDataFactory
{

    public ProjectData createFromProject(final Project p)
    {
        // A null project id becomes 0, which UpdateProjectAction reads as "new project". Group
        // sets are copied into new HashSets, and a missing permission scheme becomes a null scheme
        // name.
        return new ProjectData(p.getId() == null ? 0 : p.getId(), p.getName(), p.getKey(),
                        Utils.crucibleUsersToUserDataSet(p.getDefaultReviewerUsers()),
                        new HashSet<String>(p.getDefaultReviewerGroups()),
                        Utils.crucibleUsersToUserDataSet(p.getAllowedReviewerUsers()),
                        new HashSet<String>(p.getAllowedReviewerGroups()),
                        Utils.crucibleUserToUserData(p.getDefaultModerator()),
                        p.getDefaultRepositoryName(),
                        p.getPermissionScheme() == null ? null : p.getPermissionScheme().getName(),
                        p.isAllowReviewersToJoin());
    }

    public void updateProject(ProjectManager projectManager, final ProjectData projectData) throws ProjectKeyException
    {
        // Ids below 1 are rejected, so a new project must be created and its id set on the data
        // before this is called.
        if (projectData.getId() < 1)
        {
            throw new IllegalArgumentException("ID must be a positive integer.");
        }
        final Project p = projectManager.getProjectById(projectData.getId());
        if (p == null) {
            throw new IllegalArgumentException("Project " + projectData.getId() + " does not exist.");
        }
        // The key is changed only if it differs. If another project already has the new key,
        // ProjectKeyException is thrown before any field of this project is changed.
        if (!p.getKey().equals(projectData.getKey())) {
            if (projectManager.getProjectByKey(projectData.getKey()) != null) {
                throw new ProjectKeyException();
            }
            projectManager.changeProjectKey(p, projectData.getKey());
        }

        p.setAllowReviewersToJoin(projectData.isAllowReviewersToJoin());

        final UserData defaultModerator = projectData.getDefaultModerator();
        if (defaultModerator != null) {
            // The moderator is looked up again by user name alone; other UserData fields from the
            // form are not used.
            p.setDefaultModerator(Utils.getUserByName(defaultModerator.getUserName()));
        } else {
            p.setDefaultModerator(null);
        }

        p.setDefaultRepositoryName(projectData.getDefaultRepositoryName());
        p.setDefaultReviewerUsers(Utils.userDataCollectionToCrucibleUserSet(projectData.getDefaultReviewerUsers()));
        // Group sets are handed over as the same objects held by the ProjectData, not copies.
        p.setDefaultReviewerGroups(projectData.getDefaultReviewerGroups());
        p.setAllowedReviewerUsers(Utils.userDataCollectionToCrucibleUserSet(projectData.getAllowedReviewerUsers()));
        p.setAllowedReviewerGroups(projectData.getAllowedReviewerGroups());
        p.setKey(projectData.getKey());
        p.setName(projectData.getName());
        
        // The scheme is looked up by the name from the form, and the project gets whatever findPS
        // returns for that name.
        p.setPermissionScheme(PermissionManager.findPS(projectData.getPermissionSchemeName()));
    }
}
