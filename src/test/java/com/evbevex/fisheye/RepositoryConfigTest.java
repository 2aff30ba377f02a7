/*
 * Checks RepositoryConfig's anonymous and logged-in access decisions across every combination of
 * the repository's useDefaults flag, the defaults' flag and the repository's own flag. Each
 * configuration is built from Mockito mocks of the root configuration and the repository type.
 * Each helper sets only the flag under test and passes null for the other, so the security mock
 * reports that one as unset.
 */
package com.evbevex.fisheye;

import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.config1.AllowType;
import com.evbevex.fisheye.config1.HideDirType;
import com.evbevex.fisheye.config1.RepSecurityType;
import com.evbevex.fisheye.config1.RepositoryType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.runners.MockitoJUnitRunner;

import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertThat;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class RepositoryConfigTest {
    /**
     * The first four rows expect that, with useDefaults false, the result follows the repository's
     * own flag alone. The last four expect that, with useDefaults true, access is allowed when
     * either the defaults or the repository allows it, e.g. defaults false and repository true
     * gives true.
     */
    @Test
    public void testIsAnonAccessAllowed() throws Exception {
        assertAnonAccess(false, false, false, false);
        assertAnonAccess(true, false, false, true);
        assertAnonAccess(false, false, true, false);
        assertAnonAccess(true, false, true, true);

        assertAnonAccess(false, true, false, false);
        assertAnonAccess(true, true, false, true);
        assertAnonAccess(true, true, true, false);
        assertAnonAccess(true, true, true, true);
    }

    /**
     * The same truth table as testIsAnonAccessAllowed, applied to logged-in access.
     */
    @Test
    public void testIsLoggedInAccessAllowed() throws Exception {
        assertLoggedInAccess(false, false, false, false);
        assertLoggedInAccess(true, false, false, true);
        assertLoggedInAccess(false, false, true, false);
        assertLoggedInAccess(true, false, true, true);

        assertLoggedInAccess(false, true, false, false);
        assertLoggedInAccess(true, true, false, true);
        assertLoggedInAccess(true, true, true, false);
        assertLoggedInAccess(true, true, true, true);
    }

    /**
     * The inputs are Boolean so that createRepositoryConfig can be given null for unset values.
     * The message names all three inputs so a failure identifies its row.
     */
    private void assertAnonAccess(boolean expected, Boolean useDefaults, Boolean defaultsAllowAnon, Boolean repositoryAllowAnon) {
        RepositoryConfig repositoryConfig = createRepositoryConfig(useDefaults,defaultsAllowAnon, null, repositoryAllowAnon, null);

        boolean result = repositoryConfig.isAnonAccessAllowed();

        String msg = "useDefaults=" + useDefaults + ", defaultsAllowAnon=" + defaultsAllowAnon + ", repositoryAllowAnon=" + repositoryAllowAnon;

        assertThat(msg, result, is(expected));
    }

    private void assertLoggedInAccess(boolean expected, Boolean useDefaults, Boolean defaultsAllowLoggedIn, Boolean repositoryLoggedIn) {
        RepositoryConfig repositoryConfig = createRepositoryConfig(useDefaults, null, defaultsAllowLoggedIn, null, repositoryLoggedIn);

        boolean result = repositoryConfig.isLoggedInAccessAllowed();

        String msg = "useDefaults=" + useDefaults + ", defaultsAllowLoggedIn=" + defaultsAllowLoggedIn + ", repositoryLoggedIn=" + repositoryLoggedIn;

        assertThat(msg, result, is(expected));
    }

    private RepositoryConfig createRepositoryConfig(Boolean useDefaults, Boolean defAllowAnon, Boolean defAllowLoggedIn,
            Boolean repoAllowAnon, Boolean repoAllowLoggedIn) {
        // Deep stubs let each chained getter return a mock. The include, exclude and
        // hidden-directory arrays are stubbed empty, so the constructor sees no such entries.
        RootConfig rootConfig = mock(RootConfig.class, RETURNS_DEEP_STUBS);
        when(rootConfig.getConfig().getRepositoryDefaults().getAllow().getIncludeArray()).thenReturn(new AllowType.Include[0]);
        when(rootConfig.getConfig().getRepositoryDefaults().getAllow().getExcludeArray()).thenReturn(new AllowType.Exclude[0]);
        when(rootConfig.getConfig().getRepositoryDefaults().getHideDirArray()).thenReturn(new HideDirType[0]);

        RepositoryType repository = mock(RepositoryType.class, RETURNS_DEEP_STUBS);
        when(repository.getHideDirArray()).thenReturn(new HideDirType[0]);

        RepSecurityType defaultSecurity = createSecurity(defAllowAnon, defAllowLoggedIn);
        when(rootConfig.getConfig().getRepositoryDefaults().getSecurity()).thenReturn(defaultSecurity);

        RepSecurityType repositorySecurity = createSecurity(repoAllowAnon, repoAllowLoggedIn);
        when(repository.getSecurity()).thenReturn(repositorySecurity);

        // useDefaults is stubbed only on the repository's security mock. The defaults' mock leaves
        // it at Mockito's default.
        when(repositorySecurity.getUseDefaults()).thenReturn(useDefaults);

        return new RepositoryConfig(rootConfig, repository, null, null, null);
    }

    private RepSecurityType createSecurity(Boolean allowAnon, Boolean allowLoggedIn) {
        // A plain mock, so an unset flag keeps Mockito's defaults: isSet returns false and the
        // getter returns false. For example, createSecurity(true, null) sets anonymous access to
        // true and leaves logged-in access unset.
        RepSecurityType security = mock(RepSecurityType.class);
        if (allowAnon != null) {
            when(security.isSetAllowAnon()).thenReturn(true);
            when(security.getAllowAnon()).thenReturn(allowAnon);
        }
        if (allowLoggedIn != null) {
            when(security.isSetAllowLoggedIn()).thenReturn(true);
            when(security.getAllowLoggedIn()).thenReturn(allowLoggedIn);
        }
        return security;
    }
}
