// Stand-in for the user-directory (Crowd) client's SecurityServerClientFactory: the one client of
// this process.
package com.atlassian.crowd.integration.service.soap.client;

public class SecurityServerClientFactory
{
    private static final SecurityServerClient CLIENT = new SecurityServerClient();

    public static SecurityServerClient getSecurityServerClient()
    {
        return CLIENT;
    }
}
