package com.evbevex.fisheye.web;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.user.FEUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Search, quick search, author and chart pages, zip downloads and e-mail watches, through the
 * running server on a repository with commits by alice and bob.
 */
public class SearchAndWatchPagesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private WebTestServer s;
    private GreenMail mail;

    @Before
    public void setUp() throws Exception {
        s = new WebTestServer(tmp.getRoot());
        s.write("trunk/src/Hello.java", "class Hello {\n    String greet() { return \"hi\"; }\n}\n");
        s.write("trunk/README.txt", "read me\n");
        s.commit("alice", "add hello");
        s.write("trunk/src/Hello.java", "class Hello {\n    String greet() { return \"hello\"; }\n}\n");
        s.commit("bob", "bob fixes greeting");
        s.write("trunk/docs/guide.txt", "the guide\n");
        s.commit("alice", "write the guide");
        mail = new GreenMail(new ServerSetup(WebTestServer.freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        s.start("  <smtp host=\"127.0.0.1\" port=\"" + mail.getSmtp().getPort() + "\" from=\"repo@example.org\"/>\n");
    }

    @After
    public void tearDown() {
        s.stop();
        mail.stop();
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    @Test
    public void queryLanguageSearchFindsRevisionsAndShowsParseErrors() throws Exception {
        String page = s.get("/search/rep/trunk?ql=" + enc("select revisions where author = bob"));
        assertTrue(page, page.contains("bob fixes greeting"));
        assertTrue(page, page.contains("trunk/src/Hello.java"));
        assertFalse(page, page.contains("write the guide"));
        assertFalse(page, page.contains("add hello"));

        page = s.get("/search/rep/trunk?ql=" + enc("select revisions where comment matches guide"));
        assertTrue(page, page.contains("trunk/docs/guide.txt"));
        assertFalse(page, page.contains("bob fixes greeting"));

        page = s.get("/search/rep/trunk?ql=" + enc("select revisions where author ="));
        assertTrue(page, page.contains("error parsing query"));

        // the simple form: no blank author to send, and the count names revisions (alice's first changeset has three)
        page = s.get("/search/rep/trunk?comment=add&groupby=changeset");
        assertTrue(page, page.contains("<select name=\"author\" multiple>\n<option>") && page.contains("<p>3 revisions found (grouped by changeset),"));
    }

    @Test
    public void quickSearchFindsFileByName() throws Exception {
        String page = s.get("/qsearch/rep?q=" + enc("Hello"));
        assertTrue(page, page.contains("/browse/rep/trunk/src/Hello.java"));

        HttpURLConnection c = s.open("/qsearch/rep?filename=" + enc("guide.txt"));
        s.body(c, 302);
        assertTrue(c.getHeaderField("Location"), c.getHeaderField("Location").endsWith("/browse/rep/trunk/docs/guide.txt"));
    }

    @Test
    public void authorPageListsOwnChangesetsAndChartIsPng() throws Exception {
        String page = s.get("/author/rep/bob");
        assertTrue(page, page.contains("bob fixes greeting"));
        assertFalse(page, page.contains("write the guide"));

        page = s.get("/chart/rep/trunk");
        Matcher img = Pattern.compile("<img src=\"([^\"]*authorHistoryChart[^\"]*)\"").matcher(page);
        assertTrue(page, img.find());
        HttpURLConnection c = s.open(img.group(1).replace("&amp;", "&"));
        assertEquals(200, c.getResponseCode());
        assertEquals("image/png", c.getContentType());
        byte[] head = new byte[4];
        InputStream in = c.getInputStream();
        assertEquals(4, in.read(head));
        in.close();
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, head);
    }

    @Test
    public void zipTarballHoldsTheDirectorysFiles() throws Exception {
        HttpURLConnection c = s.open("/browse/~tarball=zip/rep/trunk");
        assertEquals(200, c.getResponseCode());
        Map<String, String> files = new HashMap<String, String>();
        ZipInputStream zip = new ZipInputStream(c.getInputStream());
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            zip.transferTo(out);
            files.put(e.getName(), out.toString("UTF-8"));
        }
        zip.close();
        assertEquals(files.keySet().toString(), "the guide\n", files.get("docs/guide.txt"));
        assertEquals("read me\n", files.get("README.txt"));
        assertTrue(files.toString(), files.get("src/Hello.java").contains("\"hello\""));
    }

    @Test
    public void watchSavedOnWatchPageMailsNewChangeset() throws Exception {
        FEUser carol = new FEUser("carol");
        carol.setEmail("carol@example.org");
        s.rc.getUserManager().addUser(carol, "secret");
        s.body(s.post("/login", "username", "carol", "password", "secret"), 302);

        String page = s.body(s.post("/watchcfg/rep/trunk/src", "submitted", "add"), 200);
        assertTrue(page, page.contains("You are watching rep/trunk/src"));
        assertTrue(s.get("/watchcfg/rep/trunk/src").contains("You are watching rep/trunk/src"));

        s.write("trunk/docs/guide.txt", "the guide, longer\n");
        s.commit("alice", "outside the watch");
        s.write("trunk/src/Hello.java", "class Hello {\n    String greet() { return \"hey\"; }\n}\n");
        s.commit("bob", "greet with hey");
        s.rc.getRepositoryManager().getRepository("rep").oneOffScan(true);

        assertTrue("no watch mail", mail.waitForIncomingEmail(20000, 1));
        MimeMessage[] msgs = mail.getReceivedMessages();
        assertEquals(1, msgs.length);
        assertEquals("carol@example.org", msgs[0].getAllRecipients()[0].toString());
        assertTrue(msgs[0].getSubject(), msgs[0].getSubject().contains("rep:/trunk/src 6 by bob: greet with hey"));
        String body = GreenMailUtil.getBody(msgs[0]);
        assertTrue(body, body.contains("greet with hey"));
        assertTrue(body, body.contains("changelog/rep?cs=6"));

        String rss = s.get("/rsscfg/rep/trunk");
        assertTrue(rss, rss.contains("changelog/~rss/rep/trunk/rss.xml"));
    }

    @Test
    public void profileDeletesOnlyTheUsersOwnWatch() throws Exception {
        WatchManager wm = s.rc.getWatchManager();
        wm.addWatch("bob", "rep", new Path("/trunk/src"));
        wm.addWatch("carol", "rep", new Path("/trunk/src"));
        s.rc.getUserManager().addUser(new FEUser("carol"), "secret");
        s.body(s.post("/login", "username", "carol", "password", "secret"), 302);

        s.body(s.post("/profile/deleteWatch.do", "watchID", Long.toString(((Watch) wm.getWatchesForUser("bob").get(0)).getId())), 200);
        assertEquals(1, wm.getWatchesForUser("bob").size());
        s.body(s.post("/profile/deleteWatch.do", "watchID", Long.toString(((Watch) wm.getWatchesForUser("carol").get(0)).getId())), 200);
        assertEquals(0, wm.getWatchesForUser("carol").size());
    }
}
