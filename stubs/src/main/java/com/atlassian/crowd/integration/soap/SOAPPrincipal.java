// Stand-in for the user-directory (Crowd) client's SOAPPrincipal (com.atlassian.crowd.integration.soap):
// a user's name and attributes (such as "mail" and "displayName").
package com.atlassian.crowd.integration.soap;

public class SOAPPrincipal
{
    private final String name;
    private final SOAPAttribute[] attributes;

    public SOAPPrincipal(String name, SOAPAttribute[] attributes)
    {
        this.name = name;
        this.attributes = attributes;
    }

    public String getName()
    {
        return name;
    }

    public SOAPAttribute[] getAttributes()
    {
        return attributes;
    }
}
