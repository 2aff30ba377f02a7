package com.evbevex.fisheye.web;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.LicensePolicyException;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.web.util.FishEyeURLEncoder;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The login page (/login): GET shows the form, POST logs in with username, password and
 * rememberme, then returns to the page given as origUrl (the site's root when none).
 */
public class LoginServlet extends HttpServlet {
    private static final String ORIG_URL_PARAM = "origUrl";

    /** sends the browser to the login page, which comes back to this request's URL */
    public static void redirectToLogin(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String orig = req.getRequestURI();
        if (req.getQueryString() != null) {
            orig += "?" + req.getQueryString();
        }
        resp.sendRedirect(req.getContextPath() + "/login?" + ORIG_URL_PARAM + "=" + FishEyeURLEncoder.encode(orig));
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        showForm(req, resp);
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        UserManager um = AppConfig.getsConfig().getUserManager();
        String username = req.getParameter("username");
        UserLogin user = null;
        try {
            user = um.login(req, resp, username, req.getParameter("password"), req.getParameter("rememberme") != null);
            if (user == null) {
                req.setAttribute("errormsg", "Invalid username or password.");
            }
        } catch (LicensePolicyException e) {
            req.setAttribute("errormsg", e.getMessage());
        } catch (DbException e) {
            Logs.APP_LOG.warn("problem logging in user " + username, e);
            req.setAttribute("errormsg", "There was a problem with your login.");
        }
        if (user == null) {
            showForm(req, resp);
            return;
        }
        String orig = req.getParameter(ORIG_URL_PARAM);
        resp.sendRedirect(orig == null || orig.length() == 0 ? req.getContextPath() + "/" : orig);
    }

    private void showForm(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        req.setAttribute(ORIG_URL_PARAM, req.getParameter(ORIG_URL_PARAM));
        req.getRequestDispatcher("/WEB-INF/jsp/login.jsp").forward(req, resp);
    }
}
