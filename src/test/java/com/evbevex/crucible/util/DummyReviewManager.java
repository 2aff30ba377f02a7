/*
 * A do-nothing ReviewManager for tests. Every method that returns a value gives null, 0 or false,
 * and every void method has an empty body. No state is kept, so the order of calls never matters
 * and no call has side effects. Code that takes this manager must cope with null collections and
 * absent reviews, or must stub only the paths it actually calls.
 */
package com.evbevex.crucible.util;

import com.atlassian.crucible.spi.services.NotFoundException;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fisheye.Visitor;
import com.evbevex.crucible.model.CrucibleRevision;
import com.evbevex.crucible.model.PermaIdFormatException;
import com.evbevex.crucible.model.PermaIdKey;
import com.evbevex.crucible.model.Principal;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.ReviewParticipant;
import com.evbevex.crucible.model.Role;
import com.evbevex.crucible.model.managers.LogRecordProcessor;
import com.evbevex.crucible.model.managers.ProjectManager;
import com.evbevex.crucible.model.managers.ReviewIterator;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.view.reviewfilters.ReviewFilterDef;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;

import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DummyReviewManager implements ReviewManager {
    public Review createSnippetReviewWithDefaults(ProjectManager projectManager, Project currentProject, String moderator, FecruUser currentUser) {
        return null;
    }

    /**
     * Ignores the project, moderator and user, and throws no DbException even though the signature
     * allows one.
     */
    @Override
    public Review createReviewWithDefaults(ProjectManager projectManager, Project project, String moderator, FecruUser currentUser) throws DbException {
        return null;
    }

    @Override
    public Review createReview(ProjectManager projectManager, Project p, String moderator, FecruUser currentUser) {
        return null;
    }

    /**
     * Returns null rather than an empty collection, so iterating the result directly throws a
     * NullPointerException.
     */
    public Collection<Review> getReviews() {
        return null;
    }

    /**
     * Never calls the visitor, so a caller that counts visits sees zero reviews.
     */
    @Override
    public void visitAllReviews(Visitor<Review> reviewVisitor) {
    }

    /**
     * The raw Set return type means callers get no element type, and here they get null in any
     * case.
     */
    public Set searchReviewForTerm(String term, String selector, String grouper, Integer limit) {
        return null;
    }

    @Override
    public List searchReviewForTerms(List<String> terms, String selector, String grouper, Integer limit, String projectKey) {
        return null;
    }

    /**
     * Declares NotFoundException but never throws it; any role name yields null.
     */
    public Role ensureReviewRoleExists(String roleName) throws NotFoundException {
        return null;
    }

    /**
     * Nothing is recorded, so the complete flag has no effect and a later read still sees the
     * review as it was.
     */
    @Override
    public void completeReview(Review review, FecruUser user, boolean complete) {
    }

    /**
     * Reports 0 for any filter, while the list-returning filter methods below give null rather
     * than an empty list.
     */
    @Override
    public int getMatchingReviewCount(ReviewFilterDef f) {
        return 0;
    }

    @Override
    public Object2LongMap<String> getReviewCountForUsers(Path permPath, String repoName, Set<String> users) {
        return null;
    }

    @Override
    public Collection<Review> getMatchingReviews(ReviewFilterDef f, String filterName) {
        return null;
    }

    public Collection<Integer> getMatchingReviewIds(ReviewFilterDef f, String filterName) {
        return null;
    }

    /**
     * The sort argument is ignored, along with the filter and its name.
     */
    @Override
    public List<Integer> getMatchingReviewIds(ReviewFilterDef filterDef, String filterName, ReviewSort noSort) {
        return null;
    }

    public int getMatchingReviewCount(ReviewFilterDef f, String filterName) {
        return 0;
    }

    public List<Review> findReviewsByDueDate(Project p, Date dueBeforeThis) {
        return null;
    }

    public List getReviewsWithLinkedJira(String jiraKey) {
        return null;
    }

    @Override
    public Map<String, Long> countStatesOn(Date asOfDate, Project filterForProject) {
        return null;
    }

    public void processLogRecords(Date after, Date before, Project forProj, LogRecordProcessor logRecordProcessor) {
    }

    public Collection<Review> getReviewsInStates(String[] states) {
        return null;
    }

    public Collection<Review> getReviewsInStates(Project p, String[] states) {
        return null;
    }

    public List<Object[]> getRevisionDetailsConsideredInReviews(String reponame) {
        return null;
    }

    /**
     * Answers false for every revision and review id, so no revision ever counts as already in a
     * review.
     */
    public boolean isConsideredInReview(CrucibleRevision fr, Integer reviewId) {
        return false;
    }

    public int countReviewsCreatedInPeriod(Date startDate, Date endDate, Project project) {
        return 0;
    }

    public List<Review> getReviewChildren(Review review) {
        return null;
    }

    public List<Review> getReviewChildren(Review review, String[] states, boolean includedStates) {
        return null;
    }

    public Review getReviewById(int reviewId) {
        return null;
    }

    /**
     * Never throws PermaIdFormatException, so even a malformed perma id just yields null.
     */
    @Override
    public Review getReviewByPermaId(String permaId) throws PermaIdFormatException {
        return null;
    }

    public PermaIdKey parsePermaId(String permaId) {
        return null;
    }

    @Override
    public Review getReviewByPermaId(PermaIdKey permaKey) {
        return null;
    }

    /**
     * Always false, which agrees with every lookup by perma id or numeric id returning null.
     */
    @Override
    public boolean reviewExists(String permaId) {
        return false;
    }

    public boolean reviewExists(PermaIdKey permaKey) {
        return false;
    }

    public Collection<Review> getReviewsByIds(Collection<Integer> ids) {
        return null;
    }

    @Override
    public List<Review> getReviewsOrderedByIds(List<Integer> ids) {
        return null;
    }

    public ReviewIterator getReviewIteratorForIds(Collection<Integer> ids) {
        return null;
    }

    /**
     * Batch size is ignored; no iterator is built for any id collection.
     */
    @Override
    public ReviewIterator getReviewIteratorForIds(Collection<Integer> ids, int batchSize) {
        return null;
    }

    @Override
    public Review getReviewById(Integer id) {
        return null;
    }

    /**
     * Reports every review as not visible to every principal.
     */
    public boolean isVisible(Review r, Principal u) {
        return false;
    }

    @Override
    public ReviewParticipant addReviewer(Review review, FecruUser fecruUser) {
        return null;
    }

    /**
     * Returns false for every review, since nothing is ever deleted.
     */
    @Override
    public boolean deleteReview(Review review, FecruUser fecruUser) {
        return false;
    }

    /**
     * Declares Exception but never throws, so a state change always seems to succeed while leaving
     * the review untouched.
     */
    @Override
    public void changeState(Review review, String destinationState, FecruUser fecruUser) throws Exception {
    }

    /**
     * Same no-op as changeState; there is no permission check here to skip.
     */
    public void changeStateWithoutPermissionsCheck(Review review, String destinationState, FecruUser fecruUser) throws Exception {
    }
}
