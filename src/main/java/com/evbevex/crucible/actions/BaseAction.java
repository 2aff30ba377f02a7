/*
 * Common base for the request-bound actions. It reaches the current HTTP request through
 * CrucibleFilter's static accessors, and while being built it publishes itself and the current
 * user as request attributes. It creates its own user manager and transaction helper, while the
 * project manager, transaction template and web resource manager arrive through setters. User and
 * project lists are fetched once per action and then reused. Subclasses wrap database work in
 * beginTx and commitTx, then call rollbackTxIfNotCommited, as RSSAction does in a finally block.
 */
package com.evbevex.crucible.actions;

import com.atlassian.crucible.spi.TxTemplate;
import com.atlassian.plugin.webresource.WebResourceManager;
import com.evbevex.crucible.filters.CrucibleFilter;
import com.evbevex.crucible.hibernate.TxHelper;
import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.Principal;
import com.evbevex.crucible.model.Project;
import com.evbevex.crucible.model.managers.CrucibleUserManager;
import com.evbevex.crucible.model.managers.ProjectManager;
import com.evbevex.crucible.tags.ReviewUtil;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.user.LoginCookie;
import com.evbevex.fisheye.web.CookiePreferences;
import com.evbevex.fisheye.web.PreferenceManager;
import com.evbevex.fisheye.web.util.RepositoryUtil;
import com.opensymphony.xwork.ActionSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.hibernate.exception.GenericJDBCException;

/**
 * BaseAction takes care of the common tasks shared among all action beans.
 */
public class BaseAction extends ActionSupport {

    protected CrucibleUserManager userManager;
    private TxHelper txHelper;
    /**
     * Filled on the first getUsers call and not refreshed for the rest of this action's life;
     * activeUserCache follows the same rule.
     */
    private List<CrucibleUser> userCache;
    private List<CrucibleUser> activeUserCache;
    protected ProjectManager projectManager;
    protected TxTemplate txTemplate;
    private WebResourceManager webResourceManager;
    /**
     * Cached by getProjectList only; getProjectsCanCreateIn ignores it and queries again on every
     * call.
     */
    private List<Project> projects;

    /**
     * Runs when the action is constructed, so CrucibleFilter must already hold a current request,
     * or setAttribute cannot reach one.
     */
    public BaseAction() {
        setAttribute("this", this);
        userManager = new CrucibleUserManager();
        txHelper = new TxHelper();
        // The current user is read once here, so this request attribute does not change if the
        // filter's user changes later.
        setAttribute("currentuser", getCurrentUser());
    }

    public void setTxTemplate(TxTemplate txTemplate) {
        this.txTemplate = txTemplate;
    }

    public void setProjectManager(ProjectManager projectManager) {
        this.projectManager = projectManager;
    }

    public CookiePreferences getUserPreferences() {
        return PreferenceManager.getPreferences(CrucibleFilter.getRequest());
    }

    public RepositoryManager getRepositoryManager() {
        return AppConfig.getsConfig().getRepositoryManager();
    }

    public void setAttribute(String name, Object attrib) {
        CrucibleFilter.getRequest().setAttribute(name, attrib);
    }

    public Object getAttribute(String name) {
        return CrucibleFilter.getRequest().getAttribute(name);
    }

    public String getParameter(String name) {
        return CrucibleFilter.getRequest().getParameter(name);
    }

    public com.evbevex.crucible.model.Principal getPrincipal() {
        return CrucibleFilter.getCurrentPrincipal();
    }

    public CrucibleUser getCurrentUser() {
        return CrucibleFilter.getCurrentUser();
    }

    public Collection getUserNames() throws DbException {
        return userManager.getUserNames();
    }

    public List<CrucibleUser> getUsers() throws DbException {
        // Lazy load: the manager is asked only while the cache is null, so a null answer makes the
        // next call ask again.
        if (userCache == null) {
            userCache = userManager.getUsers();
        }
        return userCache;
    }
    public List<CrucibleUser> getActiveUsers() throws DbException {
        if (activeUserCache == null) {
            activeUserCache = userManager.getActiveUsers();
        }
        return activeUserCache;
    }

    protected void beginTx() {
        txHelper.beginTx();
    }

    protected void commitTx() {
        try {
            // A JDBC failure on commit is logged and then rethrown unchanged, so callers' catch
            // and finally blocks still run.
            txHelper.commitTx();
        } catch (GenericJDBCException e) {
            Logs.APP_LOG.error(e);
            throw e;
        }
    }

    protected void rollbackTxIfNotCommited() {
        txHelper.rollbackTxIfNotCommited();
    }

    public List getRepositories() {
        return RepositoryUtil.repositories(CrucibleFilter.getRequest());
    }

    public RepositoryHandle getDefaultRepo() {
        // Returns the first repository in RepositoryUtil's order whose isRunning is true, or null
        // when the list is empty or none is running.
        List repos = getRepositories();
        for (Object repo1 : repos) {
            RepositoryHandle repo = (RepositoryHandle) repo1;
            if (repo.isRunning())
                return repo;
        }
        return null;
    }

    public String getCookedRSSNoteURL() throws DbException {
        // Asks the FishEye user manager for a login cookie tied to the /cru/rss URL, and returns
        // an empty string instead of null when none is produced.
        LoginCookie cookie = AppConfig.getsConfig().getUserManager().preCookUrl(CrucibleFilter.getRequest(), "/cru/rss", true);
        return cookie == null ? "" : cookie.encode();
    }

    public List<Project> getProjectList() {
        // projectManager must be set through setProjectManager before this first call.
        if (projects == null)
            projects = projectManager.getAllProjects();
        return projects;
    }

    public List<Project> getProjectsCanCreateIn() {
        // Checks the "action:createReview" project permission for the current principal on each
        // project, keeping the manager's order; the principal is looked up again for every
        // project.
        List<Project> projects = projectManager.getAllProjects();
        List<Project> results = new ArrayList<Project>();
        for (Project project : projects) {
            if (ReviewUtil.principalCanDoProjectAction(getPrincipal(), "action:createReview", project))
                results.add(project);
        }
        return results;
    }

    public WebResourceManager getWebResourceManager() {
        return this.webResourceManager;
    }

    public void setWebResourceManager(WebResourceManager mgr) {
        this.webResourceManager = mgr;
    }
}
