/*
 * Creates an empty review in a project chosen by id or by key, or picked automatically when the
 * user can create reviews in exactly one project, and then exposes the new review's permaId. All
 * of execute runs in one transaction. Each early return commits first, and the finally block rolls
 * back anything left uncommitted, for example when an exception is thrown.
 */
package com.evbevex.crucible.actions.create;

import com.evbevex.crucible.actions.BaseAction;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.tags.ReviewUtil;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.RepositoryHandle;

import java.util.List;

public class CreateBlankReviewAction extends BaseAction {

    private Review review;
    private Project project;

    public void setProjectId(int projectId) {
        // Unlike setProjectKey, an id that finds nothing still overwrites project with whatever
        // the lookup returns.
        project = projectManager.getProjectById(projectId);
    }

    public void setProjectKey(String projectKey) {
        // A key that finds no project keeps the earlier value, so if an unknown key is set after a
        // valid id, the id's project stays selected.
        Project p = projectManager.getProjectByKey(projectKey);
        if (p != null) {
            project = p;
        }
    }

    public Project getProject() {
        return project;
    }

    public String getPermaId() {
        return review == null ? "" : review.getPermaId();
    }

    public String getActionName() {
        return "createReview";
    }

    @Override
    public String execute() throws Exception {
        try {
            beginTx();

            if (getCurrentUser() == null) {
                commitTx();
                return "loginRequired";
            }


            if (project == null) {
                // use the only project the user can create reviews in
                List<Project> allProjects = getProjectsCanCreateIn();
                if (allProjects.size() == 1) {
                    project = allProjects.get(0);
                }
            }

            if (project == null) {
                commitTx();
                return "selectProject";
            }

            // A refused permission adds a message rather than an error and sends the user back to
            // project selection.
            if (!ReviewUtil.principalCanDoProjectAction(getPrincipal(), "action:createReview", project)) {
                addActionMessage("You do not have permission to create reviews in project " + project.getName());

                commitTx();
                return "selectProject";
            }

            review = ReviewManager.createReviewWithDefaults(projectManager, project, "");

            // Moderator and repository keep any value from the project defaults, while description
            // is always set empty and author and creator are always the current user.
            review.setDescription("");
            review.setAuthor(getCurrentUser());
            if (review.getModerator() == null) review.setModerator(getCurrentUser());
            review.setCreator(getCurrentUser());
            if (review.getRepoName() == null) {
                RepositoryHandle defaultRepo = getDefaultRepo();
                // With no default repository, the repo name stays null.
                if (defaultRepo != null)
                    review.setRepoName(defaultRepo.getName());
            }


            commitTx();

            Logs.APP_LOG.debug("Created review " + review.getPermaId());

            return "done";
        } finally {
            rollbackTxIfNotCommited();
        }
    }

}
