/*
 * Wraps each request in a per-thread context holding the request, the response, the login and its
 * matching user record, so code further down the chain can read them through static getters
 * without having them passed in. doFilter resolves the login, sets the thread-local context, runs
 * the rest of the chain, then restores whatever context was there before. The outermost pass also
 * closes the Hibernate session. The context lazily caches sources and project keys for the rest of
 * the request, and the static getters throw once the context has been cleared.
 */
package com.evbevex.crucible.filters;

import com.evbevex.crucible.CrucibleVersionInfo;
import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.Principal;
import com.evbevex.crucible.model.managers.CrucibleUserManager;
import com.evbevex.crucible.model.managers.ProjectManager;
import com.evbevex.crucible.revision.source.Source;
import com.evbevex.crucible.revision.source.SourceFactory;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.util.Disposer;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CrucibleFilter implements Filter {

    /**
     * Per-request state; one instance is made for each outer or nested doFilter pass and is
     * reached through the thread-local.
     */
    public static class Context {

        public final HttpServletRequest request;
        public final HttpServletResponse response;
        public final CrucibleUser user;
        public final UserLogin login;

        /**
         * Sources already built for this request, keyed by name.
         */
        private final Map<String, Source> sources = new HashMap<String, Source>();

        /**
         * Null until first asked for; after that it holds the project keys for the rest of the
         * request.
         */
        private List<String> projectCodes;

        /**
         * The casts assume an HTTP request and response, and other types fail here with
         * ClassCastException; login and user may both be null for an anonymous request.
         */
        public Context(ServletRequest req, ServletResponse resp, UserLogin login, CrucibleUser user) {
            this.request = (HttpServletRequest) req;
            this.response = (HttpServletResponse) resp;
            this.user = user;
            this.login = login;
        }

        public Source getSource(String sourceName) {
            // Uses containsKey rather than a null check, so a null returned by the factory is
            // cached too and not looked up again.
            if (!sources.containsKey(sourceName)) {
                sources.put(sourceName, SourceFactory.getSource(sourceName, request));
            }

            return sources.get(sourceName);
        }

        public List<String> getAllProjectCodes() {
            // Loaded at most once per context, so changes to projects made during the request are
            // not seen until the next one.
            if (projectCodes == null) {
                ProjectManager projectManager = (ProjectManager) SpringContext.getComponent("projectManager");
                projectCodes = projectManager.getAllProjectKeys();
            }
            return projectCodes;
        }
    }

    /**
     * Holds the context for the request the current thread is serving; null outside doFilter.
     */
    private static final ThreadLocal<Context> CONTEXT = new ThreadLocal<Context>();

    private static Context getContext() {
        Context ctx = CONTEXT.get();
        // Any static getter called after the filter has restored a null context, or on a thread
        // not serving a request, fails here.
        if (ctx == null) {
            throw new IllegalStateException("Context not available, filter already exited");
        }
        return ctx;
    }

    public static boolean hasContext() {
        return (CONTEXT.get() != null);
    }

    public static HttpServletRequest getRequest() {
        return getContext().request;
    }

    public static HttpServletResponse getResponse() {
        return getContext().response;
    }

    public static CrucibleUser getCurrentUser() {
        return getContext().user;
    }

    public static Principal getCurrentPrincipal() {
        // An anonymous request has no login, so callers always get a non-null principal.
        Principal p = getContext().login;
        if (p == null) {
            p = Principal.Anonymous.ANON;
        }
        return p;
    }

    public static List<String> getAllProjectCodes() {
        return getContext().getAllProjectCodes();
    }

    public static String getSiteURL() {
        return getBaseUrl(getRequest());
    }


    public static Source getSource(String sourceName) {
        return getContext().getSource(sourceName);
    }

    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        // Pushed before anything else and popped in the outer finally, so push and pop stay
        // balanced even if the login lookup throws.
        Disposer.pushThreadInstance();
        try {
            // Saved so that a nested pass through this filter on the same thread can put the outer
            // context back when it returns.
            Context oldContext = CONTEXT.get();
            try {
                // Both lookups run before the context is set; if either throws, the finally still
                // restores oldContext.
                UserLogin login = getCurrentLogin(servletRequest);
                CrucibleUser crucibleUser = getCurrentUser(login);

                CONTEXT.set(new Context(servletRequest,
                        servletResponse,
                        login,
                        crucibleUser));
                filterChain.doFilter(servletRequest, servletResponse);
            } finally {

                // A null here means something in the chain cleared the context through setContext,
                // and then the session is left open.
                Context currentContext = CONTEXT.get();
                // only if it was us who put a context
                if (currentContext != null && oldContext == null) {
                    // flush and close the current session
                    HibernateUtil.closeSession();
                }
                // Puts back the outer context, or clears it on the outermost pass, so nothing from
                // this request stays on the thread.
                CONTEXT.set(oldContext);
            }
        } finally {
            Disposer.popThreadInstance();
        }
    }

    public void init(FilterConfig filterConfig) throws ServletException {
        ServletContext sc = filterConfig.getServletContext();
        sc.setAttribute("CRUCIBLE_VERSION_INFO", new CrucibleVersionInfo());
    }

    public void destroy() {
    }

    /**
     * Returns null for anonymous requests; whatever getUserByName returns for an unknown name is
     * passed through unchanged.
     */
    private CrucibleUser getCurrentUser(UserLogin login) {
        if (login == null) {
            return null;
        }
        return CrucibleUserManager.getUserByName(login.getUsername());        
    }

    private UserLogin getCurrentLogin(ServletRequest request) {
        final UserManager um = AppConfig.getsConfig().getUserManager();
        UserLogin login = um.getCurrentUser((HttpServletRequest) request);
        return login;
    }

    private static String getBaseUrl(HttpServletRequest req) {
        final StringBuffer url = new StringBuffer(48);

        final String scheme = req.getScheme();
        url.append(scheme).append("://").append(req.getServerName());

        final int port = req.getServerPort();
        // Schemes other than http and https never get a port appended.
        if (port > 0 &&
                ((scheme.equalsIgnoreCase("http") && port != 80) ||
                        (scheme.equalsIgnoreCase("https") && port != 443))) {
            url.append(':').append(port);
        }

        final String ctx = req.getContextPath();
        if (!ctx.startsWith("/")) {
            url.append("/");
        }
        url.append(ctx);

        // Checked after the context is appended, so a context already ending in a slash does not
        // get a second one.
        char lastc = url.charAt(url.length() - 1);
        if (lastc != '/') {
            url.append("/");
        }
        return url.toString();
    }


    /**
     * Replaces the current thread's context directly, outside doFilter; passing null makes later
     * getters throw.
     */
    public static void setContext(Context c){
        CONTEXT.set(c);
    }
}
