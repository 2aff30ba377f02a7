/*
 * Checks a log4j layout that renders each logging event as one HTML paragraph styled by the
 * event's level, and writes nothing when the thread's NDC does not equal the context given to the
 * layout. In setUp each test attaches a WriterAppender that writes into a fresh StringWriter. The
 * test then sets a layout, pushes an NDC value, logs once and compares the writer's entire
 * contents. tearDown detaches the appender again.
 */
package com.evbevex.fisheye.web.admin.actions;

import java.io.StringWriter;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.NDC;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public final class HtmlTesterLayoutTest {

    private final Logger logger = Logger.getLogger(getClass());

    /**
     * The tags let the tests see whether the layout passes markup through unchanged or escapes it.
     */
    private static final String MESSAGE = "<strong>test log message</strong>";
    private StringWriter writer;
    private WriterAppender appender;

    @Before
    public void setUp() throws Exception {
        // NDC is a per-thread stack and the tests push without popping, so clearing it here keeps
        // each test from starting with a context left behind by an earlier one.
        NDC.clear();
        writer = new StringWriter();
        appender = new WriterAppender();
        // The ALL threshold lets both INFO and ERROR events reach the layout, and immediate flush
        // makes the text visible in writer.toString() right after the logging call.
        appender.setThreshold(Level.ALL);
        appender.setImmediateFlush(true);
        appender.setWriter(writer);
        logger.addAppender(appender);
    }

    private void setupLayout(Layout layout) {
        this.appender.setLayout(layout);
    }

    @After
    public void tearDown() throws Exception {
        // Logger.getLogger returns the same shared logger for this class name on every test
        // instance, so an appender left attached would keep writing into an earlier test's writer.
        logger.removeAppender(appender);
    }

    @Test
    public void testFormatDefaultStyle() {
        final String ndc = "context";
        setupLayout(new HtmlTesterLayout(ndc));
        NDC.push(ndc);
        logger.info(MESSAGE);
        // The expected text has no trailing newline and an unescaped message, because the
        // single-argument constructor falls back to the default style map.
        Assert.assertEquals("<p style=\"" + HtmlTesterLayout.getDefaultStyle().get(Level.INFO) + "\">" + MESSAGE + "</p>", writer.toString());
    }

    @Test
    public void testFormatCustomStyle() {
        final String ndc = "context";
        final String style = "color: red;";
        final Map<Level, String> styles = Collections.singletonMap(Level.INFO, style);
        setupLayout(new HtmlTesterLayout(styles, ndc));
        NDC.push(ndc);
        logger.info(MESSAGE);
        Assert.assertEquals("<p style=\"" + style + "\">" + MESSAGE + "</p>", writer.toString());
    }

    @Test
    public void testFormatError() {
        final String ndc = "context";
        final String style = "color: red;";
        final Map<Level, String> styles = Collections.singletonMap(Level.ERROR, style);
        setupLayout(new HtmlTesterLayout(styles, ndc));
        NDC.push(ndc);
        final Throwable error = new RuntimeException("error");
        logger.error(MESSAGE, error);
        // Because matches() must cover the whole output, the text must end in "</p>" and may hold
        // zero to five "<br/>at Class.method(File.java:N)" or "Native Method" frames after the
        // exception message.
        final String expected = "<p style=\"" + style + "\">" + MESSAGE + "<br/>" + error.getMessage() + "(<br/>at [a-zA-Z0-9\\.\\_]+\\((Native Method|[a-zA-Z0-9\\$]+\\.java:[0-9]+)\\)){0,5}</p>";
        final String actual = writer.toString();
        Assert.assertTrue(new StringBuilder().append("\nexpected: ").append(expected).append("\n").append("actual:   ").append(actual).toString(), actual.matches(expected));
    }

    @Test
    public void testFormatWithHTMLEscape() {
        final String ndc = "context";
        final String style = "color: red;";
        final Map<Level, String> styles = Collections.singletonMap(Level.INFO, style);
        // The third argument turns on escaping, so the expected message is run through escapeHtml4
        // and "<strong>" appears as an entity.
        setupLayout(new HtmlTesterLayout(styles, ndc, true));
        NDC.push(ndc);
        logger.info(MESSAGE);
        Assert.assertEquals("<p style=\"" + style + "\">" + StringEscapeUtils.escapeHtml4(MESSAGE) + "</p>", writer.toString());
    }

    @Test
    public void testFormatNullContext() throws Exception {
        setupLayout(new HtmlTesterLayout("context"));
        // A null context does not equal "context", so the event is dropped and the writer stays
        // empty.
        NDC.push(null);
        logger.info("testinfo");
        Assert.assertEquals("", writer.toString());
    }

    @Test
    public void testFormatDifferentContext() throws Exception {
        setupLayout(new HtmlTesterLayout("oldcontext"));
        NDC.push("newcontext");
        logger.info("testinfo");
        Assert.assertEquals("", writer.toString());
    }
}
