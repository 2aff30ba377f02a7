// Stand-in for the platform plugin library's servlet module manager
// (com.atlassian.plugin.descriptors.servlet): finds the enabled servlet module whose url-pattern
// matches a path ("/x" exactly, "/x/*" for /x and below) and holds one initialised servlet
// instance per module until the module is disabled.
package com.atlassian.plugin.descriptors.servlet;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

public class ServletModuleManager
{
    private final Map<String, ServletModuleDescriptor> descriptors = new LinkedHashMap<String, ServletModuleDescriptor>();
    private final Map<String, HttpServlet> servlets = new HashMap<String, HttpServlet>();

    public synchronized void addServletModule(ServletModuleDescriptor descriptor)
    {
        descriptors.put(descriptor.getCompleteKey(), descriptor);
    }

    public synchronized void removeServletModule(ServletModuleDescriptor descriptor)
    {
        descriptors.remove(descriptor.getCompleteKey());
        HttpServlet servlet = servlets.remove(descriptor.getCompleteKey());
        if (servlet != null)
            servlet.destroy();
    }

    /** The servlet for the path, or null when no enabled module matches. */
    public synchronized HttpServlet getServlet(String path, ServletConfig containerConfig) throws ServletException
    {
        if (path == null)
            return null;
        for (ServletModuleDescriptor descriptor : descriptors.values())
        {
            for (String pattern : descriptor.getPaths())
            {
                if (matches(pattern, path))
                    return getServlet(descriptor, containerConfig);
            }
        }
        return null;
    }

    private HttpServlet getServlet(final ServletModuleDescriptor descriptor, final ServletConfig containerConfig) throws ServletException
    {
        HttpServlet servlet = servlets.get(descriptor.getCompleteKey());
        if (servlet == null)
        {
            servlet = (HttpServlet) descriptor.getModule();
            servlet.init(new ServletConfig()
            {
                public String getServletName()
                {
                    return descriptor.getName() != null ? descriptor.getName() : descriptor.getCompleteKey();
                }

                public ServletContext getServletContext()
                {
                    return containerConfig.getServletContext();
                }

                public String getInitParameter(String name)
                {
                    return descriptor.getInitParams().get(name);
                }

                public Enumeration getInitParameterNames()
                {
                    return Collections.enumeration(descriptor.getInitParams().keySet());
                }
            });
            servlets.put(descriptor.getCompleteKey(), servlet);
        }
        return servlet;
    }

    private static boolean matches(String pattern, String path)
    {
        if (pattern.endsWith("/*"))
        {
            String prefix = pattern.substring(0, pattern.length() - 2);
            return path.equals(prefix) || path.startsWith(prefix + "/");
        }
        return pattern.equals(path);
    }
}
