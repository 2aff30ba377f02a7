// Stand-in for the platform plugin library's DefaultPluginManager (com.atlassian.plugin), written
// from this project's callers: loads the plugins its loaders find, keeps each plugin and module
// enabled unless the state store says otherwise, tells StateAware modules when they are enabled or
// disabled, and saves every switch through the state store.
package com.atlassian.plugin;

import com.atlassian.plugin.impl.UnloadablePlugin;
import com.atlassian.plugin.loaders.PluginLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DefaultPluginManager implements PluginAccessor, PluginController
{
    private final PluginStateStore store;
    private final List<PluginLoader> pluginLoaders;
    private final ModuleDescriptorFactory moduleDescriptorFactory;
    private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
    private PluginManagerState state;

    public DefaultPluginManager(PluginStateStore store, List pluginLoaders, ModuleDescriptorFactory moduleDescriptorFactory)
    {
        this.store = store;
        this.pluginLoaders = new ArrayList<PluginLoader>(pluginLoaders);
        this.moduleDescriptorFactory = moduleDescriptorFactory;
    }

    public synchronized void init() throws PluginParseException
    {
        state = store.loadPluginState();
        for (PluginLoader loader : pluginLoaders)
            addPlugins(loader.loadAllPlugins(moduleDescriptorFactory));
    }

    public synchronized int scanForNewPlugins() throws PluginParseException
    {
        int found = 0;
        for (PluginLoader loader : pluginLoaders)
        {
            if (loader.supportsAddition())
                found += addPlugins(loader.addFoundPlugins(moduleDescriptorFactory));
        }
        return found;
    }

    private int addPlugins(Collection<Plugin> found)
    {
        int added = 0;
        for (Plugin plugin : found)
        {
            // The first plugin loaded under a key wins.
            if (plugins.containsKey(plugin.getKey()))
                continue;
            plugins.put(plugin.getKey(), plugin);
            added++;
            if (isPluginEnabled(plugin.getKey()))
            {
                for (ModuleDescriptor md : plugin.getModuleDescriptors())
                {
                    if (isPluginModuleEnabled(md.getCompleteKey()))
                        notifyEnabled(md);
                }
            }
        }
        return added;
    }

    public synchronized Collection<Plugin> getPlugins()
    {
        return Collections.unmodifiableList(new ArrayList<Plugin>(plugins.values()));
    }

    public synchronized boolean isPluginEnabled(String key)
    {
        Plugin plugin = plugins.get(key);
        return plugin != null && !(plugin instanceof UnloadablePlugin) && isOn(key);
    }

    public synchronized boolean isPluginModuleEnabled(String completeKey)
    {
        ModuleDescriptor md = getPluginModule(completeKey);
        return md != null && isPluginEnabled(md.getPlugin().getKey()) && isOn(completeKey);
    }

    public synchronized ModuleDescriptor getEnabledPluginModule(String completeKey)
    {
        return isPluginModuleEnabled(completeKey) ? getPluginModule(completeKey) : null;
    }

    public synchronized void enablePlugin(String key)
    {
        switchPlugin(key, true);
    }

    public synchronized void disablePlugin(String key)
    {
        switchPlugin(key, false);
    }

    public synchronized void enablePluginModule(String completeKey)
    {
        switchModule(completeKey, true);
    }

    public synchronized void disablePluginModule(String completeKey)
    {
        switchModule(completeKey, false);
    }

    private void switchPlugin(String key, boolean enable)
    {
        Plugin plugin = plugins.get(key);
        if (plugin == null || isPluginEnabled(key) == enable)
            return;
        if (!enable)
            notifyModules(plugin, false);
        state.setState(key, enable);
        store.savePluginState(state);
        if (enable)
            notifyModules(plugin, true);
    }

    private void notifyModules(Plugin plugin, boolean enable)
    {
        for (ModuleDescriptor md : plugin.getModuleDescriptors())
        {
            if (!isOn(md.getCompleteKey()))
                continue;
            if (enable)
                notifyEnabled(md);
            else
                notifyDisabled(md);
        }
    }

    private void switchModule(String completeKey, boolean enable)
    {
        ModuleDescriptor md = getPluginModule(completeKey);
        if (md == null || isOn(completeKey) == enable)
            return;
        boolean pluginOn = isPluginEnabled(md.getPlugin().getKey());
        if (pluginOn && !enable)
            notifyDisabled(md);
        state.setState(completeKey, enable);
        store.savePluginState(state);
        if (pluginOn && enable)
            notifyEnabled(md);
    }

    private boolean isOn(String key)
    {
        Boolean b = state == null ? null : state.getState(key);
        return b == null || b.booleanValue();
    }

    private ModuleDescriptor getPluginModule(String completeKey)
    {
        int colon = completeKey.indexOf(':');
        if (colon < 0)
            return null;
        Plugin plugin = plugins.get(completeKey.substring(0, colon));
        return plugin == null ? null : plugin.getModuleDescriptor(completeKey.substring(colon + 1));
    }

    private static void notifyEnabled(ModuleDescriptor md)
    {
        if (md instanceof StateAware)
            ((StateAware) md).enabled();
    }

    private static void notifyDisabled(ModuleDescriptor md)
    {
        if (md instanceof StateAware)
            ((StateAware) md).disabled();
    }
}
