/*
 * Builds a plugin manager whose loader list always starts with a loader that scans the plugins
 * directory under the var directory for "atlassian-plugin.xml" and a classpath loader. These are
 * followed by the configured entries, where each string is turned into a single-plugin loader.
 * Plugins are not loaded in the constructor. They are loaded by init, which runs only when Spring
 * reports a refresh of a web application context.
 */
package com.atlassian.fisheye.plugin;

import com.atlassian.plugin.DefaultPluginManager;
import com.atlassian.plugin.ModuleDescriptorFactory;
import com.atlassian.plugin.PluginParseException;
import com.atlassian.plugin.PluginStateStore;
import com.atlassian.plugin.loaders.ClassLoadingPluginLoader;
import com.atlassian.plugin.loaders.ClassPathPluginLoader;
import com.atlassian.plugin.loaders.PluginLoader;
import com.atlassian.plugin.loaders.SinglePluginLoader;
import com.evbevex.fisheye.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.web.context.WebApplicationContext;

public class FisheyePluginManager extends DefaultPluginManager implements ApplicationListener
{
    public FisheyePluginManager(PluginStateStore pluginStateStore, ModuleDescriptorFactory moduleDescriptorFactory, List<String> pluginLoaders)
    {
        // The loader list is built inside the super call, before the instance exists, which is why
        // the helper methods it uses are static.
        super(pluginStateStore, replaceStringsWithPluginLoaders(new PluginLoader[]
        {
          new ClassLoadingPluginLoader(getPluginDirectory(), "atlassian-plugin.xml"),
          new ClassPathPluginLoader()
        }, pluginLoaders), moduleDescriptorFactory);
    }

    public static File getPluginDirectory()
    {
        // mkdirs runs on every call and its result is not checked, so an existing directory is
        // fine and a failed creation goes unnoticed here.
        File dir = new File(AppConfig.getVarDir(), "plugins");
        dir.mkdirs();
        return dir;
    }

    /**
     * Keeps order: the fixed loaders first, then the list entries in their order. For example
     * ["a.xml", loaderX] gives [directory loader, classpath loader, SinglePluginLoader("a.xml"),
     * loaderX]. An entry that is neither a String nor a PluginLoader fails with a
     * ClassCastException.
     */
    private static List replaceStringsWithPluginLoaders(PluginLoader[] otherLoaders, List list)
    {
        List finalList = new ArrayList(Arrays.asList(otherLoaders));
        for (Object o : list)
        {
            if (o instanceof String)
                o = new SinglePluginLoader((String)o);
            finalList.add((PluginLoader)o);
        }
        return finalList;
    }

    public void onApplicationEvent(ApplicationEvent event)
    {
        if (event instanceof ContextRefreshedEvent)
        {
            try
            {
                // Refresh events from any other kind of context are ignored. Each refresh of a web
                // context calls init again.
                if (event.getSource() instanceof WebApplicationContext)
                    init();
            }
            catch (PluginParseException e)
            {
                // onApplicationEvent cannot throw the checked PluginParseException, so it is
                // wrapped in an unchecked exception.
                throw new RuntimeException("Error initialising plugin manager", e);
            }
        }
    }
}
