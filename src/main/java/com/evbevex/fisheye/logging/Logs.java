package com.evbevex.fisheye.logging;

import java.io.Writer;
import java.util.Enumeration;
import java.util.Map;

import org.apache.log4j.Appender;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.RootLogger;

/**
 * The program's named loggers, and the set-up of logging before and around the log4j.xml
 * configuration. The names below are the ones log4j.xml configures.
 */
public class Logs {
    public static final Logger APP_LOG = Logger.getLogger("fisheye.app");
    public static final Logger PERF_LOG = Logger.getLogger("fisheye.perf");
    /** Messages for the person watching the console (start-up, initial scans). */
    public static final Logger CONSOLE = Logger.getLogger("fisheye.console");
    public static final Logger SVNKIT_LOG = Logger.getLogger("fisheye.svnkit");
    public static final Logger CXF_LOG = Logger.getLogger("fisheye.cxf");
    public static final Logger MAIL_LOG = Logger.getLogger("fisheye.mail");
    /**
     * The only logger outside the "fisheye" tree, so settings for "fisheye" do not reach it.
     */
    public static final Logger CRUC_NTF_LOG = Logger.getLogger("crucible.notifications");

    private static final String CONSOLE_PATTERN = "%d{ISO8601} %-5p - %m%n";
    private static final String TEST_PATTERN = "%d{HH:mm:ss,SSS} %-5p - %m%n";

    private static boolean sQuiet = false;
    private static boolean sDebug = false;

    public static class Warnings {
        public static boolean warnOnDupicatesInAttic = true;
        public static boolean warnOnDupicatesInAtticJustOnce = true;
    }

    public static Logger loggerFor(Class c) {
        return Logger.getLogger(c);
    }

    /**
     * Logging to the console only, for use until (or unless) a log4j.xml is read.
     */
    public static void init() {
        Logger root = Logger.getRootLogger();
        root.setLevel(Level.INFO);
        // Each call adds one more console appender to the root logger.
        root.addAppender(new ConsoleAppender(new PatternLayout(CONSOLE_PATTERN)));
        // Modes set before init take effect on its appender here.
        applyModes();
    }

    /**
     * Only warnings and errors reach the console (--quiet).
     */
    public static void setupQuietMode() {
        sQuiet = true;
        applyModes();
    }

    /**
     * Debug output from the application and performance logs, on the console too (--debug).
     */
    public static void setupDebugMode() {
        sDebug = true;
        applyModes();
    }

    /**
     * Re-applies the quiet and debug modes; called after each (re)configuration, since a
     * log4j.xml sets the levels it names.
     */
    static void applyModes() {
        // Debug is applied before quiet, so with both the console stops at WARN while the loggers
        // still pass debug events to other appenders.
        if (sDebug) {
            APP_LOG.setLevel(Level.DEBUG);
            PERF_LOG.setLevel(Level.DEBUG);
            setConsoleLevel(Level.DEBUG);
        }
        if (sQuiet) {
            setConsoleLevel(Level.WARN);
        }
    }

    /**
     * Sets the threshold of the console appenders of the root logger and the named loggers.
     */
    public static void setConsoleLevel(Level level) {
        // Only console appenders attached directly to these loggers change; other appenders keep
        // their thresholds.
        Logger[] loggers = {Logger.getRootLogger(), APP_LOG, PERF_LOG, CONSOLE};
        for (Logger logger : loggers) {
            for (Enumeration e = logger.getAllAppenders(); e.hasMoreElements();) {
                Object appender = e.nextElement();
                if (appender instanceof ConsoleAppender) {
                    ((ConsoleAppender) appender).setThreshold(level);
                }
            }
        }
    }

    /**
     * A logger of its own, outside the named loggers' tree, enabled for all levels: appenders
     * added to it see everything, and what APP_LOG is enabled for also goes to APP_LOG's output.
     */
    public static Logger makeAnonymousLogger() {
        // A hierarchy of its own, so the log4j.xml levels and appenders do not apply; its root
        // passes every level from DEBUG up.
        Hierarchy hierarchy = new Hierarchy(new RootLogger(Level.DEBUG));
        hierarchy.getRootLogger().addAppender(new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                // Events go on only at levels APP_LOG is enabled for, to APP_LOG's appenders and,
                // by log4j additivity, those of its ancestors.
                if (APP_LOG.isEnabledFor(event.getLevel())) {
                    APP_LOG.callAppenders(event);
                }
            }

            public void close() {
            }

            // It passes events on unformatted, so it needs no layout.
            public boolean requiresLayout() {
                return false;
            }
        });
        return hierarchy.getLogger("anonymous");
    }

    /**
     * An appender writing to out the events logged under the nested diagnostic context ndc, so
     * that one request's log lines can be shown to its user.
     *
     * @param props no caller passes entries; may be null
     */
    public static Appender makeTestAppender(Writer out, final String ndc, Map props) {
        WriterAppender appender = new WriterAppender(new PatternLayout(TEST_PATTERN), out);
        // Each event reaches out as soon as it is logged.
        appender.setImmediateFlush(true);
        appender.addFilter(new Filter() {
            public int decide(LoggingEvent event) {
                String n = event.getNDC();
                // Matches ndc and contexts pushed under it, which log4j joins with a space: "r1"
                // matches "r1 x" but not "r10". NEUTRAL leaves the rest to the threshold.
                return n != null && (n.equals(ndc) || n.startsWith(ndc + " ")) ? NEUTRAL : DENY;
            }
        });
        return appender;
    }
}
