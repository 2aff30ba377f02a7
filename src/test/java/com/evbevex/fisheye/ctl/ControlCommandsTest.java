package com.evbevex.fisheye.ctl;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.util.Disposer;
import com.evbevex.fisheye.web.util.InetAddrPort;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static com.evbevex.fisheye.test.FisheyeTestHelper.revisions;
import static com.evbevex.fisheye.test.FisheyeTestHelper.run;
import static com.evbevex.fisheye.test.FisheyeTestHelper.set;
import static com.evbevex.fisheye.test.FisheyeTestHelper.startInstance;
import static com.evbevex.fisheye.test.FisheyeTestHelper.stopInstance;
import static com.evbevex.fisheye.test.FisheyeTestHelper.waitFor;
import static com.evbevex.fisheye.test.FisheyeTestHelper.waitForInitialScan;
import static com.evbevex.fisheye.test.FisheyeTestHelper.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The repository control commands, sent by the real clients to a ShutdownService started on a free
 * local port, for a CVS and a Subversion repository started the way startRepositories() starts them
 * (the licence check is passed over: the test calls the repository manager itself).
 */
public class ControlCommandsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File cvsRoot;
    private File cvsWc;
    private String svnUrl;
    private File svnWc;
    private File configFile;
    private RootConfig rc;

    @Before
    public void setUp() throws Exception {
        cvsRoot = new File(tmp.getRoot(), "cvsroot");
        run(tmp.getRoot(), "cvs", "-Q", "-d", cvsRoot.getPath(), "init");
        File imp = tmp.newFolder("imp");
        write(new File(imp, "a.txt"), "one\n");
        run(imp, "cvs", "-Q", "-d", cvsRoot.getPath(), "import", "-m", "initial import", "mod", "vendor", "start");
        run(tmp.getRoot(), "cvs", "-Q", "-d", cvsRoot.getPath(), "checkout", "-d", "cvswc", "mod");
        cvsWc = new File(tmp.getRoot(), "cvswc");

        File svnRepo = new File(tmp.getRoot(), "svnrep");
        run(tmp.getRoot(), "svnadmin", "create", svnRepo.getPath());
        // revision properties may be changed
        File hook = new File(svnRepo, "hooks/pre-revprop-change");
        write(hook, "#!/bin/sh\nexit 0\n");
        hook.setExecutable(true);
        svnUrl = "file://" + svnRepo.getAbsolutePath();
        svnWc = new File(tmp.getRoot(), "svnwc");
        run(tmp.getRoot(), "svn", "checkout", "-q", svnUrl, svnWc.getPath());
        write(new File(svnWc, "s.txt"), "one\n");
        run(svnWc, "svn", "add", "-q", "s.txt");
        run(svnWc, "svn", "commit", "-q", "-m", "first");

        File inst = tmp.newFolder("inst");
        configFile = new File(inst, "config.xml");
        rc = startInstance(inst, "",
                "  <repository name=\"cvs1\" enabled=\"true\"><cvs dir=\"" + cvsRoot.getAbsolutePath() + "\"/></repository>\n"
                // not polled: only the commands scan it
                + "  <repository name=\"svn1\" enabled=\"true\"><svn url=\"" + svnUrl + "\" path=\"\">\n"
                + "    <updater><pollPeriod>never</pollPeriod></updater></svn></repository>\n");
        rc.getRepositoryManager().runRepository("cvs1");
        rc.getRepositoryManager().runRepository("svn1");
        waitForInitialScan(rc.getRepositoryManager().getRepository("cvs1"));
        // a fresh port for each test: a started ShutdownService can't be closed
        new ShutdownService(new InetAddrPort(rc.getControlBind()), null).start();
        // Subversion is not polled: its first scan is asked for
        assertEquals(0, ctl(new Scansync(), "svn1"));
        waitForInitialScan(rc.getRepositoryManager().getRepository("svn1"));
    }

    @After
    public void tearDown() {
        stopInstance(rc);
    }

    @Test
    public void fullscanFindsWhatTheHistoryFileDoesNotTell() throws Exception {
        // the first scan reads the history file as it stands
        assertEquals(0, ctl(new Scansync(), "cvs1"));
        File history = new File(cvsRoot, "CVSROOT/history");
        long seen = history.lastModified();
        write(new File(cvsWc, "a.txt"), "one\ntwo\n");
        run(cvsWc, "cvs", "-Q", "-d", cvsRoot.getPath(), "commit", "-m", "unrecorded");
        // the history file looks untouched, so only a full scan finds the commit
        assertTrue(history.setLastModified(seen));
        assertEquals(0, ctl(new Scansync(), "cvs1"));
        assertNull(cvsRevision("mod/a.txt", "1.2"));

        assertEquals(0, ctl(new Fullscan(), "cvs1"));
        assertEquals(0, ctl(new Scansync(), "cvs1"));
        assertNotNull(cvsRevision("mod/a.txt", "1.2"));
    }

    @Test
    public void scannowRescanAndReindexOfSubversion() throws Exception {
        write(new File(svnWc, "s.txt"), "one\ntwo\n");
        run(svnWc, "svn", "commit", "-q", "-m", "second");
        assertEquals(0, ctl(new Scannow(), "svn1"));
        waitFor("revision 2 scanned", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return svnChangeSet("2") != null;
            }
        });

        run(svnWc, "svn", "propset", "-q", "--revprop", "-r", "1", "svn:log", "first, reworded", svnUrl);
        assertEquals("first", svnChangeSet("1").getComment());
        assertEquals(0, ctl(new Rescan(), "svn1", "1", "1"));
        waitFor("revision 1 rescanned", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "first, reworded".equals(svnChangeSet("1").getComment());
            }
        });

        final RepositoryHandle h = rc.getRepositoryManager().getRepository("svn1");
        File marker = new File(AppConfig.getVarDir(), "cache/svn1/marker");
        assertTrue(marker.createNewFile());
        assertEquals(0, ctl(new Reindex(), "svn1"));
        // the cache was deleted and the repository runs again
        assertFalse(marker.exists());
        assertEquals(0, ctl(new Scansync(), "svn1"));
        waitForInitialScan(rc.getRepositoryManager().getRepository("svn1"));
        assertEquals(set("s.txt@1"), query(h, "select revisions where comment matches \"reworded\""));
        assertEquals(set("s.txt@2"), query(h, "select revisions where comment matches \"second\""));
    }

    @Test
    public void commandForAnUnknownRepositoryFails() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            assertEquals(1, ctl(new Scannow(), "nosuch"));
        } finally {
            System.setErr(err);
        }
        assertTrue(out.toString(), out.toString().contains("could not find repository 'nosuch'"));
    }

    @Test
    public void clientGivenAnotherControlKeyIsRefused() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        System.setProperty("fisheye.control.key", "another");
        try {
            ctl(new Scansync(), "svn1");
        } finally {
            System.clearProperty("fisheye.control.key");
            System.setErr(err);
        }
        // the server keeps the default key: it answers nothing
        assertEquals("", out.toString());
    }

    @Test(timeout = 60000)
    public void synchronousScanOfAStoppedRepositoryFails() throws Exception {
        RepositoryHandle h = rc.getRepositoryManager().getRepository("cvs1");
        assertTrue(h.tryStop(20000L));
        try {
            h.oneOffScan(true);
            fail("scan of a stopped repository");
        } catch (RepositoryHandle.StateException e) {
            // the request was not handed on: nothing to wait for
        }
    }

    private int ctl(BaseRemoteCommand command, String... args) {
        List<String> a = new ArrayList<String>(Arrays.asList("--config", configFile.getPath()));
        a.addAll(Arrays.asList(args));
        return command.mainImpl(a.toArray(new String[a.size()]));
    }

    private FileRevision cvsRevision(String path, String rev) throws Exception {
        Disposer.pushThreadInstance();
        try {
            RevisionCache cache = rc.getRepositoryManager().getRepository("cvs1").acquireEngine().getRevisionCache();
            return cache.getFileRevision(new RevInfoKey(new Path(path), rev));
        } finally {
            Disposer.popThreadInstance();
        }
    }

    private ChangeSet svnChangeSet(String rev) throws Exception {
        Disposer.pushThreadInstance();
        try {
            return rc.getRepositoryManager().getRepository("svn1").acquireEngine().getRevisionCache().getChangeSet(rev);
        } finally {
            Disposer.popThreadInstance();
        }
    }

    private static Set<String> query(RepositoryHandle h, String q) throws Exception {
        Disposer.pushThreadInstance();
        try {
            return revisions(h.acquireEngine(), q);
        } finally {
            Disposer.popThreadInstance();
        }
    }
}
