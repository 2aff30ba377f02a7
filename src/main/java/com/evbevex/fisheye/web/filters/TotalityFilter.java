/*
 * Runs each URL rewrite rule and forwards to the rewritten path if any rule fired. Otherwise it
 * redirects to /setup until setup and licensing are done, then resolves the user and redirects to
 * login when required. It then applies preferences and caching headers and continues the chain.
 * During that chain call the wrapped request and the response sit in a thread-local, which
 * getRequest and getResponse read. Non-HTTP requests pass straight through.
 */
package com.evbevex.fisheye.web.filters;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.FisheyeVersionInfo;
import com.evbevex.fisheye.LicensePolicyException;
import com.evbevex.fisheye.config.AdminConfig;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.web.LoginServlet;
import com.evbevex.fisheye.web.PreferenceManager;
import com.evbevex.fisheye.web.ServletUtils;
import com.evbevex.fisheye.web.security.UserDetector;
import com.evbevex.fisheye.web.util.WrappedRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TotalityFilter implements Filter {

	/**
	 * Rules run in insertion order, and each rule sees the URL as rewritten by the earlier ones,
	 * so changing the order changes the results.
	 */
	private final List<RewriteRule> rules = new ArrayList<RewriteRule>();

	private static final ThreadLocal<Context> context = new ThreadLocal<Context>();

	private static class Context {
		private HttpServletRequest request;
		private HttpServletResponse response;

		public Context(HttpServletRequest request, HttpServletResponse response) {
			this.request = request;
			this.response = response;
		}

		public HttpServletRequest getRequest() {
			return request;
		}

		public HttpServletResponse getResponse() {
			return response;
		}
	}

	public void init(FilterConfig filterConfig) throws ServletException {
		rules.add(new JsonRewrite());
		rules.add(new AdminApiActionRewrite());
		// The permalink rule must come before the generic /cru rule. That way /cru/CR-12 becomes
		// /cru/review.do first, which the generic rule then skips, instead of becoming
		// /cru/CR-12.do.
		if (FisheyeVersionInfo.CRUCIBLE_MODE) {
			rules.add(new ReviewPermaidRewrite());
			rules.add(new ProjectPermaidRewrite());
			rules.add(new CrucbileActionRewrite());
		}
	}

	public static HttpServletRequest getRequest() {
		return getContext().getRequest();
	}

	public static HttpServletResponse getResponse() {
		return getContext().getResponse();
	}

	private static Context getContext() {
		Context c = context.get();
		if (c == null) {
			throw new RuntimeException("Called getContext outside request");
		}
		return c;
	}


	public void destroy() {
	}

	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {

		if ((servletRequest instanceof HttpServletRequest) && (servletResponse instanceof HttpServletResponse)) {
			HttpServletRequest req = (HttpServletRequest) servletRequest;
			HttpServletResponse resp = (HttpServletResponse) servletResponse;

			String url = ServletUtils.getPostContextPath(req);

			WrappedRequest wr = new WrappedRequest(req);

			boolean redirectRequired = false;
			for (RewriteRule rule : rules) {
				Matcher matcher = rule.applyRule(url);
				if (matcher != null) {
					String rewrite = rule.rewrite(matcher, wr);
					if (rewrite != null) {
						url = rewrite;
						redirectRequired = true;
					}
				}
			}

			// A rewritten request is forwarded and this call returns at once, so the setup, login
			// and caching steps are skipped in this pass.
			if (redirectRequired) {
				wr.getRequestDispatcher(url).forward(wr, resp);
				return;
			}

			// Setup and static paths stay reachable; otherwise the /setup page and its resources
			// would redirect forever.
			if (requiresSetup()) {
				if (!isSetupUrl(url) && !isStaticContent(url)) {
					resp.sendRedirect(wr.getContextPath()+"/setup");
					return;
				}
			}

			boolean goToLoginDueToError = false;
			UserLogin user = null;
			try {
				UserDetector ud = new UserDetector();
				user = ud.process(wr, resp);
			} catch (LicensePolicyException e) {
				Logs.APP_LOG.warn("problem authenticating user: " + e.getMessage());
				wr.setAttribute("errormsg", e.getMessage());
				goToLoginDueToError = true;
			}

			// Paths accepted by isOutsideLogin are exempt, so login, admin, setup, static and
			// self-secured paths can still be reached.
			if ((goToLoginDueToError || requiresLogin(user)) && !isOutsideLogin(url)) {
				LoginServlet.redirectToLogin(wr, resp);
				return;
			}
			PreferenceManager.doFilter(wr, resp);

			setCachingHeaders(user, resp);

			// The previous context is restored rather than cleared, so a nested pass through this
			// filter on the same thread leaves the outer request's context in place.
			Context oldctx = context.get();
			try {
				context.set(new Context(wr, resp));
				filterChain.doFilter(wr, resp);
			} finally {
				context.set(oldctx);
			}
		} else {
			filterChain.doFilter(servletRequest, servletResponse);
		}

	}

	/**
	 * Login is needed only when no user was detected and the security config disallows anonymous
	 * access.
	 */
	private boolean requiresLogin(UserLogin user) {
		if (user != null) {
			return false;
		}
		RootConfig root = AppConfig.getsConfig();
		if (root.getConfig().getSecurity().getAllowAnon()) {
			return false;
		}

		return true;
	}

    private void setCachingHeaders(UserLogin user, HttpServletResponse response) {
        if (user != null) {
           // responses for a logged-in user must not be stored by shared caches
            response.setHeader("Cache-Control", "private");
        }
    }

    private boolean requiresSetup() {
    	RootConfig rootConfig = AppConfig.getsConfig();
		AdminConfig acfg = rootConfig.getAdminConfig();
		// Setup is required until initial setup is done and a license exists that is not
		// terminated.
		return !acfg.haveDoneInitialSetup() || rootConfig.getLicense() == null || rootConfig.getLicense().isTerminated();
	}

	private boolean isOutsideLogin(String path) {
		return isStaticContent(path) || isSetupUrl(path)
				|| path.startsWith("/admin/") || path.equals("/admin") || path.equals("/login") || path.startsWith("/login/") || path.startsWith("/download/") || handlesOwnSecurity(path)
				|| path.equals("/logout");
	}

	private boolean handlesOwnSecurity(String path) {
		// Paths under these prefixes skip the login redirect, since they are expected to check
		// access themselves.
		return path.startsWith("/api") || path.startsWith("/rest-service/") || path.startsWith("/service/");
	}

	public static boolean isSetupUrl(String path) {
		return path.equals("/setup");
	}

	public static boolean isStaticContent(String path) {
		return path.startsWith("/WEB-INF/")
		|| path.equals("/favicon.ico")
		|| path.startsWith("/static/")
		|| path.startsWith("/uar/")
		|| path.equals("/browser.css.jsp");
	}
}
