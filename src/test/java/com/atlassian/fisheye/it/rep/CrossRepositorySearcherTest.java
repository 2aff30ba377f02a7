/*
 * Integration tests for DefaultCrossRepositorySearcher, which returns changesets from several
 * loaded test repositories as one ordered list. setUp pushes a Disposer thread instance, loads the
 * sanity1 test repositories and starts a permissions rule. tearDown undoes these, closing the
 * Hibernate session before popping the Disposer and stopping the repositories. Each test runs
 * three GMT searches built with ActivityItemSearchParams and checks the returned changeset ids and
 * repository names in order through assertChangeSet. The second test maps one user to a committer
 * in each of two repositories and expects only those committers' changesets.
 */
package com.atlassian.fisheye.it.rep;

import com.atlassian.fecru.user.UserPermissionsTestRule;
import com.atlassian.fisheye.activity.ActivityItem;
import com.atlassian.fisheye.activity.ActivityItemSearchParams;
import com.atlassian.fisheye.search.SearchSortOrder;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.model.manager.CommitterUserMappingManager;
import com.evbevex.fisheye.rep.DefaultCrossRepositorySearcher;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.util.Disposer;
import com.evbevex.fisheye.util.ISO8601DateHelper;
import com.evbevex.fisheye.web.ChangeSetHolder;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.SimpleTimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public final class CrossRepositorySearcherTest
{

    /**
     * Holds the result of the first user-filtered search and is read only within that test.
     */
    private List<ChangeSetHolder> recentChangeSets;
    /**
     * Created from the Spring context in setUp; its before() and after() bracket every test, and
     * the user test adds a user through it.
     */
    private UserPermissionsTestRule userPermissionsTestRule;


    @Before
    public void setUp() throws Exception
    {
        // Paired with popThreadInstance in tearDown.
        Disposer.pushThreadInstance();
        TestFishEyeInstances.loadSanity1();
        userPermissionsTestRule = (UserPermissionsTestRule) SpringContext.createComponent(UserPermissionsTestRule.class);
        userPermissionsTestRule.before();
    }

    @Test
    public void testFindRecentChangeSets() throws Exception
    {
        DefaultCrossRepositorySearcher searcher = (DefaultCrossRepositorySearcher) SpringContext.createComponent(DefaultCrossRepositorySearcher.class);

        ActivityItemSearchParams.Builder builder = new ActivityItemSearchParams.Builder();

        builder.timeZone(new SimpleTimeZone(0, "GMT"));
        // Upper bound at midnight UTC on 2019-10-01; with TOWARDS_PAST the list runs from newest
        // to oldest below this date.
        builder.maxDate(Date.from(LocalDate.of(2019, 10, 1).atStartOfDay().toInstant(ZoneOffset.UTC)));
        builder.includeFisheye();
        builder.maxItems(10);
        builder.searchDirection(SearchSortOrder.TOWARDS_PAST);

        Iterator<ChangeSetHolder> it = searcher.findRecentChangeSets(builder.build(), null).iterator();

        // The four svnprops changesets come before the cvs ones here, and the ten asserted items
        // fill maxItems exactly.
        assertChangeSet(it.next(), "4", "svnprops");
        assertChangeSet(it.next(), "3", "svnprops");
        assertChangeSet(it.next(), "2", "svnprops");
        assertChangeSet(it.next(), "1", "svnprops");

        assertChangeSet(it.next(), "BRANCH_2_2:alex:20050517064053", "cvs");
        assertChangeSet(it.next(), "BRANCH_2:alex:20050323231241", "cvs");
        assertChangeSet(it.next(), "BRANCH1:alex:20050113032802", "cvs");
        assertChangeSet(it.next(), "MAIN:alex:20050113032653", "cvs");
        assertChangeSet(it.next(), "MAIN:alex:20050113032614", "cvs");
        assertChangeSet(it.next(), "MAIN:alex:20050106031006", "cvs");

        builder = new ActivityItemSearchParams.Builder();

        builder.timeZone(new SimpleTimeZone(0, "GMT"));
        builder.maxItems(10);
        // TOWARDS_FUTURE reverses the order, so items run from oldest to newest after minDate.
        builder.searchDirection(SearchSortOrder.TOWARDS_FUTURE);
        // Read per ISO 8601, this instant is 12:55:24 UTC on 2004-11-16, since the +1100 offset is
        // subtracted.
        builder.minDate(ISO8601DateHelper.parseAsUTC("2004-11-16T23:55:24+1100"));
        builder.includeFisheye();

        it = searcher.findRecentChangeSets(builder.build(), null).iterator();

        assertChangeSet(it.next(), "MAIN:alex:20041116234830", "cvs");
        assertChangeSet(it.next(), "MAIN:alex:20041116234847", "cvs");
        assertChangeSet(it.next(), "BRANCH_1:alex:20041116234945", "cvs");
        assertChangeSet(it.next(), "BRANCH_1:alex:20041116235236", "cvs");
        assertChangeSet(it.next(), "BRANCH_1:alex:20041116235307", "cvs");
        assertChangeSet(it.next(), "BRANCH_1:alex:20041116235525", "cvs");
        // Two ids share the timestamp 20041116235525 on different branches; the order here is
        // BRANCH_1 then MAIN, and the past-directed user search expects the reverse.
        assertChangeSet(it.next(), "MAIN:alex:20041116235525", "cvs");
        assertChangeSet(it.next(), "BRANCH_1:alex:20041117000354", "cvs");

        assertChangeSet(it.next(), "MAIN:alex:20041205010425", "cvs");
        assertChangeSet(it.next(), "MAIN:alex:20050106031006", "cvs");

        builder = new ActivityItemSearchParams.Builder();

        builder.timeZone(new SimpleTimeZone(0, "GMT"));
        // Twenty items are requested but only the first ten are checked.
        builder.maxItems(20);
        builder.searchDirection(SearchSortOrder.TOWARDS_PAST);
        // Read per ISO 8601, this is 13:00 UTC on 2003-02-14.
        builder.maxDate(ISO8601DateHelper.parseAsUTC("2003-02-15T00:00:00+1100"));
        builder.includeFisheye();

        List<ChangeSetHolder> setHolderList = searcher.findRecentChangeSets(builder.build(), null);
        it = setHolderList.iterator();

        assertChangeSet(it.next(), "yoyo:alex:20030214060223", "cvs");
        assertChangeSet(it.next(), "MAIN:alex:20030214060223", "cvs");
        // The same id exists in cvs2 and cvs, and each repository's changeset is a separate entry,
        // with cvs2 listed first.
        assertChangeSet(it.next(), "MAIN:sam:20030214044800", "cvs2");
        assertChangeSet(it.next(), "MAIN:sam:20030214044800", "cvs");
        assertChangeSet(it.next(), "MAIN:sam:20030211000212", "cvs2");
        assertChangeSet(it.next(), "MAIN:sam:20030211000212", "cvs");
        assertChangeSet(it.next(), "MAIN:kim:20030204231054", "cvs");
        assertChangeSet(it.next(), "MAIN:sam:20030114072630", "cvs2");
        assertChangeSet(it.next(), "MAIN:sam:20030114072630", "cvs");
        assertChangeSet(it.next(), "reimport:lee:20030109180224", "cvs");

    }

    @Test
    public void testUserConstrainedChangesets() throws Exception
    {
        CommitterUserMappingManager manager = (CommitterUserMappingManager) SpringContext.getComponent(
                CommitterUserMappingManager.class, "committerUserMappingManager");

        // Creates user stan, who is linked to changesets only through the committer mappings
        // below.
        userPermissionsTestRule.addFisheyeUser("stan", "stan", "stan");

        // Maps stan to committer alex in cvs and to sam in cvs2; sam's changesets in cvs must then
        // be left out.
        manager.addMapping("stan", "cvs", "alex");
        manager.addMapping("stan", "cvs2", "sam");

        DefaultCrossRepositorySearcher searcher = (DefaultCrossRepositorySearcher) SpringContext.createComponent(DefaultCrossRepositorySearcher.class);

        ActivityItemSearchParams.Builder builder = new ActivityItemSearchParams.Builder();

        // Filtering by stan drops the svnprops changesets seen in the unfiltered search, so the
        // list starts with the newest cvs one.
        builder.user("stan");

        builder.timeZone(new SimpleTimeZone(0, "GMT"));
        builder.searchDirection(SearchSortOrder.TOWARDS_PAST);
        builder.includeFisheye();
        builder.maxItems(10);
        recentChangeSets = searcher.findRecentChangeSets(builder.build(), null);

        Iterator<ChangeSetHolder> it = recentChangeSets.iterator();

        assertChangeSet(it.next(), "BRANCH_2_2:alex:20050517064053", "cvs");
        assertChangeSet(it.next(), "BRANCH_2:alex:20050323231241", "cvs");
        assertChangeSet(it.next(), "BRANCH1:alex:20050113032802", "cvs");
        assertChangeSet(it.next(), "MAIN:alex:20050113032653", "cvs");
        assertChangeSet(it.next(), "MAIN:alex:20050113032614", "cvs");
        assertChangeSet(it.next(), "MAIN:alex:20050106031006", "cvs");
        assertChangeSet(it.next(), "MAIN:alex:20041205010425", "cvs");
        assertChangeSet(it.next(), "BRANCH_1:alex:20041117000354", "cvs");
        assertChangeSet(it.next(), "MAIN:alex:20041116235525", "cvs");
        assertChangeSet(it.next(), "BRANCH_1:alex:20041116235525", "cvs");

        builder = new ActivityItemSearchParams.Builder();

        builder.user("stan");

        builder.timeZone(new SimpleTimeZone(0, "GMT"));
        builder.includeFisheye();
        builder.maxItems(10);
        builder.searchDirection(SearchSortOrder.TOWARDS_FUTURE);
        builder.minDate(ISO8601DateHelper.parseAsUTC("2004-11-16T23:55:24+1100"));

        // Every item in the unfiltered forward search was by alex in cvs, so this filtered result
        // matches it item for item.
        it = searcher.findRecentChangeSets(builder.build(), null).iterator();

        assertChangeSet(it.next(), "MAIN:alex:20041116234830", "cvs");
        assertChangeSet(it.next(), "MAIN:alex:20041116234847", "cvs");
        assertChangeSet(it.next(), "BRANCH_1:alex:20041116234945", "cvs");
        assertChangeSet(it.next(), "BRANCH_1:alex:20041116235236", "cvs");
        assertChangeSet(it.next(), "BRANCH_1:alex:20041116235307", "cvs");
        assertChangeSet(it.next(), "BRANCH_1:alex:20041116235525", "cvs");
        assertChangeSet(it.next(), "MAIN:alex:20041116235525", "cvs");
        assertChangeSet(it.next(), "BRANCH_1:alex:20041117000354", "cvs");
        assertChangeSet(it.next(), "MAIN:alex:20041205010425", "cvs");
        assertChangeSet(it.next(), "MAIN:alex:20050106031006", "cvs");

        builder = new ActivityItemSearchParams.Builder();

        builder.includeFisheye();
        builder.timeZone(new SimpleTimeZone(0, "GMT"));
        builder.maxItems(10);
        builder.user("stan");
        builder.searchDirection(SearchSortOrder.TOWARDS_PAST);
        builder.maxDate(ISO8601DateHelper.parseAsUTC("2003-02-15T00:00:00+1100"));

        List<ChangeSetHolder> setHolderList = searcher.findRecentChangeSets(builder.build(), null);
        it = setHolderList.iterator();

        // Unlike the unfiltered search with the same date bound, sam's cvs entries and the kim and
        // lee changesets are absent, and older items from both repositories take their places.
        assertChangeSet(it.next(), "yoyo:alex:20030214060223", "cvs");
        assertChangeSet(it.next(), "MAIN:alex:20030214060223", "cvs");
        assertChangeSet(it.next(), "MAIN:sam:20030214044800", "cvs2");
        assertChangeSet(it.next(), "MAIN:sam:20030211000212", "cvs2");
        assertChangeSet(it.next(), "MAIN:sam:20030114072630", "cvs2");
        assertChangeSet(it.next(), "MAIN:alex:20021216102031", "cvs");
        assertChangeSet(it.next(), "MAIN:sam:20021216002439", "cvs2");
        assertChangeSet(it.next(), "MAIN:sam:20021204045947", "cvs2");
        assertChangeSet(it.next(), "MAIN:sam:20021203230408", "cvs2");

        // Only nine changesets match before that date, fewer than maxItems of 10, so the list ends
        // here.
        assertFalse(it.hasNext());

    }

    /**
     * Casts each item to ChangeSetHolder, so any other ActivityItem type fails with
     * ClassCastException; checks the changeset id first, then the repository name from its
     * context.
     */
    private void assertChangeSet(ActivityItem holder, String csid, String repoName)
    {
        assertEquals(csid, ((ChangeSetHolder) holder).getChangeset().getId());
        assertEquals(repoName, ((ChangeSetHolder) holder).getContext().getRepoName());
    }

    @After
    public void tearDown() throws Exception
    {
        // Teardown order: permissions rule, Hibernate session, Disposer pop, then stopping the
        // test repositories loaded in setUp.
        userPermissionsTestRule.after();
        HibernateUtil.closeSession();
        Disposer.popThreadInstance();
        TestFishEyeInstances.stop();
    }
}
