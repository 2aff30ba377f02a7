package com.evbevex.fisheye.ctl;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.crucible.CrucibleBridge;
import com.evbevex.fisheye.license.LicenseException;
import com.evbevex.fisheye.logging.CxfLog4jLogger;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.web.WebServer;
import com.evbevex.fisheye.web.util.InetAddrPort;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Starts the server on the instance directory (fisheye.inst, or the app home).
 */
public class Run extends BaseCommand {

    public static void main(String[] args) {
        int status = new Run().mainImpl(args);
        // On success the web server's threads keep the process running until "stop".
        if (status != 0) {
            System.exit(status);
        }
    }

    /**
     * System properties that the libraries read when they load.
     */
    public static void setLibraryProperties() {
        // Lets AWT classes load and draw on a host without a display.
        System.setProperty("java.awt.headless", "true");
        System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.Log4JLogger");
        System.setProperty("org.apache.cxf.Logger", CxfLog4jLogger.class.getName());
        // the JSP engine compiles through Ant with the JDK's own javac
        System.setProperty("build.compiler", "modern");
    }

    public int mainImpl(String[] argArray) {
        setLibraryProperties();

        // Arrays.asList gives a fixed-size list, so it is copied into one that can shrink. Any
        // argument still left after handleCommonArguments is rejected.
        List<String> argList = new LinkedList<String>(Arrays.asList(argArray));
        if (!handleCommonArguments(argList, System.err)) {
            return EXIT_FAILURE;
        }
        if (!argList.isEmpty()) {
            System.err.println("Bad argument: " + argList.get(0));
            return EXIT_FAILURE;
        }

        setupLogging(false);

        // The lock is taken before the configuration is loaded or anything starts, so a second
        // server exits before touching the instance.
        InstanceLock lock = new InstanceLock(AppConfig.getVarDir());
        try {
            if (!lock.acquire()) {
                Logs.CONSOLE.error("Another " + AppConfig.getProductName() + " is running on the instance "
                        + AppConfig.getInstanceDir().getAbsolutePath() + " (lock " + lock.getFile() + " is held)");
                return EXIT_FAILURE;
            }
        } catch (Exception e) {
            Logs.CONSOLE.error("Could not lock the instance: " + lock.getFile(), e);
            return EXIT_FAILURE;
        }

        // From here on, any failure releases the lock so that a later start can take it.
        try {
            RootConfig root = AppConfig.getsConfig();
            root.load(AppConfig.getConfigurationFile());
            try {
                root.loadLicense();
            } catch (LicenseException e) {
                // The server still starts: pages lead to /setup and no repository is started.
                Logs.CONSOLE.warn("No valid license: " + e.getMessage());
            }
            root.start();

            CrucibleBridge bridge = AppConfig.getCrucibleBridge();
            if (bridge != null) {
                bridge.startup();
            }

            // On success the lock goes to the shutdown service and is not released in this method.
            ShutdownService shutdown = new ShutdownService(new InetAddrPort(root.getControlBind()), lock);
            shutdown.start();
            AppConfig.setShutdown(shutdown);

            WebServer ws = new WebServer();
            AppConfig.setWebServer(ws);
            shutdown.setWebServer(ws);
            ws.start();
            Logs.CONSOLE.info(AppConfig.getProductName() + " started: web server on " + ws.getDesc()
                    + ", control port " + root.getControlBind());

            // Repositories start last, after the web server and control port are up.
            root.startRepositories();
            // Returns while the server threads keep running.
            return 0;
        } catch (Throwable e) {
            Logs.CONSOLE.error("Could not start " + AppConfig.getProductName() + ": " + e.getMessage(), e);
            lock.release();
            return EXIT_FAILURE;
        }
    }
}
