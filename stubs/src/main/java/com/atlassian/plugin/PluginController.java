// Stand-in for the platform plugin library's PluginController (com.atlassian.plugin).
package com.atlassian.plugin;

public interface PluginController
{
    int scanForNewPlugins() throws PluginParseException;

    void enablePlugin(String key);

    void disablePlugin(String key);

    void enablePluginModule(String completeKey);

    void disablePluginModule(String completeKey);
}
