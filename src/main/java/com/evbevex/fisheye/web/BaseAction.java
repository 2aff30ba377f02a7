/*
 * Base class for per-request web actions, holding the path info, request, response, servlet
 * context, revision cache and repository name that setupInternal binds. Every getter and helper
 * reads those fields, so setupInternal must run before anything else. processRequest calls the
 * subclass's handleRequest and turns PathNotFoundException into a 404. The wayback spec mWB, set
 * by parseWaybackSpec, is shared by the branch constraint, the dropdown lists and the watch
 * redirect.
 */
package com.evbevex.fisheye.web;

import com.atlassian.plugin.webresource.WebResourceManager;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.PathNotFoundException;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.cvsrep.RCSParser;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.mail.Mailer;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.web.tags.ExpressionUtil;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class BaseAction {
    public static final int MOD_ALWAYS_SEND = -1;
    private FishEyePathInfo mPI;
    private HttpServletRequest mReq;
    private HttpServletResponse mRes;
    private ServletContext mServletContext;
    private RevisionCache mRepositoryCache;
    private String mRepName;
    /**
     * Null until parseWaybackSpec finds a spec in the path info; subclasses may read it directly.
     */
    protected WaybackSpec mWB;
    

    public String getBranchConstraint(Path physicalPath) {
        // A wayback branch takes priority; with no spec or no branch, the cache's implied branch
        // for the path is used, and that may itself be null.
        String br = mWB==null ? null : mWB.getBranch();
        if (br==null) {
            br = mRepositoryCache.getImpliedBranch(physicalPath);
        }
        return br;
    }

    public FishEyePathInfo getPathInfo() {
        return mPI;
    }

    public HttpServletRequest getRequest() {
        return mReq;
    }

    public HttpServletResponse getResponse() {
        return mRes;
    }

    public ServletContext getServletContext() {
        return mServletContext;
    }
    
    public WebResourceManager getWebResourceManager() {
        // Looked up in the Spring context on every call rather than kept in a field.
        return (WebResourceManager) SpringContext.getComponent("webResourceManager");
    }

    public boolean requiresAuth() {
        // Either condition is enough: auth is required if anonymous access is off globally or off
        // for this repository.
        return !AppConfig.getsConfig().getConfig().getSecurity().getAllowAnon() ||
                !getPathInfo().getRepository().isAnonAccessAllowed();
    }

    /**
     * Final and package-private, so subclasses cannot replace the binding that every other member
     * relies on. The cache and repository name both come from the engine of pi.
     */
    final void setupInternal(FishEyePathInfo pi, HttpServletRequest req, HttpServletResponse res, ServletContext sctx) {
        mPI = pi;
        mReq = req;
        mRes = res;
        mServletContext = sctx;
        mRepositoryCache = pi.getEngine().getRevisionCache();
        mRepName = pi.getEngine().getName();
        // Watch controls are offered only when mail is configured and the repository has watches
        // enabled.
        mReq.setAttribute("isWatchesEnabled", isMailerConfigured() && pi.getRepository().isWatchesEnabled());

    }

    /**
     * Hook for subclasses to cache per-request state, as AuthorPageAction does with the engine.
     */
    public void setup() {
        // do nothing
    }

    public RevisionCache getRepositoryCache() {
        return mRepositoryCache;
    }

    protected CookiePreferences getUserPreferences() {
        return PreferenceManager.getPreferences(getRequest());
    }

    protected boolean handleWaybackJump(String mmodeUrl) throws IOException {
        FishEyePathInfo pi = getPathInfo();
        HttpServletRequest req = getRequest();
        // Redirects to context path + mmodeUrl + wayback URL command + "/" + encoded full path.
        // Returning true tells the caller the response is already sent.
        if (req.getParameter("wbjump") != null) {
        	WaybackSpec wbSpec = WaybackSpec.fromRequest(req);
            String url = req.getContextPath() + mmodeUrl +
                    wbSpec.getUrlCommand() + "/" +
                    ExpressionUtil.urlEncode(pi.getFullPath().getPath());
            getResponse().sendRedirect(url);
            return true;
        }
        return false;
    }

    protected void parseWaybackSpec() {
        WaybackSpec wbSpec = WaybackSpec.fromPathInfo(getPathInfo());
        // A null spec leaves mWB and the request attributes unchanged.
        if (wbSpec!=null) {
            getRequest().setAttribute("wbSpec", wbSpec);
            mWB = wbSpec;
        }
    }

    /**
     * Returns the epoch time at which this view was last modified.
     *
     * Defaults to -1, indicating the view is dynamic.
     *
     * @return the epoch time at which the viewed resource was last modified, or -1 if the page cannot support HTTP caching
     */
    public long computeLastModified() throws DbException {
        // -1 tells callers this view cannot take part in HTTP caching.
        return -1;
    }


    /**
     * computes the time the whole repository was last updated.
     *
     * @return the epoch time.
     */
    protected long computeRepositoryLastModified() throws DbException {
        // Gives the repository-wide update time, which subclasses can use as their last-modified
        // value.
        return mPI.getHandle().getLastModified();
    }

    protected void setupWaybackDropdowns() throws DbException {
        Path lpath =  getPathInfo().getLocalPath();
        RevisionCache crep = getPathInfo().getEngine().getRevisionCache();

        HttpServletRequest req = getRequest();

        // find all branch and author names
        List<String> branches = crep.findBranches(lpath);
        List<String> authors = crep.findAuthors(lpath);
        // Puts the selected branch or author at the front of its list when this path's results
        // lack it, so the dropdown can still show the current choice. The lists returned by the
        // cache must therefore be mutable.
        if(mWB!=null) {
        	if(mWB.getBranch()!=null && !branches.contains(mWB.getBranch())) {
        		branches.add(0,mWB.getBranch());
        	}
        	if(mWB.getAuthor()!=null && !authors.contains(mWB.getAuthor())) {
        		authors.add(0,mWB.getAuthor());
        	}
        }
        req.setAttribute("availableBranches", branches);
        req.setAttribute("availableAuthors", authors);
    }


    public BaseAction processRequest() throws IOException, DbException, ServletException, RCSParser.ParseException {
        try {
            return handleRequest();
        }
        catch (PathNotFoundException e) {
            send404(e.getMessage());
            return null;
        }
    }

    public abstract BaseAction handleRequest() throws ServletException, IOException, DbException, RCSParser.ParseException;

    protected void send404(String msg) throws IOException {
        ServletUtils.send404(getRequest(),getResponse(),msg);
    }

    protected void sendFileDeleted(FileRevision rev) throws IOException, ServletException {
        // The referer is logged to help trace links that point at deleted revisions.
        Logs.APP_LOG.info("404: " + rev.getPath() + " of revision " + rev.getRevision() + " deleted. Referer="+ getRequest().getHeader("Referer"));
        getRequest().setAttribute("fileRevision", rev);
        // The 404 status is set before forwarding, so the not-found page is sent with that status.
        getResponse().setStatus(HttpServletResponse.SC_NOT_FOUND);
        getRequest().getRequestDispatcher("/WEB-INF/jsp/annotate_not_found.jsp").forward(getRequest(), getResponse());
    }

    // ==============================================================================
    //  Watching

    protected boolean isMailerConfigured() {
        Mailer mailer = AppConfig.getsConfig().getMailer();
        return mailer != null && mailer.isConfigured();
    }


    protected boolean handleWatches(String mmodeUrl) throws IOException {
        FishEyePathInfo pi = getPathInfo();
        HttpServletRequest req = getRequest();
        HttpServletResponse res = getResponse();

        Path lPath = pi.getLocalPath();
        
        UserLogin user = AppConfig.getsConfig().getUserManager().getCurrentUser(req);
        // Without a logged-in user no watch is changed or looked up, and the method returns false.
        if (user != null) {
            WatchManager wm = AppConfig.getsConfig().getWatchManager();
            String watchParam = req.getParameter("watch");
            if (watchParam != null) {
                boolean toggled = false;
                if ("on".equals(watchParam)) {
                    try {
                        // Deleting first means turning a watch on replaces any existing watch for
                        // this path, for example one with a different wayback spec, instead of
                        // adding a second one.
                        wm.deleteWatch(user.getUsername(), mRepName, lPath);    // remove any existing watch first
                        wm.addWatch(user.getUsername(), mRepName, lPath, mWB);
                    }
                    catch (DbException e) {
                        // The error is only logged; toggled is still set, so the user is
                        // redirected as if it worked.
                        Logs.APP_LOG.error("Error adding watch", e);
                    }
                    PreferenceManager.touchCookie(req, res);
                    toggled = true;
                }
                else if ("off".equals(watchParam)) {
                    try {
                        wm.deleteWatch(user.getUsername(), mRepName, lPath);
                    }
                    catch (DbException e) {
                        Logs.APP_LOG.error("Error deleting watch", e);
                    }
                    PreferenceManager.touchCookie(req, res);
                    toggled = true;
                }
                // The redirect URL drops the watch parameter but keeps the wayback command, so
                // reloading the page does not toggle the watch again. Values other than on or off
                // fall through to the lookup below.
                if (toggled) {
                    String url = req.getContextPath() + mmodeUrl +
                            (mWB!=null ? mWB.getUrlCommand() : "") +
                            "/" +
                            ExpressionUtil.urlEncode(pi.getFullPath().getPath());
                    getResponse().sendRedirect(url);
                    return true;
                }
            }
            try {
                Watch pathWatch = wm.getWatch(user.getUsername(), mRepName, lPath);
                if (pathWatch != null) {
                    // The attribute is set only when a watch exists; if it is absent, the page
                    // treats the path as not watched.
                    req.setAttribute("watching", Boolean.TRUE);
                }
            } catch (DbException e) {
                Logs.APP_LOG.error("Error accessing watch", e);
            }
        }

        // False means the caller should go on and render the page normally.
        return false;
    }

}
