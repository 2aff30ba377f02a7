// Stand-in for the user-directory (Crowd) client's PrincipalAuthenticationContext
// (com.atlassian.crowd.integration.authentication): the credentials of one login.
package com.atlassian.crowd.integration.authentication;

public class PrincipalAuthenticationContext
{
    private final String name;
    private final String password;

    public PrincipalAuthenticationContext(String name, String password)
    {
        this.name = name;
        this.password = password;
    }

    public String getName()
    {
        return name;
    }

    public String getPassword()
    {
        return password;
    }
}
