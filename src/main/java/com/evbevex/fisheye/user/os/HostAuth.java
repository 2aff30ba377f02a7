package com.evbevex.fisheye.user.os;

import com.evbevex.fisheye.config1.HostAuthRepositoryConfigType;
import com.evbevex.fisheye.config1.HostauthConfigType;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.user.BaseAuth;
import com.evbevex.fisheye.user.FEUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.jvnet.libpam.PAM;
import org.jvnet.libpam.PAMException;
import org.jvnet.libpam.UnixUser;

/**
 * Authenticates against the accounts of the host, through PAM (service "other"). A configured
 * required group must hold the user; a repository's host-auth constraint names the group its users
 * must be in.
 */
public class HostAuth extends BaseAuth {

    private static final String PAM_SERVICE = "other";

    public static class HostAuthTok extends AuthTok {
        final String username;
        final String displayName;

        HostAuthTok(String username, String displayName) {
            this.username = username;
            this.displayName = displayName;
        }

        public String getEmail() {
            return null;
        }

        public String getUsername() {
            return username;
        }

        public String getDisplayName() {
            return displayName;
        }

        public int getAuthType() {
            return FEUser.AUTH_HOST;
        }
    }

    private final boolean autoAdd;
    private final String requiredGroup;

    public HostAuth(HostauthConfigType cfg) {
        this(cfg, Logs.APP_LOG, Logs.PERF_LOG);
    }

    public HostAuth(HostauthConfigType cfg, Logger appLog, Logger perfLog) {
        super(appLog, perfLog);
        autoAdd = cfg.getAutoAdd();
        requiredGroup = cfg.isSetRequiredGroup() ? cfg.getRequiredGroup() : null;
        setPermCacheTTL(cfg.getPositiveCacheTtl());
    }

    public void close() {
    }

    public boolean getAutoAdd() {
        return autoAdd;
    }

    public int getAuthType() {
        return FEUser.AUTH_HOST;
    }

    /**
     * Empty credentials are refused before PAM is called.
     */
    public AuthTok checkPassword(String username, String password, HttpServletRequest request, HttpServletResponse response) {
        if (username == null || "".equals(username) || password == null || "".equals(password)) {
            appLog.debug("HOSTAUTH: can't check an empty username or password");
            return null;
        }
        long t0 = System.currentTimeMillis();
        PAM pam = null;
        try {
            pam = new PAM(PAM_SERVICE);
            UnixUser user = pam.authenticate(username, password);
            return makeTok(user);
        } catch (PAMException e) {
            appLog.debug("HOSTAUTH: password check failed for " + username + ": " + e.getMessage());
            return null;
        } finally {
            // Runs whether authentication succeeded, failed or threw, so the PAM handle is always
            // released and the time is always logged.
            if (pam != null) pam.dispose();
            if (perfLog.isInfoEnabled()) {
                perfLog.info("host password check for " + username + " in " + (System.currentTimeMillis() - t0) + "ms");
            }
        }
    }

    public AuthTok recreateAuth(String username) {
        // Checked first so that a user who no longer exists gives null rather than a lookup
        // warning.
        if (!UnixUser.exists(username)) return null;
        try {
            return makeTok(new UnixUser(username));
        } catch (PAMException e) {
            appLog.warn("HOSTAUTH: could not look up user " + username, e);
            return null;
        }
    }

    private AuthTok makeTok(UnixUser user) {
        // A user outside the configured group gets no token at all, both at login and when the
        // token is recreated.
        if (requiredGroup != null && !user.getGroups().contains(requiredGroup)) {
            appLog.debug("HOSTAUTH: " + user.getUserName() + " is not in the required group " + requiredGroup);
            return null;
        }
        String gecos = user.getGecos();
        // The display name is the first comma-separated GECOS field: "Jo Smith,Room 1" gives "Jo
        // Smith". A null or empty first field falls back to the user name.
        String displayName = gecos == null ? "" : gecos.split(",")[0];
        return new HostAuthTok(user.getUserName(), displayName.length() == 0 ? user.getUserName() : displayName);
    }

    public boolean hasPermissionToAccess(AuthTok atok, boolean defaultResult, RepositoryHandle rcfg) {
        HostAuthRepositoryConfigType constraint = rcfg.getCfg().getHostAuthConstraint();
        if (constraint == null) {
            return defaultResult;
        }
        // With a constraint in place, tokens from any other authenticator are denied.
        if (!(atok instanceof HostAuthTok)) {
            return false;
        }
        HostAuthTok tok = (HostAuthTok) atok;
        String repname = rcfg.getName();
        Boolean cacheResult = checkCache(tok, repname);
        if (cacheResult != null) {
            return cacheResult.booleanValue();
        }
        boolean result;
        try {
            result = new UnixUser(tok.username).getGroups().contains(constraint.getRequiredGroup());
        } catch (PAMException e) {
            appLog.warn("HOSTAUTH: could not look up the groups of " + tok.username, e);
            // A failed lookup denies access and is not cached, so the next request looks the
            // groups up again.
            return false;
        }
        setCache(tok, repname, result);
        return result;
    }

    public AuthTok checkRequest(HttpServletRequest request, HttpServletResponse response) {
        // the host has no single sign-on
        return null;
    }
}
