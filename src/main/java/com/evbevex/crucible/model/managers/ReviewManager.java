/*
 * Creates reviews and queries them through the Hibernate session bound by HibernateUtil. It can
 * look them up by id or permaId, list them by state, role, filter or search term, count them for
 * reports, and assemble per-review summary rows. Every method is static and builds an HQL string,
 * binds any named parameters, then lists or counts the results. Most queries share one state
 * condition from makeSelectReviewsByStateFrag, which writes the state names into the query as
 * quoted literals. getReviewDetailsMap runs several grouped queries in turn and merges their rows
 * into one map keyed by review id.
 */
package com.evbevex.crucible.model.managers;

import com.evbevex.crucible.configuration.metrics.MetricsManager;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.FileRevision;
import com.evbevex.crucible.model.PermaIdFormatException;
import com.evbevex.crucible.model.PermaIdKey;
import com.evbevex.crucible.model.Principal;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.Role;
import com.evbevex.crucible.model.RoleException;
import com.evbevex.crucible.model.State;
import com.evbevex.crucible.model.StateChangeLog;
import com.evbevex.crucible.tags.ReviewUtil;
import com.evbevex.crucible.util.HqlUtil;
import com.evbevex.crucible.view.ReviewFilters;
import com.evbevex.crucible.view.RowDetail;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Responsible for CRUD type management of a Review object., along with some query methods for selecting reults
 */
public class ReviewManager {

    /**
     * These roles are compared by reference in getRoleMatchString, so callers must pass these
     * exact instances; a Role built elsewhere with the same name and number leads to a
     * RoleException.
     */
    public static final Role AUTHOR = new Role("Author", 1);
    public static final Role MODERATOR = new Role("Moderator", 2);
    public static final Role REVIEWER = new Role("Reviewer", 3);
    public static final Role CREATOR = new Role("Creator", 4);

    /**
     * Each fragment uses the :user parameter. CREATOR_MATCH refers only to review, while the other
     * three need the participant alias p, which getReviewsAsRoleInState joins for every role
     * except CREATOR.
     */
    private static final String CREATOR_MATCH = ":user = review.creator";
    private static final String AUTHOR_MATCH = "(:user = p.ruc.user and p.author = true)";
    private static final String MODERATOR_MATCH = "(:user = p.ruc.user and p.moderator = true)";
    private static final String REVIEWER_MATCH = "(:user = p.ruc.user and p.reviewer = true)";

    /**
     * The key part also allows hyphens and is greedy, so backtracking gives the number to the last
     * hyphen-digit run: "AB-CD-12" yields key "AB-CD" and number "12".
     */
    public static final String PERMAID_KEY_PATTERN = "([A-Za-z0-9\\-]+)";
    public static final String PERMAID_PATTERN = PERMAID_KEY_PATTERN + "-(\\d+)";
    /**
     * Callers use matches(), so the whole string must fit the pattern, not just a part of it.
     */
    public static final Pattern PERMAID_PROG = Pattern.compile(PERMAID_PATTERN);

    private static Session session() {
        return HibernateUtil.currentSession();
    }

    /**
     * Saves the review through createReview before applying the project defaults. Moderator and
     * repository are only overwritten when the project defines them; otherwise the values set by
     * the Review constructor stay. The default reviewer set is iterated directly, so it must not
     * be null.
     */
    public static Review createReviewWithDefaults(ProjectManager projectManager, Project project, String name) throws DbException {
        Review review = createReview(projectManager, project, name);

        if (project.getDefaultModerator() != null) {
            review.setModerator(project.getDefaultModerator());
        }

        if (project.getDefaultRepositoryName() != null) {
            review.setRepoName(project.getDefaultRepositoryName());
        }

        Set<CrucibleUser> reviewers = project.getDefaultReviewers();
        for (CrucibleUser reviewer : reviewers) {
            review.addReviewer(reviewer);
        }
        review.setAllowReviewerToJoin(project.isAllowReviewersToJoin());

        return review;
    }

    /**
     * The review is saved before logging so that getId() returns the id assigned by the save. The
     * metrics version is set last, on the already saved object.
     */
    public static Review createReview(ProjectManager projectManager, Project project, String name) {
        Review review = new Review(projectManager, project, name);
        session().save(review);

        LogManager.logStateChange(review.getStateName(), review.getId());
        LogManager.log("Review: " + review.getId() + " " + name + " created.");

        review.setMetricsVersion(MetricsManager.INSTANCE.getLatestVersion());

        return review;
    }

    /**
     * With inState false the single dead state becomes a "<>" condition, so this returns every
     * review not in the dead state.
     */
    public static Collection<Review> getReviews() {
        String[] states = {
                StateManager.INSTANCE.getDeadState().getName()
        };
        return getReviewsInState(null, states, false, "review");
    }

    @SuppressWarnings("rawtypes")
	private static String getRoleMatchString(Role role) throws RoleException {
        // Reference equality on the four constants; any other Role object, even an equal-looking
        // one, falls through to the exception.
        if (role == AUTHOR) {
            return AUTHOR_MATCH;
        } else if (role == MODERATOR) {
            return MODERATOR_MATCH;
        } else if (role == REVIEWER) {
            return REVIEWER_MATCH;
        } else if (role == CREATOR) {
            return CREATOR_MATCH;
        } else {
            throw new RoleException("Role " + role + " is not defined");
        }
    }

    /**
     * Returns a raw list of review ids, not Review objects.
     */
    @SuppressWarnings("rawtypes")
	public static Collection getReviewIdsAsRoleInState(CrucibleUser user, Role role, String state) throws RoleException {
        return getReviewsAsRoleInState(user, role, state, "review.id");
    }

    /**
     * The selector is pasted into the select clause as given. Example: REVIEWER with state
     * "Review" gives "select review.id from Review review join review.participants p where
     * review.stateName = :state and (:user = p.ruc.user and p.reviewer = true)".
     */
    @SuppressWarnings("rawtypes")
	private static Collection getReviewsAsRoleInState(CrucibleUser user, Role role, String state, String selector) throws RoleException {
        String match = getRoleMatchString(role);
        String qstr = new StringBuilder()
                .append("select ").append(selector).append(" ")
         .append("from Review review ").append((role == CREATOR) ? "" : "join review.participants p ")
         .append("where review.stateName = :state ")
         .append("and ").append(match)
         .toString();

        Query q = session().createQuery(qstr);
        q.setEntity("user", user);
        q.setString("state", state);
        return q.list();
    }

    @SuppressWarnings("rawtypes")
	public static List getReviewsAllReviewersComplete(String selector, String grouper) {
        // Keeps reviews in the state literally named 'Review' whose correlated subquery finds zero
        // reviewer participants with allComplete false. A review with no reviewers also passes.
        // The outer join to ReviewParticipant yields one row per participant unless grouper
        // collapses them.
        String qstr = new StringBuilder()
                .append("select ").append(selector)
                .append(" from ReviewParticipant p, Review review ")
                .append("where review.stateName = 'Review' ")
                .append("and review.id = p.ruc.review ")
                .append("and (select count(sp.ruc.review) ")
                .append("from ReviewParticipant sp ")
                .append("where sp.ruc.review = review.id ")
                .append("and sp.allComplete = false ")
                .append("and sp.reviewer = true) = 0 ")
                .append((grouper != null ? " group by " + grouper : ""))
                .toString();
        Query q = session().createQuery(qstr);
        return q.list();
    }

    /**
     * Maps each State through toString in array order; an empty array gives an empty array.
     */
    private static String[] convertStatesToStrings(State[] states) {
        String[] n = new String[states.length];
        int i = 0;
        for (State s : states) {
            n[i++] = s.toString();
        }
        return n;
    }

    /**
     * Runs the filter query with selector "review", then keeps, in query order, only the reviews
     * for which the viewer may perform "action:viewReview".
     */
    public static List<Review> getVisibleReviews(Principal viewer, ReviewFilters.FilterDef f, String title, String grouper) {
        List<Review> allReviews = getReviewsAsRolesInStates(f, title, "review", grouper);
        List<Review> visibleReviews = new ArrayList<Review>();
        for (Review r : allReviews) {
            if (ReviewUtil.principalCanDoReviewAction(viewer, "action:viewReview", r)) {
                visibleReviews.add(r);
            }
        }
        return visibleReviews;
    }

    /**
     * The title and grouping are not applied here, only the filter's own conditions.
     */
    public static int countVisibleReviews(Principal viewer, ReviewFilters.FilterDef filter) {
        // The distinct review ids are selected rather than a count, so the
        // all-reviewers-complete post-filter compares review ids with review ids. Unlike
        // getVisibleReviews, the count is not checked against the viewer's
        // permissions.
        return getReviewsAsRolesInStates(filter, null, "distinct review.id", null).size();
    }

    @SuppressWarnings("rawtypes")
	public static List getReviewsAsRolesInStates(ReviewFilters.FilterDef f, String title, String selector, String grouper) {
        // inState is true, so a review passes when its state equals any listed state; a null or
        // empty list adds no state condition.
        String stateFrag = makeSelectReviewsByStateFrag(f.state, true);
        String userMatch = (f.author != null) ? "( auth.author = true and auth.user = :auth " : null;

        String roleLogic = f.orRoles ? "or" : "and";
        if (f.moderator != null) {
            if (userMatch != null) {
                userMatch += roleLogic +  " mod.moderator = true and mod.user = :mod ";
            } else {
                userMatch = "( mod.moderator = true and mod.user = :mod ";
            }
        }

        if (f.creator != null) {
            if (userMatch != null) {
                userMatch += roleLogic +  " review.creator = :creator ";
            } else {
                userMatch = "( review.creator = :creator ";
            }
        }                

        if (f.reviewer != null) {
            // The completion test is attached only to the reviewer role, so f.complete has no
            // effect unless f.reviewer is set.
            String completeTest = (f.complete != null) ? " and rev.allComplete = " + f.complete.booleanValue() : "";
            if (userMatch != null) {
                userMatch += roleLogic +  " rev.reviewer = true and rev.user = :rev" + completeTest;
            } else {
                userMatch = "( rev.reviewer = true and rev.user = :rev" + completeTest;
            }
        }
        // Closes the parenthesis opened by whichever role came first, keeping "or"-ed roles from
        // escaping the other where conditions.
        if (userMatch != null) userMatch += " )";


        // An empty or null title adds no condition; otherwise the title is matched as a substring
        // using the %title% value bound below.
        String titleMatch = (StringUtil.nullOrEmpty(title)) ? null : "review.name like :title";
        // The project is matched by its key through the proj join added only when a project is
        // set.
        String projectMatch = (f.project == null) ? null : "proj.key = :project";
        String qstr = new StringBuilder()
                .append("select ").append(selector).append(" ")
                .append("from Review review ")
                .append((f.author == null) ? "" : "join review.participants auth ")
                .append((f.moderator == null) ? "" : "join review.participants mod ")
                .append((f.reviewer == null) ? "" : "join review.participants rev ")
                .append((f.project == null) ? "" : "join review.project proj ")
                .toString();

        // Each fragment left null above belongs to a filter that is unset, and the same order is
        // used: state, roles, title, project.
        String where = HqlUtil.whereBuilder("", stateFrag, "and");
        where = HqlUtil.whereBuilder(where, userMatch, "and");
        where = HqlUtil.whereBuilder(where, titleMatch, "and");
        where = HqlUtil.whereBuilder(where, projectMatch, "and");
        qstr += where + ((grouper != null) ? " group by " + grouper : "");

        Query q = session().createQuery(qstr);
        // Every parameter is bound under the same condition that put its name into the query text,
        // so the bindings always match the placeholders.
        if (f.author != null) {
            q.setEntity("auth", f.author);
        }
        if (f.moderator != null) {
            q.setEntity("mod", f.moderator);
        }
        if (f.creator != null) {
            q.setEntity("creator", f.creator);
        }
        if (f.reviewer != null) {
            q.setEntity("rev", f.reviewer);
        }
        if (!StringUtil.nullOrEmpty(title)) {
            q.setString("title", "%" + title + "%");
        }
        if (f.project != null) {
            q.setString("project", f.project.getKey());
        }

        List results = q.list();
        // The post-filter runs getReviewsAllReviewersComplete with the same selector and grouper
        // and compares elements with equals. For that reason the selector must yield comparable
        // values, such as entities with entities or ids with ids. true keeps only the matching
        // results, false removes them.
        if (f.allReviewersComplete != null) {
            List l = getReviewsAllReviewersComplete(selector, grouper);
            if (f.allReviewersComplete.booleanValue()) // Keep only those in l
            {
                results.retainAll(l);
            } else { // remove those in l
                results.removeAll(l);
            }
        }
        return results;
    }


    /**
     * Returns the union of reviews whose lowercased name or description contains the term, whose
     * state name equals the term, or whose permaId equals the term, plus reviews whose project key
     * contains the term. Any exception from the queries is logged and null is returned.
     */
    public static Set searchReviewForTerm(String term, String selector, String grouper) {
        Review r = null;
        Matcher m = PERMAID_PROG.matcher(term);
        if (m.matches()) {
            // Integer.parseInt throws NumberFormatException for a number part beyond int range.
            // This runs before the try block, so that exception reaches the caller.
            PermaIdKey permaKey = new PermaIdKey(m.group(1), Integer.parseInt(m.group(2)));
            r = getReviewByPermaId(permaKey);
        }

        // The term is lowercased only after the permaId match, which is case-insensitive anyway.
        // Locale.US keeps the case folding from depending on the default locale.
        term = term.toLowerCase(Locale.US);
        String qstr = new StringBuilder()
                .append("select ").append(selector).append(" ")
         .append("from Review review ")
         .append("where lower(review.name) like :name ")
         .append("or lower(review.description) like :desc ")
         .append((StateManager.INSTANCE.isStateName(term)) ?
                                 "or review.stateName = '" + StateManager.INSTANCE.getStateByName(term).getName() + "' ": "")
         .append((r != null ? "or review.id = " + r.getId() + " " : "" ))
         .append("and review.stateName <> '").append(StateManager.INSTANCE.getDeadState().getName() + "' ")
         .append((grouper != null ? "group by " + grouper :""))
         .toString();

        try {
            Query q = session().createQuery(qstr);
            q.setString("name", "%" + term + "%");
            q.setString("desc", "%" + term + "%");

            // A HashSet merges the two result lists, so an entry found by both the text search and
            // the project search appears once.
            Set results = new HashSet();
            results.addAll(q.list());
            results.addAll(searchReviewProject(term, selector, grouper));
            return results;
        } catch (Exception e) {
            Logs.APP_LOG.error(e);
            return null;
        }
    }

    @SuppressWarnings("rawtypes")
	public static List searchReviewProject(String term, String selector, String grouper) {
        String qstr = new StringBuilder()
                .append("select ").append(selector).append(" ")
                .append("from Review review join review.project proj ")
                .append("where " )
                .append("lower(proj.key) like :term ")
                .append((grouper != null ? "group by " + grouper : ""))
                .toString();
        Query q = session().createQuery(qstr);
        q.setString("term", "%" + term + "%");

        return q.list();
    }

    /**
     * The latest log entry before the date is the one with the highest id among that review's
     * entries before the date, not the one with the latest timestamp. Each review in the project
     * counts at most once, and only when that entry's newState equals the given state.
     */
    public static long countStatesOn(Date date, String state, Project project) {
         // In English this query says give me the state change that:
         // - brought a review into the state of interest
         // - for which this is the last state change log entry for the review pre date
         // and
         // - belongs to the specified project
         // - is in the state of interest
        String qstr = "select count(log) from StateChangeLog log, Review review " +
             "where log.timeStamp < :date and review.id = log.reviewId " +
             "and review.project = :project " +
             "and (select count(log2.id) " +
             "from StateChangeLog log2 where log2.reviewId = log.reviewId " +
             "and log2.timeStamp < :date and log2.id > log.id) = 0 " +
             "and log.newState = :state ";

        Query q = session().createQuery(qstr);
        q.setTimestamp("date", date);
        q.setEntity("project", project);
        q.setString("state", state);
        // The unique result of a count query is cast to Long; this assumes the query always yields
        // exactly one row.
        long n = ((Long)q.uniqueResult()).longValue();
        return n;
    }
         // return the StateChangeLog.row record per review for a particular project
         // such that:
         //  - StateChageLog.timeStamp < to, AND
         //  - StateChangeLog.superseded > from (OR is null)

    public static void processLogRecords(Date from, Date to, Project project, LogRecordProcessor processor) {
        // Rows are sorted by review id, then timestamp, so the processor receives each review's
        // history as one contiguous run in time order. A record qualifies if it started before the
        // period ends and was not superseded before it began.
        String qstr = "select log from StateChangeLog log, Review review " +
             "where log.timeStamp < :to " +
             "and (log.superseded = null or log.superseded > :from) " +
             "and review.id = log.reviewId and review.project = :project " +
             "order by log.reviewId, log.timeStamp";
        Query q = session().createQuery(qstr);
        q.setTimestamp("to", to);
        q.setTimestamp("from", from);
        q.setEntity("project", project);
        for (StateChangeLog log : (List<StateChangeLog>)q.list()) {
            processor.handle(log);
        }
        // Called exactly once after the loop, even when the query returned no records.
        processor.afterFinalRecord();
    }


    public static Collection<Review> getReviewsInStates(String[] states) {
        // inState true: reviews whose state equals any of the listed names.
        return getReviewsInState(null, states, true, "review");
    }

    public static Collection<Review> getReviewsInStates(Project project, String[] states) {
        return getReviewsInState(project, states, true, "review");
    }

    @SuppressWarnings("unchecked")
	private static Collection<Review> getReviewsInState(Project project, String[] states, boolean inState, String selector) {
        if (states.length == 0) return null;
        String stateFrag = makeSelectReviewsByStateFrag(states, inState);
        if (project != null) stateFrag = HqlUtil.whereBuilder(stateFrag, "review.project = :project", "and");
        Query q = session().createQuery(
                "select " + selector + " from Review review " + ((stateFrag == null) ? "" : "where " + stateFrag));

        if (project != null) q.setEntity("project", project);
        return Collections.checkedCollection((new LinkedList(q.list())), Review.class);
    }

    /**
     * Example: ["Draft","Review"] with inState true gives "(review.stateName = 'Draft' or
     * review.stateName = 'Review' )". With inState false it gives "<>" comparisons joined by
     * "and", which excludes all listed states. A null or empty array gives null, which callers
     * treat as no state condition.
     */
    private static String makeSelectReviewsByStateFrag(String[] states, boolean inState) {
        if (states == null || states.length == 0) return null;
        String cond = inState ? "=" : "<>";
        String logic = inState ? "or" : "and";
        String qstr = "(review.stateName " + cond + " '" + states[0] + "' ";
        for (int i = 1; i < states.length; i++) {
            String state = states[i];
            qstr += logic + " review.stateName " + cond + " '" + state + "' ";
        }
        qstr += ")";
        return qstr;
    }

    @SuppressWarnings("rawtypes")
	private static List getReviewRowDetail(int start, int length, String[] states, boolean inState) {
        String stateFrag = makeSelectReviewsByStateFrag(states, inState);
        String qstr = "select review.id, review.name, review.description, review.createDate, review.stateName, review.creator from Review review " +
                ((stateFrag == null) ? "" : "where " + stateFrag + " ") +
                "order by review.id";

        Query q = session().createQuery(qstr);
        if (length != 0){
            q.setFirstResult(start);
            q.setMaxResults(length);
        }
        return q.list();
    }

    @SuppressWarnings("rawtypes")
	public static List getReviewAuthorModerators(String[] states, boolean inState) {
        String stateFrag = makeSelectReviewsByStateFrag(states, inState);        
        String qstr = new StringBuilder()
         .append("select review.id, p1.user, p2.user from Review review join review.participants p1 join review.participants p2 where ")
         .append((stateFrag == null) ? "" : stateFrag + " and ")
         .append("p1.author = true and p2.moderator = true ")
         .append("order by review.id")
         .toString();
        Query q = session().createQuery(qstr);
        return q.list();
    }

    @SuppressWarnings("rawtypes")
	public static List getReviewPermaIds(String[] states, boolean inState) {
        String stateFrag = makeSelectReviewsByStateFrag(states, inState);
        String qstr = new StringBuilder()
                .append("select review.id, rpid.permaIdKey.key, rpid.permaIdKey.number from Review review join review.project p, ReviewPermaId rpid where ")
                .append((stateFrag == null) ? "" : stateFrag + " and ")
                .append("rpid.review = review and p.key = rpid.permaIdKey.key ")
                .append("order by review.id")
                .toString();
        Query q = session().createQuery(qstr);
        return q.list();
    }

    @SuppressWarnings("rawtypes")
	public static List getReviewCompletedReviewersCount(String[] states, boolean inState) {
        String stateFrag = makeSelectReviewsByStateFrag(states, inState);
        Query q = session().createQuery(new StringBuilder()
                .append("select review.id, count(p) from Review review join review.participants p where ")
                .append((stateFrag == null) ? "" : stateFrag + " and ")
                .append("p.reviewer = true and p.allComplete = true ")
                .append("group by review.id")
         .toString());
        return q.list();
    }

    @SuppressWarnings("rawtypes")
	public static List getReviewActiveReviewersCount(String[] states, boolean inState) {
        String stateFrag = makeSelectReviewsByStateFrag(states, inState);
        Query q = session().createQuery(new StringBuilder()
                .append("select review.id, count(p) from Review review join review.participants p where ")
                .append((stateFrag == null) ? "" : stateFrag + " and ")
                .append("p.reviewer = true and p.allComplete = false ")
                .append("group by review.id")
         .toString());
        return q.list();
    }

    @SuppressWarnings("rawtypes")
	public static List getReviewCommentCount(String[] states, boolean inState) {
        String stateFrag = makeSelectReviewsByStateFrag(states, inState);
        Query q = session().createQuery(new StringBuilder()
                .append("select review.id, count(comment.id) from Review review join review.comments comment where ")
                .append((stateFrag == null) ? "" : stateFrag + " and ")
                .append("comment.deleted = false and comment.draft = false ")
                .append("group by review.id")
         .toString());
        return q.list();
    }

    /**
     * States are always matched with inState true, and null states apply no state filter. Counting
     * distinct reviews keeps a review linked to the revision through several frx rows from being
     * counted more than once.
     */
    public static int countReviewsInStateContainingFileRevision(String[] states, FileRevision fr) {
        String stateFrag = makeSelectReviewsByStateFrag(states, true);
        Query q = session().createQuery(new StringBuilder()
                .append("select count(distinct review) from Review review join review.frxs frx where ")
                .append((stateFrag == null) ? "" : stateFrag + " and ")
                .append("frx.frr.fileRevision = :fr")
         .toString());
        q.setEntity("fr", fr);
        Number result = (Number) q.uniqueResult();
        return result.intValue();
    }

    @SuppressWarnings("rawtypes")
	public static List getReviewFrxsCommentCount(String[] states, boolean inState) {
        String stateFrag = makeSelectReviewsByStateFrag(states, inState);
        Query q = session().createQuery(new StringBuilder()
                .append("select review.id, count(distinct rc.comment.id) from Review review join review.frxs frx join frx.revisionComments rc where ")
                .append((stateFrag == null) ? "" : stateFrag + " and ")
                .append("rc.comment.deleted = false and rc.comment.draft = false ")
                .append("group by review.id")
         .toString());
        return q.list();
    }

    private static List<Review> getReviews(String[] states, boolean inState) {
        String stateFrag = makeSelectReviewsByStateFrag(states, inState);
        Query q = session().createQuery("select review " +
                                        "from Review review " +
                                        ((stateFrag == null) ? "" : "where " + stateFrag) );
        return q.list();
    }

    @SuppressWarnings("rawtypes")
	private static List getReviewAndFrxCount(String[] states, boolean inState) {
        String stateFrag = makeSelectReviewsByStateFrag(states, inState);
        // A theta join between reviews and FileRevisionExtraInfo counts the file entries of each
        // review; reviews without any produce no row.
        Query q = session().createQuery("select frx.review.id, count(frx) from Review review, FileRevisionExtraInfo frx " +
                                        "where frx.review.id = review.id" +
                                        ((stateFrag == null) ? "" : " and " + stateFrag) +
                                        " group by frx.review.id"
                                        );
        return q.list();
    }

    /**
     * The start is exclusive and the end inclusive, so back-to-back periods sharing a boundary
     * count each review once. Reviews in the dead or draft state are never counted.
     */
    public static int countReviewsCreatedInPeriod(Date startDate, Date endDate, Project project) {
        Query q = session().createQuery("select count(review) from Review review " +
                "where review.project = :project and review.createDate > :startDate and review.createDate <= :endDate " +
                "and review.stateName != :deadState and review.stateName != :draftState");
        q.setEntity("project", project);
        q.setTimestamp("startDate", startDate);
        q.setTimestamp("endDate", endDate);
        q.setString("deadState", StateManager.INSTANCE.getDeadState().getName());
        q.setString("draftState", StateManager.INSTANCE.getDraftState().getName());
        return ((Long) q.uniqueResult()).intValue();
    }

    @SuppressWarnings("rawtypes")
	public static List getReviewChildren(Review parent) {
        // Returns children in any state except the dead one.
        return getReviewChildren(parent, new String[] {StateManager.INSTANCE.getDeadState().getName()}, false);
    }


     @SuppressWarnings("rawtypes")
	public static List getReviewChildren(Review parent, String[] states, boolean inState) {
        String stateFrag = makeSelectReviewsByStateFrag(states, inState);        
        Query q = session().createQuery("select review " +
                "from Review review " +
                "where " + ((stateFrag == null) ? "" : stateFrag + " and ") +
                "review.parentReview = :parent");

        q.setEntity("parent", parent);
        return q.list();
    }

    public static Review getReviewById(int id) {
        return getReviewById(new Integer(id));
    }

    /**
     * Example: "CR-12" resolves to key "CR" and number 12. Null input and text not matching the
     * whole pattern both raise PermaIdFormatException.
     */
    public static Review getReviewByPermaId(String permaId) throws PermaIdFormatException {
        if (permaId == null) throw new PermaIdFormatException("Null Review PermaId");
        Matcher m = PERMAID_PROG.matcher(permaId);
        if (m.matches()) {
            PermaIdKey permaKey = new PermaIdKey(m.group(1), Integer.parseInt(m.group(2)));
            return getReviewByPermaId(permaKey);
        } else
            throw new PermaIdFormatException( permaId + " is an invalid Review PermaId");
    }

    public static Review getReviewByPermaId(PermaIdKey permaKey) {
         // Both sides of the key comparison are lowercased, so the lookup ignores case.
         // uniqueResult gives null when there is no match and throws when more than one row
         // matches.
         Query q = session().createQuery(
           "select rpid.review " +
           "from ReviewPermaId rpid " +
           "where lower(rpid.permaIdKey.key) = :key and rpid.permaIdKey.number = :number"
             );
        q.setString("key", permaKey.getKey().toLowerCase(Locale.US));
        q.setInteger("number", permaKey.getNumber());

        return (Review) q.uniqueResult();
    }


    /**
     * Session.get returns null when no review has this id.
     */
    public static Review getReviewById(Integer id) {
        return (Review) session().get(Review.class, id);
    }

    public static Review getById(Integer id) {
        return getReviewById(id);
    }

    @SuppressWarnings("rawtypes")
	public static LinkedHashMap<Integer, RowDetail> getReviewDetailsMap() {
        LinkedHashMap<Integer, RowDetail> reviewDetails = new LinkedHashMap<Integer, RowDetail>();
        // populate the ids
        List details = getReviewRowDetail(0, 0, null, true);
        for (Object detail : details) {
            Object[] objects = (Object[]) detail;
            RowDetail rd = new RowDetail(objects);
            reviewDetails.put(rd.getId(), rd);
        }

        List permaIds = getReviewPermaIds(null, true);
        for (Object permaId : permaIds) {
            Object[] objects = (Object[]) permaId;
            RowDetail rd = reviewDetails.get((Integer) objects[0]);
            // The perma id string is key and number joined by a hyphen, for example "CR" and 12
            // give "CR-12".
            rd.setPermaId(objects[1] + "-" + objects[2]);
        }

        List authmod = getReviewAuthorModerators(null, true);
        for (Object anAuthmod : authmod) {
            Object[] objects = (Object[]) anAuthmod;
            // When a review has several author-moderator pairs, the last row overwrites the
            // earlier ones.
            RowDetail rd = reviewDetails.get((Integer) objects[0]);
            rd.setAuthor((CrucibleUser) objects[1]);
            rd.setModerator((CrucibleUser) objects[2]);
        }        

        List activeCount = getReviewActiveReviewersCount(null, true);
        for (Object anActiveCount : activeCount) {
            Object[] objects = (Object[]) anActiveCount;
            reviewDetails.get((Integer) objects[0]).setActiveCount((Long) objects[1]);
        }

        List completedCount = getReviewCompletedReviewersCount(null, true);
        for (Object aCompletedCount : completedCount) {
            Object[] objects = (Object[]) aCompletedCount;
            reviewDetails.get((Integer) objects[0]).setCompletedCount((Long) objects[1]);
        }

        // The raw list is treated as a list of Object[] rows of id and count.
        List<Object[]> reviews = getReviewAndFrxCount(null, true);
        for (Object[] review: reviews) {
            reviewDetails.get((Integer) review[0]).setFileCount((Long) review[1]);
        }

        List comments = getReviewCommentCount(null, true);
        for (Object comment : comments) {
            Object[] objects = (Object[]) comment;
            reviewDetails.get((Integer) objects[0]).setReviewCommentCount((Long) objects[1]);
        }

        List frxComments = getReviewFrxsCommentCount(null, true);
        for (Object frxComment : frxComments) {
            Object[] objects = (Object[]) frxComment;
            reviewDetails.get((Integer) objects[0]).setFileCommentCount((Long) objects[1]);
        }

        
        return reviewDetails;
    }
}
