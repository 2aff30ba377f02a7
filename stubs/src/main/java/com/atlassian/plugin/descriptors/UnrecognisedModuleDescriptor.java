// Stand-in for the platform plugin library's UnrecognisedModuleDescriptor
// (com.atlassian.plugin.descriptors): a module element of a type nobody registered.
package com.atlassian.plugin.descriptors;

import com.atlassian.plugin.Plugin;

import org.dom4j.Element;

public class UnrecognisedModuleDescriptor extends AbstractModuleDescriptor
{
    private final String errorText;

    public UnrecognisedModuleDescriptor(Plugin plugin, Element element)
    {
        readCommon(plugin, element);
        this.errorText = "No module type <" + element.getName() + "> is known";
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
