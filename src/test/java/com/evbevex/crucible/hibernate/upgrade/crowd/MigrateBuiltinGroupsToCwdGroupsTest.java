/*
 * Tests MigrateBuiltinGroupsToCwdGroups, which copies legacy groups into the cwd_group table and
 * returns the new rows as a multimap keyed by group name. Each test seeds legacy rows after
 * preUpgrade, runs the upgrade script, optionally registers directory 2 as the LDAP directory,
 * then calls perform. When an LDAP directory id is given, every legacy group is created in both
 * directory 1 and that directory. Without one, only directory 1 is used. Groups whose names differ
 * only in case collapse into the first one, and each collapse logs one warning per target
 * directory.
 */
package com.evbevex.crucible.hibernate.upgrade.crowd;

import com.atlassian.fecru.util.CaptureLog4jLogsRule;
import com.evbevex.fisheye.logging.Logs;
import com.google.common.collect.Multimap;

import java.util.Optional;

import org.apache.log4j.Level;
import org.hamcrest.Matchers;
import org.hamcrest.core.AllOf;
import org.junit.Assert;
import org.junit.Test;

public class MigrateBuiltinGroupsToCwdGroupsTest extends EmbeddedCrowdUpgradeTestBase
{
    @Test
    public void shouldAddGroupsToLdapDir() throws Exception
    {
        // Every test keeps the same order: preUpgrade, then the legacy rows, then
        // runUpgradeScript, then the migration.
        preUpgrade();

        // given:
        // two groups, one that exist only in fisheye, and another that existed
        // in both fisheye and the ldap directory.
        // one user for each directory type. Only group1 should
        // contain the builtin user
        // group2 contains users from LDAP and Builtin

        db.addLegacyUser(1, "ldap", LegacyAuthType.LDAP);
        db.addLegacyUser(2, "builtin", LegacyAuthType.BUILTIN);
        db.addLegacyUser(3, "crowd", LegacyAuthType.CROWD);


        // Group membership does not decide where a group is placed: onlybuiltin holds only the
        // builtin user, yet the assertions below still expect it in directory 2.
        db.addGroup(1, "onlybuiltin");
        db.addGroup(2, "mixed");

        // addGroupMembership takes the user id first and the group id second, as the trailing
        // notes show.
        db.addGroupMembership(2, 1); // builtin member of onlybuiltin
        db.addGroupMembership(1, 2); // ldap member of mixed
        db.addGroupMembership(2, 2); // builtin member of mixed
        db.addGroupMembership(3, 2); // crowd member of mixed

        // This must equal the id given to addDirectory below, because the migration places the
        // second copy of every group under this id.
        final int ldapDirId = 2;

        // when
        db.runUpgradeScript();

        // The directory row is inserted after the upgrade script and before the migration is
        // built, so directory 2 exists when perform writes groups into it.
        db.addDirectory(2, "LDAP LDAP", "java.lang.Object", "CONNECTOR");

        MigrateBuiltinGroupsToCwdGroups migrateGroups = new MigrateBuiltinGroupsToCwdGroups(connection,
                Logs.APP_LOG, Optional.of(ldapDirId));

        // Cwd ids are handed out in legacy group order, with directory 1 before the LDAP
        // directory, so onlybuiltin gets 1 and 2 and mixed gets 3 and 4. The final flag in
        // matchCwdGroup is expected true only on the directory 2 rows.
        final Multimap<String, MigratedGroupsData> migratedGroups = migrateGroups.perform();

        //group 1 added to two directories with the same name.
        Assert.assertThat(db.getRows("cwd_group"), Matchers.containsInAnyOrder(
                EmbeddedCrowdUpgradeTestData.matchCwdGroup(1, "onlybuiltin", 1, false),
                EmbeddedCrowdUpgradeTestData.matchCwdGroup(2, "onlybuiltin", 2, true),
                EmbeddedCrowdUpgradeTestData.matchCwdGroup(3, "mixed", 1, false),
                EmbeddedCrowdUpgradeTestData.matchCwdGroup(4, "mixed", 2, true)
        ));

        // 4 newly migrated groups, identified with their new cwd id, directory and group name
        Assert.assertThat(migratedGroups.size(), Matchers.equalTo(4));
        // Each name maps to two entries, one per directory, which is why the multimap size is 4:
        // two names times two directories.
        Assert.assertThat(migratedGroups.get("onlybuiltin"), Matchers.containsInAnyOrder(
        new MigratedGroupsData(1, 1, "onlybuiltin"),
                new MigratedGroupsData(2, 2, "onlybuiltin")));

        Assert.assertThat(migratedGroups.get("mixed"), Matchers.containsInAnyOrder(
                new MigratedGroupsData(3, 1, "mixed"),
                new MigratedGroupsData(4, 2, "mixed")));


    }

    @Test
    public void shouldLogMergingGroupsWarnNoLDAP() throws Exception
    {
        preUpgrade();

        db.addGroup(1, "group-A");
        db.addGroup(2, "Group-A");
        db.addGroup(3, "GROUP-A");
        db.addGroup(4, "group-C");

        db.runUpgradeScript();

        // An empty Optional means there is no LDAP directory, so every group lands only in
        // directory 1 and each case duplicate is merged there.
        MigrateBuiltinGroupsToCwdGroups migrateGroups = new MigrateBuiltinGroupsToCwdGroups(connection,
                Logs.APP_LOG, Optional.empty());

        migrateGroups.perform();
        // The placeholders are, in order: the legacy id and name of the duplicate, the name it
        // matched, and the surviving group's MigratedGroupsData rendered through toString.
        String warnMessage = "Group (%d, %s) is not unique with %s and will be merged to %s.";

        // groups differing only in case are merged into the first one, with a warning for each
        Assert.assertThat(logs.getEvents(), Matchers.hasItem(AllOf.allOf(
                new CaptureLog4jLogsRule.LogWithLevel(Level.WARN),
                new CaptureLog4jLogsRule.LogWithMessage(String.format(warnMessage, 2, "Group-A", "group-A",
                        new MigratedGroupsData(1, 1, "group-A").toString())))));

        Assert.assertThat(logs.getEvents(), Matchers.hasItem(AllOf.allOf(
                new CaptureLog4jLogsRule.LogWithLevel(Level.WARN),
                new CaptureLog4jLogsRule.LogWithMessage(String.format(warnMessage, 3, "GROUP-A", "group-A",
                        new MigratedGroupsData(1, 1, "group-A").toString())))));


        // Counting by the fixed phrase catches every merge warning. The two case variants of
        // group-A give exactly 2, and the unique group-C adds none.
        final long mergedLogs = logs.getEvents().stream().filter(loggingEvent ->
                loggingEvent.getMessage().toString().contains("is not unique with")).count();
        Assert.assertThat(mergedLogs, Matchers.equalTo(2L));

    }

    @Test
    public void shouldLogMergingGroupsWarnLDAP() throws Exception
    {
        preUpgrade();

        db.addGroup(1, "group-A");
        db.addGroup(2, "Group-A");
        db.addGroup(3, "GROUP-A");
        db.addGroup(4, "group-C");
        final int ldapDirId = 2;

        db.runUpgradeScript();
        db.addDirectory(2, "LDAP LDAP", "java.lang.Object", "CONNECTOR");

        // These are the same legacy groups, but directory 2 is passed as LDAP, so every group
        // exists twice and each merge is reported once per directory.
        MigrateBuiltinGroupsToCwdGroups migrateGroups = new MigrateBuiltinGroupsToCwdGroups(connection,
                Logs.APP_LOG, Optional.of(ldapDirId));

        migrateGroups.perform();
        String warnMessage = "Group (%d, %s) is not unique with %s and will be merged to %s.";

        // groups differing only in case are merged into the first one in each directory, with a warning for each
        Assert.assertThat(logs.getEvents(), Matchers.hasItem(AllOf.allOf(
                new CaptureLog4jLogsRule.LogWithLevel(Level.WARN),
                new CaptureLog4jLogsRule.LogWithMessage(String.format(warnMessage, 2, "Group-A", "group-A",
                        new MigratedGroupsData(1, 1, "group-A").toString())))));
        // The same duplicate, legacy id 2, is reported again, this time against the directory 2
        // copy of group-A, whose cwd id is 2.
        Assert.assertThat(logs.getEvents(), Matchers.hasItem(AllOf.allOf(
                new CaptureLog4jLogsRule.LogWithLevel(Level.WARN),
                new CaptureLog4jLogsRule.LogWithMessage(String.format(warnMessage, 2, "Group-A", "group-A",
                        new MigratedGroupsData(2, 2, "group-A").toString())))));

        Assert.assertThat(logs.getEvents(), Matchers.hasItem(AllOf.allOf(
                new CaptureLog4jLogsRule.LogWithLevel(Level.WARN),
                new CaptureLog4jLogsRule.LogWithMessage(String.format(warnMessage, 3, "GROUP-A", "group-A",
                        new MigratedGroupsData(1, 1, "group-A").toString())))));
        Assert.assertThat(logs.getEvents(), Matchers.hasItem(AllOf.allOf(
                new CaptureLog4jLogsRule.LogWithLevel(Level.WARN),
                new CaptureLog4jLogsRule.LogWithMessage(String.format(warnMessage, 3, "GROUP-A", "group-A",
                        new MigratedGroupsData(2, 2, "group-A").toString())))));

        // Two duplicates times two directories gives 4 warnings.
        final long mergedLogs = logs.getEvents().stream().filter(loggingEvent ->
                loggingEvent.getMessage().toString().contains("is not unique with")).count();
        Assert.assertThat(mergedLogs, Matchers.equalTo(4L));


    }
}
