/*
 * Runs one GreenMail SMTP server for the whole test JVM and offers helpers around it. The static
 * block picks the first free port from the configured test port upward, resolves the loopback
 * address, starts the server and registers a shutdown hook to stop it. The sendEmail methods point
 * a Mailer at that host and port using the "test" login. cleanInbox empties that user's inbox on
 * the same server. The remaining helpers build MailMessageData, dump messages to stderr and
 * compare strings while ignoring line breaks.
 */
package com.evbevex.fisheye.mail;

import com.atlassian.fisheye.spi.data.MailMessageData;
import com.evbevex.fisheye.config1.SmtpType;
import com.evbevex.fisheye.test.FisheyeTestEnv;
import com.icegreen.greenmail.Managers;
import com.icegreen.greenmail.store.FolderException;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Message;
import javax.mail.MessagingException;

import org.junit.Assert;

public class MailerTestUtils {
    /**
     * HOST and PORT are set in the static block and must be ready before the GreenMail server is
     * configured with them.
     */
    public static final String HOST;
    public static final Integer PORT;
    public static final String TEST_LOGIN = "test";
    public static final String TEST_EMAIL = TEST_LOGIN + "@test.com";
    public static final String TEST_PASSWORD = TEST_LOGIN;

    private static final GreenMail greenmail;
    private static final int INITIAL_PORT = FisheyeTestEnv.SMTP_PORT;

    static {
        PORT = nextFreePort(INITIAL_PORT);
        HOST = localLoopback();
        greenmail = new GreenMail(new ServerSetup(PORT, HOST, "smtp"));
        // stop the mail server when the JVM shuts down
        Runtime.getRuntime().addShutdownHook(new Thread("greenmail-shutdown") {
            @Override
            public void run() {
                greenmail.stop();
            }
        });
        // Runs during class loading, so any first use of this class, including getGreenmailServer,
        // finds the server already started.
        greenmail.start();
    }

    /**
     * Probes a port by binding a ServerSocket, then closes it and returns the port; the finally
     * block still runs after the return. On failure it recurses with the next port, so if 3025 is
     * busy the result is 3026.
     */
    private static Integer nextFreePort(int port) {
        checkPortLegality(port);
        {
            ServerSocket temp = null;
            try {
                temp = new ServerSocket(port);
                return Integer.valueOf(port);
            } catch (IOException e) {
                System.err.println("port " + port + " in use. Trying " + (port + 1) + ".");
            } finally {
                if (temp != null) {
                    try {
                        temp.close();
                    } catch (IOException e) {
                        //no-op close
                    }
                }
            }
        }
        return nextFreePort(port + 1);
    }

    /**
     * These Java assert checks only run when assertions are enabled with -ea; they accept ports 1
     * to 65534.
     */
    private static void checkPortLegality(int port) {
        assert port > 0;
        assert port < 65535;
    }

    private static String localLoopback() {
        String loopback;
        try {
            loopback = InetAddress.getByName(null).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
            loopback = "127.0.0.1";
        }
        return loopback;
    }

    /**
     * Trims both strings and deletes all CRLF, LFCR, LF and CR sequences without replacing them,
     * so "a\r\nb", "a\nb" and "ab" all compare equal. The length is checked first, and each
     * character mismatch reports the prefix that matched so far.
     */
    public static void assertCharByCharIgnoreEOLEquals(String expected, String actual) {

        char[] expectedChars = expected.trim()
                .replaceAll("\\r\\n|\\n\\r|\\n|\\r", "").toCharArray();
        char[] actualChars = actual.trim()
                .replaceAll("\\r\\n|\\n\\r|\\n|\\r", "").toCharArray();

        Assert.assertTrue("expectedChars.length=" + expectedChars.length
                + " actualChars.length=" + actualChars.length + "\nexpected=["
                + expected + "]\nactual=[" + actual + "]",
                expectedChars.length == actualChars.length);

        StringBuilder resultBuffer = new StringBuilder();

        for (int i = 0; i < expectedChars.length; i++) {
            char expectedChar = expectedChars[i];
            char actualChar = actualChars[i];

            Assert.assertEquals("results before fail:["
                    + resultBuffer.toString() + "]", expectedChar, actualChar);
            resultBuffer.append(expectedChar);
        }
    }

    /**
     * Builds the cross product of subject lines, line separators and bodies, so 2 × 2 × 3 inputs
     * give 12 emails. Each body is subjectIdentifier + subjectLine + lineSep + body, while the
     * message subject is the subject line alone.
     */
    public static List<MailMessageData> makeEmails(boolean customSubject,
                                                   String subjectIdentifier,
                                                   String[] subjectLines,
                                                   String[] lineSeps, String[] bodies) {
        List<MailMessageData> validEmails;
        {
            validEmails = new ArrayList<MailMessageData>();
            for (String subjectLine : subjectLines) {
                for (String lineSep : lineSeps) {
                    for (String body : bodies) {
                        validEmails.add(makeEmail(
                                customSubject,
                                subjectLine,
                                subjectIdentifier + subjectLine + lineSep + body));
                    }
                }
            }
        }
        return validEmails;
    }

    /**
     * customSubject is passed straight to setAllowCustomBodyHeaders; the body is always sent as
     * UTF-8 plain text.
     */
    public static MailMessageData makeEmail(boolean customSubject, String subject, String body) {
        MailMessageData message = new MailMessageData();
        message.addRecipient(TEST_EMAIL);
        message.setSubject(subject);
        message.setBodyText("text/plain; charset=UTF-8", body);
        message.setAllowCustomBodyHeaders(customSubject);
        return message;
    }

    public static int cleanInbox() throws FolderException {
        return cleanInbox(TEST_LOGIN);
    }

    /**
     * Looks up the user through GreenMail's user manager and empties its IMAP inbox. It returns
     * the count left afterward, so the user has to have been created first, for example with
     * setUser.
     */
    public static int cleanInbox(String username) throws FolderException {
        final Managers managers = greenmail.getManagers();
        MailFolder mailFolder = managers.getImapHostManager().getInbox(
                managers.getUserManager().getUser(username));
        mailFolder.deleteAllMessages();
        return mailFolder.getMessageCount();
    }

    /**
     * Sends through a Mailer aimed at the shared server with the test credentials and returns
     * Mailer's result. The Integer port is converted to the BigInteger that SmtpType expects by
     * way of its string form.
     */
    public static boolean sendEmail(MailMessageData validEmail) {
        final SmtpType smtptype = SmtpType.Factory.newInstance();
        smtptype.setHost(HOST);
        smtptype.setPort(new BigInteger(PORT.toString()));
        smtptype.setUsername(TEST_LOGIN);
        smtptype.setPassword(TEST_PASSWORD);
        smtptype.setFrom(TEST_EMAIL);
        final Mailer mailer = new Mailer(smtptype);
        boolean sendMessage = mailer.sendMessage(validEmail);
        return sendMessage;
    }

    /**
     * Same as sendEmail except that STARTTLS is enabled on the SMTP settings.
     */
    public static boolean sendTLSEmail(MailMessageData validEmail) {
        final SmtpType smtptype = SmtpType.Factory.newInstance();
        smtptype.setHost(HOST);
        smtptype.setPort(new BigInteger(PORT.toString()));
        smtptype.setUsername(TEST_LOGIN);
        smtptype.setPassword(TEST_PASSWORD);
        smtptype.setFrom(TEST_EMAIL);
        smtptype.setStarttls(true);
        final Mailer mailer = new Mailer(smtptype);
        boolean sendMessage = mailer.sendMessage(validEmail);
        return sendMessage;
    }

    public static List<MailMessageData> makeNormalEmails(String subjectIdentifier,
                                                         String[] subjectLines, String[] lineSeps, String[] bodies) {
        return makeEmails(false, subjectIdentifier, subjectLines, lineSeps, bodies);
    }

    public static void dumpMail(MailMessageData validemail) {
        System.err.println(validemail);
    }

    public static List<MailMessageData> makeCustomSubjectEmails(String subjectIdentifier,
                                                                String[] subjectLines, String[] lineSeps, String[] bodies) {
        return makeEmails(true, subjectIdentifier, subjectLines, lineSeps, bodies);
    }

    public static void dumpMessages(Message[] messages) throws MessagingException {
        for (Message message : messages) {
            dumpMessage(message);
        }
    }

    /**
     * Prints the subject and the body as GreenMail extracts them to stderr, for debugging failed
     * comparisons.
     */
    public static void dumpMessage(Message message) throws MessagingException {
        System.err.println("subject=[" + message.getSubject() + "]");
        System.err.println("body=[" + GreenMailUtil.getBody(message) + "]");
    }

    public static GreenMail getGreenmailServer() {
        return greenmail;
    }
}
