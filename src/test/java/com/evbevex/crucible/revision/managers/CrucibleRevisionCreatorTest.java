/*
 * Tests the static helpers of CrucibleRevisionCreator against a database that setUp builds blank
 * for each test. The helpers create revisions in their own transaction, look up stored paths in
 * bulk, create a path only if it is missing, and find revisions by source name and key. Most tests
 * first write rows through createRevisionsInSeparateTransaction and then read them back through
 * HibernateUtil's current session, closing that session when done. tearDown closes the session and
 * destroys the database, so every test sees only the rows it created.
 */
package com.evbevex.crucible.revision.managers;

import com.atlassian.crucible.scm.RevisionKey;
import com.atlassian.fugue.Option;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.model.CrucibleRevision;
import com.evbevex.crucible.model.StoredPath;
import com.evbevex.crucible.revision.FileRevisionInfo;
import com.evbevex.crucible.revision.source.DisplayRevisionMapper;
import com.evbevex.crucible.util.UseTestSpringContextTestCase;
import com.evbevex.dbutils.ModelUtils;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.hibernate.Session;
import org.hibernate.stat.EntityStatistics;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static com.evbevex.crucible.revision.managers.CrucibleRevisionCreator.createPathIfNotFound;
import static com.evbevex.crucible.revision.managers.CrucibleRevisionCreator.createRevisionsInSeparateTransaction;
import static com.evbevex.crucible.revision.managers.CrucibleRevisionCreator.findRevisions;
import static com.evbevex.crucible.revision.managers.CrucibleRevisionCreator.findStoredPaths;
import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasKey;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertThat;

public class CrucibleRevisionCreatorTest extends UseTestSpringContextTestCase {

    /**
     * Three keys with three distinct paths; two share revision "1234", so only the path tells them
     * apart. Tests use REVS.size() (3) as the expected number of stored paths.
     */
    private static final List<RevInfoKey> REVS = ImmutableList.of(
            new RevInfoKey(new RevisionKey("/foobar/README.txt", "1234")),
            new RevInfoKey(new RevisionKey("/java.java", "1234")),
            new RevInfoKey(new RevisionKey("/file", "12")));

    /**
     * Identity "mapper" - doesn't change anything.
     */
    private static final DisplayRevisionMapper IDENTITY_MAPPER = revision -> revision;
    /**
     * An empty Option, so the creator is given no function for building FileRevisionInfo.
     */
    private static final Option<Function<RevInfoKey, FileRevisionInfo>> NO_FRI_FUNCTION = Option.none();

    /**
     * Assigned fresh in setUp and needed again in tearDown to destroy the database it created.
     */
    private ModelUtils modelUtils;

    @Before
    public void setUp() throws Exception {

        modelUtils = new ModelUtils();
        // A blank schema means the revision table starts empty, which is what lets the first test
        // expect ids 1, 2 and 3.
        modelUtils.createBlankDB();

    }

    @Test
    public void testCreateRevisionsInSeparateTransaction_shouldCreateRevisionsOnce() {
        // The first run inserts one revision per key in REVS.
        final List<Integer> firstRunIds = CrucibleRevisionCreator.createRevisionsInSeparateTransaction(
                "source", ImmutableSet.copyOf(REVS), IDENTITY_MAPPER, new Date(), NO_FRI_FUNCTION);
        // The second run repeats the same source and keys. It must find the existing rows rather
        // than insert new ones, so it returns the same three ids.
        final List<Integer> secondRunIds = CrucibleRevisionCreator.createRevisionsInSeparateTransaction(
                "source", ImmutableSet.copyOf(REVS), IDENTITY_MAPPER, new Date(), NO_FRI_FUNCTION);

        // contains checks order, so the first run's ids must come back as 1, 2, 3. The second run
        // is checked only with containsInAnyOrder, so any order of the same ids passes.
        assertThat(firstRunIds, contains (1, 2, 3));
        assertThat(secondRunIds, containsInAnyOrder(1, 2, 3));
    }

    @Test
    public void testFindStoredPath_shouldNotFetchPathsOneByOne() {
        // given
        createRevisionsInSeparateTransaction("source", ImmutableSet.copyOf(REVS), IDENTITY_MAPPER, new Date(), NO_FRI_FUNCTION);

        // The revisions and their paths were committed by the call above; this session is used
        // only to read them back.
        final Session session = HibernateUtil.currentSession();

        // operate on a clean slate
        session.getSessionFactory().getStatistics().clear();
        // Statistics are cleared and entity regions evicted so the counts below reflect only
        // findStoredPaths, and the second-level cache cannot answer from entries left by the
        // creation step.
        session.getSessionFactory().getCache().evictEntityRegions();

        // when
        final List<String> pathsToFind = REVS.stream().map(RevInfoKey::getPathAsString).collect(Collectors.toList());
        // Looks up all three paths in one call and returns a map keyed by path string.
        final Map<String, StoredPath> storedPaths = findStoredPaths(session, pathsToFind);

        // then
        final EntityStatistics storedPathStats = session.getSessionFactory()
                .getStatistics()
                .getEntityStatistics(StoredPath.class.getName());

        // We don't want to fetch path to cache. We always want to try to LOAD from cache / DB,
        // so that if there's a miss in the second level cache it'll still get the value from the db
        assertThat("Shouldn't fetch stored paths one-by-one", storedPathStats.getFetchCount(), equalTo(0L));
        // A load count of 3 means one load per path in REVS; together with a fetch count of 0 it
        // shows the paths were loaded, not fetched one at a time.
        assertThat("Should see stored paths as loaded", storedPathStats.getLoadCount(), equalTo(3L));

        // One map entry per REVS element shows every path was found.
        assertThat("Should actually return the path", storedPaths.entrySet(), hasSize(REVS.size()));
    }


    @Test
    public void testCreateRevisionsInSeparateTransaction_shouldUseExistingPaths() {

        // given
        // add an existing path
        final Session session = HibernateUtil.currentSession();
        // The path is created and committed in its own transaction before any revisions exist.
        HibernateUtil.beginTransaction();
        // Creates the StoredPath for "/file", the third REVS key, and keeps it so its id can be
        // checked later.
        final StoredPath existingPath = createPathIfNotFound(session, REVS.get(2).getPathAsString());
        HibernateUtil.commitTransaction();
        // The session is closed after the commit, so the creation step below starts without this
        // session.
        HibernateUtil.closeSession();

        // when
        createRevisionsInSeparateTransaction("source", ImmutableSet.copyOf(REVS), IDENTITY_MAPPER, new Date(), NO_FRI_FUNCTION);
        // Three paths in total (not four) means the creator reused the "/file" row instead of
        // inserting a duplicate.
        final List<StoredPath> paths = getStoredPaths();

        // then
        assertThat(paths, hasSize(REVS.size()));

        final List<Integer> pathIds = paths.stream().map(StoredPath::getId).collect(Collectors.toList());
        // The pre-existing row's id must be among the stored ids, confirming reuse rather than a
        // replacement row.
        assertThat(pathIds, hasItem(existingPath.getId()));
    }

    /**
     * Reads every StoredPath row with an HQL query in the current session, then closes that
     * session before returning the list.
     */
    private List<StoredPath> getStoredPaths() {
        final Session session = HibernateUtil.currentSession();
        final List<StoredPath> paths = session.createQuery("from StoredPath").list();
        HibernateUtil.closeSession();
        return paths;
    }

    @Test
    public void testCreateRevisionsInSeparateTransaction_shouldInsertPathsOnlyOnce() {

        // Three revisions of the same path "file" must share a single StoredPath row.
        createRevisionsInSeparateTransaction("source", ImmutableSet.of(
                new RevInfoKey(new RevisionKey("file", "1")),
                new RevInfoKey(new RevisionKey("file", "2")),
                new RevInfoKey(new RevisionKey("file", "3"))
        ), IDENTITY_MAPPER, new Date(), NO_FRI_FUNCTION);

        final List<StoredPath> storedPaths = getStoredPaths();
        assertThat(storedPaths, hasSize(1));

        // The one row holds the path string exactly as given in the keys.
        assertThat(storedPaths.get(0).getPath(), equalTo("file"));
    }

    @Test
    public void testFindRevisions_shouldReturnSpecificRevisions() {

        // Repository "source" gets 23 revisions over four paths: 9 for "file", 4 for "config.xml",
        // 6 for "Main.java" and 4 for "background.jpg".
        createRevisionsInSeparateTransaction("source", ImmutableSet.of(
                        new RevInfoKey(new RevisionKey("file", "1")),
                        new RevInfoKey(new RevisionKey("file", "2")),
                        new RevInfoKey(new RevisionKey("file", "3")),
                        new RevInfoKey(new RevisionKey("file", "4")),
                        new RevInfoKey(new RevisionKey("file", "5")),
                        new RevInfoKey(new RevisionKey("file", "6")),
                        new RevInfoKey(new RevisionKey("file", "7")),
                        new RevInfoKey(new RevisionKey("file", "8")),
                        new RevInfoKey(new RevisionKey("file", "9")),
                        new RevInfoKey(new RevisionKey("config.xml", "3")),
                        new RevInfoKey(new RevisionKey("config.xml", "5")),
                        new RevInfoKey(new RevisionKey("config.xml", "12")),
                        new RevInfoKey(new RevisionKey("config.xml", "23")),
                        new RevInfoKey(new RevisionKey("src/com/atlassian/Main.java", "5")),
                        new RevInfoKey(new RevisionKey("src/com/atlassian/Main.java", "9")),
                        new RevInfoKey(new RevisionKey("src/com/atlassian/Main.java", "10")),
                        new RevInfoKey(new RevisionKey("src/com/atlassian/Main.java", "100")),
                        new RevInfoKey(new RevisionKey("src/com/atlassian/Main.java", "101")),
                        new RevInfoKey(new RevisionKey("src/com/atlassian/Main.java", "102")),
                        new RevInfoKey(new RevisionKey("resources/background.jpg", "5")),
                        new RevInfoKey(new RevisionKey("resources/background.jpg", "8")),
                        new RevInfoKey(new RevisionKey("resources/background.jpg", "64")),
                        new RevInfoKey(new RevisionKey("resources/background.jpg", "96"))
                ), IDENTITY_MAPPER, new Date(), NO_FRI_FUNCTION);

        // Repository "next_repo" gets 11 revisions. Several keys overlap with "source", such as
        // "file" revisions 1, 3, 4, 5 and 9 and "config.xml" 23, so a lookup matching only path
        // and revision would return extra rows.
        createRevisionsInSeparateTransaction("next_repo", ImmutableSet.of(
                new RevInfoKey(new RevisionKey("file", "1")),
                new RevInfoKey(new RevisionKey("file", "3")),
                new RevInfoKey(new RevisionKey("file", "4")),
                new RevInfoKey(new RevisionKey("file", "5")),
                new RevInfoKey(new RevisionKey("file", "9")),
                new RevInfoKey(new RevisionKey("config.xml", "21")),
                new RevInfoKey(new RevisionKey("config.xml", "22")),
                new RevInfoKey(new RevisionKey("config.xml", "23")),
                new RevInfoKey(new RevisionKey("maven.properties", "11")),
                new RevInfoKey(new RevisionKey("maven.properties", "15")),
                new RevInfoKey(new RevisionKey("maven.properties", "16"))
                ), IDENTITY_MAPPER, new Date(), NO_FRI_FUNCTION);

        // when
        final Session session = HibernateUtil.currentSession();
        // findRevisions runs inside an explicit transaction, which is committed and the session
        // closed right after.
        HibernateUtil.beginTransaction();
        // Six keys, all created under "source". "file" 5 and "config.xml" 23 also exist in
        // "next_repo", and "file" 7 exists only in "source".
        final Set<RevInfoKey> expectedRevInfoKeys = ImmutableSet.of(
                new RevInfoKey(new RevisionKey("file", "5")),
                new RevInfoKey(new RevisionKey("file", "7")),
                new RevInfoKey(new RevisionKey("config.xml", "23")),
                new RevInfoKey(new RevisionKey("src/com/atlassian/Main.java", "100")),
                new RevInfoKey(new RevisionKey("src/com/atlassian/Main.java", "101")),
                new RevInfoKey(new RevisionKey("src/com/atlassian/Main.java", "102"))
        );
        // Without filtering by source name, the two overlapping keys would add two "next_repo"
        // rows, giving 8 results instead of 6.
        final List<CrucibleRevision> revisions = findRevisions(session, "source", expectedRevInfoKeys);
        HibernateUtil.commitTransaction();
        HibernateUtil.closeSession();

        // then
        assertThat(revisions, hasSize(expectedRevInfoKeys.size()));

        // Every returned revision must belong to "source", ruling out the matching "next_repo"
        // rows.
        revisions.forEach(revision -> assertThat(revision.getSourceName(), is("source")));

        final List<RevInfoKey> revInfoKeys = revisions.stream().map(CrucibleRevision::getRevInfoKey).collect(Collectors.toList());
        // The returned keys must be exactly the requested set, in any order.
        assertThat(revInfoKeys, containsInAnyOrder(expectedRevInfoKeys.toArray(new RevInfoKey[0])));
    }

    @Test
    public void testFindStoredPaths() {
        // given
        final Session session = HibernateUtil.currentSession();
        // Creates paths only for REVS indexes 2 and 0; "/java.java" (index 1) is never stored.
        HibernateUtil.beginTransaction();
        createPathIfNotFound(session, REVS.get(2).getPathAsString());
        createPathIfNotFound(session, REVS.get(0).getPathAsString());
        HibernateUtil.commitTransaction();

        // when
        final List<String> pathsToFind = REVS.stream().map(RevInfoKey::getPathAsString).collect(Collectors.toList());
        // All three paths are requested; the missing one must simply be absent from the map.
        final Map<String, StoredPath> storedPaths = findStoredPaths(session, pathsToFind);

        // then
        assertThat(storedPaths, allOf(hasKey(REVS.get(0).getPathAsString()), hasKey(REVS.get(2).getPathAsString())));
        // Exactly two entries shows the path that was never created gets no key at all.
        assertThat(storedPaths.entrySet(), hasSize(2));
    }

    @After
    public void tearDown() throws Exception {
        // The current session is closed before the database it points at is destroyed.
        HibernateUtil.closeSession();
        modelUtils.destroyDB();
    }
}
