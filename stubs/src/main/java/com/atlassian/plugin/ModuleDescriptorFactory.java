// Stand-in for the platform plugin library's ModuleDescriptorFactory (com.atlassian.plugin): makes
// the descriptor for a module element name, or null for an unknown one.
package com.atlassian.plugin;

public interface ModuleDescriptorFactory
{
    ModuleDescriptor getModuleDescriptor(String type) throws PluginParseException;
}
