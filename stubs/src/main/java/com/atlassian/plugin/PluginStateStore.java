// Stand-in for the platform plugin library's PluginStateStore (com.atlassian.plugin): where the
// plugin manager keeps the plugins and modules switched away from their default state.
package com.atlassian.plugin;

public interface PluginStateStore
{
    void savePluginState(PluginManagerState state);

    PluginManagerState loadPluginState();
}
