/*
 * Builds the RSS feed URL for a path from the options on the feed configuration form, then
 * forwards to feedconfig.jsp. Span and maximum-result limits are clamped. The wayback spec comes
 * from the submitted form or the path info, and the options are joined with commas after
 * "changelog/~rss". The encoded path and "rss.xml" follow. When pre-cooking applies, a login token
 * is added as the FEAUTH query parameter.
 */
package com.evbevex.fisheye.web;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cvsrep.RCSParser;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.user.LoginCookie;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.util.Interval;
import com.evbevex.fisheye.web.tags.ExpressionUtil;
import com.evbevex.fisheye.web.util.ParamUtils;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class ConfigRssAction extends BaseAction {

    /**
     * Requested spans longer than this are replaced by it.
     */
    public static final Interval MAX_SPAN = new Interval("6 months");
    /**
     * Offered to the page as the defaults and never applied to the feed URL here.
     */
    public static final Interval DEFAULT_SPAN = new Interval("1 month");
    /**
     * Requested result counts above this are clamped to it.
     */
    public static final int MAX_MAX_RETURN = 3000;
    public static final int DEFAULT_MAX_RETURN = 1000;

    public BaseAction handleRequest() throws ServletException, IOException, DbException, RCSParser.ParseException {
        HttpServletRequest req = getRequest();

        UserManager um = AppConfig.getsConfig().getUserManager();
        UserLogin user = um.getCurrentUser(req);

        final boolean resubmitted = (req.getParameter("submitted") != null);
        boolean authAllowed = (user != null);
        boolean isPreCooked;
        // When auth is required the URL is always pre-cooked; otherwise only when the form asks
        // for it.
        if (requiresAuth()) {
            isPreCooked = true;
        } else {
            isPreCooked = req.getParameter("isPreCooked") != null;
        }

        // Example: a span of one year exceeds six months and becomes MAX_SPAN. A null span adds
        // neither the attribute nor a feedspan option.
        Interval span = ParamUtils.parseSpan(req.getParameter("span"), null);
        if (span != null) {
            if (span.getValueInMillis() > MAX_SPAN.getValueInMillis()) {
                span = MAX_SPAN;
            }
            req.setAttribute("span", span.toString());
        }

        // Example: maxret 5000 becomes 3000. A null value adds no feedmax option.
        Integer maxret = ParamUtils.parseInteger(req.getParameter("maxret"), null);
        if (maxret != null) {
            if (maxret > MAX_MAX_RETURN) {
                maxret = MAX_MAX_RETURN;
            }
            req.setAttribute("maxret", maxret);
        }

        boolean recurse = true;

        if (resubmitted) {
            // An unchecked checkbox sends no parameter, so after a submit recursion stays on only
            // when the box was ticked; on first view it defaults to true.
            recurse = req.getParameter("recurse") != null;
            mWB = WaybackSpec.fromRequest(req);
        } else {
            mWB = WaybackSpec.fromPathInfo(getPathInfo());
        }

        if (mWB != null) {
            getRequest().setAttribute("wbSpec", mWB);
        }

        final Path fpath = getPathInfo().getFullPath();
        String cpath = req.getParameter("cpath");
        if (cpath == null) {
            cpath = fpath.getPath();
        }

        // Example: spec params empty, recurse off, maxret 500 gives
        // "changelog/~rss,norecurse,feedmax=500/<encoded path>/rss.xml".
        StringBuffer feeduri = new StringBuffer("changelog/~rss");
        String sep = ",";
        if (mWB != null) {
            String params = mWB.getUrlCommandParams();
            if (params.length() > 0) {
                feeduri.append(sep).append(params);
            }
        }

        if (!recurse) {
            feeduri.append(sep).append("norecurse");
        }

        if (span != null) {
            feeduri.append(sep).append("feedspan=").append(span.toString(true));
        }

        if (maxret != null) {
            feeduri.append(sep).append("feedmax=").append(maxret.toString());
        }

        feeduri.append("/").append(ExpressionUtil.urlEncode(cpath)).append("/rss.xml");

        String feedqs = "";
        if (isPreCooked) {
            // The token is tied to the slash-prefixed feed URI. A null cookie turns pre-cooking
            // off, so the page reports a plain URL.
            LoginCookie lc = um.preCookUrl(req, "/" + feeduri.toString(), false);
            if (lc == null) {
                isPreCooked = false;
            } else {
                feedqs = "?FEAUTH=" + lc.encode();
            }
        }

        final String siteurl = (String) req.getAttribute("siteurl");
        // The full URL is the site URL, the feed URI and any token query, joined directly with
        // nothing in between.
        String feedUrl = siteurl + feeduri.toString() + feedqs;

        req.setAttribute("path", getPathInfo().getLocalPath());
        req.setAttribute("fpath", fpath);
        req.setAttribute("cpath", cpath);
        req.setAttribute("feedUrl", feedUrl);
        req.setAttribute("authAllowed", authAllowed);
        req.setAttribute("requiresAuth", requiresAuth());
        req.setAttribute("isPreCooked", isPreCooked);
        req.setAttribute("recurse", recurse);
        req.setAttribute("defaultSpan", DEFAULT_SPAN);
        req.setAttribute("defaultMaxret", DEFAULT_MAX_RETURN);

        setupWaybackDropdowns();

        req.getRequestDispatcher("/WEB-INF/jsp/feedconfig.jsp").forward(req, getResponse());

        return null;
    }

}
