// Stand-in for the platform plugin library's ClassLoadingPluginLoader
// (com.atlassian.plugin.loaders): loads a plugin from every jar in a directory that holds the
// named descriptor, each with its own class loader; a later scan picks up jars added since.
package com.atlassian.plugin.loaders;

import com.atlassian.plugin.ModuleDescriptorFactory;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.impl.UnloadablePlugin;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ClassLoadingPluginLoader implements PluginLoader
{
    private final File directory;
    private final String descriptorName;
    private final Set<File> seen = new HashSet<File>();

    public ClassLoadingPluginLoader(File directory, String descriptorName)
    {
        this.directory = directory;
        this.descriptorName = descriptorName;
    }

    public Collection<Plugin> loadAllPlugins(ModuleDescriptorFactory moduleDescriptorFactory)
    {
        return addFoundPlugins(moduleDescriptorFactory);
    }

    public boolean supportsAddition()
    {
        return true;
    }

    public synchronized Collection<Plugin> addFoundPlugins(ModuleDescriptorFactory moduleDescriptorFactory)
    {
        List<Plugin> plugins = new ArrayList<Plugin>();
        File[] jars = directory.listFiles();
        if (jars == null)
            return plugins;
        Arrays.sort(jars);
        for (File jar : jars)
        {
            if (!jar.isFile() || !jar.getName().endsWith(".jar") || !seen.add(jar))
                continue;
            try
            {
                URLClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, ClassPathPluginLoader.classLoader());
                URL descriptor = loader.findResource(descriptorName);
                if (descriptor == null)
                    plugins.add(new UnloadablePlugin(jar.getName(), jar.getName(), "No " + descriptorName + " in " + jar));
                else
                    plugins.add(DescriptorReader.read(descriptor.openStream(), jar.getName(), loader, moduleDescriptorFactory));
            }
            catch (IOException e)
            {
                plugins.add(new UnloadablePlugin(jar.getName(), jar.getName(), "Cannot read " + jar + ": " + e.getMessage()));
            }
        }
        return plugins;
    }
}
