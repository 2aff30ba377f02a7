/*
 * Runs a trial login against the configured authenticator and records pass or fail lines along
 * with the debug log output for display. execute creates a fresh TestResults, attaches a test
 * appender that writes into its buffer, and tags log output with a unique NDC. It then builds the
 * authenticator from whichever security type is set and runs doTests. doTests checks the password,
 * then checks access to every repository twice so that the second pass exercises the permission
 * cache.
 */
package com.evbevex.fisheye.web.admin.actions.sec;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.RepositoryManager;
import com.evbevex.fisheye.config1.SecurityType;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.user.BaseAuth;
import com.evbevex.fisheye.user.CustomAuth;
import com.evbevex.fisheye.user.ldap.LDAPAuth;
import com.evbevex.fisheye.user.os.HostAuth;
import com.opensymphony.xwork.ActionSupport;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.Logger;
import org.apache.log4j.NDC;

public class AuthTestAction extends ActionSupport {
    private String username;
    private String password;
    /**
     * Null until execute runs; getHasResults reports whether a test has run, and addResult needs
     * it to be set.
     */
    protected TestResults results;


    public static class TestResults {

        final StringWriter debug = new StringWriter();

        /**
         * Result entries in the order the checks added them.
         */
        final List results = new LinkedList();

        public List getResults() {
            return results;
        }

        public String getDebug() {
            // Flushes first so the copied buffer holds all output written so far.
            debug.flush();
            return debug.getBuffer().toString();
        }
    }

    public static class Result {
        final boolean success;
        final String message;

        public Result(String message, boolean success) {
            this.success = success;
            this.message = message;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getMessage() {
            return message;
        }
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public TestResults getResults() {
        return results;
    }

    protected void addResult(String msg, boolean success) {
        results.results.add(new Result(msg, success));
    }

    /**
     * The one-argument form records an informational line as a success.
     */
    protected void addResult(String msg) {
        results.results.add(new Result(msg, true));
    }

    public boolean getHasResults() {
        return results != null;
    }

    protected void doTests(BaseAuth auth) {
        // A null token means the login failed, and the repository checks are skipped.
        BaseAuth.AuthTok authTok = auth.checkPassword(getUsername(), getPassword(), null, null);
        if (authTok == null) {
            addResult("username/password check failed", false);
            return;
        } else {
            addResult("username/password succeeded");
            // LDAP tokens also carry the user's DN, which is reported.
            if (authTok instanceof LDAPAuth.LdapAuthTok) {
                addResult("user's DN is " + ((LDAPAuth.LdapAuthTok) authTok).getDn());
            }
        }

        addResult("Checking per-repository access");
        testRepositories(auth, authTok);

        addResult("Checking per-repository a second time (tests the permission cache)");
        testRepositories(auth, authTok);
    }

    private void testRepositories(BaseAuth auth, BaseAuth.AuthTok authTok) {
        RepositoryManager repositoryManager = AppConfig.getsConfig().getRepositoryManager();

        for (Iterator i = repositoryManager.getHandles().iterator(); i.hasNext();) {
            RepositoryHandle rep = (RepositoryHandle) i.next();
            // Each repository gets one line whose success flag mirrors its access, so a denied
            // repository shows as a failure.
            boolean access = auth.hasPermissionToAccess(authTok, true, rep);
            addResult("- can " + getUsername() + " access repository " + rep.getName() + ": " + (access ? "YES" : "NO"), access);
        }
    }

    public String execute() {
        results = new TestResults();

        Logger logger = Logs.makeAnonymousLogger();

        // A timestamped NDC name ties this run's log lines to the appender.
        final String ndc = "auth-test-" + System.currentTimeMillis();
        final Appender appender = Logs.makeTestAppender(results.debug, ndc, new HashMap());

        try {
            logger.addAppender(appender);
            logger.debug("debug output follows");
            NDC.push(ndc);


            // makeAuth records its own failure and returns null when no authentication type is
            // configured.
            BaseAuth auth = makeAuth(logger);
            if (auth != null) {
                doTests(auth);
                auth.close();
            }
        } catch (Exception e) {
            addResult("unexpected error: " + e.getMessage(), false);
        } finally {
            // Detaches the appender so later output from this logger no longer goes into the
            // results buffer.
            logger.removeAppender(appender);
            NDC.pop();
        }

        return SUCCESS;
    }

    /**
     * The first type set wins, in the order LDAP, host, custom; the same logger is passed for both
     * logger arguments.
     */
    protected BaseAuth makeAuth(Logger logger) {
        final SecurityType sec = AppConfig.getsConfig().getConfig().getSecurity();
        if (sec.isSetLdap()) {
            return new LDAPAuth(sec.getLdap(), logger, logger);
        } else if (sec.isSetHostAuth()) {
            return new HostAuth(sec.getHostAuth(), logger, logger);
        } else if (sec.isSetCustom()) {
            return new CustomAuth(sec.getCustom(), logger, logger);
        } else {
            addResult("no specific authentication configured", false);
            return null;
        }
    }
}
