// Stand-in for the platform plugin library's ServletModuleContainerServlet
// (com.atlassian.plugin.descriptors.servlet): hands each request on to the plugin servlet whose
// url-pattern matches the request's path info.
package com.atlassian.plugin.descriptors.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class ServletModuleContainerServlet extends HttpServlet
{
    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        ServletModuleManager manager = getServletModuleManager();
        if (manager == null)
        {
            response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "Plugin system not started");
            return;
        }
        HttpServlet servlet = manager.getServlet(request.getPathInfo(), getServletConfig());
        if (servlet == null)
        {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "No plugin servlet for " + request.getPathInfo());
            return;
        }
        servlet.service(request, response);
    }

    protected abstract ServletModuleManager getServletModuleManager();
}
