// Stand-in for the platform plugin library's ModuleDescriptor (com.atlassian.plugin): one module
// element of a plugin descriptor.
package com.atlassian.plugin;

import java.util.List;

import org.dom4j.Element;

public interface ModuleDescriptor
{
    void init(Plugin plugin, Element element) throws PluginParseException;

    Plugin getPlugin();

    String getKey();

    String getCompleteKey();

    String getName();

    String getDescription();

    Class getModuleClass();

    Object getModule();

    List<ResourceDescriptor> getResourceDescriptors();
}
