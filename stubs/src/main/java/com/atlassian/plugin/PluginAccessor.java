// Stand-in for the platform plugin library's PluginAccessor (com.atlassian.plugin).
package com.atlassian.plugin;

import java.util.Collection;

public interface PluginAccessor
{
    Collection<Plugin> getPlugins();

    boolean isPluginEnabled(String key);

    boolean isPluginModuleEnabled(String completeKey);

    ModuleDescriptor getEnabledPluginModule(String completeKey);
}
