/*
 * Drives the two password reset web actions end to end and checks the mails they send through the
 * test mail server of the base class. The first action sends a verification mail with a reset
 * link, and the second sends a mail with the new password. Each action is built as an anonymous
 * subclass whose overrides fix the random code, the new password and the mail format, so the
 * content can be asserted exactly. Every test reads the first received message, so setUp and
 * tearDown delete stored emails, leaving only the one the test sends.
 */
package com.atlassian.fisheye.dbtest;

import com.atlassian.fecru.properties.UserRepositoryPropertyManager;
import com.atlassian.fecru.template.DefaultTemplateManager;
import com.atlassian.fecru.user.FecruUser;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.mail.Mailer;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.web.MailEnabledTestBase;
import com.evbevex.fisheye.web.login.PasswordResetAction;
import com.evbevex.fisheye.web.login.RequestPasswordResetAction;

import javax.mail.Address;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Verifies that emails are sent as part of the password reset process. 
 */
public final class PasswordResetMailTest extends MailEnabledTestBase
{

    /**
     * Fetched from the Spring context in setUp and passed to PasswordResetAction together with the
     * user manager.
     */
    private UserRepositoryPropertyManager userRepositoryPropertyManager;

    /**
     * Uses {@link RequestPasswordResetAction} to subsequently verify that the
     * verify email content has the expected content depending on the technique
     * used.
     * 
     * @param mailContentType specifies if "text/plain" or "text/html" is used
     * @return the email content to allow for additional validation checks by
     * the caller
     */
    private String subtestVerificationEmailContent(String mailContentType) throws Exception
    {
        // The anonymous subclass lets the test control values that the action would otherwise pick
        // itself.
        RequestPasswordResetAction action = new RequestPasswordResetAction()
        {
            @Override
            protected String generateSecureRnd()
            {
                // A fixed code makes the reset link predictable; the assertion below expects it in
                // the link's code parameter.
                return "CAFEBABE";
            }

            protected String resolvePreferredMailFormat(FecruUser user) throws DbException
            {
                // Returning the argument forces the mail into the format under test instead of the
                // format resolved for the user.
                return mailContentType;
            }

            @Override
            public void validateCaptcha()
            {
               // do nothing - otherwise execute() will fail in the captcha 
               // validation  
            }

            @Override
            protected void assignCaptchaId()
            {
               // do nothing - no captcha is needed here
            }

            @Override
            protected UserManager getUserManager()
            {
                // Uses the um field of the test base so the action works on the same user store as
                // the test.
                return PasswordResetMailTest.this.um;
            }
        };
        action.setTemplateManager(new DefaultTemplateManager());
        action.setMailer(new Mailer(AppConfig.getsConfig()));
        // The user is looked up by name here, yet the link in the mail carries the user's email
        // address.
        action.setUsernameOrEmail("watchmanagertest");
        // doDefault and validate run before execute, which must then return "success".
        action.doDefault();
        action.validate();

        assertEquals("success", action.execute());
        // Waits up to 5000 ms for one incoming message; a false result fails the test before any
        // message is read.
        assertTrue(greenmail.waitForIncomingEmail(5000, 1));

        MimeMessage[] receivedMessages = greenmail.getReceivedMessages();
        // Index 0 holds this test's mail only because setUp deleted earlier messages.
        MimeMessage message = receivedMessages[0];

        // getContent returns an Object, so String.valueOf turns it into text for the substring
        // checks.
        String content = String.valueOf(message.getContent());
        assertSubstring("Hi watchmanagertest,", content);
        assertSubstring("Somebody (possibly you) has requested that your password for watchmanagertest be reset", content);
        assertSubstring("/login/resetPassword.do?usernameOrEmail=watchmanagertest@lowercase.com&code=CAFEBABE", content);

        Address[] recipients = message.getAllRecipients();
        assertEquals(1, recipients.length);
        assertEquals("watchmanagertest@lowercase.com", recipients[0].toString());
        // The verification subject is built from the product name, unlike the fixed subject of the
        // new-password mail.
        assertEquals(AppConfig.getProductName() + " Password Reset", message.getSubject());
        
        return content;
    }

    /**
     * Uses {@link PasswordResetAction} to subsequently verify that the new 
     * password email content has the expected content depending on the 
     * technique used.
     * 
     * @param mailContentType specifies if "text/plain" or "text/html" is used
     * @return the email content to allow for additional validation checks by
     * the caller
     */
    private String subtestPasswordEmailContent(String mailContentType) throws Exception
    {
        PasswordResetAction action = new PasswordResetAction()
        {

            {
                // The instance initializer injects both managers as soon as the anonymous action
                // is built, before validate and execute use them.
                setUserManager(PasswordResetMailTest.this.um);
                setUserRepositoryPropertyManager(PasswordResetMailTest.this.userRepositoryPropertyManager);
            }

            @Override
            protected String resolvePreferredMailFormat(FecruUser user) throws DbException
            {
                return mailContentType;
            }

            @Override
            protected String generateNewPassword()
            {
                // A fixed password lets the tests find it in the mail body in both plain and HTML
                // form.
                return "SECRET";
            }

            @Override
            protected UserManager getUserManager()
            {
                return PasswordResetMailTest.this.um;
            }
        };
        action.setTemplateManager(new DefaultTemplateManager());
        action.setMailer(new Mailer(AppConfig.getsConfig()));

        // Unlike the verification step, this step identifies the user by email address plus the
        // reset code.
        action.setUsernameOrEmail("watchmanagertest@lowercase.com");
        action.setCode("CAFEBABE");

        // No doDefault call here; validate runs directly before execute.
        action.validate();

        assertEquals("success", action.execute());

        assertTrue(greenmail.waitForIncomingEmail(5000, 1));

        MimeMessage[] receivedMessages = greenmail.getReceivedMessages();
        MimeMessage message = receivedMessages[0];

        String content = String.valueOf(message.getContent());
        assertSubstring("Hi watchmanagertest,", content);
        assertSubstring("You may use this to log in at ", content);
        assertSubstring("If you did not request a new password, please notify your System Administrator of this email immediately.", content);

        Address[] recipients = message.getAllRecipients();
        assertEquals(1, recipients.length);
        assertEquals("watchmanagertest@lowercase.com", recipients[0].toString());
        assertEquals("New Fisheye Password", message.getSubject());
        
        return content;
    }

    @Test
    public void testPlainVerificationEmailContent() throws Exception
    {
        String content = subtestVerificationEmailContent("text/plain; charset=UTF-8");
        // A plain-text mail must carry no HTML markup.
        assertNotSubstring("<html>", content);
        assertNotSubstring("<body>", content);

    }

    @Test
    public void testHtmlVerificationEmailContent() throws Exception
    {
        String content = subtestVerificationEmailContent("text/html; charset=UTF-8");
        assertSubstring("<html>", content);
        assertSubstring("<body>", content);
    }

    @Test
    public void testPlainNewPasswordEmailContent() throws Exception
    {
        String content = subtestPasswordEmailContent("text/plain; charset=UTF-8");
        assertNotSubstring("<html>", content);
        assertSubstring("password is: SECRET", content);
        // In plain text the password is shown bare, so the form wrapped in strong tags must be
        // absent.
        assertNotSubstring("password is: <strong>SECRET</strong>", content);
    }

    @Test
    public void testHtmlNewPasswordEmailContent() throws Exception
    {
        String content = subtestPasswordEmailContent("text/html; charset=UTF-8");
        assertSubstring("<html>", content);
        // In HTML the password sits inside strong tags, so the bare form must not appear.
        assertNotSubstring("password is: SECRET", content);
        assertSubstring("password is: <strong>SECRET</strong>", content);
    }

    private void assertSubstring(final String substring, final String superstring)
    {
        // The message includes the whole content, so a failure shows what the mail actually said.
        final String errmsg = "cannot find substring '" + substring + "' : superstring is '" + superstring + "'";
        assertTrue(errmsg, superstring.contains(substring));
    }

    private void assertNotSubstring(final String substring, final String superstring)
    {
        // The negative check shares the same message layout and passes only when the substring is
        // absent.
        final String errmsg = "found unexpected substring '" + substring + "' : superstring is '" + superstring + "'";
        assertTrue(errmsg, !superstring.contains(substring));
    }

    @Override
    @Before
    public void setUp() throws Exception
    {
        super.setUp();
        // another test could have left some emails that would break
        // the emailContent test if not deleted
        deleteEmail();
        userRepositoryPropertyManager = (UserRepositoryPropertyManager) SpringContext.getComponentByClass(UserRepositoryPropertyManager.class);
    }

    @Override
    @After
    public void tearDown() throws Exception
    {
        // always leave clean state to minimize side effects on other
        // tests 
        try
        {
            deleteEmail();
        }
        finally
        {
            // The base tearDown runs even if deleting emails throws.
            super.tearDown();
        }
    }
}
