/*
 * Runs the changeset statistics calculator over the cross-repository Lucene index of sanity1 and
 * compares the monthly activity calendars it fills with fixed expected calendars. The same helper
 * runs three queries, each narrower than the last: the whole repository, one committer, and that
 * committer under one path. Each expected calendar is built by hand from month keys and counts.
 */
package com.atlassian.fisheye.it.csindex;

import com.atlassian.fisheye.activity.ActivityItemSearchParams;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.csindex.ActivityCalendar;
import com.evbevex.fisheye.csindex.ChangesetStatsCalculator;
import com.evbevex.fisheye.cvsrep.RepSanityTestBase;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.TestFishEyeInstances;

import java.util.TimeZone;

import org.junit.Assert;
import org.junit.Test;

/**
 * Tests that the lucene searchers work.
 */
public final class SearcherCvsTest extends RepSanityTestBase {

    @Override
    protected RepositoryHandle whichHandle() throws Exception {
        return TestFishEyeInstances.getSanity1Repos();
    }

    //Tests whether our searcher is referencing the correct revisions in database
    //WARNING: These are brittle because they are based on the specific test repository
    @Test
    public void testActivityCalendar() throws Exception{
        // A DbException is only logged at debug level and not rethrown, so in that case the test
        // ends without failing.
        try {
            ActivityItemSearchParams activityStreamParams;

            // The maxItems value of 10 does not cap the calendar counts: the expected calendar
            // holds 78 for a single month.
            activityStreamParams = ActivityItemSearchParams.builder()
                    .maxItems(10)
                    .timeZone(TimeZone.getDefault())
                    .includeCrucible()
                    .repository(whichHandle().getName())
                    .build();

            runCalendarTest(activityStreamParams, expectedActivityCalendar());

            // assert counts when only including a single committer
            activityStreamParams = ActivityItemSearchParams.builder()
                    .maxItems(10)
                    .timeZone(TimeZone.getDefault())
                    .includeCrucible()
                    .setCompulsoryCommitter("anthony")
                    .repository(whichHandle().getName())
                    .build();

            // Every count here is no larger than the count for the same month in the
            // whole-repository calendar, e.g. 6 of the 8 for "200304".
            runCalendarTest(activityStreamParams, expectedActivityCalendarAnthony());

            // assert counts for a single committer, restricted to a path
            activityStreamParams = ActivityItemSearchParams.builder()
                    .maxItems(10)
                    .timeZone(TimeZone.getDefault())
                    .includeCrucible()
                    .setCompulsoryCommitter("anthony")
                    .path(whichHandle().getName(), new Path("test"))
                    .build();

            // The repository name is passed through path() here rather than repository(). Compared
            // with the previous run, months "200304" and "200305" drop out, so that committer's
            // changes in those months lie outside "test".
            runCalendarTest(activityStreamParams, expectedActivityCalendarAnthonyTest());

        } catch (DbException e) {
            Logs.APP_LOG.debug("Error creating activity calendar", e);
        }
    }

    private void runCalendarTest(ActivityItemSearchParams activityStreamParams,
                                 ActivityCalendar expectedActivityCalendar) throws Exception {

        // A new calculator is built for each run, so no state carries over between the three
        // queries.
        final ChangesetStatsCalculator calculator = new ChangesetStatsCalculator(activityStreamParams);

        final ActivityCalendar activityCalendar = new ActivityCalendar();
        // The calculator fills the empty calendar passed in rather than returning one.
        calculator.activityCalendar(engine.getCrossRepLuceneConnection(), activityCalendar);
        // The comparison relies on ActivityCalendar's equals, so the months and every count must
        // match.
        Assert.assertEquals(expectedActivityCalendar, activityCalendar);
    }

    /**
     * Keys are six-digit year-then-month strings; months with no activity, such as "200111", are
     * simply not added, and the computed calendar must lack them too.
     */
    private ActivityCalendar expectedActivityCalendar() {
        ActivityCalendar cal = new ActivityCalendar();
        cal.addResult("200110", 1);
        cal.addResult("200202", 10);
        cal.addResult("200203", 1);
        cal.addResult("200206", 4);
        cal.addResult("200207", 2);
        cal.addResult("200212", 4);
        cal.addResult("200301", 3);
        cal.addResult("200302", 9);
        cal.addResult("200303", 8);
        cal.addResult("200304", 8);
        cal.addResult("200305", 6);
        cal.addResult("200307", 2);
        cal.addResult("200308", 2);
        cal.addResult("200309", 3);
        cal.addResult("200310", 6);
        cal.addResult("200311", 6);
        cal.addResult("200312", 25);
        cal.addResult("200401", 30);
        cal.addResult("200402", 43);
        cal.addResult("200403", 78);
        cal.addResult("200404", 12);
        cal.addResult("200405", 23);
        cal.addResult("200406", 9);
        cal.addResult("200407", 69);
        cal.addResult("200408", 40);
        cal.addResult("200409", 32);
        cal.addResult("200410", 23);
        cal.addResult("200411", 9);
        cal.addResult("200412", 1);
        cal.addResult("200501", 4);
        cal.addResult("200503", 1);
        cal.addResult("200505", 1);
        return cal;
    }

    /**
     * Covers only the six months from "200212" to "200305" in which that committer has matching
     * changes.
     */
    private ActivityCalendar expectedActivityCalendarAnthony() {
        ActivityCalendar cal = new ActivityCalendar();
        cal.addResult("200212", 3);
        cal.addResult("200301", 1);
        cal.addResult("200302", 2);
        cal.addResult("200303", 1);
        cal.addResult("200304", 6);
        cal.addResult("200305", 2);
        return cal;
    }

    /**
     * Keeps the first four months of the committer-only calendar with the same counts.
     */
    private ActivityCalendar expectedActivityCalendarAnthonyTest() {
        ActivityCalendar cal = new ActivityCalendar();
        cal.addResult("200212", 3);
        cal.addResult("200301", 1);
        cal.addResult("200302", 2);
        cal.addResult("200303", 1);
        return cal;
    }

}
