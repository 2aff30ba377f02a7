/*
 * Connects the REST servlet container to the Spring context of the web application, so that
 * resource classes are obtained as Spring beans. At initiation the required WebApplicationContext
 * is looked up and wrapped in a component provider, which is handed to the web application. The
 * provider maps a requested class to its single bean name and returns that bean only when the
 * requested scope matches the Spring scope of the bean.
 */
package com.atlassian.crucible.spi.rpc;

import com.sun.ws.rest.api.core.ResourceConfig;
import com.sun.ws.rest.spi.container.WebApplication;
import com.sun.ws.rest.spi.container.servlet.ServletContainer;
import com.sun.ws.rest.spi.service.ComponentProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class SpringServlet extends ServletContainer {

    private static class SpringComponentProvider implements ComponentProvider {

        private ApplicationContext springContext;

        SpringComponentProvider(ApplicationContext springContext) {
            this.springContext = springContext;
        }

        /**
         * Returns null when no bean of the type exists; two or more matching beans raise an error
         * instead of an arbitrary pick.
         */
        private String getBeanName(Class c) {
            String[] names = springContext.getBeanNamesForType(c);
            if (names.length == 0) return null;
            if (names.length > 1) throw new RuntimeException("Multiple configured beans for " + c.getName());
            return names[0];
        }

        public Object getInstance(Scope scope, Class c) throws InstantiationException, IllegalAccessException {
            String beanName = getBeanName(c);
            if (beanName == null) return null;
            // WebApplication scope is served only by Spring singletons, and ApplicationDefined
            // only by prototypes. For example, a prototype bean requested with WebApplication
            // scope yields null.
            if (scope == Scope.WebApplication && springContext.isSingleton(beanName)) {
                return springContext.getBean(beanName, c);
            } else if (scope == Scope.ApplicationDefined && springContext.isPrototype(beanName) && !springContext.isSingleton(beanName)) {
                return springContext.getBean(beanName, c);
            } else {
                return null;
            }
        }

        /**
         * Always returns null, so Spring never handles constructor-based creation here.
         */
        public Object getInstance(Scope scope, Constructor contructor, Object[] parameters) throws InstantiationException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
            return null;
        }

        /**
         * Empty, so instances from this provider get no injection.
         */
        public void inject(Object instance) {
        }

    }

    protected void initiate(ResourceConfig rc, WebApplication wa) {
        // Throws if no Spring WebApplicationContext is registered for this servlet context.
        ApplicationContext springContext = WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext());
        wa.initiate(rc, new SpringComponentProvider(springContext));
    }

}
