package com.evbevex.fisheye.web.admin.actions;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryHandle;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;

/**
 * Base of the actions that edit one repository of the config, given by its index in the config
 * ("rep"), or the repository defaults when no index is given.
 */
public class BaseRepositoryAction extends BaseAdminAction {
    /**
     * -1, when no "rep" is given, stands for the repository defaults (see isDefault).
     */
    private int rep = -1;

    public int getRep() {
        return rep;
    }

    public void setRep(int rep) {
        this.rep = rep;
    }

    public boolean isDefault() {
        return rep < 0;
    }

    public ConfigDocument.Config getCfg() {
        return AppConfig.getsConfig().getConfig();
    }

    protected void saveCfg() throws IOException {
        AppConfig.getsConfig().saveConfig();
    }

    protected RepositoryHandle getRepositoryHandle() {
        // Looks the repository up by the name in its config entry, so rep must be a real index,
        // not the defaults' -1.
        return AppConfig.getsConfig().getRepositoryManager().getRepository(getCfg().getRepositoryArray(rep).getName());
    }

    /** the names of all groups, built-in and external */
    public Collection<String> getGroupNames() {
        // If the user store fails, the page gets an empty list and the log gets a warning, instead
        // of the page failing.
        try {
            return AppConfig.getsConfig().getUserManager().getGroupInfos().keySet();
        } catch (DbException e) {
            Logs.APP_LOG.warn("could not list groups", e);
            return Collections.emptyList();
        }
    }
}
