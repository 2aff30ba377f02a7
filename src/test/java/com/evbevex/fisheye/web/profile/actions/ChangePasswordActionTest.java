/*
 * Tests the password-change action against a mocked user manager, with a dummy request whose
 * current user is "fred". setUp stubs the manager and wires the same request into the action, so
 * each test only sets the three password fields, calls execute and checks the result string, the
 * field errors or the password change the action asked for.
 */
package com.evbevex.fisheye.web.profile.actions;

import com.atlassian.fecru.user.FecruUser;
import com.evbevex.fisheye.LicensePolicyException;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.user.UserManager;
import com.evbevex.fisheye.web.filters.DummyHttpServletRequest;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

public final class ChangePasswordActionTest {
    private ChangePasswordAction action;
    private FecruUser fred = new FecruUser("fred");

    private UserManager mockUserManager;

    protected RepositoryHandle whichHandle() throws Exception {
        return TestFishEyeInstances.getSanity1Repos();
    }


    @Before
    public void setUp() throws Exception {
        mockUserManager = (UserManager) Mockito.mock(UserManager.class);
        // The action may look up the licensed user by name, so "fred" resolves to the same
        // FecruUser that the current login wraps.
        Mockito.when(mockUserManager.getLicensedUser("fred")).thenReturn(fred);

        HttpServletRequest req = new DummyHttpServletRequest();
        // Mockito matches this stub on the exact request object, so the action must get this same
        // instance (done below); any other request would get no current user.
        Mockito.when(mockUserManager.getCurrentUser(req)).thenReturn(new UserLogin(fred, null, null));

        action = new ChangePasswordAction(mockUserManager);
        action.setServletRequest(req);

    }

    @After
    public void tearDown() throws Exception {
        action = null;
        mockUserManager = null;
        fred = null;
    }

    @Test
    public void testOK() throws DbException, LicensePolicyException {
        action.setCurrentPassword("foobar");
        action.setNewPassword("barfoo");
        action.setConfirmNewPassword("barfoo");
        // Only this exact name and password pair is stubbed to be valid; any other current
        // password falls back to the mock's default answer.
        Mockito.when(mockUserManager.isValidPassword("fred", "foobar")).thenReturn(Boolean.TRUE);

        Assert.assertEquals("success", action.execute());
        // Checks that the username and the new (not the confirmation) password reach the manager.
        Mockito.verify(mockUserManager).changePassword(fred.getUsername(), "barfoo");
    }

    @Test
    public void testWrongPassword() {
        action.setCurrentPassword("foobarz");
        action.setNewPassword("barfoo");
        action.setConfirmNewPassword("barfoo");
        // No isValidPassword stub is set here, so "foobarz" is not accepted and the action must
        // return "input" rather than "success".
        Assert.assertEquals("input", action.execute());
        // Field errors are keyed by field name; the message must sit under "currentPassword" for
        // the form to show it next to that field.
        final Collection<String> fieldErrors = action.getFieldErrors().get("currentPassword");
        Assert.assertTrue(fieldErrors.contains("Incorrect password"));
    }
}
