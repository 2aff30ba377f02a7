package com.evbevex.fisheye.api;

import com.evbevex.fisheye.user.FEUser;
import com.evbevex.fisheye.web.WebTestServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The remote API as the running server serves it at /api/rest/* and /api/xmlrpc.
 */
public class ApiServletTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private WebTestServer srv;

    @Before
    public void setUp() throws Exception {
        srv = new WebTestServer(tmp.getRoot());
        srv.write("trunk/Hello.txt", "hello\n");
        srv.commit("bob", "add hello");
    }

    @After
    public void tearDown() {
        srv.stop();
    }

    /**
     * Parameters come in name/value pairs. An unpaired last name is skipped, the first pair gets
     * '?', and only values are URL-encoded.
     */
    private String rest(String command, String... params) throws Exception {
        StringBuilder sb = new StringBuilder("/api/rest/" + command);
        for (int i = 0; i + 1 < params.length; i += 2)
            sb.append(i == 0 ? '?' : '&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        return srv.get(sb.toString());
    }

    private String xmlRpc(String method, String... stringParams) throws Exception {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?><methodCall><methodName>" + method + "</methodName><params>");
        for (String p : stringParams)
            sb.append("<param><value><string>").append(p).append("</string></value></param>");
        sb.append("</params></methodCall>");
        HttpURLConnection c = srv.open("/api/xmlrpc");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "text/xml");
        OutputStream out = c.getOutputStream();
        out.write(sb.toString().getBytes("UTF-8"));
        out.close();
        // XML-RPC faults are expected in a 200 response, so the fault checks below read the body
        // like any answer.
        return srv.body(c, 200);
    }

    private static void assertContains(String expected, String body) {
        assertTrue("expected " + expected + " in:\n" + body, body.contains(expected));
    }

    @Test
    public void loggedInCallsAnswerTheRepositorysData() throws Exception {
        // With anonymous access off, any call without a valid token must be refused.
        srv.start("<security allow-anon=\"false\"/>");
        srv.rc.getUserManager().addUser(new FEUser("bob"), "secret");

        assertContains("<error>anon access forbidden", rest("repositories"));
        assertContains("<error>authentication failed", rest("login", "username", "bob", "password", "wrong"));
        // The token is the user name, a number and a final part, separated by colons.
        Matcher m = Pattern.compile("<response><string>(bob:\\d+:[^<]+)</string>").matcher(
                rest("login", "username", "bob", "password", "secret"));
        assertTrue(m.find());
        String auth = m.group(1);
        // the token alone logs the calls in, not the session the login opened
        srv.clearCookies();

        // The changeset asked for is csid 2, the one holding the setup commit "add hello".
        assertContains("<string>rep</string>", rest("repositories", "auth", auth));
        assertContains("<pathinfo name=\"Hello.txt\" isFile=\"true\" isDir=\"false\" isHeadDeleted=\"false\">",
                rest("paths", "auth", auth, "rep", "rep", "path", "/trunk"));
        String cs = rest("changeset", "auth", auth, "rep", "rep", "csid", "2");
        assertContains("<changeset csid=\"2\"", cs);
        assertContains("author=\"bob\"", cs);
        assertContains("<log>add hello</log>", cs);
        assertContains("<revisionkey path=\"trunk/Hello.txt\" rev=\"2\">", cs);
        assertContains("<revisionkey path=\"trunk/Hello.txt\" rev=\"2\">",
                rest("query", "auth", auth, "rep", "rep", "query", "select revisions from dir /trunk where author = bob"));

        assertContains("<value><string>rep</string>", xmlRpc("listRepositories", auth));

        // This keeps the user and number but swaps only the part after the last colon, so that
        // last part alone has to be checked.
        assertContains("<error>Given auth token not valid", rest("repositories", "auth", auth.substring(0, auth.lastIndexOf(':')) + ":wrong"));
        // The XML-RPC endpoint must reject a bad token with a fault as well.
        assertContains("<name>faultString</name><value><string>Given auth token not valid", xmlRpc("listRepositories", "bob:1:wrong"));
    }

    @Test
    public void anonymousListOfRepositoriesLeavesOutClosedOnes() throws Exception {
        // A second repository that is both disabled and closed to anonymous users; the anonymous
        // listing below must not name it.
        srv.repositories = "  <repository name=\"closed\" enabled=\"false\"><svn url=\"" + srv.repoUrl() + "\" path=\"\"/>"
                + "<security allow-anon=\"false\"/></repository>\n";
        srv.start("");
        String body = rest("repositories");
        assertContains("<string>rep</string>", body);
        assertFalse(body, body.contains("closed"));
    }

    @Test
    public void disabledApiRefusesEveryCall() throws Exception {
        // A disabled API refuses REST and XML-RPC alike, before any credentials are looked at.
        srv.start("<api enabled=\"false\"/>");
        assertContains("<error>API access is disabled</error>", rest("repositories"));
        assertContains("<name>faultString</name><value><string>API access is disabled", xmlRpc("listRepositories"));
    }
}
