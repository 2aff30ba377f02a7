/*
 * Tests the delegating repository searcher, used through its ActivityItemProvider interface,
 * against the sanity fixture. Parameters are assembled with the makeParams helpers or directly
 * with the builder. Each result is checked by its changeset id and repository name with
 * assertChangeSet. Some expectations come from the repository's own revision cache, such as the
 * earliest or latest changeset for a committer or path, so search and cache are checked against
 * each other. The rest compare the returned sequence with fixed changeset ids. Each test gets a
 * fresh setup: setUp pushes a Disposer and loads the fixture, and tearDown closes the Hibernate
 * session, pops the Disposer and stops the instances.
 */
package com.atlassian.fisheye.reptest;

import com.atlassian.fisheye.activity.ActivityItem;
import com.atlassian.fisheye.activity.ActivityItemList;
import com.atlassian.fisheye.activity.ActivityItemProvider;
import com.atlassian.fisheye.activity.ActivityItemSearchParams;
import com.atlassian.fisheye.activity.ActivitySearchMonitor;
import com.atlassian.fisheye.search.SearchSortOrder;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.DelegatingRepositorySearcher;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.util.Disposer;
import com.evbevex.fisheye.util.ISO8601DateHelper;
import com.evbevex.fisheye.web.ChangeSetHolder;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.SimpleTimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public final class SpecificRepositorySearcherTest
	{
	/**
	 * Replaced in setUp before each test and once more inside testLatestChangesetByCommitter.
	 */
	private ActivityItemProvider searcher;

	@Before
	public void setUp() throws Exception
		{
		// Done per test here, and undone in tearDown in the order session, Disposer, instances.
		Disposer.pushThreadInstance();
		TestFishEyeInstances.loadSanity1();

		searcher = (ActivityItemProvider) SpringContext.getComponentByClass(DelegatingRepositorySearcher.class);
		}

	private ActivityItemSearchParams makeParams(String committer, SearchSortOrder direction, Date min, Date max)
		{
	    // Shorthand for a search with no path constraint, so the results can come from any
	    // repository.
	    return makeParams(committer, direction, min, max, null, null);
	    }

	private ActivityItemSearchParams makeParams(String committer, SearchSortOrder direction, Date min, Date max,
	    Path path, String rep)
		{
		ActivityItemSearchParams.Builder builder = new ActivityItemSearchParams.Builder();
		// The committer is always tied to the "cvs" repository, whatever path repository is passed
		// later.
		builder.anyCommitter("cvs", committer);
		builder.searchDirection(direction);
		builder.timeZone(new SimpleTimeZone(0, "GMT"));
		// Every search is capped at 10 items, which is why the ordered checks below stop at ten.
		builder.maxItems(10);
		builder.includeFisheye();
		// The path, min and max bounds are applied only when non-null, so a null leaves that
		// dimension open.
		if (path != null)
		    builder.path(rep, path);
		if (min != null)
		    builder.minDate(min);
		if (max != null)
		    builder.maxDate(max);
		return builder.build();
		}

	private ActivityItemSearchParams makeParams(String committer, SearchSortOrder direction)
		{
		// A search with neither date bound.
		return makeParams(committer, direction, null, null);
		}

	@Test
	public void testLatestChangesetByCommitter() throws Exception
		{
		RepositoryHandle handle = TestFishEyeInstances.getSanity1Repos();
		RepositoryEngine engine = handle.acquireEngine();
		RevisionCache cache = engine.getRevisionCache();
		ChangeSet cs = cache.findEarliestChangesetForCommitter("avery");
		// Searching forward from the epoch (new Date(0)) with no upper bound makes the first item
		// the committer's earliest changeset. The test compares it with the cache's own answer.
		ActivityItemList items = searcher.findActivityItems(makeParams("avery", SearchSortOrder.TOWARDS_FUTURE, new Date(0), null), null, new ActivitySearchMonitor());
		// The expected repository name comes from the engine, so the check does not depend on a
		// hard-coded name.
		String repoName = engine.getName();
		assertChangeSet(items.firstItem(), cs.getId(), repoName);

		cs = cache.findLatestChangesetForCommitter("avery");
		// The reverse case: searching backward from now makes the first item the latest changeset.
		items = searcher.findActivityItems(makeParams("avery", SearchSortOrder.TOWARDS_PAST, null, new Date()), null, new ActivitySearchMonitor());
		assertChangeSet(items.firstItem(), cs.getId(), repoName);

		cs = cache.findEarliestChangesetForCommitter("blake");
		// Fetched again from the Spring context before the second committer's searches.
		searcher = (ActivityItemProvider) SpringContext.getComponentByClass(DelegatingRepositorySearcher.class);
		items = searcher.findActivityItems(makeParams("blake", SearchSortOrder.TOWARDS_FUTURE, new Date(0), null), null, new ActivitySearchMonitor());
		assertChangeSet(items.firstItem(), cs.getId(), repoName);

		cs = cache.findLatestChangesetForCommitter("blake");
		items = searcher.findActivityItems(makeParams("blake", SearchSortOrder.TOWARDS_PAST, null, new Date()), null, new ActivitySearchMonitor());
		assertChangeSet(items.firstItem(), cs.getId(), repoName);
		}

	/**
	 * Test the search for the latest changeset, overall and for a path.
	 */
	@Test
	public void testLatestChangeset() throws Exception
		{
		RepositoryHandle handle = TestFishEyeInstances.getSanity1Repos();
		RepositoryEngine engine = handle.acquireEngine();
		RevisionCache cache = engine.getRevisionCache();

		ChangeSet cs = cache.findLatestChangeset(Path.ROOT);
		// A null committer with no path searches every repository, so the newest item overall must
		// match the cache's latest changeset at the root.
		ActivityItemList items = searcher.findActivityItems(
		        makeParams(null, SearchSortOrder.TOWARDS_PAST, null, new Date()), null, new ActivitySearchMonitor());
        assertChangeSet(items.firstItem(), cs.getId(), engine.getName());

        Path path = new Path("/test/test");
        cs = cache.findLatestChangeset(path);
        // The path is bound to this engine's repository name, which limits the search to
        // changesets touching /test/test.
        items = searcher.findActivityItems(
                makeParams(null, SearchSortOrder.TOWARDS_PAST, null, new Date(), path, engine.getName()), null,
                new ActivitySearchMonitor());
        assertChangeSet(items.firstItem(), cs.getId(), engine.getName());

        // The cache returns null for a path with no history.
        cs = cache.findLatestChangeset(new Path("/fake"));
        assertEquals(null, cs);
		}

    @Test
    public void testCommitterConstrainedChangesets() throws Exception
        {
        // With no dates and the search direction towards the past, the ten newest changesets by
        // this committer come first, newest first.
        Iterator<ActivityItem> it = searcher.findActivityItems(makeParams("avery", SearchSortOrder.TOWARDS_PAST), null, new ActivitySearchMonitor()).getItems().iterator();

        assertChangeSet((ActivityItem) it.next(), "BRANCH_2_2:avery:20050517064053", "cvs");
        assertChangeSet((ActivityItem) it.next(), "BRANCH_2:avery:20050323231241", "cvs");
        assertChangeSet((ActivityItem) it.next(), "BRANCH1:avery:20050113032802", "cvs");
        assertChangeSet((ActivityItem) it.next(), "MAIN:avery:20050113032653", "cvs");
        assertChangeSet((ActivityItem) it.next(), "MAIN:avery:20050113032614", "cvs");
        assertChangeSet((ActivityItem) it.next(), "MAIN:avery:20050106031006", "cvs");
        assertChangeSet((ActivityItem) it.next(), "MAIN:avery:20041205010425", "cvs");
        assertChangeSet((ActivityItem) it.next(), "BRANCH_1:avery:20041117000354", "cvs");
        // Two changesets share the same timestamp on different branches. Going backward, MAIN
        // comes before BRANCH_1, and the forward search below returns them in the opposite order.
        assertChangeSet((ActivityItem) it.next(), "MAIN:avery:20041116235525", "cvs");
        assertChangeSet((ActivityItem) it.next(), "BRANCH_1:avery:20041116235525", "cvs");

        // search with a min date, starting at beginning of changesets
        List<ActivityItem> activityItems = searcher.findActivityItems(makeParams("avery", SearchSortOrder.TOWARDS_FUTURE, ISO8601DateHelper.parseAsUTC("2004-11-16T23:55:24+1100"), null), null, new ActivitySearchMonitor()).getItems();
        it = activityItems.iterator();
        assertChangeSet((ActivityItem) it.next(), "MAIN:avery:20041116234830", "cvs");
        assertChangeSet((ActivityItem) it.next(), "MAIN:avery:20041116234847", "cvs");
        assertChangeSet((ActivityItem) it.next(), "BRANCH_1:avery:20041116234945", "cvs");
        assertChangeSet((ActivityItem) it.next(), "BRANCH_1:avery:20041116235236", "cvs");
        assertChangeSet((ActivityItem) it.next(), "BRANCH_1:avery:20041116235307", "cvs");
        assertChangeSet((ActivityItem) it.next(), "BRANCH_1:avery:20041116235525", "cvs");
        assertChangeSet((ActivityItem) it.next(), "MAIN:avery:20041116235525", "cvs");
        assertChangeSet((ActivityItem) it.next(), "BRANCH_1:avery:20041117000354", "cvs");
        assertChangeSet((ActivityItem) it.next(), "MAIN:avery:20041205010425", "cvs");
        assertChangeSet((ActivityItem) it.next(), "MAIN:avery:20050106031006", "cvs");


        // search with a max date, should start at end
        it = searcher.findActivityItems(makeParams("avery", SearchSortOrder.TOWARDS_PAST, null, ISO8601DateHelper.parseAsUTC("2003-02-15T00:00:00+1100")), null, new ActivitySearchMonitor()).getItems().iterator();
        assertChangeSet((ActivityItem) it.next(), "yoyo:avery:20030214060223", "cvs");
        assertChangeSet((ActivityItem) it.next(), "MAIN:avery:20030214060223", "cvs");
        assertChangeSet((ActivityItem) it.next(), "MAIN:avery:20021216102031", "cvs");
        assertFalse(it.hasNext());

        // search with a min and a max date
        ActivityItemList list = searcher.findActivityItems(makeParams("avery", SearchSortOrder.TOWARDS_PAST, ISO8601DateHelper.parseAsUTC("2001-01-01T00:00:00+1100"), ISO8601DateHelper.parseAsUTC("2004-01-01T00:00:00+1100")), null, new ActivitySearchMonitor());
        Iterator i = list.getItems().iterator();
        assertEquals(0, list.getExceptions().size());
        assertEquals(10, list.getItems().size());
        // Prints the result list to standard error for diagnostics only; no assertion depends on
        // it.
        System.err.println(list.getItems());
        assertChangeSet((ChangeSetHolder) i.next(), "MAIN:avery:20031210010331", "cvs");
        assertChangeSet((ChangeSetHolder) i.next(), "MAIN:avery:20031210005747", "cvs");
        assertChangeSet((ChangeSetHolder) i.next(), "MAIN:avery:20031208013451", "cvs");
        assertChangeSet((ChangeSetHolder) i.next(), "MAIN:avery:20031208013443", "cvs");
        assertChangeSet((ChangeSetHolder) i.next(), "MAIN:avery:20031208013414", "cvs");
        assertChangeSet((ChangeSetHolder) i.next(), "MAIN:avery:20031208013349", "cvs");
        assertChangeSet((ChangeSetHolder) i.next(), "MAIN:avery:20031204072059", "cvs");
        assertChangeSet((ChangeSetHolder) i.next(), "MAIN:avery:20031204035415", "cvs");
        assertChangeSet((ChangeSetHolder) i.next(), "MAIN:avery:20031204035028", "cvs");
        assertChangeSet((ChangeSetHolder) i.next(), "yoyo:avery:20031204035011", "cvs");

        // Date with path constraint.
        ActivityItemSearchParams.Builder activityParams = new ActivityItemSearchParams.Builder();
        // No committer is set, so every author who touched the file within the window matches, as
        // the mix of committers below shows.
        activityParams.path("cvs", new Path("/test/CleanSweeper.java"))
                .maxItems(10)
                .minDate(ISO8601DateHelper.parseAsUTC("2001-01-01T00:00:00+1100"))
                .maxDate(ISO8601DateHelper.parseAsUTC("2004-01-01T00:00:00+1100"));

        // Time zone, direction and the Fisheye flag are set outside the chain, but they must all
        // be set before build().
        activityParams.timeZone(new SimpleTimeZone(0, "GMT"));
        activityParams.searchDirection(SearchSortOrder.TOWARDS_PAST);
        activityParams.includeFisheye();
        list = searcher.findActivityItems(activityParams.build(), null, new ActivitySearchMonitor());
        i = list.getItems().iterator();

        assertEquals(10, list.getItems().size());
        assertChangeSet((ChangeSetHolder) i.next(), "PROD_136:blake:20031127062444", "cvs");
        assertChangeSet((ChangeSetHolder) i.next(), "PROD_136:blake:20031120042248", "cvs");
        assertChangeSet((ChangeSetHolder) i.next(), "MAIN:blake:20030410072242", "cvs");
        assertChangeSet((ChangeSetHolder) i.next(), "MAIN:casey:20030325235829", "cvs");
        assertChangeSet((ChangeSetHolder) i.next(), "MAIN:casey:20030214044800", "cvs");
        assertChangeSet((ChangeSetHolder) i.next(), "MAIN:casey:20030211000212", "cvs");
        assertChangeSet((ChangeSetHolder) i.next(), "MAIN:casey:20030114072630", "cvs");
        assertChangeSet((ChangeSetHolder) i.next(), "MAIN:avery:20021216102031", "cvs");
        assertChangeSet((ChangeSetHolder) i.next(), "MAIN:casey:20021216002439", "cvs");
        assertChangeSet((ChangeSetHolder) i.next(), "MAIN:casey:20021204045947", "cvs");

        // A root path search should match an unconstrained search.
        activityParams = new ActivityItemSearchParams.Builder();
        // A root-path search on "cvs" is checked against a search on the "cvs" repository with no
        // path. Both use the same dates, cap and time zone.
        activityParams.path("cvs", Path.ROOT)
                .maxItems(10)
                .minDate(ISO8601DateHelper.parseAsUTC("2001-01-01T00:00:00+1100"))
                .maxDate(ISO8601DateHelper.parseAsUTC("2004-01-01T00:00:00+1100"))
                .timeZone(new SimpleTimeZone(0, "GMT"));
        activityParams.includeFisheye();
        activityParams.searchDirection(SearchSortOrder.TOWARDS_PAST);

        ActivityItemSearchParams.Builder unconstrainedBuilder = ActivityItemSearchParams.builder()
                .repository("cvs")
                .maxItems(10)
                .minDate(ISO8601DateHelper.parseAsUTC("2001-01-01T00:00:00+1100"))
                .maxDate(ISO8601DateHelper.parseAsUTC("2004-01-01T00:00:00+1100"))
                .timeZone(new SimpleTimeZone(0, "GMT"));
        unconstrainedBuilder.searchDirection(SearchSortOrder.TOWARDS_PAST);

        list = searcher.findActivityItems(activityParams.build(), null, new ActivitySearchMonitor());
        // includeFisheye is applied inline here, matching the explicit call on the path-based
        // builder.
        ActivityItemList unconstrainedList = searcher.findActivityItems(unconstrainedBuilder.includeFisheye().build(), null, new ActivitySearchMonitor());
        // Same size first, then ids are compared position by position, so the order must match as
        // well as the contents.
        assertEquals(unconstrainedList.getItems().size(), list.getItems().size());
        int index = 0;
        for (ActivityItem ai : list.getItems())
        {
            ChangeSetHolder csh = (ChangeSetHolder) ai;
            ChangeSetHolder csh2 = (ChangeSetHolder) unconstrainedList.getItems().get(index++);
            assertEquals(csh.getChangeset().getId(), csh2.getChangeset().getId());
        }
        // After the two searches are shown to agree, the root-path results are also pinned to
        // fixed ids.
        i = list.getItems().iterator();
        assertEquals(10, list.getItems().size());
        assertChangeSet((ChangeSetHolder) i.next(), "CVSNT_2_0_x:dana:20031226154400", "cvs");
        assertChangeSet((ChangeSetHolder) i.next(), "MAIN:ellis:20031224073112", "cvs");
        assertChangeSet((ChangeSetHolder) i.next(), "MAIN:finley:20031218100736", "cvs");
        assertChangeSet((ChangeSetHolder) i.next(), "dsnet:finley:20031216051129", "cvs");
        assertChangeSet((ChangeSetHolder) i.next(), "MAIN:finley:20031216051129", "cvs");
        assertChangeSet((ChangeSetHolder) i.next(), "MAIN:avery:20031210010331", "cvs");
        assertChangeSet((ChangeSetHolder) i.next(), "MAIN:avery:20031210005747", "cvs");
        assertChangeSet((ChangeSetHolder) i.next(), "MAIN:gray:20031210004159", "cvs");
        assertChangeSet((ChangeSetHolder) i.next(), "MAIN:gray:20031209211425", "cvs");
        assertChangeSet((ChangeSetHolder) i.next(), "MAIN:gray:20031209190249", "cvs");
        }

	/**
	 * Casts each item to ChangeSetHolder, so any other kind of activity item fails with a
	 * ClassCastException instead of an assertion error. It then checks both the changeset id and
	 * the repository name from the holder's context.
	 */
	private void assertChangeSet(ActivityItem holder, String csid, String repoName)
		{
		assertEquals(csid, ((ChangeSetHolder) holder).getChangeset()
				.getId());
		assertEquals(repoName, ((ChangeSetHolder) holder).getContext()
				.getRepoName());
		}

	@After
	public void tearDown() throws Exception
		{
		// The Hibernate session is closed before the Disposer is popped and the instances are
		// stopped, the reverse of setUp's order.
		HibernateUtil.closeSession();

		Disposer.popThreadInstance();
		TestFishEyeInstances.stop();
		}
	}
