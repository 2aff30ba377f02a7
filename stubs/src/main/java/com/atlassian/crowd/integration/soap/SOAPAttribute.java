// Stand-in for the user-directory (Crowd) client's SOAPAttribute
// (com.atlassian.crowd.integration.soap): one named, multi-valued attribute of a user.
package com.atlassian.crowd.integration.soap;

public class SOAPAttribute
{
    private final String name;
    private final String[] values;

    public SOAPAttribute(String name, String[] values)
    {
        this.name = name;
        this.values = values;
    }

    public String getName()
    {
        return name;
    }

    public String[] getValues()
    {
        return values;
    }
}
