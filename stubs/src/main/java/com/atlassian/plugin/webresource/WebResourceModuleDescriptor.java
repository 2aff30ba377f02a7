// Stand-in for the platform plugin library's web-resource module descriptor
// (com.atlassian.plugin.webresource): a <web-resource key=> module, a named group of
// <resource type="download" name= location=/> files that pages ask for.
package com.atlassian.plugin.webresource;

import com.atlassian.plugin.descriptors.AbstractModuleDescriptor;

public class WebResourceModuleDescriptor extends AbstractModuleDescriptor
{
    public Object getModule()
    {
        return null;
    }
}
