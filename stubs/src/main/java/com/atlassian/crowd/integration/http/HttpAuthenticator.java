// Stand-in for the user-directory (Crowd) client's single sign-on authenticator. Without a
// user-directory server no request carries a session it has confirmed: requests are not
// authenticated, and logins fail as an unreachable server.
package com.atlassian.crowd.integration.http;

import com.atlassian.crowd.integration.authentication.PrincipalAuthenticationContext;
import com.atlassian.crowd.integration.exception.InvalidAuthenticationException;
import com.atlassian.crowd.integration.service.soap.client.SecurityServerClientFactory;
import com.atlassian.crowd.integration.soap.SOAPPrincipal;

import java.rmi.RemoteException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpAuthenticator
{
    public void authenticate(HttpServletRequest request, HttpServletResponse response, String username, String password) throws InvalidAuthenticationException, RemoteException
    {
        SecurityServerClientFactory.getSecurityServerClient().authenticatePrincipal(getPrincipalAuthenticationContext(request, response, username, password));
    }

    public PrincipalAuthenticationContext getPrincipalAuthenticationContext(HttpServletRequest request, HttpServletResponse response, String username, String password)
    {
        return new PrincipalAuthenticationContext(username, password);
    }

    public boolean isAuthenticated(HttpServletRequest request, HttpServletResponse response)
    {
        return false;
    }

    public SOAPPrincipal getPrincipal(HttpServletRequest request) throws InvalidAuthenticationException, RemoteException
    {
        return SecurityServerClientFactory.getSecurityServerClient().findPrincipalByToken(getToken(request));
    }

    /**
     * Always null in this stub; the real authenticator takes the single sign-on token from the
     * request.
     */
    public String getToken(HttpServletRequest request)
    {
        return null;
    }

    public void logoff(HttpServletRequest request, HttpServletResponse response)
    {
    }
}
