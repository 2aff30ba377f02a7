/*
 * Builds domain objects for database tests, filling names, keys and descriptions with strings
 * suffixed by random ints from one shared Random. A typical chain is permission scheme, then
 * project, then review with that project and a user, then per-review items such as activity items
 * or perma-ids. Perma-id generation reads the review's project key, so the review needs its
 * project before a perma-id is made. Perma-id sequence numbers come from per-key counters in a
 * static concurrent map, so numbering is shared by every caller in the JVM.
 */
package com.evbevex.crucible.model.dao;

import com.atlassian.fecru.user.FecruUser;
import com.evbevex.crucible.model.CrucibleActivityItem;
import com.evbevex.crucible.model.FileRevisionExtraInfo;
import com.evbevex.crucible.model.PermissionScheme;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.model.ReviewPermaId;
import com.evbevex.fisheye.model.ContentRoot;

import java.util.Date;
import java.util.Random;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.sf.ehcache.store.chm.ConcurrentHashMap;

/** Contains handy methods to create domain objects with random properties valid for inserting into database */
public class Generators
{
    /**
     * Shared by all generators; nextInt() without a bound can return negatives, so values such as
     * "path_-17" are possible, and nothing here prevents two calls from producing the same suffix.
     */
    private static final Random rnd = new Random();

    /**
     * Holds the last number issued for each key; being static, counts keep growing across tests
     * run in the same JVM rather than restarting.
     */
    private static final ConcurrentMap<String, AtomicInteger> sequenceGenerator  = new ConcurrentHashMap<String, AtomicInteger>();

    public static ContentRoot generateContentRoot(Project project) {
        return new ContentRoot(project, generateRepositoryName(), generatePath());
    }

    public static Project generateProject(PermissionScheme permissionScheme, String key) {
        Project project = new Project();
        project.setProjKey(key);
        project.setName("project_name_" + key);
        project.setStoreRevisions(true);
        project.setPermissionScheme(permissionScheme);
        project.setDefaultRepositoryName("repo"+rnd.nextInt());

        return project;
    }

    public static Project generateProject(PermissionScheme permissionScheme) {
        // The key is a random int turned to text, so it may be negative, e.g. "-123".
        return generateProject(permissionScheme, String.valueOf(rnd.nextInt()));
    }

    public static String generateRepositoryName() {
        return "repository_" + rnd.nextInt();
    }

    public static String generatePath() {
        return "path_" + rnd.nextInt();
    }

    public static PermissionScheme generatePermissionScheme(String suffix) {
        PermissionScheme permissionScheme1 = new PermissionScheme();
        permissionScheme1.setName("permissionScheme_" + suffix);

        return permissionScheme1;
    }

    public static PermissionScheme generatePermissionScheme() {
        return generatePermissionScheme(String.valueOf(rnd.nextInt()));
    }

    public static Review generateReview(Project project, FecruUser creator) {
        return generateReview(project, creator, false);
    }

    public static Review generateReview(final Project project, final FecruUser creator, boolean addPermaId) {
        return generateReview(project, creator, addPermaId, false);
    }

    /**
     * The project is set before any perma-id is added because generateReviewPermaId calls
     * review.getProject().getProjKey(); with addPermaId true and a null project this would throw
     * NullPointerException.
     */
    public static Review generateReview(final Project project, final FecruUser creator, boolean addPermaId, boolean addIssueKeys) {
        final Review review = new Review();
        review.setCreator(creator);
        review.setProject(project);
        if(addIssueKeys) {
            review.addLinkedIssue("TestJiraKey-" + rnd.nextInt());
            review.addLinkedIssue("TestJiraKey-" + rnd.nextInt());
            review.addLinkedIssue("TestJiraKey-" + rnd.nextInt());
        }
        review.setCreateDate(new Date());
        review.setName("ReviewName" + rnd.nextInt());
        review.setDescription("ReviewDescription" + rnd.nextInt());
        review.setStateName("Review");

        if(addPermaId) {
            // The generated perma-id is appended to the review's perma-id history.
            review.getPermaIdHistory().add(generateReviewPermaId(review));
        }
        return review;
    }

    public static FecruUser generateUser(String name) {
        return new FecruUser(name);
    }

    public static FecruUser generateUser() {
        return generateUser(generateUsername());    
    }

    public static String generateUsername() {
        // The Integer.MAX_VALUE bound gives 0 to MAX_VALUE-1, so unlike the other generated names
        // this suffix is never negative.
        return "test_user_" + rnd.nextInt(Integer.MAX_VALUE);
    }

    public static ReviewPermaId generateReviewPermaId(Review review, String projectKey, int sequenceId) {
        return new ReviewPermaId(review, projectKey, sequenceId);
    }

    public static ReviewPermaId generateReviewPermaId(Review review) {
        final String projectKey = review.getProject().getProjKey();
        // The sequence number comes from genId keyed by project key, so reviews in one project get
        // 1, 2, 3 and so on.
        return generateReviewPermaId(review, review.getProject().getProjKey(), genId(projectKey));
    }

    /**
     * putIfAbsent keeps an existing counter, so concurrent first calls for one key share a single
     * AtomicInteger; the first call for a key returns 1, the next 2, and each key counts
     * independently.
     */
    public static int genId(String key) {
        sequenceGenerator.putIfAbsent(key, new AtomicInteger(0));
        return sequenceGenerator.get(key).incrementAndGet();
    }

    public static CrucibleActivityItem generateCrucibleActivityItem(Review review) {
        CrucibleActivityItem crucibleActivityItem = new CrucibleActivityItem();
        crucibleActivityItem.setReview(review);
        crucibleActivityItem.setAction("action_"+rnd.nextInt());
        return crucibleActivityItem;
    }

    public static FileRevisionExtraInfo generateFileRevisionExtraInfo(Review review) {
        // The date is taken at the moment of creation.
        return new FileRevisionExtraInfo(review, new Date());
    }
}
