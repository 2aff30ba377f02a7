package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.ctl.LoadSvnDump;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A Subversion repository made with svnadmin, with four commits (add, modify, copy to a branch,
 * delete), configured in config.xml and started the way startRepositories() starts it (the licence
 * check is passed over: the test calls the repository manager itself). Its change sets, file
 * revisions and a query come back as committed, both from the scanner's own scan and from a dump
 * of it loaded with the loadsvndump control command.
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
        run(tmp.getRoot(), "svnadmin", "create", "--compatible-version", "1.8", repo.getPath());
        String url = "file://" + repo.getAbsolutePath();
        File wc = new File(tmp.getRoot(), "wc");
        run(tmp.getRoot(), "svn", "checkout", "-q", url, wc.getPath());
        new File(wc, "trunk").mkdir();
        new File(wc, "branches").mkdir();
        write(new File(wc, "trunk/a.txt"), A1);
        write(new File(wc, "trunk/b.txt"), "bee\n");
        run(wc, "svn", "add", "-q", "trunk", "branches");
        commit(wc, "alice", "add a and b");
        write(new File(wc, "trunk/a.txt"), A2);
        commit(wc, "bob", "change a");
        run(wc, "svn", "copy", "-q", "--username", "alice", "-m", "branch b1", url + "/trunk", url + "/branches/b1");
        run(wc, "svn", "delete", "-q", "trunk/b.txt");
        commit(wc, "carol", "remove b");

        File inst = tmp.newFolder("inst");
        // the instance is its own application home; the server's start wants its template folder
        new File(inst, "template").mkdir();
        AppConfig.overrideAppHome(inst, inst);
        configFile = new File(inst, "config.xml");
        write(configFile, "<?xml version=\"1.0\"?>\n<config version=\"1.0\" control-bind=\"127.0.0.1:" + freePort() + "\">\n"
                + "  <web-server><http bind=\"127.0.0.1:" + freePort() + "\"/></web-server>\n"
                + "  <api enabled=\"false\"/>\n"
                + "  <repository-defaults><linker/><allow/><tarball enabled=\"false\"/></repository-defaults>\n"
                + "  <repository name=\"rep1\" enabled=\"true\">\n"
                + "    <svn url=\"" + url + "\" path=\"\">\n"
                + "      <symbolic>\n"
                + "        <trunk regex=\"trunk(/|$)\" name=\"trunk\" logical=\"\"/>\n"
                + "        <branch regex=\"branches/([^/]+)\" name=\"${1}\" logical=\"\"/>\n"
                + "      </symbolic>\n"
                + "    </svn>\n"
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
        RepositoryHandle h = rc.getRepositoryManager().getRepository("rep1");
        rc.getRepositoryManager().runRepository("rep1");
        // the background updater makes the initial scan
        long end = System.currentTimeMillis() + 120000;
        while (!h.getStatus().isDoneFullSlurp()) {
            assertEquals("", nullToEmpty(h.getStatus().getEngineError()));
            if (System.currentTimeMillis() > end) fail("initial scan did not finish");
            Thread.sleep(200);
        }
        assertCommits(h);
    }

    @Test
    public void loadedDumpGivesTheCommits() throws Exception {
        File dump = new File(tmp.getRoot(), "rep.dump");
        FileOutputStream out = new FileOutputStream(dump);
        try {
            Process p = new ProcessBuilder("svnadmin", "dump", "-q", repo.getPath()).start();
            p.getInputStream().transferTo(out);
            assertEquals(0, p.waitFor());
        } finally {
            out.close();
        }
        RepositoryHandle h = rc.getRepositoryManager().getRepository("rep1");
        // no scan of its own: what the cache holds comes from the dump
        h.setDisableBackgroundUpdaterOnInit(true);
        rc.getRepositoryManager().runRepository("rep1");
        ShutdownService shutdown = new ShutdownService(new InetAddrPort(rc.getControlBind()), null);
        shutdown.start();

        assertEquals(1, new LoadSvnDump().mainImpl(new String[]{"--config", configFile.getPath(), "rep2", dump.getPath()}));
        assertEquals(0, new LoadSvnDump().mainImpl(new String[]{"--config", configFile.getPath(), "rep1", dump.getPath()}));
        assertCommits(h);
    }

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
            FileRevision a2 = cache.getFileRevision(new RevInfoKey(new Path("trunk/a.txt"), "2"));
            assertTrue(a2.isModify());
            assertEquals(2, a2.getLinesAdded());
            assertEquals(1, a2.getLinesRemoved());
            assertEquals("trunk", a2.getBranch());
            assertEquals(A2, text(cache, a2.getRevInfoKey()));

            ChangeSet cs3 = cache.getChangeSet("3");
            assertEquals("branch b1", cs3.getComment());
            assertEquals(set("branches/b1/a.txt@3", "branches/b1/b.txt@3"), files(cs3));
            FileRevision b1a = cache.getFileRevision(new RevInfoKey(new Path("branches/b1/a.txt"), "3"));
            // a branch keeps the logical path: added on b1, branched from trunk/a.txt@2
            assertTrue(b1a.isAdded());
            assertTrue(b1a.getAncestorLink().isBranchPoint());
            assertEquals(a2.getRevID(), b1a.getAncestorLink().getRevid());
            assertEquals("b1", b1a.getBranch());
            assertEquals(A2, text(cache, b1a.getRevInfoKey()));

            ChangeSet cs4 = cache.getChangeSet("4");
            assertEquals("carol", cs4.getAuthor());
            assertEquals(set("trunk/b.txt@4"), files(cs4));
            assertTrue(cache.getFileRevision(new RevInfoKey(new Path("trunk/b.txt"), "4")).isDead());
            assertFalse(cache.getLatestFileRevision(new Path("trunk/a.txt")).isDead());

            SearchResults results = engine.getSearchManager().runQuery(query("select revisions where author = bob"), true);
            assertEquals(set("trunk/a.txt@2"), revisions(results));
            results = engine.getSearchManager().runQuery(query("select revisions from dir /branches where comment matches \"branch\""), true);
            assertEquals(set("branches/b1/a.txt@3", "branches/b1/b.txt@3"), revisions(results));
        } finally {
            Disposer.popThreadInstance();
        }
    }

    private static FishQuery query(String q) {
        List<String> errors = new ArrayList<String>();
        FishQuery fq = FishQuery.parse(q, errors);
        assertNotNull(q + ": " + errors, fq);
        return fq;
    }

    private static Set<String> revisions(SearchResults results) throws Exception {
        Set<String> revs = new TreeSet<String>();
        for (SearchResults.RevisionResultsIterator i = results.iterateRevisions(0); i.hasNext();) {
            FileRevision r = i.nextItem();
            if (r.isFile()) revs.add(r.getPath() + "@" + r.getRevision());
        }
        return revs;
    }

    private static Set<String> files(ChangeSet cs) throws Exception {
        Set<String> revs = new TreeSet<String>();
        for (Iterator<FileRevision> i = cs.getRevisionInfos(); i.hasNext();) {
            FileRevision r = i.next();
            if (r.isFile()) revs.add(r.getPath() + "@" + r.getRevision());
        }
        return revs;
    }

    private static Set<String> set(String... s) {
        return new TreeSet<String>(java.util.Arrays.asList(s));
    }

    private static String text(RevisionCache cache, RevInfoKey key) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        cache.getTextRevision(key, out, null, null);
        return out.toString("UTF-8");
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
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

    private static void commit(File wc, String user, String message) throws Exception {
        run(wc, "svn", "commit", "-q", "--username", user, "-m", message);
    }

    private static void run(File dir, String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes());
        assertEquals(String.join(" ", cmd) + ": " + output, 0, p.waitFor());
    }
}
