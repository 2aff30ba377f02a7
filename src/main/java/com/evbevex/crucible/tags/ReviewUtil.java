package com.evbevex.crucible.tags;

import com.evbevex.crucible.filters.CrucibleFilter;
import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.FileRevision;
import com.evbevex.crucible.model.PermissionScheme;
import com.evbevex.crucible.model.Principal;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.StateTransition;
import com.evbevex.crucible.model.managers.GroupManager;
import com.evbevex.crucible.model.managers.ParticipantManager;
import com.evbevex.crucible.model.managers.PermissionManager;
import com.evbevex.crucible.model.managers.ProjectManager;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.reports.Period;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.user.UserManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Static helpers used by the pages for permission checks and review lookups. Most checks use the
 * principal of the current request from CrucibleFilter.
 */
public class ReviewUtil {
    /**
     * get the list of state transition options from this state
     *
     * @param review the review
     * @return the state transitions the current user is allowed to perform
     */
    public static List getStateActions(Review review) {
        List<StateTransition> allowedTrans = new LinkedList<StateTransition>();
        List<StateTransition> trans = review.getState().getStateProgressionActions();
        StateTransition sendToMod = null;
        boolean approveIncluded = false;
        // Keeps only transitions the current user may perform, remembering whether submit and
        // approve are both among them.
        for (StateTransition t : trans) {
            if (canDoReviewAction(t.getActionName(), review)) {
                if (t.getActionName().equals("action:submitReview")) sendToMod = t;
                if (t.getActionName().equals("action:approveReview")) approveIncluded = true;
                allowedTrans.add(t);
            }
        }
        // When the user may approve, the submit transition is dropped, so only approve is offered.
        // Submit stays when approve is not permitted.
        if (approveIncluded && sendToMod != null) {
            allowedTrans.remove(sendToMod);
        }

        return allowedTrans;
    }


    /**
     * based on the current state, can the current user click complete
     *
     * @param review the review
     * @return true if this user should see the complete button
     */
    public static boolean isShowComplete(Review review, CrucibleUser user) {
        // The order matters: user != null is checked before checkActiveReviewer(user). The button
        // is shown only to an active reviewer while the review is in a review state.
        return canDoReviewAction("action:completeReview", review)
                && user != null
                && review.checkActiveReviewer(user)
                && review.getState().isReviewState();
    }


    /**
     * based on the current state, can the current user select 'uncomplete'?
     *
     * @param review the review
     * @return true if the current user can uncomplete the current review
     */
    public static boolean isShowUncomplete(Review review, CrucibleUser user) {
        // Same shape as isShowComplete, but requires the user to have already completed the
        // review.
        return canDoReviewAction("action:uncompleteReview", review)
                && user != null
                && review.checkCompletedReviewer(user)
                && review.getState().isReviewState();
    }

    public static boolean isShowJoinReview(Review review, CrucibleUser user) throws DbException {
        // An empty allowed-reviewers list on the project means anyone may join. Existing
        // participants are excluded either way.
        return review.isAllowReviewerToJoin()
                && !isParticipant(review, user)
                && (review.getProject().getAllowedReviewers().contains(user) || review.getProject().getAllowedReviewers().isEmpty());
    }


    public static boolean isParticipant(Review review, CrucibleUser user) {
        return ParticipantManager.getByUser(review, user) != null;
    }

    /**
     * is a fileRevision inside a review
     *
     * @param review the review
     * @param fr     the file revision
     * @return true if the file revision is part of the review
     */
    public static boolean isInReview(Review review, FileRevision fr) {
        return review.getAllReviewFileRevisions().contains(fr);
    }

    /**
     * Determines if the given principal can perform the requested action on the
     * given review. Note that policy can change depending on the review's project.
     *
     * @param p          the user
     * @param actionName e.g. action:viewReview
     * @param review     the review
     * @return true if the action can be performed
     */
    public static boolean principalCanDoReviewAction(Principal p, String actionName, Review review) {
        PermissionScheme ps = review.getProject().getPermissionScheme();
        // The permission scheme comes from the review's project, so the same action can be allowed
        // in one project and denied in another.
        return PermissionManager.canPrincipalDoAction(ps, p, actionName, makeGroupManager(), review);
    }

    public static boolean principalCanDoProjectAction(Principal p, String actionName, Project project) {
        PermissionScheme ps = project.getPermissionScheme();
        // No review is passed, so only project-level policy applies.
        return PermissionManager.canPrincipalDoAction(ps, p, actionName, makeGroupManager(), null);
    }

    /**
     * Group membership is resolved through the application's user manager on each query, by user
     * name.
     */
    private static GroupManager makeGroupManager() {
        return new GroupManager() {
            public List<String> getPrincipalGroups(Principal p) throws DbException {
                UserManager feum = AppConfig.getsConfig().getUserManager();
                return feum.getGroupsForUser(p.getUserName());
            }
        };
    }

    /**
     * Determines if the current user can perform the requested action given the
     * currently selected review. Note that policy can change depending on the
     * review selected.
     *
     * @param actionName e.g. action:viewReview
     * @param review     the review
     * @return true if the action can be performed
     */
    public static boolean canDoReviewAction(String actionName, Review review) {
        return principalCanDoReviewAction(CrucibleFilter.getCurrentPrincipal(), actionName, review);
    }

    public static MaybeReview getSecuredReviewById(Integer id) {
        Review r = ReviewManager.getReviewById(id);
        if (r == null) {
            Logs.APP_LOG.warn("Review with ID " + id + "not found while getting Review by ID");
            // A missing id yields a MaybeReview with no review and a null permaId, never null
            // itself.
            return new MaybeReview(r, false);
        }
        // The review is exposed only when the current user has action:viewReview on it.
        return new MaybeReview(r, ReviewUtil.canDoReviewAction("action:viewReview", r));
    }

    public static List<MaybeReview> getSecuredUndeadReviewsById(Collection<Integer> ids) {
        List<MaybeReview> reviews = new ArrayList<MaybeReview>();
        for (Integer id : ids) {
            MaybeReview mr = getSecuredReviewById(id);
            // Reviews not found, not viewable, or in a trash meta-state are left out. The result
            // keeps the order of ids and may be shorter than it.
            if (mr.getReview() != null && !mr.getReview().getState().isTrashMetaState()) {
                reviews.add(mr);
            }
        }
        return reviews;
    }

    public static boolean principalCanDoAction(Principal p, String actionName) {
        // True when the action is allowed in at least one project.
        return PermissionManager.canPrincipalDoActionInAnyProject(p, actionName, makeGroupManager());
    }

    public static boolean canDoAction(String actionName) {
        return principalCanDoAction(CrucibleFilter.getCurrentPrincipal(), actionName);
    }

    /**
     * Returns a query-string fragment such as "?projectKey=CR" only when the key names an existing
     * project the current user may create reviews in. Otherwise it returns an empty string, so the
     * result can always be appended to a URL.
     */
    public static String getProjectKey(String projectKey) {
        if(StringUtils.isNotBlank(projectKey)) {
            ProjectManager projectManager = (ProjectManager) SpringContext.getComponent("projectManager");
            Project p = projectManager.getProjectByKey(projectKey);
            if(p != null) {
                if(ReviewUtil.principalCanDoProjectAction(CrucibleFilter.getCurrentPrincipal(), "action:createReview", p)) {
                    return "?projectKey="+projectKey;
                }
            }
        }
        return "";
    }

    public static Object valueOrDefault(Object value, Object defaultVal) {
        return value == null ? defaultVal : value;
    }

    /**
     * Only the first letter of units counts, case-insensitively, so "h", "Hours" and "HRS" all
     * mean hours. An empty string throws StringIndexOutOfBoundsException and a null throws
     * NullPointerException. Any other letter is rejected.
     */
    public static Period makePeriod(int count, String units) {
        int u = Period.DAYS;
        switch (units.toLowerCase().charAt(0)) {
            case 'h':
                u = Period.HOURS;
                break;
            case 'd':
                u = Period.DAYS;
                break;
            case 'w':
                u = Period.WEEKS;
                break;
            case 'm':
                u = Period.MONTHS;
                break;
            default:
                throw new IllegalArgumentException("Unknown unit: " + units + "use hours, days, weeks, months");

        }

        Period p = new Period();
        // The period is set count units back, for example makePeriod(3, "weeks") gives the last
        // three weeks.
        p.tMinus(count, u);
        return p;
    }
}
