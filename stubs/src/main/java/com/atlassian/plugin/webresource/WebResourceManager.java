// Stand-in for the platform plugin library's WebResourceManager (com.atlassian.plugin.webresource).
package com.atlassian.plugin.webresource;

import java.io.Writer;

public interface WebResourceManager
{
    /** Asks for the resources of a web-resource module ("plugin:module") on the current page. */
    void requireResource(String moduleCompleteKey);

    /** Writes the tags for the resources asked for on this request that were not written yet. */
    void includeResources(Writer writer);

    String getStaticResourcePrefix();

    String getStaticPluginResource(String pluginModuleKey, String resourceName);
}
