package com.evbevex.fisheye.cvsrep;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.ctl.Scansync;
import com.evbevex.fisheye.ctl.ShutdownService;
import com.evbevex.fisheye.cvsrep.search.SearchResults;
import com.evbevex.fisheye.cvsrep.search.query.FishQuery;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.util.Disposer;
import com.evbevex.fisheye.web.util.InetAddrPort;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A CVS repository made with cvs (an import, commits, a binary file, a tag, a branch with a commit, a
 * removal), configured in config.xml and started the way startRepositories() starts it (the licence
 * check is passed over: the test calls the repository manager itself). Its changesets, branches,
 * tags, dead revisions and queries come back as committed; a later commit is found through the
 * history file when the scansync control command asks for a scan.
 */
public class CvsIndexingTest {
    private static final String BRANCH_A = "one\nTWO\nthree\nfour\nfive\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File root;
    private File wc;
    private File configFile;
    private RootConfig rc;

    @Before
    public void setUp() throws Exception {
        root = new File(tmp.getRoot(), "cvsroot");
        cvs(tmp.getRoot(), "init");
        File imp = tmp.newFolder("imp");
        write(new File(imp, "a.txt"), "one\ntwo\nthree\n");
        write(new File(imp, "b.txt"), "bee\n");
        cvs(imp, "import", "-m", "initial import", "mod", "vendor", "start");
        cvs(tmp.getRoot(), "checkout", "-d", "wc", "mod");
        wc = new File(tmp.getRoot(), "wc");
        write(new File(wc, "a.txt"), "one\nTWO\nthree\nfour\n");
        cvs(wc, "commit", "-m", "change a");
        FileOutputStream out = new FileOutputStream(new File(wc, "img.bin"));
        for (int i = 0; i < 256; i++) out.write(i);
        out.close();
        cvs(wc, "add", "-kb", "img.bin");
        cvs(wc, "commit", "-m", "add image");
        cvs(wc, "tag", "REL1");
        cvs(wc, "tag", "-b", "BR1");
        cvs(wc, "update", "-r", "BR1");
        write(new File(wc, "a.txt"), BRANCH_A);
        cvs(wc, "commit", "-m", "on branch");
        cvs(wc, "update", "-A");
        new File(wc, "b.txt").delete();
        cvs(wc, "remove", "b.txt");
        cvs(wc, "commit", "-m", "remove b");

        File inst = tmp.newFolder("inst");
        // the instance is its own application home; the server's start wants its template folder
        new File(inst, "template").mkdir();
        AppConfig.overrideAppHome(inst, inst);
        configFile = new File(inst, "config.xml");
        write(configFile, "<?xml version=\"1.0\"?>\n<config version=\"1.0\" control-bind=\"127.0.0.1:" + freePort() + "\">\n"
                + "  <web-server><http bind=\"127.0.0.1:" + freePort() + "\"/></web-server>\n"
                + "  <api enabled=\"false\"/>\n"
                + "  <repository-defaults><linker/><allow/><tarball enabled=\"false\"/></repository-defaults>\n"
                + "  <repository name=\"cvs1\" enabled=\"true\">\n"
                + "    <cvs dir=\"" + root.getAbsolutePath() + "\"/>\n"
                + "  </repository>\n"
                + "</config>\n");
        rc = new RootConfig();
        AppConfig.resetConfig(rc);
        rc.load(configFile);
        rc.start();
    }

    @After
    public void tearDown() {
        rc.getRepositoryManager().fullShutdown();
        rc.fullShutdown();
        AppConfig.overrideAppHome(null, null);
        // the client command named the config file
        AppConfig.setConfigurationFile(null);
    }

    @Test
    public void scannedRepositoryGivesTheCommits() throws Exception {
        RepositoryHandle h = rc.getRepositoryManager().getRepository("cvs1");
        rc.getRepositoryManager().runRepository("cvs1");
        // the background updater makes the initial scan
        long end = System.currentTimeMillis() + 120000;
        while (!h.getStatus().isDoneFullSlurp()) {
            if (System.currentTimeMillis() > end) fail("initial scan did not finish");
            Thread.sleep(200);
        }
        Disposer.pushThreadInstance();
        try {
            RepositoryEngine engine = h.acquireEngine();
            RevisionCache cache = engine.getRevisionCache();
            // the import: 1.1 on the trunk and 1.1.1.1 on the vendor branch, tagged "start"
            FileRevision b11 = revision(cache, "mod/b.txt", "1.1.1.1");
            assertEquals("vendor", b11.getBranch());
            assertEquals(set("mod/a.txt@1.1.1.1", "mod/b.txt@1.1.1.1"), changeSet(cache, b11, "initial import"));
            assertEquals(set("start", "REL1"), new TreeSet<String>(b11.getTags()));

            FileRevision a12 = revision(cache, "mod/a.txt", "1.2");
            assertEquals("MAIN", a12.getBranch());
            assertEquals(2, a12.getLinesAdded());
            assertEquals(1, a12.getLinesRemoved());
            assertEquals(Arrays.asList("REL1"), a12.getTags());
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
            assertEquals(Arrays.asList("BR1", "MAIN", "vendor"), cache.findBranches(new Path("mod")));

            FileRevision b12 = revision(cache, "mod/b.txt", "1.2");
            assertTrue(b12.isDead());
            assertEquals(set("mod/b.txt@1.2"), changeSet(cache, b12, "remove b"));

            assertEquals(set("mod/a.txt@1.2.2.1"), query(engine, "select revisions where comment matches \"branch\""));
            assertEquals(set("mod/b.txt@1.2"), query(engine, "select revisions where is dead"));
            assertEquals(set("mod/a.txt@1.2", "mod/b.txt@1.1.1.1", "mod/img.bin@1.1"), query(engine, "select revisions where tagged REL1"));
        } finally {
            Disposer.popThreadInstance();
        }

        // a later commit: the scansync command has the history file read
        write(new File(wc, "a.txt"), "one\nTWO\nthree\nfour\nsix\n");
        cvs(wc, "commit", "-m", "later change");
        new ShutdownService(new InetAddrPort(rc.getControlBind()), null).start();
        assertEquals(0, new Scansync().mainImpl(new String[]{"--config", configFile.getPath(), "cvs1"}));
        Disposer.pushThreadInstance();
        try {
            RevisionCache cache = h.acquireEngine().getRevisionCache();
            FileRevision a13 = revision(cache, "mod/a.txt", "1.3");
            assertEquals(set("mod/a.txt@1.3"), changeSet(cache, a13, "later change"));
            assertEquals("1.3", cache.getFileHistory(new Path("mod/a.txt")).getHead());
        } finally {
            Disposer.popThreadInstance();
        }
    }

    private static FileRevision revision(RevisionCache cache, String path, String rev) throws Exception {
        FileRevision r = cache.getFileRevision(new RevInfoKey(new Path(path), rev));
        assertNotNull(path + "@" + rev, r);
        return r;
    }

    /** the files of the revision's changeset, whose comment is checked */
    private static Set<String> changeSet(RevisionCache cache, FileRevision r, String comment) throws Exception {
        ChangeSet cs = cache.getChangeSet(cache.getChangeSetId(r.getRevInfoKey()));
        // cvs keeps the log message with its closing newline
        assertEquals(comment + "\n", cs.getComment());
        assertEquals(r.getBranch(), cs.getBranch());
        Set<String> revs = new TreeSet<String>();
        for (Iterator<FileRevision> i = cs.getRevisionInfos(); i.hasNext();) {
            FileRevision f = i.next();
            revs.add(f.getPath() + "@" + f.getRevision());
        }
        return revs;
    }

    private static Set<String> query(RepositoryEngine engine, String q) throws Exception {
        List<String> errors = new ArrayList<String>();
        FishQuery fq = FishQuery.parse(q, errors);
        assertNotNull(q + ": " + errors, fq);
        SearchResults results = engine.getSearchManager().runQuery(fq, true);
        Set<String> revs = new TreeSet<String>();
        for (SearchResults.RevisionResultsIterator i = results.iterateRevisions(0); i.hasNext();) {
            FileRevision r = i.nextItem();
            revs.add(r.getPath() + "@" + r.getRevision());
        }
        return revs;
    }

    private static Set<String> set(String... s) {
        return new TreeSet<String>(Arrays.asList(s));
    }

    private static String text(RevisionCache cache, RevInfoKey key) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        cache.getTextRevision(key, out, null, null);
        return out.toString("UTF-8");
    }

    private static int freePort() throws IOException {
        ServerSocket s = new ServerSocket(0);
        try {
            return s.getLocalPort();
        } finally {
            s.close();
        }
    }

    private static void write(File f, String text) throws IOException {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    private void cvs(File dir, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>();
        cmd.add("cvs");
        cmd.add("-Q");
        cmd.add("-d");
        cmd.add(root.getAbsolutePath());
        for (String a : args) cmd.add(a);
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes());
        assertEquals(cmd + ": " + output, 0, p.waitFor());
    }
}
