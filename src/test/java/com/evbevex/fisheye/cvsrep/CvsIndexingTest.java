package com.evbevex.fisheye.cvsrep;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.ctl.Scansync;
import com.evbevex.fisheye.ctl.ShutdownService;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.util.Disposer;
import com.evbevex.fisheye.web.util.InetAddrPort;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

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
import static org.junit.Assert.assertTrue;

/**
 * A CVS repository made with cvs (an import, commits, a binary file, a tag, a branch with a commit, a
 * removal), configured in config.xml and started the way startRepositories() starts it (the licence
 * check is passed over: the test calls the repository manager itself). Its changesets, branches,
 * tags, dead revisions and queries come back as committed; a later commit is found through the
 * history file when the scansync control command asks for a scan.
 */
public class CvsIndexingTest {
    /**
     * Differs from a.txt 1.2 only by the added "five\n", so the branch revision counts 1 line
     * added and 0 removed.
     */
    private static final String BRANCH_A = "one\nTWO\nthree\nfour\nfive\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File root;
    private File wc;
    private File configFile;
    private RootConfig rc;

    @Before
    public void setUp() throws Exception {
        // Set before the first cvs() call, because every cvs() call passes this path as the global
        // -d repository root.
        root = new File(tmp.getRoot(), "cvsroot");
        cvs(tmp.getRoot(), "init");
        File imp = tmp.newFolder("imp");
        write(new File(imp, "a.txt"), "one\ntwo\nthree\n");
        write(new File(imp, "b.txt"), "bee\n");
        cvs(imp, "import", "-m", "initial import", "mod", "vendor", "start");
        // This -d comes after the checkout command, so it names the working directory, not the
        // repository.
        cvs(tmp.getRoot(), "checkout", "-d", "wc", "mod");
        wc = new File(tmp.getRoot(), "wc");
        // "two" becomes "TWO" and "four" is added, so 1.2 counts 2 lines added and 1 removed.
        write(new File(wc, "a.txt"), "one\nTWO\nthree\nfour\n");
        cvs(wc, "commit", "-m", "change a");
        // The bytes 0 through 255, one each: the stored revision must come back as 256 bytes
        // ending in 255.
        FileOutputStream out = new FileOutputStream(new File(wc, "img.bin"));
        for (int i = 0; i < 256; i++) out.write(i);
        out.close();
        // -kb stores the file as binary, which the scan reports through isBinary().
        cvs(wc, "add", "-kb", "img.bin");
        cvs(wc, "commit", "-m", "add image");
        cvs(wc, "tag", "REL1");
        // The branch is rooted at a.txt 1.2, so its first commit is 1.2.2.1.
        cvs(wc, "tag", "-b", "BR1");
        // Makes the working copy sticky to BR1, so the next commit lands on the branch.
        cvs(wc, "update", "-r", "BR1");
        write(new File(wc, "a.txt"), BRANCH_A);
        cvs(wc, "commit", "-m", "on branch");
        // Clears the sticky tag; without it the removal would be committed on BR1 instead of the
        // trunk.
        cvs(wc, "update", "-A");
        // cvs remove schedules only files already gone from the working copy.
        new File(wc, "b.txt").delete();
        cvs(wc, "remove", "b.txt");
        cvs(wc, "commit", "-m", "remove b");

        File inst = tmp.newFolder("inst");
        configFile = new File(inst, "config.xml");
        rc = startInstance(inst, "", "  <repository name=\"cvs1\" enabled=\"true\">\n"
                + "    <cvs dir=\"" + root.getAbsolutePath() + "\"/>\n"
                + "  </repository>\n");
    }

    @After
    public void tearDown() {
        stopInstance(rc);
    }

    @Test
    public void scannedRepositoryGivesTheCommits() throws Exception {
        RepositoryHandle h = rc.getRepositoryManager().getRepository("cvs1");
        // Starts the repository directly, then waits for the initial scan before any engine is
        // acquired.
        rc.getRepositoryManager().runRepository("cvs1");
        waitForInitialScan(h);
        // Paired with the pop in finally, so a failed assertion does not leave the instance pushed
        // on this thread.
        Disposer.pushThreadInstance();
        try {
            RepositoryEngine engine = h.acquireEngine();
            RevisionCache cache = engine.getRevisionCache();
            // the import: 1.1 on the trunk and 1.1.1.1 on the vendor branch, tagged "start"
            FileRevision b11 = revision(cache, "mod/b.txt", "1.1.1.1");
            assertEquals("vendor", b11.getBranch());
            assertEquals(set("mod/a.txt@1.1.1.1", "mod/b.txt@1.1.1.1"), changeSet(cache, b11, "initial import"));
            // Compared as sets, so the order of getTags() does not matter.
            assertEquals(set("start", "REL1"), new TreeSet<String>(b11.getTags()));

            FileRevision a12 = revision(cache, "mod/a.txt", "1.2");
            assertEquals("MAIN", a12.getBranch());
            assertEquals(2, a12.getLinesAdded());
            assertEquals(1, a12.getLinesRemoved());
            assertEquals(Arrays.asList("REL1"), a12.getTags());
            // The branch rooted at 1.2 is listed among its branches, not its tags.
            assertEquals(Arrays.asList("BR1"), a12.getBranches());
            assertEquals(set("mod/a.txt@1.2"), changeSet(cache, a12, "change a"));

            FileRevision img = revision(cache, "mod/img.bin", "1.1");
            assertTrue(img.isBinary());
            assertEquals(set("mod/img.bin@1.1"), changeSet(cache, img, "add image"));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            cache.getBinaryRevision(img.getRevInfoKey(), bytes);
            assertEquals(256, bytes.size());
            assertEquals((byte) 255, bytes.toByteArray()[255]);

            FileRevision br = revision(cache, "mod/a.txt", "1.2.2.1");
            assertEquals("BR1", br.getBranch());
            assertEquals(1, br.getLinesAdded());
            assertEquals(0, br.getLinesRemoved());
            assertEquals(set("mod/a.txt@1.2.2.1"), changeSet(cache, br, "on branch"));
            assertEquals(BRANCH_A, text(cache, br.getRevInfoKey()));
            // Expected in exactly this order: BR1, MAIN, vendor.
            assertEquals(Arrays.asList("BR1", "MAIN", "vendor"), cache.findBranches(new Path("mod")));

            FileRevision b12 = revision(cache, "mod/b.txt", "1.2");
            assertTrue(b12.isDead());
            assertEquals(set("mod/b.txt@1.2"), changeSet(cache, b12, "remove b"));

            assertEquals(set("mod/a.txt@1.2.2.1"), revisions(engine, "select revisions where comment matches \"branch\""));
            assertEquals(set("mod/b.txt@1.2"), revisions(engine, "select revisions where is dead"));
            // Only the revisions the working copy held when REL1 was tagged.
            assertEquals(set("mod/a.txt@1.2", "mod/b.txt@1.1.1.1", "mod/img.bin@1.1"), revisions(engine, "select revisions where tagged REL1"));
        } finally {
            Disposer.popThreadInstance();
        }

        // a later commit: the scansync command has the history file read
        write(new File(wc, "a.txt"), "one\nTWO\nthree\nfour\nsix\n");
        cvs(wc, "commit", "-m", "later change");
        // Started on the instance's control bind address before Scansync runs.
        new ShutdownService(new InetAddrPort(rc.getControlBind()), null).start();
        // mainImpl returns 0 on success.
        assertEquals(0, new Scansync().mainImpl(new String[]{"--config", configFile.getPath(), "cvs1"}));
        Disposer.pushThreadInstance();
        try {
            // The engine and cache are acquired again after the scan.
            RevisionCache cache = h.acquireEngine().getRevisionCache();
            FileRevision a13 = revision(cache, "mod/a.txt", "1.3");
            assertEquals(set("mod/a.txt@1.3"), changeSet(cache, a13, "later change"));
            assertEquals("1.3", cache.getFileHistory(new Path("mod/a.txt")).getHead());
        } finally {
            Disposer.popThreadInstance();
        }
    }

    /** the files of the revision's changeset, whose comment is checked */
    private static Set<String> changeSet(RevisionCache cache, FileRevision r, String comment) throws Exception {
        ChangeSet cs = cache.getChangeSet(cache.getChangeSetId(r.getRevInfoKey()));
        // cvs keeps the log message with its closing newline
        assertEquals(comment + "\n", cs.getComment());
        // A changeset is expected on the same branch as each of its revisions.
        assertEquals(r.getBranch(), cs.getBranch());
        return files(cs);
    }

    private void cvs(File dir, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>();
        cmd.add("cvs");
        // -Q keeps cvs quiet, and the repository root is passed on every call.
        cmd.add("-Q");
        cmd.add("-d");
        cmd.add(root.getAbsolutePath());
        for (String a : args) cmd.add(a);
        run(dir, cmd.toArray(new String[cmd.size()]));
    }
}
