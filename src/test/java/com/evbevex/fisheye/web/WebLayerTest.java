package com.evbevex.fisheye.web;

import java.net.HttpURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The web layer behind the licence check: JSP views, the front page, the browser pages reached
 * through ActionDispatcherServlet, and a setup that takes the administration password.
 */
public class WebLayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private WebTestServer server;

    @Before
    public void setUp() throws Exception {
        server = new WebTestServer(tmp.getRoot());
        server.write("trunk/a.txt", "one\n");
        server.commit("alice", "add a");
        server.start("");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pagesRenderBehindTheLicenceCheck() throws Exception {
        String login = server.get("/login");
        assertTrue(login, login.contains("<input type=\"password\" name=\"password\">"));

        String front = server.get("/");
        assertTrue(front, front.contains("href=\"/browse/rep/\""));

        HttpURLConnection c = server.open("/browse/rep/");
        assertNotEquals(302, c.getResponseCode());

        // static content of the web application, served with the type its name gives
        c = server.open("/static/k4ui8v/images/spacerArrow.gif");
        assertEquals(200, c.getResponseCode());
        assertEquals("image/gif", c.getContentType());
    }

    @Test
    public void setupTakesTheAdministrationPassword() throws Exception {
        server.rc.getConfig().unsetAdminHash();
        HttpURLConnection c = server.open("/");
        assertEquals(302, c.getResponseCode());
        assertTrue(c.getHeaderField("Location").endsWith("/setup"));

        String refused = server.body(server.post("/setup", "password", "secret", "password2", "other"), 400);
        assertTrue(refused, refused.contains("do not match"));

        c = server.post("/setup", "password", "secret", "password2", "secret");
        assertEquals(302, c.getResponseCode());
        assertTrue(server.rc.getAdminConfig().checkPassword("secret"));
        assertNotEquals(WebTestServer.adminHash("secret"), server.rc.getConfig().getAdminHash());
        assertTrue(server.get("/").contains("/browse/rep/"));
    }
}
