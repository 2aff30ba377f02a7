/*
 * Base for the API's response writers: a subclass turns the request into a command name and typed
 * parameters, then renders results through format-neutral calls such as openStruct0,
 * writeTextAttribute and openArrayMember. A handler is bound to a Context by setup, parses with
 * parseCommand and the get*Param methods, and writes between startResponse and endResponse. Output
 * collects in an in-memory buffer until endResponse copies it to the servlet response; sendError
 * throws that buffer away and writes an error straight to the response instead. Per-request state
 * lives in context, out and buffer, so one instance serves one request.
 */
package com.evbevex.fisheye.api;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.LicensePolicyException;
import com.evbevex.fisheye.io.OutputStreamBuffer;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.user.LoginCookie;
import com.evbevex.fisheye.user.LoginCookieToken;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.web.tags.ExpressionUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class BaseApiHandler {
    public static final String XML_UTF8 = "text/xml; charset=UTF-8";

    /**
     * Adapts one servlet request/response pair to Context; user and login work goes to the
     * UserManager fetched from AppConfig on each call.
     */
    public static class HttpContext implements Context {
        private final HttpServletRequest req;
        private final HttpServletResponse resp;
        // cached so repeated calls don't fetch the user again.
        private UserLogin currentUser;

        public HttpContext(HttpServletRequest req, HttpServletResponse resp) {
            this.req = req;
            this.resp = resp;
        }

        public PrintWriter getWriter() throws IOException {
            return resp.getWriter();
        }

        public void setContentType(String contentType) {
            resp.setContentType(contentType);
        }

        public String getPathInfo() {
            return req.getPathInfo();
        }

        public String getParameter(String name) {
            return req.getParameter(name);
        }

        public BufferedReader getReader() throws IOException {
            return req.getReader();
        }

        public UserLogin getUser() {
            // Only a non-null user is cached; when the manager finds no user, every later call
            // asks it again.
            if (currentUser == null) {
                currentUser = AppConfig.getsConfig().getUserManager().getCurrentUser(req);
            }
            return currentUser;
        }

        public UserLogin checkAuth(String authString) throws DbException {
            UserManager um = AppConfig.getsConfig().getUserManager();
            LoginCookieToken c = LoginCookieToken.decode(authString);
            return um.login(req, resp, c);
        }

        public LoginCookie login(String username, String password) throws DbException, LicensePolicyException {
            UserManager um = AppConfig.getsConfig().getUserManager();
            UserLogin user = um.login(req, resp, username, password, false);
            // When the manager returns no user, no cookie is prepared and the caller gets null.
            if (user == null) return null;
            LoginCookie lc = um.preCookUrl(req, "/api/", true);
            return lc;

        }

        public void logout(UserLogin user) throws DbException {
            UserManager um = AppConfig.getsConfig().getUserManager();
            um.logout(req, resp);
        }
    }


    public interface Context {
        PrintWriter getWriter() throws IOException;

        void setContentType(String contentType);

        String getPathInfo();

        String getParameter(String name);

        BufferedReader getReader() throws IOException;

        UserLogin getUser();

        UserLogin checkAuth(String authString) throws DbException;

        LoginCookie login(String username, String password) throws DbException, LicensePolicyException;

        void logout(UserLogin user) throws DbException;
    }

    protected Context context;
    /**
     * The get*Param methods append parameter problems here and return null instead of throwing, so
     * callers check getErrors after parsing.
     */
    protected final List mErrorMessages = new LinkedList();
    /**
     * Null until startResponse or sendError; every write method prints here, so output calls must
     * come after one of them.
     */
    protected PrintWriter out;
    /**
     * Holds the response body between startResponse and endResponse; null otherwise, which tells
     * sendError there is nothing to discard.
     */
    private OutputStreamBuffer buffer;

    public void setup(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        setup(new HttpContext(req, resp));
    }

    public void setup(Context context) throws IOException {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public List getErrors() {
        return mErrorMessages;
    }

    public void addError(String msg) {
        mErrorMessages.add(msg);
    }

    public void addErrors(List errors) {
        mErrorMessages.addAll(errors);
    }

    public void startResponse() throws IOException {
        // We buffer the output so that, if an error occurs part way through, the partial
        // response can be discarded and a proper error response sent instead.
        buffer = new OutputStreamBuffer();
        out = new PrintWriter(new OutputStreamWriter(buffer, "UTF8"));
        openResponse();
    }


    public void endResponse() throws IOException {
        // The closing wrapper goes into the buffer first; closing out then flushes the writer's
        // pending characters into the buffer, without which the tail of the body could be lost.
        closeResponse();
        out.close();
        // Content type is set before the response writer is obtained, because the servlet API
        // applies a charset from setContentType only if getWriter has not yet been called.
        context.setContentType(XML_UTF8);
        Writer wout = context.getWriter();
        // The buffer is given the response writer and the charset it was written in; clearing the
        // field afterwards lets a later sendError skip the discard.
        buffer.closeAndStream(wout, "UTF8");
        wout.close();
        buffer.dispose();
        buffer = null;
    }

    public void sendError(String msg) throws IOException {
        // A started response is dropped so the client gets only the error, not half a result
        // followed by an error.
        if (buffer != null) {
            buffer.dispose();
            buffer = null;
        }

        context.setContentType(XML_UTF8);
        // The error bypasses buffering and the openResponse wrapper, going straight to the
        // response writer, so writeError must produce a complete body by itself.
        out = context.getWriter();

        writeError(msg);
    }

    public abstract String parseCommand() throws IOException;

    public abstract String getStringParam(int pos, String name);

    public abstract Long getDateParam(int pos, String name);

    public abstract Long getLongParam(int pos, String name);

    protected abstract void openResponse();

    protected abstract void closeResponse();

    protected abstract void writeError(String msg) throws IOException;


    // array processing.
    public abstract void openArrayValue();

    public abstract void closeArrayValue();

    public abstract void openArrayMember(String name);

    public abstract void closeArrayMember(String name);

    public abstract void openArray();

    public abstract void closeArray();

    // structs
    public abstract void openStruct0(String name);

    /**
     * Struct calls follow a protocol: openStruct0(name), then attribute writes, then either
     * openStruct1 with members and closeStruct(name), or closeStruct0(name) alone for a struct
     * without members.
     */
    public abstract void openStruct1();

    public abstract void closeStruct0(String name);

    public abstract void closeStruct(String name);

    // attributes
    public abstract void writeBooleanAttribute(String name, boolean value) throws IOException;

    public abstract void writeDateAttribute(String name, long value) throws IOException;

    public abstract void writeDateMember(String name, long value) throws IOException;

    public abstract void writeTextAttribute(String name, String value) throws IOException;

    public abstract void writeTextMember(String name, String value) throws IOException;

    public abstract void writeTextValue(String value) throws IOException;

    public abstract void writeBooleanValue(boolean value) throws IOException;

    public abstract void writeIntAttribute(String name, int value) throws IOException;

    public abstract void writeIntMember(String name, int value) throws IOException;

    // helpers

    protected static void xmlEscape(PrintWriter out, String msg) throws IOException {
        ExpressionUtil.escapeString(msg, out);
    }

    public void writeTextArrayMember(String name, String[] values) throws IOException {
        openArrayMember(name);
        for (String s : values) {
            writeTextValue(s);
        }
        closeArrayMember(name);
    }

    public void writeTextMapMember(String name, String entryName, Map[] values) throws IOException {
        openArrayMember(name);
        // Each map becomes a nested array member named entryName with one text member per entry;
        // keys and values must be Strings or the casts throw ClassCastException, and entries
        // follow the map's own iteration order.
        for (Map m : values) {
            openArrayMember(entryName);
            for (Object o : m.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                writeTextMember((String) e.getKey(), ((String) e.getValue()));

            }

            closeArrayMember(entryName);
        }
        closeArrayMember(name);
    }

}
