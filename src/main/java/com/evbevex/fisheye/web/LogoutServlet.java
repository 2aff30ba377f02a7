/*
 * Logs the user out on both GET and POST, choosing between the user manager's logout and logout2
 * by request parameters. It marks the outcome in a request attribute and then forwards to the
 * logout JSP, whether or not the logout succeeded.
 */
package com.evbevex.fisheye.web;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.user.UserManager;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LogoutServlet extends HttpServlet {
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        doLogout(req, resp);
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
        doLogout(req, resp);
    }

    private void doLogout(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {

        UserManager um = AppConfig.getsConfig().getUserManager();
        try {
            // Only the presence of a parameter is checked, not its value: 'logout2' with any
            // value, even an empty one, selects logout2, and rm and pc likewise become true
            // whenever they are present.
            boolean logout2 = (req.getParameter("logout2") != null);
            if (logout2) {
                boolean rm = req.getParameter("rm") != null;
                boolean pc = req.getParameter("pc") != null;
                um.logout2(req, resp, rm, pc);
                req.setAttribute("wasLogout2", "true");

            } else {
                um.logout(req, resp);
                req.setAttribute("wasLogout", "true");
            }
        } catch (DbException e) {
            // If either call throws, the wasLogout or wasLogout2 attribute is skipped because it
            // is set after the call; errormsg is set instead and the page is still forwarded.
            Logs.APP_LOG.warn("problem logging user out", e);
            req.setAttribute("errormsg", "There was a problem with your logout.");
        }

        // show the logout JSP page to confirm
        req.getRequestDispatcher("/WEB-INF/jsp/logout.jsp").forward(req,resp);
    }


}
