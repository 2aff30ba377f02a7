/*
 * Controls user access. It builds at most one delegating authenticator (mAuth) from the security
 * config, logs users in by password, by a stored login cookie or by credentials carried on the
 * request, and keeps the resulting UserLogin in request and/or session scope under USER_ATTR_KEY.
 * Each database read or write builds an EAV wrapper over mDB.get() inside synchronized(mDbLock), a
 * lock passed in by the caller. Users with auth type 1 are checked against their stored password
 * hash, while other users need mAuth to report the same auth type. The constructor refreshes the
 * licensed Crucible user count and then calls reload, which sets mAuth and mAutoImport; reload can
 * be called again later to swap authenticators.
 */
package com.evbevex.fisheye.user;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.LicensePolicyException;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.config1.AjpAuthConfigType;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.config1.CrowdAuthConfigType;
import com.evbevex.fisheye.config1.CustomSecurityConfigType;
import com.evbevex.fisheye.config1.HostauthConfigType;
import com.evbevex.fisheye.config1.LdapConfigType;
import com.evbevex.fisheye.config1.SecurityType;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.license.LicenseException;
import com.evbevex.fisheye.license.LicenseInfo;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.user.BaseAuth.AuthTok;
import com.evbevex.fisheye.user.BaseAuth.BuiltInAuthTok;
import com.evbevex.fisheye.user.crowd.CrowdAuth;
import com.evbevex.fisheye.user.ldap.LDAPAuth;
import com.evbevex.fisheye.user.os.HostAuth;
import com.evbevex.fisheye.util.MD5;
import com.evbevex.fisheye.util.PasswordHash;
import com.evbevex.fisheye.web.PreferenceManager;
import com.evbevex.fisheye.web.Watch;
import com.evbevex.fisheye.web.WatchEAV;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.PageContext;

/** The central control for user access.  Database access is
 synchronized on the shared db lock.
 */
public class UserManager {

    /**
     * Attribute name for the UserLogin in both request and session scope; the getCurrentUser
     * methods check request scope before session scope.
     */
    public static final String USER_ATTR_KEY = "feuser";
    /**
     * Who logged out and when. clearLoginTokens stores it in the session so that logout2 can act
     * on that user for two minutes after tsCreated, which is fixed when the object is built.
     */
    public static class LastLogin {
        public final String username;
        public final long tsCreated = System.currentTimeMillis();
        public LastLogin(String username) {
            this.username = username;
        }
    }

    /**
     * Prefixed with the class name so the session key cannot collide with attribute names used
     * elsewhere.
     */
    private static final String LASTUSER_SESSION_KEY = UserManager.class.getName() + ".LAST_USER";
    public static final String REMEMBERME_COOKIE_NAME = "remember";


    /**
     * 60*60*24*365 = 31,536,000 seconds, so a remember-me cookie set by doLogin lasts 365 days in
     * the browser.
     */
    private static final int REMEMBERME_COOKIE_AGE = 60*60*24*365;  // seconds

    /**
     * Shared generator for the random part of login cookies; makePersistentLoginRnd synchronizes
     * on it before drawing bytes.
     */
    private static final Random RANDOM;
    /**
     * 16 bytes gives 128 random bits per cookie value.
     */
    private static final int NRANDOM_BYTES = 16;


    static {
        // prime the generator at startup time

        long t0 = System.currentTimeMillis();
        RANDOM = new SecureRandom();
        // Drawing one byte forces SecureRandom to seed itself now, so the seeding delay happens,
        // and is logged, at class load instead of during the first login.
        RANDOM.nextBytes(new byte[1]);
        long t1 = System.currentTimeMillis();
        Logs.PERF_LOG.debug("created SecureRandom in " + (t1-t0) + "ms");
    }

    public UserManager(InfinityDbHandle DB, Object dblock, ConfigDocument.Config config) throws ConfigException, DbException {
        mDB = DB;
        mDbLock = dblock;
        // Runs before reload and does not use mAuth, so the licensed Crucible user count is stored
        // even if reload then throws ConfigException.
        upgradeData();
        reload(config);
    }

    /**
     * Called when the license changes; a DbException is logged rather than thrown, so the caller
     * carries on.
     */
    public void notifyLicenseUpdate() {
        try {
            updateCrucibleUserCount();
        } catch (DbException e) {
            Logs.APP_LOG.error("Failed to update Crucible user count from updated license", e);
        }
    }

    private void upgradeData() throws DbException {
        updateCrucibleUserCount();
    }

    /**
     * Stores the licensed Crucible user maximum through FEUserEAV, using Integer.MAX_VALUE when
     * the license does not limit users. Does nothing unless AppConfig.isCrucible(), and only logs
     * a warning when no license is loaded.
     */
    private void updateCrucibleUserCount() throws DbException {
        if (AppConfig.isCrucible()) {
            LicenseInfo license = AppConfig.getsConfig().getLicense();
            if (license != null) {
                synchronized(mDbLock) {
                    FEUserEAV eav = new FEUserEAV(mDB.get());
                    int max;
                    if (license.getCrucibleLicense().isNumberOfUsersLimited()) {
                        max = license.getCrucibleLicense().getMaxCrucibleUsers();
                    } else {
                        max = Integer.MAX_VALUE;
                    }
                    eav.updateInitialCrucibleUsers(max);
                }
            } else {
                Logs.APP_LOG.warn("No license info available, not updating Crucible user count.");
            }
        }
    }


    private final InfinityDbHandle mDB;
    private final Object mDbLock;
    /**
     * The one configured delegating authenticator, or null when only built-in users can log in;
     * replaced by reload.
     */
    private BaseAuth mAuth;
    /**
     * True only when mAuth is non-null and asks for unknown users to be added on first successful
     * authentication; reload never sets it true without also setting mAuth.
     */
    private boolean mAutoImport = false;
    /**
     * Cached number of users, null when unknown; addUserImpl and deleteUser reset it to null so
     * getUserCount recounts.
     */
    private Integer mUserCountCache = null;

    public void reload(ConfigDocument.Config config) throws ConfigException {

        // The old authenticator is closed and cleared first, so if a constructor below throws
        // ConfigException, mAuth is left null and mAutoImport false rather than pointing at the
        // closed one.
        if (mAuth != null) {
            mAuth.close();
            mAuth = null;
            mAutoImport = false;
        }

        SecurityType secCfg = config.getSecurity();
        // Exactly one authenticator is chosen, tested in the order LDAP, host, AJP, Crowd, custom;
        // if several are set, the first one in that order wins.
        if (secCfg.isSetLdap()) {
            LdapConfigType ldapCfg = secCfg.getLdap();
            mAuth = new LDAPAuth(ldapCfg);            
            mAutoImport = mAuth.getAutoAdd();
        } else if (secCfg.isSetHostAuth()) {
            HostauthConfigType hostAuth = secCfg.getHostAuth();
            mAuth = new HostAuth(hostAuth);
            mAutoImport = mAuth.getAutoAdd();
        } else if (secCfg.isSetAjp()) {
            AjpAuthConfigType ajpAuth = secCfg.getAjp();
            mAuth = new AJPAuth(ajpAuth);
            mAutoImport = mAuth.getAutoAdd();
        } else if (secCfg.isSetCrowd()) {
            CrowdAuthConfigType crowdCfg = secCfg.getCrowd();
            mAuth = new CrowdAuth(crowdCfg);
            mAutoImport = mAuth.getAutoAdd();
        } else if (secCfg.isSetCustom()) {
            CustomSecurityConfigType custom = secCfg.getCustom();
            mAuth = new CustomAuth(custom);
            mAutoImport = mAuth.getAutoAdd();
        } else {
            mAuth = null;
            mAutoImport = false;
        }
    }


    // if user authenticated by a delegating authentication system, check
    // that they are still authenticated
    public UserLogin validateCurrentUser(HttpServletRequest req, HttpServletResponse response) {
            // Returns the login held in the request or session. When mAuth exists and shares the
            // login's auth type, it asks mAuth whether the delegated login still holds; if not, it
            // clears the login tokens and returns null. A failure while clearing is only logged,
            // so the caller still gets null.
            UserLogin userLogin = getCurrentUser(req);
        // A login whose auth type differs from mAuth's, for example a built-in user (type 1) while
        // LDAP is configured, is returned without being revalidated.
        if (userLogin != null &&
                mAuth != null &&
                userLogin.getAuthTok().getAuthType() != this.mAuth.getAuthType()) {
            return userLogin;
        }


        if (userLogin != null && mAuth != null) {
            BaseAuth.AuthTok authTok = userLogin.getAuthTok();
            if (!mAuth.isRequestUserStillValid(userLogin, authTok, req, response)) {
                try {
                    clearLoginTokens(userLogin, req, response);
                } catch (DbException e) {
                    Logs.APP_LOG.warn("Problem logging user out", e);
                }
                return null;
            }
        }
        return userLogin;
    }

    /**
     * Looks in request scope and then in the session. getSession(false) means a lookup never
     * creates a session; with neither present it returns null.
     */
    public UserLogin getCurrentUser(HttpServletRequest req) {
        // try request attributes
        UserLogin user = (UserLogin) req.getAttribute(USER_ATTR_KEY);
        if (user != null) return user;

        // try session
        HttpSession session = req.getSession(false);
        if (session == null) return null;
        UserLogin userLogin = ((UserLogin) session.getAttribute(USER_ATTR_KEY));
        return userLogin;
    }


    /**
     * Same lookup for JSP pages. Under the JSP API, reading SESSION_SCOPE throws
     * IllegalStateException when the page has no session or the session is invalid; that case is
     * swallowed, so the result is null.
     */
    public UserLogin getCurrentUser(JspContext ctx) {
        // try request.
        UserLogin user = (UserLogin) ctx.getAttribute(USER_ATTR_KEY, PageContext.REQUEST_SCOPE);
        if (user != null) return user;

        // try session
        try {
            user = (UserLogin) ctx.getAttribute(USER_ATTR_KEY, PageContext.SESSION_SCOPE);
        } catch (IllegalStateException e) {
        }

        return user;
    }


    /**
     * Stores a pre-cooked URL cookie for the current user, tied to uri and allowRecursive and
     * carrying a fresh random value. Returns null and writes nothing when nobody is logged in.
     */
    public LoginCookie preCookUrl(HttpServletRequest req, String uri, boolean allowRecursive) throws DbException {
        UserLogin user = getCurrentUser(req);
        if (user == null) return null;

        LoginCookie lc;
        synchronized (mDbLock) {
            LoginEAV eav = new LoginEAV(mDB.get());
            lc = eav.addPreCookedUrlCookie(user.getUsername(), makePersistentLoginRnd(), uri, allowRecursive);
        }

        return lc;
    }

    public UserLogin login(HttpServletRequest req, HttpServletResponse resp,
                           String username,
                           String password,
                           boolean rememberme) throws DbException, LicensePolicyException {
        // A null or empty password is refused before any lookup, so it never reaches PasswordHash
        // or mAuth.
        if (password == null || "".equals(password)) {
            return null;
        }
        // With forceLowercase set, "Alice" becomes "alice"; the same name is then used for the
        // lookup, for the remember-me cookie and in log messages.
        username = sanitize(username);
        
        // For a user auto-imported here, mAuth.checkPassword has already succeeded once, and the
        // delegated branch below checks the password with mAuth again.
        FEUser user = getOrImportUser(req, resp, username, password);
        if (user == null) return null;

        AuthTok authTok;
        // Auth type 1 marks a built-in user, whose password hash is stored locally.
        if (user.getAuthType() == 1) {
            String expectedHash = user.getPasswordHash();
            // A built-in user without a stored hash, as addUser leaves one given a null password,
            // cannot log in by password.
            if (expectedHash == null) return null;

            if (!PasswordHash.check(password, expectedHash)) {
                return null;
            }
            authTok = new BuiltInAuthTok(user);
        } else {
            // A delegated user can log in only while the configured authenticator has that user's
            // auth type; otherwise the attempt is logged and refused.
            if (mAuth == null || mAuth.getAuthType() != user.getAuthType()) {
                Logs.APP_LOG.warn("cannot authenticate user " + username + " because user's auth type " + user.getAuthType() + " is not configured");
                return null;
            }

            authTok = mAuth.checkPassword(username, password, req, resp);
            if (authTok == null) {
                // wrong password, so just treat as if user not logged in
                    return null;
            }
        }

        LoginCookie lc = null;
        // The remember-me cookie is stored in the database before doLogin, because doLogin writes
        // lc.encode() to the browser and that value must already exist for later cookie logins.
        if (rememberme) {
            synchronized (mDbLock) {
                LoginEAV eav = new LoginEAV(mDB.get());
                lc = eav.addRememberMeCookie(username, makePersistentLoginRnd());
            }
        }
        return doLogin(req, resp, user, authTok, lc);
    }

    // returns user if logged in
    // returns null if user failed to log in but can try again.
    public UserLogin login(HttpServletRequest req, HttpServletResponse resp,
                           LoginCookieToken given) throws DbException {
        // Logs in from a presented login cookie. The stored cookie is found by username and login
        // id, checked against the request, and for type 1 given a new random value, all under one
        // hold of mDbLock.
        if ( given == null) return null;

        LoginCookie expected;
        synchronized (mDbLock) {
            LoginEAV eav = new LoginEAV(mDB.get());
            expected = eav.findCookie(given.getUsername(), given.getLoginId());
            if (expected == null) return null;

            // expected.matches decides whether the presented token is acceptable for this request;
            // a rejection is logged with the remote address and requested URI.
            if (!expected.matches(given, req)) {
                Logs.APP_LOG.info("attempt to login using expired/invalid token " + given.getUsername() + " from " +
                    req.getRemoteAddr() + " to URL " + req.getRequestURI());
                return null;
            }

            // for a 'recurring' cookie, update it with a new random number
            if (expected.getType() == 1) {
                // Rotating the random value on each use means doLogin sends the browser the new
                // encoding of this updated cookie.
                expected.setRnd(makePersistentLoginRnd());
                eav.updateCookie(expected);
            }
        }
        // The user is loaded by the stored cookie's username, not by the name in the presented
        // token.
        FEUser user = getUser(expected.getUsername());
        if (user == null) {
            return null;
        }

        AuthTok auth;
        if (user.getAuthType() == 1) {
            auth = new BuiltInAuthTok(user);
        } else {
            if (mAuth == null || mAuth.getAuthType() != user.getAuthType()) {
                Logs.APP_LOG.warn("cannot authenticate user " + user.getUsername() + " because user's auth type " + user.getAuthType() + " is not configured");                                
                return null;
            }
            // Delegated users are rebuilt without a password; when mAuth cannot do that, the
            // cookie is not enough and the user must log in again.
            auth = mAuth.recreateAuth(user.getUsername());
            if (auth == null) {
                Logs.APP_LOG.info("cannot re-authenticate user " + user.getUsername() + " they will need to login again");
                return null;
            }
        }

        // Passing the stored cookie lets doLogin choose by its type between a long-lived browser
        // cookie plus session and a request-only login.
        return doLogin(req, resp, user, auth, expected);
    }


    /**
     * Loads the user named by an already authenticated token; when absent and auto-import is on,
     * adds them from the token's details.
     */
    private FEUser getOrImportDelegatedUser(AuthTok authTok) throws DbException, LicensePolicyException {
        // no password check needed.
        FEUser user = getUser(authTok.getUsername());
        if (user == null && mAutoImport) {
            user = importUser(authTok);
        }
        return user;
    }

    /**
     * Auto-import first checks the password with mAuth, so an unknown name with a wrong password
     * is never added.
     */
    private FEUser getOrImportUser(HttpServletRequest req, HttpServletResponse resp, String uname, String password) throws DbException, LicensePolicyException {
        uname = sanitize(uname);
        FEUser user = getUser(uname);
        if (user == null && mAutoImport) {
            // mAuth is non-null here because mAutoImport is only true when reload has set mAuth.
            BaseAuth.AuthTok authTok = mAuth.checkPassword(uname, password, req, resp);
            if (authTok != null) {
                user = importUser(authTok);
            }
        }
        return user;
    }

    /**
     * Builds a local user from the token's name, email and display name with mAuth's auth type and
     * no password hash. addUserImpl applies the existence check and license limits, so import can
     * fail with DbException or LicensePolicyException.
     */
    private FEUser importUser(BaseAuth.AuthTok pAuthTok) throws DbException, LicensePolicyException {
        Logs.APP_LOG.info("auto-import user: " + pAuthTok.getUsername());
        FEUser user = new FEUser(pAuthTok.getUsername());
        user.setEmail(pAuthTok.getEmail());
        user.setDisplayName(pAuthTok.getDisplayName());
        user.setAuthType(mAuth.getAuthType());
        addUserImpl(user, null);
        return user;
    }


    /**
     * Logs in from credentials mAuth finds on the request itself. The login carries no cookie and
     * is stored in both request and session, creating the session if needed.
     */
    public UserLogin tryRequestDelegatedLogin(HttpServletRequest request, HttpServletResponse response) throws DbException, LicensePolicyException {
        if (mAuth == null) return null;
        AuthTok authTok = mAuth.checkRequest(request, response);
        if (authTok == null) return null;

        FEUser feUser = getOrImportDelegatedUser(authTok);
        if (feUser == null) return null;

        // An existing local user of another auth type, such as a built-in user, is not logged in
        // by request credentials even when the name matches.
        if (mAuth.getAuthType() != feUser.getAuthType()) {
            Logs.APP_LOG.warn("cannot authenticate user " + feUser.getUsername() +
                " because user's auth type " + feUser.getAuthType() + 
                " is not what is configured, " + mAuth.getAuthType());
            return null;
        }

        
        UserLogin userLogin = new UserLogin(feUser, authTok, null);
        request.setAttribute(UserManager.USER_ATTR_KEY, userLogin);
        PreferenceManager.touchCookie(request, response);
        HttpSession session = request.getSession(true);
        session.setAttribute(UserManager.USER_ATTR_KEY, userLogin);
        return userLogin;
    }

    // creates a login without any password check,
    // so be careful using it!
    public UserLogin createTrustedUserLogin(String username, boolean forceExactMatch, boolean allowAutoAdd) throws LicensePolicyException, DbException {
        // Tries the name exactly as given first; only when that fails and forceExactMatch is false
        // does it retry the sanitized form, e.g. "Bob" then "bob" when lowercasing is forced.
        UserLogin trustedUserLogin = createTrustedUserLoginImpl(username, allowAutoAdd);
        if (!forceExactMatch && trustedUserLogin == null) {
            trustedUserLogin = createTrustedUserLoginImpl(sanitize(username), allowAutoAdd);
        }
        return trustedUserLogin;
    }

    /**
     * Exact name only, with auto-add allowed.
     */
    public UserLogin createTrustedUserLogin(String username) throws DbException, LicensePolicyException {
        return createTrustedUserLogin(username, true, true);
    }

    private UserLogin createTrustedUserLoginImpl(String username, boolean allowAutoAdd) throws DbException, LicensePolicyException {
        FEUser user = getUser(username);
        // A built-in user gets a login at once; an existing delegated user falls through and still
        // needs mAuth to rebuild its token.
        if (user != null) {
            if (user.getAuthType() == 1) {
                return new UserLogin(user, new BuiltInAuthTok(user), null);
            }
        }

        // not a built-in user.  If there is a delegating auth system
        // then create that auth
        if (mAuth == null) return null;
        BaseAuth.AuthTok authTok = mAuth.recreateAuth(username);
        if (authTok == null) {
            return null;
        }
        // A user missing locally is added only when allowAutoAdd is true and
        // getOrImportDelegatedUser finds mAutoImport set; otherwise the result is null.
        if (user == null) {
            if (allowAutoAdd) {
                user = getOrImportDelegatedUser(authTok);
                if (user == null) {
                    return null;
                }
            } else {
                return null;
            }
        }
        return new UserLogin(user, authTok, null);
    }

    /**
     * Local tokens are cleared even when nobody is logged in; mAuth.logout runs afterwards and
     * only for an actual login.
     */
    public void logout(HttpServletRequest req, HttpServletResponse resp) throws DbException {

        UserLogin login = getCurrentUser(req);

        clearLoginTokens(login, req, resp);

        if (login != null && mAuth != null) {
            mAuth.logout(login, req, resp);
        }
    }

    /**
     * Deletes the remember-me cookie in the browser (max age 0), removes the login from request
     * and session, records a LastLogin for logout2, and invalidates in the database only the
     * cookie used for this login, leaving the user's other stored cookies intact.
     */
    private void clearLoginTokens(UserLogin login, HttpServletRequest req, HttpServletResponse resp) throws DbException {
        PreferenceManager.touchCookie(req, resp);
        Cookie c = newRememberMeHttpCookie(req,"");
        c.setMaxAge(0);
        resp.addCookie(c);

        req.removeAttribute(USER_ATTR_KEY);
        HttpSession session = req.getSession(false);
        if (session != null) {
            session.removeAttribute(USER_ATTR_KEY);
            if (login != null) {
                // Recorded only when a session exists; without it logout2 has nothing to act on.
                LastLogin lastLogin = new LastLogin(login.getUsername());
                session.setAttribute(LASTUSER_SESSION_KEY, lastLogin);
            }            
        }

        if (login != null && login.getCookie() != null) {
            LoginCookie lc = login.getCookie();
            synchronized (mDbLock) {
                LoginEAV eav = new LoginEAV(mDB.get());
                eav.invalidateCookie(lc.getUsername(), lc.getLoginId());
            }
        }
    }



    // second-level logout: invalidates the session and clears the stored
    // login cookies of the user who logged out in the last two minutes
    public void logout2(HttpServletRequest req, HttpServletResponse resp,
                        boolean clearRemember, boolean clearPrecooked) throws DbException {

        PreferenceManager.touchCookie(req, resp);
        HttpSession session = req.getSession(false);
        if (session == null) return;
        // With no LastLogin recorded, it returns and leaves the session valid.
        LastLogin lastLogin = (LastLogin) session.getAttribute(LASTUSER_SESSION_KEY);
        if (lastLogin == null) return;
        session.removeAttribute(LASTUSER_SESSION_KEY);

        // The record is removed and the session invalidated before the age check, so a stale
        // record still ends the session but clears no stored cookies.
        session.invalidate();        


        // ignore old logins
        long expires = lastLogin.tsCreated + 1000*60*2;
        // Example: tsCreated 1,000,000 ms gives expires 1,120,000; a call at 1,150,000 returns
        // here, while one at 1,100,000 goes on to clear cookies.
        if (System.currentTimeMillis() > expires) {
            return;
        }

        String username = lastLogin.username;
        Logs.APP_LOG.debug("level2 logout for "+ username);
        logout2User(username, clearRemember, clearPrecooked);
    }

    /**
     * Invalidates every stored cookie of the user of the selected kinds: type 1 for remember-me,
     * type 2 for pre-cooked URLs. With both flags false, it does nothing.
     */
    public void logout2User(String username, boolean clearRemember, boolean clearPrecooked) throws DbException {
        synchronized (mDbLock) {
            LoginEAV eav = new LoginEAV(mDB.get());
            if (clearRemember) eav.invalidateCookies(username, 1);
            if (clearPrecooked) eav.invalidateCookies(username, 2);
        }
    }


    /**
     * Finishes every kind of login: sets or deletes the remember-me browser cookie and stores the
     * new UserLogin, with lc as its cookie, in session scope, or in request scope only for
     * pre-cooked URLs.
     */
    private UserLogin doLogin(HttpServletRequest req, HttpServletResponse resp, FEUser feuser,
                              AuthTok auth, LoginCookie lc) {

        // Type 1 marks a remember-me cookie and type 2 a pre-cooked URL cookie; a null lc or any
        // other type is neither.
        boolean isRememberme = (lc != null && lc.getType() == 1);
        boolean isPreCooked = (lc != null && lc.getType() == 2);

        // we always remove the remember-me cookie.  If we were asked to
        // set it, then do that.
        if ( isRememberme ) {
            // The browser keeps the encoded stored cookie for REMEMBERME_COOKIE_AGE, 365 days.
            String val = lc.encode();
            Cookie c = newRememberMeHttpCookie(req, val);
            c.setMaxAge(REMEMBERME_COOKIE_AGE);
            resp.addCookie(c);
        } else {
            Cookie c = newRememberMeHttpCookie(req, "");
            c.setMaxAge(0);
            resp.addCookie(c);
        }

        UserLogin user = new UserLogin(feuser, auth, lc);

        // note for precooked urls, we do not want to create a session.
        if ( isPreCooked) {
            // No session is created, so a pre-cooked login lasts only for this request.
            req.setAttribute(USER_ATTR_KEY, user);
        } else {
            PreferenceManager.touchCookie(req, resp);
            HttpSession session = req.getSession(true);
            session.setAttribute(USER_ATTR_KEY, user);
        }


        return user;
    }

    /**
     * Every remember-me cookie is built here with the same name and path, which is what lets a
     * later cookie with max age 0 replace and delete it. An application at the root has an empty
     * context path, so "/" is used.
     */
    private static Cookie newRememberMeHttpCookie(HttpServletRequest req, String val) {
        Cookie c = new Cookie(REMEMBERME_COOKIE_NAME, val);
        String ctxPath = req.getContextPath();
        if (ctxPath.length() == 0) ctxPath = "/";
        c.setPath(ctxPath);
        return c;
    }

    /**
     * Draws 16 bytes from the shared generator under its lock and returns them as hex text from
     * MD5.hexEncode.
     */
    private String makePersistentLoginRnd() {
        byte b[] = new byte[NRANDOM_BYTES];  // 128 bits 
        synchronized (RANDOM) {
            RANDOM.nextBytes(b);
        }
        return MD5.hexEncode(b);
    }

    public List<String> getAllUsernames() throws DbException {
        synchronized (mDbLock) {
            FEUserEAV eav = new FEUserEAV(mDB.get());
            return eav.listAllUserNames();
        }
    }

    public List<String> getAllCrucibleEnabledUsernames() throws DbException {
        synchronized(mDbLock) {
            FEUserEAV eav = new FEUserEAV(mDB.get());
            return eav.listAllCrucibleUserNames();
        }
    }

    /**
     * Built-in memberships come first, and those from mAuth, when it supports groups, are appended
     * without merging.
     */
    public List<String> getGroupsForUser(String username) throws DbException {
        synchronized(mDbLock) {
            FEGroupEAV eav = new FEGroupEAV(mDB.get());      
            List<String> groups = new ArrayList<String>(eav.listGroupsForUser(username));

            if (mAuth != null && mAuth.supportsGroups()) {
                groups.addAll(mAuth.getGroupsForUser(username));            
            }
            return groups;
        }
    }

    /**
     * Stops at the first matching group; an empty list gives false.
     */
    private boolean userInAnyGroup(UserLogin user, List<String> groups) throws DbException {
        String userName = user.getUserName();
        for (String group : groups) {
            if ( isUserInGroup(group, userName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The built-in membership is checked first, and mAuth is only asked when that fails; the mAuth
     * call is made while mDbLock is held.
     */
    public boolean isUserInGroup(String group, String username) throws DbException {
        synchronized (mDbLock) {
            FEGroupEAV eav = new FEGroupEAV(mDB.get());
            if (eav.isUserInGroup(group, username)) {
                return true;
            }
            if (mAuth != null && mAuth.supportsGroups()) {
                return mAuth.isUserInGroup(group, username);                
            }
            return false;            
        }
    }

    /**
     * Returns groups keyed by name in insertion order: built-in groups in listing order, then
     * external groups not seen before. A name known to both is marked built-in and also gets the
     * authenticator's name as its external source.
     */
    public Map<String, GroupInfo> getGroupInfos() throws DbException {
        synchronized (mDbLock) {
            Map<String, GroupInfo> result = new LinkedHashMap<String, GroupInfo>();

            FEGroupEAV geav = new FEGroupEAV(mDB.get());
            List<String> names = geav.listGroups();
            for (String name : names) {
                GroupInfo g = new GroupInfo(name);
                g.setBuiltin(true);
                result.put(name, g);
            }

            if (mAuth != null && mAuth.supportsGroups()) {
                // The display name for the current authenticator's type, taken from
                // FEUser.AUTH_NAMES.
                String authName = FEUser.AUTH_NAMES.get(mAuth.getAuthType());
                List<String> authNames = mAuth.listGroups();
                for (String name : authNames) {
                    GroupInfo g = result.get(name);
                    if (g == null) {
                        g = new GroupInfo(name);
                        result.put(name, g);
                    }

                    g.setExternalSource(authName);
                }
            }
            return result;            
        }
    }

    public boolean builtInGroupExists(String groupname) throws DbException {
        synchronized (mDbLock) {
            FEGroupEAV eav = new FEGroupEAV(mDB.get());
            return eav.groupExists(groupname);
        }        
    }

    public void addBuiltInGroup(String groupname) throws DbException {
        synchronized (mDbLock) {
            FEGroupEAV eav = new FEGroupEAV(mDB.get());
            eav.addGroup(groupname);
        }
    }

    public void deleteBuiltInGroup(String groupname) throws DbException {
        synchronized (mDbLock) {
            FEGroupEAV eav = new FEGroupEAV(mDB.get());
            eav.deleteGroup(groupname);
        }        
    }

    public void addUserToBuiltInGroup(String group, String uname) throws DbException {
        synchronized (mDbLock) {
            FEGroupEAV eav = new FEGroupEAV(mDB.get());
            eav.addUserToGroup(group, uname);
        }
    }

    public void removeUserFromBuiltInGroup(String group, String uname) throws DbException {
        synchronized (mDbLock) {
            FEGroupEAV eav = new FEGroupEAV(mDB.get());
            eav.removeUserFromGroup(group, uname);
        }
    }


    public List<String> getUsersInGroup(String group) throws DbException {
        synchronized (mDbLock) {
            FEGroupEAV eav = new FEGroupEAV(mDB.get());
            // The TreeSet sorts the names and drops duplicates between built-in and external
            // members.
            TreeSet<String> result = new TreeSet<String>(eav.listUsersForGroup(group));

            if (mAuth != null && mAuth.supportsGroups()) {
                FEUserEAV ueav = new FEUserEAV(mDB.get());
                for (String username : mAuth.getUsersInGroup(group)) {
                    // if the user is external but not in fisheye database then
                    // don't return them as a member.
                    if (ueav.usernameExists(username)) {
                        result.add(username);                
                    }
                }
            }
            return new ArrayList<String>(result);
        }
    }

    // cached; reset when users are added or deleted
    public int getUserCount() throws DbException {
        // The field is read once into a local, so the null check and the return use the same
        // value; on a miss the count is taken from getAllUsernames under mDbLock, which the same
        // thread can enter again.
        Integer cache = mUserCountCache;
        if (cache != null) return cache;

        synchronized (mDbLock) {
            int count = getAllUsernames().size();
            mUserCountCache = count;
            return count;
        }
    }


    /**
     * Only the new name is sanitized; oldname must match the stored name exactly. Both existence
     * checks and the rename run under one hold of mDbLock.
     */
    public void renameUser(String oldname, String newname) throws DbException {
        newname = sanitize(newname);
        synchronized (mDbLock) {
            FEUserEAV eav = new FEUserEAV(mDB.get());
            if (!eav.usernameExists(oldname)) {
                throw new DbException("User " + oldname + " does not exist.");
            }
            if (eav.usernameExists(newname)) {
                throw new DbException("User " + newname + " already exists.");
            }
            UserRenamer renamer = new UserRenamer(mDB.get());
            renamer.rename(oldname, newname);
        }
    }

    // does an initial setting of password
    public void addUser(FEUser user, String password) throws DbException, LicensePolicyException {
        // Changes the username on the given object itself before it is stored.
        sanitize(user);
        addUserImpl(user, password);
    }

    /**
     * Steps run in order under mDbLock: reject an existing name, check the license and user limit,
     * store the user with its password hash, set up the Crucible side, then reset the user-count
     * cache. Example: with a limit of 10 and 10 users already, the add is refused.
     */
    private void addUserImpl(FEUser user, String password) throws DbException, LicensePolicyException {
        synchronized (mDbLock) {
            if (userExists(user.getUsername())) {
                throw new DbException("User named " + user.getUsername() + " already exists.");
            }
            LicenseInfo license = AppConfig.getsConfig().getLicense();
            if (license == null || license.getFisheyeLicense() == null) {
                throw new LicensePolicyException("Could not add user " + user.getUsername() + ". " +
                    "Your FishEye license is missing or invalid.");
            }
            if (license.getFisheyeLicense().isNumberOfUsersLimited()) {
                int current = getUserCount();
                int max = license.getFisheyeLicense().getMaxNumberOfUsers();
                if (current >= max) {
                    throw new LicensePolicyException("Could not add user " + user.getUsername() + ". " +
                            "Your license does not permit more than " + max + " users.");
                }
            }

            FEUserEAV eav = new FEUserEAV(mDB.get());
            // A null password stores a null hash, so the user cannot log in by password until
            // changePassword sets one.
            user.setPasswordHash(password == null ? null : PasswordHash.hash(password));
            eav.update(user);

            if (AppConfig.isCrucible()) {
                // Reaching the Crucible user limit only logs a message and the user is still
                // added; a failure in createCrucibleUser is thrown as DbException after the user
                // record has already been stored.
                try{
                    setCrucibleEnabled(user.getUsername(), true);
                }
                catch(LicenseException le){
                    Logs.APP_LOG.info ("Newly-added user " + user.getUsername() +
                                       " could not be made a Crucible user:" +
                                       le.getMessage());
                }
                Logs.APP_LOG.debug("adding user to crucible DB");
                try {
                    AppConfig.getCrucibleBridge().createCrucibleUser(user.getUsername());
                } catch (Exception e) {
                    throw new DbException("Unexpected error adding user named " + user.getUsername() +
                        " to the crucible database.", e);
                }
            }
            // Reached only when every step succeeded; an earlier exception leaves the cache as it
            // was.
            mUserCountCache = null;
        }
    }

    private void sanitize(FEUser user) {
        user.setUsername(sanitize(user.getUsername()));
    }

    private String sanitize(String username) {
        // null is passed through unchanged
        if (username == null) return null;

        // Locale.US keeps lowercasing independent of the server's default locale, whose rules can
        // map letters such as "I" differently.
        return forceLowercase() ? username.toLowerCase(Locale.US) : username;
    }

    /**
     * Reads the current config on each call, so a config change takes effect at once; false when
     * security or username settings are absent.
     */
    private boolean forceLowercase() {
        ConfigDocument.Config config = AppConfig.getsConfig().getConfig();
        if ( config.isSetSecurity() && config.getSecurity().isSetUsernames()) {
            return config.getSecurity().getUsernames().getForceLowercase();
        }
        return false;
    }


    public void changePassword(FEUser user, String password) throws DbException {
        synchronized (mDbLock) {
            FEUserEAV eav = new FEUserEAV(mDB.get());
            // A null password clears the stored hash.
            user.setPasswordHash(password == null ? null : PasswordHash.hash(password));
            eav.update(user); 
        }
    }

    public void updateUser(FEUser user) throws DbException {
        synchronized (mDbLock) {
            FEUserEAV eav = new FEUserEAV(mDB.get());
            eav.update(user); 
        }
    }

    public boolean userExists(String username) throws DbException {
        synchronized (mDbLock) {
            FEUserEAV eav = new FEUserEAV(mDB.get());
            return eav.usernameExists(username);
        }
    }

    public FEUser getUser(String username) throws DbException {
        synchronized (mDbLock) {
            FEUserEAV eav = new FEUserEAV(mDB.get());
            return eav.load(username);
        }
    }

    public String getUsernameByEmail(String email) throws DbException {
        synchronized (mDbLock) {
            FEUserEAV eav = new FEUserEAV(mDB.get());
            return eav.getUsernameForEmail(email);
       }
    }

    /**
     * The user's watches are deleted first, then the user record, and the user-count cache is
     * reset.
     */
    public void deleteUser(FEUser user) throws DbException {
        synchronized (mDbLock) {
            String username = user.getUsername();
            WatchEAV weav = new WatchEAV(mDB.get());
            List<Watch> watches = weav.getWatchesForUser(username);
            for (Watch watch : watches) {
                weav.delete(watch.getId());
            }

            FEUserEAV eav = new FEUserEAV(mDB.get());
            eav.delete(username);
            mUserCountCache = null;
        }
    }

    /**
     * Anonymous requests get the repository's anonymous-access setting; logged-in users go through
     * the group and authenticator checks.
     */
    public boolean hasPermissionToAccess(UserLogin user, RepositoryHandle handle) {
        boolean loggedin = (user != null);

        if (loggedin) {
            return hasPermissionToAccessImpl(user, handle);
        } else {
            return handle.getCfg().isAnonAccessAllowed();
        }
    }

    /**
     * Decision order: allow when there are no allowed groups and no mAuth; allow when the user is
     * in any allowed group; deny when there is no mAuth; otherwise mAuth decides, given a default
     * that is true only when the group list is empty. A DbException denies access.
     */
    private boolean hasPermissionToAccessImpl(UserLogin user, RepositoryHandle handle) {
        try {
            List<String> groups = handle.getCfg().getAllowedGroups();
            if (groups.isEmpty() && mAuth == null) {
                return true;
            }

            if (userInAnyGroup(user, groups)) {
                return true;
            }

            if (mAuth == null) {
                return false;
            }

            AuthTok auth = user.getAuthTok();
            boolean defaultResult = groups.isEmpty();
            return mAuth.hasPermissionToAccess(auth, defaultResult, handle);
        } catch (DbException e) {
            Logs.APP_LOG.warn("Could not do group check", e);
            return false;
        }
    }

    /**
     * An unknown user counts as not Crucible-enabled.
     */
    public boolean isCrucibleEnabled(String username) throws DbException {
        FEUser user = getUser(username);
        return user == null ? false : user.isCrucibleEnabled();
    }

    /**
     * Does nothing for an unknown user or an unchanged flag. Disabling always proceeds, while
     * enabling is checked against the Crucible license limit: with 5 of 5 allowed users enabled,
     * it throws LicenseException.
     */
    public void setCrucibleEnabled(String username, boolean enable) throws DbException, LicenseException {
        synchronized(mDbLock) {
            FEUserEAV eav = new FEUserEAV(mDB.get());
            FEUser user = eav.load(username);
            if (user == null) {
                return;
            }
            if (user.isCrucibleEnabled() == enable) {
                return;
            }

            if (!enable) {
                eav.setCrucibleEnabled(username, false);
                return;
            }

            LicenseInfo license = AppConfig.getsConfig().getLicense();
            if (license.getCrucibleLicense().isNumberOfUsersLimited()) {
                int current = eav.countNumberOfCrucibleUsers();
                int max = license.getCrucibleLicense().getMaxCrucibleUsers();
                if (current >= max) {
                    throw new LicenseException("You have reached your maximum of " + max + " Crucible users.");
                }
            }

            eav.setCrucibleEnabled(username, true);
        }        
    }

    /**
     * Login is possible when users can be auto-imported, built-in signup is enabled, or at least
     * one user already exists.
     */
    public boolean isLoginPossible() throws DbException {
        boolean signupEnabled = AppConfig.getsConfig().getConfig().getSecurity().getBuiltIn().getSignup().getEnabled();
        return mAutoImport || signupEnabled || getUserCount() > 0;
    }

}
