// Stand-in for the platform plugin library's PluginInformation (com.atlassian.plugin): the
// <plugin-info> part of a plugin descriptor, as far as this project reads it.
package com.atlassian.plugin;

public class PluginInformation
{
    private String description = "";

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
}
