package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.ctl.LoadSvnDump;
import com.evbevex.fisheye.ctl.ShutdownService;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.util.Disposer;
import com.evbevex.fisheye.web.util.InetAddrPort;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static com.evbevex.fisheye.test.FisheyeTestHelper.files;
import static com.evbevex.fisheye.test.FisheyeTestHelper.revision;
import static com.evbevex.fisheye.test.FisheyeTestHelper.revisions;
import static com.evbevex.fisheye.test.FisheyeTestHelper.run;
import static com.evbevex.fisheye.test.FisheyeTestHelper.set;
import static com.evbevex.fisheye.test.FisheyeTestHelper.startInstance;
import static com.evbevex.fisheye.test.FisheyeTestHelper.stopInstance;
import static com.evbevex.fisheye.test.FisheyeTestHelper.text;
import static com.evbevex.fisheye.test.FisheyeTestHelper.waitForInitialScan;
import static com.evbevex.fisheye.test.FisheyeTestHelper.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A Subversion repository made with svnadmin, with five commits (add, modify, copy to a branch,
 * delete, set a property), configured in config.xml and started the way startRepositories()
 * starts it (the licence check is passed over: the test calls the repository manager itself). Its
 * change sets, file revisions and a query come back as committed, both from the scanner's own
 * scan and from a dump of it loaded with the loadsvndump control command.
 */
public class SvnIndexingTest {
    private static final String A1 = "one\ntwo\nthree\n";
    private static final String A2 = "one\nTWO\nthree\nfour\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File repo;
    private File configFile;
    private RootConfig rc;

    @Before
    public void setUp() throws Exception {
        repo = new File(tmp.getRoot(), "svnrep");
        run(tmp.getRoot(), "svnadmin", "create", repo.getPath());
        String url = "file://" + repo.getAbsolutePath();
        File wc = new File(tmp.getRoot(), "wc");
        run(tmp.getRoot(), "svn", "checkout", "-q", url, wc.getPath());
        new File(wc, "trunk").mkdir();
        new File(wc, "branches").mkdir();
        write(new File(wc, "trunk/a.txt"), A1);
        write(new File(wc, "trunk/b.txt"), "bee\n");
        // Adding the directories adds the files in them, so revision 1 holds a.txt and b.txt.
        run(wc, "svn", "add", "-q", "trunk", "branches");
        commit(wc, "alice", "add a and b");
        write(new File(wc, "trunk/a.txt"), A2);
        commit(wc, "bob", "change a");
        // A copy between URLs commits at once as revision 3 without the working copy. It copies
        // trunk as of revision 2, so the branch holds a.txt and b.txt.
        run(wc, "svn", "copy", "-q", "--username", "alice", "-m", "branch b1", url + "/trunk", url + "/branches/b1");
        run(wc, "svn", "delete", "-q", "trunk/b.txt");
        // Revision 4 deletes b.txt from trunk only, and the branch keeps its copy.
        commit(wc, "carol", "remove b");
        run(wc, "svn", "propset", "-q", "colour", "red", "trunk/a.txt");
        // Revision 5 changes only a property of a.txt.
        commit(wc, "carol", "colour a");

        File inst = tmp.newFolder("inst");
        configFile = new File(inst, "config.xml");
        // trunk(/|$) matches trunk as a directory prefix or as the whole path. Each branch is
        // named by its directory under branches, and the logical path is empty for both rules.
        rc = startInstance(inst, "", "  <repository name=\"rep1\" enabled=\"true\">\n"
                + "    <svn url=\"" + url + "\" path=\"\">\n"
                + "      <symbolic>\n"
                + "        <trunk regex=\"trunk(/|$)\" name=\"trunk\" logical=\"\"/>\n"
                + "        <branch regex=\"branches/([^/]+)\" name=\"${1}\" logical=\"\"/>\n"
                + "      </symbolic>\n"
                + "    </svn>\n"
                + "  </repository>\n");
    }

    @After
    public void tearDown() {
        stopInstance(rc);
    }

    @Test
    public void scannedRepositoryGivesTheCommits() throws Exception {
        RepositoryHandle h = rc.getRepositoryManager().getRepository("rep1");
        rc.getRepositoryManager().runRepository("rep1");
        waitForInitialScan(h);
        assertCommits(h);
    }

    @Test
    public void loadedDumpGivesTheCommits() throws Exception {
        File dump = new File(tmp.getRoot(), "rep.dump");
        FileOutputStream out = new FileOutputStream(dump);
        try {
            Process p = new ProcessBuilder("svnadmin", "dump", "-q", repo.getPath()).start();
            // The dump is read to its end before waitFor, since waiting first could stall once the
            // pipe buffer fills.
            p.getInputStream().transferTo(out);
            assertEquals(0, p.waitFor());
        } finally {
            out.close();
        }
        RepositoryHandle h = rc.getRepositoryManager().getRepository("rep1");
        // no scan of its own: what the cache holds comes from the dump
        h.setDisableBackgroundUpdaterOnInit(true);
        rc.getRepositoryManager().runRepository("rep1");
        // LoadSvnDump reaches the instance through the control bind address this service listens
        // on.
        ShutdownService shutdown = new ShutdownService(new InetAddrPort(rc.getControlBind()), null);
        shutdown.start();

        // Only rep1 is configured, so loading into rep2 exits 1 and loading into rep1 exits 0.
        assertEquals(1, new LoadSvnDump().mainImpl(new String[]{"--config", configFile.getPath(), "rep2", dump.getPath()}));
        assertEquals(0, new LoadSvnDump().mainImpl(new String[]{"--config", configFile.getPath(), "rep1", dump.getPath()}));
        assertCommits(h);
    }

    /**
     * Shared by both tests, so the scan and the dump load are held to the same results.
     */
    private void assertCommits(RepositoryHandle h) throws Exception {
        Disposer.pushThreadInstance();
        try {
            RepositoryEngine engine = h.acquireEngine();
            RevisionCache cache = engine.getRevisionCache();

            ChangeSet cs1 = cache.getChangeSet("1");
            assertEquals("alice", cs1.getAuthor());
            assertEquals("add a and b", cs1.getComment());
            assertEquals(set("trunk/a.txt@1", "trunk/b.txt@1"), files(cs1));

            ChangeSet cs2 = cache.getChangeSet("2");
            assertEquals("bob", cs2.getAuthor());
            assertEquals("change a", cs2.getComment());
            assertEquals(set("trunk/a.txt@2"), files(cs2));
            FileRevision a2 = revision(cache, "trunk/a.txt", "2");
            assertTrue(a2.isModify());
            // A1 to A2 replaces two with TWO and appends four: 2 lines added, 1 removed.
            assertEquals(2, a2.getLinesAdded());
            assertEquals(1, a2.getLinesRemoved());
            assertEquals("trunk", a2.getBranch());
            assertEquals(A2, text(cache, a2.getRevInfoKey()));

            ChangeSet cs3 = cache.getChangeSet("3");
            assertEquals("branch b1", cs3.getComment());
            assertEquals(set("branches/b1/a.txt@3", "branches/b1/b.txt@3"), files(cs3));
            FileRevision b1a = revision(cache, "branches/b1/a.txt", "3");
            // a branch keeps the logical path: added on b1, branched from trunk/a.txt@2
            assertTrue(b1a.isAdded());
            assertTrue(b1a.getAncestorLink().isBranchPoint());
            assertEquals(a2.getRevID(), b1a.getAncestorLink().getRevid());
            assertEquals("b1", b1a.getBranch());
            assertEquals(A2, text(cache, b1a.getRevInfoKey()));

            ChangeSet cs4 = cache.getChangeSet("4");
            assertEquals("carol", cs4.getAuthor());
            assertEquals(set("trunk/b.txt@4"), files(cs4));
            assertTrue(revision(cache, "trunk/b.txt", "4").isDead());
            // The delete of b.txt in revision 4 leaves a.txt alive.
            assertFalse(cache.getLatestFileRevision(new Path("trunk/a.txt")).isDead());
            // a property change keeps every line
            assertEquals(0, revision(cache, "trunk/a.txt", "5").getLinesRemoved());

            // Only revision 2 was committed by bob.
            assertEquals(set("trunk/a.txt@2"), revisions(engine, "select revisions where author = bob"));
            // from dir /branches limits the query to the branch, where both files of revision 3
            // carry the comment "branch b1".
            assertEquals(set("branches/b1/a.txt@3", "branches/b1/b.txt@3"),
                    revisions(engine, "select revisions from dir /branches where comment matches \"branch\""));
        } finally {
            Disposer.popThreadInstance();
        }
    }

    private static void commit(File wc, String user, String message) throws Exception {
        run(wc, "svn", "commit", "-q", "--username", user, "-m", message);
    }
}
