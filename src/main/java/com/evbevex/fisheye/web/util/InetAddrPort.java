package com.evbevex.fisheye.web.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An address and port to bind or connect to, parsed from "host:port" or a bare "port". A missing
 * host, or 0.0.0.0, means any address: {@link #getInetAddress()} is then null and
 * {@link #getHost()} "0.0.0.0".
 */
public class InetAddrPort {

    private static final String ANY_HOST = "0.0.0.0";

    private final InetAddress mAddr;
    private final String mHost;
    private final int mPort;

    /**
     * @throws UnknownHostException if the host does not resolve
     * @throws NumberFormatException if the port is not a number
     */
    public InetAddrPort(String inetAddrPort) throws UnknownHostException {
        String spec = inetAddrPort.trim();
        String host = null;
        // The last colon splits off the port; ":8080" means any host, and a bare "8080" leaves
        // host null.
        int c = spec.lastIndexOf(':');
        if (c >= 0) {
            host = spec.substring(0, c).trim();
            spec = spec.substring(c + 1).trim();
        }
        if (host == null || host.length() == 0 || host.equals(ANY_HOST)) {
            mAddr = null;
            mHost = ANY_HOST;
        } else {
            // The name is resolved here, so one that doesn't resolve fails construction.
            mAddr = InetAddress.getByName(host);
            mHost = host;
        }
        // The port is parsed only after the host, so a bad host is reported before a bad port.
        mPort = Integer.parseInt(spec);
    }

    public InetAddress getInetAddress() {
        return mAddr;
    }

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }

    public String toString() {
        return mHost + ":" + mPort;
    }
}
