package com.evbevex.crucible.hibernate.upgrade.crowd;

import com.evbevex.fisheye.logging.Logs;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.Map;
import java.util.Optional;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.Test;

/**
 * Checks that legacy memberships land in cwd_membership under the directory of the member's user.
 */
public class MigrateMembershipsToCwdMembershipsTest extends EmbeddedCrowdUpgradeTestBase
{
    @Test
    public void shouldMigrateToRightDirectories() throws Exception
    {
        preUpgrade();
        // given
        // 1 builtin user and 1 LDAP user
        // a group with only the builtin user and a group with both users
        db.addLegacyUser(1, "builtin", LegacyAuthType.BUILTIN);
        db.addLegacyUser(2, "ldap", LegacyAuthType.LDAP);

        db.addGroup(1, "builtin");
        db.addGroup(2, "mixed");

        // builtin user in both groups, ldap user in the mixed group

        db.addGroupMembership(1, 1);
        db.addGroupMembership(1, 2);
        db.addGroupMembership(2, 2);


        // there should be 3 memberships after the migration

        db.runUpgradeScript();


        // the LDAP directory has id 2
        final int ldapDirId = 2;
        // Must happen after the upgrade script, as in the groups test, so the directory row
        // exists.
        db.addDirectory(2, "ldap", "ldap", "CONNECTOR");


        // Keyed by legacy user id; the second value is the cwd directory of the migrated user.
        final Map<Integer, MigratedUsersData> users = ImmutableMap.of(
                1, new MigratedUsersData("builtin", 1),
                2, new MigratedUsersData("ldap", 2)
        );

        // the mixed group has two different cwd ids, one in each directory.
        final Multimap<String, MigratedGroupsData> groups = ImmutableMultimap.<String,
                MigratedGroupsData>builder()
                .put("builtin", new MigratedGroupsData(100, 1, "builtin"))
                .put("mixed", new MigratedGroupsData(200, 1, "mixed"))
                .put("mixed", new MigratedGroupsData(300, 2, "mixed"))
                .put("none", new MigratedGroupsData(400, 1, "none")) //no members, should be ignored
                .build();

        // Users and groups are passed in directly, so this exercises the membership step without
        // the user and group migrations.
        new MigrateGroupMembershipsToCwdMemberships(connection, Logs.APP_LOG, users, groups).perform();

        // The "mixed" group resolves to cwd id 200 for the directory-1 user and 300 for the
        // directory-2 user; the memberless "none" group adds no row.
        MatcherAssert.assertThat(db.getRows("cwd_membership"), Matchers.containsInAnyOrder(
                EmbeddedCrowdUpgradeTestData.matchGroupMembership(1, "builtin", 100, "builtin", 1),
                EmbeddedCrowdUpgradeTestData.matchGroupMembership(1, "builtin", 200, "mixed", 1),
                EmbeddedCrowdUpgradeTestData.matchGroupMembership(2, "ldap", 300, "mixed", 2)
        ));


    }


    /**
     * Runs the three migrations in the order they depend on: users first, then groups, then
     * memberships built from both results.
     */
    @Test
    public void testMigrationFromNonUniqueBuiltinGroups() throws Exception
    {
        preUpgrade();
        // before upgrade:
        // 3 groups in different case
        db.addGroup(1, "TeamK");
        db.addGroup(2, "teamk");
        db.addGroup(3, "TEAMK");

        // 3 users, all members of the first group, the first user also member of the third group
        db.addLegacyUser(1, "k1", LegacyAuthType.BUILTIN);
        db.addLegacyUser(2, "k2", LegacyAuthType.BUILTIN);
        db.addLegacyUser(3, "k3", LegacyAuthType.BUILTIN);

        db.addGroupMembership(1, 1);
        db.addGroupMembership(2, 1);
        db.addGroupMembership(3, 1);

        // The membership in "TEAMK" collapses onto the same merged group as the user's "TeamK"
        // membership, so it adds no extra row.
        db.addGroupMembership(1, 3);
        //after upgrade:
        // all memberships end up in the single merged group TeamK
        db.runUpgradeScript();


        MigrateUsersToCwdUsers userMigration = new MigrateUsersToCwdUsers(connection, Logs.APP_LOG, Optional.empty());
        userMigration.perform();


        final MigrateBuiltinGroupsToCwdGroups groupsMigration = new MigrateBuiltinGroupsToCwdGroups(connection,
                Logs.APP_LOG, Optional.empty());
        // Case-variants are merged, so all three names map to the single cwd group "TeamK" with id
        // 1.
        final Multimap<String, MigratedGroupsData> cwdGroupsByNormalizedName = groupsMigration.perform();

        final MigrateGroupMembershipsToCwdMemberships membershipsMigration = new MigrateGroupMembershipsToCwdMemberships(
                connection, Logs.APP_LOG, userMigration.getMigratedUsersData(), cwdGroupsByNormalizedName);

        membershipsMigration.perform();

        // k1 appears only once although it was a member of two of the merged groups.
        MatcherAssert.assertThat(db.getRows("cwd_membership"), Matchers.containsInAnyOrder(
                EmbeddedCrowdUpgradeTestData.matchGroupMembership(1, "k1", 1, "TeamK", 1),
                EmbeddedCrowdUpgradeTestData.matchGroupMembership(2, "k2", 1, "TeamK", 1),
                EmbeddedCrowdUpgradeTestData.matchGroupMembership(3, "k3", 1, "TeamK", 1)));


    }

}
