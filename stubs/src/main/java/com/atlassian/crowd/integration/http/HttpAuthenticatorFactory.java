// Stand-in for the user-directory (Crowd) client's HttpAuthenticatorFactory.
package com.atlassian.crowd.integration.http;

public class HttpAuthenticatorFactory
{
    private static final HttpAuthenticator AUTHENTICATOR = new HttpAuthenticator();

    public static HttpAuthenticator getHttpAuthenticator()
    {
        return AUTHENTICATOR;
    }
}
