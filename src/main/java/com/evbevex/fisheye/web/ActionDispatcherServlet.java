/*
 * Front controller for repository pages. The servlet path picks an action class and the path info
 * names a repository. Before the action runs, the request is checked for its path, the
 * repository's existence, the user's permission and the repository's state. Each request gets a
 * new action instance, and processRequest may return a further action to run within the same
 * request. For GET and HEAD outside tour mode, each action's last-modified time drives
 * Last-Modified and If-Modified-Since handling.
 */
package com.evbevex.fisheye.web;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.FisheyeVersionInfo;
import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.config.CustomContent;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.cvsrep.RCSParser;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.util.Disposer;
import com.evbevex.fisheye.web.rdiff.RDiffAction;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ActionDispatcherServlet extends HttpServlet {

    /**
     * Keys are servlet paths without the leading slash; viewrep and browse share one class. Each
     * class needs a public no-argument constructor, since doIt creates it with newInstance and
     * casts it to BaseAction.
     */
    private static final Map<String, Class> ACTION_MAP = new HashMap<String, Class>();
    public static final String STATIC_DIR = "static/k4ui8v";

    static {
        ACTION_MAP.put("viewrep", ViewRepositoryServlet.class);
        ACTION_MAP.put("browse", ViewRepositoryServlet.class);
        ACTION_MAP.put("search", SearchRepositoryServlet.class);
        ACTION_MAP.put("changelog", ChangelogServlet.class);
        ACTION_MAP.put("qsearch", QuickSearchAction.class);
        ACTION_MAP.put("rsscfg", ConfigRssAction.class);
        ACTION_MAP.put("watchcfg", ConfigWatchAction.class);
        ACTION_MAP.put("rdiff", RDiffAction.class);
        ACTION_MAP.put("author", AuthorPageAction.class);
        ACTION_MAP.put("chart", ChartPageAction.class);
    }

    /**
     * Publishes shared values as servlet context attributes so JSPs can read them.
     */
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        ServletContext ctx = config.getServletContext();
        ctx.setAttribute("CUSTOM_CONTENT", new CustomContent());
        ctx.setAttribute("FISHEYE_VERSION_INFO", new FisheyeVersionInfo());
        ctx.setAttribute("STATICDIR", STATIC_DIR);
        ctx.setAttribute("isCrucible", AppConfig.isCrucible());
    }

    /**
     * POST runs the same path as GET, except that isHeadOrGet keeps it out of conditional caching.
     */
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doGet(req, resp);
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
        try {
            doIt(req, resp);
        } catch (ServletException e) {
            // log the whole chain of root causes before rethrowing
            Throwable rc = e.getRootCause();
            // Only a ServletException exposes a further root cause, so the walk stops at the first
            // cause of any other type.
            while (rc != null) {
                Logs.APP_LOG.info("Servlet Exception, rootcause=", rc);
                if (rc instanceof ServletException) {
                    rc = ((ServletException) rc).getRootCause();
                } else {
                    rc = null;
                }
            }
            throw e;
        }
    }

    /**
     * An unknown action and an empty path are answered before any repository lookup, and
     * permission is checked before the repository's state.
     */
    protected void doIt(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Special case to detect the tour mode.
        //
        // Once set it stays set for the session
        //
        if (req.getParameter("FETOUR") != null) {
            // The value is stored, but inTourMode only tests whether it is present.
            req.getSession(true).setAttribute("FETOUR", req.getParameter("FETOUR"));
        }
        RootConfig rootConfig = AppConfig.getsConfig();
        // Every exit after this point, including early returns, the 304 response and exceptions,
        // reaches the matching pop in the finally block.
        Disposer.pushThreadInstance();
        try {
            String actionName = req.getServletPath();
            if (actionName.startsWith("/")) {
                actionName = actionName.substring(1);
            }
            Class actionClass = ACTION_MAP.get(actionName);
            if (actionClass == null) {
                Logs.APP_LOG.info("unknown action " + actionName + " referer=" + req.getHeader("Referer"));
                ServletUtils.send404(req, resp, "unknown action " + actionName);
                return;
            } else {
                if (Logs.APP_LOG.isDebugEnabled()) {
                    Logs.APP_LOG.debug("mapped action " + actionName + " to " + actionClass + " pi = " + req.getPathInfo());
                }
            }


            // parse the path info for the repository names
            //
            FishEyePathInfo piHelper = parsePathInfo(req);
            if (Logs.APP_LOG.isDebugEnabled()) {
                Logs.APP_LOG.debug("pi: " + piHelper.getRepname() + " " + piHelper.getLocalPath() + " " + piHelper.getCommandString());
            }


            // if it's empty
            //
            if (piHelper.isEmpty()) {
                // Empty path info redirects to the application root.
                resp.sendRedirect(req.getContextPath() + "/");
                return;
            }

            String repname = piHelper.getRepname();

            // get a handle and check permissions
            //
            RepositoryHandle h = AppConfig.getsConfig().getRepositoryManager().getRepository(repname);
            if (h == null) {
                ServletUtils.send404(req, resp, "no such repository - " + repname);
                return;
            } else {
                // attempt to get rep and see if the guy has permission
                //
                UserManager um = rootConfig.getUserManager();
                UserLogin user = um.getCurrentUser(req);
                // Anonymous users are sent to the login page; logged-in users without access get
                // 403.
                if (!um.hasPermissionToAccess(user, h)) {
                    if (user == null) {
                        LoginServlet.redirectToLogin(req, resp);
                    } else {
                        resp.sendError(HttpServletResponse.SC_FORBIDDEN, "permission denied");
                    }
                    return;
                }
            }

            // check if the repository is actually up or not
            //
            if (!h.getCfg().isEnabled()) {
                // These failures surface as a ServletException, which doGet logs together with its
                // root causes.
                throw new ServletException("Repository has been disabled (by administrator).");
            } else if (!h.isRunning()) {
                throw new ServletException("Repository is not running (it is " + h.getStateDescription() + "). Please try again later. Current status is \"" + h.getStatus().getMessage() + "\"");
            }
            // Must run before the getEngine calls below, which read the engine it sets.
            piHelper.initEngine(h);

            // create the action
            //
            BaseAction action;
            try {
                action = (BaseAction) actionClass.newInstance();
            } catch (Exception e) {
                throw new ServletException("error with action " + actionName);
            }


            // load the user's cookie preferences
            //
            CookiePreferences up = PreferenceManager.getPreferences(req);


            // set up some default informations in the attributes
            // so that hand off to JSPs is easier
            //
            RepositoryConfig rcfg = piHelper.getRepository();
            req.setAttribute("RepositoryConfig", rcfg);
            req.setAttribute("RepositoryEngine", piHelper.getEngine());
            req.setAttribute("repname", rcfg.getName());
            req.setAttribute("reptype", piHelper.getEngine().getRevisionCache().getRepositoryType());
            req.setAttribute("slurpStatus", piHelper.getEngine().getStatus());


            // "process" the happenings
            //
            while (action != null) {
                action.setupInternal(piHelper, req, resp, getServletContext());
                action.setup();
                // Conditional caching applies only to GET and HEAD, and is turned off for tour
                // sessions.
                final boolean skipLastMod = (!isHeadOrGet(req) || inTourMode(req));
                if (!skipLastMod) {
                    long lastMod = action.computeLastModified();

                    // if there is NO modified time, we must assume that
                    // caching is NOT the way to go here.
                    if (lastMod != -1) {
                        // The effective time is the latest of the action's time, the application's
                        // last modification and the user's preference cookie, so changing config
                        // or preferences makes cached pages stale.
                        lastMod = Math.max(lastMod, AppConfig.getLastModified());
                        if (up.getLastModified() != null) {
                            lastMod = Math.max(lastMod, up.getLastModified().longValue());
                        }
                        long ifModSince = req.getDateHeader("If-Modified-Since");
                        if (ifModSince != -1) {
                            // HTTP dates carry whole seconds, so lastMod is truncated before the
                            // comparison: lastMod 5,700 ms becomes 5,000, so If-Modified-Since
                            // 5,000 returns 304 while 4,000 does not.
                            if (ifModSince >= (lastMod / 1000) * 1000) {
                                resp.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
                                return;
                            }
                        }
                        resp.setDateHeader("Last-Modified", lastMod);
                    }
                }
                // A null return ends the chain; a non-null action is set up and checked for
                // freshness again.
                action = action.processRequest();
            }
        } catch (DbException e) {
            // Checked repository, parse and state errors are logged, then rethrown wrapped in a
            // ServletException.
            Logs.APP_LOG.warn("problem during request", e);
            throw new ServletException(e);
        } catch (RCSParser.ParseException e) {
            Logs.APP_LOG.warn("problem during request", e);
            throw new ServletException(e);
        } catch (RepositoryHandle.StateException e) {
            Logs.APP_LOG.warn("problem during request", e);
            throw new ServletException(e);
        } finally {
            Disposer.popThreadInstance();
        }
    }


    private FishEyePathInfo parsePathInfo(HttpServletRequest req) throws ServletException {
        FishEyePathInfo pi = new FishEyePathInfo(req);
        // A path that isAbove reports as reaching above its root fails the request.
        if (pi.getFullPath().isAbove()) {
            throw new ServletException("Relative path specified " + pi.getFullPath());
        }
        return pi;
    }

    private boolean inTourMode(HttpServletRequest req) {
        // getSession(false) avoids creating a session just to read the flag.
        HttpSession session = req.getSession(false);
        if (session == null)
            return false;

        final Object fegState = session.getAttribute("FETOUR");
        return (fegState != null);
    }

    private static boolean isHeadOrGet(HttpServletRequest req) {
        // Method names are compared case-sensitively.
        return req.getMethod().equals("GET") || req.getMethod().equals("HEAD");
    }

}
