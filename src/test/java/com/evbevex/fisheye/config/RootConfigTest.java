/*
 * Tests what repository security looks like after parsing, default initialisation and permission
 * normalisation. Each test passes XML fragments for repository-defaults and repository elements to
 * upgradeDefaultsAndRepositories. That helper parses them into a Config, runs RootConfig's default
 * and repository initialisation and then RepositoryPermissionsUpgradeTask.normalizeConfig, and
 * returns the config for inspection. The cases vary where allow-anon is set and whether required
 * groups are listed. They then check whether the repository delegates to defaults (use-defaults
 * true with no permissions of its own) or carries explicit permissions.
 */
package com.evbevex.fisheye.config;

import com.evbevex.crucible.hibernate.upgrade.RepositoryPermissionsUpgradeTask;
import com.evbevex.fisheye.config1.ConfigDocument.Config;
import com.evbevex.fisheye.config1.RepSecurityType;
import com.evbevex.fisheye.config1.RepositoryType;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RootConfigTest
{
    @Test
    public void testZeroConf() throws Exception
    {
        // The arguments are swapped relative to the parameter names; the helper only concatenates
        // them, so this just puts the repository element before the defaults element.
        final Config config = upgradeDefaultsAndRepositories(
                "<repository />",
                "<repository-defaults />");

        final RepositoryType rep = config.getRepositoryArray(0);
        // With nothing configured anywhere, the repository is expected to delegate to defaults and
        // hold no permissions itself.
        assertTrue(rep.getSecurity().getUseDefaults());
        assertNoPermissionsSet(rep.getSecurity());
    }

    @Test
    public void testUpgradeDefaults() throws Exception {
        // Passing no repository XML means only the defaults block is normalised.
        Config config = upgradeDefaults(
                "<repository-defaults><security allow-anon='false'><required-groups><group name='abba' /></required-groups></security></repository-defaults>");
        RepSecurityType defaultsSecurity = config.getRepositoryDefaults().getSecurity();
        assertFalse(defaultsSecurity.getAllowAnon());
        // A required group with allow-anon false leaves logged-in access off; access goes only
        // through the listed group.
        assertFalse(defaultsSecurity.getAllowLoggedIn());
        assertEquals(1, defaultsSecurity.getRequiredGroups().sizeOfGroupArray() );
        assertEquals("abba", defaultsSecurity.getRequiredGroups().getGroupArray(0).getName());
    }

    @Test
    public void testUpgradeDefaultsAllowAnon() throws Exception {
        // Anonymous access on with no groups: allowAnon stays true and logged-in is not switched
        // on alongside it.
        Config config = upgradeDefaults(
                "<repository-defaults><security allow-anon='true'><required-groups /></security></repository-defaults>");
        RepSecurityType defaultsSecurity = config.getRepositoryDefaults().getSecurity();
        assertTrue(defaultsSecurity.getAllowAnon());
        assertFalse(defaultsSecurity.getAllowLoggedIn());
        assertEquals(0, defaultsSecurity.getRequiredGroups().sizeOfGroupArray() );
    }

    @Test
    public void testUpgradeDefaultsNoGroupsSet() throws Exception {
        Config config = upgradeDefaults(
                "<repository-defaults><security allow-anon='false'><required-groups /></security></repository-defaults>");
        RepSecurityType defaultsSecurity = config.getRepositoryDefaults().getSecurity();
        assertFalse(defaultsSecurity.getAllowAnon());
        // Neither anonymous access nor any group is set, so normalisation turns on logged-in
        // access rather than leaving the defaults with no access at all.
        assertTrue(defaultsSecurity.getAllowLoggedIn());
        assertEquals(0, defaultsSecurity.getRequiredGroups().sizeOfGroupArray() );
    }

    @Test
    public void testUpgradeDefaultsReadGroupsSet() throws Exception {
        // Same shape as the abba case with a different group name, confirming the group name is
        // copied through rather than fixed.
        Config config = upgradeDefaults(
                "<repository-defaults><security allow-anon='false'><required-groups><group name='aphex-twin' /></required-groups></security></repository-defaults>");
        RepSecurityType defaultsSecurity = config.getRepositoryDefaults().getSecurity();
        assertFalse(defaultsSecurity.getAllowAnon());
        assertFalse(defaultsSecurity.getAllowLoggedIn());
        assertEquals(1, defaultsSecurity.getRequiredGroups().sizeOfGroupArray() );
        assertEquals("aphex-twin", defaultsSecurity.getRequiredGroups().getGroupArray(0).getName());
    }

    @Test
    public void testUpgradeRepositoryAnonymousWasDelegatedToDefaultsAndGroupsSetOnRepositoryAndDefaultIsAnonAllowed() throws Exception {
        // Defaults allow anonymous access and the repository lists a group, yet the repository
        // ends up delegating to defaults.
        Config config = upgradeDefaultsAndRepositories(
                "<repository-defaults><security allow-anon='true' /></repository-defaults>",
                "<repository><security><required-groups><group name='queen' /></required-groups></security></repository>");
        assertUsingDefaults(config.getRepositoryArray(0));
    }

    @Test
    public void testUpgradeRepositoryAnonymousWasDelegatedToDefaultsAndGroupsSetOnRepositoryAndDefaultIsNotAnonAllowed() throws Exception {
        // Same repository as the previous case, but the defaults refuse anonymous access, so the
        // repository keeps its own settings: no anon, no logged-in, only the nofx group.
        Config config = upgradeDefaultsAndRepositories(
                "<repository-defaults><security allow-anon='false' /></repository-defaults>",
                "<repository><security><required-groups><group name='nofx' /></required-groups></security></repository>");
        RepSecurityType repSecurity = config.getRepositoryArray(0).getSecurity();
        assertFalse(repSecurity.getUseDefaults());
        assertFalse(repSecurity.getAllowAnon());
        assertFalse(repSecurity.getAllowLoggedIn());
        assertEquals(1, repSecurity.getRequiredGroups().sizeOfGroupArray() );
        assertEquals("nofx", repSecurity.getRequiredGroups().getGroupArray(0).getName());
    }

    @Test
    public void testUpgradeRepositoryAnonymousWasDelegatedToDefaultsAndNoGroupsSetOnRepository() throws Exception {
        // An empty required-groups on the repository with empty defaults still results in
        // delegation.
        Config config = upgradeDefaultsAndRepositories(
                "<repository-defaults />",
                "<repository><security><required-groups /></security></repository>");
        assertUsingDefaults(config.getRepositoryArray(0));
    }

    @Test
    public void testUpgradeRepositoryAnonymousWasNotDelegatedToDefaultsAndAnonSetToTrueOnRepository() throws Exception {
        // allow-anon set explicitly on the repository is enough to stop delegation, even with
        // empty defaults.
        Config config = upgradeDefaultsAndRepositories(
                "<repository-defaults />",
                "<repository><security allow-anon='true'><required-groups /></security></repository>");
        RepSecurityType repSecurity = config.getRepositoryArray(0).getSecurity();
        assertFalse(repSecurity.getUseDefaults());
    }

    @Test
    public void testUpgradeRepositoryAnonymousWasNotDelegatedToDefaultsAndAnonSetToTrueOnRepositoryAndGroupsSetAndDefaultIsNotAllowAnon() throws Exception {
        // An explicit allow-anon true on the repository stops delegation even when a group is
        // listed and the defaults refuse anonymous access.
        Config config = upgradeDefaultsAndRepositories(
                "<repository-defaults><security allow-anon='false' /></repository-defaults>",
                "<repository><security allow-anon='true'><required-groups><group name='inxs' /></required-groups></security></repository>");
        RepSecurityType repSecurity = config.getRepositoryArray(0).getSecurity();
        assertFalse(repSecurity.getUseDefaults());
    }

    @Test
    public void testUpgradeRepositoryAnonymousWasNotDelegatedToDefaultsAndAnonSetToFalseOnRepositoryAndGroupsSet() throws Exception {
        // Explicit allow-anon false with two groups keeps explicit settings, and the groups keep
        // their XML order: index 0 is they-might-be-giants, index 1 is rage-against-the-machine.
        Config config = upgradeDefaultsAndRepositories(
                "<repository-defaults><security allow-anon='true' /></repository-defaults>",
                "<repository><security allow-anon='false'><required-groups><group name='they-might-be-giants' /><group name='rage-against-the-machine' /></required-groups></security></repository>");
        RepSecurityType repSecurity = config.getRepositoryArray(0).getSecurity();
        assertFalse(repSecurity.getUseDefaults());
        assertFalse(repSecurity.getAllowAnon());
        assertFalse(repSecurity.getAllowLoggedIn());
        assertEquals(2, repSecurity.getRequiredGroups().sizeOfGroupArray() );
        assertEquals("they-might-be-giants", repSecurity.getRequiredGroups().getGroupArray(0).getName());
        assertEquals("rage-against-the-machine", repSecurity.getRequiredGroups().getGroupArray(1).getName());
    }

    @Test
    public void testUpgradeRepositoryAnonymousWasNotDelegatedToDefaultsAndRepositoryNoGroupsWereSetAndAnonSetToTrueOnRepository() throws Exception {
        // Same repository as the earlier allow-anon true case with empty defaults; only
        // explicitness, not groups, decides delegation here.
        Config config = upgradeDefaultsAndRepositories(
                "<repository-defaults />",
                "<repository><security allow-anon='true'><required-groups /></security></repository>");
        RepSecurityType repSecurity = config.getRepositoryArray(0).getSecurity();
        assertFalse(repSecurity.getUseDefaults());
    }

    @Test
    public void testUpgradeRepositoryAnonymousWasNotDelegatedToDefaultsAndNoGroupsWereSetOnRepositoryAndAnonSetToFalseOnRepositoryAndDefaultIsAnonAllowedAndDefaultGroupsSet() throws Exception {
        // Repository refuses anonymous access and lists no groups, while the defaults allow
        // anonymous access with two groups. The repository stays explicit and takes on both
        // default groups in order, without anon or logged-in access.
        Config config = upgradeDefaultsAndRepositories(
                "<repository-defaults><security allow-anon='true'><required-groups><group name='band-of-horses' /><group name='matisyahu' /></required-groups></security></repository-defaults>",
                "<repository><security allow-anon='false'><required-groups /></security></repository>");
        RepSecurityType repSecurity = config.getRepositoryArray(0).getSecurity();
        assertFalse(repSecurity.getUseDefaults());
        assertFalse(repSecurity.getAllowAnon());
        assertFalse(repSecurity.getAllowLoggedIn());
        assertEquals(2, repSecurity.getRequiredGroups().sizeOfGroupArray() );
        assertEquals("band-of-horses", repSecurity.getRequiredGroups().getGroupArray(0).getName());
        assertEquals("matisyahu", repSecurity.getRequiredGroups().getGroupArray(1).getName());
    }

    @Test
    public void testUpgradeRepositoryAnonymousWasNotDelegatedToDefaultsAndNoGroupsWereSetOnRepositoryAndAnonSetToFalseOnRepositoryAndDefaultIsAnonAllowedAndNoDefaultGroupsSet() throws Exception {
        // As above but the defaults have no groups either, so the repository gets logged-in
        // access, matching the defaults-only rule for no anon and no groups.
        Config config = upgradeDefaultsAndRepositories(
                "<repository-defaults><security allow-anon='true'><required-groups /></security></repository-defaults>",
                "<repository><security allow-anon='false'><required-groups /></security></repository>");
        RepSecurityType repSecurity = config.getRepositoryArray(0).getSecurity();
        assertFalse(repSecurity.getUseDefaults());
        assertFalse(repSecurity.getAllowAnon());
        assertTrue(repSecurity.getAllowLoggedIn());
        assertEquals(0, repSecurity.getRequiredGroups().sizeOfGroupArray() );
    }

    @Test
    public void testUpgradeRepositoryAnonymousWasNotDelegatedToDefaultsAndNoGroupsWereSetOnRepositoryAndAnonSetToFalseOnBothRepositoryAndDefaults() throws Exception {
        // Both sides refuse anonymous access and only the defaults list groups, so the repository
        // is folded back into delegation with no permissions of its own.
        Config config = upgradeDefaultsAndRepositories(
                "<repository-defaults><security allow-anon='false'><required-groups><group name='men-at-work' /><group name='the-postal-service' /></required-groups></security></repository-defaults>",
                "<repository><security allow-anon='false'><required-groups /></security></repository>");
        RepSecurityType repSecurity = config.getRepositoryArray(0).getSecurity();
        assertTrue(repSecurity.getUseDefaults());
        assertNoPermissionsSet(repSecurity);
    }


    /**
     * Delegation means use-defaults true plus the absence of any permission, checked through
     * assertNoPermissionsSet.
     */
    private void assertUsingDefaults(RepositoryType rep) {
        RepSecurityType security = rep.getSecurity();
        assertTrue(security.getUseDefaults());
        assertNoPermissionsSet(security);
    }

    /**
     * Requires the required-groups element to exist; a null there would fail with an exception
     * rather than an assertion.
     */
    private void assertNoPermissionsSet(RepSecurityType security) {
        assertFalse(security.getAllowAnon());
        assertFalse(security.getAllowLoggedIn());
        assertEquals(0, security.getRequiredGroups().sizeOfGroupArray() );
    }

    /**
     * An empty repository string adds no repository element, so only the defaults are parsed.
     */
    private Config upgradeDefaults(String repositoryDefaultsXml) throws Exception {
        return upgradeDefaultsAndRepositories(repositoryDefaultsXml, "");
    }

    private Config upgradeDefaultsAndRepositories(String repositoryDefaultsXml, String repositoryXml) throws Exception {
        // The two fragments are joined with no separator and parsed as one config body.
        Config config = ParseUtil.parseAsConfig(repositoryDefaultsXml + repositoryXml);
        // A new RootConfig is created for each call, and both calls act on the same parsed config.
        // Defaults are initialised before repositories, and normalisation runs last.
        new RootConfig().initConfigDefaults(config);
        new RootConfig().initConfigRepositories(config);
        // The returned value of normalizeConfig is not used; the tests read the same config object
        // afterwards, so the changes land in place.
        new RepositoryPermissionsUpgradeTask().normalizeConfig(config);
        return config;
    }
}
