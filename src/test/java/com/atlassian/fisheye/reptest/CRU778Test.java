/*
 * Loads the history of test/changeset/file1.txt, checks that it has exactly five revisions on
 * MAIN, and then builds the layout chain used to draw it. A Graph is collated first, and a
 * BranchTable is built from that collated graph and collated in turn. Only then does
 * HistoryRenderer compute bounds, so the test passes as long as no step throws.
 */
package com.atlassian.fisheye.reptest;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.util.Disposer;
import com.evbevex.fisheye.vis.BranchTable;
import com.evbevex.fisheye.vis.DrawContextMetrics;
import com.evbevex.fisheye.vis.Graph;
import com.evbevex.fisheye.vis.HistoryRenderer;

import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public final class CRU778Test {
    private RepositoryEngine engine;

    @Before
    public void setUp() throws Exception {
        // Checking before the test as well as after it means a leftover from an earlier test fails
        // setup rather than this test's body.
        TestFishEyeInstances.checkCleanStart();
        Disposer.pushThreadInstance();
        RepositoryHandle handle = TestFishEyeInstances.getSanity1Repos();
        engine = handle.acquireEngine();

    }

    @After
    public void tearDown() throws Exception {
        Disposer.popThreadInstance();
        TestFishEyeInstances.stop();
        TestFishEyeInstances.checkCleanStart();
    }

    /**
     * Checks the revisions on MAIN and that the file history graph can be laid out.
     */
    @Test
    public void testGraphRenderer() throws Exception {
        FileHistory hist = engine.getRevisionCache().getFileHistory(new Path("test/changeset/file1.txt"));
        List<String> onmain = hist.getRevisions("MAIN");
        // With the size fixed at five, the five contains checks prove the list is exactly 1.1 to
        // 1.5.
        Assert.assertEquals(5, onmain.size());
        Assert.assertTrue(onmain.contains("1.1"));
        Assert.assertTrue(onmain.contains("1.2"));
        Assert.assertTrue(onmain.contains("1.3"));
        Assert.assertTrue(onmain.contains("1.4"));
        Assert.assertTrue(onmain.contains("1.5"));

        Graph graph = new Graph(hist);
        graph.collate();

        BranchTable table = new BranchTable(graph);
        table.collate();
        HistoryRenderer hr = new HistoryRenderer(hist, graph, table, new DrawContextMetrics());
        hr.computeBounds();

    }

}
