/*
 * Works out which user, if any, a web request belongs to. process first asks UserManager to
 * validate an existing login. If none exists, getUser tries in turn a session user from trusted
 * applications, request-delegated login, the remember cookie, a FEAUTH token parameter and HTTP
 * Basic credentials, stopping at the first success. A request attribute marks the request as
 * handled, so later calls in the same request only read the current user. A found user is stored
 * in the feuser request attribute.
 */
package com.evbevex.fisheye.web.security;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.LicensePolicyException;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.user.LoginCookie;
import com.evbevex.fisheye.user.LoginCookieToken;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.user.UserManager;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.stereotype.Component;

@Component(value = "userDetector")
public class UserDetector {

    /**
     * Name of the request attribute that flags a request as already processed; the class-name
     * prefix keeps it apart from other attributes.
     */
    private final static String ALREADY_PROCESSED =  UserDetector.class.getName()+".ALREADYPROCESSED";

    /**
     * @param request the HttpServletRequest to process
     * @param response the HttpServletResponse to process
     * @return a UserLogin object created according to the request if a User could be detected
     * @throws java.io.IOException
     * @throws javax.servlet.ServletException
     * @throws com.evbevex.fisheye.LicensePolicyException
     */
    public UserLogin process(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException, LicensePolicyException {


        // make sure we don't do this work twice for the same request
        boolean alreadyProcessed = (request.getAttribute(ALREADY_PROCESSED) != null);
        // The flag is set before any login attempt, so a nested or repeated call during this
        // request takes the read-only path even if this one fails.
        if (!alreadyProcessed) request.setAttribute(ALREADY_PROCESSED, "yes") ; 

        UserManager um = AppConfig.getsConfig().getUserManager();
        UserLogin user;

        if (alreadyProcessed) {            
            user = um.getCurrentUser(request);
        } else {
            user = um.validateCurrentUser(request, response);
        }

        if (user != null) {
            request.setAttribute("feuser", user);
            return user;
        } else {
            // A repeated call never retries the login methods, so a failed first attempt stays
            // failed for the whole request.
            if (alreadyProcessed) return null;
            user = getUser(request, response);
            return user;
        }
    }

    /**
     * look for a user in the following ways:
     * <ol>
     * <li>Session (trusted applications)</li>
     * <li>Request delegated login</li>
     * <li>Persistent cookie</li>
     * <li>Pre-cooked URL (scripted authentication)</li>
     * <li>Basic authentication</li>
     * </ol>
     * @param request the HttpServletRequest to use
     * @param response the HttpServletResponse to use
     * @throws com.evbevex.fisheye.LicensePolicyException
     */
    private static UserLogin getUser(HttpServletRequest request, HttpServletResponse response) throws LicensePolicyException {
        UserManager um = AppConfig.getsConfig().getUserManager();
        UserLogin user;
        // The session user is returned as found, without validateCurrentUser, unlike the later
        // methods.
        user = tryTrustedApplicationsLogin(request, response, um);
        if (user != null) {
            request.setAttribute("feuser", user);
            return user;
        }

        user = tryRequestDelegatedLogin(request, response, um);
        if (user != null) {
            request.setAttribute("feuser", user);
            // feuser is set first, and then the user from validateCurrentUser is returned; that
            // user may be null or may differ from the one just logged in. The same holds for the
            // three branches below.
            user = um.validateCurrentUser(request, response);
            return user;
        }

        user = tryRememberMeLogin(request, response, um);
        if (user != null) {
            request.setAttribute("feuser", user);
            user = um.validateCurrentUser(request, response);
            return user;
        }

        user = tryPreCookedUrlLogin(request, response, um);
        if (user != null) {
            request.setAttribute("feuser", user);
            user = um.validateCurrentUser(request, response);
            return user;
        }

        user = tryBasicAuthentication(request, response, um);
        if (user != null) {
            request.setAttribute("feuser", user);
            return um.validateCurrentUser(request, response);
        }

        return null;
    }

    /**
     * Any exception from login becomes null so that the caller moves on; without a username and
     * password in the request, no login is tried.
     */
    private static UserLogin tryBasicAuthentication(HttpServletRequest request,
            HttpServletResponse response, UserManager um) {
        BasicRfc2617Authenticator authenticator = new BasicRfc2617Authenticator();
        if (authenticator.containsUsernamePassword(request)) {
            try {
                return um.login(request, response, authenticator.getUsername(), authenticator.getPassword(), false);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    private static UserLogin tryTrustedApplicationsLogin(HttpServletRequest request, HttpServletResponse response, UserManager um) {
        // getSession(false) avoids creating a session just to look for this attribute.
        HttpSession session = request.getSession(false);
        return (UserLogin) (session == null ? null : session.getAttribute("seraph_defaultauthenticator_user"));
    }

    /**
     * Database failures are logged and treated as no user, while LicensePolicyException passes up
     * through getUser and process.
     */
    private static UserLogin tryRequestDelegatedLogin(HttpServletRequest request, HttpServletResponse response, UserManager um) throws LicensePolicyException {
        try {
            return um.tryRequestDelegatedLogin(request, response);
        } catch (DbException e) {
            Logs.APP_LOG.warn("problem logging user delegated ", e);
            return null;
        }
    }

    private static UserLogin tryPreCookedUrlLogin(HttpServletRequest request, HttpServletResponse response, UserManager um) {
        String tok = request.getParameter("FEAUTH");
        if (tok == null) return null;

        return tryTokenLogin(tok, request, response, um);
    }

    private static UserLogin tryRememberMeLogin(HttpServletRequest request, HttpServletResponse response, UserManager um) {
        Cookie c = getPersistentCookie(request);
        if (c == null) return null;
        if (c.getValue() == null) return null;

        // If the token does not decode or the login fails, the cookie is sent back with max age 0,
        // which tells the browser to delete it.
        UserLogin user = tryTokenLogin(c.getValue(), request, response, um);
        if (user == null) {
            // token was not valid for login - terminate the cookie
            c.setMaxAge(0);
            response.addCookie(c);
        }
        return user;
    }

    /**
     * Shared by cookie and FEAUTH logins. A null decode result ends with null, and a DbException
     * during login is logged and treated as no user.
     */
    private static UserLogin tryTokenLogin(String value, HttpServletRequest request, HttpServletResponse response, UserManager um) {
        LoginCookieToken given = LoginCookie.decode(value);
        if (given == null) return null;

        try {
            return um.login(request, response, given);
        } catch (DbException e) {
            Logs.APP_LOG.warn("problem logging in remembered user via a cookie", e);
            return null;
        }
    }

    /**
     * Returns the first cookie named remember; getCookies gives null when the request has none.
     */
    private static Cookie getPersistentCookie(HttpServletRequest req) {
        Cookie[] cookies = req.getCookies();
        if (cookies == null) return null;
        Cookie c;
        for (int i = 0; i < cookies.length; i++) {
            c = cookies[i];
            if ("remember".equals(c.getName())) return c;
        }
        return null;
    }

}
