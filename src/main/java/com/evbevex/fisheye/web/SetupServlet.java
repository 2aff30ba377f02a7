package com.evbevex.fisheye.web;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.AdminConfig;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.config1.LicenseType;
import com.evbevex.fisheye.license.LicenseException;
import com.evbevex.fisheye.logging.Logs;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * The /setup page, where TotalityFilter sends every page while the server has no valid license.
 * It shows that state and takes a license text, which the program's license loading judges; a
 * refused text is not kept. The first setup also takes the administration password, whose hash
 * (admin-hash) marks the setup done.
 */
public class SetupServlet extends HttpServlet {

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        RootConfig root = AppConfig.getsConfig();
        String state;
        // Sets the state text shown above the form.
        if (root.getLicense() == null) {
            state = "This server has no valid license. Its repositories are not started.";
        } else if (root.getLicense().isTerminated()) {
            state = "The license of this server has terminated. Its repositories are not started.";
        } else {
            state = "This server has a valid license.";
        }
        show(req, resp, state);
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        RootConfig root = AppConfig.getsConfig();
        AdminConfig admin = root.getAdminConfig();
        // the administration password is taken once, with the first setup
        String password = admin.haveDoneInitialSetup() ? null : req.getParameter("password");
        if (!admin.haveDoneInitialSetup() && (password == null || password.length() == 0)) {
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            show(req, resp, "Please enter an administration password.");
            return;
        }
        // The second entry must match, so a typo cannot set an unknown password.
        if (password != null && !password.equals(req.getParameter("password2"))) {
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            show(req, resp, "The administration passwords do not match.");
            return;
        }
        String text = req.getParameter("license");
        // A blank license is accepted only when a license is loaded already; such a post can then
        // only set the password.
        if ((text == null || text.trim().length() == 0) && root.getLicense() == null) {
            show(req, resp, "Please enter a license.");
            return;
        }

        // Setup posts are serialised on the shared config, so no two of them change, load or
        // restore the license at once.
        synchronized (root) {
            if (text == null || text.trim().length() == 0) {
                // the server has its license already
                if (password != null) {
                    admin.setPassword(password);
                    root.saveConfig();
                    Logs.APP_LOG.info("administration password set on the setup page");
                }
                resp.sendRedirect(req.getContextPath() + "/");
                return;
            }
            LicenseType licenseConfig = root.getConfig().getLicense();
            // The stored text is kept so a refused license can be undone.
            String previous = licenseConfig.isSetFisheye() ? licenseConfig.getFisheye() : null;
            licenseConfig.setFisheye(text.trim());
            try {
                root.loadLicense();
                // The password is set and saved only once the license loads, so a refused license
                // leaves the setup undone.
                if (password != null)
                    admin.setPassword(password);
                root.saveConfig();
            } catch (LicenseException e) {
                Logs.APP_LOG.warn("license entered on the setup page was refused: " + e.getMessage());
                if (previous == null) {
                    // With no earlier text, the refused text is removed rather than left in the
                    // config.
                    licenseConfig.unsetFisheye();
                } else {
                    licenseConfig.setFisheye(previous);
                }
                resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                show(req, resp, "The license was refused: " + e.getMessage());
                return;
            }
        }
        Logs.APP_LOG.info("license accepted on the setup page");
        resp.sendRedirect(req.getContextPath() + "/");
    }

    private void show(HttpServletRequest req, HttpServletResponse resp, String message) throws IOException {
        resp.setContentType("text/html; charset=UTF-8");
        PrintWriter out = resp.getWriter();
        out.println("<html><head><title>" + AppConfig.getProductName() + " setup</title></head><body>");
        out.println("<h1>" + AppConfig.getProductName() + " setup</h1>");
        // The message can carry an exception's text, so it is escaped.
        out.println("<p id=\"state\">" + StringEscapeUtils.escapeHtml(message) + "</p>");
        out.println("<form method=\"post\" action=\"" + StringEscapeUtils.escapeHtml(req.getContextPath()) + "/setup\">");
        out.println("<p><label for=\"license\">License</label><br>");
        out.println("<textarea id=\"license\" name=\"license\" rows=\"10\" cols=\"80\"></textarea></p>");
        // Password fields appear only until the first setup, matching what doPost reads.
        if (!AppConfig.getsConfig().getAdminConfig().haveDoneInitialSetup()) {
            out.println("<p><label>Administration password <input type=\"password\" name=\"password\"></label><br>");
            out.println("<label>Again <input type=\"password\" name=\"password2\"></label></p>");
        }
        out.println("<p><input type=\"submit\" value=\"Save\"></p>");
        out.println("</form></body></html>");
    }
}
