/*
 * Builds a DefaultReviewItemIndexer wired entirely to Mockito mocks, so tests can index a chosen
 * set of projects, reviews and log items into a temporary directory. Callers first register
 * projects, reviews, log items and role permissions, which stubs the mocks and fills the reviews
 * and logItems lists. start() then locks the fixture, creates and starts the indexer, makes
 * reviewManager replay the recorded reviews, and by default indexes them all as one change set.
 * stop() shuts the indexer down and deletes the index directory even when stopping fails.
 */
package com.atlassian.crucible.activity.lucene;

import com.atlassian.crucible.spi.data.ReviewData;
import com.atlassian.fecru.review.ParticipantDAO;
import com.atlassian.fecru.user.EffectiveUserProvider;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fisheye.Visitor;
import com.evbevex.crucible.hibernate.DbVersionManager;
import com.evbevex.crucible.hibernate.ReviewItemIndexListener;
import com.evbevex.crucible.model.AbstractLogItem;
import com.evbevex.crucible.model.LogItem;
import com.evbevex.crucible.model.Principal;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.ReviewLinkedIssue;
import com.evbevex.crucible.model.ReviewParticipant;
import com.evbevex.crucible.model.ReviewPermaId;
import com.evbevex.crucible.model.ReviewType;
import com.evbevex.crucible.model.Role;
import com.evbevex.crucible.model.discussion.DiscussionClause;
import com.evbevex.crucible.model.discussion.ReviewDiscussionBrowser;
import com.evbevex.crucible.model.managers.CommentManager;
import com.evbevex.crucible.model.managers.LogItemManager;
import com.evbevex.crucible.model.managers.PermissionManager;
import com.evbevex.crucible.model.managers.ProjectManager;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.crucible.model.managers.SecureProjectManager;
import com.evbevex.crucible.model.managers.StateChangeLogManager;
import com.evbevex.crucible.model.managers.StateManager;
import com.evbevex.fisheye.FisheyeTestUtil;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.util.FileUtils;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang.mutable.MutableBoolean;
import org.mockito.Matchers;

import static org.mockito.Matchers.anyInt;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class DefaultReviewItemIndexerTestFixture {


    /**
     * Index directory "cruidx" under the base directory given to the constructor; stop() deletes
     * it.
     */
    private final File indexBaseDir;

    private final ProjectManager projectManager;
    private final DbVersionManager dbVersionManager;
    private final ReviewManager reviewManager;
    private final SecureProjectManager secureProjectManager;
    /**
     * Not final so setEffectiveUserProvider can replace it; start() passes whatever value it holds
     * at that moment to the indexer.
     */
    private EffectiveUserProvider effectiveUserProvider;
    private final Principal effectivePrincipal;
    private final PermissionManager permissionManager;
    private final LogItemManager logItemManager;
    private final StateChangeLogManager stateChangeLogManager;
    private final UserManager userManager;

    /**
     * Filled by the add methods and read by the answers stubbed in start(), which scan the lists
     * each time they run rather than copying them.
     */
    private final List<Review> reviews = Lists.newArrayList();
    private final List<LogItem> logItems = Lists.newArrayList();

    private DefaultReviewItemIndexer indexer;
    /**
     * Set once by start(); after that guardNotStarted rejects new projects, reviews and a second
     * start().
     */
    private boolean started;

    public DefaultReviewItemIndexerTestFixture() {
        this(FisheyeTestUtil.getTmpDir());
    }

    public DefaultReviewItemIndexerTestFixture(File dir) {
        indexBaseDir = new File(dir, "cruidx");
        projectManager = mock(ProjectManager.class);
        dbVersionManager = mock(DbVersionManager.class);
        reviewManager = mock(ReviewManager.class);
        secureProjectManager = mock(SecureProjectManager.class);

        effectiveUserProvider = mock(EffectiveUserProvider.class);
        effectivePrincipal = mock(Principal.class);
        permissionManager = mock(PermissionManager.class);
        logItemManager = mock(LogItemManager.class);
        stateChangeLogManager = mock(StateChangeLogManager.class);
        userManager = mock(UserManager.class);

        when(effectivePrincipal.getUserName()).thenReturn("no-one");
        when(effectiveUserProvider.getEffectivePrincipal()).thenReturn(effectivePrincipal);
        // Any user id resolves to a new user whose name is the id as text, so id 42 gives user
        // "42".
        when(userManager.getUserById(anyInt())).thenAnswer(invocation -> {
            Integer userId = (Integer) invocation.getArguments()[0];
            return new FecruUser(userId, String.valueOf(userId));
        });
    }

    /**
     * Stubs getProjectById for this id only; other ids keep Mockito's default answer.
     */
    public Project addProject(int id, String key) {
        guardNotStarted();
        Project project = new Project();
        project.setId(id);
        project.setProjKey(key);
        when(projectManager.getProjectById(id)).thenReturn(project);
        return project;
    }

    /**
     * The varargs form passes null completion flags and creator, so mockReview sets reviewer
     * completion by position and uses the author as creator.
     */
    public Review addReview(Project project, int reviewId, String author, String moderator, String name, String description, String summary, Set<String> linkedIssues, String state, Date dueDate, String... reviewers) {
        guardNotStarted();
        Review review = mockReview(project, reviewId, author, moderator, name, description, summary, linkedIssues, state, dueDate, reviewers, null, null);
        reviews.add(review);
        return review;
    }

    public Review addReview(Project project, int reviewId, String author, String moderator, String name, String description,
                            String summary, Set<String> linkedIssues, String state, Date dueDate, String[] reviewers, boolean[] completed, String creator) {
        guardNotStarted();
        Review review = mockReview(project, reviewId, author, moderator, name, description, summary, linkedIssues, state, dueDate, reviewers, completed, creator);
        reviews.add(review);
        return review;
    }

    /**
     * Fills every text field from the id, so review 7 gets author "author7", moderator
     * "moderator7" and so on, with no linked issues and a due date of now.
     */
    public Review addReview(Project project, int reviewId, ReviewData.State state) {
        return addReview(project, reviewId, "author" + reviewId, "moderator" + reviewId, "name" + reviewId, "desc" + reviewId,
                "summary" + reviewId, Collections.emptySet(), state.name(), new Date());
    }

    /**
     * Has no started guard; an item added after start() is found by the getLogItemById answer but
     * was not in the change set that start() indexed.
     */
    LogItem addLogItem(LogItem logItem) {
        logItems.add(logItem);
        return logItem;
    }

    /**
     * Restubs the shared principal, so later calls see the new name even after start(), as long as
     * the provider still returns this principal.
     */
    public void setEffectiveUser(String user) {
        when(effectivePrincipal.getUserName()).thenReturn(user);
    }

    private void guardNotStarted() {
        if (started) throw new IllegalStateException("Fixture is already started.");
    }

    public ProjectManager getProjectManager() {
        return projectManager;
    }

    /**
     * Hook for subclasses to change which reviews, or in what order, visitAllReviews hands to the
     * visitor; getReviewById and the indexed change set still use the untransformed list.
     */
    protected Iterable<Review> transformReviews(Iterable<Review> reviews) {
        return reviews;
    }

    public DefaultReviewItemIndexer start() throws IOException {
        return start(true);
    }

    /**
     * Passing false starts the indexer with nothing indexed, leaving tests to call index
     * themselves.
     */
    public DefaultReviewItemIndexer start(boolean index) throws IOException {
        guardNotStarted();
        // Set before any wiring, so the fixture stays locked even if a later step throws.
        started = true;

        final CommentManager commentManager = mock(CommentManager.class);
        final ReviewDiscussionBrowser reviewDiscussionBrowser = mock(ReviewDiscussionBrowser.class);
        // Any review reports 10 comments, with or without a where clause.
        when(reviewDiscussionBrowser.count()).thenReturn(10);
        when(commentManager.comments(Matchers.<Review>any())).thenReturn(reviewDiscussionBrowser);
        // Stubbing through comments(...) works because that call already returns the browser mock,
        // so the where stub lands on the same browser.
        when(commentManager.comments(Matchers.<Review>any()).where(Matchers.<DiscussionClause>any())).thenReturn(reviewDiscussionBrowser);

        indexer = new DefaultReviewItemIndexer(dbVersionManager, indexBaseDir, secureProjectManager, commentManager,
                effectiveUserProvider, permissionManager, mock(ParticipantDAO.class),
                logItemManager, stateChangeLogManager);

        indexer.setReviewManager(reviewManager);
        indexer.start(false);

        // Hands each review to the visitor passed as the first argument; the null return is the
        // result of visitAllReviews.
        doAnswer(invocation -> {
            Visitor<Review> visitor = (Visitor) invocation.getArguments()[0];
            for (Review visitedReview : transformReviews(reviews)) {
                visitor.visit(visitedReview);
            }
            return null;
        }).when(reviewManager).visitAllReviews(Matchers.<Visitor<Review>>any());
        // Only reviews added before start() get a getReviewById stub.
        for (Review review : reviews) {
            when(reviewManager.getReviewById(review.getId())).thenReturn(review);
        }
        if (index) {
            final ReviewItemIndexListener.Changes changes = new ReviewItemIndexListener.Changes();
            // One ReviewChanges instance is shared by every review id, so it is marked unchanged
            // with the current time once.
            final ReviewItemIndexListener.ReviewChanges reviewChanges = new ReviewItemIndexListener.ReviewChanges();
            reviewChanges.setReviewChanged(false);
            reviewChanges.setLastModified(System.currentTimeMillis());
            for (Review review : reviews) {
                changes.getChangesForReviews().put(review.getId(), reviewChanges);
            }
            // Scans logItems at call time and returns the first item with that id, or null when
            // none matches.
            when(logItemManager.getLogItemById(Matchers.anyInt())).thenAnswer(invocationOnMock -> {
                final Integer logItemId = (Integer) invocationOnMock.getArguments()[0];
                return logItems.stream()
                        .filter(logItem -> Objects.equals(logItem.getId(), logItemId))
                        .findFirst()
                        .orElse(null);
            });

            // Because the ReviewChanges object is shared, every review is sent the ids of all log
            // items; collecting into a set drops duplicate ids.
            reviewChanges.getLogItemIds().addAll(logItems.stream().map(AbstractLogItem::getId).collect(Collectors.toSet()));
            indexer.index(changes);
        }
        return indexer;
    }

    public Principal getEffectivePrincipal() {
        return effectivePrincipal;
    }

    public void stop() throws Exception {
        try {
            // If start() was never called the indexer is null and only the directory is deleted.
            if (indexer != null) {
                indexer.stop();
            }
        } finally {
            // Runs in finally so the directory is removed even when indexer.stop() throws.
            FileUtils.deleteTree(indexBaseDir);
        }
    }

    private Review mockReview(Project project, int id, String author, String moderator, String name, String description,
                              String summary, Set<String> linkedIssues, String state, Date dueDate, String[] reviewers,
                              boolean[] completed, String creator) {
        Review review = mock(Review.class);
        when(review.getId()).thenReturn(id);
        when(review.getSummary()).thenReturn(summary);
        // linkedIssues must not be null; otherwise each key becomes a ReviewLinkedIssue that
        // points back to this review mock.
        if (linkedIssues.isEmpty()) {
            when(review.getLinkedIssues()).thenReturn(Collections.emptySet());
            when(review.getLinkedIssuesAsStrings()).thenReturn(Collections.emptySet());
        } else {
            final Set<ReviewLinkedIssue> reviewLinkedIssues = linkedIssues.stream()
                    .map(key -> {
                        ReviewLinkedIssue issue = new ReviewLinkedIssue();
                        issue.setReview(review);
                        issue.setIssueKey(key);
                        return issue;
                    }).collect(Collectors.toSet());
            when(review.getLinkedIssues()).thenReturn(reviewLinkedIssues);
            when(review.getLinkedIssuesAsStrings()).thenReturn(linkedIssues);
        }

        final FecruUser crucibleUser = new FecruUser(author);
        when(review.getAuthor()).thenReturn(crucibleUser);
        // A null creator falls back to the author's name.
        when(review.getCreator()).thenReturn(new FecruUser(creator == null ? author : creator));
        when(review.getDescription()).thenReturn(description);
        when(review.getName()).thenReturn(name);
        when(review.getType()).thenReturn(ReviewType.REVIEW);
        when(review.getProject()).thenReturn(project);
        when(review.getState()).thenReturn(StateManager.INSTANCE.getStateByName(state));
        when(review.getStateName()).thenReturn(state);
        when(review.getDueDate()).thenReturn(dueDate);
        // The perma id uses the project key and the review id, matching getPermaId below.
        when(projectManager.getNextPermaId(project, review)).
                thenReturn(new ReviewPermaId(review, project.getProjKey(), id));
        when(review.isModerated()).thenReturn(moderator != null);

        // The author participant always has id 1 and the moderator id 2, while reviewers are
        // numbered from 1000, so the ids never clash.
        ImmutableSet.Builder<ReviewParticipant> participants = new ImmutableSet.Builder<>();
        final ReviewParticipant authorParticipant = new ReviewParticipant();
        authorParticipant.setUser(crucibleUser);
        authorParticipant.setAuthor(true);
        authorParticipant.setId(1);
        participants.add(authorParticipant);
        // getModerator is stubbed only when a non-empty moderator name is given.
        if (!Strings.isNullOrEmpty(moderator)) {
            final ReviewParticipant moderatorParticipant = new ReviewParticipant();
            moderatorParticipant.setUser(new FecruUser(moderator));
            moderatorParticipant.setModerator(true);
            moderatorParticipant.setId(2);
            when(review.getModerator()).thenReturn(moderatorParticipant.getUser());
            participants.add(moderatorParticipant);
        }

        /*
        map each reviewer to a participant, auto flag completeness, and use a pointer to indicate whether all reviewers are complete
        reviewers with odd number in list are considered complete by default
         */
        MutableBoolean allReviewersComplete = new MutableBoolean(true);
        // An anonymous Function is used instead of a lambda so the counter i survives across
        // calls; it depends on the stream mapping reviewers in order.
        final List<ReviewParticipant> reviewerParticipants = Arrays.stream(reviewers).map(new Function<String, ReviewParticipant>() {
           // Counter that is both the reviewer id and, minus 1000, the reviewer's position in the
           // array.
           int i = 1000;

           @Override
           public ReviewParticipant apply(String input) {
               ReviewParticipant reviewParticipant = mock(ReviewParticipant.class);
               when(reviewParticipant.isReviewer()).thenReturn(true);
               when(reviewParticipant.getUser()).thenReturn(new FecruUser(input));

               // Without completed flags, positions 0, 2, 4 count as complete; with reviewers a,
               // b, c the ids are 1000, 1001, 1002, a and c complete, b not, so the review is not
               // all complete. A given completed array must be at least as long as reviewers.
               boolean reviewerCompleted = completed == null ? i % 2 == 0 : completed[i - 1000];
               if (!reviewerCompleted) {
                   allReviewersComplete.setValue(false);
               }
               when(reviewParticipant.isAllComplete()).thenReturn(reviewerCompleted);
               // i is read for the completion flag before this increment, so the flag and the id
               // belong to the same position.
               when(reviewParticipant.getId()).thenReturn(i++);
               return reviewParticipant;
           }
        }).collect(Collectors.toList());

        participants.addAll(reviewerParticipants);
        ImmutableSet<ReviewParticipant> allParticipants = participants.build();
        when(review.getParticipants()).thenReturn(allParticipants);
        when(review.getReviewerParticipants()).thenReturn(ImmutableSet.copyOf(reviewerParticipants));

        // Project key "CR" and id 5 give "CR-5".
        when(review.getPermaId()).thenReturn(project.getProjKey() + "-" + id);
        // The history holds a single perma id with no review attached.
        when(review.getPermaIdHistory()).thenReturn(ImmutableSet.of(new ReviewPermaId(null, project.getProjKey(), id)));
        when(review.getStateSetDate()).thenReturn(new Date());
        // Read only after the stream has run, so it reflects every reviewer; with no reviewers it
        // stays true.
        when(review.isAllReviewersComplete()).thenReturn(allReviewersComplete.booleanValue());
        return review;
    }

    void addRolePermission(Role role, String action, Set<Integer> projectIds) {
        // Stubs only this exact role and action pair; other pairs keep Mockito's default answer.
        when(permissionManager.getProjectsRoleCanDoActionIn(role, action)).thenReturn(projectIds);
    }

    public SecureProjectManager getSecureProjectManager() {
        return secureProjectManager;
    }

    /**
     * Only a provider set before start() reaches the indexer, and the new provider does not come
     * with the fixture's stubbed principal.
     */
    public void setEffectiveUserProvider(EffectiveUserProvider effectiveUserProvider) {
        this.effectiveUserProvider = effectiveUserProvider;
    }
}
