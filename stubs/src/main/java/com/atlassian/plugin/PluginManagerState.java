// Stand-in for the platform plugin library's PluginManagerState (com.atlassian.plugin): enabled
// flags by plugin key or complete module key ("plugin:module"); a key not present has its default.
package com.atlassian.plugin;

import java.util.HashMap;
import java.util.Map;

public class PluginManagerState
{
    private final Map<String, Boolean> map = new HashMap<String, Boolean>();

    public Map<String, Boolean> getMap()
    {
        return map;
    }

    public void setState(String key, Boolean enabled)
    {
        map.put(key, enabled);
    }

    public Boolean getState(String key)
    {
        return map.get(key);
    }
}
