package com.evbevex.fisheye.web;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The administration pages through the running server: the admin login, then the pages themselves.
 */
public class AdminPagesTest {
    /**
     * Each test gets a new instance folder and a new server, so no config.xml change carries over
     * to another test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private WebTestServer server;

    @Before
    public void setUp() throws Exception {
        // The server is only built here. Each test starts it, so files or an extra config fragment
        // can be supplied first.
        server = new WebTestServer(tmp.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void adminLogin() throws Exception {
        // A successful admin login answers with a redirect, and the session cookie it sets is used
        // by later requests.
        HttpURLConnection c = server.post("/admin/login.do", "password", "admin");
        server.body(c, 302);
    }

    private String config() throws Exception {
        // Reads the config.xml that admin actions persist, so tests can check what was saved.
        return new String(Files.readAllBytes(new File(server.inst, "config.xml").toPath()), "UTF-8");
    }

    @Test
    public void adminLoginGuardsThePages() throws Exception {
        server.start("");
        HttpURLConnection c = server.open("/admin/sysinfo.do");
        server.body(c, 302);
        // An admin page asked for without a login redirects to the login form.
        assertTrue(c.getHeaderField("Location"), c.getHeaderField("Location").contains("/admin/login!default.do"));
        assertTrue(server.get("/admin/login!default.do").contains("Administration password"));

        // A wrong password shows the form again with 200 and does not open the pages.
        c = server.post("/admin/login.do", "password", "wrong");
        assertTrue(server.body(c, 200).contains("password was incorrect"));
        server.body(server.open("/admin/sysinfo.do"), 302);

        c = server.post("/admin/login.do", "password", "admin");
        server.body(c, 302);
        // After login, the redirect goes back to the page first asked for.
        assertEquals(server.url("/admin/sysinfo.do"), c.getHeaderField("Location"));
        String info = server.get("/admin/sysinfo.do");
        assertTrue(info, info.contains(System.getProperty("java.version")));
        assertTrue(info, info.contains(server.inst.getAbsolutePath()));
    }

    @Test
    public void userAddedOnTheAdminPageLogsIn() throws Exception {
        server.start("");
        adminLogin();
        // Mismatched passwords are rejected and the form is shown again. The second post matches
        // and is saved.
        HttpURLConnection c = server.post("/admin/saveUserAdd.do", "user.username", "erin", "user.displayName", "Erin",
                "user.email", "erin@example.com", "user.authType", "1", "password", "pw1", "password2", "pw2");
        assertTrue(server.body(c, 200).contains("The passwords do not match"));
        c = server.post("/admin/saveUserAdd.do", "user.username", "erin", "user.displayName", "Erin",
                "user.email", "erin@example.com", "user.authType", "1", "password", "pw1", "password2", "pw1");
        server.body(c, 302);
        assertTrue(server.get("/admin/userEdit!default.do?uname=erin").contains("erin@example.com"));

        // Dropping the admin session makes the next login use erin's own credentials.
        server.clearCookies();
        c = server.post("/login", "username", "erin", "password", "pw1");
        server.body(c, 302);
    }

    @Test
    public void repositorySwitchedOffIsNotBrowsable() throws Exception {
        server.start("");
        adminLogin();
        HttpURLConnection c = server.open("/admin/");
        server.body(c, 302);
        assertEquals(server.url("/admin/index.do"), c.getHeaderField("Location"));
        String index = server.get("/admin/index.do");
        // Repository 0 is "rep". The ampersand in the link is escaped as &amp; in HTML.
        assertTrue(index, index.contains("toggleRepository.do?rep=0&amp;enable=false"));
        // Browsed once while enabled, so the later 500 comes from the toggle and not from a
        // repository that never worked.
        server.get("/browse/rep/trunk");
        server.body(server.open("/admin/toggleRepository.do?rep=0&enable=false"), 302);
        assertTrue(config().contains("enabled=\"false\""));

        c = server.open("/browse/rep/trunk");
        assertTrue(server.body(c, 500).contains("Repository has been disabled"));
    }

    @Test
    public void repositorySwitchedOffStopsAndSwitchedOnRuns() throws Exception {
        server.start("");
        adminLogin();
        server.body(server.open("/admin/toggleRepository.do?rep=0&enable=false"), 302);
        // The toggle stops and restarts the live repository, not just its config entry.
        assertTrue(server.rc.getRepositoryManager().getRepository("rep").isStopped());
        server.body(server.open("/admin/toggleRepository.do?rep=0&enable=true"), 302);
        assertTrue(server.rc.getRepositoryManager().getRepository("rep").isRunning());
        server.body(server.open("/browse/rep/trunk"), 200);
    }

    @Test
    public void globalPermissionsWithoutAnonymousSendPagesToLogin() throws Exception {
        server.start("");
        adminLogin();
        assertTrue(server.get("/admin/globalPerms!default.do").contains("Anonymous access"));
        // Saving global permissions answers 200, not a redirect.
        server.body(server.post("/admin/globalPerms.do", "allowAnon", "false"), 200);
        assertTrue(config().contains("allow-anon=\"false\""));

        // Without cookies the request is anonymous, so with anonymous access off it is sent to
        // login with the original URL.
        server.clearCookies();
        HttpURLConnection c = server.open("/browse/rep/trunk");
        server.body(c, 302);
        assertTrue(c.getHeaderField("Location"), c.getHeaderField("Location").contains("/login?origUrl="));
    }

    @Test
    public void testEmailReachesTheSmtpServer() throws Exception {
        // A free port on loopback, so the test SMTP server does not clash with anything already
        // listening.
        GreenMail smtp = new GreenMail(new ServerSetup(WebTestServer.freePort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        try {
            // The smtp element is passed to start, so it goes into the config before the server
            // reads it.
            server.start("  <smtp host=\"127.0.0.1\" port=\"" + smtp.getSmtp().getPort() + "\" from=\"fisheye@example.com\"/>\n");
            adminLogin();
            // An empty recipient is rejected with a message on the page.
            assertTrue(server.body(server.post("/admin/sendTestEmail.do", "to", ""), 200).contains("Please enter a recipient"));
            server.body(server.post("/admin/sendTestEmail.do", "to", "frank@example.com", "subject", "hello from the test",
                    "message", "the body"), 200);
            // Waits up to 10000 ms for exactly 1 message, because delivery may finish after the
            // page answers.
            assertTrue(smtp.waitForIncomingEmail(10000, 1));
            MimeMessage msg = smtp.getReceivedMessages()[0];
            assertEquals("hello from the test", msg.getSubject());
            assertEquals("frank@example.com", msg.getAllRecipients()[0].toString());
        } finally {
            // Stopped in finally, so the SMTP port is released even when an assertion fails.
            smtp.stop();
        }
    }

    @Test
    public void pluginsPageListsInstalledPlugins() throws Exception {
        // The plugin jar must be in var/plugins before start, so it is there when the server
        // starts.
        File dir = new File(server.inst, "var/plugins");
        dir.mkdirs();
        JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(dir, "notes.jar")));
        // The plugin descriptor sits at the root of the jar.
        jar.putNextEntry(new JarEntry("atlassian-plugin.xml"));
        jar.write(("<atlassian-plugin key='test.notes' name='Notes plugin'><plugin-info><description>Keeps notes</description></plugin-info>"
                + "<web-resource key='res' name='Notes resources'><resource type='download' name='n.js' location='n.js'/></web-resource>"
                + "</atlassian-plugin>").getBytes("UTF-8"));
        jar.close();
        server.start("");
        adminLogin();
        String page = server.get("/admin/plugins.do");
        // The plugin is listed as "name (key)". Its module is listed as "name
        // (pluginKey:moduleKey): state".
        assertTrue(page, page.contains("Notes plugin (test.notes)"));
        assertTrue(page, page.contains("Notes resources (test.notes:res): Enabled"));
    }

    @Test
    public void configApiAnswersXml() throws Exception {
        server.start("");
        // The config API is admin-only. Before login, the request is redirected.
        server.body(server.open("/admin/api/config/repository/rep"), 302);
        adminLogin();
        HttpURLConnection c = server.open("/admin/api/config/repository/rep");
        String xml = server.body(c, 200);
        assertTrue(c.getContentType(), c.getContentType().startsWith("text/xml"));
        assertTrue(xml, xml.startsWith("<repository") && xml.contains("name=\"rep\"") && xml.contains("<svn"));
        assertTrue(server.body(server.open("/admin/api/config/repository-defaults/security"), 200).contains("allow-anon=\"true\""));
        // An unknown repository name answers 404.
        server.body(server.open("/admin/api/config/repository/nosuch"), 404);
    }

    @Test
    public void configApiTakesBackWhatItGives() throws Exception {
        server.start("");
        adminLogin();
        // Round trip: the defaults are read, the tarball setting is flipped, and they are written
        // back. The reply must equal what was sent.
        String defaults = server.get("/admin/api/config/repository-defaults").replace("<tarball enabled=\"true\"/>", "<tarball enabled=\"false\"/>");
        assertEquals(defaults, server.body(putConfig("repository-defaults", defaults), 200));
        assertTrue(config().contains("<tarball enabled=\"false\"/>"));
        // With tarballs off, the browse page no longer offers the zip download.
        assertFalse(server.get("/browse/rep/trunk").contains("~tarball=zip"));

        // Adds allow-anon="false" to the security element of rep only.
        String sec = server.get("/admin/api/config/repository/rep/security").replace("<security", "<security allow-anon=\"false\"");
        assertTrue(server.body(putConfig("repository/rep/security", sec), 200).startsWith("<security allow-anon=\"false\""));
        assertTrue(config().contains("<security allow-anon=\"false\""));

        // A PUT under a new name creates a second repository, which the repository manager knows
        // about at once.
        String rep = server.get("/admin/api/config/repository/rep").replace("name=\"rep\"", "name=\"rep2\"");
        assertTrue(server.body(putConfig("repository/rep2", rep), 200).startsWith("<repository name=\"rep2\""));
        assertTrue(config().contains("name=\"rep2\""));
        assertTrue(server.rc.getRepositoryManager().getRepository("rep2") != null);
        HttpURLConnection c = server.open("/admin/api/config/repository/rep2");
        // DELETE removes rep2 from config.xml and answers with plain text.
        c.setRequestMethod("DELETE");
        server.body(c, 200);
        assertTrue(c.getContentType(), c.getContentType().startsWith("text/plain"));
        assertFalse(config().contains("name=\"rep2\""));

        server.clearCookies();
        // rep now denies anonymous access, so an anonymous browse is sent to login.
        server.body(server.open("/browse/rep/trunk"), 302);
    }

    private HttpURLConnection putConfig(String path, String xml) throws Exception {
        HttpURLConnection c = server.open("/admin/api/config/" + path);
        c.setRequestMethod("PUT");
        // HttpURLConnection refuses getOutputStream unless output is enabled. The request goes out
        // once the caller reads the response.
        c.setDoOutput(true);
        c.getOutputStream().write(xml.getBytes("UTF-8"));
        return c;
    }
}
