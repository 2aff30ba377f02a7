/*
 * Builds the admin listing of installed plugins and their modules, and applies at most one enable
 * or disable request per call. When reload is set, execute first takes a snapshot of the current
 * plugins and then asks the controller to scan for new ones. It then applies any requested toggle
 * before delegating to the base action. getPlugins later builds the display rows lazily from the
 * accessor. The rows are compared with the snapshot to flag new plugins, and the row whose key the
 * request named is highlighted. Each row asks the outer action for its link parameters and label,
 * so every link offers the opposite of the row's current state.
 */
package com.evbevex.fisheye.web.admin.actions.plugins;

import com.atlassian.fisheye.plugin.FisheyePluginManager;
import com.atlassian.plugin.ModuleDescriptor;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.PluginController;
import com.atlassian.plugin.descriptors.UnloadableModuleDescriptor;
import com.atlassian.plugin.descriptors.UnrecognisedModuleDescriptor;
import com.atlassian.plugin.impl.UnloadablePlugin;
import com.evbevex.fisheye.util.StringUtil;
import com.evbevex.fisheye.web.admin.actions.BaseAdminAction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ViewPluginsAction extends BaseAdminAction {

    /**
     * Cached result of getPlugins; it stays null until first read, so the rows reflect any toggle
     * execute has already applied.
     */
    private Collection<PluginData> plugins;

    private PluginAccessor pluginAccessor;
    /**
     * When true, execute takes a snapshot and scans for new plugins before doing anything else.
     */
    private boolean reload = false;
    /**
     * Snapshot taken before the scan; it stays null unless reload is set, and in that case no row
     * is marked as newly found.
     */
    private Collection<PluginData> previousPlugins;
    private PluginController pluginController;
    private static final String PLUGIN = "plugin";
    private static final String MODULE = "module";
    private static final String ENABLE = "enable";
    private static final String DISABLE = "disable";
    /**
     * The key, type and action fields hold the request parameters that name what to toggle; a
     * non-null key triggers doAnAction and also selects the highlighted row.
     */
    private String key;
    private String type;
    private String action;

    public void setPluginAccessor(PluginAccessor pluginAccessor) {
        this.pluginAccessor = pluginAccessor;
    }

    public void setPluginController(PluginController pluginController) {
        this.pluginController = pluginController;
    }


    public void setReload(boolean reload) {
        this.reload = reload;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * One display row per plugin; equals and hashCode use only the key, so contains() against the
     * snapshot matches plugins by key.
     */
    public class PluginData {
        private String name;
        private String key;
        private String description;
        private String state;
        private String errorMessage;
        private List<PluginModuleData> modules = new ArrayList<PluginModuleData>();
        private boolean newlyFound = false;
        private boolean highlighted = false;

        public boolean equals(final Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            final PluginData that = (PluginData) o;

            // Two rows are equal when both keys are null or both keys are equal strings.
            return !(key != null ? !key.equals(that.key) : that.key != null);
        }

        public int hashCode() {
            return key != null ? key.hashCode() : 0;
        }

        public PluginData(Plugin plugin, PluginAccessor pluginAccessor, Collection<PluginData> previousPlugins, String highlightKey) {
            this.name = plugin.getName();
            this.key = plugin.getKey();
            // A name that StringUtil.nullOrEmpty rejects falls back to the plugin key.
            if (StringUtil.nullOrEmpty(this.name)) this.name = key;
            this.description = plugin.getPluginInformation().getDescription();
            // An UnloadablePlugin shows the state "Error" whatever its enabled flag, and its error
            // text is kept as the message.
            final boolean hasError = plugin instanceof UnloadablePlugin;
            this.state = hasError ? "Error" : (pluginAccessor.isPluginEnabled(plugin.getKey()) ? "Enabled" : "Disabled");
            this.errorMessage = hasError ? ((UnloadablePlugin) plugin).getErrorText() : "";
            // Flagging a new plugin needs a snapshot; without a reload previousPlugins is null, so
            // this is false for every row.
            this.newlyFound = previousPlugins != null && !previousPlugins.contains(this);
            // Marks the row for the plugin that the current request named.
            this.highlighted = highlightKey != null && key.equals(highlightKey);

            // Both flags start true and each module clears one of them; a plugin with no modules
            // keeps both true and gets "All modules disabled." because that branch is tested
            // first.
            boolean allModulesEnabled = true;
            boolean allModulesDisabled = true;
            for (ModuleDescriptor m : (Collection<ModuleDescriptor>) plugin.getModuleDescriptors()) {
                boolean moduleHasError = false;
                String errorText = "";
                if (m instanceof UnloadableModuleDescriptor) {
                    errorText = ((UnloadableModuleDescriptor) m).getErrorText();
                    moduleHasError = true;
                }
                // Both unloadable and unrecognised descriptors give the module the state "Error",
                // but their enabled flag still counts toward the plugin summary below.
                if (m instanceof UnrecognisedModuleDescriptor) {
                    errorText = ((UnrecognisedModuleDescriptor)m).getErrorText();
                    moduleHasError = true;
                }
                // Example: one enabled and one disabled module clear both flags, so the plugin
                // summary becomes "Some modules disabled."
                final boolean moduleEnabled = pluginAccessor.isPluginModuleEnabled(m.getCompleteKey());
                if (moduleEnabled) {
                    allModulesDisabled = false;
                } else {
                    allModulesEnabled = false;
                }
                modules.add(new PluginModuleData(m.getCompleteKey(),
                        m.getName(),
                        m.getDescription(),
                        moduleHasError ? "Error" : (moduleEnabled ? "Enabled" : "Disabled"),
                        errorText));
            }
            // The list is wrapped read-only only after the loop has filled it.
            this.modules = Collections.unmodifiableList(modules);
            // For a plugin that loaded, the message is replaced by a module summary; only "Error"
            // plugins keep their real error text.
            if (!hasError) {
                errorMessage = "Some modules disabled.";
                if (allModulesDisabled) {
                    errorMessage = "All modules disabled.";
                } else if (allModulesEnabled) {
                    errorMessage = "All modules enabled.";
                }
            }
        }

        public String getName() {
            return name;
        }

        public String getKey() {
            return key;
        }

        public String getDescription() {
            return description;
        }

        public String getState() {
            return state;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public Collection<PluginModuleData> getModules() {
            return modules;
        }

        public boolean isNewlyFound() {
            return newlyFound;
        }

        /**
         * Query string for this plugin's toggle link, or null when its state is "Error".
         */
        public String getActionParameters() {
            return ViewPluginsAction.this.getActionParameters(key, PLUGIN, state);
        }

        public String getActionName() {
            return ViewPluginsAction.this.getActionName(state);
        }

    }

    /**
     * Display row for one module, keyed by its complete key, which also stands in for an empty
     * name.
     */
    public class PluginModuleData {
        private String key;
        private String name;
        private String description;
        private String state;
        private String errorMessage;

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getState() {
            return state;
        }

        public String getErrorMessage() {
            return errorMessage;
        }


        public String getActionParameters() {
            return ViewPluginsAction.this.getActionParameters(key, MODULE, state);
        }

        public String getActionName() {
            return ViewPluginsAction.this.getActionName(state);
        }

        public PluginModuleData(String key, String name, String description, String state, String errorMessage) {
            this.key = key;
            this.name = name;
            if (StringUtil.nullOrEmpty(this.name)) this.name = key;
            this.description = description;
            this.state = state;
            this.errorMessage = errorMessage;
        }
    }

    /**
     * Builds the query that doAnAction reads back: "Enabled" maps to disable, "Disabled" to
     * enable, and any other state to null, so no link is offered. Example: key "a", type plugin,
     * state "Enabled" gives "key=a&type=plugin&action=disable".
     */
    private String getActionParameters(String key, String type, String state) {
        String action;
        if (state.equals("Enabled")) {
            action = DISABLE;
        } else if (state.equals("Disabled")) {
            action = ENABLE;
        } else {
            return null;
        }
        return "key=" + key + "&type=" + type + "&action=" + action;
    }

    /**
     * Link label that pairs with getActionParameters, and null in the same cases.
     */
    private String getActionName(String state) {
        return state.equals("Enabled") ? "Disable" : (state.equals("Disabled") ? "Enable" : null);
    }

    /**
     * The snapshot must come before the scan so the comparison can find what the scan added, and
     * the toggle runs before the rows are built in getPlugins.
     */
    public String execute() throws Exception {
        if (reload) {
            // The snapshot is built with no previous collection, so none of its rows are flagged
            // as new.
            previousPlugins = getPluginData(null);
            int newPluginsFound = pluginController.scanForNewPlugins();
            if (newPluginsFound > 0) {
                addActionMessage("Found " + newPluginsFound + " new plugins");
            } else {
                addActionMessage("No new plugins found.");
            }
        }
        // A key in the request means a toggle; type and action choose which controller call is
        // made.
        if (key != null) {
            doAnAction(key, type, action);
        }
        return super.execute();
    }

    /**
     * A type other than plugin or module, or an action other than enable or disable, changes
     * nothing.
     */
    private void doAnAction(String key, String type, String action) {
        if (type.equals(PLUGIN)) {
            if (action.equals(ENABLE)) {
                pluginController.enablePlugin(key);
            } else if (action.equals(DISABLE)) {
                pluginController.disablePlugin(key);
            }
        } else if (type.equals(MODULE)) {
            if (action.equals(ENABLE)) {
                pluginController.enablePluginModule(key);
            } else if (action.equals(DISABLE)) {
                pluginController.disablePluginModule(key);
            }
        }
    }

    /**
     * Built once per action instance; callers get a read-only view.
     */
    public Collection<PluginData> getPlugins() {
        if (plugins == null) {
            plugins = getPluginData(previousPlugins);
        }
        return Collections.unmodifiableCollection(plugins);
    }

    private Collection<PluginData> getPluginData(Collection<PluginData> previous) {

        final ArrayList<PluginData> plugins = new ArrayList<PluginData>();
        for (Plugin p : getPluginAccessor().getPlugins()) {
            // Passes the request key so the matching row is highlighted.
            plugins.add(new PluginData(p, getPluginAccessor(), previous, key));
        }
        return plugins;
    }

    /**
     * Canonical path of the plugin directory, or the text "Invalid Path" if resolving it throws
     * IOException.
     */
    public String getPluginDirectoryPath() {
        try {
            return FisheyePluginManager.getPluginDirectory().getCanonicalPath();
        } catch (IOException e) {
            return "Invalid Path";
        }
    }

    private PluginAccessor getPluginAccessor() {
        return pluginAccessor;
    }
}
