package com.evbevex.fisheye.web.admin.api;

import com.evbevex.fisheye.web.admin.actions.BaseAdminAction;
import com.opensymphony.webwork.interceptor.ServletRequestAware;

import java.io.IOException;
import java.io.Reader;

import javax.servlet.http.HttpServletRequest;

/**
 * Base of the admin API actions: the part of the URL after the action's name comes as
 * actionPathInfo, the HTTP method picks doGet, doPut or doDelete, and the action leaves its answer
 * in resultBody with its contentType.
 */
public class BaseRepositoryAction extends BaseAdminAction implements ServletRequestAware {
    protected HttpServletRequest request;
    private String actionPathInfo;
    protected String contentType;
    protected String resultBody;

    public void setServletRequest(HttpServletRequest request) {
        this.request = request;
    }

    public String getActionPathInfo() {
        return actionPathInfo;
    }

    public void setActionPathInfo(String actionPathInfo) {
        this.actionPathInfo = actionPathInfo;
    }

    public String getContentType() {
        return contentType;
    }

    public String getResultBody() {
        return resultBody;
    }

    /**
     * Any method other than PUT or DELETE, such as POST or HEAD, is handled as GET.
     */
    public String execute() throws Exception {
        String method = request.getMethod();
        if ("PUT".equals(method)) return doPut();
        if ("DELETE".equals(method)) return doDelete();
        return doGet();
    }

    /**
     * Subclasses override the methods they support; the others answer "notfound".
     */
    public String doGet() throws Exception {
        return "notfound";
    }

    public String doPut() throws Exception {
        return "notfound";
    }

    public String doDelete() throws Exception {
        return "notfound";
    }

    /**
     * Reads the whole body into memory in the request's character encoding; the reader can be
     * drained only once per request.
     */
    protected String getBodyAsString() throws IOException {
        StringBuilder body = new StringBuilder();
        Reader in = request.getReader();
        char[] buf = new char[4096];
        for (int n; (n = in.read(buf)) != -1;) {
            body.append(buf, 0, n);
        }
        return body.toString();
    }
}
