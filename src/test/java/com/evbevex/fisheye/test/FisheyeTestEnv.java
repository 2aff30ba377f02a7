/*
 * Holds shared test-environment constants: the workspace and syntax directory paths, a flag taken
 * from a system property, and a block of ports offset from one base port.
 */
package com.evbevex.fisheye.test;

import com.evbevex.fisheye.logging.Logs;

import java.io.File;

import org.apache.log4j.Logger;

public class FisheyeTestEnv {
    static public final Logger log = Logs.loggerFor(FisheyeTestEnv.class);
    static public final String WORKSPACE = System.getProperty("fecru.test.workspace", ".");
    static public final File WORKSPACE_DIR = new File(WORKSPACE);
    static public final String DIST_DIR = "fecru-zip/src/main/resources/";
    static public final String DIST_SYNTAX_DIR = DIST_DIR + "syntax";

    static public final String SVN10_ENABLED = System.getProperty("svn10.enabled");

    /**
     * log is declared above BASEPORT, so it is already set when this runs during class
     * initialization. A non-numeric property is logged and falls back to 6000.
     */
    static private int getBasePort() {
        int basePort;
        try {
            basePort = Integer.parseInt(System.getProperty("fecru.test.baseport", "6000"));
        } catch (NumberFormatException ex) {
            log.error("fecru.test.baseport property isn't integer but: " + System.getProperty("fecru.test.baseport"));
            basePort = 6000;
        }
        log.info("Fecru Test base port is: " + basePort);
        return basePort;
    }

    static public final int BASEPORT = getBasePort();

    /**
     * With the default base of 6000, the ports are HTTP 6060, HTTPS 6043, SMTP 6025, control 6061
     * and P4D 6001.
     */
    static public final int HTTP_PORT = BASEPORT + 60;

    static public final int HTTPS_PORT = BASEPORT + 43;

    static public final int SMTP_PORT = BASEPORT + 25;

    static public final int CONTROL_PORT = BASEPORT + 61;

    static public final int P4D_PORT = BASEPORT + 1;
}
