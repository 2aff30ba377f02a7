/*
 * Handles the AJAX edit of a review's details: setters collect the submitted title, description,
 * project, author, moderator, reviewers, repository and join flag, while the matching getters
 * report the review's current values for the form. execute first checks that the current user may
 * modify the review. Then, in one transaction, it compares each submitted value with the review,
 * applies only real changes and logs each one. While the review is in a review state it also
 * notifies the people affected. Reviewers are synchronised to exactly the submitted user names,
 * and a failed project change returns "ajaxError" with the whole transaction rolled back by the
 * finally block.
 */
package com.evbevex.crucible.actions.create;

import com.evbevex.crucible.actions.AjaxResponse;
import com.evbevex.crucible.actions.ReviewBaseAction;
import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.managers.CrucibleUserManager;
import com.evbevex.crucible.model.managers.LogManager;
import com.evbevex.crucible.model.managers.UserActionManager;
import com.evbevex.crucible.notification.NotificationManager;
import com.evbevex.fisheye.rep.DbException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class EditReviewDetailsAction extends ReviewBaseAction implements AjaxResponse {

    /**
     * Submitted values; a null here means the parameter was not sent, and execute then leaves that
     * detail as it is.
     */
    private String title;
    private Project project;
    private String description;
    private String author;
    private String moderator;
    private boolean allowJoin;
    /**
     * User names from the reviewers parameter; execute makes the review's reviewer list match this
     * set exactly, so an empty set removes every reviewer once a command is given.
     */
    private Set<String> selectedReviewers = new HashSet();
    private String repoName;
    /**
     * Tells "no repository parameter" apart from "parameter sent meaning no repository", since
     * both leave repoName null.
     */
    private boolean repoNameSubmitted;
    private String command;
    /**
     * errorMsg and worked form the AJAX status; they change only on a permission refusal or a
     * failed project change.
     */
    private String errorMsg = "";
    private boolean worked = true;


    public boolean isWorked() {
        return worked;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * Messages are appended straight after the perma id, so each caller starts its text with a
     * space.
     */
    private void log(String message) {
        LogManager.log(getCurrentUser().getDisplayName() + " altering " + getReview().getPermaId() + message);
    }

    /**
     * Reads from the review, not the submitted title, so the form shows the stored name.
     */
    public String getTitle() {
        return getReview().getName();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setProjectId(int projectId) {
        // Resolved at bind time through projectManager; execute acts on it only when the result is
        // non-null.
        this.project = projectManager.getProjectById(projectId);
    }

    public Project getProject() {
        return project;
    }

    public String getDescription() {
        return getReview().getDescription();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public CrucibleUser getIterationAuthor() {
        return getReview().getAuthor();
    }

    public void setNewAuthor(String author) {
        this.author = author;
    }

    public CrucibleUser getIterationModerator() {
        return getReview().getModerator();
    }

    public void setNewModerator(String moderator) {
        this.moderator = moderator;
    }

    public void setReviewers(String[] vals) {
        // Accumulates across calls, and the set drops duplicate names.
        selectedReviewers.addAll(Arrays.asList(vals));
    }

    public boolean isAllowJoin() {
        return getReview().isAllowReviewerToJoin();
    }

    public void setAllowJoin(boolean allowJoin) {
        this.allowJoin = allowJoin;
    }

    /**
     * Maps every user from getUsers to whether they are already a reviewer, keeping getUsers order
     * through LinkedHashMap, and returns the entries; e.g. users [a, b, c] with reviewer b give
     * a=false, b=true, c=false.
     */
    public Set getSelectedReviewers() throws DbException {
        List<CrucibleUser> users = getUsers();
        LinkedHashMap<CrucibleUser, Boolean> reviewers = new LinkedHashMap<CrucibleUser, Boolean>();
        Set ar = getReview().getReviewers();
        for (CrucibleUser user : users) {
            reviewers.put(user, ar.contains(user));
        }
        return reviewers.entrySet();
    }

    public String getRepoName() {
        // The helper maps a null repository to its sentinel string for the select list, and
        // setRepoName reverses that mapping.
        return RepoNameSelectHelper.convertNullToSentinel(getReview().getRepoName());
    }

    public void setRepoName(String repoName) {
        this.repoName = RepoNameSelectHelper.convertSentinelToNull(repoName);
        this.repoNameSubmitted = true;
    }


    public boolean isUsingRepo() {
        // Reflects the submitted repository, not the one stored on the review.
        return repoName != null;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }


    /**
     * True only for a non-null new value that differs from the current one; e.g. ("B","A") and
     * ("B",null) give true, while ("A","A") and (null,"A") give false, so a null can never clear a
     * field through this check.
     */
    private boolean changed(String newVal, String currentVal) {
        return (newVal != null && (currentVal == null || !newVal.equals(currentVal)));
    }

    public String execute() throws Exception {
        // The permission check runs before any transaction is opened, so a refusal touches
        // nothing.
        if (!isFileModifiable()) {
            UserActionManager userActionManager = UserActionManager.getInstance();
            errorMsg = userActionManager.getAction("action:modifyReviewFiles").getPermissionViolationMsg();
            worked = false;
            return "ajaxError";
        }
        try {
            beginTx();

            // Without a command the request only loads the form; the empty transaction is
            // committed and nothing is changed.
            if (command == null) {
                commitTx();
                return SUCCESS;
            }


            if (changed(title, getReview().getName())) {
                log(" changing title to \"" + title + "\"");
                getReview().setName(title);
            }

            if (changed(description, getReview().getDescription())) {
                log(" changing description to \"" + description + "\"");
                getReview().setDescription(description);
            }

            // allowJoin is a primitive that defaults to false, so a request without it turns the
            // review's join flag off.
            if (getReview().isAllowReviewerToJoin() != allowJoin) {
                log(" changing allow reviewers to join to \"" + allowJoin + "\"");
                getReview().setAllowReviewerToJoin(allowJoin);
            }

            // Both notes are sent before setAuthor, so getReview().getAuthor() still names the
            // outgoing author, and they go out only while the review state is a review state.
            if (author != null) {
                CrucibleUserManager userManager = this.userManager;
                final CrucibleUser newAuthor = CrucibleUserManager.getUserByName(author);
                if (!getReview().isAuthor(newAuthor)) {
                    if (getReview().getState().isReviewState()) {
                        NotificationManager.INSTANCE.noteGeneralMsg(getReview(), getCurrentUser(), newAuthor,
                                "You have been assigned author of review " + getPermaId());
                        NotificationManager.INSTANCE.noteGeneralMsg(getReview(), getCurrentUser(), getReview().getAuthor(),
                                "You have been replaced as author of review " + getPermaId() + " by " + newAuthor.getDisplayName());
                    }
                    log(" changing author to " + author);
                    getReview().setAuthor(newAuthor);
                }
            }

            // Same order as for the author: both moderators are notified before setModerator
            // replaces the old one.
            if (moderator != null) {
                CrucibleUserManager userManager = this.userManager;
                final CrucibleUser newModerator = CrucibleUserManager.getUserByName(moderator);
                if (!getReview().isModerator(newModerator)) {
                    if (getReview().getState().isReviewState()) {
                        NotificationManager.INSTANCE.noteGeneralMsg(getReview(), getCurrentUser(), newModerator,
                                "You have been made moderator of review " + getPermaId());
                        NotificationManager.INSTANCE.noteGeneralMsg(getReview(), getCurrentUser(), getReview().getModerator(),
                                "You have been replaced as moderator of review " + getPermaId() + " by " + newModerator.getDisplayName());
                    }
                    log(" changing moderator to " + moderator);
                    getReview().setModerator(newModerator);
                }
            }

            // changed cannot see a change to null, so the second clause covers an explicit "no
            // repository" choice; e.g. a review on repository "core" with the sentinel submitted
            // has repoName null and repoNameSubmitted true, which clears it.
            if (changed(repoName, getReview().getRepoName())
                    || (repoNameSubmitted && repoName == null && getReview().getRepoName() != null)) {
                log(" changing repository to \"" + repoName + "\"");
                getReview().setRepoName(repoName);
            }

            // remove
            HashSet<CrucibleUser> reviewers = new HashSet<CrucibleUser>();
            // A snapshot taken before any edit: removing from the review while iterating its own
            // set would break the loop, and the add step below uses this copy to tell who was
            // already a reviewer.
            reviewers.addAll(getReview().getReviewers());
            for (CrucibleUser user : reviewers) {
                // Reviewers are compared by user name here but as CrucibleUser objects in the add
                // step.
                if (!selectedReviewers.contains(user.getUserName())) {
                    getReview().removeReviewer(user);
                    log(" removing reviewer " + user.getUserName());
                    if (getReview().getState().isReviewState()) {
                        NotificationManager.INSTANCE.noteGeneralMsg(getReview(), getCurrentUser(), user,
                                "You have been removed as a reviewer in review " + getPermaId());
                    }
                }
            }

            // add
            for (String reviewer : selectedReviewers) {
                CrucibleUserManager userManager = this.userManager;
                CrucibleUser user = CrucibleUserManager.getUserByName(reviewer);
                // A user removed above is still in the snapshot, but only users whose names are
                // absent from selectedReviewers are removed, so the two steps never act on the
                // same user.
                if (!reviewers.contains(user)) {
                    getReview().addReviewer(user);
                    log(" adding reviewer " + reviewer);
                    if (getReview().getState().isReviewState()) {
                        NotificationManager.INSTANCE.noteGeneralMsg(getReview(), getCurrentUser(), user,
                                "You have been added as a reviewer in review " + getPermaId());
                    }
                }
            }

            // Runs last; on DbException the method returns before commitTx, so the finally block
            // rolls back every earlier change made in this request.
            if (project != null && !project.equals(getReview().getProject())) {
                try {
                    getReview().changeProject(project);
                } catch (DbException e) {
                    errorMsg = "Problem getting Reviewers: " + e.getMessage();
                    worked = false;
                    return "ajaxError";
                }
            }

            commitTx();
            // The command itself becomes the result name for the framework.
            return command;

        }
        finally {
            rollbackTxIfNotCommited();
        }
    }
}
