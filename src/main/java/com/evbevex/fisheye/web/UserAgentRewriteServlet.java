/*
 * Handles GET requests by normalising the request path, refusing anything under WEB-INF, and
 * serving a matching ".jsp" file from the webapp root if one exists, otherwise forwarding the path
 * unchanged. JSP responses carry a Last-Modified header and get a 304 when the client's copy is
 * current. A static helper maps the User-Agent header to a short browser name by substring search.
 */
package com.evbevex.fisheye.web;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.logging.Logs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UserAgentRewriteServlet extends HttpServlet {

    /**
     * Absolute webapp root, set in init; handleRemap resolves files against it, so it is null
     * until init has run.
     */
    File mWebroot;

    @Override
    public void init() throws ServletException {
        super.init();
        mWebroot = AppConfig.getWebAppLocation().getAbsoluteFile();
        Logs.APP_LOG.debug("webapp root is " + mWebroot);
    }


    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Normalising before the WEB-INF check means "/a/../WEB-INF/x" becomes "/WEB-INF/x" and is
        // caught below.
        String pi = normalizePath(req.getPathInfo());
        if (pi == null) {
            resp.sendError(404);
            return;
        }
        // Lowercased so "/WEB-INF" and "/Web-Inf" both match.
        if (pi.toLowerCase().startsWith("/web-inf")) {
            resp.sendError(401);
            return;
        }


        // For "/foo" this looks for "<webroot>/foo.jsp"; a path ending in "/" gives "/foo/.jsp".
        if (handleRemap(req, resp, pi + ".jsp")) {
            return;
        }

        // default fall through
        req.getRequestDispatcher(pi).forward(req, resp);
    }

    /**
     * Resolves "." and ".." segments of a path info value; returns null if the
     * path is absent or would climb above the webapp root.
     */
    private static String normalizePath(String path) {
        if (path == null) {
            return null;
        }
        List<String> segments = new ArrayList<String>();
        // Splits on both "/" and "\"; empty parts from a leading or doubled separator are dropped.
        for (String part : path.split("[/\\\\]")) {
            if (part.length() == 0 || ".".equals(part)) {
                continue;
            }
            if ("..".equals(part)) {
                // A ".." with nothing to pop returns null, which doGet turns into a 404:
                // "/a/../../b" pops "a", then meets ".." on an empty list.
                if (segments.isEmpty()) {
                    return null;
                }
                segments.remove(segments.size() - 1);
            } else {
                segments.add(part);
            }
        }
        // "/", "/." and "/a/.." all resolve to the root.
        if (segments.isEmpty()) {
            return "/";
        }
        StringBuilder sb = new StringBuilder();
        for (String segment : segments) {
            sb.append('/').append(segment);
        }
        // Keeps the trailing slash, so "/a/./b/" becomes "/a/b/".
        if (path.endsWith("/")) {
            sb.append('/');
        }
        return sb.toString();
    }

    public boolean handleRemap(HttpServletRequest req, HttpServletResponse resp, String path) throws IOException, ServletException {
        File f = new File(mWebroot, path);

        if (f.isFile()) {
            // only send if newer
            long lastMod = f.lastModified();
            // Taking the later of the file time and the config time makes a config change count as
            // a modification.
            lastMod = Math.max(lastMod, AppConfig.getLastModified());


            // Calculate the if-modified-since time value
            // (HTTP dates only have second precision, so compare against whole seconds)
            long ifModSince = req.getDateHeader("If-Modified-Since");
            // The header value is -1 when absent. lastMod is truncated to whole seconds, e.g.
            // 12345678 ms becomes 12345000, so a header echoing the sent date still matches.
            if (ifModSince != -1 && ifModSince >= (lastMod / 1000 * 1000)) {
                if (Logs.APP_LOG.isDebugEnabled()) {
                    Logs.APP_LOG.debug("UAR: sent not-modified for " + path);
                }
                resp.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
                return true;
            }
            resp.setDateHeader("Last-Modified", lastMod);

            req.getRequestDispatcher(path).forward(req, resp);
            return true;

        }
        return false;
    }

    /**
     * Pairs of substring to match and name to return, tried in order, and the first hit wins: an
     * agent string containing both "firefox" and "safari" yields "firefox".
     */
    private static final String[][] sMappings = new String[][]{
            {"konqueror", "konqueror"},
            {"firefox", "firefox"},
            {"safari", "safari"},
            {"omniweb", "omniweb"},
            {"opera", "opera"},
            {"webtv", "webtv"},
            {"icab", "icab"},
            {"msie", "msie"},
            {"msie", "msie"},
    };

    public static String getUserAgentName(HttpServletRequest request) {
        String ua = request.getHeader("User-Agent");
        if (ua == null) {
            return null;
        }

        ua = ua.toLowerCase();

        for (int i = 0; i < sMappings.length; i++) {
            String match = sMappings[i][0];
            String value = sMappings[i][1];

            if (checkIt(ua, match)) {
                return value;
            }
        }
        // With no match and no "compatible" token the agent is reported as "netscape"; otherwise,
        // as with a missing header, the result is null.
        if (!checkIt(ua, "compatible")) {
            return "netscape";
        }

        return null;
    }

    private static boolean checkIt(String ua, String match) {
        return (ua.indexOf(match) != -1);
    }
}
