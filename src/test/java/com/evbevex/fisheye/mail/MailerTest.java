package com.evbevex.fisheye.mail;

import com.evbevex.fisheye.config1.SmtpType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.mail.internet.InternetAddress;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Mail sent through the SMTP server of the config's &lt;smtp&gt; element, here a small one in the
 * test that takes one message.
 */
public class MailerTest {

    @Test
    public void messageReachesTheSmtpServer() throws Exception {
        // Port 0 picks a free port. A backlog of 1 is enough, since only one connection is
        // expected.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // The server thread appends while the test thread reads after join. An exception on that
        // thread is appended too, so it shows in the failing assertion's message.
        final StringBuffer received = new StringBuffer();
        // The server greets with 220 and answers 250 to each command and 354 to DATA. Once a lone
        // "." ends the message it answers 250 again. QUIT gets 221 and ends the session. Every
        // line received, message text included, is recorded.
        Thread t = new Thread() {
            public void run() {
                try {
                    Socket s = server.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    OutputStream out = s.getOutputStream();
                    out.write("220 test\r\n".getBytes());
                    String line;
                    boolean data = false;
                    while ((line = in.readLine()) != null) {
                        received.append(line).append('\n');
                        if (data) {
                            if (line.equals(".")) {
                                data = false;
                                out.write("250 ok\r\n".getBytes());
                            }
                        } else if (line.startsWith("DATA")) {
                            data = true;
                            out.write("354 go on\r\n".getBytes());
                        } else if (line.startsWith("QUIT")) {
                            out.write("221 bye\r\n".getBytes());
                            break;
                        } else {
                            out.write("250 ok\r\n".getBytes());
                        }
                    }
                    s.close();
                } catch (Exception e) {
                    received.append(e);
                }
            }
        };
        t.start();

        SmtpType smtp = SmtpType.Factory.newInstance();
        smtp.setHost(server.getInetAddress().getHostAddress());
        smtp.setPort(BigInteger.valueOf(server.getLocalPort()));
        smtp.setFrom("fisheye@example.com");
        Mailer mailer = new Mailer(smtp);
        assertTrue(mailer.isConfigured());

        MailMessage msg = new MailMessage();
        msg.addRecipient("joe@example.com");
        msg.setSubject("a review");
        msg.overrideFromDisplayName("Ann Author");
        msg.setFrom(new InternetAddress("ann@example.com"));
        msg.setBodyText("text/plain; charset=UTF-8", "please look");
        assertTrue(mailer.sendMessage(msg));
        // Waits at most 10 seconds for the server thread to finish the session before its record
        // is read.
        t.join(10000);
        server.close();

        String mail = received.toString();
        // The envelope sender is the message's from address, not the smtp element's from. The
        // display name override shows only in the From header.
        assertTrue(mail, mail.contains("MAIL FROM:<ann@example.com>"));
        assertTrue(mail, mail.contains("RCPT TO:<joe@example.com>"));
        assertTrue(mail, mail.contains("From: Ann Author <ann@example.com>"));
        assertTrue(mail, mail.contains("Subject: a review"));
        assertTrue(mail, mail.contains("please look"));
    }

    @Test
    public void withoutSmtpNothingIsSent() {
        // With no smtp element the mailer is unconfigured, and sendMessage returns false.
        Mailer mailer = new Mailer(null);
        assertFalse(mailer.isConfigured());
        MailMessage msg = new MailMessage();
        msg.addRecipient("joe@example.com");
        assertEquals(false, mailer.sendMessage(msg));
    }
}
