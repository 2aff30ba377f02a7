// Stand-in for the user-directory (Crowd) client's SOAPPrincipal (com.atlassian.crowd.integration.soap).
package com.atlassian.crowd.integration.soap;

public class SOAPPrincipal
{
    private final String name;

    public SOAPPrincipal(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
