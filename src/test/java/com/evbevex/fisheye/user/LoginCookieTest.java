package com.evbevex.fisheye.user;

import com.evbevex.fisheye.config.DB0EAV;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import javax.servlet.http.HttpServletRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * The login tokens of remember-me cookies, RSS feed URLs (FEAUTH) and API logins: stored by
 * LoginEAV, sent as LoginCookie.encode(), checked as UserManager.login(req, resp, token) does.
 */
public class LoginCookieTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private InfinityDbHandle db0;
    private LoginEAV eav;

    @Before
    public void open() throws Exception {
        // The database file is opened directly, without starting a RootConfig.
        db0 = DB0EAV.open(new File(tmp.getRoot(), "var/data/data0.bin"));
        eav = new LoginEAV(db0.get());
    }

    @After
    public void close() throws Exception {
        db0.close();
    }

    private static HttpServletRequest request(String contextPath, String uri) {
        HttpServletRequest req = mock(HttpServletRequest.class);
        when(req.getContextPath()).thenReturn(contextPath);
        // The request URI includes the context path, as servlet requests give it.
        when(req.getRequestURI()).thenReturn(contextPath + uri);
        return req;
    }

    /** what UserManager.login(req, resp, token) does before logging the user in */
    private LoginCookie check(String sent, HttpServletRequest req) throws Exception {
        LoginCookieToken given = LoginCookie.decode(sent);
        LoginCookie expected = eav.findCookie(given.getUsername(), given.getLoginId());
        // A token passes only if its username and login id find a stored entry and that entry
        // matches the request; otherwise null, as for a refused login.
        return expected != null && expected.matches(given, req) ? expected : null;
    }

    @Test
    public void rememberMeTokenLogsInUntilItsRandomPartIsRenewed() throws Exception {
        // Remember-me tokens have type 1, as asserted below and used by invalidateCookies.
        LoginCookie stored = eav.addRememberMeCookie("alice", "0123abcd");
        String sent = stored.encode();
        HttpServletRequest req = request("/fe", "/browse/REP");

        LoginCookie found = check(sent, req);
        assertNotNull(found);
        assertEquals("alice", found.getUsername());
        assertEquals(1, found.getType());
        // Same user and login id with a wrong random part is refused, so the random part is
        // checked too.
        assertNull(check("alice:" + stored.getLoginId() + ":wrong", req));

        // each use of a remember-me token renews its random part: the old token is spent
        found.setRnd("4567ef01");
        eav.updateCookie(found);
        assertNull(check(sent, req));
        assertNotNull(check(found.encode(), req));

        eav.invalidateCookies("alice", 1);
        assertNull(check(found.encode(), req));
    }

    @Test
    public void preCookedTokenLogsInOnlyOnItsUrl() throws Exception {
        // With true the token matches any URI under "/api/"; with false the feed token matches
        // only its exact URL.
        String api = eav.addPreCookedUrlCookie("bob", "aa11", "/api/", true).encode();
        String feed = eav.addPreCookedUrlCookie("bob", "bb22", "/changelog/~rss/REP/trunk/rss.xml", false).encode();

        assertNotNull(check(api, request("/fe", "/api/rest/repositories")));
        assertNull(check(api, request("/fe", "/browse/REP")));
        // An empty context path works the same as "/fe".
        assertNotNull(check(feed, request("", "/changelog/~rss/REP/trunk/rss.xml")));
        assertNull(check(feed, request("", "/changelog/~rss/REP/trunk/rss.xml/more")));

        // asking again for the same url gives back the stored token
        assertEquals(api, eav.addPreCookedUrlCookie("bob", "cc33", "/api/", true).encode());

        // invalidating remember-me tokens leaves pre-cooked ones
        eav.invalidateCookies("bob", 1);
        assertNotNull(check(api, request("/fe", "/api/")));
        // Type 2 invalidation removes the pre-cooked tokens.
        eav.invalidateCookies("bob", 2);
        assertNull(check(api, request("/fe", "/api/")));
    }
}
