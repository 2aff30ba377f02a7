/*
 * Checks that creating revision records from several workers at once yields one stored path per
 * file and one revision per source, path and revision key. Each worker opens a transaction,
 * creates one revision and then a batch of three keys that includes it again, keeps the
 * transaction open until about ten seconds after it started, and then commits, so the transactions
 * of different workers overlap. The threaded test then expects exactly two stored paths and three
 * revisions, each linked to the right path id. A separate test checks that a directly created
 * revision can be found again by its key.
 */
package com.evbevex.crucible.model.managers;

import com.atlassian.fugue.Option;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.model.CrucibleRevision;
import com.evbevex.crucible.model.StoredPath;
import com.evbevex.crucible.revision.managers.CrucibleRevisionCreator;
import com.evbevex.crucible.revision.source.DisplayRevisionMapper;
import com.evbevex.crucible.spi.MultithreadedServiceTestBase;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.google.common.collect.ImmutableSet;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.junit.Assert;
import org.junit.Ignore;
import org.junit.Test;

public class CRUC1929CrucibleRevisionTest extends MultithreadedServiceTestBase {
    @Override
    public Worker getWorker() {
        // The worker body does all of its creation in one transaction and always closes its
        // session afterwards.
        return new Worker() {
            public void runImpl() throws Exception {
                // Identity mapping: the display form of a revision is the revision string itself,
                // so "1.2" shows as "1.2".
                DisplayRevisionMapper drm = new DisplayRevisionMapper() {
                    public String getDisplayRevision(String revision) {
                        return revision;
                    }
                };

                long t0 = System.currentTimeMillis();
                try {
                    HibernateUtil.beginTransaction();

                    // Experiment -- if create is called twice we get same result
                    log("creating cr...");
                    CrucibleRevision cr1 = FileRevisionManager.createRevision("cvs", "test/CleanSweeper.java", "1.1", "1.1", new Date());

                    // These three keys cover two files, and the first key repeats cr1, so the only
                    // distinct records are two paths and three revisions.
                    Set<RevInfoKey> revs = ImmutableSet.of(
                            new RevInfoKey(new Path("test/CleanSweeper.java"), "1.1"),
                            new RevInfoKey(new Path("test/CleanSweeper.java"), "1.2"),
                            new RevInfoKey(new Path("test/CleanSweeperTest.java"), "1.1"));

                    FileRevisionManager.createRevisions("cvs", revs, drm, new Date(), Option.none());

                    long t1 = System.currentTimeMillis();
                    // Pads the transaction out to ten seconds from t0. If the creates took 2,500
                    // ms, it sleeps 7,500 ms. Math.max keeps the delay at 0 when they took longer,
                    // because Thread.sleep rejects a negative value.
                    Thread.sleep(Math.max(0, 10000 - (t1 - t0)));
                    log("committing...");
                    HibernateUtil.commitTransaction();
                    // Reads cr1 after the commit; a null stored path here would throw
                    // NullPointerException.
                    log("cr " + cr1.getId() + " " + cr1.getSourceName() + " " + cr1.getStoredPath() + " " + cr1.getStoredPath().getId() + " " + cr1.getRevision());
                } finally {
                    // Runs even when a create or the commit throws.
                    HibernateUtil.closeSession();
                }
            }
        };
    }

    @Test
    @Ignore
    public void testEriksProblemNewPath() throws Exception {
        try {
            // Requires an empty start, because the later count of two stored paths would otherwise
            // include leftover rows.
            Assert.assertEquals(0, HibernateUtil.currentSession().createCriteria(StoredPath.class).list().size());
            subtestCreateRevisionInThreads();
        } finally {
            HibernateUtil.closeSession();
        }
    }

    private void subtestCreateRevisionInThreads() throws Exception {
        try {
            startWorkers();
            // Queries run after startWorkers returns, so the counts reflect whatever the workers
            // committed by then.
            List<StoredPath> allPaths = HibernateUtil.currentSession().createCriteria(StoredPath.class).list();

            System.out.println(allPaths);
            // Exactly one stored path per distinct file, however many workers created it.
            Assert.assertEquals(2, allPaths.size());

            StoredPath path1 = CrucibleRevisionCreator.findStoredPath(HibernateUtil.currentSession(), "test/CleanSweeper.java");
            StoredPath path2 = CrucibleRevisionCreator.findStoredPath(HibernateUtil.currentSession(), "test/CleanSweeperTest.java");

            Assert.assertNotNull(path1);
            Assert.assertNotNull(path2);

            List<CrucibleRevision> allRevs = HibernateUtil.currentSession().createCriteria(CrucibleRevision.class).list();
            System.out.println(allRevs);
            // Expects 1.1 and 1.2 of CleanSweeper.java plus 1.1 of CleanSweeperTest.java, with no
            // duplicates from overlapping workers.
            Assert.assertEquals(3, allRevs.size());

            CrucibleRevision rev1 = CrucibleRevisionCreator.findRevision(HibernateUtil.currentSession(), "cvs", "test/CleanSweeper.java", "1.1");
            CrucibleRevision rev2 = CrucibleRevisionCreator.findRevision(HibernateUtil.currentSession(), "cvs", "test/CleanSweeper.java", "1.2");
            CrucibleRevision rev3 = CrucibleRevisionCreator.findRevision(HibernateUtil.currentSession(), "cvs", "test/CleanSweeperTest.java", "1.1");

            Assert.assertNotNull(rev1);
            Assert.assertEquals("cvs", rev1.getSourceName());
            Assert.assertEquals("1.1", rev1.getRevision());
            Assert.assertEquals("test/CleanSweeper.java", rev1.getPath());
            // Both revisions of one file must point at the same stored path row, compared by id.
            Assert.assertEquals(path1.getId(), rev1.getStoredPath().getId());

            Assert.assertNotNull(rev2);
            Assert.assertEquals("cvs", rev2.getSourceName());
            Assert.assertEquals("1.2", rev2.getRevision());
            Assert.assertEquals("test/CleanSweeper.java", rev2.getPath());
            Assert.assertEquals(path1.getId(), rev2.getStoredPath().getId());

            Assert.assertNotNull(rev3);
            Assert.assertEquals("cvs", rev3.getSourceName());
            Assert.assertEquals("1.1", rev3.getRevision());
            Assert.assertEquals("test/CleanSweeperTest.java", rev3.getPath());
            Assert.assertEquals(path2.getId(), rev3.getStoredPath().getId());

        } finally {
            HibernateUtil.closeSession();
        }
    }


    @Test
    public void testRevisionAvailableByKey() {
        try {
            // Creates revision 1.2 directly in the current session, with "xxx" as the next
            // argument and null for the remaining optional ones.
            CrucibleRevision cr = CrucibleRevisionCreator.createRevision(HibernateUtil.currentSession(), "cvs", null, "test/CleanSweeper.java", "1.2", "xxx", new Date(), null, null);
            Assert.assertNotNull(cr);

            // Looks the revision up by source, path and revision in the same session.
            cr = CrucibleRevisionCreator.findRevision(HibernateUtil.currentSession(), "cvs", "test/CleanSweeper.java", "1.2");
            Assert.assertNotNull(cr);
        } finally {
            HibernateUtil.closeSession();
        }
    }
}
