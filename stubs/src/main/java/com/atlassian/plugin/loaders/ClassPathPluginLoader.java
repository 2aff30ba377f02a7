// Stand-in for the platform plugin library's ClassPathPluginLoader (com.atlassian.plugin.loaders):
// loads a plugin for every atlassian-plugin.xml on the class path.
package com.atlassian.plugin.loaders;

import com.atlassian.plugin.ModuleDescriptorFactory;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.impl.UnloadablePlugin;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class ClassPathPluginLoader implements PluginLoader
{
    private static final String DESCRIPTOR = "atlassian-plugin.xml";

    static ClassLoader classLoader()
    {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : ClassPathPluginLoader.class.getClassLoader();
    }

    public Collection<Plugin> loadAllPlugins(ModuleDescriptorFactory moduleDescriptorFactory)
    {
        ClassLoader loader = classLoader();
        List<Plugin> plugins = new ArrayList<Plugin>();
        try
        {
            Enumeration<URL> urls = loader.getResources(DESCRIPTOR);
            while (urls.hasMoreElements())
            {
                URL url = urls.nextElement();
                try
                {
                    plugins.add(DescriptorReader.read(url.openStream(), url.toString(), loader, moduleDescriptorFactory));
                }
                catch (IOException e)
                {
                    plugins.add(new UnloadablePlugin(url.toString(), url.toString(), "Cannot read " + url + ": " + e.getMessage()));
                }
            }
        }
        catch (IOException e)
        {
            plugins.add(new UnloadablePlugin(DESCRIPTOR, DESCRIPTOR, "Cannot list " + DESCRIPTOR + " resources: " + e.getMessage()));
        }
        return plugins;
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
