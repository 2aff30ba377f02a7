/*
 * Exercises CommentManager against a test database through Hibernate. setUp builds three reviews,
 * two projects and a second user, and gives review3 a seven-comment reply tree plus one file-level
 * comment; the browser, selection and search tests count against that fixture. Every database step
 * runs between HibernateUtil.beginTransaction and commitTransaction, and tearDown commits once
 * more, closes the session and stops the test instance. setUpCalendar is called only by the
 * day-count test and adds dated comments to review. The search and publish tests reassign
 * commentManager to one built over a mocked SecureProjectManager or EventPublisher.
 */
package com.evbevex.crucible.model.managers;

import com.atlassian.crucible.actions.search.comment.CommentSearchData;
import com.atlassian.crucible.event.CommentUpdatedEventImpl;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.fecru.user.FecruUser;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.model.Comment;
import com.evbevex.crucible.model.CrucibleRevision;
import com.evbevex.crucible.model.FRXComment;
import com.evbevex.crucible.model.FileRevisionExtraInfo;
import com.evbevex.crucible.model.Principal;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.discussion.DiscussionClauses;
import com.evbevex.crucible.util.UseTestSpringContextTestCase;
import com.evbevex.dbutils.ModelUtils;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.hamcrest.Matchers;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.InOrder;

import static com.evbevex.crucible.model.discussion.DiscussionClauses.and;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.mockito.Matchers.refEq;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * Tests that need different collaborators replace the commentManager field for that test only; the
 * rest use the one fetched in setUp.
 */
@SuppressWarnings({"RedundantCast", "UnusedAssignment"})
public class CommentManagerTest extends UseTestSpringContextTestCase {
    // review2 is the only review that setUp moves to otherProject, so otherProject day counts see
    // only comments created against review2.
    private Project project;
    private Project otherProject;
    Review review;
    Review review2;
    // review3 carries the comment tree and file-level comment that the browser and selection tests
    // count; review is used by the FRX, calendar, search and publish tests.
    Review review3;
    // Reviewer on review3 and author of exactly one fixture comment, c1112.
    private FecruUser otherUser;
    private CommentManager commentManager;

    @Before
    public void setUp() throws Exception {
        // The sanity test instance is loaded before any ModelUtils lookup; tearDown stops it
        // again.
        TestFishEyeInstances.loadSanity1();
        // The new instance is not kept; only the static ModelUtils getters are used after this.
        new ModelUtils();
        commentManager = ModelUtils.getCommentManager();
        // All fixture creation runs in this one transaction, which is committed at the end of
        // setUp.
        HibernateUtil.beginTransaction();
        review = ModelUtils.createBlankTestReview("testreview1");
        review2 = ModelUtils.createBlankTestReview("testreview2");
        project = ModelUtils.getProjectManager().getDefaultProject();
        otherProject = ModelUtils.getProjectManager().createProject("project 2", "PROJ2");
        review2.setProject(otherProject);
        otherUser = ModelUtils.makeAndSaveUser("otheruser");
        review3 = ModelUtils.createBlankTestReview("Review_with_comments_attached.");
        ModelUtils.getReviewManager().addReviewer(review3, otherUser);
        // These seven comments form the tree c1 → {c11, c12}, c11 → {c111, c112}, c111 → {c1111,
        // c1112}. c11 is a draft, c111 is deleted, and c1112 is the only one written by otherUser.
        Comment c1 = commentManager.createComment("foo", review3, review3.getCreator());
        Comment c11 = commentManager.createComment("foo", review3, review3.getCreator());
        c11.setDraft(true);
        Comment c111 = commentManager.createComment("foo", review3, review3.getCreator());
        c111.setDeleted(true);
        Comment c1111 = commentManager.createComment("foo", review3, review3.getCreator());
        Comment c1112 = commentManager.createComment("foo", review3, otherUser);
        Comment c112 = commentManager.createComment("foo", review3, review3.getCreator());
        Comment c12 = commentManager.createComment("foo", review3, review3.getCreator());

        // Children are linked with addComment, and setReplyToComment is set explicitly only for
        // c11 and c111. testCommentBrowser still expects c12 to report c1 as its parent.
        c1.addComment(c11);
        c1.addComment(c12);
        c11.setReplyToComment(c1);
        c11.addComment(c111);
        c11.addComment(c112);
        c111.setReplyToComment(c11);
        c111.addComment(c1111);
        c111.addComment(c1112);

        // The FRX gives review3 one file-level comment outside the tree, so review3 has eight
        // comments in all.
        CrucibleRevision fr = ModelUtils.createCrucibleRevision("source", "path", "revision", "revDisplayName", new Date());
        FileRevisionExtraInfo frx = FRXManager.createAndAddFRX(fr, review3);

        Comment frxcomment = commentManager.createComment("FRX level comment", review3, review3.getCreator());
        FRXComment rc = FRXCommentManager.createAndAddFrxComment(frxcomment, frx);
        frx.addFrxComment(rc);
        // Only c1 is attached to review3 directly, which is why testCommentBrowser can take the
        // first review comment as the tree's root.
        review3.addComment(c1);
        HibernateUtil.commitTransaction();
    }

    @After
    public void tearDown() throws Exception {
        // Commits before the session is closed and the test instance stopped, in that order.
        HibernateUtil.commitTransaction();
        HibernateUtil.closeSession();
        TestFishEyeInstances.stop();
    }

    // Adds comments to review one minute apart, starting at 2008-02-20 00:01 UTC, and moves
    // forward one calendar day between groups. Because the minutes keep accumulating, the 94
    // comments run until 01:34 on 2008-02-28, so no group crosses midnight.
    protected void setUpCalendar() {
        HibernateUtil.beginTransaction();
        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // Only year through second are set; the millisecond field keeps the value the calendar was
        // created with.
        cal.set(2008, Calendar.FEBRUARY, 20, 0,0,0);

        // day 1 - comments only
        for (int i = 0; i < 3; i++) {
            Comment c = commentManager.createComment("test comment Sunday " + i, review, review.getAuthor());
            cal.add(Calendar.MINUTE, 1);
            c.setCreateDate(cal.getTime());
            review.addComment(c);
        }

        // day 2 - defects and comments
        cal.add(Calendar.DAY_OF_YEAR, 1);
        for (int i = 0; i < 3; i++) {
            // On 2008-02-21, three of the day's eight comments are defects. testCountCommentsOnDay
            // expects 3 with the flag true and the other 5 with it false.
            Comment c = commentManager.createComment("test defect Monday " + i, review, review.getAuthor());
            cal.add(Calendar.MINUTE, 1);
            c.setDefectRaised(true);
            c.setCreateDate(cal.getTime());
            review.addComment(c);
        }

        for (int i = 0; i < 5; i++) {
            Comment c = commentManager.createComment("test comment Monday " + i, review, review.getAuthor());
            cal.add(Calendar.MINUTE, 1);
            c.setCreateDate(cal.getTime());
            review.addComment(c);
        }

        // day 3 - comments
        cal.add(Calendar.DAY_OF_YEAR, 1);
        for (int i = 0; i < 6; i++) {
            Comment c = commentManager.createComment("test comment Tuesday " + i, review, review.getAuthor());
            cal.add(Calendar.MINUTE, 1);
            c.setCreateDate(cal.getTime());
            review.addComment(c);
        }
        // These six are created against review2, which belongs to otherProject, but are added to
        // review's comment list. For 2008-02-22 the test expects 6 for project and 6 for
        // otherProject.
        for (int i = 0; i < 6; i++) {
            Comment c = commentManager.createComment("test comment Tuesday " + i, review2, review2.getAuthor());
            cal.add(Calendar.MINUTE, 1);
            c.setCreateDate(cal.getTime());
            review.addComment(c);
        }

        // day 4 - comments
        cal.add(Calendar.DAY_OF_YEAR, 1);
        for (int i = 0; i < 12; i++) {
            Comment c = commentManager.createComment("test comment Wednesday " + i, review, review.getAuthor());
            cal.add(Calendar.MINUTE, 1);
            c.setCreateDate(cal.getTime());
            review.addComment(c);
        }

        // day 5 -  comments
        cal.add(Calendar.DAY_OF_YEAR, 1);
        for (int i = 0; i < 9; i++) {
            Comment c = commentManager.createComment("test comment Thursday " + i, review, review.getAuthor());
            cal.add(Calendar.MINUTE, 1);
            c.setCreateDate(cal.getTime());
            review.addComment(c);
        }

        // day 6 - defects and comments
        cal.add(Calendar.DAY_OF_YEAR, 1);
        // 2008-02-25 has 8 defects and 15 other comments, matching the test's expected 8 and 15.
        for (int i = 0; i < 8; i++) {
            Comment c = commentManager.createComment("test defect Friday " + i, review, review.getAuthor());
            cal.add(Calendar.MINUTE, 1);
            c.setDefectRaised(true);
            c.setCreateDate(cal.getTime());
            review.addComment(c);
        }
        for (int i = 0; i < 15; i++) {
            Comment c = commentManager.createComment("test comment Friday " + i, review, review.getAuthor());
            cal.add(Calendar.MINUTE, 1);
            c.setCreateDate(cal.getTime());
            review.addComment(c);
        }

        // day 7
        cal.add(Calendar.DAY_OF_YEAR, 1);
        for (int i = 0; i < 1; i++) {
            Comment c = commentManager.createComment("test comment Saturday " + i, review, review.getAuthor());
            cal.add(Calendar.MINUTE, 1);
            c.setCreateDate(cal.getTime());
            review.addComment(c);
        }

        // day 8
        cal.add(Calendar.DAY_OF_YEAR, 1);
        for (int i = 0; i < 3; i++) {
            Comment c = commentManager.createComment("test comment Following Monday " + i, review, review.getAuthor());
            cal.add(Calendar.MINUTE, 1);
            c.setCreateDate(cal.getTime());
            review.addComment(c);
        }

        // day 9
        cal.add(Calendar.DAY_OF_YEAR, 1);
        // These 23 comments fall on 2008-02-28, a day that testCountCommentsOnDay never queries.
        for (int i = 0; i < 23; i++) {
            Comment c = commentManager.createComment("test comment Following Monday " + i, review, review.getAuthor());
            cal.add(Calendar.MINUTE, 1);
            c.setCreateDate(cal.getTime());
            review.addComment(c);
        }

        HibernateUtil.commitTransaction();
    }

    @Test
    public void testFRXComments() {
        // The revision is saved and committed in its own transaction before an FRX is created for
        // it.
        HibernateUtil.beginTransaction();
        Date createDate = new Date();
        CrucibleRevision fr = ModelUtils.createCrucibleRevision("source", "foo", "revision", "revDisplayName", createDate);
        HibernateUtil.currentSession().save(fr);
        HibernateUtil.commitTransaction();

        HibernateUtil.beginTransaction();
        FileRevisionExtraInfo frx = FRXManager.createAndAddFRX(fr, review);

        FecruUser author = review.getAuthor();

        Comment gc = commentManager.createComment("message", review, author);
        // gc is a review-level comment, so it never counts toward the FRX totals below.
        review.addComment(gc); // review comment
        HibernateUtil.commitTransaction();

        HibernateUtil.beginTransaction();
        Comment fc = commentManager.createComment("file-level comment", review, author);
        FRXComment rc = FRXCommentManager.createAndAddFrxComment(fc, frx);
        frx.addFrxComment(rc);
        HibernateUtil.commitTransaction();

        // Only fc is attached to the FRX so far, which gives 1.
        assertThat(commentManager.getFrxCommentCount(frx), equalTo(1));

        // add replies
        HibernateUtil.beginTransaction();
        Comment reply = commentManager.createComment("reply to review comment", review, author);
        fc.addComment(reply);
        HibernateUtil.commitTransaction();

        HibernateUtil.beginTransaction();
        // gc2 is created but never attached to a parent.
        Comment gc2 = commentManager.createComment("review comment", review, author);
        Comment reply2 = commentManager.createComment("reply2 to review comment", review, author);
        fc.addComment(reply2);
        HibernateUtil.commitTransaction();

        // fc plus its two replies gives 3.
        assertThat(commentManager.getFrxCommentCount(frx), equalTo(3));

        // 5 matches the five createComment calls against review by author in this method: gc, fc,
        // reply, gc2 and reply2.
        assertThat(commentManager.getReviewCommentCount(review, author, false, null, null, null), equalTo(5));

        // Only fc and its two replies belong to the review's FRXs, which gives 3.
        assertThat(commentManager.getReviewFrxsCommentCount(review, author, false, null, null), equalTo(3));

        // mark a reply as read by another reviewer
        ModelUtils.getReviewManager().addReviewer(review, otherUser);

        UnreadManager urm = new UnreadManager();
        HibernateUtil.beginTransaction();
        urm.markAsRead(otherUser, reply);
        HibernateUtil.commitTransaction();
        assertTrue(reply.isRead(otherUser));
    }

    @Test
    public void testCountCommentsOnDay() {
        setUpCalendar();

        Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // Starts at 2008-02-21. With the flag false, only non-defect comments are counted, so the
        // expected 5, 6, 12, 9, 15, 1 and 3 match days two to eight of setUpCalendar.
        cal.set(2008, Calendar.FEBRUARY, 21, 0,0,0);
        Date day = cal.getTime();
        HibernateUtil.beginTransaction();
        long count = commentManager.countCommentsOnDay(day, false, project);
        assertThat(count, equalTo(5L));

        // 2008-02-22 counts 6 in project, not 12; the six created against review2 are left out.
        cal.add(Calendar.DAY_OF_YEAR, 1); day = cal.getTime();
        count = commentManager.countCommentsOnDay(day, false, project);
        assertThat(count, equalTo(6L));

        cal.add(Calendar.DAY_OF_YEAR, 1); day = cal.getTime();
        count = commentManager.countCommentsOnDay(day, false, project);
        assertThat(count, equalTo(12L));

        cal.add(Calendar.DAY_OF_YEAR, 1); day = cal.getTime();
        count = commentManager.countCommentsOnDay(day, false, project);
        assertThat(count, equalTo(9L));

        cal.add(Calendar.DAY_OF_YEAR, 1); day = cal.getTime();
        count = commentManager.countCommentsOnDay(day, false, project);
        assertThat(count, equalTo(15L));

        cal.add(Calendar.DAY_OF_YEAR, 1); day = cal.getTime();
        count = commentManager.countCommentsOnDay(day, false, project);
        assertThat(count, equalTo(1L));

        cal.add(Calendar.DAY_OF_YEAR, 1); day = cal.getTime();
        count = commentManager.countCommentsOnDay(day, false, project);
        assertThat(count, equalTo(3L));

        // The three-argument set keeps the time at midnight and goes back to 2008-02-21, where the
        // flag true counts the 3 defects.
        cal.set(2008, Calendar.FEBRUARY, 21); day = cal.getTime();

        count = commentManager.countCommentsOnDay(day, true, project);
        assertThat(count, equalTo(3L));

        // Adding 4 days lands on 2008-02-25, the day with 8 defects.
        cal.add(Calendar.DAY_OF_YEAR, 4); day = cal.getTime();
        count = commentManager.countCommentsOnDay(day, true, project);
        assertThat(count, equalTo(8L));

        // On 2008-02-22, otherProject sees the six comments created against review2.
        cal.set(2008, Calendar.FEBRUARY, 22); day = cal.getTime();
        count = commentManager.countCommentsOnDay(day, false, otherProject);
        assertThat(count, equalTo(6L));

        HibernateUtil.commitTransaction();
    }

    @Test
    public void testCommentBrowser() {
        HibernateUtil.beginTransaction();
        // review3's only direct comment is c1, the root of the seven-node tree.
        Comment root = review3.getComments().iterator().next();
        // A clause that never matches gives an empty selection, both alone and inside and.
        assertTrue(commentManager.comments(root).where(DiscussionClauses.not(DiscussionClauses.isTrue())).isEmpty());
        assertThat(commentManager.comments(root).where(and(DiscussionClauses.isTrue(), DiscussionClauses.not(DiscussionClauses.isTrue()))).count(), equalTo(0));
        assertThat(commentManager.comments(root).count(), equalTo(7));
        // Excluding the draft c11 leaves 6, because its descendants still match on their own.
        assertThat(commentManager.comments(root).where(DiscussionClauses.not(DiscussionClauses.draft())).count(), equalTo(6));
        // prune removes the non-matching c11 together with its subtree, leaving only c1 and c12.
        assertThat(commentManager.comments(root).where(DiscussionClauses.not(DiscussionClauses.draft())).prune().count(), equalTo(2));
        // Pruning on the deleted c111 drops it and its two children, leaving c1, c11, c12 and
        // c112.
        assertThat(commentManager.comments(root).where(DiscussionClauses.not(DiscussionClauses.deleted())).prune().count(), equalTo(4));
        List<Comment> result = commentManager.comments(root).where(DiscussionClauses.depth(0)).collect();
        assertThat(result.size(), equalTo(1));
        assertThat(result.get(0), equalTo(root));
        // Depth 1 holds c11 and c12, the direct children of c1.
        result = commentManager.comments(root).where(DiscussionClauses.depth(1)).collect();
        assertThat(result.size(), equalTo(2));
        assertThat(result.get(0).getReplyToComment(), equalTo(root));
        assertThat(result.get(1).getReplyToComment(), equalTo(root));
        HibernateUtil.commitTransaction();
    }

    @Test
    public void testFRXCommentBrowser() {
        HibernateUtil.beginTransaction();
        // review3 has a single FRX, and it holds only the comment added in setUp.
        FileRevisionExtraInfo frx = review3.getFrxs().iterator().next();
        assertThat(commentManager.comments(frx).count(), equalTo(1));
        HibernateUtil.commitTransaction();
    }

    @Test
    public void testReviewCommentBrowser() {
        HibernateUtil.beginTransaction();
        // 8 is the seven tree comments plus the FRX comment.
        assertThat(commentManager.comments(review3).count(), equalTo(8));
        assertThat(commentManager.comments(review3).excludeInlineComments().excludeFRXComments().count(), equalTo(7));
        // Only the FRX comment remains.
        assertThat(commentManager.comments(review3).excludeInlineComments().excludeReviewComments().count(), equalTo(1));
        // 0, because setUp creates no inline comments.
        assertThat(commentManager.comments(review3).excludeReviewComments().excludeFRXComments().count(), equalTo(0));
        HibernateUtil.commitTransaction();
    }

    @Test
    public void testUnreadSelection() {
        HibernateUtil.beginTransaction();
        // The read and unread selections split the same eight comments: 1 + 7 = 8.
        assertThat(commentManager.comments(review3).where(DiscussionClauses.read(otherUser)).count(), equalTo(1));
        assertThat(commentManager.comments(review3).where(DiscussionClauses.unread(otherUser)).count(), equalTo(7));
        HibernateUtil.commitTransaction();
    }

    @Test
    public void testAuthorSelection() {
        HibernateUtil.beginTransaction();
        // c1112 is the only fixture comment by otherUser.
        assertThat(commentManager.comments(review3).where(DiscussionClauses.author(otherUser)).count(), equalTo(1));
        HibernateUtil.commitTransaction();
    }

    @Test
    public void testSearchCommentByReviewStateName() throws Exception {
        String state1 = "Approval";
        String state2 = "Closed";
        Principal.SuperUser principal = Principal.SuperUser.INSTANCE;

        // The mock reports the projects of all three reviews as visible to the super user. The
        // HashSet keeps any repeated project only once.
        SecureProjectManager secureProjectManager = mock(SecureProjectManager.class);
        List<Project> projects = ImmutableList.copyOf(Sets.newHashSet(review.getProject(), review2.getProject(), review3.getProject()));
        when(secureProjectManager.getVisibleProjects(principal)).thenReturn(projects);
        commentManager = ModelUtils.getCommentManager(secureProjectManager);

        HibernateUtil.beginTransaction();
        Comment comment1 = commentManager.createComment("comment 1", review, review.getAuthor());
        Comment comment2 = commentManager.createComment("comment 2", review2, review2.getAuthor());
        Comment comment3 = commentManager.createComment("comment 3", review3, review3.getAuthor());

        review.setStateName(state1);
        review.addComment(comment1);
        review2.setStateName(state2);
        review2.addComment(comment2);
        // review3's state is left unchanged, and the expected result omits comment3.
        review3.addComment(comment3);
        HibernateUtil.commitTransaction();

        CommentSearchData searchData = new CommentSearchData(reviewManager);
        // The search asks for comments on reviews in either state whose text matches "comment".
        searchData.setState(new String[] { state1, state2 });
        List<Comment> comments = commentManager.searchComments(principal, searchData, "comment");
        // contains requires exactly these two elements, comment1 then comment2.
        assertThat(comments, contains(comment1, comment2));
    }

    @Test
    public void testSearchCommentByUnknownPermaId() throws Exception {
        Principal.SuperUser principal = Principal.SuperUser.INSTANCE;

        SecureProjectManager secureProjectManager = mock(SecureProjectManager.class);
        List<Project> projects = ImmutableList.copyOf(Sets.newHashSet(review.getProject(), review2.getProject(), review3.getProject()));
        when(secureProjectManager.getVisibleProjects(principal)).thenReturn(projects);
        commentManager = ModelUtils.getCommentManager(secureProjectManager);

        HibernateUtil.beginTransaction();
        Comment comment1 = commentManager.createComment("comment 1", review, review.getAuthor());
        review.addComment(comment1);
        HibernateUtil.commitTransaction();

        CommentSearchData searchData = new CommentSearchData(reviewManager);
        // The exact permaId of review finds comment1.
        searchData.setPermaId(review.getPermaId());
        List<Comment> comments = commentManager.searchComments(principal, searchData, "comment");
        assertThat(comments, contains(comment1));

        // Appending "123" gives a permaId that the test expects to match nothing, so the result is
        // empty.
        searchData.setPermaId(review.getPermaId() + "123");
        comments = commentManager.searchComments(principal, searchData, "comment");
        assertThat(comments, is(Matchers.empty()));
    }

    @Test
    public void testPublishingCommentsPublishesThemInRightOrder() throws Exception {
        final String actioner = "actioner";
        final String timestamp = "timestamp";

        EventPublisher eventPublisher = mock(EventPublisher.class);
        commentManager = ModelUtils.getCommentManager(mock(SecureProjectManager.class), eventPublisher);
        HibernateUtil.beginTransaction();
        FecruUser author = review.getAuthor();

        // All four start as unlinked drafts. comment3 becomes a reply to comment1 and is never
        // added to review directly.
        Comment comment1 = createDraftComment(author, review, "comment 1");
        Comment comment2 = createDraftComment(author, review, "comment 2");
        Comment comment3 = createDraftComment(author, review, "comment 3");
        Comment comment4 = createDraftComment(author, review, "comment 4");

        comment3.setReplyToComment(comment1);

        review.addComment(comment1);
        review.addComment(comment2);
        review.addComment(comment4);

        // Committing, clearing the session and reloading review makes the publish run on a review
        // read back from the database rather than on the objects built above.
        HibernateUtil.commitTransaction();
        HibernateUtil.clearSession();
        HibernateUtil.beginTransaction();

        review = reviewManager.getReviewById(review.getId());

        commentManager.publishDraftCommentsAndAnnounce(review, author);
        HibernateUtil.commitTransaction();

        final InOrder inOrder = inOrder(eventPublisher);

        // getCommentsAndReplies also yields the reply comment3, so the reply must be published
        // too.
        assertTrue("All comments must be published",
                review.getCommentsAndReplies().stream()
                        .allMatch(comment -> !comment.isDraft()));

        // refEq compares event fields by reflection, skipping actioner and timestamp, which the
        // test does not fix. The expected order 1, 3, 2, 4 puts the reply comment3 straight after
        // its parent comment1, before the next top-level comment.
        inOrder.verify(eventPublisher).publish(refEq(new CommentUpdatedEventImpl(
                review.getPermId(),
                null,
                comment1.getPermId(),
                comment1.getMessage(),
                true,
                false,
                review.getType(),
                null,
                null
        ), actioner, timestamp));

        inOrder.verify(eventPublisher).publish(refEq(new CommentUpdatedEventImpl(
                review.getPermId(),
                null,
                comment3.getPermId(),
                comment3.getMessage(),
                true,
                false,
                review.getType(),
                null,
                null
        ), actioner, timestamp));

        inOrder.verify(eventPublisher).publish(refEq(new CommentUpdatedEventImpl(
                review.getPermId(),
                null,
                comment2.getPermId(),
                comment2.getMessage(),
                true,
                false,
                review.getType(),
                null,
                null
        ), actioner, timestamp));

        inOrder.verify(eventPublisher).publish(refEq(new CommentUpdatedEventImpl(
                review.getPermId(),
                null,
                comment4.getPermId(),
                comment4.getMessage(),
                true,
                false,
                review.getType(),
                null,
                null
        ), actioner, timestamp));
    }

    // Creates a draft against the review without attaching it anywhere; callers link it
    // themselves.
    private Comment createDraftComment(FecruUser author, Review review, String message) {
        Comment comment = commentManager.createComment(message, review, author);
        comment.setDraft(true);

        return comment;
    }
}
