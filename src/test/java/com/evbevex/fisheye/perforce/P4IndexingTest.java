package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.ctl.Scansync;
import com.evbevex.fisheye.ctl.ShutdownService;
import com.evbevex.fisheye.cvsrep.quicksearch.FilenameSearch;
import com.evbevex.fisheye.cvsrep.quicksearch.QuickSearchResults;
import com.evbevex.fisheye.perforce.client.P4Exec;
import com.evbevex.fisheye.rep.Blame;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.util.Disposer;
import com.evbevex.fisheye.web.util.InetAddrPort;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static com.evbevex.fisheye.test.FisheyeTestHelper.files;
import static com.evbevex.fisheye.test.FisheyeTestHelper.revision;
import static com.evbevex.fisheye.test.FisheyeTestHelper.revisions;
import static com.evbevex.fisheye.test.FisheyeTestHelper.set;
import static com.evbevex.fisheye.test.FisheyeTestHelper.startInstance;
import static com.evbevex.fisheye.test.FisheyeTestHelper.stopInstance;
import static com.evbevex.fisheye.test.FisheyeTestHelper.text;
import static com.evbevex.fisheye.test.FisheyeTestHelper.waitFor;
import static com.evbevex.fisheye.test.FisheyeTestHelper.waitForInitialScan;
import static com.evbevex.fisheye.test.FisheyeTestHelper.write;
import static com.google.common.base.Strings.isNullOrEmpty;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A Perforce depot answered by the stand-in p4 (stubs/p4/p4) from a depot.json written here: adds,
 * an edit, a branch through the branch spec rel1, a delete fixing a job, and a label. The
 * repository is configured in config.xml (p4-config names the stand-in) and started the way
 * startRepositories() starts it (the licence check is passed over: the test calls the repository
 * manager itself).
 */
public class P4IndexingTest {
    private static final String CHANGES =
            "{\"change\": 1, \"user\": \"alice\", \"client\": \"ws\", \"time\": 1700000000, \"desc\": \"add a and b\",\n"
            + " \"files\": [{\"path\": \"//depot/proj/main/a.txt\", \"action\": \"add\", \"text\": [\"one\", \"two\", \"three\"]},\n"
            + "           {\"path\": \"//depot/proj/main/b.txt\", \"action\": \"add\", \"text\": [\"bee\"]},\n"
            + "           {\"path\": \"//depot/other/x.txt\", \"action\": \"add\", \"text\": [\"x\"]}]},\n"
            + "{\"change\": 2, \"user\": \"bob\", \"client\": \"ws\", \"time\": 1700000100, \"desc\": \"change a\",\n"
            + " \"files\": [{\"path\": \"//depot/proj/main/a.txt\", \"action\": \"edit\", \"text\": [\"one\", \"TWO\", \"three\", \"four\"]}]},\n"
            + "{\"change\": 3, \"user\": \"alice\", \"client\": \"ws\", \"time\": 1700000200, \"desc\": \"branch rel1\",\n"
            + " \"files\": [{\"path\": \"//depot/proj/rel1/a.txt\", \"action\": \"branch\", \"from\": \"//depot/proj/main/a.txt#2\"},\n"
            + "           {\"path\": \"//depot/proj/rel1/b.txt\", \"action\": \"branch\", \"from\": \"//depot/proj/main/b.txt#1\"}]},\n"
            + "{\"change\": 4, \"user\": \"carol\", \"client\": \"ws\", \"time\": 1700000300, \"desc\": \"remove b\", \"fixes\": [\"job000001\"],\n"
            + " \"files\": [{\"path\": \"//depot/proj/main/b.txt\", \"action\": \"delete\"}]}";
    private static final String CHANGE_5 =
            ",\n{\"change\": 5, \"user\": \"bob\", \"client\": \"ws\", \"time\": 1700000400, \"desc\": \"fix rel1 a\",\n"
            + " \"files\": [{\"path\": \"//depot/proj/rel1/a.txt\", \"action\": \"edit\", \"text\": [\"one\", \"TWO\", \"3\", \"four\"]}]}";
    private static final String REST =
            "],\n\"branches\": {\"rel1\": {\"owner\": \"alice\", \"time\": 1700000150, \"desc\": \"release 1\",\n"
            + "  \"view\": [\"//depot/proj/main/... //depot/proj/rel1/...\"]}},\n"
            + "\"labels\": {\"REL_1\": {\"owner\": \"alice\", \"time\": 1700000250, \"view\": \"//depot/proj/...\", \"change\": 3}},\n"
            + "\"jobs\": {\"job000001\": {\"Status\": \"closed\", \"User\": \"carol\", \"Description\": \"b is not needed\"}}}\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File depot;
    private File configFile;
    private RootConfig rc;

    private void start(String depotPath, String settings) throws Exception {
        depot = tmp.newFolder("depot");
        write(new File(depot, "depot.json"), "{\"changes\": [\n" + CHANGES + REST);

        File inst = tmp.newFolder("inst");
        configFile = new File(inst, "config.xml");
        rc = startInstance(inst, "  <p4-config p4-location=\"" + new File("stubs/p4/p4").getAbsolutePath() + "\"/>\n",
                "  <repository name=\"rep1\" enabled=\"true\">\n"
                + "    <perforce>\n"
                + "      <server>" + depot.getAbsolutePath() + "</server>\n"
                + "      <port>1666</port>\n"
                + "      <path>" + depotPath + "</path>\n"
                + settings
                + "    </perforce>\n"
                + "  </repository>\n");
    }

    @After
    public void tearDown() {
        stopInstance(rc);
        P4Exec.setP4Executable("p4");
    }

    @Test
    public void scannedDepotGivesTheChanges() throws Exception {
        start("//depot/proj/...", "");
        RepositoryHandle h = rc.getRepositoryManager().getRepository("rep1");
        rc.getRepositoryManager().runRepository("rep1");
        waitForInitialScan(h);
        Disposer.pushThreadInstance();
        try {
            RepositoryEngine engine = h.acquireEngine();
            RevisionCache cache = engine.getRevisionCache();

            ChangeSet cs1 = cache.getChangeSet("1");
            assertEquals("alice", cs1.getAuthor());
            assertEquals("add a and b", cs1.getComment());
            // //depot/other lies outside the repository's path
            assertEquals(set("main/a.txt@1", "main/b.txt@1"), files(cs1));
            FileRevision a1 = revision(cache, "main/a.txt", "1");
            assertTrue(a1.isAdded());
            assertEquals(3, a1.getLineCount());

            FileRevision a2 = revision(cache, "main/a.txt", "2");
            assertEquals("bob", a2.getAuthor());
            assertFalse(a2.isAdded());
            assertEquals(2, a2.getLinesAdded());
            assertEquals(1, a2.getLinesRemoved());
            assertEquals(4, a2.getLineCount());
            assertEquals("one\nTWO\nthree\nfour\n", text(cache, a2.getRevInfoKey()));

            assertEquals(set("rel1/a.txt@3", "rel1/b.txt@3"), files(cache.getChangeSet("3")));
            FileRevision rel1a = revision(cache, "rel1/a.txt", "3");
            assertTrue(rel1a.isCopy());
            assertEquals("rel1", rel1a.getBranch());
            assertEquals(a2.getRevID(), rel1a.getAncestorLink().getRevid());
            assertEquals(4, rel1a.getLineCount());
            assertEquals("head", a2.getBranch());

            assertEquals(set("main/b.txt@4"), files(cache.getChangeSet("4")));
            assertTrue(revision(cache, "main/b.txt", "4").isDead());

            // lines of main/a.txt#2 by the change that wrote them: one, three from 1; TWO, four from 2
            List<String> blame = new ArrayList<String>();
            for (Blame.BlameChunk chunk : cache.getBlame(a2.getRevInfoKey()).getChunks()) {
                blame.add(chunk.getRevision() + "x" + chunk.getLength());
            }
            assertEquals(java.util.Arrays.asList("1x1", "2x1", "1x1", "2x1"), blame);

            assertEquals(set("main/a.txt@2", "main/b.txt@1", "rel1/a.txt@3", "rel1/b.txt@3"),
                    revisions(engine, "select revisions where tagged REL_1"));
            assertEquals(set("main/b.txt@4"), revisions(engine, "select revisions where p4:jobid = job000001"));
            // on the branch: its revisions and the revisions it was branched from
            assertEquals(set("main/a.txt@2", "main/b.txt@1", "rel1/a.txt@3", "rel1/b.txt@3"),
                    revisions(engine, "select revisions where on branch rel1"));
        } finally {
            Disposer.popThreadInstance();
        }

        // a later change, found by the scan that the control command asks for
        write(new File(depot, "depot.json"), "{\"changes\": [\n" + CHANGES + CHANGE_5 + REST);
        ShutdownService shutdown = new ShutdownService(new InetAddrPort(rc.getControlBind()), null);
        shutdown.start();
        assertEquals(0, new Scansync().mainImpl(new String[]{"--config", configFile.getPath(), "rep1"}));
        Disposer.pushThreadInstance();
        try {
            RevisionCache cache = h.acquireEngine().getRevisionCache();
            FileRevision rel1a5 = revision(cache, "rel1/a.txt", "5");
            assertEquals("fix rel1 a", rel1a5.getComment());
            assertEquals(1, rel1a5.getLinesAdded());
            assertEquals(1, rel1a5.getLinesRemoved());
            assertEquals("one\nTWO\n3\nfour\n", text(cache, rel1a5.getRevInfoKey()));
        } finally {
            Disposer.popThreadInstance();
        }
    }

    @Test
    public void pathTheDepotDoesNotHoldIndexesNothing() throws Exception {
        start("//depot/nothere/...", "");
        RepositoryHandle h = rc.getRepositoryManager().getRepository("rep1");
        rc.getRepositoryManager().runRepository("rep1");
        waitFor("an error report", () -> !isNullOrEmpty(h.getStatus().getEngineError()));
        assertTrue(h.getStatus().getEngineError(),
                h.getStatus().getEngineError().contains("//depot/nothere/... - no such file(s)."));
        assertFalse(h.getStatus().isDoneFullSlurp());
        Disposer.pushThreadInstance();
        try {
            assertNull(h.acquireEngine().getRevisionCache().getChangeSet("1"));
        } finally {
            Disposer.popThreadInstance();
        }
    }

    @Test
    public void filenameSearchInCaseInsensitiveDepotGivesThePathAsSubmitted() throws Exception {
        start("//depot/proj/...", "      <casesensitive>false</casesensitive>\n");
        write(new File(depot, "depot.json"), "{\"changes\": [\n" + CHANGES + ",\n{\"change\": 5, \"user\": \"bob\", \"client\": \"ws\", \"time\": 1700000400,"
                + " \"desc\": \"add docs\", \"files\": [{\"path\": \"//depot/proj/Docs/ReadMe.txt\", \"action\": \"add\", \"text\": [\"read\"]}]}" + REST);
        RepositoryHandle h = rc.getRepositoryManager().getRepository("rep1");
        rc.getRepositoryManager().runRepository("rep1");
        waitForInitialScan(h);
        Disposer.pushThreadInstance();
        try {
            QuickSearchResults.TermResults matches = new QuickSearchResults.TermResults();
            new FilenameSearch(h.acquireEngine().getRevisionCache().getInfDb().get(), matches, new Path("Docs"), "readme.txt", null, false).search();
            assertEquals(1, matches.getResultCount());
            assertEquals(List.of(new Path("Docs/ReadMe.txt")), ((QuickSearchResults.ItemMatch) matches.getItems().get(0)).getSubResults());
        } finally {
            Disposer.popThreadInstance();
        }
    }
}
