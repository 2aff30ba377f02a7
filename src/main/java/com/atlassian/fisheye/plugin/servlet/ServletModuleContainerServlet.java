/*
 * Looks up the servlet module manager bean on first use and caches it for later calls.
 */
package com.atlassian.fisheye.plugin.servlet;

import com.atlassian.plugin.descriptors.servlet.ServletModuleManager;
import com.evbevex.fisheye.config.SpringContext;

/**
 * Overrides superclass to get <code>ServletModuleManager</code> from Spring context.
 */
public class ServletModuleContainerServlet extends com.atlassian.plugin.descriptors.servlet.ServletModuleContainerServlet
{
    ServletModuleManager servletModuleManager;

    public ServletModuleManager getServletModuleManager()
    {
        // If Spring is not set up yet this returns null, and the lookup is retried on the next
        // call until it succeeds.
        if (servletModuleManager == null && SpringContext.isSetup())
            servletModuleManager = (ServletModuleManager)SpringContext.getApplicationContext().getBean("servletModuleManager");
        return servletModuleManager;
    }
}
