// Stand-in for the platform plugin library's UnloadableModuleDescriptor
// (com.atlassian.plugin.descriptors): a module whose element could not be read, with the reason.
package com.atlassian.plugin.descriptors;

import com.atlassian.plugin.Plugin;

import org.dom4j.Element;

public class UnloadableModuleDescriptor extends AbstractModuleDescriptor
{
    private final String errorText;

    public UnloadableModuleDescriptor(Plugin plugin, Element element, String errorText)
    {
        readCommon(plugin, element);
        this.errorText = errorText;
    }

    public Object getModule()
    {
        return null;
    }

    public String getErrorText()
    {
        return errorText;
    }
}
