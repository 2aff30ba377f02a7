/*
 * Supplies the web resource library with the plugin manager as plugin accessor, a per-thread
 * request cache, fixed counter and build strings, and a base URL taken from a static per-thread
 * context path. setContextPath must be called on the current thread before getBaseUrl.
 */
package com.atlassian.fisheye.plugin.webresource;

import com.atlassian.fisheye.plugin.FisheyePluginManager;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.webresource.WebResourceIntegration;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("webResourceIntegration")
public class FisheyeWebResourceIntegration implements WebResourceIntegration
{
    private FisheyePluginManager pluginManager;
    /**
     * Per-instance thread-local. The map is created lazily on first use in each thread and is
     * never cleared here.
     */
    private ThreadLocal<Map> requestCache = new ThreadLocal<Map>();
    /**
     * Static, so setContextPath can be called without a reference to the bean.
     */
    private static ThreadLocal<String> contextPathThreadLocal = new ThreadLocal<String>();

    @Autowired
    public FisheyeWebResourceIntegration(FisheyePluginManager pluginManager)
    {
        this.pluginManager = pluginManager;
    }

    public PluginAccessor getPluginAccessor()
    {
        return pluginManager;
    }

    public Map getRequestCache()
    {
        Map map = requestCache.get();
        if (map == null)
        {
            map = new HashMap();
            requestCache.set(map);
        }
        return map;
    }

    public String getSystemCounter()
    {
        // Both this and the build number are fixed values.
        return "1";
    }

    public String getSystemBuildNumber()
    {
        return "build-307";
    }

    public static void setContextPath(String contextPath)
    {
        contextPathThreadLocal.set(contextPath);
    }

    public String getBaseUrl()
    {
        String contextPath = contextPathThreadLocal.get();
        if (contextPath == null)
            throw new Error("Null contextPath");
        // Only the context path is returned, for example "/app", with no scheme or host.
        return contextPath;
    }
}
