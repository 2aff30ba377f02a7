// Stand-in for the platform plugin library's PluginLoader (com.atlassian.plugin.loaders).
package com.atlassian.plugin.loaders;

import com.atlassian.plugin.ModuleDescriptorFactory;
import com.atlassian.plugin.Plugin;

import java.util.Collection;

public interface PluginLoader
{
    Collection<Plugin> loadAllPlugins(ModuleDescriptorFactory moduleDescriptorFactory);

    /** True when a later scan can find plugins that were not there at the first load. */
    boolean supportsAddition();

    /** The plugins found since the last load or scan. */
    Collection<Plugin> addFoundPlugins(ModuleDescriptorFactory moduleDescriptorFactory);
}
