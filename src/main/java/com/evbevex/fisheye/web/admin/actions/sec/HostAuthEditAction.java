/*
 * Edits the host-based authentication settings and applies them. The constructor loads the current
 * settings or new defaults, and request binding fills them in through getHostauth. execute removes
 * blank optional fields, stores the settings in the security config, saves the config and reloads
 * the user manager.
 */
package com.evbevex.fisheye.web.admin.actions.sec;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.config1.HostauthConfigType;
import com.evbevex.fisheye.config1.SecurityType;
import com.opensymphony.xwork.ActionSupport;

public class HostAuthEditAction extends ActionSupport {

    private HostauthConfigType hostauth;

    /**
     * Existing host-auth settings are edited in place; otherwise a new object defaults to auto-add
     * on with a "5 mins" positive cache TTL.
     */
    public HostAuthEditAction() {
        final SecurityType sec = getCfg().getSecurity();
        if (sec.isSetHostAuth()) {
            hostauth = sec.getHostAuth();
        } else {
            hostauth = HostauthConfigType.Factory.newInstance();
            hostauth.setAutoAdd(true);
            hostauth.setPositiveCacheTtl("5 mins");
        }
    }

    public HostauthConfigType getHostauth() {
        return hostauth;
    }

    public ConfigDocument.Config getCfg() {
        return AppConfig.getsConfig().getConfig();
    }

    public String doDefault() throws Exception {
        return SUCCESS;
    }

    public String execute() throws Exception {
        // An empty domain or required group is unset rather than stored as an empty value.
        if ("".equals(hostauth.getDomain())) {
            hostauth.unsetDomain();
        }
        if ("".equals(hostauth.getRequiredGroup())) {
            hostauth.unsetRequiredGroup();
        }
        getCfg().getSecurity().setHostAuth(hostauth);
        AppConfig.getsConfig().saveConfig();
        // The reload comes after the save so the user manager is rebuilt from the updated config.
        AppConfig.getsConfig().getUserManager().reload(getCfg());
        return SUCCESS;
    }

    public void validate() {
        if (hasErrors()) return;
    }

}
