/*
 * Checks that a rendered FreeMarker template survives sending through the mail code unchanged.
 * Each template's output starts with a "Subject:" line. The test sends the rendered text as an
 * HTML body to the shared GreenMail SMTP server and waits for the single message to arrive. It
 * then checks that the received body equals the rendered text minus the subject line and blank
 * line. It also checks that the received subject is the text after "Subject:" rather than the
 * subject set on the message.
 */
package com.evbevex.fisheye.mail;

import com.atlassian.fisheye.spi.data.MailMessageData;
import com.evbevex.fisheye.util.Disposer;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collections;

import javax.mail.Message;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public final class MailMessageTest {
    private GreenMail greenmail;
    private Configuration templateConfig;

    private static final long MAX_WAIT_TIME = 10000;
    /**
     * Uses square-bracket FreeMarker syntax. The compress directive with single_line=true joins
     * the two subject lines into one rendered line, which both assertions need.
     */
    private static final String HTML_TEMPLATE = "[#ftl]\n"
            + "[@compress single_line=true]\n"
            + "    Subject: [ Foo ] bar:/baz\n"
            + "            more subject here\n"
            + "[/@compress]\n"
            + "\n"
            + "\n"
            + "<html>\n"
            + "<body>\n"
            + "This is a test"
            + "</body>\n"
            + "</html>";
    /**
     * The trailing spaces after the subject do not matter, because assertCharByCharIgnoreEOLEquals
     * trims both strings.
     */
    private static final String TEXT_TEMPLATE = "[#ftl]\n"
            + "Subject: [ Foo ] bar:/baz  \n"
            + "\n"
            + "This is a test";

    @Before
    public void setUp() throws Exception {

        Disposer.pushThreadInstance();
        // Shared static server from MailerTestUtils; it is started once per JVM when that class is
        // first loaded.
        greenmail = MailerTestUtils.getGreenmailServer();

        templateConfig = new Configuration();
        templateConfig.setObjectWrapper(new DefaultObjectWrapper());
        templateConfig.setURLEscapingCharset("UTF-8");

    }

    @After
    public void tearDown() throws Exception {
        Disposer.popThreadInstance();
    }

    @Test
    public void testTemplatedEmailNotChangedDuringTransport()
            throws Exception {

        // These credentials match the test login, address and password that MailerTestUtils uses
        // to send mail and to find the inbox.
        greenmail.setUser("test@test.com", "test", "test");

        assertTemplatedEmailNotChangedDuringTransport(HTML_TEMPLATE);
        assertTemplatedEmailNotChangedDuringTransport(TEXT_TEMPLATE);

    }

    private void assertTemplatedEmailNotChangedDuringTransport(
            String templateContents) throws Exception {
        Template template = new Template("test", new StringReader(
                templateContents), templateConfig, "UTF-8");

        StringWriter writer = new StringWriter();

        // Neither template uses variables, so an empty data model is enough.
        template.process(Collections.emptyMap(), writer);

        // build message
        final MailMessageData message = new MailMessageData();
        message.addRecipient("test@test.com");
        String subject = "original, uncustomized subject";
        message.setSubject(subject);
        message.setBodyText("text/html; charset=UTF-8", writer.toString());

        // send email
        MailerTestUtils.cleanInbox();
        MailerTestUtils.sendEmail(message);

        boolean mailReceivedBeforeTimeout = greenmail.waitForIncomingEmail(
                MAX_WAIT_TIME, 1);

        Assert.assertTrue("No mail received after waiting "
                + MAX_WAIT_TIME + " ms", mailReceivedBeforeTimeout);

        Message[] messagesRecieved = greenmail.getReceivedMessages();

        Assert.assertEquals(1, messagesRecieved.length);

        // The regex dot does not match a newline, so this strips only the first "Subject:" line
        // plus the blank line after it before comparing the body.
        MailerTestUtils.assertCharByCharIgnoreEOLEquals(writer.toString()
                .replaceFirst("Subject:.*\\n\\n", ""), GreenMailUtil
                .getBody(messagesRecieved[0]));
        // The expected subject runs from just after "Subject:" to the first newline; the leading
        // and trailing spaces are dropped by the trim in the comparison.
        MailerTestUtils.assertCharByCharIgnoreEOLEquals(writer.toString()
                .substring("Subject:".length(),
                        writer.toString().indexOf("\n")), messagesRecieved[0]
                .getSubject());
    }

}
