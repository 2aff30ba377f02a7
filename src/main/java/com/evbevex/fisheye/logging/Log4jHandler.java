/*
 * Bridges java.util.logging to log4j. Each published LogRecord has its level translated through
 * the static levelMap table. It is then written, with its throwable if it has one, to the log4j
 * Logger given at construction.
 */
package com.evbevex.fisheye.logging;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import org.apache.log4j.Logger;

public class Log4jHandler extends Handler {
    private Logger log4JLogger;
    /**
     * Public, static and mutable, so it is shared by every handler. Lookups use Level equality, so
     * levels not listed below, such as ALL and OFF, get no entry and fall to the ERROR default in
     * publish.
     */
    public static Map levelMap = new LinkedHashMap(); // maps java levels to log4j levels
    static {
        levelMap.put(Level.FINEST,  org.apache.log4j.Level.DEBUG);
        levelMap.put(Level.FINER,   org.apache.log4j.Level.DEBUG);
        levelMap.put(Level.FINE,    org.apache.log4j.Level.DEBUG);
        levelMap.put(Level.CONFIG,  org.apache.log4j.Level.DEBUG);
        levelMap.put(Level.INFO,    org.apache.log4j.Level.INFO);
        levelMap.put(Level.WARNING, org.apache.log4j.Level.WARN);
        levelMap.put(Level.SEVERE,  org.apache.log4j.Level.ERROR);
    }

    public Log4jHandler(Logger log4jlog) {
        log4JLogger = log4jlog;
    }

    /**
     * The handler holds no buffer or resource of its own, so close and flush have nothing to
     * release.
     */
    public void close() throws SecurityException {
    }

    public void flush() {
    }

    public void publish(LogRecord javaLogRecord) {
        org.apache.log4j.Level l = (org.apache.log4j.Level) levelMap.get(javaLogRecord.getLevel());
        if(l==null){
            l=org.apache.log4j.Level.ERROR; // levels without a mapping are logged as errors
        }
        // The three-argument log is used only when a throwable is attached, so that its stack
        // trace reaches log4j.
        if(javaLogRecord.getThrown()!=null){
            log4JLogger.log(l, javaLogRecord.getMessage(), javaLogRecord.getThrown());
        }else {
            log4JLogger.log(l, javaLogRecord.getMessage());
        }
    }
}
