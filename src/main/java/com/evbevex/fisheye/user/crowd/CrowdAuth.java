/*
 * Authenticates users against a Crowd server and answers group queries, wrapping each found
 * principal in a CrowdAuthTok. When SSO is enabled, logins, request checks and session checks go
 * through the HTTP authenticator using the servlet request and response, and the Crowd session
 * token seen at login is kept in the token so later requests can be compared with it. Without SSO,
 * passwords are checked with the security server client directly and no session token is kept. A
 * user's groups are served from a per-instance cache with a two-minute lifetime before the server
 * is asked. Crowd failures are logged and turned into null, false or an empty list instead of
 * being thrown.
 */
package com.evbevex.fisheye.user.crowd;

import com.atlassian.crowd.integration.authentication.PrincipalAuthenticationContext;
import com.atlassian.crowd.integration.exception.InvalidAuthenticationException;
import com.atlassian.crowd.integration.exception.ObjectNotFoundException;
import com.atlassian.crowd.integration.http.HttpAuthenticatorFactory;
import com.atlassian.crowd.integration.service.soap.client.SecurityServerClientFactory;
import com.atlassian.crowd.integration.soap.SOAPGroup;
import com.atlassian.crowd.integration.soap.SOAPPrincipal;
import com.evbevex.fisheye.config1.CrowdAuthConfigType;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.user.BaseAuth;
import com.evbevex.fisheye.user.LoginCookie;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.util.PropertiesUtil;
import com.evbevex.fisheye.util.StringUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * A Crowd implementation of the auth interface.
 * <p/>
 * When configured, this implementation includes support for Crowd SSO.
 */
public class CrowdAuth extends BaseAuth
{
    /**
     * 2 * 60 * 1000 = 120000 ms, so a user's cached group list is reused for two minutes after it
     * was fetched.
     */
    private static final long GROUP_CACHE_TTL = 2 * 60 * 1000;

    private final boolean autoadd;

    private final boolean ssoEnabled;

    /**
     * Per-instance cache filled only by getGroupsForUser; it synchronizes on its own map, so
     * concurrent requests may share it.
     */
    private final GroupMembershipCache gcache = new GroupMembershipCache(GROUP_CACHE_TTL);

    /**
     * Creates a new crowd auth sub system.
     *
     * @param cfg the crowd configuration
     */
    public CrowdAuth(CrowdAuthConfigType cfg)
    {
        this(cfg, Logs.APP_LOG, Logs.PERF_LOG);
    }

    /**
     * Creates a new crowd auth sub system.
     *
     * @param cfg     the crowd configuration
     * @param appLog  the app log
     * @param perfLog the perf log
     */
    public CrowdAuth(CrowdAuthConfigType cfg, Logger appLog, Logger perfLog)
    {
        super(appLog, perfLog);
        this.autoadd = cfg.getAutoAdd();
        this.ssoEnabled = cfg.getSsoEnabled();
        // Without a properties string the Crowd client keeps whatever client properties it already
        // has.
        String props = cfg.getCrowdProperties();
        if (props != null)
        {
            setupProps(props);
        }
    }

    /**
     * Builds the client properties in a fixed order: the validation interval is set before the
     * configured text is loaded, so the configuration may override it, while the last-validation
     * key is set after loading, so the configuration can never replace it. The result is pushed
     * into the client returned by SecurityServerClientFactory.
     */
    private static void setupProps(String props)
    {
        Properties properties = new Properties();
        properties.setProperty("session.validationinterval", "2");
        PropertiesUtil.loadFromString(properties, props);
        properties.setProperty("session.lastvalidation", "fisheye.crowd.session.lastvalidation");
        SecurityServerClientFactory.getSecurityServerClient().getClientProperties().updateProperties(properties);
    }

    public void close()
    {
        // noop
    }

    public boolean getAutoAdd()
    {
        return autoadd;
    }

    public AuthTok checkPassword(String username, String password, HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            long t0 = System.currentTimeMillis();
            String token;
            SOAPPrincipal principal;
            // The SSO path needs both request and response; if either is null, the direct client
            // path below is used even when SSO is on.
            if (request != null && response != null && ssoEnabled)
            {
                // Authenticates through the HTTP authenticator, then reads the principal and
                // session token back from the same request.
                HttpAuthenticatorFactory.getHttpAuthenticator().authenticate(request, response, username, password);
                principal = HttpAuthenticatorFactory.getHttpAuthenticator().getPrincipal(request);
                token = HttpAuthenticatorFactory.getHttpAuthenticator().getToken(request);
            }
            else
            {
                // No request or response is passed here, so the context carries only the username
                // and password.
                PrincipalAuthenticationContext authenticationContext = HttpAuthenticatorFactory.getHttpAuthenticator().getPrincipalAuthenticationContext(null, null, username, password);
                token = SecurityServerClientFactory.getSecurityServerClient().authenticatePrincipal(authenticationContext);
                // The principal is looked up by the token just issued, so it is the account Crowd
                // actually authenticated.
                principal = SecurityServerClientFactory.getSecurityServerClient().findPrincipalByToken(token);
            }
            // Elapsed time covers only the Crowd round trips, not building the token.
            long t1 = System.currentTimeMillis();

            if (Logs.PERF_LOG.isDebugEnabled())
            {
                Logs.PERF_LOG.debug("checkPassword() in " + (t1 - t0) + "ms");
            }

            // we won't throw any exception if authentication was successful
            return generateAuthToken(principal, ssoEnabled ? token : null);
        }
        catch (InvalidAuthenticationException e)
        {
            // Wrong credentials come back as InvalidAuthenticationException; they are logged at
            // info level and yield null, the same result as any other failure.
            appLog.info("user not found", e);
            return null;
        }
        catch (Exception e)
        {
            appLog.warn("Problem communicating with Crowd", e);
        }
        return null;
    }

    public boolean hasPermissionToAccess(AuthTok atok, boolean defaultResult, RepositoryHandle cfg)
    {
        // Crowd places no per-repository limits here; the caller's default decision is returned
        // unchanged.
        return defaultResult;
    }

    public int getAuthType()
    {
        return 6;
    }

    /**
     * Rebuilds a token from a username alone, with no password check, for example for a stored
     * login. The token gets no session token, so it is not tied to any Crowd SSO session.
     */
    public AuthTok recreateAuth(String username)
    {
        try
        {
            long t0 = System.currentTimeMillis();
            SOAPPrincipal principal = SecurityServerClientFactory.getSecurityServerClient().findPrincipalByName(username);
            long t1 = System.currentTimeMillis();

            if (Logs.PERF_LOG.isDebugEnabled())
            {
                Logs.PERF_LOG.debug("recreateAuth() in " + (t1 - t0) + "ms");
            }

            // we won't throw any exception if user found
            return generateAuthToken(principal, null);
        }
        catch (ObjectNotFoundException e)
        {
            // An unknown name yields null after a warning; any other failure does the same.
            appLog.warn("user not found", e);
            return null;
        }
        catch (Exception e)
        {
            appLog.warn("Problem communicating with Crowd", e);
            return null;
        }
    }

    public AuthTok checkRequest(HttpServletRequest request, HttpServletResponse response)
    {
        // without SSO there is no request-based login; the login process falls back to asking for credentials.
        if (!ssoEnabled)
        {
            return null;
        }
        try
        {
            long t0 = System.currentTimeMillis();
            // No valid Crowd session on this request means no request-based login; the timing is
            // still logged for this early exit.
            if (!HttpAuthenticatorFactory.getHttpAuthenticator().isAuthenticated(request, response))
            {
                long t1 = System.currentTimeMillis();
                if (Logs.PERF_LOG.isDebugEnabled())
                {
                    Logs.PERF_LOG.debug("checkRequest() 1 in " + (t1 - t0) + "ms");
                }
                return null;
            }
            SOAPPrincipal principal = HttpAuthenticatorFactory.getHttpAuthenticator().getPrincipal(request);
            long t1 = System.currentTimeMillis();
            if (Logs.PERF_LOG.isDebugEnabled())
            {
                Logs.PERF_LOG.debug("checkRequest() 2 in " + (t1 - t0) + "ms");
            }
            // The current session token is stored so isRequestUserStillValid can later detect a
            // changed Crowd session.
            return generateAuthToken(principal, HttpAuthenticatorFactory.getHttpAuthenticator().getToken(request));
        }
        catch (Exception e)
        {
            appLog.warn("Problem communicating with Crowd", e);
        }
        return null;
    }

    protected boolean isRequestUserStillValid(UserLogin user, AuthTok authTok, HttpServletRequest request, HttpServletResponse response)
    {
        // without SSO the login is not tied to a Crowd session, so it stays valid.
        if (!ssoEnabled)
        {
            return true;
        }
        try
        {
            if (!HttpAuthenticatorFactory.getHttpAuthenticator().isAuthenticated(request, response))
            {
                // no Crowd session: only a login cookie of type 2 keeps the user valid.
                LoginCookie cookie = user.getCookie();
                // Without a Crowd session, a user with no cookie, or with a cookie of any type
                // other than 2, is treated as logged out.
                if (cookie != null)
                {
                    int type = cookie.getType();
                    return type == 2;
                }
                else
                {
                    return false;
                }
            }

            // A token from another auth implementation cannot be matched against a Crowd session,
            // so the user is rejected.
            if (!(authTok instanceof CrowdAuthTok))
            {
                return false;
            }

            // compare the Crowd session token stored at login with the current one; either may be null.
            CrowdAuthTok token = (CrowdAuthTok) authTok;
            String currentToken = HttpAuthenticatorFactory.getHttpAuthenticator().getToken(request);

            // got the same crowd session id, we're golden.
            if (StringUtil.equal(token.initialToken, currentToken))
            {
                return true;
            }

            // the session changed: accept it only if it still belongs to the same user, and remember the new token.
            SOAPPrincipal principal = HttpAuthenticatorFactory.getHttpAuthenticator().getPrincipal(request);
            boolean sameUser = user.getUsername().equals(principal.getName());
            if (!sameUser)
            {
                return false;
            }
            // The token object is updated in place, so the next request on this new session takes
            // the equal-token shortcut above.
            token.initialToken = currentToken;
            return true;
        }
        catch (Exception e)
        {
            appLog.warn("Problem communicating with Crowd", e);
        }
        // Any Crowd error makes the login count as no longer valid.
        return false;
    }

    /**
     * Every token from this class is built here; initialToken is null for non-SSO logins and for
     * recreated auths.
     */
    private AuthTok generateAuthToken(SOAPPrincipal principal, String initialToken)
    {
        return new CrowdAuthTok(principal, initialToken);
    }

    public void logout(UserLogin login, HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            // Log-off is attempted whether or not SSO is enabled; errors are only logged, so
            // logout never fails for the caller.
            HttpAuthenticatorFactory.getHttpAuthenticator().logoff(request, response);
        }
        catch (Exception e)
        {
            appLog.warn("Problem communicating with Crowd", e);
        }
    }

    public boolean supportsGroups()
    {
        return true;
    }

    public List<String> listGroups()
    {
        try
        {
            long t0 = System.currentTimeMillis();
            // Arrays.asList returns a fixed-size list backed by the returned array.
            List<String> result = Arrays.asList(SecurityServerClientFactory.getSecurityServerClient().findAllGroupNames());
            long t1 = System.currentTimeMillis();

            if (Logs.PERF_LOG.isDebugEnabled())
            {
                Logs.PERF_LOG.debug("listGroups() in " + (t1 - t0) + "ms");
            }

            return result;
        }
        catch (Exception e)
        {
            appLog.warn("Problem communicating with Crowd", e);
            return Collections.emptyList();
        }
    }

    public List<String> getUsersInGroup(String group)
    {
        try
        {
            long t0 = System.currentTimeMillis();
            // An unknown group is not an error here: ObjectNotFoundException below yields an empty
            // list without logging.
            SOAPGroup g = SecurityServerClientFactory.getSecurityServerClient().findGroupByName(group);
            List<String> result = Arrays.asList(g.getMembers());
            long t1 = System.currentTimeMillis();

            if (Logs.PERF_LOG.isDebugEnabled())
            {
                Logs.PERF_LOG.debug("getUsersInGroup() in " + (t1 - t0) + "ms");
            }

            return result;
        }
        catch (ObjectNotFoundException e)
        {
            return Collections.emptyList();
        }
        catch (Exception e)
        {
            appLog.warn("Problem communicating with Crowd", e);
            return Collections.emptyList();
        }
    }

    public boolean isUserInGroup(String group, String username)
    {
        try
        {
            long t0 = System.currentTimeMillis();
            // Goes through the cached group list, so repeated checks for one user within two
            // minutes cost no server call. getGroupsForUser catches its own errors and returns an
            // empty list, so a Crowd failure shows up here as false.
            boolean member = getGroupsForUser(username).contains(group);
            long t1 = System.currentTimeMillis();

            if (Logs.PERF_LOG.isDebugEnabled())
            {
                Logs.PERF_LOG.debug("isUserInGroup() in " + (t1 - t0) + "ms");
            }

            return member;
        }
        catch (Exception e)
        {
            appLog.warn("Problem communicating with Crowd", e);
        }
        return false;
    }

    public List<String> getGroupsForUser(String username)
    {
        try
        {
            long t0 = System.currentTimeMillis();
            // The cache returns null on a miss or when the entry is older than the TTL. Worked
            // example: stored at 1000 ms, a lookup at 121000 ms still hits because 1000 + 120000
            // is not less than 121000, while one at 121001 ms expires the entry and fetches again.
            String[] groups = gcache.groupsForUser(username);
            if (groups == null)
            {
                groups = SecurityServerClientFactory.getSecurityServerClient().findGroupMemberships(username);
                // Two threads missing at once may both fetch; the later put replaces the earlier
                // entry.
                gcache.updatesGroupsForUser(username, groups);
            }
            List<String> result = Arrays.asList(groups);
            long t1 = System.currentTimeMillis();

            if (Logs.PERF_LOG.isDebugEnabled())
            {
                Logs.PERF_LOG.debug("getGroupsForUser() in " + (t1 - t0) + "ms");
            }

            return result;
        }
        catch (Exception e)
        {
            appLog.warn("Problem communicating with Crowd", e);
            return Collections.emptyList();
        }
    }
}
