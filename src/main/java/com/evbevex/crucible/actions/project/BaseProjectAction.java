/*
 * Keeps the key of the project an action works on, taking the default project's key when none was
 * set, and resolves that key to a project through the inherited project manager.
 */
package com.evbevex.crucible.actions.project;

import com.evbevex.crucible.actions.BaseAction;
import com.evbevex.crucible.model.Project;

/**
 * Base action class for actions to be performed on a project.
 */
public abstract class BaseProjectAction extends BaseAction {
    private String projectKey;

    public Project getProject() {
        if (getProjectKey() != null) {
            return projectManager.getProjectByKey(getProjectKey());
        }
        return null;
    }

    public String getProjectKey() {
        if (projectKey == null) {
            projectKey = projectManager.getDefaultProject().getKey();
        }
        return projectKey;
    }

    public void setProjectKey(String projectKey) {
        this.projectKey = projectKey;
    }
}
