/*
 * Tests the two-step password reset flow: RequestPasswordResetAction checks the captcha and user
 * and issues a verification code, and PasswordResetAction checks that code and sets a new
 * password. Every test shares one DummyFecruUserDAO, filled by addUser with mocked FecruUser
 * objects, and a spied DefaultUserManager whose canUpdateUser answer comes from a mutable field.
 * The inner subclasses fix the random code, the new password, the captcha result and mail-server
 * detection, so assertions can compare exact strings. Each test sets inputs, then calls doDefault
 * (request action only) and validate, then execute, and afterwards checks error lists or verifies
 * calls on the mocked Crowd, cookie and property collaborators.
 */
package com.evbevex.fisheye.web.admin.actions.user;

import com.atlassian.crowd.embedded.api.CrowdService;
import com.atlassian.crowd.manager.directory.DirectoryManager;
import com.atlassian.crowd.model.user.User;
import com.atlassian.fecru.properties.UserRepositoryPropertyManager;
import com.atlassian.fecru.user.DummyFecruUserDAO;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.LoginCookieDAO;
import com.atlassian.fisheye.spi.impl.DummyTxTemplate;
import com.atlassian.sal.api.auth.AuthenticationController;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.user.DefaultUserManager;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.web.login.PasswordResetAction;
import com.evbevex.fisheye.web.login.RequestPasswordResetAction;

import freemarker.template.TemplateException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.mockito.ArgumentMatcher;
import org.mockito.Mockito;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThat;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyObject;
import static org.mockito.Matchers.anyString;
import static org.mockito.Matchers.argThat;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public final class PasswordResetTest
{

    /**
     * JUnit 4 builds a new instance for each test method, so these mocks and every later stub or
     * verification start fresh per test.
     */
    private final CrowdService crowdService = mock(CrowdService.class);
    private final UserRepositoryPropertyManager userRepositoryPropertyManager = mock(UserRepositoryPropertyManager.class);
    private DummyFecruUserDAO userDAO;
    private LoginCookieDAO loginCookieDAO;
    private UserManager userManager;

    /**
     * Read by the overridden canUpdateUser each time it is called, so changing it after the
     * manager is built, as testExternalAuthUser does, still takes effect.
     */
    private boolean canUpdateUser = true;

    @Before
    public void setUp() throws Exception
    {
        userDAO = new DummyFecruUserDAO();
        loginCookieDAO = mock(LoginCookieDAO.class);
        // A Mockito spy keeps the real DefaultUserManager behaviour but records calls, which lets
        // testHappyPath verify requestPasswordReset and resetPassword on it.
        userManager = spy(new DefaultUserManager(loginCookieDAO, null, userDAO, new DummyTxTemplate(), mock(RootConfig.class),
                null, null, mock(DirectoryManager.class), mock(AuthenticationController.class), userRepositoryPropertyManager,
                crowdService, null, null, null, null, null, null, null, null)
        {
            @Override
            public boolean canUpdateUser(String username)
            {
                return canUpdateUser;
            }
            
            public boolean isPasswordlessAuthenticationEnabled()
            {
                return false;
            }
        });
    }

    @Test
    public void testNoSMTPServer() throws Exception
    {
        // Overriding isMailServerConfigured to false checks that the mail-server check produces
        // the only error, even though a captcha response is present.
        RequestPasswordResetActionUnderTest action = new RequestPasswordResetActionUnderTest()
        {

            protected boolean isMailServerConfigured()
            {
                return false;
            }
        };
        // doDefault is called before validate in every request-action test, so validation runs on
        // an action that has been through its default setup.
        action.doDefault();
        action.setCaptchaResponse("hardToRead");
        action.validate();
        assertErrors("No SMTP server configured", action.getErrorMessages());
    }

    @Test
    public void testNoUserOrEmail() throws Exception
    {
        RequestPasswordResetActionUnderTest action = new RequestPasswordResetActionUnderTest();
        action.doDefault();
        action.setCaptchaResponse("hardToRead");
        action.validate();

        // No username or email is set, and the asserted list has exactly one message, so a missing
        // mail server or captcha problem would make this fail on the count.
        assertErrors("You must specify a username or email", action.getErrorMessages());
    }

    @Test
    public void testNoCaptcha() throws Exception
    {
        RequestPasswordResetActionUnderTest action = new RequestPasswordResetActionUnderTest();
        action.doDefault();
        // No captcha response is set, so the failure shows up as a field error on captchaResponse
        // rather than among the action error messages.
        action.validate();

        // Field errors map a field name to a list; the cast takes the first message recorded for
        // captchaResponse.
        assertEquals("Please enter the word in the image.", ((ArrayList) action.getFieldErrors().get("captchaResponse")).get(0));
    }

    @Test
    public void testNoUserForEmail() throws Exception
    {
        testNoUserFor("someone@mail.example");
    }

    @Test
    public void testNoUserForName() throws Exception
    {
        testNoUserFor("tim");
    }

    /**
     * The DAO holds no users and getUsernameFromEmail returns null, so neither a name nor an email
     * lookup finds anyone; the request must still pass validation and return success without
     * sending mail or deleting cookies.
     */
    private void testNoUserFor(String usernameOrEmail) throws Exception
    {
        RequestPasswordResetActionUnderTest action = new RequestPasswordResetActionUnderTest()
        {
            {
                setUserManager(userManager);
            }

            @Override
            protected boolean sendEmail(FecruUser user, Map<String, Object> fMParams, String templateName, String subject)
                    throws IOException, TemplateException, DbException
            {
                // Any attempt to send mail fails the test at once, which proves the unknown-user
                // path never reaches either mail method.
                throw new AssertionError("No mail should be sent in this case");
            }

            protected boolean sendVerificationEmail(FecruUser user, String code) throws IOException, TemplateException, DbException
            {
                throw new AssertionError("No mail should be sent in this case");
            }

            @Override
            protected String getUsernameFromEmail(String email) throws DbException
            {
                return null;
            }
        };
        action.setCaptchaResponse("hardToRead");
        action.setUsernameOrEmail(usernameOrEmail);
        action.doDefault();
        action.validate();
        assertFalse(action.hasErrors());
        assertEquals("success", action.execute());
        verify(loginCookieDAO, never()).deleteCookiesForUser((FecruUser) anyObject());

    }

    @Test
    public void testExternalAuthUser() throws Exception
    {
        RequestPasswordResetActionUnderTest action = new RequestPasswordResetActionUnderTest()
        {
            {
                setUserManager(userManager);
            }

        };
        // Set after the action is created but before validate, because the spied manager reads the
        // field only when canUpdateUser is called.
        canUpdateUser = false;
        addUser("tim");
        action.setCaptchaResponse("hardToRead");
        action.setUsernameOrEmail("tim");
        action.doDefault();
        action.validate();

        assertErrors("Cannot update password for specified user", action.getErrorMessages());
    }

    @Test
    public void testFailedCaptcha() throws Exception
    {
        RequestPasswordResetActionUnderTest action = new RequestPasswordResetActionUnderTest()
        {

            // Forcing the captcha check to FALSE, while everything else is valid, isolates the
            // captchaResponse field error expected below.
            protected Boolean validateCaptchaResponse()
            {
                return FALSE;
            }
        };

        addUser("tim");

        action.setCaptchaResponse("hardToRead");
        action.setUsernameOrEmail("tim");
        action.doDefault();
        action.validate();

        assertEquals("Incorrect, try again.", ((ArrayList) action.getFieldErrors().get("captchaResponse")).get(0));
    }

    @Test
    public void testSendVerificationFail() throws Exception
    {
        // validateUser is overridden to return this user whatever the input, so the email set
        // below only needs to be non-empty and never goes through a lookup.
        final FecruUser tim = addUser("tim");
        RequestPasswordResetActionUnderTest action = new RequestPasswordResetActionUnderTest()
        {
            @Override
            protected boolean sendEmail(FecruUser user, Map<String, Object> fMParams, String templateName, String subject)
                    throws IOException, TemplateException, DbException
            {
                // These assertions run only if sendEmail is called; they pin the fixed code from
                // generateSecureRnd, the verification template and the product-name subject.
                assertEquals("tim", user.getUsername());
                assertEquals("CAFEBABE", fMParams.get("code"));
                assertEquals("verify-password-reset.ftl", templateName);
                assertEquals(AppConfig.getProductName() + " Password Reset", subject);
                return false;
            }

            @Override
            protected boolean sendVerificationEmail(FecruUser user, String code) throws IOException, TemplateException, DbException
            {
                return false;
            }

            @Override
            protected FecruUser validateUser()
            {
                return tim;
            }
        };
        action.setUsernameOrEmail("someone@mail.example");
        action.setCaptchaResponse("hardToRead");

        action.doDefault();
        action.validate();

        // A failed verification mail sends the action back to input with one error, and the final
        // check confirms no global property was saved for the user.
        assertEquals("input", action.execute());

        assertErrors("Failed to send verification email", action.getErrorMessages());

        verify(userRepositoryPropertyManager, never()).saveGlobalProperty(any(FecruUser.class), anyString(), anyString());
    }

    @Test
    public void testUserHasNotRequestedReset() throws DbException
    {
        // The user's mock returns null for the stored reset code because it was never stubbed, so
        // validation reports that no reset was requested.
        PasswordResetActionUnderTest action = createPasswordResetAction();
        addUser("tim");

        action.setUsernameOrEmail("tim");

        action.validate();

        assertErrors("User has not requested password reset or bad verification code was provided", action.getErrorMessages());
    }

    /**
     * Builds a reset action backed by the shared spied user manager; the constructor of
     * PasswordResetActionUnderTest already sets it, and the initializer sets it again.
     */
    private PasswordResetActionUnderTest createPasswordResetAction()
    {
        return new PasswordResetActionUnderTest()
        {
            {
                setUserManager(userManager);
            }

        };
    }

    @Test
    public void testBadVerificationCode() throws DbException
    {
        PasswordResetActionUnderTest action = createPasswordResetAction();
        addUser("tim");
        // The supplied code differs from the stored CAFEBABE, so validation gives the same message
        // as when no request exists.
        action.setCode("ABABAABA");
        action.setUsernameOrEmail("tim");
        addPasswordResetRequest("tim");
        action.validate();

        assertErrors("User has not requested password reset or bad verification code was provided", action.getErrorMessages());
    }

    @Test
    public void testExpiredVerificationCode() throws DbException
    {
        PasswordResetActionUnderTest action = createPasswordResetAction();
        addUser("tim");
        action.setCode("CAFEBABE");
        action.setUsernameOrEmail("tim");
        // The stored timestamp is two days old, and validation is expected to reject it with the
        // expiry message rather than the bad-code message.
        addExpiredPasswordResetRequest("tim");
        action.validate();

        assertErrors("Verification code expired", action.getErrorMessages());
    }

    @Test
    public void testSendNewPasswordFail() throws Exception
    {
        // Mirrors testSendVerificationFail for the second step: the password mail fails, so
        // execute must return input before any credential reaches Crowd.
        final FecruUser tim = addUser("tim");
        PasswordResetActionUnderTest action = new PasswordResetActionUnderTest()
        {
            @Override
            protected boolean sendEmail(FecruUser user, Map<String, Object> fMParams, String templateName, String subject)
                    throws IOException, TemplateException, DbException
            {
                assertEquals("tim", user.getUsername());
                assertEquals("SECRET", fMParams.get("password"));
                assertEquals("password-reset.ftl", templateName);
                assertEquals("New Fisheye Password", subject);
                return false;
            }

            @Override
            protected boolean sendPasswordEmail(FecruUser user, String newPassword) throws IOException, TemplateException, DbException
            {
                return false;
            }

            @Override
            protected FecruUser validateUser()
            {
                return tim;
            }
        };

        action.setCode("CAFEBABE");
        action.setUsernameOrEmail("someone@mail.example");
        addPasswordResetRequest("tim");
        action.validate();

        assertEquals("input", action.execute());

        assertErrors("Failed to send password email", action.getErrorMessages());

        // No interactions with crowdService are allowed, so the password must not be changed when
        // the new-password mail cannot be sent.
        Mockito.verifyNoMoreInteractions(crowdService);
    }

    @Test
    public void testHappyPath() throws Exception
    {
        final FecruUser tim = addUser("tim");
        // Runs both steps in order on the same shared manager, DAO and mocks: the request action
        // first, then the reset action.
        RequestPasswordResetActionUnderTest requestAction = new RequestPasswordResetActionUnderTest()
        {
            {
                setUserManager(userManager);
            }

            @Override
            protected boolean sendEmail(FecruUser user, Map<String, Object> fMParams, String templateName, String subject)
                    throws IOException, TemplateException, DbException
            {
                return true;
            }

            protected boolean sendVerificationEmail(FecruUser user, String code) throws IOException, TemplateException, DbException
            {
                return true;
            }
        };
        PasswordResetActionUnderTest action = new PasswordResetActionUnderTest()
        {
            {
                setUserManager(userManager);
            }

            @Override
            protected boolean sendEmail(FecruUser user, Map<String, Object> fMParams, String templateName, String subject)
                    throws IOException, TemplateException, DbException
            {
                return true;
            }

            @Override
            protected boolean sendVerificationEmail(FecruUser user, String code) throws IOException, TemplateException, DbException
            {
                return true;
            }

            @Override
            protected boolean sendPasswordEmail(FecruUser user, String newPassword) throws IOException, TemplateException, DbException
            {
                return true;
            }

            @Override
            protected FecruUser validateUser()
            {
                return tim;
            }
        };

        // test requesting password
        requestAction.setCaptchaResponse("hardToRead");
        requestAction.setUsernameOrEmail("tim");

        requestAction.doDefault();
        requestAction.validate();

        assertFalse(requestAction.hasErrors());
        assertEquals("success", requestAction.execute());
        verify(loginCookieDAO, never()).deleteCookiesForUser((FecruUser) anyObject());
        // The code passed to the manager is the value fixed by generateSecureRnd in
        // RequestPasswordResetActionUnderTest.
        verify(userManager).requestPasswordReset("tim", "CAFEBABE");

        // test resetting password
        addPasswordResetRequest("tim");
        action.setCode("CAFEBABE");
        action.setUsernameOrEmail("someone@mail.example");
        action.validate();

        // Checks action errors with a Hamcrest emptiness matcher; assertErrors is not used because
        // it needs at least one expected message to be useful.
        assertThat(action.getActionErrors(), org.hamcrest.Matchers.<String> empty());

        final User crowdUser = mock(User.class);
        // Stubbed so the credential update receives this mock, which lets the next verification
        // match it together with the SECRET password from generateNewPassword.
        when(crowdService.getUser("tim")).thenReturn(crowdUser);
        assertEquals("success", action.execute());

        verify(crowdService).updateUserCredential(crowdUser, "SECRET");
        verify(userManager).resetPassword(eq("tim"), anyString());
        // A successful reset must delete the login cookies of the user named tim; the matcher
        // compares by username because the mocked user has no meaningful equals.
        verify(loginCookieDAO).deleteCookiesForUser(argThat(new ArgumentMatcher<FecruUser>()
        {
            public boolean matches(Object user)
            {
                return user instanceof FecruUser && "tim".equals(((FecruUser) user).getUsername());
            }
        }));
    }

    /**
     * Wraps a single expected message so callers can assert that exactly one error exists and that
     * it matches.
     */
    public void assertErrors(String expectedErrorMessage, Collection actualErrorMessages)
    {
        assertErrors(new String[] { expectedErrorMessage }, actualErrorMessages);
    }

    /**
     * Compares size first, then each message in iteration order, so order matters. For example,
     * one expected message against two actual ones fails with "Incorrect number of error messages"
     * before any text is compared.
     */
    public void assertErrors(String[] expectedErrorMessages, Collection actualErrorMessages)
    {
        assertEquals("Incorrect number of error messages", expectedErrorMessages.length, actualErrorMessages.size());
        int i = 0;
        for (Iterator iterator = actualErrorMessages.iterator(); iterator.hasNext(); i++)
        {

            assertEquals(expectedErrorMessages[i], (String) iterator.next());

        }
    }

    /**
     * Reset-step action with the mail server always reported as configured, users looked up in the
     * shared dummy DAO, and the code and new password fixed to CAFEBABE and SECRET.
     */
    private class PasswordResetActionUnderTest extends PasswordResetAction
    {

        public PasswordResetActionUnderTest()
        {
            setUserManager(userManager);
            setUserRepositoryPropertyManager(userRepositoryPropertyManager);
        }

        @Override
        protected boolean isMailServerConfigured()
        {
            return true;
        }

        @Override
        protected FecruUser getUserFromUsername(String username) throws DbException
        {
            // Looks up users directly in the test DAO so that only users added through addUser can
            // be found.
            return userDAO.getByUsername(username);
        }

        @Override
        protected String generateSecureRnd()
        {
            return "CAFEBABE";
        }

        @Override
        protected String generateNewPassword()
        {
            return "SECRET";
        }

    }

    /**
     * Request-step action that always reports a mail server, enables captcha and accepts any
     * captcha response, so each test overrides only the one behaviour it checks.
     */
    private class RequestPasswordResetActionUnderTest extends RequestPasswordResetAction
    {

        @Override
        protected boolean isMailServerConfigured()
        {
            return true;
        }

        @Override
        protected FecruUser getUserFromUsername(String username) throws DbException
        {
            return userDAO.getByUsername(username);
        }

        @Override
        protected String generateSecureRnd()
        {
            return "CAFEBABE";
        }

        @Override
        protected void assignCaptchaId()
        {
            // Sets a fixed captcha id instead of generating one, so no captcha service is
            // involved.
            captchaId = "1337h4x0r5";
        }

        @Override
        protected Boolean validateCaptchaResponse()
        {
            return TRUE;
        }

        @Override
        public boolean isCaptchaEnabled()
        {
            return true;
        }

    }

    /**
     * Each user is a Mockito mock that answers only getUsername; any other getter returns null or
     * 0 until stubbed, as addPasswordResetRequest does for the reset fields.
     */
    private FecruUser addUser(String name) throws DbException
    {
        FecruUser user = mock(FecruUser.class);
        when(user.getUsername()).thenReturn(name);
        userDAO.users.add(user);

        return user;
    }

    /**
     * The name must already have been added with addUser, because the stubbing is applied to the
     * mock that the DAO returns for that name.
     */
    private void addPasswordResetRequest(String name, String code, long timestamp) throws DbException
    {
        FecruUser user = userDAO.getByUsername(name);
        when(user.getPasswordResetSRnd()).thenReturn(code);
        when(user.getPasswordResetTimeStamp()).thenReturn(Long.valueOf(timestamp));
    }

    private void addPasswordResetRequest(String name) throws DbException
    {
        addPasswordResetRequest(name, "CAFEBABE", System.currentTimeMillis());
    }

    private void addExpiredPasswordResetRequest(String name) throws DbException
    {
        // The timestamp is moved back by 1000*60*60*24*2 = 172,800,000 ms, two days, which still
        // fits in int arithmetic before it is added to the long time.
        addPasswordResetRequest(name, "CAFEBABE", System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 2));
    }

}
