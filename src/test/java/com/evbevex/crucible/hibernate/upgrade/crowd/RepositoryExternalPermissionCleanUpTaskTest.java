/*
 * Tests RepositoryExternalPermissionCleanUpTask, which rewrites per-repository security settings
 * in the configuration loaded by RootConfigRule. Each test loads a config file and runs the task;
 * two of them first call RepositoryPermissionsUpgradeTask.beforeUpgradeScript. The test then
 * reloads the RootConfig and reads each repository's security by index, both raw through
 * RepSecurityType and through RepositoryConfig's access checks. Afterwards no checked repository
 * has LDAP or host-auth security set, only one keeps a custom setting, and only the repositories
 * that use defaults still allow anonymous access.
 */
package com.evbevex.crucible.hibernate.upgrade.crowd;

import com.atlassian.fecru.utils.collectors.ImmutableCollectors;
import com.evbevex.crucible.hibernate.upgrade.RepositoryPermissionsUpgradeTask;
import com.evbevex.fisheye.RepositoryConfig;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.config.RootConfigRule;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.config1.GroupListType;
import com.evbevex.fisheye.config1.GroupType;
import com.evbevex.fisheye.config1.RepSecurityType;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.mockito.Mockito;

public class RepositoryExternalPermissionCleanUpTaskTest
{
    /**
     * These are classpath-relative config files handed to RootConfigRule. The tests read two
     * repositories by index from the groups file and six from the mixed file.
     */
    private static final String EMPTY_CONFIG = "configs/empty.xml";
    private static final String GROUP_NONE_PERMISSIONS = "configs/groupssecurity.xml";
    private static final String MIXED_NONE_PERMISSIONS = "configs/mixedsecurity.xml";


    @Rule
    public RootConfigRule rootConfigRule = new RootConfigRule();

    private Logger logger;

    @Before
    public void setUp() throws Exception
    {
        // A fresh Mockito mock per test absorbs whatever the task logs; no test verifies calls on
        // it.
        logger = Mockito.mock(Logger.class);

    }


    /**
     * This test has no assertions. It passes as long as the upgrade step, the clean-up and the
     * reload all complete on the empty config without throwing.
     */
    @Test
    public void testWhenNoRepos() throws Exception
    {
        final RootConfig rootConfig = rootConfigRule.loadRootConfigFile(EMPTY_CONFIG);

        RepositoryPermissionsUpgradeTask repositoryPermissionsUpgradeTask = new RepositoryPermissionsUpgradeTask();
        // Both arguments are null; only the method's effect on the loaded config matters to these
        // tests.
        repositoryPermissionsUpgradeTask.beforeUpgradeScript(null, null);

        new RepositoryExternalPermissionCleanUpTask(logger).perform();

        rootConfig.reload();
    }

    @Test
    public void testNoHostLdapAuth() throws Exception
    {
        final RootConfig rootConfig = rootConfigRule.loadRootConfigFile(GROUP_NONE_PERMISSIONS);
        RepositoryPermissionsUpgradeTask repositoryPermissionsUpgradeTask = new RepositoryPermissionsUpgradeTask();
        repositoryPermissionsUpgradeTask.beforeUpgradeScript(null, null);
        new RepositoryExternalPermissionCleanUpTask(logger).perform();

        // The reload happens after perform and before any read, so the assertions see the
        // configuration as the task left it.
        rootConfig.reload();

        ConfigDocument.Config config = rootConfig.getConfig();
        // antlr
        RepSecurityType antlr = config.getRepositoryArray(0).getSecurity();
        // RepositoryConfig is built with null for its last three arguments; only its anonymous and
        // logged-in access checks are used.
        RepositoryConfig antlrConfig = new RepositoryConfig(rootConfig, config.getRepositoryArray(0), null, null, null);

        // sanity
        RepSecurityType sanity = config.getRepositoryArray(1).getSecurity();
        RepositoryConfig sanityConfig = new RepositoryConfig(rootConfig, config.getRepositoryArray(1), null, null,
                null);

        GroupListType antlrRequiredGroups = antlr.getRequiredGroups();
        GroupListType sanityRequiredGroups = sanity.getRequiredGroups();

        // After the task, neither repository has LDAP, host-auth or custom security set.
        Assert.assertFalse(antlr.isSetLdap());
        Assert.assertFalse(sanity.isSetLdap());
        Assert.assertFalse(antlr.isSetHostAuth());
        Assert.assertFalse(sanity.isSetHostAuth());
        Assert.assertFalse(antlr.isSetCustom());
        Assert.assertFalse(sanity.isSetCustom());


        // antlr allows neither anonymous nor logged-in access, keeps useDefaults false and lists
        // team-1 and team-2 as required groups. sanity keeps the defaults, allows anonymous access
        // and has no required groups.
        Assert.assertFalse(antlrConfig.isAnonAccessAllowed());
        Assert.assertTrue(sanityConfig.isAnonAccessAllowed());
        Assert.assertFalse(antlrConfig.isLoggedInAccessAllowed());

        Assert.assertFalse(antlr.getUseDefaults());
        Assert.assertTrue(sanity.getUseDefaults());

        Assert.assertThat(toStrings(antlrRequiredGroups.getGroupArray()), Matchers.containsInAnyOrder("team-2", "team-1"));
        Assert.assertEquals("must not have group restriction", 0, sanityRequiredGroups.sizeOfGroupArray());

    }

    @Test
    public void testAllTypes() throws Exception
    {
        // Unlike the other tests, this one runs the clean-up without calling
        // RepositoryPermissionsUpgradeTask first.
        final RootConfig rootConfig = rootConfigRule.loadRootConfigFile(MIXED_NONE_PERMISSIONS);
        new RepositoryExternalPermissionCleanUpTask(logger).perform();
        rootConfig.reload();

        ConfigDocument.Config config = rootConfig.getConfig();
        // check that we correctly parse config of every repository type
        RepSecurityType ldapRepo = config.getRepositoryArray(0).getSecurity();
        RepositoryConfig ldapRepoConfig = new RepositoryConfig(rootConfig, config.getRepositoryArray(0), null, null,
                null);
        RepSecurityType hostRepo = config.getRepositoryArray(1).getSecurity();
        RepositoryConfig hostRepoConfig = new RepositoryConfig(rootConfig, config.getRepositoryArray(1), null, null,
                null);
        RepSecurityType customRepo = config.getRepositoryArray(2).getSecurity();
        RepositoryConfig customRepoConfig = new RepositoryConfig(rootConfig, config.getRepositoryArray(2), null, null,
                null);
        RepSecurityType defaultRepo = config.getRepositoryArray(3).getSecurity();
        RepositoryConfig defaultRepoConfig = new RepositoryConfig(rootConfig, config.getRepositoryArray(3), null, null,
                null);
        RepSecurityType ldapNoGroups = config.getRepositoryArray(4).getSecurity();
        RepositoryConfig ldapNoGroupsConfig = new RepositoryConfig(rootConfig, config.getRepositoryArray(4), null,
                null,
                null);
        RepSecurityType noSecurity = config.getRepositoryArray(5).getSecurity();
        RepositoryConfig noSecurityConfig = new RepositoryConfig(rootConfig, config.getRepositoryArray(5), null, null,
                null);

        Assert.assertFalse(ldapRepo.isSetLdap());
        Assert.assertFalse(hostRepo.isSetLdap());
        Assert.assertFalse(customRepo.isSetLdap());
        Assert.assertFalse(defaultRepo.isSetLdap());
        Assert.assertFalse(ldapNoGroups.isSetLdap());
        Assert.assertFalse(ldapNoGroups.isSetLdap());

        Assert.assertFalse(ldapRepo.isSetHostAuth());
        Assert.assertFalse(hostRepo.isSetHostAuth());
        Assert.assertFalse(customRepo.isSetHostAuth());
        Assert.assertFalse(defaultRepo.isSetHostAuth());
        Assert.assertFalse(ldapNoGroups.isSetHostAuth());
        Assert.assertFalse(ldapNoGroups.isSetHostAuth());

        Assert.assertFalse(ldapRepo.isSetCustom());
        Assert.assertFalse(hostRepo.isSetCustom());
        // Index 2 is the only repository asserted to keep a custom setting; LDAP and host auth are
        // unset on every repository checked.
        Assert.assertTrue(customRepo.isSetCustom());
        Assert.assertFalse(defaultRepo.isSetCustom());
        Assert.assertFalse(ldapNoGroups.isSetCustom());
        Assert.assertFalse(ldapNoGroups.isSetCustom());

        // Indexes 0 to 4 deny both anonymous and logged-in access. Only index 5 allows both, and
        // it alone keeps useDefaults true.
        Assert.assertFalse(ldapRepoConfig.isAnonAccessAllowed());
        Assert.assertFalse(hostRepoConfig.isAnonAccessAllowed());
        Assert.assertFalse(customRepoConfig.isAnonAccessAllowed());
        Assert.assertFalse(defaultRepoConfig.isAnonAccessAllowed());
        Assert.assertFalse(ldapNoGroupsConfig.isAnonAccessAllowed());
        Assert.assertTrue(noSecurityConfig.isAnonAccessAllowed());

        Assert.assertFalse(ldapRepoConfig.isLoggedInAccessAllowed());
        Assert.assertFalse(hostRepoConfig.isLoggedInAccessAllowed());
        Assert.assertFalse(customRepoConfig.isLoggedInAccessAllowed());
        Assert.assertFalse(defaultRepoConfig.isLoggedInAccessAllowed());
        Assert.assertFalse(ldapNoGroupsConfig.isLoggedInAccessAllowed());
        Assert.assertTrue(noSecurityConfig.isLoggedInAccessAllowed());

        Assert.assertFalse(ldapRepo.getUseDefaults());
        Assert.assertFalse(hostRepo.getUseDefaults());
        Assert.assertFalse(customRepo.getUseDefaults());
        Assert.assertFalse(defaultRepo.getUseDefaults());
        Assert.assertFalse(ldapNoGroups.getUseDefaults());
        Assert.assertTrue(noSecurity.getUseDefaults());
    }

    private List<String> toStrings(GroupType[] groupArray)
    {
        // The names keep array order in an immutable list. The caller compares with
        // containsInAnyOrder, so that order does not affect the result.
        return Arrays.stream(groupArray).map(GroupType::getName).collect(ImmutableCollectors.toList());
    }

}
