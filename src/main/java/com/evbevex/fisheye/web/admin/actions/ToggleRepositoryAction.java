package com.evbevex.fisheye.web.admin.actions;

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
     * Changes only the enabled flag of one repository and saves the whole configuration.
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
        } catch (IndexOutOfBoundsException e) {
            addActionError("Bad repository index "+getRep());
            return ERROR;
        }


        return SUCCESS;
    }


}
