/*
 * Takes a project form submission. Setters convert comma-separated strings into sets on a
 * ProjectData created with the action, and execute then validates the key and creates or updates
 * the project in one transaction. An id below 1 means a new project: its key must be unused, and
 * it is created with name and key and then filled in through ProjectDataFactory.updateProject.
 * Otherwise the existing project is updated, and a key taken by another project is reported as an
 * action error.
 */
package com.evbevex.crucible.actions.admin.project;

import com.atlassian.crucible.spi.TxCallback;
import com.evbevex.crucible.actions.BaseAction;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.managers.ProjectKeyException;
import com.evbevex.fisheye.util.StringUtil;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.transaction.TransactionStatus;

public class UpdateProjectAction extends BaseAction
{
    private ProjectDataFactory projectDataFactory;
    /**
     * Created eagerly so that form setters, both the ones below and those reached through
     * getProjectData, have a target before execute runs.
     */
    private ProjectData projectData = new ProjectData();

    /**
     * The key must consist wholly of ASCII letters, digits or hyphens, at least one character,
     * since matches() tests the whole string: "ABC-1" passes, while "AB C" and "" fail.
     */
    private static final Pattern VALID_KEY_PROG = Pattern.compile("([A-Za-z0-9\\-]+)");

    public ProjectData getProjectData()
    {
        return projectData;
    }

    @Override
    public String execute() throws Exception {
        return txTemplate.execute(new TxCallback<String>()
        {
            public String doInTransaction(TransactionStatus status) throws Exception
            {
                final int id = projectData.getId();
                final Matcher m = VALID_KEY_PROG.matcher(projectData.getKey());
                if (!m.matches())
                {
                    addActionError("Invalid project key, only alphanumeric values are allowed.");
                    return "error";
                }

                // new project
                if (id < 1) {
                    // check that the key isn't already taken
                    Project p = projectManager.getProjectByKey(projectData.getKey());
                    // The key is checked before creation so that an existing project is never
                    // overwritten by a new one with the same key.
                    if (p != null) {
                        addActionError("Could not create a new project with an existing project key.");
                        return "error";
                    }

                    p = createNewProject(projectData);
                    // Copies the new project's id back so the form data identifies the stored
                    // project after the action.
                    projectData.setId(p.getId());
                } else {
                    try {
                        // ProjectKeyException here means the edited key is already used by a
                        // different project.
                        projectDataFactory.updateProject(projectManager, projectData);
                    } catch (ProjectKeyException pke) {
                        addActionError("Could not update project, the key is being used by another project.");
                        return "error";
                    }
                }

                return "success";
            }
        });
    }

    /**
     * Creates the project with just its name and key, then copies the remaining settings onto it.
     * The id must be set on the data first, because updateProject rejects ids below 1 and finds
     * the project by id.
     */
    private Project createNewProject(ProjectData projectData)
    {
        final Project p = projectManager.createProject(projectData.getName(), projectData.getKey());
        // set the id on the data, so that the update works
        projectData.setId(p.getId());
        projectDataFactory.updateProject(projectManager, projectData);
        return p;
    }

    public void setDefaultReviewerUsers(String defaultReviewers) {
        projectData.setDefaultReviewerUsers(convertStringToUserDataSet(defaultReviewers));
    }

    public void setAllowedReviewerUsers(String allowedReviewers) {
        projectData.setAllowedReviewerUsers(convertStringToUserDataSet(allowedReviewers));
    }

    public void setDefaultReviewerGroups(String defaultReviewers) {
        projectData.setDefaultReviewerGroups(convertStringToStringSet(defaultReviewers));
    }

    public void setAllowedReviewerGroups(String allowedReviewers) {
        projectData.setAllowedReviewerGroups(convertStringToStringSet(allowedReviewers));
    }

    /**
     * Splits on commas and trims each part, so "a, b ,a" gives {"a", "b"}. A null input gives an
     * empty set, but an empty string gives a set holding one empty string.
     */
    private Set<String> convertStringToStringSet(String names)
    {
        final Set<String> s = new HashSet<String>();
        if (names != null) {
            final String[] reviewerNames = names.split(",");

            for (String n : reviewerNames)
            {
                s.add(n.trim());
            }
        }
        return s;
    }

    /**
     * Splits and trims like the group conversion, wrapping each name in a UserData with an empty
     * second value. The default moderator is later looked up by that user name alone.
     */
    private Set<UserData> convertStringToUserDataSet(String names)
    {
        final Set<UserData> s = new HashSet<UserData>();
        if (names != null) {
            final String[] reviewerNames = names.split(",");

            for (String n : reviewerNames)
            {
                s.add(new UserData(n.trim(), ""));
            }
        }
        return s;
    }

    public void setDefaultModerator(String defaultModerator) {
        // A null or empty value leaves the moderator unset (null on a fresh ProjectData), and
        // updateProject then clears the project's moderator.
        if (!StringUtil.nullOrEmpty(defaultModerator)) {
            projectData.setDefaultModerator(new UserData(defaultModerator, ""));
        }
    }

    // setter injection
    public void setProjectDataFactory(ProjectDataFactory projectDataFactory)
    {
        this.projectDataFactory = projectDataFactory;
    }
}
