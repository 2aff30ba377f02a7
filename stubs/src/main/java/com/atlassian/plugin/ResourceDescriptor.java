// Stand-in for the platform plugin library's resource element (<resource type= name= location=/>
// inside a module of a plugin descriptor).
package com.atlassian.plugin;

public class ResourceDescriptor
{
    private final String type;
    private final String name;
    private final String location;

    public ResourceDescriptor(String type, String name, String location)
    {
        this.type = type;
        this.name = name;
        this.location = location;
    }

    public String getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public String getLocation()
    {
        return location;
    }
}
