/*
 * Holds the catalogue of user actions, each with display text and the kinds of permission holder
 * it may be granted to, and makes sure a default permission scheme exists in the database. The
 * single instance is built lazily by getInstance: its constructor fills the action map in memory
 * and then opens a Hibernate transaction to look up the default scheme, creating and populating it
 * when absent. The action name constants are used by StateManager's transitions and are the keys
 * for both the action map and the scheme's grants.
 */
package com.evbevex.crucible.model.managers;

import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.model.PermissionScheme;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Manages Crucible Actions.  A UserAction is a UI Action tied to a part of the
 * system or functionality.
 * <p/>
 * Actions are used in State Transitions and in the Permissions scheme to give
 * users, groups and review roles access.
 */
public class UserActionManager {
    /**
     * Lazily created by getInstance and cleared by resetForTests; the next getInstance after a
     * reset builds a fresh manager and repeats the database check.
     */
    private static UserActionManager INSTANCE;

    public static final String ACTION_VIEW = "action:viewReview";
    public static final String ACTION_CREATE = "action:createReview";

    public static final String ACTION_ABANDON = "action:abandonReview";
    public static final String ACTION_SUBMIT = "action:submitReview";
    public static final String ACTION_APPROVE = "action:approveReview";
    public static final String ACTION_REJECT = "action:rejectReview";
    public static final String ACTION_SUMMARIZE = "action:summarizeReview";
    public static final String ACTION_CLOSE = "action:closeReview";
    public static final String ACTION_REOPEN = "action:reopenReview";
    public static final String ACTION_RECOVER = "action:recoverReview";
    public static final String ACTION_COMPLETE = "action:completeReview";
    public static final String ACTION_UNCOMPLETE = "action:uncompleteReview";
    public static final String ACTION_COMMENT = "action:commentOnReview";
    public static final String ACTION_MOD_FILES = "action:modifyReviewFiles";

    //there are different kinds of things that can hold a permission.
    public enum PAType {
        /**
         * Each Action lists which of these holder kinds it can be granted to; view is the only
         * action open to ANON, and view and create are the only ones closed to ROLE.
         */
        ANON,
        ALLUSERS,
        USER, GROUP, ROLE //review roles: eg. reviewers, creators, moderators, authors
    }

    /**
     * An action has a name, a display name and a permission description.
     */
    public class Action {
        private final String name;
        private final String displayName;
        private final String permissionDescription;
        /**
         * Holder kinds this action may be granted to; filled by addApplicablePA during setup and
         * returned live by getApplicablePATs, so callers see and can change the same set.
         */
        private final Set<PAType> allowedPATs = new HashSet<PAType>();


        /**
         * Action is an inner class, so each instance is tied to its enclosing UserActionManager
         * and is built inside it.
         */
        public Action(String name, String displayName, String permissionDescription) {
            this.name = name;
            this.displayName = displayName;
            this.permissionDescription = permissionDescription;
        }

        public String getName() {
            return name;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getPermissionDescription() {
            return permissionDescription;
        }

        /**
         * Built from the permission description, e.g. "you are not authorized to view a review"
         * for the view action.
         */
        public String getPermissionViolationMsg() {
            return "you are not authorized to " + permissionDescription;
        }


        public void addApplicablePA(PAType type) {
            // Set semantics make adding the same type twice harmless.
            allowedPATs.add(type);
        }

        public Set<PAType> getApplicablePATs() {
            return allowedPATs;
        }
    }

    public static synchronized UserActionManager getInstance() {
        // Synchronizing on the class makes concurrent first calls build only one instance, and so
        // run the default-scheme check once.
        if (INSTANCE == null) {
            INSTANCE = new UserActionManager();
        }
        return INSTANCE;
    }

    public static void resetForTests() {
        INSTANCE = null;
    }

    /**
     * Field initializers run before the constructor body, so this map exists when setUpActions
     * fills it; it is keyed by action name, and a repeated name would replace the earlier Action.
     */
    private Map<String, Action> actionMap = new HashMap<String, Action>();

    private UserActionManager() {
        setUpActions();
        // Runs the database check during construction, so the first getInstance needs a working
        // Hibernate session.
        checkAndCreateDefaultPS();
    }

    private void setUpActions() {
        Action a;

        // Only view admits ANON, and it omits ROLE; create below omits both.
        a = new Action(ACTION_VIEW, "View", "view a review");
        a.addApplicablePA(PAType.ANON);
        a.addApplicablePA(PAType.ALLUSERS);
        a.addApplicablePA(PAType.USER);
        a.addApplicablePA(PAType.GROUP);
        putAction(a);

        a = new Action(ACTION_CREATE, "Create", "create a review");
        a.addApplicablePA(PAType.ALLUSERS);
        a.addApplicablePA(PAType.USER);
        a.addApplicablePA(PAType.GROUP);
        //not applicable to anonymous users or review roles
        putAction(a);

        // From here on every action admits ALLUSERS, USER, GROUP and ROLE but not ANON.
        a = new Action(ACTION_ABANDON, "Abandon", "abandon (i.e. cancel) a review");
        a.addApplicablePA(PAType.ALLUSERS);
        a.addApplicablePA(PAType.USER);
        a.addApplicablePA(PAType.GROUP);
        a.addApplicablePA(PAType.ROLE);
        putAction(a);

        a = new Action(ACTION_SUBMIT, "Submit", "submit a review to the moderator for approval");
        a.addApplicablePA(PAType.ALLUSERS);
        a.addApplicablePA(PAType.USER);
        a.addApplicablePA(PAType.GROUP);
        a.addApplicablePA(PAType.ROLE);
        putAction(a);

        a = new Action(ACTION_APPROVE, "Approve", "approve a review (i.e. issue it to the reviewers)");
        a.addApplicablePA(PAType.ALLUSERS);
        a.addApplicablePA(PAType.USER);
        a.addApplicablePA(PAType.GROUP);
        a.addApplicablePA(PAType.ROLE);
        putAction(a);

        a = new Action(ACTION_REJECT, "Reject", "reject a review submitted for approval");
        a.addApplicablePA(PAType.ALLUSERS);
        a.addApplicablePA(PAType.USER);
        a.addApplicablePA(PAType.GROUP);
        a.addApplicablePA(PAType.ROLE);
        putAction(a);

        a = new Action(ACTION_SUMMARIZE, "Summarize", "summarize a review");
        a.addApplicablePA(PAType.ALLUSERS);
        a.addApplicablePA(PAType.USER);
        a.addApplicablePA(PAType.GROUP);
        a.addApplicablePA(PAType.ROLE);
        putAction(a);

        a = new Action(ACTION_CLOSE, "Close", "close a review once it has been summarized");
        a.addApplicablePA(PAType.ALLUSERS);
        a.addApplicablePA(PAType.USER);
        a.addApplicablePA(PAType.GROUP);
        a.addApplicablePA(PAType.ROLE);
        putAction(a);

        a = new Action(ACTION_REOPEN, "Re-Open", "re-open a closed review");
        a.addApplicablePA(PAType.ALLUSERS);
        a.addApplicablePA(PAType.USER);
        a.addApplicablePA(PAType.GROUP);
        a.addApplicablePA(PAType.ROLE);
        putAction(a);

        a = new Action(ACTION_RECOVER, "Recover", "recover an abandoned review");
        a.addApplicablePA(PAType.ALLUSERS);
        a.addApplicablePA(PAType.USER);
        a.addApplicablePA(PAType.GROUP);
        a.addApplicablePA(PAType.ROLE);
        putAction(a);

        a = new Action(ACTION_COMPLETE, "Complete", "indicate they have completed a review");
        a.addApplicablePA(PAType.ALLUSERS);
        a.addApplicablePA(PAType.USER);
        a.addApplicablePA(PAType.GROUP);
        a.addApplicablePA(PAType.ROLE);
        putAction(a);

        a = new Action(ACTION_UNCOMPLETE, "Uncomplete", "indicate they have not completed a review, after indicating they have completed a review");
        a.addApplicablePA(PAType.ALLUSERS);
        a.addApplicablePA(PAType.USER);
        a.addApplicablePA(PAType.GROUP);
        a.addApplicablePA(PAType.ROLE);
        putAction(a);

        a = new Action(ACTION_COMMENT, "Comment", "add or remove a comment on a review");
        a.addApplicablePA(PAType.ALLUSERS);
        a.addApplicablePA(PAType.USER);
        a.addApplicablePA(PAType.GROUP);
        a.addApplicablePA(PAType.ROLE);
        putAction(a);

        a = new Action(ACTION_MOD_FILES, "Edit Review Details",
        "change review details including the set of revisions being reviewed");
        a.addApplicablePA(PAType.ALLUSERS);
        a.addApplicablePA(PAType.USER);
        a.addApplicablePA(PAType.GROUP);
        a.addApplicablePA(PAType.ROLE);
        putAction(a);
    }

    private void checkAndCreateDefaultPS() {
        // Lookup and creation run in one transaction so the new scheme and all its grants commit
        // together.
        HibernateUtil.beginTransaction();
        try {
            PermissionScheme ps = PermissionManager.getDefaultPermissionScheme();
            if (ps != null) {
                // Commits the read-only transaction before the early return; the finally block
                // still closes the session.
                HibernateUtil.commitTransaction();
                //Default PS already exists.
                return;
            }
            // Create new default PS if one does not exist
            ps = PermissionManager.createDefaultPS();
            // Default grants: every user may view and create; each review role may view; the
            // creator may submit, abandon, recover and edit files; the moderator may approve,
            // reject, summarize, close, reopen, abandon, recover and edit files; reviewers may
            // complete and uncomplete; all four roles may comment.
            ps.addAllUsersAction(ACTION_VIEW);
            ps.addReviewRoleAction(ReviewManager.REVIEWER.getName(),ACTION_VIEW);
            ps.addReviewRoleAction(ReviewManager.CREATOR.getName(),ACTION_VIEW);
            ps.addReviewRoleAction(ReviewManager.MODERATOR.getName(),ACTION_VIEW);
            ps.addReviewRoleAction(ReviewManager.AUTHOR.getName(),ACTION_VIEW);
            ps.addAllUsersAction(ACTION_CREATE);
            ps.addReviewRoleAction(ReviewManager.CREATOR.getName(),ACTION_ABANDON);
            ps.addReviewRoleAction(ReviewManager.CREATOR.getName(),ACTION_SUBMIT);
            ps.addReviewRoleAction(ReviewManager.MODERATOR.getName(),ACTION_ABANDON);
            ps.addReviewRoleAction(ReviewManager.MODERATOR.getName(),ACTION_APPROVE);
            ps.addReviewRoleAction(ReviewManager.MODERATOR.getName(),ACTION_REJECT);
            ps.addReviewRoleAction(ReviewManager.MODERATOR.getName(),ACTION_SUMMARIZE);
            ps.addReviewRoleAction(ReviewManager.MODERATOR.getName(),ACTION_CLOSE);
            ps.addReviewRoleAction(ReviewManager.MODERATOR.getName(),ACTION_REOPEN);
            ps.addReviewRoleAction(ReviewManager.REVIEWER.getName(), ACTION_COMPLETE);
            ps.addReviewRoleAction(ReviewManager.REVIEWER.getName(), ACTION_UNCOMPLETE);
            ps.addReviewRoleAction(ReviewManager.REVIEWER.getName(), ACTION_COMMENT);
            ps.addReviewRoleAction(ReviewManager.CREATOR.getName(),ACTION_COMMENT);
            ps.addReviewRoleAction(ReviewManager.MODERATOR.getName(), ACTION_COMMENT);
            ps.addReviewRoleAction(ReviewManager.AUTHOR.getName(),ACTION_COMMENT);
            ps.addReviewRoleAction(ReviewManager.CREATOR.getName(), ACTION_MOD_FILES);
            ps.addReviewRoleAction(ReviewManager.MODERATOR.getName(), ACTION_MOD_FILES);
            ps.addReviewRoleAction(ReviewManager.CREATOR.getName(), ACTION_RECOVER);
            ps.addReviewRoleAction(ReviewManager.MODERATOR.getName(), ACTION_RECOVER);
            //Now done all the added roles for the actions.
            HibernateUtil.commitTransaction();
        } finally {
            // Runs on success and on exceptions alike; when an exception escapes before a commit,
            // no commit is issued and the session is closed anyway.
            HibernateUtil.closeSession();            
        }
    }

    private void putAction(Action a) {
        // Keyed by Action.getName, which is the ACTION_ constant passed in, so getAction can take
        // those constants.
        actionMap.put(a.getName(), a);
    }

    public Action getAction(String name) {
        // Returns null for a name that was never registered.
        return actionMap.get(name);
    }

    public Collection<Action> getActions() {
        // A live view of the map's values in no defined order.
        return actionMap.values();
    }
}
