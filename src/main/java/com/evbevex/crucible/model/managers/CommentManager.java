/*
 * Reads and writes Comment records through the Hibernate session HibernateUtil.currentSession
 * returns. Most lookups assemble HQL from optional filters: a null Boolean or empty form field
 * drops its condition, and each condition added gets a matching named-parameter binding
 * afterwards. Besides create, fetch and delete, it counts comments for reports and searches by
 * free text or by a CommentSearchData form. It also publishes drafts with notifications, pairs
 * revision comments by whether they sit on the entry's own revision, and splits defect counts per
 * metric field.
 */
package com.evbevex.crucible.model.managers;

import com.evbevex.crucible.actions.search.comment.CommentSearchData;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.model.Comment;
import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.RevisionComment;
import com.evbevex.crucible.notification.NotificationManager;
import com.evbevex.crucible.reports.Period;
import com.evbevex.crucible.reports.commentsDefects.DefectReportDO;
import com.evbevex.crucible.util.HqlUtil;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.util.DateHelper;
import com.evbevex.fisheye.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.hibernate.Query;
import org.hibernate.Session;

public class CommentManager {

    /**
     * Looked up on every call rather than kept, so each method uses whatever session HibernateUtil
     * supplies at that moment.
     */
    private static Session session() {
        return HibernateUtil.currentSession();
    }


    /**
     * Saves the new comment in the current session and returns it; every field not set here keeps
     * its Comment default.
     */
    public static Comment createComment(String message, Review review, CrucibleUser user) {
        Comment c = new Comment();
        c.setMessage(message);
        c.setUser(user);
        c.setReview(review);
        session().save(c);
        return c;
    }

    /**
     * Session.get returns null when no Comment has this id.
     */
    public static Comment getById(Integer id) {
        return (Comment) session().get(Comment.class, id);
    }


    public static List getComments() {
        return session().createQuery("from Comment").list();
    }


    public static void deleteComment(Comment comment) {
        session().delete(comment);
    }

    /**
     * List of draft comments on the review belonging to the user {@code user}
     *
     * @param review review
     * @param user   user
     */
    public static List<Comment> getUserReviewDraftComments(Review review, CrucibleUser user) {
        // Restricts draft to true and leaves deleted and defect unrestricted.
        return getReviewComments(review, user, true, null, null);
    }

    /**
     * Each non-null argument adds one equality condition and later binds its named parameter; a
     * null argument leaves that column unfiltered. For example, a user with draft FALSE and the
     * others null filters on review, user and draft = false.
     */
    public static List<Comment> getReviewComments(Review review, CrucibleUser user, Boolean draft, Boolean deleted, Boolean defect) {
        Query q = session().createQuery("select comment from Comment comment where :review = comment.review and "
                        + (user != null ? "comment.user = :user and " : "")
                        + (defect != null ? "comment.defectRaised = :defect and " : "")
                        + (deleted != null ? "comment.deleted = :deleted and " : "")
                        + (draft != null ? "comment.draft = :draft" : "")
        );
        q.setEntity("review", review);
        if (defect != null) {
            q.setBoolean("defect", defect);
        }
        if (deleted != null) {
            q.setBoolean("deleted", deleted);
        }
        if (draft != null) {
            q.setBoolean("draft", draft);
        }
        if (user != null) {
            q.setEntity("user", user);
        }
        return q.list();

    }

    /**
     * Counts the user's non-deleted drafts on the review, whatever their defect flag.
     */
    public static int countDraftComments(Review review, CrucibleUser user) {
        return getReviewCommentCount(review, user, Boolean.TRUE, Boolean.FALSE, null);
    }

    /**
     * Uses the same filter scheme as getReviewComments but counts distinct ids, so a comment
     * reached twice is counted once; HQL count yields a Long, narrowed to int.
     */
    public static int getReviewCommentCount(Review review, CrucibleUser user, Boolean draft, Boolean deleted, Boolean defect) {
        Query q = session().createQuery("select count(distinct comment.id) from Comment comment where :review = comment.review and "
                        + (user != null ? "comment.user = :user and " : "")
                        + (defect != null ? "comment.defectRaised = :defect and " : "")
                        + (deleted != null ? "comment.deleted = :deleted and " : "")
                        + (draft != null ? "comment.draft = :draft" : "")
        );
        q.setEntity("review", review);
        if (defect != null) {
            q.setBoolean("defect", defect);
        }
        if (deleted != null) {
            q.setBoolean("deleted", deleted);
        }
        if (draft != null) {
            q.setBoolean("draft", draft);
        }
        if (user != null) {
            q.setEntity("user", user);
        }
        return ((Long) q.uniqueResult()).intValue();

    }

    /**
     * Reaches comments through the review's comments collection instead of Comment.review, so only
     * comments in that collection are counted.
     */
    public static int countReviewGeneralComment(Review review, CrucibleUser user, Boolean draft, Boolean deleted, Boolean defect) {
        Query q = session().createQuery("select count(distinct comment.id) from Review review join review.comments comment where :review = review and "
                        + (user != null ? "comment.user = :user and " : "")
                        + (defect != null ? "comment.defectRaised = :defect and " : "")
                        + (deleted != null ? "comment.deleted = :deleted and " : "")
                        + (draft != null ? "comment.draft = :draft" : "")
        );
        q.setEntity("review", review);
        if (defect != null) {
            q.setBoolean("defect", defect);
        }
        if (deleted != null) {
            q.setBoolean("deleted", deleted);
        }
        if (draft != null) {
            q.setBoolean("draft", draft);
        }
        if (user != null) {
            q.setEntity("user", user);
        }
        return ((Long) q.uniqueResult()).intValue();

    }

    /**
     * Counts comments linked to the review's file entries through revision comments; distinct on
     * the comment id counts a comment linked from several entries once.
     */
    public static int getReviewFrxsCommentCount(Review review, CrucibleUser user, Boolean draft, Boolean deleted, Boolean defect) {
        Query q = session().createQuery("select count(distinct rc.comment.id) from Review review join review.frxs frx join frx.revisionComments rc where :review = review and "
                        + (user != null ? "rc.comment.user = :user and " : "")
                        + (defect != null ? "rc.comment.defectRaised = :defect and " : "")
                        + (deleted != null ? "rc.comment.deleted = :deleted and " : "")
                        + (draft != null ? "rc.comment.draft = :draft" : "")
        );
        q.setEntity("review", review);
        if (defect != null) {
            q.setBoolean("defect", defect);
        }
        if (deleted != null) {
            q.setBoolean("deleted", deleted);
        }
        if (draft != null) {
            q.setBoolean("draft", draft);
        }
        if (user != null) {
            q.setEntity("user", user);
        }
        return ((Long) q.uniqueResult()).intValue();

    }

    /**
     * Copying into a checked list makes any non-Comment element in the query result fail at
     * addAll.
     */
    public static Collection<Comment> getRevisionCommentComments(Review review) {
        List<Comment> l = Collections.checkedList(new ArrayList<Comment>(), Comment.class);
        l.addAll(getRevisionComments("rc.comment", review));
        return l;
    }

    public static List<RevisionComment> getRevisionComments(Review review) {
        return getRevisionComments("rc", review);
    }

    /**
     * selector chooses whether RevisionComment rows or their comments come back, with the same
     * joins and the review matched through frx.frr.review.
     */
    private static List getRevisionComments(String selector, Review review) {
        Query q = session().createQuery("select " + selector + " from FileRevisionExtraInfo frx join frx.revisionComments rc "
                        + "where frx.frr.review = :review"
        );
        q.setEntity("review", review);
        return q.list();
    }

    /**
     * Returns null without a query for non-revision comments; otherwise
     * HqlUtil.getFirstResultOrNull takes the first match, or null.
     */
    public static RevisionComment findRevisionComment(Comment comment) {
        if (comment.isRevision()) {
            Query q = session().createQuery("Select rc from FileRevisionExtraInfo frx join frx.revisionComments rc where rc.comment = :comment");
            q.setEntity("comment", comment);
            return (RevisionComment) HqlUtil.getFirstResultOrNull(q);
        }
        return null;
}


    /**
     * Matches the lower-cased message and author name against %term%. The exact terms defect and
     * draft also pull in defect comments or the given user's drafts. The user is bound only in the
     * draft case, the only one whose query names it. Rows come highest review id first.
     */
    public static List searchComments(String term, CrucibleUser user, String selector) {
        boolean draft = false;
        String where = null;
        where = HqlUtil.whereBuilder(where, "lower(comment.message) like :term", "or");
        where = HqlUtil.whereBuilder(where, "lower(comment.user.userName) like :term", "or");
        if ("defect".equals(term)) {
            where = HqlUtil.whereBuilder(where, "comment.defectRaised = true", "or");
            where = HqlUtil.whereBuilder(where, "comment.defectApproved = true", "or");
        }
        if ("draft".equals(term)) {
            draft = true;
            where = HqlUtil.whereBuilder(where, "comment.draft = true and comment.user = :user", "or");
        }
        String qstr = "select " + selector + " "
                + "from Comment comment "
                + where
                + " order by comment.review.id desc";
        Query q = session().createQuery(qstr);
        if (draft) {
            q.setEntity("user", user);
        }
        // the matched columns are lower-cased, so the term has to be as well
        q.setString("term", "%" + (term != null ? term.toLowerCase() : term) + "%");
        return q.list();
    }

    /**
     * Filters only published comments. Each set form field adds an and-condition, the state array
     * adds a parenthesised or-group over review state names, and the comment/defect flags filter
     * only when exactly one of them is set.
     */
    public static List searchComments(CommentSearchData searchData, String selector) {
        String where = "";
        where = HqlUtil.whereBuilder(where, "comment.draft = false", "and");

        if (searchData.getPeriod().getFrom() != null) {
            where = HqlUtil.whereBuilder(where, "comment.createDate >= :from", "and");
        }
        if (searchData.getPeriod().getTo() != null) {
            where = HqlUtil.whereBuilder(where, "comment.createDate <= :to", "and");
        }
        if (!StringUtil.nullOrEmpty(searchData.getText())) {
            where = HqlUtil.whereBuilder(where, "comment.message like :message", "and");
        }
        if (!StringUtil.nullOrEmpty(searchData.getAuthorName())) {
            where = HqlUtil.whereBuilder(where, "comment.user.userName = :user", "and");
        }
        if (searchData.getProjectId() != null) {
            where = HqlUtil.whereBuilder(where, "comment.review.project.id = :project", "and");
        }
        if (searchData.getReview() != null) {
            where = HqlUtil.whereBuilder(where, "comment.review = :review", "and");
        }
        // The first state's condition carries the opening parenthesis and joins with and, later
        // ones join with or, and the closing parenthesis is appended after the loop.
        if (searchData.getState() != null && searchData.getState().length > 0) {// adding review state filter
            for (int i = 0; i < searchData.getState().length; i++) {
                where = HqlUtil.whereBuilder(where, (i == 0 ? "(" : "") + "comment.review.stateName = :state" + i, i == 0 ? "and" : "or");
            }
            where += ") ";
        }
        if (searchData.isComments() && !searchData.isDefects()) {// adding comment filter
            where = HqlUtil.whereBuilder(where, "comment.defectRaised != true", "and");
        }
        if (!searchData.isComments() && searchData.isDefects()) {//adding defect filter
            where = HqlUtil.whereBuilder(where, "comment.defectRaised = true", "and");
        }
        if (searchData.isNotDeleted()) {
            where = HqlUtil.whereBuilder(where, "comment.deleted = false", "and");
        }

        int i = 0; // count how many of the metrics have been selected 
        // Each selected metric gets its own alias field1, field2, and so on, so several metric
        // conditions can hold on different field rows of one comment; the join loop below must use
        // the same numbering.
        for (CommentSearchData.MetricDO mdo : searchData.getMetrics()) {
            if (mdo.isSelected()) {
                i++;
                where = HqlUtil.whereBuilder(where, "field" + i + ".name = '" + mdo.getMetricName() + "'", "and");
                where = HqlUtil.whereBuilder(where, "field" + i + ".intVal = " + mdo.getFieldId(), "and");
            }
        }


        String qstr = "select " + selector + " "
                + "from Comment comment ";
        // Adds one join per selected metric, matching the aliases in the conditions; with none
        // selected no join is added.
        for (int j = 1; j <= i; j++) {
            qstr += "join comment.fieldList field" + j + " ";
        }
        qstr += where;

        // Each binding below is guarded by the same test that added its condition, so the bound
        // parameters match the query text.
        Query q = session().createQuery(qstr);
        if (searchData.getPeriod().getFrom() != null) {
            q.setTimestamp("from", searchData.getPeriod().getFrom());
        }
        if (searchData.getPeriod().getTo() != null) {
            q.setTimestamp("to", searchData.getPeriod().getTo());
        }
        if (!StringUtil.nullOrEmpty(searchData.getText())) {
            q.setString("message", "%" + searchData.getText() + "%");
        }
        if (!StringUtil.nullOrEmpty(searchData.getAuthorName())) {
            System.out.println(":user == " + searchData.getAuthorName());
            q.setString("user", searchData.getAuthorName());
        }
        if (searchData.getProjectId() != null) {
            q.setInteger("project", searchData.getProjectId());
        }
        if (searchData.getReview() != null) {
            q.setEntity("review", searchData.getReview());
        }
        if (searchData.getState() != null) {
            for (int s = 0; s < searchData.getState().length; s++) {
                q.setString("state" + s, searchData.getState()[s]);
            }
        }
        return q.list();
    }

    /**
     * Converts the day to its start and end in the configured time zone, so the count follows that
     * zone's calendar day.
     */
    public static long countCommentsOnDay(Date day, boolean defects, Project project) {
        TimeZone tz = AppConfig.getsConfig().getTimezone();
        return countComments(DateHelper.getStartOfDay(day, tz), DateHelper.getEndOfDay(day, tz), defects, project);
    }

    /**
     * Counts the project's published, non-deleted comments created from from up to but excluding
     * to. With defects true, the last two conditions form a parenthesised raised-or-approved
     * group; otherwise both flags must be false.
     */
    public static long countComments(Date from, Date to, boolean defects, Project project) {
        String where = null;
        where = HqlUtil.whereBuilder(where, "review.project = :project", "and");
        where = HqlUtil.whereBuilder(where, "comment.createDate >= :from", "and");
        where = HqlUtil.whereBuilder(where, "comment.createDate < :to", "and");
        where = HqlUtil.whereBuilder(where, "comment.draft = false", "and");
        where = HqlUtil.whereBuilder(where, "comment.deleted = false", "and");
        if (defects) {
            where = HqlUtil.whereBuilder(where, "(comment.defectRaised = true", "and");
            where = HqlUtil.whereBuilder(where, "comment.defectApproved = true)", "or");
        } else {
            where = HqlUtil.whereBuilder(where, "(comment.defectRaised = false", "and");
            where = HqlUtil.whereBuilder(where, "comment.defectApproved = false)", "and");
        }

        String qstr = "select count(distinct comment.id) "
                + "from Comment comment join comment.review review " + where;
        Query q = session().createQuery(qstr);
        q.setTimestamp("to", to);
        q.setTimestamp("from", from);
        q.setEntity("project", project);
        return (Long) q.uniqueResult();
    }

    /**
     * Only clears the draft flag on the object, with no explicit save. A reply notifies through
     * noteReplied with its parent, any other comment through noteCommented, and the post is logged
     * with the review's perma id and the user name.
     */
    public static void publishComment(Comment comment) {
        comment.setDraft(false);
        if (comment.getReplyToComment() != null) { // When the comment is a reply
            NotificationManager.INSTANCE.noteReplied(comment.getReview(), comment.getReplyToComment(), comment);
        } else { // When the comment is not a reply
            NotificationManager.INSTANCE.noteCommented(comment.getReview(), comment);
        }
        LogManager.log(comment.getReview().getPermaId() + ": " + comment.getUser().getUserName() + " posted comment " + comment.getId());
    }

    /**
     * Publishes the user's drafts on the review in query order, one notification each.
     */
    public static void publishDraftComments(Review review, CrucibleUser user) {
        List<Comment> comments = getUserReviewDraftComments(review, user);
        for (Comment comment : comments) {
            publishComment(comment);
        }
    }

    /**
     * Groups up to two RevisionComment links of one Comment: the one on its entry's own file
     * revision and one from another revision.
     */
    public static class CommentPair {
        private Comment comment;
        private RevisionComment revisionComment;
        private RevisionComment fromRevisionComment;

        public CommentPair(Comment comment) {
            this.comment = comment;
        }

        public RevisionComment getRevisionComment() {
            return revisionComment;
        }

        public void setRevisionComment(RevisionComment revisionComment) {
            this.revisionComment = revisionComment;
        }

        public RevisionComment getFromRevisionComment() {
            return fromRevisionComment;
        }

        public void setFromRevisionComment(RevisionComment fromRevisionComment) {
            this.fromRevisionComment = fromRevisionComment;
        }

        public Comment getComment() {
            return comment;
        }
    }

    /**
     * Groups by Comment, so it depends on Comment's equals and hashCode. A link whose revision
     * equals its entry's file revision becomes revisionComment, any other becomes
     * fromRevisionComment, and a later link of the same kind replaces an earlier one. The values
     * view returned has no set order.
     */
    public static Collection<CommentPair> createCommentPairs(Collection<RevisionComment> revisionComments) {
        Map<Comment, CommentPair> m = new HashMap<Comment, CommentPair>();
        for (RevisionComment rc : revisionComments) {
            Comment c = rc.getComment();
            CommentPair rcs = m.get(c);
            if (rcs == null) {
                rcs = new CommentPair(c);
                m.put(c, rcs);
            }
            if (rc.getRevision().equals(rc.getFrx().getFileRevision())) {
                rcs.setRevisionComment(rc);
            } else {
                rcs.setFromRevisionComment(rc);
            }
        }
        return m.values();
    }

    /**
     * Fills a defect-only search form with the project and period and passes it to the form-based
     * overload.
     */
    public static List<DefectReportDO> getDefectReports(Project project, Period period, String metric) {
        List<DefectReportDO> defectReps = new ArrayList<DefectReportDO>();
        CommentSearchData sd = new CommentSearchData();
        sd.setProjectId(project.getId());
        sd.setPeriod(period);
        sd.setDefects(true);
        return getDefectReports(sd, metric);
    }

    /**
     * First counts every defect the form matches as it stands. Then, for each metric entry whose
     * name equals metric, it switches that entry on with setMetric, counts, switches it off and
     * subtracts that count. The rest becomes an Unclassified row, so 10 defects with field counts
     * 4 and 3 leave Unclassified at 3. A null metric collection gives an empty list.
     */
    public static List<DefectReportDO> getDefectReports(CommentSearchData sd, String metric) {
        List<DefectReportDO> defectReps = new ArrayList<DefectReportDO>();
        DefectReportDO defectReport; // instantiated within the loop
        long otherDefects; // defects not counted under any field of the metric
        Collection<CommentSearchData.MetricDO> mdos = sd.getMetrics();
        if (mdos != null) {
            otherDefects = HqlUtil.getCountFromSet(searchComments(sd, "count(distinct comment.id)"));
            for (CommentSearchData.MetricDO mdo : mdos) {
                if (mdo.getMetricName().equals(metric)) {
                    sd.setMetric(mdo.getId(), true);
                    defectReport = getDefectReport(sd, mdo);
                    defectReps.add(defectReport);
                    sd.setMetric(mdo.getId(), false);
                    otherDefects -= defectReport.getCount();
                }
            }
            defectReps.add(new DefectReportDO(metric, "Unclassified", otherDefects));
        }
        return defectReps;
    }

    /**
     * Counts with the form exactly as it is now set and labels the result with the entry's metric
     * and field names; getDefectReports switches the entry on before calling.
     */
    public static DefectReportDO getDefectReport(CommentSearchData sd, CommentSearchData.MetricDO mdo) {
        long l = HqlUtil.getCountFromSet(searchComments(sd, "count(distinct comment.id)"));
        return new DefectReportDO(mdo.getMetricName(), mdo.getFieldName(), l);
    }

}
