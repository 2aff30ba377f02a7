/*
 * Holds a single Spring application context in a static field so that code the container does not
 * create can still look up, create and wire beans. The field is filled by context-refresh events
 * or directly through setApplicationContext. Every static helper goes through
 * getApplicationContext, so each one throws until one of those has happened.
 */
package com.evbevex.fisheye.config;

import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;
import org.springframework.web.context.ConfigurableWebApplicationContext;
import org.springframework.web.context.WebApplicationContext;

@Component
public class SpringContext implements ApplicationListener {
    /**
     * Shared by all instances and all callers; whichever refresh or setter call writes last is
     * what later lookups see.
     */
    private static ApplicationContext applicationContext;

    public void onApplicationEvent(ApplicationEvent event) {
        if (event instanceof ContextRefreshedEvent) {
            ApplicationContext context = ((ContextRefreshedEvent) event).getApplicationContext();
            // If a context with no parent is already stored and a web context refreshes, the
            // stored one becomes the web context's parent and the web context replaces it, so
            // lookups see web beans and fall back to root beans. Once the stored context has a
            // parent, later refreshes change nothing.
            if (applicationContext != null && (context instanceof WebApplicationContext) && applicationContext.getParent() == null) {
                ((ConfigurableWebApplicationContext) context).setParent(applicationContext);
                applicationContext = context;
            } else if (applicationContext == null) {
                // The first context to refresh is kept, whatever its kind.
                applicationContext = context;
            }            
        }
    }


    public static ApplicationContext getApplicationContext() {
        if (applicationContext == null) throw new RuntimeException("Application Context not initialised.");
        return applicationContext;
    }

    public static boolean isSetup() {
        return (applicationContext != null);
    }

    public static void setApplicationContext(ApplicationContext appContext) {
        // Replaces the stored context without any checks; passing null makes isSetup false and the
        // lookups throw again.
        applicationContext = appContext;
    }

    public static void autowireObject(Object o) {
        // Fills the properties of an object that already exists; autodetect lets Spring choose the
        // wiring mode, and false skips the dependency check.
        getApplicationContext().getAutowireCapableBeanFactory().autowireBeanProperties(o,
                AutowireCapableBeanFactory.AUTOWIRE_AUTODETECT,
                false);
    }

    public static Object createComponent(Class clazz) {
        // Builds a new, fully wired instance on each call rather than fetching a shared bean.
        return getApplicationContext().getAutowireCapableBeanFactory()
                .createBean(clazz, AutowireCapableBeanFactory.AUTOWIRE_AUTODETECT, false);
    }

    public static Object getComponent(String name) {
        return getApplicationContext().getBean(name);
    }
}
