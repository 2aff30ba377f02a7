// Stand-in for the platform plugin library's SinglePluginLoader (com.atlassian.plugin.loaders):
// loads the one plugin whose descriptor is the named class path resource.
package com.atlassian.plugin.loaders;

import com.atlassian.plugin.ModuleDescriptorFactory;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.impl.UnloadablePlugin;

import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;

public class SinglePluginLoader implements PluginLoader
{
    private final String resource;

    public SinglePluginLoader(String resource)
    {
        this.resource = resource;
    }

    public Collection<Plugin> loadAllPlugins(ModuleDescriptorFactory moduleDescriptorFactory)
    {
        ClassLoader loader = ClassPathPluginLoader.classLoader();
        InputStream in = loader.getResourceAsStream(resource);
        Plugin plugin = in == null
                ? new UnloadablePlugin(resource, resource, "Plugin descriptor not found: " + resource)
                : DescriptorReader.read(in, resource, loader, moduleDescriptorFactory);
        return Collections.singletonList(plugin);
    }

    public boolean supportsAddition()
    {
        return false;
    }

    public Collection<Plugin> addFoundPlugins(ModuleDescriptorFactory moduleDescriptorFactory)
    {
        return Collections.emptyList();
    }
}
