/*
 * Checks that the admin group normalization task lower-cases the system admin group names in the
 * root config and saves them. Each test loads a config file and asserts the starting groups. It
 * then runs the task's after-upgrade step, reloads the config from disk and asserts again, so a
 * test passes only if the change was written out.
 */
package com.evbevex.crucible.hibernate.upgrade.groupnormalization;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config.RootConfigRule;

import org.junit.Rule;
import org.junit.Test;

import static org.hamcrest.Matchers.arrayContaining;
import static org.hamcrest.Matchers.emptyArray;
import static org.junit.Assert.assertThat;

public class AdminGroupNameNormalizationUpgradeTaskTest
{

    /**
     * Loads the root config for each test; getAdminGroups reads that same statically held config,
     * so a file must be loaded first.
     */
    @Rule
    public RootConfigRule rootConfigRule = new RootConfigRule();

    @Test
    public void testNoChangesWhenNoAdminGroups() throws Exception
    {
        rootConfigRule.loadRootConfigFile("configs/empty.xml");
        assertThat(getAdminGroups(), emptyArray());

        // Both arguments are null, so the task is expected to work from the loaded config alone.
        new AdminGroupNameNormalizationUpgradeTask().afterUpgradeScript(null, null);

        //reload saved file
        rootConfigRule.reloadRootConfigFromFile();
        assertThat(getAdminGroups(), emptyArray());
    }

    @Test
    public void testNoChangesWhenAllGroupsNormalised() throws Exception
    {
        rootConfigRule.loadRootConfigFile("com/evbevex/crucible/hibernate/upgrade/checks/NormalisedAdminGroupNamesConfig.xml");
        assertThat(getAdminGroups(), arrayContaining("team-a", "team-b", "team-c"));

        new AdminGroupNameNormalizationUpgradeTask().afterUpgradeScript(null, null);

        //reload saved file
        rootConfigRule.reloadRootConfigFromFile();
        // arrayContaining checks order, so names that are already lower case must come back
        // unchanged and in place.
        assertThat(getAdminGroups(), arrayContaining("team-a", "team-b", "team-c"));
    }

    @Test
    public void testGroupsAreNormalised() throws Exception
    {
        rootConfigRule.loadRootConfigFile("com/evbevex/crucible/hibernate/upgrade/checks/UnnormalisedAdminGroupNamesConfig.xml");
        assertThat(getAdminGroups(), arrayContaining("TEAM-A", "Team-B", "team-c"));

        new AdminGroupNameNormalizationUpgradeTask().afterUpgradeScript(null, null);

        //reload saved file
        rootConfigRule.reloadRootConfigFromFile();
        // "TEAM-A" becomes "team-a" and "Team-B" becomes "team-b", while "team-c" is kept and the
        // order is preserved.
        assertThat(getAdminGroups(), arrayContaining("team-a", "team-b", "team-c"));
    }

    @Test
    public void testGroupsAreNonUniqueAfterNormalisation() throws Exception
    {
        rootConfigRule.loadRootConfigFile("com/evbevex/crucible/hibernate/upgrade/checks/NonUniqueAfterNormalisationAdminGroupNamesConfig.xml");
        assertThat(getAdminGroups(), arrayContaining("TEAM-A", "Team-A", "team-a", "team-a"));

        new AdminGroupNameNormalizationUpgradeTask().afterUpgradeScript(null, null);

        //reload saved file
        rootConfigRule.reloadRootConfigFromFile();
        // All four entries lower-case to "team-a" and collapse into one, so the task also drops
        // duplicates.
        assertThat(getAdminGroups(), arrayContaining("team-a"));
    }

    /**
     * Walks the config tree down to the system admins' group names in the currently loaded root
     * config.
     */
    private String[] getAdminGroups()
    {
        return AppConfig.getsConfig().getConfigDocument().getConfig().getSecurity().getAdmins().getSystemAdmins().getGroupArray();
    }
}
