package com.evbevex.fisheye.user;

import com.evbevex.fisheye.config1.AjpAuthConfigType;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.RepositoryHandle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Trusts the user that the web server in front (over AJP13) has authenticated, as the request's
 * remote user. Checks no passwords itself.
 */
public class AJPAuth extends BaseAuth {

    /**
     * Built from nothing but the user name, which also serves as the display name; there is no
     * email.
     */
    private static class AjpAuthTok extends AuthTok {
        final String username;

        AjpAuthTok(String username) {
            this.username = username;
        }

        public String getEmail() {
            return null;
        }

        public String getUsername() {
            return username;
        }

        public String getDisplayName() {
            return username;
        }

        public int getAuthType() {
            return FEUser.AUTH_AJP;
        }
    }

    private final boolean autoAdd;

    public AJPAuth(AjpAuthConfigType cfg) {
        this(cfg, Logs.APP_LOG, Logs.PERF_LOG);
    }

    public AJPAuth(AjpAuthConfigType cfg, Logger appLog, Logger perfLog) {
        super(appLog, perfLog);
        autoAdd = cfg.getAutoAdd();
        setPermCacheTTL(cfg.getPositiveCacheTtl());
    }

    public void close() {
    }

    public boolean getAutoAdd() {
        return autoAdd;
    }

    public int getAuthType() {
        return FEUser.AUTH_AJP;
    }

    /**
     * Always null, so a login form can never authenticate here; the only way in is checkRequest.
     */
    public AuthTok checkPassword(String username, String password, HttpServletRequest request, HttpServletResponse response) {
        // passwords are checked by the front end, never here
        return null;
    }

    public AuthTok recreateAuth(String username) {
        return new AjpAuthTok(username);
    }

    /**
     * Adds no repository restriction of its own: the caller's default decides.
     */
    public boolean hasPermissionToAccess(AuthTok tok, boolean defaultResult, RepositoryHandle rcfg) {
        return defaultResult;
    }

    public AuthTok checkRequest(HttpServletRequest request, HttpServletResponse response) {
        String remoteUser = request.getRemoteUser();
        // An empty remote user counts as no user, the same as null.
        if (remoteUser == null || remoteUser.length() == 0) return null;
        return new AjpAuthTok(remoteUser);
    }

    /**
     * A missing remote user never equals the name, so the login ends once the front end stops
     * sending it.
     */
    protected boolean isRequestUserStillValid(UserLogin user, AuthTok authTok, HttpServletRequest req, HttpServletResponse response) {
        // valid while the front end still sends the same user
        return user.getUsername().equals(req.getRemoteUser());
    }
}
