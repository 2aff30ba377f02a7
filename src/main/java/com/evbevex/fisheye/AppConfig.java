package com.evbevex.fisheye;

import com.evbevex.crucible.fisheye.CrucibleBridgeImplementation;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.crucible.CrucibleBridge;
import com.evbevex.fisheye.ctl.ShutdownService;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.web.WebServer;
import com.evbevex.obfuscate.idbk4ui8v._AndOrSpace;
import com.evbevex.obfuscate.idbk4ui8v._Cu;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.io.File;

import org.apache.velocity.app.Velocity;

/**
 * Application config lookups and cross-cutting configs
 */
public class AppConfig {
    private static File configurationFile;
    private static File sAppHome;
    private static File sInstanceHome;

    //lazy singleton -- loaded on first request.
    private static class RootConfigLazySingleton {
        /**
         * Held in a nested class so the RootConfig is built only when getsConfig is first called,
         * not when AppConfig loads.
         */
        static RootConfig sConfig = new RootConfig();

    }

    private static WebServer webServer;
    private static ShutdownService shutdown;

    public static final long START_TIME; // set in the static block below

    private static long lastModified;

    static {
        // initialise the graphics environment up front so image rendering problems are logged early
        try{
            // Touching the toolkit here surfaces headless or graphics failures once at startup;
            // Throwable is caught so a missing graphics stack never stops class loading.
            Toolkit.getDefaultToolkit();
            GraphicsEnvironment.getLocalGraphicsEnvironment();
        } catch (Throwable t) {
            Logs.APP_LOG.warn("Problem initing graphics environment, images may not render", t);
        }
        Velocity.setProperty("runtime.log.logsystem.class", "org.apache.velocity.runtime.log.NullLogSystem");
        _Cu.setPoolSize(0);
        _AndOrSpace.enableCommonSubexpressionCache(false);
        // The bridge is created only in Crucible mode; otherwise getCrucibleBridge returns null
        // and callers must check.
        if (FisheyeVersionInfo.CRUCIBLE_MODE) {
            crucibleBridge = new CrucibleBridgeImplementation();
        }

        // lastModified starts equal to START_TIME, so it is never earlier than startup until
        // updateLastModified moves it forward.
        START_TIME = System.currentTimeMillis();
        lastModified = START_TIME;
    }

    private static boolean testMode = false;
    
    /**
     * Global switches read directly by other code; setting them affects all repositories at once.
     */
    public static class Hacks {
        public static boolean DISABLE_DIRTREE_EMPTY_CHECKS = false;
        public static boolean DISABLE_CONTENT_INDEXING = false;
    }

    public static int DEFAULT_TAB_WIDTH = 8;
    public static boolean noSlurp = false;

    /**
     * Width in pixels of small chart images
     */
    public static final int MINICHART_WIDTH = 300;
    /**
     * Height in pixels of small chart images
     */
    public static final int MINICHART_HEIGHT = 220;

    public static final int BIGCHART_WIDTH = 700;
    public static final int BIGCHART_HEIGHT = 400;

    public static void setTestMode() {
        testMode = true;
    }

    public static boolean isTestMode() {
        return testMode;
    }

    public static RootConfig getsConfig() {
        return RootConfigLazySingleton.sConfig;
    }

    /**
     * Replaces the shared config for every caller; calling it before getsConfig skips building the
     * default RootConfig.
     */
    public static void resetConfig(RootConfig c) {
        RootConfigLazySingleton.sConfig = c;
    }

    public static boolean isCrucible() {
        return FisheyeVersionInfo.CRUCIBLE_MODE;
    }

    public static void setWebServer(WebServer ws) {
        webServer = ws;
    }

    public static WebServer getWebServer() {
        return webServer;
    }

    public static ShutdownService getShutdown() {
        return shutdown;
    }

    public static void setShutdown(ShutdownService shutdown) {
        AppConfig.shutdown = shutdown;
    }

    public static String getProductName() {
        if (isCrucible()) {
            return "Crucible";
        } else {
            return "FishEye";
        }
    }

    private static CrucibleBridge crucibleBridge;

    public static CrucibleBridge getCrucibleBridge() {
        return crucibleBridge;
    }

    public static long getLastModified() {
        return lastModified;
    }

    public static void updateLastModified() {
        lastModified = System.currentTimeMillis();
    }

    //////////////////////////////////////////////
    //        directory layout methods          //
    //////////////////////////////////////////////

    public static File getDataDir() {
        return new File(getVarDir(), "data");
    }

    public static File getVarDir() {
        return new File(getInstanceDir(), "var");
    }    

    public static File getLogDir() {
        return new File(getVarDir(), "log");
    }

    public static File getTempDir() {
        return new File(getVarDir(), "tmp");
    }

    public static File getWebAppLocation() {
        return new File(getAppHome(), "content");
    }

    //The following 2 methods control the load locations of config files.
    // The instance directory may differ from the application installation directory.

    /**
     * Returns the absolute location of the application installation.
     */
    public static File getAppHome() {
        // Resolved once and cached, so later changes to fisheye.home have no effect unless
        // overrideAppHome is used.
        if (sAppHome == null) {
            String apphome = System.getProperty("fisheye.home");
            if (apphome != null) {
                sAppHome = new File(apphome).getAbsoluteFile();
            }
            else {
                //if fisheye.home isn't set, the CWD is used instead
                sAppHome = new File(".").getAbsoluteFile();
            }
        }
        return sAppHome;
    }

    /**
     * The location for instance specific config and data
     */
    public static File getInstanceDir() {
        if (sInstanceHome == null) {
            String instanceHome = System.getProperty("fisheye.inst");
            if (instanceHome != null) {
                // Unlike the app home this path is not made absolute, so a relative fisheye.inst
                // resolves against the current directory.
                sInstanceHome = new File(instanceHome);
            }
            else {
                // If 'fisheye.inst' is unset, assume single instance install and instance dir = app dir.
                sInstanceHome = getAppHome();
            }
        }
        return sInstanceHome;
    }

    /**
     * Passing null for either resets it so the next getter reads the system property again.
     */
    public static void overrideAppHome(File appHome, File instHome) {
        sAppHome = appHome;
        sInstanceHome = instHome;
    }


    /**
     * Returns the absolute location of the config file (config.xml) in the instance directory.
     */
    public static File getConfigurationFile() {
        // Cached after first use; if the instance dir changes later, this path still points to the
        // old location unless reset.
        if (configurationFile == null) {
            configurationFile = new File(getInstanceDir(), "config.xml").getAbsoluteFile();
        }
        return configurationFile;
    }

    public static void setConfigurationFile(File cf) {
        configurationFile = cf;
    }

}
