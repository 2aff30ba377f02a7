package com.sun.ws.rest.spi.container.servlet;

import com.sun.ws.rest.api.core.ResourceConfig;
import com.sun.ws.rest.spi.container.WebApplication;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the pre-1.0 JAX-RS runtime's (Jersey 0.x, com.sun.ws.rest) servlet container: serves the
 * root resource classes named (comma or space separated) in the init parameter "resourceClasses",
 * dispatching each request through a WebApplication. Subclasses override initiate to plug in their own
 * component provider.
 */
public class ServletContainer extends HttpServlet {

    public static final String RESOURCE_CLASSES = "resourceClasses";

    private WebApplication application;

    public void init() throws ServletException {
        ResourceConfig rc = new ResourceConfig();
        String names = getInitParameter(RESOURCE_CLASSES);
        if (names != null) {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            for (String name : names.trim().split("[,\\s]+")) {
                if (name.length() == 0) {
                    continue;
                }
                try {
                    rc.getResourceClasses().add(Class.forName(name, true, loader != null ? loader : getClass().getClassLoader()));
                } catch (ClassNotFoundException e) {
                    throw new ServletException("Resource class not found: " + name, e);
                }
            }
        }
        WebApplication wa = new WebApplication();
        initiate(rc, wa);
        application = wa;
    }

    protected void initiate(ResourceConfig rc, WebApplication wa) {
        wa.initiate(rc);
    }

    protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        application.handle(request, response);
    }
}
