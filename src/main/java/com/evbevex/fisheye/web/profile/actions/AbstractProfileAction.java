package com.evbevex.fisheye.web.profile.actions;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.user.FEUser;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.web.UserProfile;
import com.opensymphony.webwork.interceptor.ServletRequestAware;
import com.opensymphony.webwork.interceptor.ServletResponseAware;
import com.opensymphony.xwork.ActionSupport;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base of the personal settings pages: the logged-in user, the profile the form binds into
 * ("profile.tabwidth", ...), and whether the user may change a password here (built-in users only).
 */
public abstract class AbstractProfileAction extends ActionSupport implements ServletRequestAware, ServletResponseAware {
    protected HttpServletRequest request;
    protected HttpServletResponse response;
    /**
     * Starts as an empty profile so the form's "profile.*" fields have something to bind into.
     */
    protected UserProfile profile = new UserProfile();
    private boolean changePasswordEnabled;

    public void setServletRequest(HttpServletRequest request) {
        this.request = request;
    }

    public void setServletResponse(HttpServletResponse response) {
        this.response = response;
    }

    public UserProfile getProfile() {
        return profile;
    }

    /**
     * Looks up the user of this request, so setServletRequest must have run first.
     */
    protected UserLogin getUserLogin() {
        return AppConfig.getsConfig().getUserManager().getCurrentUser(request);
    }

    public boolean isChangePasswordEnabled() {
        return changePasswordEnabled;
    }

    protected void configChangePasswordEnabled(String username) throws DbException {
        // The lookup may throw DbException; if it yields null, changing passwords stays off.
        configChangePasswordEnabled(AppConfig.getsConfig().getUserManager().getUser(username));
    }

    protected void configChangePasswordEnabled(FEUser user) {
        // False for a null user and for every auth type other than built-in.
        changePasswordEnabled = user != null && user.getAuthType() == FEUser.AUTH_BUILTIN;
    }
}
