package com.evbevex.fisheye.web;

import com.evbevex.fisheye.test.FisheyeTestHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The browser pages through the running server: directory, file history and annotated view,
 * diff and unified patch, changelog, changeset and RSS feed, on a repository where alice adds
 * two files (r2) and bob changes one and adds another (r3), then adds a line to it (r4); and a
 * CVS repository "cvs1" with an imported proj/main.c.
 */
public class BrowsePagesTest {
    /**
     * One folder and one server for all tests, started once. Tests only read from it, except the
     * branch test, which restarts it.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    private static WebTestServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new WebTestServer(tmp.getRoot());
        server.write("trunk/src/Hello.java", "/* greeting */\npublic class Hello {\n    String s = \"hello\";\n    int count;\n}\n");
        server.write("trunk/README.txt", "read me\n");
        server.commit("alice", "first files");
        server.write("trunk/src/Hello.java", "/* greeting */\npublic class Hello {\n    String s = \"goodbye\";\n    int count;\n}\n");
        server.write("trunk/src/util/Util.java", "class Util {}\n");
        server.commit("bob", "say goodbye");
        server.write("trunk/src/util/Util.java", "class Util {}\nclass More {}\n");
        server.commit("bob", "more");
        // cvs leaves the expand field out of main.c,v (its default mode, kv)
        String cvsroot = new File(tmp.getRoot(), "cvsroot").getAbsolutePath();
        WebTestServer.run(tmp.getRoot(), "cvs", "-Q", "-d", cvsroot, "init");
        File imp = tmp.newFolder("imp");
        // The $Revision$ keyword shows whether expansion happened: "$Revision: 1.1 $" appears only
        // if it was expanded.
        WebTestServer.writeFile(new File(imp, "main.c"), "/* $Revision$ */\n");
        WebTestServer.run(imp, "cvs", "-Q", "-d", cvsroot, "import", "-m", "import", "proj", "vendor", "start");
        // Set before start, so cvs1 is configured next to rep.
        server.repositories = "  <repository name=\"cvs1\" enabled=\"true\"><cvs dir=\"" + cvsroot + "\"/></repository>\n";
        server.start("");
        // Waits for the initial scan, so the CVS tests do not see an empty repository.
        FisheyeTestHelper.waitForInitialScan(server.rc.getRepositoryManager().getRepository("cvs1"));
    }

    @AfterClass
    public static void stopServer() {
        // null if startServer failed before the server was assigned.
        if (server != null)
            server.stop();
    }

    @Test
    public void directoryListsItsEntries() throws Exception {
        String page = server.get("/browse/rep/trunk");
        assertTrue(page, page.contains("href=\"/browse/rep/trunk/src\""));
        assertTrue(page, page.contains("href=\"/browse/rep/trunk/README.txt\">README.txt</a>"));
        // README.txt last changed in r2, so its revision link points there.
        assertTrue(page, page.contains("href=\"/browse/rep/trunk/README.txt?r=2\">2</a>"));
        assertTrue(page, page.contains("/author/rep/alice"));
        assertTrue(page, page.contains("/browse/~tarball=zip/rep/trunk/trunk.zip"));

        String frag = server.get("/browse/rep/trunk?dirtreefragrender=1");
        // The directory tree fragment lists the nested util/ directory right after src/.
        assertTrue(frag, frag.contains("href=\"/browse/rep/trunk/src\">src/</a> <a href=\"/browse/rep/trunk/src/util\">util/</a>"));
    }

    @Test
    public void fileHistoryAndAnnotatedView() throws Exception {
        String hist = server.get("/browse/rep/trunk/src/Hello.java");
        assertTrue(hist, hist.contains("href=\"/browse/rep/trunk/src/Hello.java?r=2\">2</a>"));
        assertTrue(hist, hist.contains("href=\"/browse/rep/trunk/src/Hello.java?r=3\">3</a>"));
        assertTrue(hist, hist.contains("href=\"/browse/rep/trunk/src/Hello.java?r1=2&amp;r2=3\">diff</a>"));
        assertTrue(hist, hist.contains(">bob</a>") && hist.contains(">alice</a>"));

        String view = server.get("/browse/rep/trunk/src/Hello.java?r=3");
        // Either form is accepted, because spaces inside highlighted spans may be written as
        // &nbsp;.
        assertTrue(view, view.contains("<span class=\"hl_comment\">/*&nbsp;greeting&nbsp;*/</span>")
                || view.contains("<span class=\"hl_comment\">/* greeting */</span>"));
        assertTrue(view, view.contains("<span class=\"hl_keyword\">public</span>"));
        assertTrue(view, view.contains("<span class=\"hl_string\">&#034;goodbye&#034;</span>"));
        // one annotated chunk a revision: lines 1-2 and 4-5 are alice's, line 3 bob's
        assertEquals(view, 2, count(view, "?r=2\">2</a> alice"));
        assertEquals(view, 1, count(view, "?r=3\">3</a> bob"));
        // Captures the CSS class of bob's annotated row, so the stylesheet can be checked for it.
        Matcher m = Pattern.compile("<tr class=\"(annot\\w+)\"><td class=\"annot\"><a [^>]*>3</a> bob").matcher(view);
        assertTrue(view, m.find());
        String css = server.get("/browser.css.jsp");
        assertTrue(css, css.contains("." + m.group(1) + " {") && css.contains(".hl_keyword {"));
    }

    @Test
    public void cvsFileViewAndRawContentTakeTheDefaultExpansion() throws Exception {
        String view = server.get("/browse/cvs1/proj/main.c?r=1.1");
        assertTrue(view, view.contains("$Revision:&nbsp;1.1&nbsp;$") || view.contains("$Revision: 1.1 $"));
        // The raw download expands the keyword under the default kv mode.
        assertEquals("/* $Revision: 1.1 $ */\n", server.get("/browse/~raw,r=1.1/cvs1/proj/main.c"));
    }

    @Test
    public void diffShowsChangedLinesAndRdiffThePatch() throws Exception {
        String diff = server.get("/browse/rep/trunk/src/Hello.java?r1=2&r2=3");
        // A removed row has only the old line number. An added row has an empty old-number cell,
        // then the new number.
        assertTrue(diff, Pattern.compile("<tr class=\"diffRemoved\"><td class=\"lineno\">3</td>.*hello.*</tr>").matcher(diff).find());
        assertTrue(diff, Pattern.compile("<tr class=\"diffAdded\"><td></td><td class=\"lineno\">3</td>.*goodbye.*</tr>").matcher(diff).find());
        assertTrue(diff, diff.contains("href=\"/rdiff/rep/trunk/src/Hello.java?r1=2&amp;r2=3\""));

        HttpURLConnection c = server.open("/rdiff/rep/trunk/src/Hello.java?r1=2&r2=3");
        String patch = server.body(c, 200);
        assertTrue(c.getContentType(), c.getContentType().startsWith("text/plain"));
        assertTrue(patch, patch.contains("@@ -1,5 +1,5 @@"));
        assertTrue(patch, patch.contains("\n-    String s = \"hello\";\n+    String s = \"goodbye\";\n"));

        String usage = server.get("/rdiff/rep/trunk");
        // With no revisions, rdiff answers a usage page with no error. Giving r1 alone is an
        // error.
        assertTrue(usage, usage.contains("name=\"csid\"") && !usage.contains("class=\"error\""));
        assertTrue(usage, usage.contains("<p>/rdiff/rep/trunk answers a unified patch"));
        usage = server.get("/rdiff/rep/trunk?r1=2");
        assertTrue(usage, usage.contains("<p class=\"error\">one of csid, r1 and r2, or D1 and D2 must be given</p>"));
    }

    @Test
    public void rdiffOfADirectoryAcrossRevisionsAndAPureInsertion() throws Exception {
        // r1=1 to r2=3 with N shows the file added in r2 as an insertion into an empty file ("@@
        // -0,0 +1 @@").
        String patch = server.get("/rdiff/rep/trunk?r1=1&r2=3&N");
        assertTrue(patch, patch.contains("+++ trunk/README.txt\t(revision 2)\n@@ -0,0 +1 @@\n+read me\n"));
        patch = server.get("/rdiff/rep/trunk?r1=2&r2=3");
        // README.txt is unchanged from 2 to 3, so it is left out. Util.java does not exist at 2,
        // so a message is shown instead.
        assertTrue(patch, !patch.contains("README.txt") && patch.contains("tag 2 is not in file trunk/src/util/Util.java"));
        patch = server.get("/rdiff/rep/trunk/src/util/Util.java?r1=3&r2=4&u=0");
        assertTrue(patch, patch.contains("\n@@ -1,0 +2 @@\n+class More {}\n"));
    }

    @Test
    public void changelogChangesetAndRss() throws Exception {
        String log = server.get("/changelog/rep/trunk");
        // The changelog is newest first, so changeset 3 comes before 2, and neither is at offset
        // 0.
        int r3 = log.indexOf(">Changeset 3</a>"), r2 = log.indexOf(">Changeset 2</a>");
        assertTrue(log, r3 > 0 && r2 > r3);
        assertTrue(log, log.contains("say goodbye") && log.contains("first files"));

        String cs = server.get("/changelog/rep/trunk?cs=3");
        assertTrue(cs, cs.contains("<h1>Changeset 3</h1>"));
        assertTrue(cs, cs.contains("href=\"/author/rep/bob\">bob</a>"));
        assertTrue(cs, cs.contains(">trunk/src/Hello.java</a>") && cs.contains(">trunk/src/util/Util.java</a>"));
        assertTrue(cs, cs.contains("?cs=2\">Earlier: 2</a>"));
        // Takes the per-file "changes" link from the changeset page and follows it.
        Matcher revid = Pattern.compile("href=\"(/changelog/rep/trunk\\?revid=\\d+)\">changes</a>").matcher(cs);
        assertTrue(cs, revid.find());
        String show = server.get(revid.group(1));
        assertTrue(show, show.contains("class=\"diffAdded\""));

        HttpURLConnection c = server.open("/changelog/~rss/rep/trunk/rss.xml");
        byte[] xml = server.body(c, 200).getBytes("UTF-8");
        assertTrue(c.getContentType(), c.getContentType().startsWith("application/rss+xml"));
        // Parsing the feed as XML also checks that it is well-formed.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml));
        NodeList titles = doc.getElementsByTagName("item");
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < titles.getLength(); i++)
            all.append(titles.item(i).getTextContent());
        assertTrue(all.toString(), all.indexOf("3 by bob: say goodbye") >= 0 && all.indexOf("2 by alice: first files") >= 0);
    }

    @Test
    public void authorChartIsTheAuthorsOwn() throws Exception {
        assertTrue(server.get("/author/rep/alice").contains("/author/rep/alice?authorHistoryChart=1"));
        // Each author gets a different chart, so the two sets of image bytes must differ.
        byte[] alice = server.open("/author/rep/alice?authorHistoryChart=1").getInputStream().readAllBytes();
        assertFalse(Arrays.equals(alice, server.open("/author/rep/bob?authorHistoryChart=1").getInputStream().readAllBytes()));
    }

    @Test
    public void branchAndTagDirectoryDownloadsHoldTheirFiles() throws Exception {
        // The shared server is stopped while a second server runs in its own folder. It is
        // restarted in finally for the later tests.
        server.stop();
        WebTestServer s = new WebTestServer(tmp.newFolder());
        try {
            s.write("trunk/a.txt", "a\n");
            s.commit("alice", "a");
            s.svn("mkdir", "-q", "branches", "tags");
            s.svn("copy", "-q", "trunk", "branches/b1");
            s.svn("copy", "-q", "trunk", "tags/v1");
            s.commit("alice", "b1 and v1");
            // Maps branches/X and tags/X to the symbolic name X, taken from the first regex group.
            s.svnConfig = "<symbolic><trunk regex=\"trunk(/|$)\" name=\"trunk\" logical=\"\"/>"
                    + "<branch regex=\"branches/([^/]+)\" name=\"${1}\" logical=\"\"/><tag regex=\"tags/([^/]+)\" name=\"${1}\" logical=\"\"/></symbolic>";
            s.start("");
            for (String dir : new String[] {"branches/b1", "tags/v1"}) {
                // The zip is named after the last path component. For example, "tags/v1" gives
                // "v1.zip".
                String zip = "/browse/~tarball=zip/rep/" + dir + "/" + dir.substring(dir.indexOf('/') + 1) + ".zip";
                assertTrue(s.get("/browse/rep/" + dir).contains(zip));
                ZipInputStream in = new ZipInputStream(s.open(zip).getInputStream());
                ZipEntry e = in.getNextEntry();
                // The archive holds the copied file at its root. dir labels the failure.
                assertEquals(dir, "a.txt", e == null ? null : e.getName());
            }
        } finally {
            s.stop();
            server.start("");
            // The restarted server scans again, so the CVS tests need the wait repeated.
            FisheyeTestHelper.waitForInitialScan(server.rc.getRepositoryManager().getRepository("cvs1"));
        }
    }

    /**
     * Restarts one character past each hit, so overlapping hits count. For example, "aaa" holds
     * "aa" 2 times.
     */
    private static int count(String s, String part) {
        int n = 0;
        for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + 1))
            n++;
        return n;
    }
}
