// Stand-in for the platform plugin library's WebResourceIntegration
// (com.atlassian.plugin.webresource): what the web resource manager needs from the application.
package com.atlassian.plugin.webresource;

import com.atlassian.plugin.PluginAccessor;

import java.util.Map;

public interface WebResourceIntegration
{
    PluginAccessor getPluginAccessor();

    /** A map that lives as long as the current request. */
    Map getRequestCache();

    String getBaseUrl();
}
