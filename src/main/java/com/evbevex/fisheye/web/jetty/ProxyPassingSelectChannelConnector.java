package com.evbevex.fisheye.web.jetty;

import java.io.IOException;

import org.mortbay.io.EndPoint;
import org.mortbay.jetty.Request;
import org.mortbay.jetty.nio.SelectChannelConnector;

/**
 * An HTTP connector behind a reverse proxy: requests report the proxy's scheme, host and port
 * (those configured; -1 or null leaves the request's own).
 */
public class ProxyPassingSelectChannelConnector extends SelectChannelConnector {
    private final String mScheme;
    private final String mHost;
    private final int mPort;

    public ProxyPassingSelectChannelConnector(String scheme, String host, int port) {
        mScheme = scheme;
        mHost = host;
        mPort = port;
    }

    public void customize(EndPoint endpoint, Request request) throws IOException {
        // The default customization runs first so that the configured values replace what it set;
        // a null scheme or host, or port -1, keeps the request's own.
        super.customize(endpoint, request);
        if (mScheme != null) {
            request.setScheme(mScheme);
        }
        if (mHost != null) {
            request.setServerName(mHost);
        }
        if (mPort != -1) {
            request.setServerPort(mPort);
        }
    }
}
