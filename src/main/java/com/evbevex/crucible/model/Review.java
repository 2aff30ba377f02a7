/*
 * The Review domain object ties a review's identity, workflow state, people and file revisions
 * together, handing persistence, notifications and logging to static managers and singletons.
 * Workflow runs through changeState, which checks the action, runs the transition's scripts, moves
 * to the next state, notifies and logs, then runs the new state's entry scripts. People live in
 * the participants set, where each ReviewParticipant carries author, moderator and reviewer flags;
 * the author and moderator setters keep cached users in step with that set. Perma-ids build up in
 * a history with one entry per project the review has belonged to, and getPermaId picks the entry
 * for the current project.
 */
package com.evbevex.crucible.model;

import com.evbevex.crucible.configuration.metrics.MetricsManager;
import com.evbevex.crucible.model.managers.CommentManager;
import com.evbevex.crucible.model.managers.FRXManager;
import com.evbevex.crucible.model.managers.LogManager;
import com.evbevex.crucible.model.managers.ParticipantManager;
import com.evbevex.crucible.model.managers.ProjectManager;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.model.managers.StateManager;
import com.evbevex.crucible.notification.NotificationManager;
import com.evbevex.crucible.tags.ReviewUtil;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;

import freemarker.template.Template;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One of the main domain objects of Crucible.
 *
 *
 */
public class Review extends CommonListMixin implements CommentList, CustomFieldList {
    /**
     * Database identity, set via setId; getPermaId uses it for its "CR-" fallback and
     * isUnseenDescendantOf uses it to detect loops in the parent chain.
     */
    private Integer id;
    private String reviewName = "no name";
    private String repoName;
    /**
     * Name of the current workflow state, kept in step with stateOb: setState sets both, while
     * setStateName sets only the name and clears stateOb.
     */
    private String state = "Unknown";
    /**
     * Cache of the State resolved from the state name; null means getState must look it up again.
     */
    private State stateOb = null;
    private String description;
    private String summary;
    private Date createDate;
    private Integer metricsVersion;
    private CrucibleUser creator = null;
    /**
     * ReviewParticipant equality is by id, so two participants with the same id count once here,
     * and participants with no id are told apart only by identity.
     */
    private Set<ReviewParticipant> participants = new HashSet<ReviewParticipant>();
    private Review parentReview;
    private List<FileRevisionExtraInfo> frxs = new LinkedList<FileRevisionExtraInfo>();
    private boolean allowReviewerToJoin = false;
    private Project project;
    /**
     * Holds one ReviewPermaId per project this review was created in or moved to; getPermaId
     * selects by the current project's key.
     */
    private Set<ReviewPermaId> permaIds = new HashSet<ReviewPermaId>();
    /**
     * Set by the project-aware constructor; otherwise getProjectManager fetches it lazily from the
     * Spring context.
     */
    private ProjectManager projectManager;

    public Set<ReviewPermaId> getPermaIdHistory() {
        return permaIds;
    }

    public void setPermaIdHistory(Set<ReviewPermaId> permaId) {
        this.permaIds = permaId;
    }

    /**
     * Takes the next sequence number from the project manager each time, so every call, including
     * each project move, uses up a number in that project.
     */
    private void addPermaId(ProjectManager projectManager, Project project) {
        getPermaIdHistory().add(new ReviewPermaId(this, project.getKey(), projectManager.getNextSeqNo(project)));
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public Review getParentReview() {
        return parentReview;
    }

    public void setParentReview(Review parentReview) {
        this.parentReview = parentReview;
    }

    public List getChildReviews() {
        return ReviewManager.getReviewChildren(this);
    }

    /**
     * Returns the history entry whose key matches the current project's key. If none matches, it
     * falls back to "CR-" followed by the database id, so a review with id 42 and no matching
     * entry gives "CR-42".
     */
    public String getPermaId() {
        for (ReviewPermaId permaId : permaIds) {
            if (permaId.getPermaIdKey().key.equals(getProject().getKey())) return permaId.toString();
        }
        return "CR-" + getId();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public boolean isAllowReviewerToJoin() {
        return allowReviewerToJoin;
    }

    public void setAllowReviewerToJoin(boolean allowReviewerToJoin) {
        this.allowReviewerToJoin = allowReviewerToJoin;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    /**
     * Takes the timestamp of the first log entry, in the order LogManager returns them, whose new
     * state is exactly "Closed". Returns null if the review never reached that state.
     */
    public Date getClosedDate() {
        List<StateChangeLog> changes = getStateChanges();
        for (StateChangeLog changeLog : changes) {
            if (changeLog.getNewState().equals("Closed")) {
                return changeLog.getTimeStamp();
            }
        }
        return null;
    }

    /**
     * Registers a perma-id in the given project and puts the review in the workflow's first state,
     * so a review built this way starts with both an identifier and a State.
     */
    public Review(ProjectManager projectManager, Project project, String name) {
        this.projectManager = projectManager;
        this.project = project;
        addPermaId(projectManager, project);
        setName(name);
        State firstState = StateManager.INSTANCE.getFirstState();
        setState(firstState);
        setCreateDate(new Date());
    }

    /**
     * Sets only the creation date; the state stays "Unknown" and the project is resolved lazily
     * through getProject.
     */
    public Review() {
        setCreateDate(new Date());
    }

    public String getName() {
        return reviewName;
    }

    public void setName(String name) {
        this.reviewName = name;
    }

    public String getRepoName() {
        return repoName;
    }

    public void setRepoName(String name) {
        this.repoName = name;
    }

    public String getStateName() {
        return getState().getName();
    }

    /**
     * Resolves the state name through StateManager on first use and caches the result until
     * setStateName clears it.
     */
    public State getState() {
        if (stateOb == null) {
            stateOb = StateManager.INSTANCE.getStateByName(state);
        }

        return stateOb;
    }

    public void setStateName(String state) {
        this.state = state;
        stateOb = null;
    }

    public void setState(State state) {
        this.state = state.getName();
        this.stateOb = state;
    }

    public Integer getMetricsVersion() {
        return metricsVersion;
    }

    public void setMetricsVersion(Integer metricsVersion) {
        this.metricsVersion = metricsVersion;
    }

    /**
     * With no metrics version, returns an empty map; otherwise it returns the review fields from
     * the metrics configuration for that version.
     */
    public HashMap getFieldDefinitions() {
        if (getMetricsVersion() != null)
            return MetricsManager.INSTANCE.getConfig(getMetricsVersion()).getReviewFields();
        else
            return new HashMap();
    }

    /**
     * The order matters. The permission check and the transition lookup both come before any
     * script runs. Exit scripts run while the review is still in the old state, so an exception
     * there leaves the state unchanged. Entry scripts run last, after the state is set, so they
     * see the new state.
     */
    public void changeState(String action, CrucibleUser user) throws Exception {
        if (ReviewUtil.canDoReviewAction(action, this)) {
            StateTransition st = getState().getTransition(action);

            // The action passed ReviewUtil's check but the current state has no transition by that
            // name.
            if (st == null)
                throw new AuthorizationException("You can't do " + action + " in state " + getState().getName());
            st.processScripts(user, this);// state actions logic is here

            // From here on getState returns the target state, so the notification and log entries
            // below report the new state.
            setState(st.getNextState());

            NotificationManager.INSTANCE.noteStateChange(this, user);
            LogManager.logStateChange(getState().toString(), getId());

            LogManager.log(getPermaId() +": " +  getName() + ", user " + user.getDisplayName() + ", did " + action + ". Changed to state: " + getState());

            getState().processEntryScripts(user, this);// state entry scripts logic is here
        } else {
            throw new AuthorizationException("Crucible unauthorised action.");
        }

    }

    public List<FileRevision> getAllReviewFileRevisions() {
      // Wraps the manager's list in an unmodifiable view, unlike getFileRevisions, which returns
      // the manager's list directly.
      return java.util.Collections.unmodifiableList(FRXManager.getFileRevisions(this));
    }

    public FileRevisionExtraInfo getFRExtraInfo(FileRevision fr) {
        return FRXManager.getFRExtraInfo(fr, this);
    }

    public List<StateChangeLog> getStateChanges() {
        return LogManager.getStateChanges(getId(), false);
    }

    public boolean isCreator(CrucibleUser user) {
        return (getCreator() != null) && getCreator().equals(user);
    }

    public boolean isAuthor(CrucibleUser user) {
        ReviewParticipant p = ParticipantManager.getByUser(this, user);
        return p != null && p.isAuthor();
    }

    public boolean isModerator(CrucibleUser user) {
        ReviewParticipant p = ParticipantManager.getByUser(this, user);
        return p != null && p.isModerator();
    }

    public boolean isReviewer(CrucibleUser user) {
        ReviewParticipant p = ParticipantManager.getByUser(this, user);
        return p != null && p.isReviewer();
    }

    public CrucibleUser getCreator() {
        return creator;
    }

    public void setCreator(CrucibleUser creator) {
        this.creator = creator;
    }

    private Set<ReviewParticipant> getParticipants() {
        return participants;
    }

    private void setParticipants(Set<ReviewParticipant> participants) {
        this.participants = participants;
    }

    /**
     * Falls back to the project manager's default project when none is set, and stores it, so
     * later calls return that project.
     */
    public Project getProject() {
        if (project == null) {
            project = getProjectManager().getDefaultProject();
        }
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    /**
     * After the project is switched, a new perma-id is added, so getPermaId now returns the
     * identifier for the new project.
     */
    public void changeProject(Project project) throws DbException {
        setProject(project);
        addPermaId(getProjectManager(), project);
        Set<CrucibleUser> allowedReviewers = project.getAllowedReviewers();
        // An empty allowed-reviewer set contains nobody, so in that case the moderator is replaced
        // whenever the project defines a default moderator.
        if (!allowedReviewers.contains(getModerator()) && project.getDefaultModerator() != null) {
            setModerator(project.getDefaultModerator());
        }
        setAllowReviewerToJoin(project.isAllowReviewersToJoin());  //set allow reviewer to join flag in review, according to project setting.
        //should delete non-authorised reviewers
        if (!allowedReviewers.isEmpty()) {
            // getReviewers builds a new set, so removing participants inside the loop does not
            // change the set being iterated.
            Set<CrucibleUser> currentReviewers = getReviewers();
            for (CrucibleUser cu : currentReviewers) {
                if (!allowedReviewers.contains(cu)) {
                   removeReviewer(cu);
                }
            }
        }
        // Project default reviewers are added only if no reviewers are left after the filtering
        // above.
        if (getReviewers().isEmpty()) {
            Set<CrucibleUser> defaultReviewers = project.getDefaultReviewers();
            for (CrucibleUser cu : defaultReviewers) {
                addReviewer(cu);
            }
        }
    }

    /**
     * Cache of the author user; setAuthor sets it and getAuthor fills it from the participants on
     * first use.
     */
    public CrucibleUser CachedAuthor = null;

    /**
     * If the old author is also moderator, that participant is kept and only loses the author
     * flag; otherwise it is removed and deleted. The new participant's setAuthor(true) clears its
     * reviewer flag.
     */
    public void setAuthor(CrucibleUser user) {
        ReviewParticipant oldAuth = getAuthorP();
        if (oldAuth != null) {
            if (!oldAuth.isModerator()) {
                removeParticipant(oldAuth);
            } else {
                oldAuth.setAuthor(false);
            }
        }

        ReviewParticipant p = ParticipantManager.createParticipant(this, user);
        p.setAuthor(true);
        participants.add(p);

        CachedAuthor = user;
    }

    public ReviewParticipant getAuthorP() {
        for (ReviewParticipant p : participants) {
            if (p.isAuthor()) return p;
        }
        return null;
    }

    /**
     * Returns the cached author if present; otherwise it scans for the first participant flagged
     * as author and caches that user, leaving null when there is none.
     */
    public CrucibleUser getAuthor() {
        if (CachedAuthor == null) {
            ReviewParticipant p = getAuthorP();
            if (p != null) CachedAuthor = p.getUser();
        }
        return CachedAuthor;
    }

    /**
     * Cache of the moderator user, kept the same way as CachedAuthor.
     */
    public CrucibleUser CachedModerator = null;

    /**
     * Mirrors setAuthor: a previous moderator who is also author keeps the participant record and
     * only loses the moderator flag.
     */
    public void setModerator(CrucibleUser user) {
        ReviewParticipant oldMod = getModeratorP();
        if (oldMod != null) {
            if (!oldMod.isAuthor()) {
                removeParticipant(oldMod);
            } else {
                oldMod.setModerator(false);
            }
        }
        ReviewParticipant p = ParticipantManager.createParticipant(this, user);
        p.setModerator(true);
        participants.add(p);

        CachedModerator = user;
    }

    public ReviewParticipant getModeratorP() {
        for (ReviewParticipant p : participants) {
            if (p.isModerator()) return p;
        }
        return null;
    }

    public CrucibleUser getModerator() {
        if (CachedModerator == null) {
            ReviewParticipant p = getModeratorP();
            if (p != null) CachedModerator = p.getUser();
        }
        return CachedModerator;
    }

    /**
     * setReviewer(true) would clear the author and moderator flags, so a participant already in
     * either role is left unchanged instead of being turned into a reviewer.
     */
    public void addReviewer(CrucibleUser user) {
        ReviewParticipant p = ParticipantManager.createParticipant(this, user);
        if (p.isAuthor() || p.isModerator()) {
            //already on review and can't be a reviewer also.
            return;
        }
        p.setReviewer(true);
        //not yet associated - create new instance to be stored.
        participants.add(p);
    }

    /**
     * A null participant is ignored; otherwise the participant is removed from the in-memory set
     * before the manager deletes it.
     */
    public void removeParticipant(ReviewParticipant p) {
        if (p != null) {
            participants.remove(p);
            ParticipantManager.deleteParticipant(p);
        }
    }

    public void removeParticipant(CrucibleUser user) {
        ReviewParticipant p = ParticipantManager.getByUser(this, user);
        removeParticipant(p);
    }

    public void removeReviewer(CrucibleUser user) {
        removeParticipant(user);
    }

    /**
     * A reviewer counts as active until marked all-complete; author-only and moderator-only
     * participants are never included.
     */
    public Set<CrucibleUser> getActiveReviewers() {
        HashSet<CrucibleUser> active = new HashSet<CrucibleUser>();

        for (ReviewParticipant p : participants) {
            if (p.isReviewer() && !p.isAllComplete()) {
                active.add(p.getUser());
            }
        }

        return active;
    }

    /**
     * Read-only view of the live participants set, so later changes to the team show through it.
     */
    public Set<ReviewParticipant> getTeam() {
        return Collections.unmodifiableSet(participants);
    }

    public Set<CrucibleUser> getReviewers() {
        HashSet<CrucibleUser> reviewer = new HashSet<CrucibleUser>();
        for (ReviewParticipant p : participants) {
            if (p.isReviewer()) reviewer.add(p.getUser());
        }
        return reviewer;
    }

    public int getCountActiveReviewers() {
        return getActiveReviewers().size();
    }

    public Set<CrucibleUser> getCompletedReviewers() {
        HashSet<CrucibleUser> completed = new HashSet<CrucibleUser>();

        for (ReviewParticipant p : participants) {
            if (p.isReviewer() && p.isAllComplete()) {
                completed.add(p.getUser());
            }
        }

        return completed;
    }

    public int getCountCompletedReviewers() {
        return getCompletedReviewers().size();
    }

    /**
     * Returns false when the user is not a participant. The check runs after the flag is set. For
     * example, with three reviewers of whom two were complete, the third one completing leaves no
     * active reviewers and sends the all-complete notice instead of the single-reviewer notice.
     */
    public boolean setReviewerComplete(CrucibleUser user) {
        ReviewParticipant p = ParticipantManager.getByUser(this, user);
        if (p == null) return false;

        p.setAllComplete(true);
        if (getActiveReviewers().isEmpty()) {
            NotificationManager.INSTANCE.noteAllComplete(this, user);
        } else {
            NotificationManager.INSTANCE.noteReviewerComplete(this, user);
        }
        LogManager.log(getPermaId() + ": " +  user.getDisplayName() + " completed review.");
        return true;
    }

    /**
     * Counted after the flag is cleared, so a count of one means the user just reopened is the
     * only active reviewer, and everyone else was complete before.
     */
    public void setReviewerIncomplete(CrucibleUser user) {
        ReviewParticipant p = ParticipantManager.getByUser(this, user);
        if (p != null) {
            p.setAllComplete(false);
        }

        if (this.getActiveReviewers().size() == 1) {
            NotificationManager.INSTANCE.noteAllNoLongerComplete(this, user);
        } else {
            NotificationManager.INSTANCE.noteReviewerIncomplete(this, user);
        }
    }

    // returns possible roles for the relationship between user and this review
    public LinkedList<Role> getUsersRoles(CrucibleUser user) {
        // Roles are added in the order moderator, author, reviewer, creator; a participant who is
        // both author and moderator gets both entries.
        LinkedList<Role> result = new LinkedList<Role>();
        ReviewParticipant p = ParticipantManager.getByUser(this, user);
        if (p != null) {
            if (p.isModerator()) result.add(ReviewManager.MODERATOR);
            if (p.isAuthor()) result.add(ReviewManager.AUTHOR);
            if (p.isReviewer()) result.add(ReviewManager.REVIEWER);
        }
        if (creator.equals(user)) result.add(ReviewManager.CREATOR);
        return result;
    }

    /**
     * Users are collected in a set, so someone who holds several of the requested roles appears
     * once.
     */
    public Set<CrucibleUser> getUsersFromRoles(List roles) {
        HashSet<CrucibleUser> users = new HashSet<CrucibleUser>();
        if (roles.contains(ReviewManager.AUTHOR)) {
            users.add(getAuthor());
        }
        if (roles.contains(ReviewManager.MODERATOR)) {
            users.add(getModerator());
        }
        if (roles.contains(ReviewManager.CREATOR)) {
            users.add(getCreator());
        }
        if (roles.contains(ReviewManager.REVIEWER)) {
            users.addAll(getReviewers());
        }

        return users;
    }

    /**
     * Closed meta-states deny writes to everyone; otherwise any participant or the creator may
     * write.
     */
    public boolean checkWriteAccess(CrucibleUser user) {
        return !getState().isClosedMetaState() && (ParticipantManager.getByUser(this, user) != null || getCreator().equals(user));
    }

    public boolean checkActiveReviewer(CrucibleUser user) {
        ReviewParticipant p = ParticipantManager.getByUser(this, user);
        return p != null && !p.isAllComplete();
    }

    public boolean checkCompletedReviewer(CrucibleUser user) {
        ReviewParticipant p = ParticipantManager.getByUser(this, user);
        return p != null && p.isAllComplete();
    }

    public List<FileRevision> getFileRevisions() {
        return FRXManager.getFileRevisions(this);
    }

    public List<FileRevisionExtraInfo> getFrxs() {
        return frxs;
    }

    public void setFrxs(List<FileRevisionExtraInfo> frxs) {
        this.frxs = frxs;
    }

    public FileRevisionExtraInfo addFileRevision(FileRevision fr) {
      return FRXManager.createAndAddFRX(fr, this);
    }

    /**
     * Removes FileRevision fr from the review.
     *
     * @param fr file revision to remove.
     */
    public synchronized boolean removeFileRevision(final FileRevision fr) {
     FileRevisionExtraInfo frx = FRXManager.getFRExtraInfo(fr, this);
     if (frx == null) return false;
     else return removeFRX(frx);
    }

    /**
     * Outside Draft a file revision with comments cannot be removed; in Draft it is removed and
     * its comments are cleared.
     */
    public synchronized boolean removeFRX(FileRevisionExtraInfo frx) {
      // Outside Draft, an entry with one or more comments is kept and false is returned. An entry
      // with no comments is removed from frxs in any state, and in Draft the comments are cleared
      // before removal.
      if (!getState().isDraftState() && !frx.getRevisionComments().isEmpty()) {
        //cannot remove frx from review outside Draft _if_ it has commments attched to it
        return false;
      } else if (getState().isDraftState()) {
        //remove all attached comments
        frx.getRevisionComments().clear();
      }
      return frxs.remove(frx);
    }

    /**
     * @return detailsof number of comments in a review broken down by file rev
     */
    public HashMap getRevisionCommentStats() {
        // Copies into a HashSet so that comments returned more than once are counted only once in
        // the stats.
        Set<Comment> revisionComments = new HashSet<Comment>();
        revisionComments.addAll(CommentManager.getRevisionCommentComments(this));
        return commentListImpl.getCommentStats(revisionComments);
    }

    /**
     * @return number of comments in a review which are attached to a file rev
     */
    public int getRevisionCommentCount() {
        return CommentManager.getReviewFrxsCommentCount(this, null, false, false, null);
    }

    /**
     * @return comments in a review which are attached to a file rev.
     */
    public Collection<Comment> getRevisionCommentComments() {
        return CommentManager.getRevisionCommentComments(this);
    }

    /**
     * @return number of attached comments and revision comments
     */
    public int getCountAllCommentsInReview() {
        // Adds the inherited review-level comment count to the count of comments attached to file
        // revisions.
        return getCommentCount() + getRevisionCommentCount();
    }

    public String toString() {
        String superStr = super.toString();
        return getPermaId() + ": " +  superStr;
    }

    private static final String DEFAULT_PRECIS_TEMPLATE = "review-precis-plain.ftl";

    /**
     * Renders the plain precis template with the review bound as "review". Any failure is logged
     * and whatever was written before the failure is returned, possibly an empty string.
     */
    public String getPrecis() {
        Map<String, Object> root = new HashMap<String, Object>();
        root.put("review", this);

        StringWriter writer = new StringWriter();

        try {
            Template precisTemplate = getTemplate(DEFAULT_PRECIS_TEMPLATE);
            precisTemplate.process(root, writer);
            writer.flush();
        } catch (Exception e) {
            Logs.APP_LOG.error("Exception processing review precis template '" + DEFAULT_PRECIS_TEMPLATE + "'", e);
        }

        return writer.toString();
    }

    public String getLink() {
        // No separator is inserted between the configured site URL and "cru/"; the perma-id goes
        // between "cru/" and "/review".
        return (AppConfig.getsConfig().getSiteURL() + "cru/" + getPermaId() + "/review");
    }

    public void cleanupAllComments() {
        // Delegates with a null user to the one-argument form.
        cleanupAllComments(null);        
    }


    /**
     * Cleans the review-level comments first, then the revision comments of each entry in frxs.
     */
    public void cleanupAllComments(final CrucibleUser user) {
        cleanUpComments(user);
        for (FileRevisionExtraInfo frx : frxs) {
            frx.cleanUpRevisionComments(user);
        }
    }

    protected Template getTemplate(String filename) throws IOException {
        return AppConfig.getsConfig().getTemplateConfig().getTemplate(filename);
    }

    private ProjectManager getProjectManager() {
        // Resolved from the Spring context only when the no-argument constructor was used or no
        // manager was supplied.
        if (projectManager == null) {
            projectManager = (ProjectManager) SpringContext.getComponent("projectManager");
        }
        return projectManager;
    }

    

    /**
     * A review is never its own descendant, because of the identity check; the walk then starts
     * with an empty set of seen ids.
     */
    public boolean isDescendantOf(Review parent) {
        // Detect cycles by keeping track of the ids of the reviews we've seen.
        return (this != parent) && isUnseenDescendantOf(parent, new HashSet<Integer>());
    }

    /**
     * Walks up the parent chain recording ids; the walk ends at a review with no parent or when
     * the target id is found, or at a parent id already seen, so a loop ends the walk.
     */
    private boolean isUnseenDescendantOf(Review parent, Set<Integer> seenReviews) {
        // Stops at the top of the chain, or when a parent's id is already in the set, which ends a
        // loop such as X and Y each being the other's parent.
        if (getParentReview() == null || !seenReviews.add(getParentReview().getId())) {
            return false;
        }
        // Since each parent id on the way up goes into the set, finding the target's id there
        // means it is an ancestor. For example, with A as parent of B and B as parent of C,
        // C.isDescendantOf(A) records B, recurses from B, records A, and then returns true.
        return seenReviews.contains(parent.getId()) || getParentReview().isUnseenDescendantOf(parent, seenReviews);
    }

    


}
