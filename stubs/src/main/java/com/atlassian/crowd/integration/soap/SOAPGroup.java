// Stand-in for the user-directory (Crowd) client's SOAPGroup (com.atlassian.crowd.integration.soap).
package com.atlassian.crowd.integration.soap;

public class SOAPGroup
{
    private final String[] members;

    public SOAPGroup(String[] members)
    {
        this.members = members;
    }

    public String[] getMembers()
    {
        return members;
    }
}
