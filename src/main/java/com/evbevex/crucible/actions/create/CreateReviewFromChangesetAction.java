package com.evbevex.crucible.actions.create;

import com.evbevex.crucible.actions.BaseAction;
import com.evbevex.crucible.filters.CrucibleFilter;
import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.FileRevisionException;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.managers.CrucibleUserManager;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.revision.source.RepositorySource;
import com.evbevex.crucible.revision.source.Source;
import com.evbevex.crucible.revision.source.SourceException;
import com.evbevex.crucible.tags.ReviewUtil;
import com.evbevex.crucible.util.ReviewCreationHelper;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateReviewFromChangesetAction extends BaseAction {
    // the max number of chars that can be used to auto-generate the title of the review
    public static final int MAX_TITLE_LENGTH = 60;

    // action arguments
    private Review review;
    private String requestedRepo;
    private String title;
    private String description;
    private String[] csid;
    /**
     * One helper per repository name, so several changesets from one repository share a helper.
     */
    private Map<String, ReviewCreationHelper> createHelpers = new HashMap();
    private Project project;

    public void setProjectId(int projectId) {
        project = projectManager.getProjectById(projectId);
    }

    public String getActionName() {
        return "create";
    }

    public Project getProject() {
        return project;
    }

    public void setProjectKey(String projectKey) {
        // Unlike CreateBlankReviewAction, an unknown key sets the project to null.
        project = projectManager.getProjectByKey(projectKey);
    }

    /**
     * @return the key of the selected project, or null if none is selected
     */
    public String getProjectKey() {
        return project == null ? null : project.getKey();
    }


    public String getPermaId() {
        return review == null ? "" : review.getPermaId();
    }

    // repository used for changeset ids that are not prefixed with '//repo/'
    public void setRepo(String repo) {
        this.requestedRepo = repo;
    }

    public void setCsid(String[] csid) {
        this.csid = csid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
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
                // pick the only project, or the only one whose default repository matches
                List<Project> principlesProjects = getProjectsCanCreateIn();
                // A single creatable project is used even if it does not match the requested
                // repository.
                if (principlesProjects.size() == 1) {
                    project = principlesProjects.get(0);
                } else {
                    // With no repo requested the filter returns every project, so several projects
                    // still lead to selectProject; the first candidate is set before the size
                    // check but is only kept when it is the only one.
                    List<Project> candidateProjects = filterProjectsByRepo(principlesProjects);
                    if (candidateProjects.size() > 0) {
                        project = candidateProjects.get(0);
                    }
                    if (candidateProjects.size() != 1) {
                        commitTx();
                        return "selectProject";
                    }
                }
            }

            if (!ReviewUtil.principalCanDoProjectAction(getPrincipal(), "action:createReview", project)) {
                addActionError("You do not have permission to create reviews in project " + project.getName());
                // This return leaves the transaction uncommitted, so the finally block rolls it
                // back.
                return "selectProject";
            }

            review = ReviewManager.createReviewWithDefaults(projectManager, project, "");

            if (review.getModerator() == null) {
                review.setModerator(getCurrentUser());
            }
            review.setCreator(getCurrentUser());

            List<ChangeSet> addedChangesets = new ArrayList();

            // **** what repo is the review in?
            //
            // if passed as an argument, use it.
            // if not, use the repository of the most recent changeset, taken from
            // the '//repo/' prefix of the csid

            // loop through changesets, adding them to the review and picking up
            // the most recent one, which is used to generate the name and the
            // description unless other arguments have been passed
            String newestRepo = null;
            // Starts at 0 so any changeset with a positive date replaces it; if none is added
            // newestRepo stays null.
            long dateOfNewestRepo = 0;
            // A null csid makes this loop throw; an empty array creates a review with no
            // changesets.
            for (String id : csid) {
                // currentRepo and cs are the repo name and the cs id for the current
                // argument. need to do it this way as the argument string can have the
                // repository name prefixed to it
                String currentRepo, cs;

                // The pattern matches any non-empty id, so only an empty string is skipped.
                // Example: "//core/1234" gives repo "core" and id "1234", while "1234" uses the
                // requested repo.
                Matcher m = CSID_PATTERN.matcher(id);
                if (m.matches()) {
                    // arg has been prefixed by the repo name
                    if (m.group(2) != null) {
                        currentRepo = m.group(2);
                        cs = m.group(3);
                    } else {
                        // arg is the raw revision
                        currentRepo = this.requestedRepo;
                        cs = m.group(3);
                    }

                    ChangeSet changeset = addToReview(currentRepo, cs);

                    // A null return means no helper could be made for the repository; the id is
                    // skipped without an error.
                    if (changeset != null) {
                        addedChangesets.add(changeset);


                        // Strictly later dates only, so on equal dates the earlier argument keeps
                        // the repository.
                        if (dateOfNewestRepo < changeset.getDate()) {
                            newestRepo = currentRepo;
                            dateOfNewestRepo = changeset.getDate();
                        }
                    }
                }
            }

            // order them from newest to oldest to show in descriptions and sort results
            Collections.sort(addedChangesets, new NewestFirstComparator());
            ChangeSet newestChangeset = null;
            if (!addedChangesets.isEmpty()) {
                newestChangeset = addedChangesets.get(0);
            }

            // the repo is either the requested one or the one of the newest changeset
            if (!StringUtil.nullOrEmpty(requestedRepo)) {
                review.setRepoName(requestedRepo);
            } else {
                review.setRepoName(newestRepo);
            }

            // set the title
            if (!StringUtil.nullOrEmpty(title)) {
                review.setName(title);
            } else if (newestChangeset != null) {
                review.setName(StringUtil.firstLineOf(newestChangeset.getComment(), MAX_TITLE_LENGTH, false, true, true));
            }

            // set the description
            if (!StringUtil.nullOrEmpty(description)) {
                review.setDescription(description);
            } else {
                review.setDescription(summariseDescriptions(addedChangesets));
            }

            // and the author
            CrucibleUser changesetAuthor = null;
            if (newestChangeset != null) {
                // The newest changeset's author becomes the review author only if that name
                // matches a known user; otherwise the current user is used.
                changesetAuthor = CrucibleUserManager.getUserByName(newestChangeset.getAuthor());
            }

            review.setAuthor(changesetAuthor != null ? changesetAuthor : getCurrentUser());

            commitTx();

            Logs.APP_LOG.debug("Created review " + review.getPermaId());

            return "done";
        } finally {
            rollbackTxIfNotCommited();
        }
    }

    private List<Project> filterProjectsByRepo(List<Project> projects) {
        if (StringUtil.nullOrEmpty(requestedRepo)) {
            return projects;
        }

        List<Project> filtered = new ArrayList();
        for (Project p : projects) {
            if (requestedRepo.equals(p.getDefaultRepositoryName())) {
                filtered.add(p);
            }
        }

        return filtered;
    }

    private String summariseDescriptions(List<ChangeSet> orderedChangesets) {
        // No changesets added gives an empty description.
        if (orderedChangesets.isEmpty()) return "";

        StringBuffer summary;
        // A heading is added only for several changesets. Example: one changeset "12" with comment
        // "fix" gives "12: fix".
        if (orderedChangesets.size() > 1) {
            summary = new StringBuffer("Generated from changeset comments:\n");
        } else {
            summary = new StringBuffer();
        }

        String sep = "";
        for (ChangeSet cs : orderedChangesets) {
            summary.append(sep);

            String trimmedComment = cs.getComment() == null ? "" : cs.getComment().trim();
            summary.append(cs.getId()).append(": ");
            // A multi-line comment starts on its own line so its first line does not run on after
            // the id.
            if (trimmedComment.contains("\n"))
                summary.append("\n");
            summary.append(trimmedComment);

            sep = "\n";
        }

        return summary.toString();
    }

    private static class NewestFirstComparator implements Comparator<ChangeSet> {
        public int compare(ChangeSet o1, ChangeSet o2) {
            // Compares directly rather than subtracting, so large long dates cannot overflow into
            // the wrong sign.
            if (o1.getDate() > o2.getDate()) {
                return -1;
            } else if (o1.getDate() == o2.getDate()) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    private ChangeSet addToReview(String repo, String cs) throws SourceException, FileRevisionException, RepositoryHandle.StateException, DbException {
        ReviewCreationHelper ch = getCreateHelper(repo);

        if (ch != null) {
            return ch.addChangeSet(getCurrentUser(), cs, true);
        } else {
            Logs.APP_LOG.warn("Could not create ReviewCreationHelper for repo '" + repo + "', not adding changeset '" + cs + "' to review.");
            return null;
        }
    }

    private ReviewCreationHelper getCreateHelper(String repo) throws SourceException {
        ReviewCreationHelper helper = createHelpers.get(repo);
        if (helper == null) {
            // The repository name is turned into a source name before lookup; a missing source at
            // this point fails with a null dereference.
            Source s = CrucibleFilter.getSource(Source.getRepoSourceName(repo));

            // An unavailable repository adds a message and no helper is made, so the changeset
            // is skipped.
            if (!s.isAvailable()) {
                addActionMessage("Repository " + repo + " is not available. Cannot add changeset to review.");
                return null;
            }


            if (s instanceof RepositorySource) {
                helper = new ReviewCreationHelper((RepositorySource) s, review);
                createHelpers.put(repo, helper);
            } else {
                // Non-repository sources abort the whole create, and the transaction is rolled
                // back.
                throw new SourceException("RepositorySource required to add changeset");
            }
        }
        return helper;
    }

    // optional '//repo/' prefix followed by the changeset id
    private static final Pattern CSID_PATTERN = Pattern.compile("^(//([^/]+)/)?(.+)$");

}
