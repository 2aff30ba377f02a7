/*
 * Guards actions behind a login. Before each action it looks in the session for a user object
 * under SESSION_KEY. If there is none, it stores the full request URL, with its query string,
 * under SUCCESS_URL_KEY so a later step can redirect back after login. intercept runs that check
 * first, then either returns the "login" result or passes control down the chain.
 */
package com.evbevex.fisheye.web.admin.interceptors;

import com.opensymphony.webwork.ServletActionContext;
import com.opensymphony.xwork.ActionContext;
import com.opensymphony.xwork.ActionInvocation;
import com.opensymphony.xwork.interceptor.AroundInterceptor;

import java.util.Map;

public class LoginInterceptor extends AroundInterceptor {
    public static final String SESSION_KEY = LoginInterceptor.class.getName() + ".user";
    public static final String SUCCESS_URL_KEY = LoginInterceptor.class.getName() + ".url";
    private boolean loggedIn = false;

    protected void after(ActionInvocation actionInvocation, String result) throws Exception {

    }

    protected void before(ActionInvocation actionInvocation) throws Exception {
        ActionContext ctx = ActionContext.getContext();
        Map session = ctx.getSession();
        Object user = session.get(SESSION_KEY);
        if (user != null) {
            loggedIn = true;
            return;
        } else {
            loggedIn = false;
        }
        //get the current url for next success redirect...
        StringBuffer successURL = ServletActionContext.getRequest().getRequestURL();
        String query = ServletActionContext.getRequest().getQueryString();
        if (query != null) {
            successURL.append("?" + query);
        }
        session.put(SUCCESS_URL_KEY, successURL.toString());

    }

    public String intercept(ActionInvocation invocation) throws Exception {
        before(invocation);

        // The session is read again here instead of using loggedIn; with no user, the "login"
        // result is returned and the action is never invoked.
        Object user = ActionContext.getContext().getSession().get(SESSION_KEY);
        if (user == null) {
            return "login";
        } else {
            return invocation.invoke();
        }
    }
}
