// Stand-in for the platform plugin library's Plugin (com.atlassian.plugin), written from this
// project's callers: a plugin read from an atlassian-plugin.xml descriptor, with its modules and
// the class loader its classes and resources come from.
package com.atlassian.plugin;

import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Plugin
{
    private String key;
    private String name;
    private PluginInformation pluginInformation = new PluginInformation();
    private final Map<String, ModuleDescriptor> modules = new LinkedHashMap<String, ModuleDescriptor>();
    private ClassLoader classLoader;

    public Plugin(String key, String name, ClassLoader classLoader)
    {
        this.key = key;
        this.name = name;
        this.classLoader = classLoader;
    }

    public String getKey()
    {
        return key;
    }

    public String getName()
    {
        return name;
    }

    public PluginInformation getPluginInformation()
    {
        return pluginInformation;
    }

    public Collection<ModuleDescriptor> getModuleDescriptors()
    {
        return Collections.unmodifiableCollection(modules.values());
    }

    public ModuleDescriptor getModuleDescriptor(String moduleKey)
    {
        return modules.get(moduleKey);
    }

    public void addModuleDescriptor(ModuleDescriptor descriptor)
    {
        modules.put(descriptor.getKey(), descriptor);
    }

    public Class loadClass(String className) throws ClassNotFoundException
    {
        return Class.forName(className, true, classLoader);
    }

    public InputStream getResourceAsStream(String name)
    {
        if (name.startsWith("/"))
            name = name.substring(1);
        return classLoader.getResourceAsStream(name);
    }
}
