/*
 * Tests a change-set data access object against a real database file in a temporary location. Each
 * test gets a fresh database from setup, with a string table shared with a branch DAO, and
 * teardown closes and removes it. The file-revision DAO is a strict EasyMock mock that only
 * expects repository-name calls, so any other call to it fails the test at once. The tests cover
 * store/load round trips, lazy loading of file revisions, branch ancestry marks, global and
 * per-branch ordering walked both ways, next/previous navigation, parent graphs with unstored
 * nodes, branch head moves, tips, and concurrent author listing.
 */
package com.evbevex.fisheye.rep.impl;

import com.atlassian.fisheye.StoppableVisitor;
import com.atlassian.fisheye.db.CommonBranchDAO;
import com.atlassian.fisheye.db.FileRevisionDAO;
import com.evbevex.fisheye.LicenseEnforcer;
import com.evbevex.fisheye.LicensePolicyException;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.rep.Branch;
import com.evbevex.fisheye.rep.BranchState;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.ChangeSetImpl;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryStatus;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.infinitydb.Cu;
import com.infinitydb.ItemSpace;

import it.unimi.dsi.fastutil.longs.LongList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import junit.framework.TestCase;

import org.easymock.EasyMock;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static com.evbevex.fisheye.rep.ChangeSetIndexingState.COMPLETE;
import static com.evbevex.fisheye.rep.impl.CommonSchema.E_AUTHOR_TO_REVID;
import static com.google.common.collect.ImmutableList.of;
import static java.util.Collections.singleton;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.empty;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class CommonChangeSetDAOTest {

    /**
     * The same name is given to the DAO's RepositoryStatus and returned by the mock's getRepName,
     * so a loaded changeset must report it whichever source it uses.
     */
    private static final String REPO_NAME = "testrepo";

    /**
     * Path reserved by createTempFile in setup; teardown deletes it, or marks it for deletion on
     * exit if that fails.
     */
    private File dbFile;
    private InfinityDbHandle dbHandle;
    /**
     * Typed against the abstract DAO, but setup always assigns a MyChangeSetDAO.
     */
    private CommonChangeSetDAO<FileRevision, MyChangeSet, CommonStringTables> csDAO;
    /**
     * Strict mock: a call to any method without an expectation throws, so tests that must not
     * touch file revisions need no extra checks.
     */
    private FileRevisionDAO<FileRevision> fileRevDAOMock;
    private LicenseEnforcer dummyLm = new NullLicenseEnforcer();
    /**
     * Built on the same handle and string tables as csDAO, so branches it stores refer to the same
     * changeset ids. The warp tests need this because they store the old branch here.
     */
    private CommonBranchDAO branchDAO;

    /**
     * Minimal concrete changeset used by the tests. compareSecondarySort always returns 0, so it
     * never breaks ties between changesets, and getReviewIds returns null.
     */
    private static class MyChangeSet extends ChangeSetImpl<FileRevision> {

        /**
         * No-argument constructor; the tests build changesets only through the constructor below.
         */
        protected MyChangeSet() {
        }

        public MyChangeSet(String csid, ChangeSetDAO<FileRevision, MyChangeSet> csDAO, FileRevisionDAO<FileRevision> dao) {
            super(csid, csDAO, dao);
        }

        public int compareSecondarySort(final ChangeSet bound) {
            return 0;
        }

        @Override
        public Set<Integer> getReviewIds() throws DbException {
            return null;
        }

        /**
         * Returning the id keeps Hamcrest and JUnit failure messages readable when a changeset
         * shows up in a mismatch.
         */
        @Override
        public String toString() {
            return getId();
        }
    }

    /**
     * Concrete DAO whose only addition is the factory the base class needs to turn a stored id
     * into a MyChangeSet bound to this DAO.
     */
    private static class MyChangeSetDAO extends CommonChangeSetDAO<FileRevision, MyChangeSet, CommonStringTables> {

        public MyChangeSetDAO(final InfinityDbHandle dbh,
                              final CommonStringTables stringTables,
                              final FileRevisionDAO<FileRevision> fileRevDAO, LicenseEnforcer lm) {
            // Each instance gets its own RepositoryStatus under the shared test repository name.
            super(new RepositoryStatus(REPO_NAME), dbh, stringTables, fileRevDAO, lm);
        }

        @Override
        public MyChangeSet createChangeSet(final String csid) {
            // fileRevDAO is the field inherited from the base DAO, so loaded changesets reach the
            // same mock that setup passed in.
            return new MyChangeSet(csid, this, fileRevDAO);
        }

    }

    @Before
    public void setup() throws IOException {
        // createTempFile reserves a unique name by creating an empty file. Deleting it means the
        // handle is given a path with no file on it.
        this.dbFile = File.createTempFile("commoncstest", ".db");
        if (dbFile.exists()) dbFile.delete();
        this.dbHandle = new InfinityDbHandle(dbFile);

        // EasyMock.createMock gives a strict mock. Only getRepName is expected, any number of
        // times, and replay must come before the DAO uses it.
        fileRevDAOMock = EasyMock.createMock(FileRevisionDAO.class);
        EasyMock.expect(fileRevDAOMock.getRepName()).andReturn(REPO_NAME).anyTimes();
        EasyMock.replay(fileRevDAOMock);

        CommonStringTables stringTables;

        // A single string-table instance maps changeset and branch names to the numeric ids both
        // DAOs store. Separate instances on the same handle could disagree.
        stringTables = new CommonStringTables(dbHandle);
        this.csDAO = new MyChangeSetDAO(dbHandle, stringTables, fileRevDAOMock, dummyLm);
        this.branchDAO = new CommonBranchDAO(dbHandle, stringTables);
    }

    @After
    public void teardown() throws Exception {
        // The handle is closed before the delete because an open database may keep the file in
        // use. testWorksWithClosedDb has already closed it by the time this runs.
        this.dbHandle.close();
        // If the delete fails, deleteOnExit still removes the file when the JVM stops.
        if (!dbFile.delete()) {
            dbFile.deleteOnExit();
        }
    }

    /**
     * Stores two COMPLETE changesets, then removes the first entity directly instead of through
     * the DAO. The first id may still be listed under COMPLETE, and the assertion requires
     * getChangeSetsInState to yield only the second.
     */
    @Test
    public void testChangeSetsInStateShouldSkipNullObjects() throws Exception {
        final String csIdNull = "changeset-id";
        final String csIdNotNull = "changeset-not-null-id";
        final MyChangeSet csNull = createChangeSet("changeset-id", "author", "comment", new GregorianCalendar(2010, Calendar.AUGUST, 12));
        // The changeset is stored first so setIndexingState has an existing entity to attach the
        // state to.
        csDAO.store(csNull);
        csDAO.setIndexingState("changeset-id", COMPLETE);

        final MyChangeSet csNotNull = createChangeSet("changeset-not-null-id", "author", "comment", new GregorianCalendar(2015, Calendar.APRIL, 9));
        csDAO.store(csNotNull);
        csDAO.setIndexingState("changeset-not-null-id", COMPLETE);

        // Deletion goes through the raw entity, so any index the DAO keeps beside it is left
        // untouched.
        removeChangeSet("changeset-id");

        final List<MyChangeSet> result = Lists.newArrayList(csDAO.getChangeSetsInState(COMPLETE));
        // Nulls are mapped to a placeholder instead of calling getId, so a null in the result
        // fails the containsInAnyOrder check with a readable message rather than a
        // NullPointerException.
        final Collection<String> resultIds = Collections2.transform(result, new Function<ChangeSet, String>() {
            @Override
            public String apply(ChangeSet changeSet) {
                return changeSet == null ? "NOT VALID CHANGESET" : changeSet.getId();
            }
        });

        assertThat("Given iterable should contains only not null changesets", resultIds, containsInAnyOrder(csIdNotNull));

    }

    /**
     * Deletes a changeset's whole entity by resolving its string id to the numeric database id
     * through the changeset-id string table, then calling deleteEntity on the DAO's entity view.
     */
    private void removeChangeSet(String csIdNull) throws IOException {
        final long csNullId = csDAO.stringTables.changeSetIdDB.find(csIdNull);

        csDAO.makeEav(csNullId).deleteEntity();
    }

    /**
     * Writes 1000 author entries straight into the database, then has 20 threads call
     * getAllAuthors at about the same moment. The first throwable any thread raises is reported as
     * a failure with its stack trace.
     */
    @Test
    public void testGetAllAuthorsConcurrently() throws Exception {
        final ItemSpace db = dbHandle.get();
        // One cursor is reused for every key. It is cleared after each insert so the next key
        // starts empty, and it is disposed once the loop ends.
        final Cu cu = Cu.alloc();
        final int AUTHOR_COUNT = 1000;
        for (long i = 0; i < AUTHOR_COUNT; ++i) {
            // Each key is the author-to-revision prefix followed by the author string twice. For
            // example, i = 7 writes the components "auth7" and "auth7".
            cu.append(E_AUTHOR_TO_REVID);
            final String authString = "auth" + i;
            cu.append(authString);
            cu.append(authString);
            db.insert(cu);
            cu.clear();
        }
        Cu.dispose(cu);

        final int THREAD_COUNT = 20;
        final int WAIT_TIMEOUT = 15; //in seconds

        // start is counted down once per created thread. After the 20th thread is created the
        // count reaches zero and all waiting threads proceed together. The 15-second await bound
        // keeps a thread from hanging if the count never reaches zero.
        final CountDownLatch start = new CountDownLatch(THREAD_COUNT);
        // Each thread counts end down in finally, so the main thread is released even when
        // getAllAuthors throws.
        final CountDownLatch end = new CountDownLatch(THREAD_COUNT);

        // compareAndSet from null keeps only the first failure. Later failures from other threads
        // are dropped.
        final AtomicReference<Throwable> exception = new AtomicReference<Throwable>(null);

        for (int i = 0; i < THREAD_COUNT; i++) {
            new Thread(() -> {
                try {
                    start.await(WAIT_TIMEOUT, TimeUnit.SECONDS);
                    csDAO.getAllAuthors();
                } catch (Throwable e) {
                    exception.compareAndSet(null, e);
                } finally {
                    end.countDown();
                }
            }).start();
            start.countDown();
        }

        // The main thread waits at most 15 seconds. It then checks only failures recorded by that
        // time.
        end.await(WAIT_TIMEOUT, TimeUnit.SECONDS);

        final Throwable foundThrowable = exception.get();
        if (foundThrowable != null) {
            // fail takes only a message, so the thread's exception and each stack frame are
            // written into the text to show where the worker failed.
            final StringBuilder stacktrace = new StringBuilder().append("error executing CommonChangeSetDAO.getAllAuthors() : ").append(foundThrowable.toString()).append(" : ");
            for (StackTraceElement stackTraceElement : foundThrowable.getStackTrace()) {
                stacktrace.append("\n\tat ").append(stackTraceElement.toString());
            }
            fail(stacktrace.append("\nFound error at:").toString());
        }
    }

    /**
     * Round-trips a changeset with two branches and no file revisions. Author, comment, date,
     * branch list and repository name must survive store and load without touching the mock.
     */
    @Test
    public void testStoreAndLoadNoFileRevisions() throws Exception {
        // store a changeset (w/o modified file revs)
        final MyChangeSet cs = createChangeSet("changeset-id", "author", "comment", new GregorianCalendar(2010, Calendar.AUGUST, 12));
        cs.setBranches(Arrays.asList("branch1", "branch2"));
        csDAO.store(cs);

        final MyChangeSet loadedCs = csDAO.load(cs.getId());

        assertEquals(cs.getAuthor(), loadedCs.getAuthor());
        assertEquals(cs.getComment(), loadedCs.getComment());
        assertEquals(cs.getDate(), loadedCs.getDate());
        assertEquals(cs.getBranches(), loadedCs.getBranches());
        // getRepName is the only mock call allowed by setup, so the repository name is the one
        // thing the changeset may learn from the mock.
        assertEquals(REPO_NAME, loadedCs.getRepName());

        // make sure we didn't call on the fileRevDAO
        EasyMock.verify(fileRevDAOMock);
    }

    /**
     * Expects loading file revisions to visit the changeset's revisions through the file-revision
     * DAO exactly once, however many times getFileRevisions is called.
     */
    @Test
    public void testLazyLoadFileRevisions() throws Exception {
        // store a changeset (w/o modified file revs)
        final MyChangeSet cs = createChangeSet("changeset-id", "author", "comment", new GregorianCalendar(2010, Calendar.AUGUST, 12));
        cs.setBranches(Arrays.asList("branch1", "branch2"));

        // expect a call to our mock to load filerevs
        EasyMock.reset(fileRevDAOMock);
        // The expectation matches this changeset's id with any visitor. The mock visits nothing,
        // so the list can only be empty, and assertNotNull checks that it is not null.
        fileRevDAOMock.visitChangeSetRevisions(EasyMock.eq(cs.getId()), EasyMock.<StoppableVisitor>anyObject());
        // once() together with the strict mock makes the second getFileRevisions call fail unless
        // the first result was kept on the changeset.
        EasyMock.expectLastCall().once();
        EasyMock.replay(fileRevDAOMock);

        csDAO.store(cs);

        final MyChangeSet loadedCs = csDAO.load(cs.getId());

        final List<FileRevision> revisions = loadedCs.getFileRevisions();
        final List<FileRevision> secondLoad = loadedCs.getFileRevisions();
        assertNotNull(revisions);
        assertNotNull(secondLoad);

        //make sure we called into our mock
        EasyMock.verify(fileRevDAOMock);
    }

    /**
     * Checks branch ancestry marks from both sides: a loaded changeset's branch set and a branch's
     * list of changesets. Single unmarks and whole-branch unmarks must each remove only the br1
     * marks, leaving cs2's br2 mark in place.
     */
    @Test
    public void testBranchManagement() throws DbException, LicensePolicyException {
        final MyChangeSet cs1 = createChangeSet("cs1", "jack", "Comment 1", new GregorianCalendar(2011, Calendar.APRIL, 6));
        final MyChangeSet cs2 = createChangeSet("cs2", "jack", "Comment 2", new GregorianCalendar(2011, Calendar.APRIL, 7));
        final MyChangeSet cs3 = createChangeSet("cs3", "jack", "Comment 3", new GregorianCalendar(2011, Calendar.APRIL, 8));

        csDAO.store(cs1);
        csDAO.store(cs2);
        csDAO.store(cs3);

        // A changeset stored without setBranches reports an empty list rather than null.
        assertTrue("cs1 should have no branch", csDAO.load("cs1").getBranches().isEmpty());

        /*
         * cs1 -> br1
         * cs2 -> br1, br2
         * cs3 -> br1
         */
        csDAO.markAsAncestorOfBranch("cs1", "br1");
        csDAO.markAsAncestorOfBranch("cs2", "br1");
        csDAO.markAsAncestorOfBranch("cs2", "br2");
        csDAO.markAsAncestorOfBranch("cs3", "br1");
        assertTrue("cs1 should have branch br1", csDAO.load("cs1").getBranchesContributedTo().equals(singleton("br1")));
        assertTrue("cs3 should have branch br1", csDAO.load("cs3").getBranchesContributedTo().equals(singleton("br1")));
        Set<String> branchSet = new HashSet<>();
        branchSet.addAll(Arrays.asList("br1", "br2"));
        assertTrue("cs2 should have branch br1", csDAO.load("cs2").getBranchesContributedTo().equals(branchSet));

        // Marks were made in id order, and the dates also rise from cs1 to cs3. The branch listing
        // must follow that order.
        ListIterator<MyChangeSet> iterator = csDAO.getChangeSetsInAncestryOfBranch("br1").iterator();
        assertEquals("cs1 on branch not where expected", "cs1", iterator.next().getId());
        assertEquals("cs2 on branch not where expected", "cs2", iterator.next().getId());
        assertEquals("cs3 on branch not where expected", "cs3", iterator.next().getId());
        assertFalse("Unexpected changeset element on br1", iterator.hasNext());

        /*
         * cs1 -> br1
         * cs3 -> br1
         */
        csDAO.unmarkAsAncestorOfBranch("cs2", "br1");
        iterator = csDAO.getChangeSetsInAncestryOfBranch("br1").iterator();
        assertEquals("cs1 on branch not where expected", "cs1", iterator.next().getId());
        assertEquals("cs3 on branch not where expected", "cs3", iterator.next().getId());
        assertFalse("Unexpected changeset element on br1", iterator.hasNext());
        assertTrue("cs1 should have branch br1", csDAO.load("cs1").getBranchesContributedTo().equals(singleton("br1")));
        assertTrue("cs2 should not have branch br1", csDAO.load("cs2").getBranchesContributedTo().equals(singleton("br2")));
        assertTrue("cs3 should have branch br1", csDAO.load("cs3").getBranchesContributedTo().equals(singleton("br1")));

        /*
         * No changesets remain
         */
        csDAO.unmarkAllAsAncestorOfBranch("br1");
        iterator = csDAO.getChangeSetsInAncestryOfBranch("br1").iterator();
        assertFalse("Unexpected changeset element on br1", iterator.hasNext());
        assertTrue("cs1 should not have branch br1", csDAO.load("cs1").getBranchesContributedTo().isEmpty());
        assertTrue("cs2 should not have branch br1", csDAO.load("cs2").getBranchesContributedTo().equals(singleton("br2")));
        assertTrue("cs3 should not have branch br1", csDAO.load("cs3").getBranchesContributedTo().isEmpty());
    }

    /**
     * Builds an unstored changeset bound to csDAO and the mock. The date is stored as epoch
     * milliseconds of the calendar, which is set in the JVM's default time zone.
     */
    private MyChangeSet createChangeSet(String id, String author, String comment, GregorianCalendar cal) {
        MyChangeSet cs = new MyChangeSet(id, csDAO, fileRevDAOMock);
        cs.setAuthor(author);
        cs.setComment(comment);
        cs.setDate(cal.getTimeInMillis());
        return cs;
    }

    /**
     * Builds a changeset with a fixed author, comment and date and the given parent ids. With no
     * varargs it has an empty parent list, as testMarkChangesetBranche uses it.
     */
    private MyChangeSet createChangeSet(String id, String... parents) {
        final MyChangeSet cs = createChangeSet(id, "author", "comment", new GregorianCalendar(2010, Calendar.AUGUST, 1));
        cs.setParents(Arrays.asList(parents));
        return cs;
    }

    /**
     * getChangeSetIds must return exactly the two stored ids. Only membership is checked, not
     * order.
     */
    @Test
    public void testGetCommitList() throws DbException, LicensePolicyException {
        final MyChangeSet cs1 = createChangeSet("cs1", "testuser", "first change", new GregorianCalendar(2010, Calendar.AUGUST, 1));
        final MyChangeSet cs2 = createChangeSet("cs2", "testuser", "second change", new GregorianCalendar(2010, Calendar.AUGUST, 2));

        csDAO.store(cs1);
        csDAO.store(cs2);
        // get the changeset ids
        List<String> commitIds = csDAO.getChangeSetIds();
        assertEquals(2, commitIds.size());
        assertTrue(commitIds.contains("cs1"));
        assertTrue(commitIds.contains("cs2"));

        // make sure we didn't call on the fileRevDAO
        EasyMock.verify(fileRevDAOMock);
    }


    /**
     * Closes the handle right after storing, then expects load of the stored changeset to return
     * it. Teardown closes the handle a second time afterwards.
     */
    @Test
    public void testWorksWithClosedDb() throws DbException, LicensePolicyException, IOException {
        final MyChangeSet cs1 = createChangeSet("cs1", "testuser", "first change", new GregorianCalendar(2010, Calendar.AUGUST, 1));

        csDAO.store(cs1);

        dbHandle.close();

        final MyChangeSet loaded = csDAO.load("cs1");
        assertEquals(loaded.getId(), cs1.getId());
    }

    /**
     * cs2 is dated a month before cs1 but is its child. The global order cs1, cs2, cs3 shows that
     * parent links come before dates.
     */
    @Test
    public void testChangesetOrderingOnABranch() throws DbException, LicensePolicyException {
        final MyChangeSet cs1 = createChangeSet("cs1", "testuser", "first change", new GregorianCalendar(2010, Calendar.AUGUST, 1));
        final MyChangeSet cs2 = createChangeSet("cs2", "testuser", "second change", new GregorianCalendar(2010, Calendar.JULY, 1));
        final MyChangeSet cs3 = createChangeSet("cs3", "testuser", "third change", new GregorianCalendar(2010, Calendar.AUGUST, 3));

        // cs1 -> cs2 -> cs3 on branch trunk
        cs1.setBranch("trunk");
        cs2.setBranch("trunk");
        cs3.setBranch("trunk");

        cs2.setParents(Arrays.asList("cs1"));
        cs3.setParents(Arrays.asList("cs2"));

        csDAO.store(cs1);
        csDAO.store(cs2);
        csDAO.store(cs3);

        // check cs order
        Iterator<MyChangeSet> it = csDAO.getChangeSets().iterator();
        assertTrue(it.hasNext());
        assertEquals("cs1", it.next().getId());
        assertEquals("cs2", it.next().getId());
        assertEquals("cs3", it.next().getId());
        assertFalse(it.hasNext());

        // check cs order on branch trunk
        it = csDAO.getChangeSetsOnBranch("trunk", null).iterator();
        assertEquals("cs1", it.next().getId());
        assertEquals("cs2", it.next().getId());
        assertEquals("cs3", it.next().getId());
        assertFalse(it.hasNext());
    }

    /**
     * cs0 is dated latest but is the root, so it comes first. cs1 and cs2 each need only cs0, and
     * cs2, the earlier-dated, comes before cs1. cs3 merges both, so it comes last.
     */
    @Test
    public void testChangesetOrderingOnAParallelBranch() throws DbException, LicensePolicyException {
        final MyChangeSet cs0 = createChangeSet("cs0", "testuser", "initial", new GregorianCalendar(2010, Calendar.AUGUST, 2));
        final MyChangeSet cs1 = createChangeSet("cs1", "testuser", "first change", new GregorianCalendar(2010, Calendar.AUGUST, 1));
        final MyChangeSet cs2 = createChangeSet("cs2", "testuser", "second change", new GregorianCalendar(2010, Calendar.JULY, 1));
        final MyChangeSet cs3 = createChangeSet("cs3", "testuser", "third change", new GregorianCalendar(2010, Calendar.JUNE, 3));

        // ("trunk"), cs0 -> cs1 -> cs3
        // ("branchA"), cs0 -> cs2, merged into cs3
        cs0.setBranch("trunk");
        cs1.setBranch("trunk");
        cs2.setBranch("branchA");
        cs3.setBranch("trunk");

        cs1.setParents(Arrays.asList("cs0"));
        cs2.setParents(Arrays.asList("cs0"));
        cs3.setParents(Arrays.asList("cs1", "cs2"));

        csDAO.store(cs0);
        csDAO.store(cs1);
        csDAO.store(cs2);
        csDAO.store(cs3);

        //check cs order
        Iterator<MyChangeSet> it = csDAO.getChangeSets().iterator();
        assertTrue(it.hasNext());
        assertEquals("cs0", it.next().getId());
        assertEquals("cs2", it.next().getId());
        assertEquals("cs1", it.next().getId());
        assertEquals("cs3", it.next().getId());
        assertFalse(it.hasNext());

        // check cs order on branch trunk
        it = csDAO.getChangeSetsOnBranch("trunk", null).iterator();
        assertEquals("cs0", it.next().getId());
        assertEquals("cs1", it.next().getId());
        assertEquals("cs3", it.next().getId());
        assertFalse(it.hasNext());

        // check cs order on branch A
        it = csDAO.getChangeSetsOnBranch("branchA", null).iterator();
        assertEquals("cs2", it.next().getId());
        assertFalse(it.hasNext());
    }

    /**
     * With no parent links, cs1 to cs3 share a date one day earlier than cs0. compareSecondarySort
     * returns 0, so the order among the three equal dates must come from the order in which they
     * were stored.
     */
    @Test
    public void testChangeSetOrderingWithSameDates() throws DbException, LicensePolicyException {
        final MyChangeSet cs0 = createChangeSet("cs0", "testuser", "initial", new GregorianCalendar(2010, Calendar.AUGUST, 2));
        final MyChangeSet cs1 = createChangeSet("cs1", "testuser", "first change", new GregorianCalendar(2010, Calendar.AUGUST, 1));
        final MyChangeSet cs2 = createChangeSet("cs2", "testuser", "second change", new GregorianCalendar(2010, Calendar.AUGUST, 1));
        final MyChangeSet cs3 = createChangeSet("cs3", "testuser", "third change", new GregorianCalendar(2010, Calendar.AUGUST, 1));

        // all on "trunk"; cs1, cs2 and cs3 share the same date
        cs0.setBranch("trunk");
        cs1.setBranch("trunk");
        cs2.setBranch("trunk");
        cs3.setBranch("trunk");

        csDAO.store(cs0);
        csDAO.store(cs1);
        csDAO.store(cs2);
        csDAO.store(cs3);

        // changesets with the same date keep their store order, before the later cs0
        assertOrderForwards(csDAO.getChangeSets().iterator(), "cs1", "cs2", "cs3", "cs0");
    }

    /**
     * Same graph as the parallel-branch test. getChangeSets(start) must return a list iterator
     * positioned just before start, so going forward yields start and what follows, and going
     * backward yields what precedes start, nearest first. For example, from cs1, forward gives
     * cs1, cs3 and backward gives cs2, cs0.
     */
    @Test
    public void testGetChangeSetWithStartPosition() throws DbException, LicensePolicyException {
        final MyChangeSet cs0 = createChangeSet("cs0", "testuser", "initial", new GregorianCalendar(2010, Calendar.AUGUST, 2));
        final MyChangeSet cs1 = createChangeSet("cs1", "testuser", "first change", new GregorianCalendar(2010, Calendar.AUGUST, 1));
        final MyChangeSet cs2 = createChangeSet("cs2", "testuser", "second change", new GregorianCalendar(2010, Calendar.JULY, 1));
        final MyChangeSet cs3 = createChangeSet("cs3", "testuser", "third change", new GregorianCalendar(2010, Calendar.JUNE, 3));

        // ("trunk"), cs0 -> cs1 -> cs3
        // ("branchA"), cs0 -> cs2, merged into cs3
        cs0.setBranch("trunk");
        cs1.setBranch("trunk");
        cs2.setBranch("branchA");
        cs3.setBranch("trunk");

        cs1.setParents(Arrays.asList("cs0"));
        cs2.setParents(Arrays.asList("cs0"));
        cs3.setParents(Arrays.asList("cs1", "cs2"));

        csDAO.store(cs0);
        csDAO.store(cs1);
        csDAO.store(cs2);
        csDAO.store(cs3);

        //query without start position successfully
        assertOrderForwards(csDAO.getChangeSets().iterator(), "cs0", "cs2", "cs1", "cs3");
        //there is no entry before the beginning
        assertOrderBackwards(csDAO.getChangeSets().iterator());

        //query from start successfully
        assertOrderForwards(csDAO.getChangeSets(cs0).iterator(), "cs0", "cs2", "cs1", "cs3");
        //there is no entry before the start
        assertOrderBackwards(csDAO.getChangeSets(cs0).iterator());

        //query from cs2 successfully
        assertOrderForwards(csDAO.getChangeSets(cs2).iterator(), "cs2", "cs1", "cs3");
        assertOrderBackwards(csDAO.getChangeSets(cs2).iterator(), "cs0");

        //query from cs1 successfully
        assertOrderForwards(csDAO.getChangeSets(cs1).iterator(), "cs1", "cs3");
        assertOrderBackwards(csDAO.getChangeSets(cs1).iterator(), "cs2", "cs0");

        //query from cs3 successfully
        assertOrderForwards(csDAO.getChangeSets(cs3).iterator(), "cs3");
        assertOrderBackwards(csDAO.getChangeSets(cs3).iterator(), "cs1", "cs2", "cs0");
    }

    /**
     * getNextChangeSet and getPreviousChangeSet step through the same global order as
     * getChangeSets (cs0, cs2, cs1, cs3). The starting changeset is excluded, and null is returned
     * past either end.
     */
    @Test
    public void testGetNextAndPreviousChangeSet() throws DbException, LicensePolicyException {
        final MyChangeSet cs0 = createChangeSet("cs0", "testuser", "initial", new GregorianCalendar(2010, Calendar.AUGUST, 2));
        final MyChangeSet cs1 = createChangeSet("cs1", "testuser", "first change", new GregorianCalendar(2010, Calendar.AUGUST, 1));
        final MyChangeSet cs2 = createChangeSet("cs2", "testuser", "second change", new GregorianCalendar(2010, Calendar.JULY, 1));
        final MyChangeSet cs3 = createChangeSet("cs3", "testuser", "third change", new GregorianCalendar(2010, Calendar.JUNE, 3));

        // ("trunk"), cs0 -> cs1 -> cs3
        // ("branchA"), cs0 -> cs2, merged into cs3
        cs0.setBranch("trunk");
        cs1.setBranch("trunk");
        cs2.setBranch("branchA");
        cs3.setBranch("trunk");

        cs1.setParents(Arrays.asList("cs0"));
        cs2.setParents(Arrays.asList("cs0"));
        cs3.setParents(Arrays.asList("cs1", "cs2"));

        csDAO.store(cs0);
        csDAO.store(cs1);
        csDAO.store(cs2);
        csDAO.store(cs3);

        //query from cs0 successfully
        assertOrderNext(csDAO, cs0, "cs2", "cs1", "cs3");
        assertOrderPrevious(csDAO, cs0);

        //query from cs2 successfully
        assertOrderNext(csDAO, cs2, "cs1", "cs3");
        assertOrderPrevious(csDAO, cs2, "cs0");

        //query from cs1 successfully
        assertOrderNext(csDAO, cs1, "cs3");
        assertOrderPrevious(csDAO, cs1, "cs2", "cs0");

        //query from cs3 successfully
        assertOrderNext(csDAO, cs3);
        assertOrderPrevious(csDAO, cs3, "cs1", "cs2", "cs0");
    }

    /**
     * Builds and stores eight changesets, ids "0" to "7", dated one day apart in index order, so
     * date order equals index order and each parent is older than its child. 6 merges 4 and 5 on
     * B, and 7 merges 1 and 6 on A. The array is returned in index order, so cs[i] has id i.
     */
    private MyChangeSet[] initBranchMergeDataset() throws LicensePolicyException {
        final MyChangeSet[] cs = new MyChangeSet[]{
                createChangeSet("0", "testuser", "commit 0", new GregorianCalendar(2010, Calendar.AUGUST, 10)),
                createChangeSet("1", "testuser", "commit 1", new GregorianCalendar(2010, Calendar.AUGUST, 11)),
                createChangeSet("2", "testuser", "commit 2", new GregorianCalendar(2010, Calendar.AUGUST, 12)),
                createChangeSet("3", "testuser", "commit 3", new GregorianCalendar(2010, Calendar.AUGUST, 13)),
                createChangeSet("4", "testuser", "commit 4", new GregorianCalendar(2010, Calendar.AUGUST, 14)),
                createChangeSet("5", "testuser", "commit 5", new GregorianCalendar(2010, Calendar.AUGUST, 15)),
                createChangeSet("6", "testuser", "commit 6", new GregorianCalendar(2010, Calendar.AUGUST, 16)),
                createChangeSet("7", "testuser", "commit 7", new GregorianCalendar(2010, Calendar.AUGUST, 17))
        };
        /*
         * A: 0 -> 1 -> 7
         * B: 0 -> 2 -> 4 -> 6 -> 7
         * C: 0 -> 3 -> 5 -> 6
         */

        cs[0].setBranch("A");
        cs[1].setBranch("A");
        cs[2].setBranch("B");
        cs[3].setBranch("C");
        cs[4].setBranch("B");
        cs[5].setBranch("C");
        cs[6].setBranch("B");
        cs[7].setBranch("A");

        cs[1].setParents(Arrays.asList("0"));
        cs[2].setParents(Arrays.asList("0"));
        cs[3].setParents(Arrays.asList("0"));
        cs[4].setParents(Arrays.asList("2"));
        cs[5].setParents(Arrays.asList("3"));
        cs[6].setParents(Arrays.asList("4", "5"));
        cs[7].setParents(Arrays.asList("1", "6"));

        // Stored in index order, so each changeset's parents are already stored when it is stored.
        for (MyChangeSet c : cs) {
            csDAO.store(c);
        }

        return cs;
    }

    /**
     * The numbers are numeric database ids of the sparse graph, paired with names as the variables
     * state (B 1, D1 3, F 4, F1 6, G 8, H 9, H1 10, J 11). Each call must skip unstored parents
     * and return the nearest stored ancestors along each path. For F, it passes E, D and C to
     * reach B. For F1, it reaches D1 directly and B through D and C, and D1 must come first. For
     * J, it reaches H and H1 through I, and F1 through H2.
     */
    @Test
    public void testGetExistingParentDbIds() throws Exception {
        setupSparseChangesets();
        LongList parentsOfB = csDAO.getExistingParentDbIds(1);
        LongList parentsOfF = csDAO.getExistingParentDbIds(4);
        LongList parentsOfF1 = csDAO.getExistingParentDbIds(6);
        LongList parentsOfG = csDAO.getExistingParentDbIds(8);
        LongList parentsOfJ = csDAO.getExistingParentDbIds(11);
        // An id no changeset has gets an empty list rather than an exception.
        LongList parentsOfNonExistantDbId = csDAO.getExistingParentDbIds(999);


        // B's only parent A is unstored, and A's parent Z has no parents of its own, so nothing
        // stored is found.
        assertThat(parentsOfB, empty());
        assertThat(parentsOfF, contains(1L));
        assertThat(parentsOfF1, contains(3L, 1L));
        assertThat(parentsOfG, contains(4L));
        assertThat(parentsOfJ, contains(9L, 10L, 6L));
        assertThat(parentsOfNonExistantDbId, empty());

    }

    @Test
    public void shouldNotClearAncestorsOnBranchIfHeadMovesOverNotIndexedChangesets() throws Exception {
        setupSparseChangesets();
        Branch oldBranch = new Branch("branch", "F", BranchState.ACTIVE);
        csDAO.markAsAncestorOfBranch(oldBranch.getLatestChangeSetId(), oldBranch.getName());
        // The old branch is stored through the branch DAO so clearOnBranchesIfRefWarped can find
        // the branch's existing record.
        branchDAO.store(oldBranch, true);
        Branch newBranch = new Branch("branch", "J", BranchState.ACTIVE);

        Set<String> modifiedCsIds = csDAO.clearOnBranchesIfRefWarped(oldBranch, newBranch);

        Set<String> changesetsInBranch = ImmutableSet.copyOf(
                Iterables.transform(csDAO.getChangeSetsInAncestryOfBranch("branch"), ChangeSet::getId));
        assertThat(modifiedCsIds, empty());
        assertThat(changesetsInBranch, contains("F"));
    }

    /**
     * The head moves from F back to B, which is an ancestor of F and not a descendant. The mark on
     * F must be cleared, F must be reported as modified, and the branch must have no changesets
     * left.
     */
    @Test
    public void shouldClearAncestorsOnBranchIfHeadMovesToANonDescendantChangeset() throws Exception {
        setupSparseChangesets();
        Branch oldBranch = new Branch("branch", "F", BranchState.ACTIVE);
        csDAO.markAsAncestorOfBranch(oldBranch.getLatestChangeSetId(), oldBranch.getName());
        branchDAO.store(oldBranch, true);
        Branch newBranch = new Branch("branch", "B", BranchState.ACTIVE);

        Set<String> modifiedCsIds = csDAO.clearOnBranchesIfRefWarped(oldBranch, newBranch);

        Set<String> changesetsInBranch = ImmutableSet.copyOf(
                Iterables.transform(csDAO.getChangeSetsInAncestryOfBranch("branch"), ChangeSet::getId));
        assertThat(modifiedCsIds, contains("F"));
        assertThat(changesetsInBranch, empty());
    }

    private void setupSparseChangesets() throws LicensePolicyException {
        // changesets only added to the parent graph are not indexed, stored ones are

        csDAO.updateParentGraph("A", of("Z"));

        // Stored changesets get their parents through setParents in the second createChangeSet
        // overload, so store must record them in the same graph that updateParentGraph writes to.
        csDAO.store(createChangeSet("B", "A"));

        csDAO.updateParentGraph("C", of("B"));
        csDAO.updateParentGraph("C1", of("B", "Z"));

        csDAO.updateParentGraph("D", of("C"));
        csDAO.store(createChangeSet("D1", "B"));

        csDAO.updateParentGraph("E", of("D"));
        csDAO.updateParentGraph("E1", of("D", "D1"));

        csDAO.store(createChangeSet("F", "E"));
        csDAO.store(createChangeSet("F1", "E1"));

        csDAO.store(createChangeSet("G", "F"));

        csDAO.store(createChangeSet("H", "G"));
        csDAO.store(createChangeSet("H1", "G"));
        csDAO.updateParentGraph("H2", of("F1"));

        csDAO.updateParentGraph("I", of("H", "H1", "H2"));

        csDAO.store(createChangeSet("J", "I"));
    }

    /**
     * updateChangesetBranches takes a changeset id, branches to add and branches to remove.
     * Traced: "1" gets A, B, D, then B is removed, leaving A and D. "2" gets C and B, then D is
     * added and C removed, leaving B and D. "3" keeps A and C. The same result must show both in
     * each changeset's branch set and in each branch's ancestry listing.
     */
    @Test
    public void testMarkChangesetBranche() throws Exception {
        MyChangeSet cs1 = createChangeSet("1");
        MyChangeSet cs2 = createChangeSet("2");
        MyChangeSet cs3 = createChangeSet("3");

        csDAO.store(cs1);
        csDAO.store(cs2);
        csDAO.store(cs3);

        // An empty Arrays.asList() means nothing is removed in this call.
        csDAO.updateChangesetBranches("1", Arrays.asList("A", "B", "D"), Arrays.asList());
        csDAO.updateChangesetBranches("2", Arrays.asList("C", "B"), Arrays.asList());
        csDAO.updateChangesetBranches("3", Arrays.asList("A", "C"), Arrays.asList());

        csDAO.updateChangesetBranches("2", Arrays.asList("D"), Arrays.asList("C"));
        csDAO.updateChangesetBranches("1", Arrays.asList(), Arrays.asList("B"));

        Set<String> cs1Branches = csDAO.<MyChangeSet>getChangeSet("1").getBranchesContributedTo();
        Set<String> cs2Branches = csDAO.<MyChangeSet>getChangeSet("2").getBranchesContributedTo();
        Set<String> cs3Branches = csDAO.<MyChangeSet>getChangeSet("3").getBranchesContributedTo();


        List<String> onA = ImmutableList.copyOf(
                Iterables.transform(csDAO.getChangeSetsInAncestryOfBranch("A"), ChangeSet::getId));
        List<String> onB = ImmutableList.copyOf(
                Iterables.transform(csDAO.getChangeSetsInAncestryOfBranch("B"), ChangeSet::getId));
        List<String> onC = ImmutableList.copyOf(
                Iterables.transform(csDAO.getChangeSetsInAncestryOfBranch("C"), ChangeSet::getId));
        List<String> onD = ImmutableList.copyOf(
                Iterables.transform(csDAO.getChangeSetsInAncestryOfBranch("D"), ChangeSet::getId));

        assertThat(cs1Branches, containsInAnyOrder("A", "D"));
        assertThat(cs2Branches, containsInAnyOrder("B", "D"));
        assertThat(cs3Branches, containsInAnyOrder("A", "C"));

        assertThat(onA, containsInAnyOrder("1", "3"));
        assertThat(onB, containsInAnyOrder("2"));
        assertThat(onC, containsInAnyOrder("3"));
        assertThat(onD, containsInAnyOrder("1", "2"));
    }

    /**
     * Checks each changeset's next cross-branch commits in the merge dataset, then inserts "8" on
     * a new branch D with parent 1, dated between 2 and 3. Only 2's set gains 8, 8's own set is 3,
     * 4, 7, and the global order places 8 right after 2 and right before 3.
     */
    @Test
    public void testNextCrossBranchCommitsMidInsertion() throws Exception {
        final MyChangeSet[] changeSets = initBranchMergeDataset();
        assertNextCrossBranchCommits(csDAO.getChangeSet(changeSets[0].getId()));
        assertNextCrossBranchCommits(csDAO.getChangeSet(changeSets[1].getId()), "2", "3");
        assertNextCrossBranchCommits(csDAO.getChangeSet(changeSets[2].getId()), "3", "7");
        assertNextCrossBranchCommits(csDAO.getChangeSet(changeSets[3].getId()), "4", "7");

        // The hour and minute fields put this changeset later on the same day as "2" but earlier
        // than "3".
        final MyChangeSet insertion = createChangeSet("8", "testuser", "commit 8", new GregorianCalendar(2010, Calendar.AUGUST, 12, 1, 1));
        insertion.setBranch("D");
        insertion.setParents(Arrays.asList("1"));
        csDAO.store(insertion);

        assertNextCrossBranchCommits(csDAO.getChangeSet(changeSets[0].getId()));
        assertNextCrossBranchCommits(csDAO.getChangeSet(changeSets[1].getId()), "2", "3");
        assertNextCrossBranchCommits(csDAO.getChangeSet(changeSets[2].getId()), "3", "7", "8");
        assertNextCrossBranchCommits(csDAO.getChangeSet(changeSets[3].getId()), "4", "7");
        assertEquals("inserted changeset has wrong position", ((MyChangeSet) csDAO.getNextChangeSet(insertion)).getId(), changeSets[3].getId());
        assertEquals("inserted changeset has wrong position", ((MyChangeSet) csDAO.getPreviousChangeSet(insertion)).getId(), changeSets[2].getId());

        assertNextCrossBranchCommits(csDAO.getChangeSet(insertion.getId()), "3", "4", "7");
    }

    /**
     * Checks the count and then each expected id's membership, so the result must equal the
     * expected ids as a set as long as none are repeated. With no expected ids, it requires an
     * empty result.
     */
    private void assertNextCrossBranchCommits(ChangeSet cs, String... expectedIds) {
        assertEquals(cs.getId() + " has wrong number of next cross branch commits", expectedIds.length, cs.getNextCrossBranchCommits().size());

        for (String expected : expectedIds) {
            assertTrue(cs.getId() + " has the wrong next branch commits", cs.getNextCrossBranchCommits().contains(expected));
        }
    }

    /**
     * When the start changeset is not on the branch, the iterator must sit at the point the start
     * occupies in the global order. For example, B from cs[3] gives 4, 6 forward and 2 backward,
     * and B from cs[7] gives nothing forward and 6, 4, 2 backward.
     */
    @Test
    public void testGetChangeSetWithBranchAndStartPosition() throws DbException, LicensePolicyException {

        final MyChangeSet cs[] = initBranchMergeDataset();

        // branch A
        assertOrderForwards(csDAO.getChangeSetsOnBranch("A", null).iterator(), "0", "1", "7");
        assertOrderBackwards(csDAO.getChangeSetsOnBranch("A", null).iterator());
        assertOrderForwards(csDAO.getChangeSetsOnBranch("A", cs[0]).iterator(), "0", "1", "7");
        assertOrderBackwards(csDAO.getChangeSetsOnBranch("A", cs[0]).iterator());
        assertOrderForwards(csDAO.getChangeSetsOnBranch("A", cs[1]).iterator(), "1", "7");
        assertOrderBackwards(csDAO.getChangeSetsOnBranch("A", cs[1]).iterator(), "0");
        assertOrderForwards(csDAO.getChangeSetsOnBranch("A", cs[7]).iterator(), "7");
        assertOrderBackwards(csDAO.getChangeSetsOnBranch("A", cs[7]).iterator(), "1", "0");
        // On A, starting from 5 leaves only 7 ahead, since 5 lies between 1 and 7 in the global
        // order.
        assertOrderForwards(csDAO.getChangeSetsOnBranch("A", cs[5]).iterator(), "7");               // 5 not in branch A
        assertOrderBackwards(csDAO.getChangeSetsOnBranch("A", cs[7]).iterator(), "1", "0");

        // branch B
        assertOrderForwards(csDAO.getChangeSetsOnBranch("B", null).iterator(), "2", "4", "6");
        assertOrderBackwards(csDAO.getChangeSetsOnBranch("B", null).iterator());
        // 0 comes before every changeset on B, so starting there yields the whole branch forward
        // and nothing backward.
        assertOrderForwards(csDAO.getChangeSetsOnBranch("B", cs[0]).iterator(), "2", "4", "6");
        assertOrderBackwards(csDAO.getChangeSetsOnBranch("B", cs[0]).iterator());
        assertOrderForwards(csDAO.getChangeSetsOnBranch("B", cs[2]).iterator(), "2", "4", "6");
        assertOrderBackwards(csDAO.getChangeSetsOnBranch("B", cs[2]).iterator());
        assertOrderForwards(csDAO.getChangeSetsOnBranch("B", cs[3]).iterator(), "4", "6");
        assertOrderBackwards(csDAO.getChangeSetsOnBranch("B", cs[3]).iterator(), "2");
        assertOrderForwards(csDAO.getChangeSetsOnBranch("B", cs[4]).iterator(), "4", "6");
        assertOrderBackwards(csDAO.getChangeSetsOnBranch("B", cs[4]).iterator(), "2");
        assertOrderForwards(csDAO.getChangeSetsOnBranch("B", cs[5]).iterator(), "6");               // 5 not in branch B
        assertOrderBackwards(csDAO.getChangeSetsOnBranch("B", cs[5]).iterator(), "4", "2");
        assertOrderForwards(csDAO.getChangeSetsOnBranch("B", cs[6]).iterator(), "6");
        assertOrderBackwards(csDAO.getChangeSetsOnBranch("B", cs[6]).iterator(), "4", "2");
        assertOrderForwards(csDAO.getChangeSetsOnBranch("B", cs[7]).iterator());    // 7 not in branch B
        assertOrderBackwards(csDAO.getChangeSetsOnBranch("B", cs[7]).iterator(), "6", "4", "2");

    }

    /**
     * For each set of branches, the expected tip is the latest changeset in the dataset's order
     * among those on any of the branches. {B, C} gives 6, since 6 comes after 5.
     */
    @Test
    public void testGetTip() throws LicensePolicyException {
        MyChangeSet cs[] = initBranchMergeDataset();
        assertTip(cs[7], "A");                    //normal case
        assertTip(cs[7], "A", "B");
        assertTip(cs[7], "A", "B", "C");
        assertTip(cs[6], "B");
        assertTip(cs[6], "B", "C");
        assertTip(cs[5], "C");
    }

    /**
     * The branch names go into a HashSet, so their order here does not matter.
     */
    private void assertTip(MyChangeSet expected, String... branches) {
        assertEquals(expected.getId(), csDAO.getTipChangeSet(Sets.newHashSet(branches)).getId());
    }

    /**
     * Drains the iterator forward from its current position and requires exactly the given ids in
     * that order. With no ids, it requires the iterator to be at its end.
     */
    private void assertOrderForwards(ListIterator<? extends ChangeSet> it, String... csIds) {
        List<String> actualIds = new ArrayList<>();
        while (it.hasNext()) {
            actualIds.add(it.next().getId());
        }
        TestCase.assertEquals(Arrays.asList(csIds), actualIds);
    }

    /**
     * Walks backward from the iterator's starting position, nearest first. A freshly returned
     * iterator has not moved, so this lists what lies before its start.
     */
    private void assertOrderBackwards(ListIterator<? extends ChangeSet> it, String... csIds) {
        List<String> actualIds = new ArrayList<>();
        while (it.hasPrevious()) {
            actualIds.add(it.previous().getId());
        }
        TestCase.assertEquals(Arrays.asList(csIds), actualIds);
    }

    /**
     * Follows getNextChangeSet until it returns null, matching each result against the next
     * expected id. The queue's remove throws if more changesets come than expected, and the final
     * isEmpty check catches any that never came. The csDAO parameter shadows the field of the same
     * name.
     */
    private void assertOrderNext(ChangeSetDAO<FileRevision, MyChangeSet> csDAO, ChangeSet cs0, String... csIds) {
        Queue<String> csQueue = new LinkedList<>(Arrays.asList(csIds));

        ChangeSet cs = cs0;
        for (cs = csDAO.getNextChangeSet(cs); cs != null; cs = csDAO.getNextChangeSet(cs)) {
            assertEquals(csQueue.remove(), cs.getId());
        }
        assertTrue(csQueue.isEmpty());
    }

    /**
     * Mirror of assertOrderNext using getPreviousChangeSet. Expected ids are listed nearest first,
     * moving back toward the start of the global order.
     */
    private void assertOrderPrevious(ChangeSetDAO<FileRevision, MyChangeSet> csDAO, ChangeSet cs0, String... csIds) {
        Queue<String> csQueue = new LinkedList<>(Arrays.asList(csIds));

        ChangeSet cs = cs0;
        for (cs = csDAO.getPreviousChangeSet(cs); cs != null; cs = csDAO.getPreviousChangeSet(cs)) {
            assertEquals(csQueue.remove(), cs.getId());
        }
        assertTrue(csQueue.isEmpty());
    }
}
