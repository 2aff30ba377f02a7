/*
 * Shared startup helpers for the control commands. One strips recognised global options from the
 * argument list and applies them to static AppConfig and logging settings. The other resets log4j
 * and reconfigures it from a client or server XML file found in the instance directory or
 * application home. Both act on static state, so their effects last for the rest of the process.
 */
package com.evbevex.fisheye.ctl;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.logging.SubstitutingDOMConfigurator;

import java.io.File;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.LogManager;

public class BaseCommand {
    private static final String SERVER_LOG4J_XML = "log4j.xml";
    private static final String CLIENT_LOG4J_XML = "log4j-client.xml";
    public static final int EXIT_FAILURE = 1;

    /**
     * looks for common command line arguments and handles them appropriately
     * @param argList the arguments; handled ones are removed
     * @param err where to report problems
     * @return false if the given config file could not be read
     */
    static boolean handleCommonArguments(List<String> argList, PrintStream err) {
        // Removing through the iterator keeps the loop valid while consumed options and their
        // values are dropped from argList; unrecognised arguments stay for the caller.
        Iterator argIterator = argList.iterator();
        while (argIterator.hasNext()) {
            String s = (String) argIterator.next();
            // The hasNext check means a trailing --config with no value is not consumed and stays
            // in the list.
            if (s.equals("--config") && argIterator.hasNext()) {
                argIterator.remove();
                // Made absolute so both the error message and AppConfig receive a full path.
                File cfgFile = new File((String) argIterator.next()).getAbsoluteFile();
                argIterator.remove();
                if (cfgFile.isFile()) {
                    AppConfig.setConfigurationFile(cfgFile);
                } else {
                    err.println("Could not read config file " + cfgFile.getAbsolutePath());
                    // Returns at once, so any later arguments are left unprocessed.
                    return false;
                }
            } else if (s.equals("--Xno-slurp")) {
                argIterator.remove();
                AppConfig.noSlurp = true;
            } else if (s.equals("--Xdisable-content-indexing")) {
                argIterator.remove();
                AppConfig.Hacks.DISABLE_CONTENT_INDEXING = true;
            } else if (s.equals("--Xdisable-dirtree-empty-checks")) {
                argIterator.remove();
                AppConfig.Hacks.DISABLE_DIRTREE_EMPTY_CHECKS = true;
            } else if (s.equals("--Xtab-width") && argIterator.hasNext()) {
                argIterator.remove();
                String tw = (String) argIterator.next();
                argIterator.remove();
                // A non-numeric value makes parseInt throw NumberFormatException out of this
                // method.
                AppConfig.DEFAULT_TAB_WIDTH = Integer.parseInt(tw);
            } else if ("--quiet".equals(s)) {
                argIterator.remove();
                Logs.setupQuietMode();
            }
            // A separate if rather than part of the else chain, but no earlier branch matches
            // these strings, so each argument is still removed at most once.
            if ("--debug".equals(s) || "--debug-perf".equals(s)) {
                argIterator.remove();
                Logs.setupDebugMode();
            }
        }
        return true;
    }

    /**
     * Performs log4j app initialization. Looks for the log configuration file in the instance directory,
     * then in the application home, and configures a SubstitutingDOMConfigurator with it.
     *
     * @param isClient whether the configuration is client or server
     */
    static void setupLogging(boolean isClient) {
        // Cleared first so no earlier log4j setup stays active while the log directory is
        // prepared.
        LogManager.resetConfiguration();
        Logs.init();
        File logDir = AppConfig.getLogDir();
        if (!logDir.isDirectory()) {
            logDir.mkdirs();
        }
        // Checked again because mkdirs can fail; the failure is only logged and setup continues.
        if (!logDir.isDirectory()) {
            Logs.APP_LOG.warn("could not create logs directory: " + logDir.getAbsolutePath());
        }

        File logCfgFile;
        String log4jFilename = isClient ? CLIENT_LOG4J_XML : SERVER_LOG4J_XML;
        File logCfgFile1 = new File(AppConfig.getInstanceDir(), log4jFilename);
        File logCfgFile2 = new File(AppConfig.getAppHome(), log4jFilename);
        // The instance directory takes precedence: if both directories hold log4j.xml, the
        // instance copy is used.
        if (logCfgFile1.isFile()) {
            logCfgFile = logCfgFile1;
        } else if (logCfgFile2.isFile()) {
            logCfgFile = logCfgFile2;
        } else{
            Logs.APP_LOG.warn("Could not find log configuration file, tried " + logCfgFile1 + " and " + logCfgFile2);
            // With no file found, logging stays as Logs.init left it.
            return;
        }

        // Reset a second time so whatever Logs.init installed is replaced by the file's
        // configuration.
        LogManager.resetConfiguration();
        Properties props = new Properties();
        props.setProperty("fisheye.home", AppConfig.getAppHome().getAbsolutePath());
        props.setProperty("fisheye.inst", AppConfig.getInstanceDir().getAbsolutePath());
        SubstitutingDOMConfigurator cfg = new SubstitutingDOMConfigurator(props);
        cfg.doConfigure(logCfgFile.getAbsolutePath(), LogManager.getLoggerRepository());
    }

}
