/*
 * A CXF Log4jLogger that attaches a Log4jHandler, so its records are also written to Logs.CXF_LOG.
 */
package com.evbevex.fisheye.logging;

import org.apache.cxf.common.logging.Log4jLogger;

public class CxfLog4jLogger extends Log4jLogger {

    public CxfLog4jLogger(String name, String resourceBundleName) {
        super(name, resourceBundleName);
        addHandler(new Log4jHandler(Logs.CXF_LOG));
    }
}
