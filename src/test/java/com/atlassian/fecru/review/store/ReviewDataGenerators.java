/*
 * Static helpers that build randomised CoreReviewData for the review store tests. Each record gets
 * a fresh PermaIdKey for its project, whose string form is both the current perma id and the only
 * history entry, plus an id from a per-project counter kept in static state. Text fields get
 * random numeric suffixes so records differ, and all dates are set to the time of generation.
 */
package com.atlassian.fecru.review.store;

import com.atlassian.crucible.spi.data.ReviewData;
import com.atlassian.fecru.review.store.data.CoreReviewData;
import com.atlassian.fecru.user.FecruUser;
import com.evbevex.crucible.model.PermaIdKey;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.Review;
import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.sf.ehcache.store.chm.ConcurrentHashMap;

public class ReviewDataGenerators {

    /**
     * Unseeded and shared by all helpers, so generated values differ between runs.
     */
    private static final Random rnd = new Random();
    /**
     * One counter per project key; being static, counters persist across tests even when the
     * Spring context is rebuilt.
     */
    private static final ConcurrentMap<String, AtomicInteger> sequenceGenerator = new ConcurrentHashMap<String, AtomicInteger>();

    public static PermaIdKey generatePermaIdKey(final Project project){
        // The number is drawn from 0 to 999999998 inclusive and paired with the project's key.
        return new PermaIdKey(project.getProjKey(), rnd.nextInt(999999999));
    }

    public static CoreReviewData generateCoreReviewData(Project project, FecruUser creator, Review parentReview){
        PermaIdKey currentPermaIdKey = generatePermaIdKey(project);

        // The id is set here, so callers receive records that already carry an id before they are
        // stored.
        return new CoreReviewData.Builder()
                .id(genId(project.getProjKey()))
                .permId(currentPermaIdKey.toString())
                .projectKey(project)
                .defaultSource("source_"+rnd.nextInt(Integer.MAX_VALUE))
                .type(ReviewData.ReviewType.REVIEW)
                .permaIdHistory(ImmutableList.of(currentPermaIdKey.toString()))
                .name("name_"+rnd.nextInt(Integer.MAX_VALUE))
                .summary("summary_"+rnd.nextInt(Integer.MAX_VALUE))
                .description("description_"+rnd.nextInt(Integer.MAX_VALUE))
                .stateName("Review")
                .creatorName(creator.getUsername())
                .createDate(new Date())
                .reminderDate(new Date())
                .dueDate(new Date())
                .parentReviewPermId(parentReview)
                .metricsVersion(rnd.nextInt(100))
                .linkedIssues(Collections.singleton("jira-"+rnd.nextInt(Integer.MAX_VALUE)))
                .allowReviewerToJoin(rnd.nextBoolean())
                .build();
    }

    private static int genId(String key){
        // putIfAbsent leaves an existing counter untouched, so the first call for a key returns 1
        // and later calls for "PROJA" return 2, 3 and so on, while another key starts again at 1.
        sequenceGenerator.putIfAbsent(key, new AtomicInteger(0));
        return sequenceGenerator.get(key).incrementAndGet();
    }
}
