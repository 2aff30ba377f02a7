package com.evbevex.fisheye.web.filters;

import com.atlassian.fisheye.plugin.webresource.FisheyeWebResourceIntegration;
import com.evbevex.fisheye.logging.Logs;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * A filter that should operate early in a request chain.
 * It makes sure  requests are setup properly.  Things done here include:
 * <ul>
 *   <li>Sets proper context path used by any resources and javascript</li>
 *   <li>Sets the siteurl request attribute</li>
 * </ul>
 *
 */
public class UpfrontFilter implements Filter {

    /**
     * Requests that are not HTTP are not passed down the chain at all.
     */
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        if (req instanceof HttpServletRequest) {
            HttpServletRequest request = (HttpServletRequest) req;
            if (Logs.PERF_LOG.isDebugEnabled()) {
                logRequest("start request", request);
            }

            // This must run before the chain so resources and scripts built later use this
            // request's context path.
            FisheyeWebResourceIntegration.setContextPath(request.getContextPath());

            request.setAttribute("siteurl", getBaseUrl(request));
            // Start time in milliseconds, stored for later timing of the request.
            request.setAttribute("TS_BEGIN_PROCESSING", System.currentTimeMillis());
            // Must run before anything reads parameters, or the body is decoded with the container
            // default.
            fixupCharset(request);
            recordOriginalUrl(request);
            chain.doFilter(req, res);
            if (Logs.PERF_LOG.isDebugEnabled()) {
                logRequest("end request", request);
            }
        }
    }

    private static void logRequest(String msg, HttpServletRequest request) {
        String uri = request.getRequestURI();
        String qs = request.getQueryString();

        HttpSession session = request.getSession(false);
        // only a hash of the session id is logged so the log can't be used to take over a session
        Logs.PERF_LOG.debug(msg + " " + uri + (qs == null ? "" : "?" + qs) +
                (session != null ? " sessionhash=" + Integer.toHexString(session.getId().hashCode()) : " nosession"));
    }

    /**
     * Keeps the URL as the client sent it, since forwards done by later filters change what the
     * request reports.
     */
    private void recordOriginalUrl(HttpServletRequest request) {

        // only the first pass through this filter records the values; later forwards keep them
        if (request.getAttribute("fisheye.forward.context_path") == null) {
            request.setAttribute("fisheye.forward.context_path", request.getContextPath());
        }
        if (request.getAttribute("fisheye.forward.request_uri") == null) {
            request.setAttribute("fisheye.forward.request_uri", request.getRequestURI());
        }
        if (request.getAttribute("fisheye.forward.query_string") == null) {
            request.setAttribute("fisheye.forward.query_string", request.getQueryString());
        }
    }

    private static String getBaseUrl(HttpServletRequest req) {
        StringBuffer url = new StringBuffer(48);
        String scheme = req.getScheme();
        url.append(scheme).append("://").append(req.getServerName());
        int port = req.getServerPort();
        if (port > 0 && (
                (scheme.equalsIgnoreCase("http") && port != 80)
                        || (scheme.equalsIgnoreCase("https") && port != 443))) {
            url.append(':').append(port);
        }

        String ctx = req.getContextPath();
        // An empty root context path still yields a single "/" after the host.
        if (!ctx.startsWith("/")) {
            url.append("/");
        }
        url.append(ctx);
        // The result always ends in exactly one "/" added here.
        char lastc = url.charAt(url.length() - 1);
        if (lastc != '/') {
            url.append("/");
        }
        return url.toString();
    }

    private void fixupCharset(HttpServletRequest request) throws UnsupportedEncodingException {

        // we only fixup the request character set if its a POST and its not been set to anything (ie null).  Otherwise
        // we leave the original character set in place
        if (request.getMethod().equals("POST") && request.getCharacterEncoding() == null) {
            request.setCharacterEncoding("UTF-8");
        }
    }


    public void init(FilterConfig filterConfig) throws ServletException {
    }

    public void destroy() {
    }
}
