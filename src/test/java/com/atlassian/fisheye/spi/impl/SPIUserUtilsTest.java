/*
 * Checks how the user utilities choose a timezone for the effective principal. A mocked root
 * config with a server zone of GMT-8:00 is installed into the static AppConfig,
 * DefaultSPIUserUtils is built over mocked user, principal and permission collaborators, and the
 * saved config is restored after each test. The single test steps through one sequence of states:
 * anonymous, a user with no profile timezone, a set timezone and then an empty one, and checks
 * which zone wins each time.
 */
package com.atlassian.fisheye.spi.impl;

import com.atlassian.crucible.spi.impl.DefaultSPIUserUtils;
import com.atlassian.crucible.spi.impl.SPIUserUtils;
import com.atlassian.fecru.user.EffectiveUserProvider;
import com.atlassian.fecru.user.FecruUser;
import com.atlassian.fecru.user.UserProfile;
import com.atlassian.fisheye.user.permissions.GlobalPermissionManager;
import com.evbevex.crucible.model.Principal;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.user.UserManager;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class SPIUserUtilsTest
{
    /**
     * Holds the static config that was present before the test so tearDown can put it back;
     * without it the mock would stay in AppConfig for later tests.
     */
    private RootConfig oldRootConfig;
    private SPIUserUtils spiUserUtils;
    private EffectiveUserProvider effectiveUserProvider;
    private UserManager userManager;
    private GlobalPermissionManager globalPermissionManager;

    @Before
    public void setUp() throws Exception
    {
        // AppConfig is static, so the server timezone is mocked by swapping in a mocked root config
        oldRootConfig = AppConfig.getsConfig();
        RootConfig rootConfig = mock(RootConfig.class);
        when(rootConfig.getTimezone()).thenReturn(TimeZone.getTimeZone("GMT-8:00"));
        AppConfig.resetConfig(rootConfig);

        userManager = mock(UserManager.class);
        effectiveUserProvider = mock(EffectiveUserProvider.class);
        globalPermissionManager = mock(GlobalPermissionManager.class);

        spiUserUtils = new DefaultSPIUserUtils(userManager, effectiveUserProvider, globalPermissionManager, null);
    }

    @After
    public void tearDown() throws Exception
    {
        AppConfig.resetConfig(oldRootConfig);
    }

    @Test
    public void testGetUserTimezone() throws Exception
    {
        // An anonymous principal has no profile, so the expected result is the server zone from
        // the mocked root config.
        when(effectiveUserProvider.getEffectivePrincipal()).thenReturn(Principal.Anonymous.ANON);

        assertEquals("Anonymous timezone is the server timezone",
                TimeZone.getTimeZone("GMT-8:00"), spiUserUtils.getUserTimezone());

        final String username = "testuser";
        final FecruUser user = new FecruUser(username);
        when(userManager.getLicensedUser(username)).thenReturn(user);

        // change the current user from the anonymous user to a valid FecruUser
        UserProfile userProfile = new UserProfile();
        user.setUserProfile(userProfile);
        // The login wraps a separate FecruUser that has the same name, while the profile hangs off
        // the instance returned by userManager. The passing assertions therefore show that the
        // timezone is found by username through getLicensedUser.
        UserLogin userLogin = new UserLogin(new FecruUser(username), null, null);
        when(effectiveUserProvider.getEffectivePrincipal()).thenReturn(userLogin);

        assertEquals("User default is the server timezone",
                TimeZone.getTimeZone("GMT-8:00"), spiUserUtils.getUserTimezone());

        // Goes through the stubbed lookup, which returns the same user object, so this edits the
        // profile that the code under test reads.
        userManager.getLicensedUser(username).getUserProfile().setTimezone("GMT+10:00");
        assertEquals("User timezone is the user profile timezone",
                TimeZone.getTimeZone("GMT+10:00"), spiUserUtils.getUserTimezone());

        // An empty string counts as unset, so the expected zone falls back to GMT-8:00 rather than
        // the GMT that TimeZone.getTimeZone returns for an unrecognised id.
        userManager.getLicensedUser(username).getUserProfile().setTimezone("");
        assertEquals("Empty user timezone defaults to server timezone",
                TimeZone.getTimeZone("GMT-8:00"), spiUserUtils.getUserTimezone());
    }
}
