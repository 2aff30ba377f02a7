/*
 * Edits the two anonymous-access flags directly on the shared in-memory configuration and saves
 * them. The setters change the live config as request parameters are bound, so execute only has to
 * persist it.
 */
package com.evbevex.fisheye.web.admin.actions.sec;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.opensymphony.xwork.ActionSupport;

public class EditGlobalPermsAction extends ActionSupport {


    public ConfigDocument.Config getCfg() {
        return AppConfig.getsConfig().getConfig();
    }

    public boolean isAllowAnon() {
        return getCfg().getSecurity().getAllowAnon();
    }

    public void setAllowAnon(boolean allowAnon) {
        getCfg().getSecurity().setAllowAnon(allowAnon);
    }

    public boolean isAllowCruAnon() {
        return getCfg().getSecurity().getAllowCruAnon();
    }

    public void setAllowCruAnon(boolean allow) {
        getCfg().getSecurity().setAllowCruAnon(allow);
    }

    public String execute() throws Exception {
        AppConfig.getsConfig().saveConfig();
        return SUCCESS;
    }

}
