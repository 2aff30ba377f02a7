package com.evbevex.fisheye.web;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config.DB0EAV;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.rep.RevInfoKey;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * E-mail watches as WatchManager keeps them in data0.bin: added, found per user and per
 * repository, matched by path and wayback constraint, updated after a check, deleted.
 */
public class WatchEAVTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void watchIsStoredFoundMatchedUpdatedAndDeleted() throws Exception {
        File file = new File(tmp.getRoot(), "var/data/data0.bin");
        InfinityDbHandle db0 = DB0EAV.open(file);
        WatchEAV eav = new WatchEAV(db0.get());
        WaybackSpec onBranch = new WaybackSpec();
        onBranch.setBranch("B1");
        Watch w = new Watch("alice", "REP", new Path("trunk/src"), onBranch);
        w.setLastChecked(1000L);
        long id = eav.add(w);
        eav.add(new Watch("alice", "OTHER", new Path("x"), null));
        eav.add(new Watch("bob", "REP", new Path("trunk"), null));
        db0.close();

        db0 = DB0EAV.open(file);
        eav = new WatchEAV(db0.get());
        assertEquals(2, eav.getWatchesForUser("alice").size());
        assertEquals(2, eav.getWatchesForRep("REP").size());

        Watch loaded = eav.load(id);
        assertEquals("alice", loaded.getUser());
        assertEquals(new Path("trunk/src"), loaded.getPath());
        assertEquals(1000L, loaded.getLastChecked());
        assertNull(loaded.getLastRevisionSent());
        // WatchManager.getWatch: same path and constraint, or same path whatever the constraint
        assertTrue(loaded.isEquivalent(new Watch("alice", "REP", new Path("trunk/src"), onBranch)));
        assertFalse(loaded.isEquivalent(new Watch("alice", "REP", new Path("trunk/src"), null)));
        assertTrue(loaded.isSameEntity("REP", new Path("trunk/src")));

        // a check records where it got to
        loaded.setLastChecked(2000L);
        loaded.setLastRevisionSent(new RevInfoKey(new Path("trunk/src/A.java"), "1.4"));
        loaded.setCacheSerialOfLastRevisionSent(7L);
        eav.update(loaded);
        Watch checked = eav.load(id);
        assertEquals(2000L, checked.getLastChecked());
        assertEquals("1.4", checked.getLastRevisionSent().getRev());
        assertEquals(7L, checked.getCacheSerialOfLastRevisionSent());
        assertEquals("B1", checked.getConstraint().getBranch());

        eav.delete(id);
        assertNull(eav.load(id));
        List<Watch> left = eav.getWatchesForUser("alice");
        assertEquals(1, left.size());
        assertEquals("OTHER", left.get(0).getRep());
        assertEquals(1, eav.getWatchesForRep("REP").size());
        db0.close();
    }
}
