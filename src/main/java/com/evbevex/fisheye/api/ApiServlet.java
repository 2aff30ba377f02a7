package com.evbevex.fisheye.api;

import com.evbevex.fisheye.util.Disposer;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The remote API: /api/rest/* (the command from the path info, parameters by name) and
 * /api/xmlrpc (a posted &lt;methodCall&gt;), each call run by ApiImplementation in its own Disposer.
 */
public class ApiServlet extends HttpServlet {
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        handle(req, resp);
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        handle(req, resp);
    }

    /**
     * Any servlet path ending in /xmlrpc gets the XML-RPC handler. Every other path, including
     * /api/rest, gets the REST one.
     */
    private void handle(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        BaseApiHandler api = req.getServletPath().endsWith("/xmlrpc") ? new XmlRpcApiHandler() : new RestApiHandler();
        // Pushed before setup and popped in finally, so the push is undone on this thread even
        // when setup or the call throws.
        Disposer.pushThreadInstance();
        try {
            api.setup(req, resp);
            new ApiImplementation(api).handle();
        } finally {
            Disposer.popThreadInstance();
        }
    }
}
