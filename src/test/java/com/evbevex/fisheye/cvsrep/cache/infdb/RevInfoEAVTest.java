/*
 * Exercises RevInfoEAV directly on a database handle. Looking up the key for revision 1.1 gives -1
 * before the history is stored and the revision's ID after update and commit. Loading the key then
 * gives a CvsRevInfo whose ID, path, revision, author and comment match the parsed revision. The
 * test next checks that the revision starts with no changeset, and that updateChangeset followed
 * by commit makes getChangeSet return the parsed CvsCSID. setUp opens the handle and a
 * CommonStringTables on it, and tearDown closes the handle.
 */
package com.evbevex.fisheye.cvsrep.cache.infdb;

import com.evbevex.fisheye.FisheyeTestUtil;
import com.evbevex.fisheye.LicenseEnforcer;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cvsrep.RcsFileHistory;
import com.evbevex.fisheye.cvsrep.RcsRevisionInfo;
import com.evbevex.fisheye.cvsrep.cache.CvsCSID;
import com.evbevex.fisheye.cvsrep.cache.CvsRevInfo;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.rep.impl.CommonStringTables;
import com.evbevex.fisheye.rep.impl.NullLicenseEnforcer;

import java.io.File;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public final class RevInfoEAVTest {
    private InfinityDbHandle dbh;
    private CommonStringTables commonTables;
    /**
     * The same NullLicenseEnforcer instance goes into every RevInfoEAV these tests build.
     */
    private LicenseEnforcer lm = new NullLicenseEnforcer();

    @Before
    public void setUp() throws Exception {
        File f = FisheyeTestUtil.createTempDB("db");
        dbh = new InfinityDbHandle(f);
        commonTables = new CommonStringTables(dbh);
    }

    @After
    public void tearDown() throws Exception {
        dbh.close();
    }

    @Test
    public void testCRUD() throws Exception {
        RevInfoEAV eav = new RevInfoEAV(dbh, commonTables, true, lm);

        Path path = new Path("test/testfiles/simple/simple1.txt");
        RcsFileHistory hist = FisheyeTestUtil.parseTestRcsFile(path).getHistory();
        RcsRevisionInfo src = hist.getCvsRevision("1.1");
        RevInfoKey key = new RevInfoKey(path, "1.1");

        // -1 is the "not found" result of findRevID, expected here because nothing has been stored
        // yet.
        Assert.assertEquals(-1, eav.findRevID(key));
        eav.update(hist);
        dbh.commit();

        // The expected ID comes from the parsed revision after update has run, and findRevID must
        // now return that same number.
        int revid = src.getRevID();
        Assert.assertEquals(revid, eav.findRevID(key));

        CvsRevInfo ri = eav.load(key);
        Assert.assertNotNull(ri);
        Assert.assertEquals(ri.getRevID(), src.getRevID());
        Assert.assertEquals(ri.getPath(), src.getPath());
        Assert.assertEquals(ri.getRevision(), src.getRevision());
        Assert.assertEquals(ri.getAuthor(), src.getAuthor());
        Assert.assertEquals(ri.getComment(), src.getComment());

        // A stored revision has no changeset until updateChangeset is called, so the lookup gives
        // null.
        Assert.assertNull(eav.getChangeSet(revid));
        CvsCSID csid = CvsCSID.parse("main:user1:20041021120000");
        // The changeset goes in by passing the loaded CvsRevInfo, but it is read back by numeric
        // revision ID. The equality check therefore ties the two lookups together.
        eav.updateChangeset(ri, csid);
        dbh.commit();
        Assert.assertEquals(csid, eav.getChangeSet(revid));
    }

    @Test
    public void testChangesets() throws Exception {
        // Repeats the steps of testCRUD one for one, against a store freshly opened by setUp.
        RevInfoEAV eav = new RevInfoEAV(dbh, commonTables, true, lm);

        Path path = new Path("test/testfiles/simple/simple1.txt");
        RcsFileHistory hist = FisheyeTestUtil.parseTestRcsFile(path).getHistory();
        RcsRevisionInfo src = hist.getCvsRevision("1.1");
        RevInfoKey key = new RevInfoKey(path, "1.1");

        Assert.assertEquals(-1, eav.findRevID(key));
        eav.update(hist);
        dbh.commit();

        int revid = src.getRevID();
        Assert.assertEquals(revid, eav.findRevID(key));

        CvsRevInfo ri = eav.load(key);
        Assert.assertNotNull(ri);
        Assert.assertEquals(ri.getRevID(), src.getRevID());
        Assert.assertEquals(ri.getPath(), src.getPath());
        Assert.assertEquals(ri.getRevision(), src.getRevision());
        Assert.assertEquals(ri.getAuthor(), src.getAuthor());
        Assert.assertEquals(ri.getComment(), src.getComment());

        Assert.assertNull(eav.getChangeSet(revid));
        CvsCSID csid = CvsCSID.parse("main:user1:20041021120000");
        eav.updateChangeset(ri, csid);
        dbh.commit();
        Assert.assertEquals(csid, eav.getChangeSet(revid));
    }


}
