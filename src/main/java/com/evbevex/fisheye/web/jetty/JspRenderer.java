package com.evbevex.fisheye.web.jetty;

import org.mortbay.jetty.LocalConnector;
import org.mortbay.jetty.webapp.WebAppContext;

/**
 * Renders the web application's JSPs in-process, through the server's local connector.
 */
public class JspRenderer {
    private final WebAppContext mWebapp;
    private final LocalConnector mConnector;

    /**
     * Holds the webapp and the local connector it renders through; neither is checked for null
     * here.
     */
    public JspRenderer(WebAppContext webapp, LocalConnector connector) {
        mWebapp = webapp;
        mConnector = connector;
    }
}
