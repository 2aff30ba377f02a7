package com.evbevex.fisheye.web.admin.actions;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.config1.RepositoryType;

/** 
 * Enables or disables a repository
 *
 */
public class ToggleRepositoryAction extends BaseRepositoryAction {


    private boolean enable;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }



    /**
     * Changes the enabled flag of one repository, saves the whole configuration, and stops the
     * repository or runs it as the server start does (only with a license).
     */
    public String execute() throws Exception {

        ConfigDocument.Config cfg = getCfg();

        // the repository defaults cannot be enabled or disabled
        if (isDefault()) {
           return SUCCESS;
        }

        try {
            RepositoryType repository = cfg.getRepositoryArray(getRep());
            // The flag is written before saveCfg. If saving throws, the in-memory config has
            // changed but the file has not.
            repository.setEnabled(enable);
            saveCfg();
            if (!enable) getRepositoryHandle().stop();
            else if (AppConfig.getsConfig().getLicense() != null) AppConfig.getsConfig().getRepositoryManager().runRepository(repository.getName());
        } catch (IndexOutOfBoundsException e) {
            addActionError("Bad repository index "+getRep());
            return ERROR;
        }


        return SUCCESS;
    }


}
