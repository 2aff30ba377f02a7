package com.evbevex.fisheye.test;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.cvsrep.search.SearchResults;
import com.evbevex.fisheye.cvsrep.search.query.FishQuery;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RepositoryEngine;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.RevInfoKey;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import static com.google.common.base.Strings.nullToEmpty;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * Helpers shared by the tests that start an instance with real repositories (and by the web
 * tests' server). The older FisheyeTestUtil stays out of the build: it needs classes the core
 * does not have.
 */
public class FisheyeTestHelper {
    /**
     * A local port free at the time of the call.
     *
     * @return the port
     * @throws IOException on error
     */
    public static int freePort() throws IOException {
        // Port 0 lets the system pick a port; closing the socket frees it for the caller to bind.
        ServerSocket s = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    public static void write(File f, String text) throws IOException {
        FileWriter w = new FileWriter(f);
        w.write(text);
        w.close();
    }

    /**
     * Runs a command in the given directory and fails, with its output, unless it exits with 0.
     */
    public static void run(File dir, String... cmd) throws Exception {
        // Error output is merged into the one stream, which is read to the end before waitFor, so
        // the failure message holds everything the command printed.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes());
        assertEquals(String.join(" ", cmd) + ": " + output, 0, p.waitFor());
    }

    /**
     * Writes inst/config.xml (free local ports on 127.0.0.1, the API off, the given elements ahead
     * of &lt;web-server&gt; and the given repositories) and starts its RootConfig the way the
     * server does, the instance being its own application home. The licence check is not involved:
     * tests run the repositories through the repository manager.
     *
     * @param inst         the instance directory
     * @param head         elements of &lt;config&gt; before &lt;web-server&gt;, often ""
     * @param repositories the &lt;repository&gt; elements
     * @return the started configuration
     * @throws Exception on error
     */
    public static RootConfig startInstance(File inst, String head, String repositories) throws Exception {
        // the server's start wants the template folder
        new File(inst, "template").mkdir();
        // Application home and instance directory are the same folder, so everything the instance
        // writes stays inside inst.
        AppConfig.overrideAppHome(inst, inst);
        File configFile = new File(inst, "config.xml");
        // freePort is called separately for the control and http binds.
        write(configFile, "<?xml version=\"1.0\"?>\n<config version=\"1.0\" control-bind=\"127.0.0.1:" + freePort() + "\">\n"
                + head
                + "  <web-server><http bind=\"127.0.0.1:" + freePort() + "\"/></web-server>\n"
                + "  <api enabled=\"false\"/>\n"
                + "  <repository-defaults><linker/><allow/><tarball enabled=\"false\"/></repository-defaults>\n"
                + repositories
                + "</config>\n");
        RootConfig rc = new RootConfig();
        // AppConfig points at rc before load and start run.
        AppConfig.resetConfig(rc);
        rc.load(configFile);
        rc.start();
        return rc;
    }

    /**
     * Shuts down what {@link #startInstance} started (rc may be null) and clears the application
     * home and the config file a client command named.
     */
    public static void stopInstance(RootConfig rc) {
        if (rc != null) {
            // Repositories are shut down before the root configuration.
            rc.getRepositoryManager().fullShutdown();
            rc.fullShutdown();
        }
        // Runs even when rc is null, so a failed start still leaves no override behind for the
        // next test.
        AppConfig.overrideAppHome(null, null);
        AppConfig.setConfigurationFile(null);
    }

    /**
     * Waits until the repository runs and the background updater has made its initial scan; fails
     * on an engine error or after two minutes.
     */
    public static void waitForInitialScan(final RepositoryHandle h) throws Exception {
        // The two-minute timeout is 120000 ms.
        waitFor("initial scan of " + h.getName(), 120000, new Callable<Boolean>() {
            public Boolean call() {
                if (h.isRunning() && h.getStatus().isDoneFullSlurp()) {
                    return true;
                }
                // An engine error fails at once instead of waiting out the timeout; a null error
                // counts as none.
                assertEquals("", nullToEmpty(h.getStatus().getEngineError()));
                return false;
            }
        });
    }

    /**
     * Polls every 200ms until done answers true; fails after a minute.
     */
    public static void waitFor(String what, Callable<Boolean> done) throws Exception {
        waitFor(what, 60000, done);
    }

    private static void waitFor(String what, long millis, Callable<Boolean> done) throws Exception {
        // done is always called at least once, and the last call may come up to 200 ms after the
        // deadline.
        long end = System.currentTimeMillis() + millis;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) fail(what + " did not happen");
            Thread.sleep(200);
        }
    }

    /**
     * Sorted and without duplicates, so comparisons do not depend on input order.
     */
    public static Set<String> set(String... s) {
        return new TreeSet<String>(Arrays.asList(s));
    }

    /**
     * The revision, which must be in the cache.
     */
    public static FileRevision revision(RevisionCache cache, String path, String rev) throws Exception {
        FileRevision r = cache.getFileRevision(new RevInfoKey(new Path(path), rev));
        assertNotNull(path + "@" + rev, r);
        return r;
    }

    /**
     * The text of a revision, read as UTF-8.
     */
    public static String text(RevisionCache cache, RevInfoKey key) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        cache.getTextRevision(key, out, null, null);
        // The bytes are decoded as UTF-8 whatever the platform charset.
        return out.toString("UTF-8");
    }

    /**
     * The change set's file revisions (directories left out) as "path@revision", sorted.
     */
    public static Set<String> files(ChangeSet cs) throws Exception {
        Set<String> revs = new TreeSet<String>();
        for (Iterator<FileRevision> i = cs.getRevisionInfos(); i.hasNext();) {
            add(revs, i.next());
        }
        return revs;
    }

    /**
     * The file revisions (directories left out) the query selects, as "path@revision", sorted. The
     * query must parse.
     */
    public static Set<String> revisions(RepositoryEngine engine, String query) throws Exception {
        List<String> errors = new ArrayList<String>();
        FishQuery fq = FishQuery.parse(query, errors);
        assertNotNull(query + ": " + errors, fq);
        SearchResults results = engine.getSearchManager().runQuery(fq, true);
        Set<String> revs = new TreeSet<String>();
        for (SearchResults.RevisionResultsIterator i = results.iterateRevisions(0); i.hasNext();) {
            add(revs, i.nextItem());
        }
        return revs;
    }

    private static void add(Set<String> revs, FileRevision r) {
        // Directories are left out; only file revisions are listed.
        if (r.isFile()) revs.add(r.getPath() + "@" + r.getRevision());
    }
}
