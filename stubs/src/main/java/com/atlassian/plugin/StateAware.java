// Stand-in for the platform plugin library's StateAware (com.atlassian.plugin): a module told when
// the plugin manager enables or disables it.
package com.atlassian.plugin;

public interface StateAware
{
    void enabled();

    void disabled();
}
