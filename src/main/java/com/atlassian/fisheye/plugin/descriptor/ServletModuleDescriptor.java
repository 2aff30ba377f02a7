/*
 * Plugs Spring into the library's servlet module descriptor: module objects get their bean
 * properties filled from the application context, and the servlet module manager arrives by setter
 * injection.
 */
package com.atlassian.fisheye.plugin.descriptor;

import com.atlassian.plugin.descriptors.servlet.ServletModuleManager;
import com.evbevex.fisheye.config.SpringContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

public class ServletModuleDescriptor extends com.atlassian.plugin.descriptors.servlet.ServletModuleDescriptor
{
    ServletModuleManager servletModuleManager;

    protected void autowireObject(Object object)
    {
        // Autodetect picks constructor or by-type wiring, and false turns off the dependency
        // check, so unresolvable properties are left unset rather than failing.
        SpringContext.getApplicationContext().getAutowireCapableBeanFactory().autowireBeanProperties(object, AutowireCapableBeanFactory.AUTOWIRE_AUTODETECT, false);
    }

    protected ServletModuleManager getServletModuleManager()
    {
        // Null until Spring calls the setter.
        return servletModuleManager;
    }

    @Autowired
    public void setServletModuleManager(ServletModuleManager servletModuleManager)
    {
        this.servletModuleManager = servletModuleManager;
    }
}
