/*
 * Checks that LoggersState records the changes it makes to log4j loggers and undoes them on
 * restore. addAppenders attaches an appender, setLevel changes a level, and restore detaches the
 * appenders and brings back the level each logger had before its first setLevel. tearDown calls
 * restore after every test, because log4j loggers are global and shared across tests.
 */
package com.evbevex.fisheye.logging;

import com.atlassian.fecru.util.CapturingLog4jAppender;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.hamcrest.Matcher;
import org.junit.After;
import org.junit.Test;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.emptyIterable;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertThat;

/**
 * Some tests to verify LoggersState works as expected.
 */
public class LoggersStateTest {
    private final CapturingLog4jAppender capturingAppender = new CapturingLog4jAppender();
    private final LoggersState loggersState = new LoggersState();

    @After
    public void tearDown() throws Exception {
        // Undoes whatever the test changed, including when its assertion fails.
        loggersState.restore();
    }

    @Test
    public void testAppenderAttachedAfterAddAppender() throws Exception {
        final Logger log = Logger.getLogger("test1");
        loggersState.addAppenders(log, capturingAppender);

        // The message must reach the capturing appender through the logger's appender list.
        log.error("test message");

        assertThat(capturingAppender.getEvents(), contains(matchMessage(is("test message"))));
    }

    @Test
    public void testAppenderDetachedAfterRestore() throws Exception {
        final Logger log = Logger.getLogger("test2");
        loggersState.addAppenders(log, capturingAppender);

        loggersState.restore();

        log.error("test message");

        // The appender was detached before logging, so nothing should be captured.
        assertThat(capturingAppender.getEvents(), emptyIterable());
    }

    @Test
    public void testLevelIsSet() throws Exception {
        final Logger log = Logger.getLogger("test3");
        loggersState.addAppenders(log, capturingAppender);

        // At INFO the following debug call is dropped, so only the message logged at DEBUG may be
        // captured.
        loggersState.setLevel(log, Level.INFO);
        log.debug("debug message at INFO");

        loggersState.setLevel(log, Level.DEBUG);
        log.debug("debug message at DEBUG");

        assertThat(capturingAppender.getEvents(), contains(matchMessage(is("debug message at DEBUG"))));
    }

    @Test
    public void testLevelIsRestored() throws Exception {
        // Same logger name as testLevelIsSet, so this relies on tearDown having restored that
        // logger.
        final Logger log = Logger.getLogger("test3");
        log.setLevel(Level.ERROR);

        loggersState.setLevel(log, Level.INFO);
        // Two changes in a row: restore must return ERROR, the level from before the first change,
        // not INFO from the intermediate one.
        loggersState.setLevel(log, Level.DEBUG);

        loggersState.restore();

        assertThat(log, hasProperty("level", is(Level.ERROR)));
    }

    private Matcher<LoggingEvent> matchMessage(final Matcher<String> messageMatcher) {
        // hasProperty reads the event's getMessage bean property.
        return hasProperty("message", messageMatcher);
    }
}
