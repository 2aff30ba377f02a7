/*
 * Stands in for the API handler's request context. Subclasses supply parameters and the handler
 * for their transport, while this base class collects the response in an in-memory buffer and
 * emulates login, auth checks and logout. The auth state lives in four package-private fields that
 * the test reads directly, so one context carries a token from login through later calls until
 * logout. Request accessors that the test does not expect to be used fail the test when invoked.
 */
package com.atlassian.fisheye.it.api;

import com.atlassian.crucible.spi.rpc.data.LoginResult;
import com.atlassian.fecru.user.FecruUser;
import com.evbevex.fisheye.api.BaseApiHandler;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.user.LoginCookie;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.user.UserTestHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.junit.Assert;

public abstract class MockContext implements BaseApiHandler.Context {
    protected String cmd;
    private StringWriter sw = new StringWriter();


    /**
     * Must be called before each API call: it sets the method name for the handler and empties the
     * shared buffer, so getResponseBody returns only the next reply.
     */
    public void setupCall(String cmd) {
        this.cmd = cmd;
        sw.getBuffer().setLength(0);
    }
    public abstract void addStringParam(String name, String value) throws IOException;
    public abstract void addDateParam(String name, long value);
    public abstract void addIntParam(String name, int value) throws IOException;

    public abstract BaseApiHandler makeApi();

    public void setContentType(String s) {
    }

    public Map<String, String[]> getParameterMap() {
        return new HashMap<String, String[]>();
    }

    /**
     * Each call wraps the same buffer, so output from any writer obtained during a call lands in
     * one response body.
     */
    public PrintWriter getWriter() throws IOException {
        return new PrintWriter(sw);
    }

    public String getResponseBody() {
        return sw.toString();
    }

    public String getPathInfo() {
        String msg = "apparently this method should not be called during this test";
		// Assert.fail throws, so the throw that follows only satisfies the compiler's need for a
		// return or throw.
		Assert.fail(msg);
        throw new RuntimeException(msg);
    }

    public String getParameter(String name) {
        String msg = "apparently this method should not be called during this test";
		Assert.fail(msg);
        throw new RuntimeException(msg);
    }

    public BufferedReader getReader() throws IOException {
        String msg = "apparently this method should not be called during this test";
		Assert.fail(msg);
        throw new RuntimeException(msg);
    }

    String lastAuthToken;
    UserLogin lastAuthLogin;
    String lastAuthUser;
    String lastAuthPassword;

    /**
     * Accepts only the exact token issued by the last successful login; with no stored token,
     * every string, including the empty anonymous one, maps to no user.
     */
    public UserLogin checkAuth(String authString) throws DbException {
        if (lastAuthToken == null) {
            return null;
        }

        if (authString.equals(lastAuthToken)) {
            return lastAuthLogin;
        }

        return null;
    }

    @Override
    public UserLogin getUser()
    {
       return null;
    }

    /**
     * Clears earlier state first, so a failed attempt also revokes a previous token, and the
     * credentials are stored either way. Only testuser with t3stpass succeeds, producing a
     * remember-me cookie seeded with a random long whose encoded token becomes the auth string.
     */
    public LoginResult login(String username, String password) throws DbException {
        clearAuthInfo();

        lastAuthUser = username;
        lastAuthPassword = password;
        if ("testuser".equals(username) && "t3stpass".equals(password)) {

            String rnd = "" + new Random().nextLong();

            LoginCookie cookie = LoginCookie.createRememberMeCookie(new FecruUser(username), rnd);
            cookie.setLoginId(100);

            lastAuthLogin = UserTestHelper.createPrincipal(username);
            lastAuthToken = cookie.getLoginCookieToken().encode();

            return LoginResult.token(lastAuthToken);
        } else {
            return LoginResult.error("authentication failed");
        }
    }

    /**
     * Ignores which user is passed and drops all stored auth state.
     */
    public void logout(UserLogin user) throws DbException {
        clearAuthInfo();
    }

    private void clearAuthInfo() {
        lastAuthToken = null;
        lastAuthLogin = null;
        lastAuthUser = null;
        lastAuthPassword = null;
    }
}
