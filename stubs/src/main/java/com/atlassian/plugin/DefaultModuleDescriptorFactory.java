// Stand-in for the platform plugin library's module descriptor factory: maps module element names
// to descriptor classes. Inside a Spring container the descriptors are created by the container, so
// that their @Autowired members are filled.
package com.atlassian.plugin;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

public class DefaultModuleDescriptorFactory implements ModuleDescriptorFactory, BeanFactoryAware
{
    private final Map<String, Class> moduleDescriptorClasses;
    private AutowireCapableBeanFactory beanFactory;

    public DefaultModuleDescriptorFactory(Map<String, Class> moduleDescriptorClasses)
    {
        this.moduleDescriptorClasses = new HashMap<String, Class>(moduleDescriptorClasses);
    }

    public void setBeanFactory(BeanFactory beanFactory)
    {
        if (beanFactory instanceof AutowireCapableBeanFactory)
            this.beanFactory = (AutowireCapableBeanFactory) beanFactory;
    }

    public ModuleDescriptor getModuleDescriptor(String type) throws PluginParseException
    {
        Class c = moduleDescriptorClasses.get(type);
        if (c == null)
            return null;
        try
        {
            if (beanFactory != null)
                return (ModuleDescriptor) beanFactory.createBean(c);
            return (ModuleDescriptor) c.newInstance();
        }
        catch (Exception e)
        {
            throw new PluginParseException("Cannot create descriptor for module type " + type, e);
        }
    }
}
