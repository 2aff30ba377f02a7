/*
 * Sends mail through a GreenMail test server obtained from MailerTestUtils and checks what
 * arrives, covering plain SMTP, TLS SMTP and a leading "Subject: " line in the body. Each test
 * builds a MailMessageData, cleans the inbox, sends, waits up to MAX_WAIT_TIME for one message and
 * reads it back through the shared greenmail field. Both loop tests pair every custom subject,
 * line separator and body from the three arrays, which is 4 × 4 × 5 = 80 sends per test. With
 * custom body headers allowed, the tests expect the leading line to become the subject and to be
 * removed from the body. With them off, the tests expect subject and body to arrive unchanged.
 */
package com.atlassian.fisheye.it.mail;

import com.atlassian.fisheye.spi.data.MailMessageData;
import com.evbevex.fisheye.mail.MailerTestUtils;
import com.icegreen.greenmail.store.FolderException;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;

import javax.mail.Message;
import javax.mail.MessagingException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public final class MailerIntegrationTest
{
    /**
     * Server handle set in setUp before each test; every assertion reads received messages from
     * it.
     */
    private GreenMail greenmail;

    /**
     * Prefix put at the start of a body so that it reads as a header line; bodies are built as
     * this prefix, a subject, a blank-line separator and then the real body.
     */
    private static final String SUBJECT_IDENTIFIER = "Subject: ";
    /**
     * Timeout in milliseconds for GreenMail's waitForIncomingEmail, so each send gets up to 30
     * seconds to arrive.
     */
    private static final long MAX_WAIT_TIME = 30000;

    @Before
    public void setUp() throws Exception
    {
        greenmail = MailerTestUtils.getGreenmailServer();
        // Registers the mailbox the tests send to (address, login, password) on the server.
        greenmail.setUser("test@test.com", "test", "test");
    }

    @After
    public void tearDown() throws Exception
    {
        // Called after each test as well as before each send, so the one-message checks are not
        // meant to see mail from an earlier test.
        MailerTestUtils.cleanInbox();
    }

    @Test
    public void testSmtp() throws InterruptedException, MessagingException, FolderException
    {
        MailMessageData message = new MailMessageData();
        message.addRecipient("test@test.com");
        String subject = "sample subject";
        String body = "test body message.";
        message.setSubject(subject);
        // The first argument is the content type, so the body goes out as UTF-8 plain text.
        message.setBodyText("text/plain; charset=UTF-8", body);

        // Cleaned right before sending so that the wait for one message and the count check below
        // refer to this send only.
        MailerTestUtils.cleanInbox();
        MailerTestUtils.sendEmail(message);

        // waitForIncomingEmail returns false if the message count is not reached within the
        // timeout; the length check below then rules out extra messages.
        assertTrue("email not received: either took too long or not sent", greenmail.waitForIncomingEmail(MAX_WAIT_TIME, 1));

        Message[] messages = greenmail.getReceivedMessages();
        assertEquals(1, messages.length);
        assertEquals(subject, messages[0].getSubject());
        // The received body is trimmed before comparing, so trailing whitespace in the received
        // text does not fail the test.
        assertEquals(body, GreenMailUtil.getBody(messages[0]).trim());
    }

    @Test
    public void testTLSSmtp() throws InterruptedException, MessagingException, FolderException
    {
        MailMessageData message = new MailMessageData();
        message.addRecipient("test@test.com");

        MailerTestUtils.cleanInbox();
        // Only delivery over the TLS path is checked: the message has a recipient but no subject
        // or body, and nothing is read back.
        MailerTestUtils.sendTLSEmail(message);

        assertTrue("email not received: either took too long or not sent", greenmail.waitForIncomingEmail(MAX_WAIT_TIME, 1));
    }

    @Test
    public void testCustomSubject() throws MessagingException, FolderException, InterruptedException
    {
        for(String customSubject : CUSTOM_SUBJECTS)
        {
            for(String lineSep : LINE_SEPERATORS)
            {
                for(String body : BODIES)
                {
                    // true allows custom body headers. The test expects the first line to replace
                    // "original subject". For example, the first subject with "\n\n" and the first
                    // body must arrive with that subject and with only the body text.
                    MailMessageData toSend = MailerTestUtils.makeEmail(true, "original subject", SUBJECT_IDENTIFIER + customSubject + lineSep + body);
                    MailerTestUtils.cleanInbox();
                    MailerTestUtils.sendEmail(toSend);

                    assertTrue("email not received: either took too long or not sent",
                            greenmail.waitForIncomingEmail(MAX_WAIT_TIME, 1));
                    Message[] messages = greenmail.getReceivedMessages();
                    // Exactly one message is expected because the inbox was cleaned just before
                    // this send.
                    assertTrue(messages.length == 1);
                    Message justReceived = messages[0];
                    String receivedSubject = justReceived.getSubject();

                    assertEquals(customSubject, receivedSubject);

                    String receivedBody = GreenMailUtil.getBody(justReceived);

                    // Compared ignoring end-of-line differences, so bodies written with "\r"-only
                    // or "\n" breaks can match however the received text ends its lines.
                    MailerTestUtils.assertCharByCharIgnoreEOLEquals(body, receivedBody);
                }
            }
        }
    }

    @Test
    public void testNormalSubject() throws MessagingException, FolderException, InterruptedException
    {
        String unusedSubject = "original subject";
        for(String customSubject : CUSTOM_SUBJECTS)
        {
            for(String lineSep : LINE_SEPERATORS)
            {
                for(String body : BODIES)
                {
                    // false turns custom headers off, so the same text as in testCustomSubject
                    // must arrive whole: the subject stays "original subject" and the prefixed
                    // line stays at the top of the body.
                    MailMessageData toSend = MailerTestUtils.makeEmail(false, "original subject", SUBJECT_IDENTIFIER + customSubject + lineSep + body);
                    MailerTestUtils.cleanInbox();
                    MailerTestUtils.sendEmail(toSend);

                    assertTrue("email not received: either took too long or not sent",
                            greenmail.waitForIncomingEmail(MAX_WAIT_TIME, 1));
                    Message[] messages = greenmail.getReceivedMessages();
                    assertTrue(messages.length == 1);
                    Message justReceived = messages[0];
                    String receivedSubject = justReceived.getSubject();

                    assertEquals("original subject", receivedSubject);

                    String receivedBody = GreenMailUtil.getBody(justReceived);

                    // The expected body is the full sent text, including its header-like first
                    // line.
                    MailerTestUtils.assertCharByCharIgnoreEOLEquals(SUBJECT_IDENTIFIER + customSubject + lineSep + body, receivedBody);
                }
            }
        }
    }


    @Test
    public void testNormalSubjectWithHeaderInBody() throws MessagingException, InterruptedException, FolderException
    {
        // The header-like line sits in the middle of the body rather than at its start.
        String body = "test email body with\n" +
                "Subject: fake subject header\n" +
                "test\n" +
                "embedded";

        String subject = "original, uncustomized subject";
        MailMessageData mail = new MailMessageData();
        mail.addRecipient("test@test.com");
        mail.setBodyText("text/plain; charset=UTF-8", body);
        mail.setSubject(subject);
        // Custom body headers are switched off explicitly here, while the first two tests never
        // set this flag.
        mail.setAllowCustomBodyHeaders(false);

        MailerTestUtils.cleanInbox();
        MailerTestUtils.sendEmail(mail);
        assertTrue("email not received: either took too long or not sent",
                        greenmail.waitForIncomingEmail(MAX_WAIT_TIME, 1));

        Message[] messages = greenmail.getReceivedMessages();

        assertTrue(messages.length == 1);

        String actualSubject = messages[0].getSubject();

        // The subject is also checked with the EOL-insensitive helper, so only its characters must
        // match.
        MailerTestUtils.assertCharByCharIgnoreEOLEquals(subject, actualSubject);

        String actualbody = GreenMailUtil.getBody(messages[0]);

        MailerTestUtils.assertCharByCharIgnoreEOLEquals(body, actualbody);
    }

    /**
     * Subjects placed after the prefix; the second one itself starts with "Subject: " and ends
     * with "subject:", so a repeated prefix must survive as subject text.
     */
    private static final String[] CUSTOM_SUBJECTS = new String[]
    {
            "normal subject acbdefg the quick bornw fox jumps",
            "Subject: repeated f232- t3\'4\'%# $L\'3:$L 3:L4 subject:",
            "[Crucible] FE:/ 14071 by jdoe: CRUC-214: Fix report dates to go",
            ""
    };

    /**
     * Each entry is two line breaks, giving the empty line that ends the header line; the set
     * covers "\n", "\r"-only, "\n\r" and "\r\n" styles.
     */
    private static final String[] LINE_SEPERATORS = new String[]
    {
        "\n\n",
        "\r\r",
        "\n\r\n\r",
        "\r\n\r\n"
    };

    /**
     * Covers a single-line body, "Subject:" inside text with "\n" breaks and with "\r"-only
     * breaks, a body that itself begins with the prefix, and a multi-line HTML body. In the custom
     * test the fourth must keep its own prefixed first line, so only the line before the separator
     * may act as a header.
     */
    private static final String[] BODIES = new String[]
    {
        "Email body text 23 123095471982 hkj1 3h4lkj53k45\';1324i[]1po",
        "body that has Subject: in it, with\nlines\nlots of\nlines\ncarriage returns.",
        "body that has Subject: in it, with\nlines\nlots of\nlines\ncarriage returns.".replace('\n', '\r'),
        SUBJECT_IDENTIFIER + "body that has Subject: in it, with\nlines\nlots of\nlines\ncarriage returns.",


        // HTML commit notification body:
        "<html>\n" +
        "<body>\n" +
        "<table width=\"100%\">\n" +
        " <tr>\n" +
        "  <td><a href=\"https://code.example/fisheye/changelog/FE?cs=14071\"><strong>14071</strong></a></td>\n" +
        "  <td width=\"30%\" align=\"center\"><strong>jdoe</strong></td>\n" +
        "  <td align=\"right\">Sun, 02 March 2008, 18:51:24 -0600</td>\n" +
        " </tr>\n" +
        " <tr><td colspan=\"3\">\n" +
        "  <hr>\n" +
        "\n" +
        "  <tt><a href=\"https://code.example/browse/CRUC-214\">CRUC-214</a>: Fix report dates to go from day begin to day end on week correctly</tt>\n" +
        " <hr>\n" +
        " </td></tr>\n" +
        "\n" +
        "</table>\n" +
        "<table>\n" +
        "<tr>\n" +
        "  <td><a href=\"https://code.example/fisheye/browse/FE/branches/iteration03/src/java/com/evbevex/crucible/view/CommentReportDO.java\">branches/iteration03/src/java/com/evbevex/crucible/view/CommentReportDO.java</a></td>\n" +
        "  <td><a href=\"https://code.example/fisheye/browse/FE/branches/iteration03/src/java/com/evbevex/crucible/view/CommentReportDO.java?r=14071\">14071</a></td>\n" +
        "  <td>(+21-20)</td>\n" +
        "  <td><a href=\"https://code.example/fisheye/browse/FE/branches/iteration03/src/java/com/evbevex/crucible/view/CommentReportDO.java?r1=13900&r2=14071\">diffs</a></td>\n" +
        "\n" +
        "</tr>\n" +
        "<tr>\n" +
        "  <td><a href=\"https://code.example/fisheye/browse/FE/branches/iteration03/src/java/com/evbevex/fisheye/util/DateHelper.java\">branches/iteration03/src/java/com/evbevex/fisheye/util/DateHelper.java</a></td>\n" +
        "  <td><a href=\"https://code.example/fisheye/browse/FE/branches/iteration03/src/java/com/evbevex/fisheye/util/DateHelper.java?r=14071\">14071</a></td>\n" +
        "  <td>(+8-0)</td>\n" +
        "  <td><a href=\"https://code.example/fisheye/browse/FE/branches/iteration03/src/java/com/evbevex/fisheye/util/DateHelper.java?r1=13912&r2=14071\">diffs</a></td>\n" +
        "\n" +
        "</tr>\n" +
        "<tr>\n" +
        "  <td><a href=\"https://code.example/fisheye/browse/FE/branches/iteration03/src/java/com/evbevex/crucible/actions/chart/CommentDefectAction.java\">branches/iteration03/src/java/com/evbevex/crucible/actions/chart/CommentDefectAction.java</a></td>\n" +
        "  <td><a href=\"https://code.example/fisheye/browse/FE/branches/iteration03/src/java/com/evbevex/crucible/actions/chart/CommentDefectAction.java?r=14071\">14071</a></td>\n" +
        "  <td>(+2-1)</td>\n" +
        "  <td><a href=\"https://code.example/fisheye/browse/FE/branches/iteration03/src/java/com/evbevex/crucible/actions/chart/CommentDefectAction.java?r1=13900&r2=14071\">diffs</a></td>\n" +
        "\n" +
        "</tr>\n" +
        "<tr>\n" +
        "  <td><a href=\"https://code.example/fisheye/browse/FE/branches/iteration03/src/java/com/evbevex/crucible/view/ReviewReportDO.java\">branches/iteration03/src/java/com/evbevex/crucible/view/ReviewReportDO.java</a></td>\n" +
        "  <td><a href=\"https://code.example/fisheye/browse/FE/branches/iteration03/src/java/com/evbevex/crucible/view/ReviewReportDO.java?r=14071\">14071</a></td>\n" +
        "  <td>(+21-20)</td>\n" +
        "  <td><a href=\"https://code.example/fisheye/browse/FE/branches/iteration03/src/java/com/evbevex/crucible/view/ReviewReportDO.java?r1=13912&r2=14071\">diffs</a></td>\n" +
        "\n" +
        "</tr>\n" +
        "</table>\n" +
        "<br>\n" +
        "<br>\n" +
        "</body>\n" +
        "</html>\n",
    };
}
