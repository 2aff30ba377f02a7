package com.evbevex.fisheye.web.admin.actions.user;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.user.FEUser;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.web.admin.actions.BaseAdminAction;

/**
 * Base of the user administration actions; the form binds into user ("user.email", ...).
 */
public class BaseUserAction extends BaseAdminAction {
    /**
     * Starts as an empty user so the form's "user.*" fields have something to bind into.
     */
    protected FEUser user = new FEUser();

    public FEUser getUser() {
        return user;
    }

    protected UserManager getUserManager() {
        return AppConfig.getsConfig().getUserManager();
    }

    protected FEUser loadUser(String uname) throws DbException {
        return getUserManager().getUser(uname);
    }
}
