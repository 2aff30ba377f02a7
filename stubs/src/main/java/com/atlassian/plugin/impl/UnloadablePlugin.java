// Stand-in for the platform plugin library's UnloadablePlugin (com.atlassian.plugin.impl): stands
// in the plugin list for a descriptor that could not be read, carrying the reason.
package com.atlassian.plugin.impl;

import com.atlassian.plugin.Plugin;

public class UnloadablePlugin extends Plugin
{
    private final String errorText;

    public UnloadablePlugin(String key, String name, String errorText)
    {
        super(key, name, UnloadablePlugin.class.getClassLoader());
        this.errorText = errorText;
    }

    public String getErrorText()
    {
        return errorText;
    }
}
