package com.evbevex.fisheye.user;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.DB0EAV;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.util.MD5;
import com.evbevex.fisheye.web.UserProfileManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mockito.ArgumentCaptor;

import java.io.File;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

/**
 * Logging in with a built-in password and "remember me", coming back with the remember cookie,
 * and logging out, through UserManager as the login page and UserDetector call it.
 */
public class UserManagerLoginTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private RootConfig saved;
    private InfinityDbHandle db0;
    private UserManager um;

    @Before
    public void setUp() throws Exception {
        saved = AppConfig.getsConfig();
        db0 = DB0EAV.open(new File(tmp.getRoot(), "data0.bin"));
        Object lock = new Object();
        ConfigDocument doc = ConfigDocument.Factory.parse(
                "<config xmlns='http://www.evbevex.com/fisheye/config-1' version='1.0' control-bind='127.0.0.1:0'>" +
                "<web-server/><api/><security allow-anon='false'><built-in><signup enabled='false'/></built-in></security>" +
                "<repository-defaults/></config>");
        final UserProfileManager upm = new UserProfileManager(db0, lock);
        um = new UserManager(db0, lock, doc.getConfig());
        RootConfig rc = new RootConfig() {
            public UserManager getUserManager() {
                return um;
            }

            public UserProfileManager getUserProfileManager() {
                return upm;
            }
        };
        rc.setConfig(doc);
        AppConfig.resetConfig(rc);
        um.changePassword(new FEUser("alice"), "secret");
    }

    @After
    public void tearDown() throws Exception {
        AppConfig.resetConfig(saved);
        db0.close();
    }

    private static HttpServletRequest request(HttpSession session) {
        HttpServletRequest req = mock(HttpServletRequest.class);
        when(req.getContextPath()).thenReturn("");
        when(req.getRequestURI()).thenReturn("/browse/REP");
        when(req.getSession(true)).thenReturn(session);
        return req;
    }

    private static Cookie rememberCookie(HttpServletResponse resp) {
        ArgumentCaptor<Cookie> c = ArgumentCaptor.forClass(Cookie.class);
        verify(resp, atLeastOnce()).addCookie(c.capture());
        Cookie found = null;
        for (Cookie cookie : c.getAllValues()) {
            if (UserManager.REMEMBERME_COOKIE_NAME.equals(cookie.getName())) found = cookie;
        }
        return found;
    }

    @Test
    public void passwordIsStoredSaltedNotAsItsMd5() throws Exception {
        String stored = um.getUser("alice").getPasswordHash();
        assertNotEquals(MD5.hash("secret"), stored);
        um.changePassword(new FEUser("bob"), "secret");
        assertNotEquals(stored, um.getUser("bob").getPasswordHash());
        assertNotNull(um.login(request(mock(HttpSession.class)), mock(HttpServletResponse.class), "alice", "secret", false));
    }

    @Test
    public void loginRememberMeAndLogout() throws Exception {
        HttpSession session = mock(HttpSession.class);
        assertNull(um.login(request(session), mock(HttpServletResponse.class), "alice", "wrong", true));

        HttpServletResponse resp = mock(HttpServletResponse.class);
        UserLogin alice = um.login(request(session), resp, "alice", "secret", true);
        assertEquals("alice", alice.getUsername());
        verify(session).setAttribute(UserManager.USER_ATTR_KEY, alice);
        Cookie remember = rememberCookie(resp);
        assertEquals(60 * 60 * 24 * 365, remember.getMaxAge());

        // a later visit with the remember cookie logs in again and renews the cookie
        HttpServletResponse resp2 = mock(HttpServletResponse.class);
        UserLogin again = um.login(request(mock(HttpSession.class)), resp2, LoginCookie.decode(remember.getValue()));
        assertNotNull(again);
        assertEquals("alice", again.getUsername());
        String renewed = rememberCookie(resp2).getValue();
        assertNotEquals(remember.getValue(), renewed);
        assertNull(um.login(request(mock(HttpSession.class)), mock(HttpServletResponse.class), LoginCookie.decode(remember.getValue())));

        // logging out ends the remembered login too
        HttpSession loggedIn = mock(HttpSession.class);
        when(loggedIn.getAttribute(UserManager.USER_ATTR_KEY)).thenReturn(again);
        HttpServletRequest req3 = request(loggedIn);
        when(req3.getSession(false)).thenReturn(loggedIn);
        HttpServletResponse resp3 = mock(HttpServletResponse.class);
        um.logout(req3, resp3);
        verify(loggedIn).removeAttribute(UserManager.USER_ATTR_KEY);
        assertEquals(0, rememberCookie(resp3).getMaxAge());
        assertNull(um.login(request(mock(HttpSession.class)), mock(HttpServletResponse.class), LoginCookie.decode(renewed)));
    }
}
