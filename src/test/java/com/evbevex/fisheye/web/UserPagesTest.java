package com.evbevex.fisheye.web;

import com.evbevex.fisheye.user.FEUser;
import com.evbevex.fisheye.user.plugin.AuthToken;
import com.evbevex.fisheye.user.plugin.FishEyeAuthenticator;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Log in and out, remember-me, sign-up and the kinds of authentication, through the running server's pages.
 */
public class UserPagesTest {
    private static final String NO_ANON = "  <security allow-anon=\"false\">%s</security>\n";
    private static final String PAGE = "/profile/settings!default.do";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private WebTestServer server;

    @Before
    public void setUp() throws Exception {
        server = new WebTestServer(tmp.getRoot());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private int login(String user, String password, boolean remember) throws Exception {
        HttpURLConnection c = remember
                ? server.post("/login", "username", user, "password", password, "rememberme", "on", "origUrl", PAGE)
                : server.post("/login", "username", user, "password", password, "origUrl", PAGE);
        String body = server.body(c, c.getResponseCode());
        if (c.getResponseCode() == 200)
            assertTrue(body, body.contains("incorrect"));
        return c.getResponseCode();
    }

    private void assertSentToLogin(String path) throws Exception {
        HttpURLConnection c = server.open(path);
        server.body(c, 302);
        assertTrue(c.getHeaderField("Location"), c.getHeaderField("Location").contains("/login?origUrl="));
    }

    @Test
    public void loginRememberMeAndLogout() throws Exception {
        server.start(String.format(NO_ANON, ""));
        server.rc.getUserManager().addUser(new FEUser("alice"), "secret");

        assertSentToLogin(PAGE);
        assertEquals(200, login("alice", "wrong", false));
        assertEquals(302, login("alice", "secret", true));
        assertTrue(server.get(PAGE).contains("Settings of alice"));
        assertNotNull(server.cookies().get("remember"));

        // a new session: the remember-me cookie alone logs it in
        server.cookies().remove("JSESSIONID");
        assertTrue(server.get(PAGE).contains("Settings of alice"));

        assertTrue(server.get("/logout").contains("You are logged out"));
        assertFalse(server.cookies().containsKey("remember"));
        assertSentToLogin(PAGE);

        // a login remembered on another computer ends with the second-level logout here
        server.clearCookies();
        assertEquals(302, login("alice", "secret", true));
        String otherComputer = server.cookies().get("remember");
        server.clearCookies();
        assertEquals(302, login("alice", "secret", false));
        server.get("/logout");
        HttpURLConnection c = server.post("/logout", "logout2", "1", "rm", "on");
        assertTrue(server.body(c, 200).contains("Your session has ended"));
        server.clearCookies();
        server.cookies().put("remember", otherComputer);
        assertSentToLogin(PAGE);
    }

    @Test
    public void signupRefusesWrongCaptchaAnswer() throws Exception {
        server.start(String.format(NO_ANON, "<built-in><signup enabled=\"true\"/></built-in>"));
        String form = server.get("/login/signup.do");
        Matcher m = Pattern.compile("name=\"captchaid\" value=\"([0-9a-f]+)\"").matcher(form);
        assertTrue(form, m.find());

        HttpURLConnection img = server.open("/login/captcha.do?captchaid=" + m.group(1));
        assertEquals(200, img.getResponseCode());
        assertEquals("image/png", img.getContentType());
        assertNotNull(ImageIO.read(img.getInputStream()));

        HttpURLConnection c = server.post("/login/saveSignup.do", "captchaid", m.group(1), "captchaResponse", "not the word",
                "user.username", "bob", "user.email", "bob@example.com", "password", "pw", "password2", "pw");
        String refused = server.body(c, 200);
        assertTrue(refused, refused.contains("Incorrect, try again.") && !refused.contains("Internal problem"));
        assertFalse(server.rc.getUserManager().userExists("bob"));
    }

    @Test
    public void ldapLogin() throws Exception {
        InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
        InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(cfg);
        ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
        ldap.add("dn: uid=carol,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: carol",
                "cn: Carol Example", "sn: Example", "mail: carol@example.com", "userPassword: secret");
        ldap.startListening();
        try {
            server.start(String.format(NO_ANON, "<ldap url=\"ldap://127.0.0.1:" + ldap.getListenPort() + "\""
                    + " base-dn=\"ou=people,dc=example,dc=com\" uid-attr=\"uid\" email-attr=\"mail\" displayname-attr=\"cn\""
                    + " filter=\"(uid=${USERNAME})\" auto-add=\"true\" positive-cache-ttl=\"1 min\"/>"));
            assertEquals(200, login("carol", "wrong", false));
            assertEquals(302, login("carol", "secret", false));
            FEUser carol = server.rc.getUserManager().getUser("carol");
            assertEquals(FEUser.AUTH_LDAP, carol.getAuthType());
            assertEquals("carol@example.com", carol.getEmail());
        } finally {
            ldap.shutDown(true);
        }
    }

    @Test
    public void customAuthenticatorDecidesLogins() throws Exception {
        server.start(String.format(NO_ANON, "<custom classname=\"" + ReversedNameAuthenticator.class.getName() + "\""
                + " auto-add=\"true\" positive-cache-ttl=\"1 min\"/>"));
        assertEquals(200, login("dave", "dave", false));
        assertEquals(302, login("dave", "evad", false));
        assertTrue(server.get(PAGE).contains("Settings of dave"));
        assertEquals(FEUser.AUTH_CUSTOM, server.rc.getUserManager().getUser("dave").getAuthType());
    }

    /** Takes a user's name reversed as the password. */
    public static class ReversedNameAuthenticator implements FishEyeAuthenticator {
        public void init(Properties cfg) {
        }

        public void close() {
        }

        public AuthToken checkPassword(String username, String password) {
            return new StringBuilder(username).reverse().toString().equals(password) ? recreateAuth(username) : null;
        }

        public AuthToken recreateAuth(final String username) {
            return new AuthToken() {
                public String getUsername() {
                    return username;
                }

                public String getEmail() {
                    return username + "@example.com";
                }

                public String getDisplayName() {
                    return username;
                }
            };
        }

        public boolean hasPermissionToAccess(AuthToken token, String repname, String constraint) {
            return true;
        }

        public AuthToken checkRequest(HttpServletRequest request) {
            return null;
        }

        public boolean isRequestUserStillValid(String username, HttpServletRequest request) {
            return true;
        }
    }
}
