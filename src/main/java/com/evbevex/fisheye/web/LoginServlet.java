package com.evbevex.fisheye.web;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.LicensePolicyException;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.user.UserManager;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Shows the login form (GET) and logs the user in (POST), then returns to the page the user came
 * from (origUrl).
 */
public class LoginServlet extends HttpServlet {

    /**
     * Sends the browser to the login page, remembering the URL it asked for.
     */
    public static void redirectToLogin(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // the URL as the client sent it (recorded by UpfrontFilter before any forward)
        String uri = (String) req.getAttribute("fisheye.forward.request_uri");
        String qs = (String) req.getAttribute("fisheye.forward.query_string");
        // Without a forward record, the current request is the one the client sent. Both parts
        // come from the same source.
        if (uri == null) {
            uri = req.getRequestURI();
            qs = req.getQueryString();
        }
        String orig = uri + (qs == null ? "" : "?" + qs);
        // Encoded so the URL's own "?" and "&" stay inside the origUrl parameter.
        resp.sendRedirect(req.getContextPath() + "/login?origUrl=" + URLEncoder.encode(orig, "UTF-8"));
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        showForm(req, resp);
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String username = req.getParameter("username");
        String password = req.getParameter("password");
        // The parameter's presence, with any value, turns on "remember me".
        boolean rememberme = req.getParameter("rememberme") != null;

        UserManager um = AppConfig.getsConfig().getUserManager();
        UserLogin user = null;
        try {
            user = um.login(req, resp, username, password, rememberme);
        } catch (DbException e) {
            Logs.APP_LOG.warn("problem logging user in", e);
            req.setAttribute("errormsg", "There was a problem with your login.");
        } catch (LicensePolicyException e) {
            req.setAttribute("errormsg", e.getMessage());
        }

        if (user == null) {
            // A message set by a caught exception is kept; the generic one is used only when none
            // was set.
            if (req.getAttribute("errormsg") == null) {
                req.setAttribute("errormsg", "Your username or password was incorrect.");
            }
            showForm(req, resp);
            return;
        }

        String orig = req.getParameter("origUrl");
        // only a path on this server is returned to
        if (orig == null || !orig.startsWith("/") || orig.startsWith("//") || orig.startsWith("/\\")) {
            // "//" and "/\" are refused because browsers can read them as another host.
            orig = req.getContextPath() + "/";
        }
        resp.sendRedirect(orig);
    }

    private void showForm(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Carries origUrl through the redisplayed form, so a failed login still returns to the
        // right page.
        req.setAttribute("origUrl", req.getParameter("origUrl"));
        req.getRequestDispatcher("/WEB-INF/jsp/login.jsp").forward(req, resp);
    }
}
