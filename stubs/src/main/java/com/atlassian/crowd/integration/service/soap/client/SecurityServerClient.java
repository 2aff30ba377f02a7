// Stand-in for the user-directory (Crowd) SOAP client. No user-directory server can be had here:
// every call that would ask the server fails as an unreachable server, which the callers handle as
// a communication problem.
package com.atlassian.crowd.integration.service.soap.client;

import com.atlassian.crowd.integration.authentication.PrincipalAuthenticationContext;
import com.atlassian.crowd.integration.exception.InvalidAuthenticationException;
import com.atlassian.crowd.integration.exception.ObjectNotFoundException;
import com.atlassian.crowd.integration.soap.SOAPGroup;
import com.atlassian.crowd.integration.soap.SOAPPrincipal;

import java.rmi.RemoteException;

public class SecurityServerClient
{
    private final ClientProperties clientProperties = new ClientProperties();

    public ClientProperties getClientProperties()
    {
        return clientProperties;
    }

    RemoteException unreachable()
    {
        return new RemoteException("User-directory server not reachable at " + clientProperties.getProperty("crowd.server.url"));
    }

    public String authenticatePrincipal(PrincipalAuthenticationContext context) throws InvalidAuthenticationException, RemoteException
    {
        throw unreachable();
    }

    public SOAPPrincipal findPrincipalByToken(String token) throws InvalidAuthenticationException, RemoteException
    {
        throw unreachable();
    }

    public SOAPPrincipal findPrincipalByName(String name) throws ObjectNotFoundException, RemoteException
    {
        throw unreachable();
    }

    public String[] findAllGroupNames() throws RemoteException
    {
        throw unreachable();
    }

    public SOAPGroup findGroupByName(String name) throws ObjectNotFoundException, RemoteException
    {
        throw unreachable();
    }

    public String[] findGroupMemberships(String principalName) throws ObjectNotFoundException, RemoteException
    {
        throw unreachable();
    }
}
