/*
 * Static shortcuts to the web resource manager component, which is fetched by name from the Spring
 * context on first use and then kept in a static field.
 */
package com.evbevex.fisheye.web.tags;

import com.atlassian.fisheye.plugin.webresource.FisheyeWebResourceManager;
import com.evbevex.fisheye.config.SpringContext;

public class WebResourceManagerUtil {
    private static FisheyeWebResourceManager webResourceManager = null;

    private static FisheyeWebResourceManager getWebResourceManager() {
        // Fetched only while the field is null, so later calls reuse the component obtained first.
        if (webResourceManager == null)
            webResourceManager = (FisheyeWebResourceManager) SpringContext.getComponent("webResourceManager");
        return webResourceManager;
    }

    public static String getStaticResourcePrefix() {
        return getWebResourceManager().getStaticResourcePrefix();
    }

    public static void requireResource(final String moduleKey) {
        getWebResourceManager().requireResource(moduleKey);
    }

    public static String getResources() {
        return getWebResourceManager().getResources();
    }

    public static String getStaticPluginResource(final String pluginModuleKey, final String resourceName) {
        return getWebResourceManager().getStaticPluginResource(pluginModuleKey, resourceName);
    }
}
