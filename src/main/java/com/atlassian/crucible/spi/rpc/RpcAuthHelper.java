/*
 * Performs login, logout and token checks for the RPC layer against the user manager from
 * AppConfig, acting on the HTTP request and response that Spring injects. login returns an encoded
 * login cookie as the token, and checkToken later decodes that token to log the caller back in.
 * authenticateFromRequest instead passes the request and response to UserDetector.
 */
package com.atlassian.crucible.spi.rpc;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.LicensePolicyException;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.user.LoginCookie;
import com.evbevex.fisheye.user.LoginCookieToken;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.web.security.UserDetector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RpcAuthHelper {

    @Autowired
    private HttpServletRequest request;
    @Autowired
    private HttpServletResponse response;
    @Autowired
    private UserDetector userDetector;

    public String login(String username, String password, String urlPrefix) {
        try {
            UserManager um = AppConfig.getsConfig().getUserManager();
            UserLogin user = um.login(request, response, username, password, false);
            // A null result from the user manager means the credentials were rejected.
            if (user == null) {
                throw new RuntimeException("authentication failed");
            }
            // The cookie is built from urlPrefix, and its encoded form becomes the token handed
            // back to the caller.
            LoginCookie lc = um.preCookUrl(request, urlPrefix, true);
            return lc.encode();
        } catch (DbException e) {
            throw new RuntimeException("Internal Error", e);
        } catch (LicensePolicyException e) {
            throw new RuntimeException("Internal Error", e);
        }
    }

    public void logout(String token) {
        UserManager um = AppConfig.getsConfig().getUserManager();
        try {
            um.logout(request, response);
        } catch (Exception e) {
            throw new RuntimeException("Internal Error", e);
        }
    }

    public UserLogin checkToken(String token) {
        try {
            UserManager um = AppConfig.getsConfig().getUserManager();
            // Only DbException is wrapped; any unchecked exception from decoding or login reaches
            // the caller as is.
            LoginCookieToken c = LoginCookieToken.decode(token);
            return um.login(request, response, c);
        } catch (DbException de) {
            throw new RuntimeException("Internal Error", de);
        }
    }

    public UserLogin authenticateFromRequest() {
        // Any exception is swallowed and reported as null, so callers must treat null as not
        // authenticated.
        try {
            return userDetector.process(request, response);    
        } catch (Exception e) {
            return null;
        }
    }
}
