/*
 * Static request helpers: sending a logged 404, and recovering the request URI, context path and
 * query string as they were before a forward. The original values are read from three request
 * attributes when present, falling back to the current request's own values. The path helpers
 * URL-decode both the URI and the context path as UTF-8, strip the context prefix, and ensure the
 * result starts with "/".
 */
package com.evbevex.fisheye.web;

import com.evbevex.fisheye.logging.Logs;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.util.UrlEncoded;

public class ServletUtils {
    /**
     * Request-attribute names under which the pre-forward URI, context path and query string are
     * looked up.
     */
    public static final String ORIG_REQUEST_URI = "fisheye.forward.request_uri";
    public static final String ORIG_CONTEXT_PATH = "fisheye.forward.context_path";
    public static final String ORIG_QUERY_STRING = "fisheye.forward.query_string";


    public static void send404(HttpServletRequest request, HttpServletResponse response, String msg) throws IOException {
        // Logs the message and the Referer header (null when absent) at info level before sending
        // the error.
        Logs.APP_LOG.info("404: " + msg + " referer=" + request.getHeader("Referer"));

        response.sendError(HttpServletResponse.SC_NOT_FOUND, msg);
    }

    /**
     * Both parts are decoded before cutting, so the prefix length matches; /fe/browse/a%20b with
     * context /fe gives /browse/a b. An empty remainder becomes "/".
     */
    public static String getPostContextPath(HttpServletRequest req) {
        String uri = decodeString(req.getRequestURI());
        String cp = decodeString(req.getContextPath());
        String result = uri.substring(cp.length());
        if (!result.startsWith("/")) {
            result = "/" + result;
        }
        return result;
    }

    public static String getOriginalPostContextPath(HttpServletRequest req) {
        String uri = decodeString(getOriginalRequestURI(req));

        String cp = decodeString(getOriginalContextPath(req));
        String result = uri.substring(cp.length());

        if (!result.startsWith("/")) {
            result = "/" + result;
        }
        return result;
    }

   public static String getOriginalContextPath(HttpServletRequest req) {
        String cp = (String) req.getAttribute(ORIG_CONTEXT_PATH);
        return cp == null ? req.getContextPath() : cp;
    }

     /**
      * The "?" is added only when a query string exists.
      */
     public static String getOriginalRequestURIAndQueryString(HttpServletRequest req) {
        String qs = getOriginalQueryString(req);
        return getOriginalRequestURI(req) + (qs == null ? "" : "?" + qs);
    }

    public static String getOriginalRequestURI(HttpServletRequest req) {
        String uri = (String) req.getAttribute(ORIG_REQUEST_URI);
        return uri == null ? req.getRequestURI() : uri;
    }

    public static String getOriginalQueryString(HttpServletRequest req) {
        String qs = (String) req.getAttribute(ORIG_QUERY_STRING);
        return qs == null ? req.getQueryString() : qs;
    }

    /**
     * Null becomes "", so a missing context path strips nothing from the URI.
     */
    private static String decodeString(String s) {
        return s == null ? "" : UrlEncoded.decodeString(s, 0, s.length(), "UTF-8");
    }

}
