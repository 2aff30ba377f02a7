package com.evbevex.fisheye.web.admin.actions;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.web.admin.interceptors.LoginInterceptor;
import com.opensymphony.xwork.ActionContext;

import java.util.Map;

/**
 * The administration login that LoginInterceptor sends to: the password is checked against the
 * config's admin-hash, and the browser goes back to the page it asked for.
 */
public class AdminLoginAction extends BaseAdminAction {
    private String password;
    private String successUrl;

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSuccessUrl() {
        return successUrl;
    }

    /** the form */
    public String doDefault() {
        return INPUT;
    }

    public String execute() {
        // A missing password is refused like a wrong one, so checkPassword is never handed null.
        if (password == null || !AppConfig.getsConfig().getAdminConfig().checkPassword(password)) {
            addActionError("The administration password was incorrect.");
            return INPUT;
        }
        Map session = ActionContext.getContext().getSession();
        session.put(LoginInterceptor.SESSION_KEY, "admin");
        // The page LoginInterceptor saved is taken out of the session, so it is used only once;
        // with none saved the browser goes to index.do.
        successUrl = (String) session.remove(LoginInterceptor.SUCCESS_URL_KEY);
        if (successUrl == null) {
            successUrl = "index.do";
        }
        return SUCCESS;
    }
}
