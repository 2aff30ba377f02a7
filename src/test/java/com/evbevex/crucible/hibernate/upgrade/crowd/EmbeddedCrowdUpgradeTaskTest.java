/*
 * Tests the database upgrade to schema version 93, which moves legacy users and groups into an
 * embedded Crowd internal directory and rewrites references to them. Each test calls preUpgrade to
 * set up the older schema, then plants legacy rows through the inherited db helper, the JDBC
 * connection or the mocked config XML. It runs doUpgrade and checks the resulting cwd_*, cru_* and
 * config state as lists of column maps. The config XML is the one mutable object that the upgrade
 * reads and rewrites, so tests keep handles to its security and system-admins nodes and inspect
 * them after the upgrade. testCreate builds version 93 directly instead, so both the fresh-install
 * path and the upgrade path are checked against the same initial Crowd data.
 */
package com.evbevex.crucible.hibernate.upgrade.crowd;

import com.atlassian.crowd.embedded.api.PasswordCredential;
import com.atlassian.fecru.util.CaptureLog4jLogsRule.LogWithLevel;
import com.atlassian.fecru.util.CaptureLog4jLogsRule.LogWithMessage;
import com.atlassian.fisheye.stars.StarType;
import com.atlassian.fisheye.user.model.RecentlyVisitedItem;
import com.evbevex.crucible.hibernate.CruDBException;
import com.evbevex.fisheye.config.RootConfigRule;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.config1.CrowdAuthConfigType;
import com.evbevex.fisheye.config1.GroupListType;
import com.evbevex.fisheye.config1.SecurityType;
import com.evbevex.fisheye.config1.SystemAdmins;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import org.apache.log4j.Level;
import org.hamcrest.Matcher;
import org.hamcrest.Matchers;
import org.hamcrest.core.AnyOf;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import static com.evbevex.crucible.hibernate.upgrade.crowd.EmbeddedCrowdUpgradeTestData.matchCruUser;
import static com.evbevex.crucible.hibernate.upgrade.crowd.EmbeddedCrowdUpgradeTestData.matchCwdGroup;
import static com.evbevex.crucible.hibernate.upgrade.crowd.EmbeddedCrowdUpgradeTestData.matchCwdUser;
import static com.evbevex.crucible.hibernate.upgrade.crowd.EmbeddedCrowdUpgradeTestData.matchGlobalPermission;
import static com.evbevex.crucible.hibernate.upgrade.crowd.EmbeddedCrowdUpgradeTestData.matchGroupMembership;
import static com.google.common.collect.ImmutableList.copyOf;
import static com.google.common.collect.Iterables.getOnlyElement;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.anyOf;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.hasEntry;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasItems;
import static org.hamcrest.Matchers.is;
import static org.mockito.Mockito.when;

/**
 * Each test expects the upgrade to lowercase user names in cru_* tables and to suffix clashing
 * names with _migrationN. Groups that differ only by case are expected to merge into one row.
 * Every run is also expected to add the fisheye-users and crucible-users default groups and their
 * global permissions.
 */
public class EmbeddedCrowdUpgradeTaskTest extends EmbeddedCrowdUpgradeTestBase {
    /**
     * Supplies the root config whose getConfig call mockConfigXml stubs; getRootConfig must return
     * a Mockito mock for that when(...) call to work.
     */
    @Rule
    public RootConfigRule rootConfigRule = new RootConfigRule();

    /**
     * The system-admins node of the stubbed config. Tests add admin users and groups to it before
     * the upgrade and read it back afterwards to see the renames.
     */
    private SystemAdmins systemAdmins;
    /**
     * Security node of the stubbed config; tests hang LDAP, Crowd or username settings off it to
     * switch the upgrade onto other paths.
     */
    private SecurityType security;

    /**
     * Runs before every test so each one starts from a fresh, almost empty config holding only a
     * security section with an empty system-admins list.
     */
    @Before
    public void mockConfigXml() throws Exception {
        // An XmlBeans document built in memory; nothing is read from disk, so tests control the
        // entire security configuration.
        final ConfigDocument.Config config = ConfigDocument.Factory.newInstance().addNewConfig();
        security = config.addNewSecurity();
        systemAdmins = security.addNewAdmins().addNewSystemAdmins();
        // From here on, any code that asks the root config for its config document gets this very
        // instance, which is why changes the upgrade makes are visible through the fields.
        when(rootConfigRule.getRootConfig().getConfig()).thenReturn(config);
    }

    /**
     * Fresh-install path: builds the version 93 schema from scratch instead of upgrading. It then
     * expects the same Crowd seed data and default groups the upgrade should produce.
     */
    @Test
    public void testCreate() throws Exception {
        // Tables, then constraints, then seed data, all for version 93.
        dbControl.createTables(93);
        dbControl.addConstraints(93);
        dbControl.addInitData(93);
        verifyCrowdInitialData();
        verifyDefaultGroupsData();
    }

    /**
     * Upgrade with no legacy users or groups at all must still seed the Crowd application and
     * internal directory rows.
     */
    @Test
    public void shouldCreateBasicSchema() throws Exception {
        preUpgrade();
        doUpgrade();

        verifyCrowdInitialData();
    }

    /**
     * Only non-Crowd legacy users are expected in cwd_user, all in directory 1. BUILTIN users keep
     * their stored hash, while CUSTOM, AJP and HOST users get the NONE credential.
     */
    @Test
    public void userMigrationShouldMoveUsersToInternalDirectory() throws Exception {
        preUpgrade();

        // This BUILTIN user's "{PKCS5S2}hash" is expected to be copied to cwd_user unchanged.
        db.addLegacyUser(1, "User1", "User User", "user1@users.example", "{PKCS5S2}hash", LegacyAuthType.BUILTIN);
        // Auth type CROWD: this user is expected to be absent from cwd_user.
        db.addLegacyUser(2, "User2", "User User", "user1@users.example", "{PKCS5S2}hash", LegacyAuthType.CROWD);
        // CUSTOM auth: the stored value is not carried over, so cwd_user is expected to hold
        // PasswordCredential.NONE instead.
        db.addLegacyUser(3, "USER3", "USER User", "USER@users.example", "md5something", LegacyAuthType.CUSTOM);
        db.addLegacyUser(4, "User4", LegacyAuthType.AJP);
        db.addLegacyUser(5, "USer5", null, null, "{PKCS5S2}hash", LegacyAuthType.HOST);

        doUpgrade();

        // Four rows for five legacy users; id 2 is missing because it was a CROWD user.
        assertThat(db.getRows("cwd_user"), containsInAnyOrder(
                matchCwdUser(1, "User1", "User User", "user1@users.example", "{PKCS5S2}hash", 1),
                matchCwdUser(3, "USER3", "USER User", "USER@users.example", PasswordCredential.NONE.getCredential(), 1),
                matchCwdUser(4, "User4", null, null, PasswordCredential.NONE.getCredential(), 1),
                matchCwdUser(5, "USer5", null, null, PasswordCredential.NONE.getCredential(), 1)
        ));

        // The count includes the Crowd user, so property migration covers all 5 legacy users even
        // though only 4 reach cwd_user.
        assertThat(logs.getEvents(), hasItem(new LogWithMessage("Done migrating properties for 5 users")));
    }

    /**
     * Each legacy user is referenced from stars, recently visited items, committer mappings, user
     * permissions and sysadmins, once in the exact case and once in a different case. Only
     * references that match a legacy name exactly are expected to survive, rewritten to lowercase;
     * the rest are expected to be dropped.
     */
    @Test
    public void userMigrationShouldNormalizeUsernames() throws Exception {
        preUpgrade();

        // Names are unique ignoring case, so no _migration suffixes arise here; each is just
        // lowercased.
        db.addLegacyUser(1, "User1", LegacyAuthType.BUILTIN);
        db.addLegacyUser(2, "User2", LegacyAuthType.AJP);
        db.addLegacyUser(3, "User3", LegacyAuthType.CUSTOM);
        db.addLegacyUser(4, "User4", LegacyAuthType.HOST);
        db.addLegacyUser(5, "User5", LegacyAuthType.CROWD);
        db.addLegacyUser(6, "User6", LegacyAuthType.LDAP);

        // Stars 1 and 2 use exact names and should survive. Stars 3 to 5 all mention "user4",
        // which matches no legacy user because the stored name is "User4", so all three should be
        // gone.
        addStar(1, "foo", "bar", "User1");
        addStar(2, StarType.USER.getName(), "User2", "User3");
        // For USER-type stars, the string key is itself a user name, so both cru_string_key1 and
        // cru_user_name are expected to be rewritten.
        addStar(3, "fake", "bar", "user4");
        addStar(4, StarType.USER.getName(), "user4", "User1");
        addStar(5, StarType.USER.getName(), "User1", "user4");

        // Rows 1 and 2 are exact; row 3 ("user4") and rows 4 and 5 (with "user6" or "user5" in the
        // wrong case) are expected to be dropped.
        addRecentlyVisited("User4", "atlassian-project", "CAV", 1);
        addRecentlyVisited("User5", RecentlyVisitedItem.Type.USER.getType(), "User6", 2);
        addRecentlyVisited("user4", "atlassian-project", "FAKE", 3);
        addRecentlyVisited("User5", RecentlyVisitedItem.Type.USER.getType(), "user6", 4);
        addRecentlyVisited("user5", RecentlyVisitedItem.Type.USER.getType(), "User6", 5);

        // committer2 points at "user1", while the stored name is "User1", so only committer1
        // should remain.
        addCommitterMapping("committer1", "repo1", "User3");
        addCommitterMapping("committer2", "repo1", "user1");

        // action:2 names "user1" in the wrong case and is expected to vanish from cru_ps_user.
        db.addUserPermission("action:1", "User5", 1);
        db.addUserPermission("action:2", "user1", 1);

        // "User4" is expected to become "user4", while "user1" is expected to be removed from the
        // admin list.
        systemAdmins.addUser("User4");
        systemAdmins.addUser("user1");

        doUpgrade();

        // cru_user keeps every row and its id; only the name column changes to lowercase.
        assertThat("Users should be normalized in cru_user", db.getRows("cru_user"), containsInAnyOrder(
                matchCruUser(1, "user1"),
                matchCruUser(2, "user2"),
                matchCruUser(3, "user3"),
                matchCruUser(4, "user4"),
                matchCruUser(5, "user5"),
                matchCruUser(6, "user6")
        ));

        // Worked example: star 2 had key "User2" and owner "User3", so it should now hold "user2"
        // and "user3".
        assertThat("Should normalize stars", db.getRows("cru_base_star_model"), containsInAnyOrder(
                allOf(hasEntry("cru_star_id", 1), hasEntry("cru_user_name", "user1")),
                allOf(hasEntry("cru_star_id", 2), hasEntry("cru_user_name", "user3"), hasEntry("cru_string_key1", "user2"))
        ));

        // cru_last_viewed doubles as a row tag here, since each added row used a distinct value.
        assertThat("Should normalize recently visited", db.getRows("cru_recently_visited"), containsInAnyOrder(
                allOf(hasEntry("cru_last_viewed", 1), hasEntry("cru_user_name", "user4")),
                allOf(hasEntry("cru_last_viewed", 2), hasEntry("cru_user_name", "user5"), hasEntry("cru_entity_id", "user6"))
        ));

        // Only committer1 survives; committer2 referenced the wrong-case "user1".
        assertThat("Should normalize committer mappings", db.getRows("cru_committer_user_mapping"), containsInAnyOrder(
                allOf(hasEntry("cru_committer_name", "committer1"), hasEntry("cru_user_name", "user3"))
        ));

        // Only the exact-case "User5" grant remains, now as "user5".
        assertThat("Should normalize permission schemes", db.getRows("cru_ps_user"), containsInAnyOrder(
                matchPermission("action:1", "user5")
        ));

        // copyOf snapshots the XmlBeans array so containsInAnyOrder sees a plain list.
        assertThat("Should normalize sysadmins", copyOf(systemAdmins.getUserArray()), containsInAnyOrder("user4"));
    }

    /**
     * Five users collide on the lowercase name "user1". The exact-lowercase user keeps it, and the
     * others get _migrationN suffixes that skip any suffix already taken case-insensitively. Every
     * reference to the renamed users, in any table or in the config, should follow them.
     */
    @Test
    public void userMigrationShouldRenameDuplicateUsers() throws Exception {
        preUpgrade();

        // Already lowercase and the lowest id, so this user is expected to keep "user1".
        db.addLegacyUser(1, "user1", "1", null, null, LegacyAuthType.BUILTIN);
        db.addLegacyUser(2, "User1", "2", null, null, LegacyAuthType.BUILTIN);
        // Its lowercase form "user1_migration1" is unique, so it keeps its name. It also occupies
        // suffix 1, so the renamed users start at 2.
        db.addLegacyUser(3, "USER1_Migration1", "3", null, null, LegacyAuthType.BUILTIN);
        db.addLegacyUser(4, "USER1", "4", null, null, LegacyAuthType.AJP);
        db.addLegacyUser(5, "UsER1", "5", null, null, LegacyAuthType.HOST);

        addStar(1, "foo", "bar", "USER1");
        addStar(2, StarType.USER.getName(), "USER1", "user1");

        addRecentlyVisited("User1", "atlassian-project", "CAV", 1);
        addRecentlyVisited("user1", RecentlyVisitedItem.Type.USER.getType(), "User1", 2);

        addCommitterMapping("committer1", "repo1", "USER1");
        addCommitterMapping("committer2", "repo1", "UsER1");

        db.addUserPermission("action:1", "user1", 1);
        db.addUserPermission("action:2", "USER1", 1);

        // Cookie 1 belongs to renamed user 2 and should be deleted; cookie 2 belongs to user 1,
        // who keeps the name, so it should stay.
        addLoginCookie(1, 2);
        addLoginCookie(2, 1);

        systemAdmins.addUser("user1");
        systemAdmins.addUser("User1");

        doUpgrade();

        // cwd_user keeps the original case and adds a lowercase suffix. By id, 2, 4 and 5 get
        // suffixes 2, 3 and 4, because "user1_migration1" is already held by user 3.
        assertThat("Users should be migrated to internal directory", db.getRows("cwd_user"), containsInAnyOrder(
                matchCwdUser(1, "user1"),
                matchCwdUser(3, "USER1_Migration1"),
                matchCwdUser(2, "User1_migration2"),
                matchCwdUser(4, "USER1_migration3"),
                matchCwdUser(5, "UsER1_migration4")
        ));

        // cru_user carries the same names fully lowercased, keyed by the same ids.
        assertThat("All users should be renamed in cru_user", db.getRows("cru_user"), containsInAnyOrder(
                matchCruUser(1, "user1"),
                matchCruUser(2, "user1_migration2"),
                matchCruUser(3, "user1_migration1"),
                matchCruUser(4, "user1_migration3"),
                matchCruUser(5, "user1_migration4")
        ));

        // contains, not containsInAnyOrder, so exactly one cookie row may remain.
        assertThat("Should remove renamed users' cookie, but keep others", db.getRows("cru_login_cookie"),
                contains(
                        allOf(hasEntry("cru_user_id", 1))
                ));

        // "USER1" is user 4, so both star fields that named it become "user1_migration3", while
        // the owner "user1" stays.
        assertThat("Should rename stars", db.getRows("cru_base_star_model"), containsInAnyOrder(
                allOf(hasEntry("cru_star_id", 1), hasEntry("cru_user_name", "user1_migration3")),
                allOf(hasEntry("cru_star_id", 2), hasEntry("cru_user_name", "user1"), hasEntry("cru_string_key1", "user1_migration3"))
        ));

        // "User1" is user 2, so it maps to user1_migration2 in both the owner and the entity
        // columns.
        assertThat("Should rename recently visited", db.getRows("cru_recently_visited"), containsInAnyOrder(
                allOf(hasEntry("cru_last_viewed", 1), hasEntry("cru_user_name", "user1_migration2")),
                allOf(hasEntry("cru_last_viewed", 2), hasEntry("cru_user_name", "user1"), hasEntry("cru_entity_id", "user1_migration2"))
        ));

        // USER1 (id 4) becomes user1_migration3 and UsER1 (id 5) becomes user1_migration4,
        // matching the cru_user renames above.
        assertThat("Should rename committer mappings", db.getRows("cru_committer_user_mapping"), containsInAnyOrder(
                allOf(hasEntry("cru_committer_name", "committer1"), hasEntry("cru_user_name", "user1_migration3")),
                allOf(hasEntry("cru_committer_name", "committer2"), hasEntry("cru_user_name", "user1_migration4"))
        ));

        // "User1" is user 2, so the second admin entry becomes "user1_migration2".
        assertThat("Should rename sysadmins", copyOf(systemAdmins.getUserArray()), containsInAnyOrder("user1", "user1_migration2"));

        // Unlike the normalizing test, both grants here name an existing user exactly, so both
        // survive with the renamed pids.
        assertThat("Should rename user permission schemes", db.getRows("cru_ps_user"), containsInAnyOrder(
                matchPermission("action:1", "user1"),
                matchPermission("action:2", "user1_migration3")
        ));
    }

    /**
     * The timezone is expected to move to a new cru_user_profile table with one row per user, null
     * when unset. Login-related columns are expected to stay in cru_user.
     */
    @Test
    public void shouldMigrateCruUserFields() throws Exception {
        preUpgrade();

        db.addLegacyUser(1, "user1", LegacyAuthType.BUILTIN);
        db.addLegacyUser(2, "user2", LegacyAuthType.BUILTIN);

        // Raw SQL on the shared connection sets legacy columns that the db helper does not expose;
        // only user 1 gets values.
        try (Statement statement = connection.createStatement()) {
            statement.execute(
                    "UPDATE cru_user" +
                            " SET cru_timezone = 'Australia/NSW'" +
                            ", cru_failedlogincount = 2" +
                            ", cru_passwordresettimestamp = 15" +
                            ", cru_passwordreset_srnd = 'srnd'" +
                            " WHERE cru_user_id = 1");
        }

        doUpgrade();

        // User 2 still gets a profile row, with a null timezone.
        assertThat("Should move timezone to user profile", db.getRows("cru_user_profile"), containsInAnyOrder(
                allOf(hasEntry("cru_user_id", 1), hasEntry("cru_timezone", "Australia/NSW")),
                allOf(hasEntry("cru_user_id", 2), hasEntry("cru_timezone", null))
        ));

        // hasItem suffices because only user 1's row carries these values.
        assertThat("Should keep login properties", db.getRows("cru_user"), hasItem(allOf(
                hasEntry("cru_failedlogincount", 2),
                hasEntry("cru_passwordresettimestamp", 15),
                hasEntry("cru_passwordreset_srnd", "srnd"),
                hasEntry("cru_user_id", 1)
        )));
    }

    /**
     * Three legacy groups are expected to land in cwd_group in directory 1, with the two default
     * groups added after them as entries 4 and 5.
     */
    @Test
    public void groupMigrationShouldMoveGroupsToInternalDirectory() throws Exception {
        preUpgrade();

        db.addGroup(1, "team-1");
        db.addGroup(2, "team-2");
        db.addGroup(3, "team-3");

        doUpgrade();

        // The first argument runs 1 to 5, so the default groups follow the migrated ones.
        assertThat(db.getRows("cwd_group"), containsInAnyOrder(
                matchCwdGroup(1, "team-1"),
                matchCwdGroup(2, "team-2"),
                matchCwdGroup(3, "team-3"),
                matchCwdGroup(4, "fisheye-users"),
                matchCwdGroup(5, "crucible-users")
        ));
    }

    /**
     * Group names are expected to keep their original case in cwd_group. Config, permission and
     * project references are planted in mixed case, though only cwd_group is asserted.
     */
    @Test
    public void groupMigrationShouldNormalizeGroupNames() throws Exception {
        preUpgrade();

        db.addGroup(1, "TEAM-1");
        db.addGroup(2, "Team-2");

        systemAdmins.addGroup("TEAM-1");
        db.addGroupPermission("action", "Team-2", 1);
        db.addGroupPermission("action", "team-1", 1);
        db.addProjectAllowedGroup(1, "TEAM-1");
        db.addProjectAllowedGroup(1, "team-2");
        db.addProjectDefaultGroup(1, "Team-2");
        db.addProjectAllowedGroup(1, "team-1");

        doUpgrade();

        // No rename and no lowercasing: "TEAM-1" and "Team-2" are stored exactly as they were.
        assertThat(db.getRows("cwd_group"), containsInAnyOrder(
                matchCwdGroup(1, "TEAM-1"),
                matchCwdGroup(2, "Team-2"),
                matchCwdGroup(3, "fisheye-users"),
                matchCwdGroup(4, "crucible-users")
        ));
    }

    /**
     * Groups that collide ignoring case are expected to collapse into the first one by id, keeping
     * its case, with no _migration suffixes. The group whose name only looks like a suffix is kept
     * as a separate group.
     */
    @Test
    public void groupMigrationShouldMergeDuplicateGroups() throws Exception {
        preUpgrade();

        db.addGroup(1, "TEAM-1");
        db.addGroup(2, "team-1");
        db.addGroup(3, "team-1_migration1");
        db.addGroup(4, "Team-1");
        db.addGroup(5, "TEam-1");

        systemAdmins.addGroup("TEAM-1");
        systemAdmins.addGroup("team-1_migration1");
        db.addGroupPermission("action1", "Team-1", 1);
        db.addGroupPermission("action2", "TEam-1", 1);
        db.addProjectAllowedGroup(1, "team-1");
        db.addProjectAllowedGroup(1, "Team-1");
        db.addProjectDefaultGroup(1, "TEAM-1");

        doUpgrade();

        // Five legacy groups become two: "TEAM-1" absorbs team-1, Team-1 and TEam-1, while
        // "team-1_migration1" stays. The defaults follow as 3 and 4.
        assertThat(db.getRows("cwd_group"), containsInAnyOrder(
                matchCwdGroup(1, "TEAM-1"),
                matchCwdGroup(2, "team-1_migration1"),
                matchCwdGroup(3, "fisheye-users"),
                matchCwdGroup(4, "crucible-users")
        ));
    }

    /**
     * Worked example of suffixing when the first boolean is false for some users. Those users are
     * expected to be kept out of cwd_user and to lose the base name in cru_user, even the one
     * already in lowercase. Each base name ("inactive", "active") has its own suffix counter, and
     * suffix 1 is skipped in both because a user already holds it.
     */
    @Test
    public void userMigrationShouldPreferActiveNormalizedUsers() throws Exception {
        preUpgrade();

        // Four users with the first boolean false; none of them is expected in cwd_user.
        db.addLegacyUser(1, "Inactive", LegacyAuthType.BUILTIN, false, true);
        db.addLegacyUser(2, "INACTIVE", LegacyAuthType.BUILTIN, false, true);
        db.addLegacyUser(3, "inactive", LegacyAuthType.BUILTIN, false, true);
        db.addLegacyUser(4, "inactive_migration1", LegacyAuthType.BUILTIN, false, true);

        db.addLegacyUser(5, "Active", LegacyAuthType.BUILTIN, true, true);
        db.addLegacyUser(6, "ACTIVE", LegacyAuthType.BUILTIN, true, true);
        db.addLegacyUser(7, "active", LegacyAuthType.BUILTIN, true, true);
        db.addLegacyUser(8, "active_migration1", LegacyAuthType.BUILTIN, true, true);

        doUpgrade();

        // Among the "active" group, id 7 is already lowercase and keeps the name, id 8 holds
        // suffix 1, and ids 5 and 6 take suffixes 2 and 3 in id order.
        assertThat(db.getRows("cwd_user"), containsInAnyOrder(
                matchCwdUser(5, "Active_migration2"),
                matchCwdUser(6, "ACTIVE_migration3"),
                matchCwdUser(7, "active"),
                matchCwdUser(8, "active_migration1")
        ));

        // Even lowercase "inactive" (id 3) is renamed, to suffix 4. Ids 1, 2 and 3 take 2, 3 and 4
        // because id 4 holds suffix 1.
        assertThat(db.getRows("cru_user"), containsInAnyOrder(
                matchCruUser(1, "inactive_migration2"),
                matchCruUser(2, "inactive_migration3"),
                matchCruUser(3, "inactive_migration4"),
                matchCruUser(4, "inactive_migration1"),
                matchCruUser(5, "active_migration2"),
                matchCruUser(6, "active_migration3"),
                matchCruUser(7, "active"),
                matchCruUser(8, "active_migration1")
        ));
    }

    /**
     * Shows that the first boolean outweighs exact lowercase. The lowercase "user" with the first
     * boolean false loses the base name to "USER", the lowest-id user with it true.
     */
    @Test
    public void userMigrationShouldPreferActiveUsers() throws Exception {
        preUpgrade();
        db.addLegacyUser(1, "user", LegacyAuthType.BUILTIN, false, true);
        db.addLegacyUser(2, "USER", LegacyAuthType.BUILTIN, true, true);
        db.addLegacyUser(3, "User", LegacyAuthType.BUILTIN, true, true);

        doUpgrade();

        // Id 1 is missing because its first boolean is false; id 2 keeps "USER" unchanged and id 3
        // becomes User_migration2.
        assertThat(db.getRows("cwd_user"), containsInAnyOrder(
                matchCwdUser(2, "USER"),
                matchCwdUser(3, "User_migration2")
        ));

        // The losing ids 1 and 3 take suffixes 1 and 2 in id order.
        assertThat(db.getRows("cru_user"), containsInAnyOrder(
                matchCruUser(1, "user_migration1"),
                matchCruUser(2, "user"),
                matchCruUser(3, "user_migration2")
        ));
    }

    /**
     * With "TEAM-2" and "team-2", the lower id wins even though the other is already lowercase.
     */
    @Test
    public void groupMigrationShouldPreferNormalizedGroups() throws Exception {
        preUpgrade();

        db.addGroup(1, "TEAM-1");
        db.addGroup(2, "TEAM-2");
        db.addGroup(3, "team-2");

        doUpgrade();

        // "team-2" has merged into "TEAM-2"; only two migrated groups remain before the defaults.
        assertThat(db.getRows("cwd_group"), containsInAnyOrder(
                matchCwdGroup(1, "TEAM-1"),
                matchCwdGroup(2, "TEAM-2"),
                matchCwdGroup(3, "fisheye-users"),
                matchCwdGroup(4, "crucible-users")
        ));
    }

    /**
     * Explicit legacy memberships are expected in cwd_membership for every auth type. Every user
     * is also expected in both default groups.
     */
    @Test
    public void shouldMigrateMemberships() throws Exception {
        preUpgrade();

        db.addLegacyUser(1, "builtin", LegacyAuthType.BUILTIN);
        db.addLegacyUser(2, "ajp", LegacyAuthType.AJP);
        db.addLegacyUser(3, "builtin2", LegacyAuthType.BUILTIN);
        db.addLegacyUser(4, "host", LegacyAuthType.HOST);
        db.addLegacyUser(5, "custom", LegacyAuthType.CUSTOM);

        db.addGroup(1, "team-1");
        db.addGroup(2, "team-2");
        db.addGroup(3, "team-3");
        db.addGroup(4, "team-4");

        // Arguments are user id, then group id, as the expected rows below confirm. For example,
        // (4, 3) puts "host" into "team-3".
        db.addGroupMembership(1, 1);
        db.addGroupMembership(3, 1);
        db.addGroupMembership(4, 1);

        db.addGroupMembership(2, 2);
        db.addGroupMembership(3, 2);

        db.addGroupMembership(4, 3);

        doUpgrade();

        // Group team-4 has no members and user custom has no explicit group, yet custom still
        // appears in both default groups.
        assertThat(db.getRows("cwd_membership"), containsInAnyOrder(
                matchGroupMembership(1, "builtin", 1, "team-1", 1),
                matchGroupMembership(3, "builtin2", 1, "team-1", 1),
                matchGroupMembership(4, "host", 1, "team-1", 1),

                matchGroupMembership(2, "ajp", 2, "team-2", 1),
                matchGroupMembership(3, "builtin2", 2, "team-2", 1),

                matchGroupMembership(4, "host", 3, "team-3", 1),

                matchGroupMembership("builtin", "fisheye-users", 1),
                matchGroupMembership("builtin2", "fisheye-users", 1),
                matchGroupMembership("ajp", "fisheye-users", 1),
                matchGroupMembership("host", "fisheye-users", 1),
                matchGroupMembership("custom", "fisheye-users", 1),

                matchGroupMembership("builtin", "crucible-users", 1),
                matchGroupMembership("builtin2", "crucible-users", 1),
                matchGroupMembership("ajp", "crucible-users", 1),
                matchGroupMembership("host", "crucible-users", 1),
                matchGroupMembership("custom", "crucible-users", 1)
        ));
    }

    /**
     * Both users and groups collide ignoring case. Memberships are expected to follow users
     * through renames and groups through merges, so all three users land in "GROUP".
     */
    @Test
    public void shouldMigrateMembershipsOfMergedGroups() throws Exception {
        preUpgrade();

        db.addLegacyUser(1, "USER", LegacyAuthType.CUSTOM);
        db.addLegacyUser(2, "user", LegacyAuthType.BUILTIN);
        db.addLegacyUser(3, "User", LegacyAuthType.AJP);

        db.addGroup(1, "GROUP");
        db.addGroup(2, "Group");
        db.addGroup(3, "group");

        db.addGroupMembership(1, 1);
        db.addGroupMembership(2, 2);
        db.addGroupMembership(3, 3);

        doUpgrade();

        // "user" (id 2) keeps its name as the exact lowercase one. USER and User take suffixes 1
        // and 2 in id order, and all join GROUP, the surviving group with the lowest id.
        assertThat(db.getRows("cwd_membership"), containsInAnyOrder(
                matchGroupMembership(1, "USER_migration1", 1, "GROUP", 1),
                matchGroupMembership(2, "user", 1, "GROUP", 1),
                matchGroupMembership(3, "User_migration2", 1, "GROUP", 1),

                matchGroupMembership("USER_migration1", "fisheye-users", 1),
                matchGroupMembership("user", "fisheye-users", 1),
                matchGroupMembership("User_migration2", "fisheye-users", 1),

                matchGroupMembership("USER_migration1", "crucible-users", 1),
                matchGroupMembership("user", "crucible-users", 1),
                matchGroupMembership("User_migration2", "crucible-users", 1)
        ));
    }

    /**
     * Even with no legacy data, the upgrade should add the two default groups and their global
     * permissions.
     */
    @Test
    public void shouldAddDefaultGroupsWithPermissions() throws Exception {
        preUpgrade();

        doUpgrade();

        assertThat(db.getRows("cwd_group"), containsInAnyOrder(
                matchCwdGroup("fisheye-users", 1),
                matchCwdGroup("crucible-users", 1)
        ));

        // fisheye-users gets true/false and crucible-users true/true, in the same order as the
        // cru_fisheye_user and cru_crucible_user values that verifyDefaultGroupsData checks.
        assertThat(db.getRows("cru_global_permission"), containsInAnyOrder(
                matchGlobalPermission("fisheye-users", true, false),
                matchGlobalPermission("crucible-users", true, true)
        ));
    }

    /**
     * Legacy groups already named like the defaults must be left alone. The defaults then get
     * their own suffixed names and the only global permissions, and membership of them is decided
     * by each user's boolean flags rather than by the existing groups.
     */
    @Test
    public void shouldntOverrideExistingGroupsWithDefaultGroups() throws Exception {
        preUpgrade();

        db.addLegacyUser(1, "yes", LegacyAuthType.BUILTIN, true, true);
        db.addLegacyUser(2, "no", LegacyAuthType.BUILTIN, true, false);
        db.addLegacyUser(3, "maybe", LegacyAuthType.BUILTIN, true, false);
        db.addLegacyUser(4, "inactive", LegacyAuthType.BUILTIN, false, false);

        db.addGroup(1, "fisheye-users");
        db.addGroup(2, "FISHEYE-USERS_MIGRATION1");
        db.addGroup(3, "crucible-users");

        db.addGroupMembership(1, 1);
        db.addGroupMembership(1, 3);
        db.addGroupMembership(3, 3);
        db.addGroupMembership(4, 3);

        doUpgrade();

        // "FISHEYE-USERS_MIGRATION1" takes suffix 1 ignoring case, so the fisheye default moves on
        // to suffix 2, while crucible-users has no such clash and gets suffix 1.
        final String defaultFishEyeGroup = "fisheye-users_migration2";
        final String defaultCrucibleGroup = "crucible-users_migration1";

        // All three legacy groups survive unchanged next to the two new defaults.
        assertThat(db.getRows("cwd_group"), containsInAnyOrder(
                matchCwdGroup("fisheye-users", 1),
                matchCwdGroup("crucible-users", 1),
                matchCwdGroup("FISHEYE-USERS_MIGRATION1", 1),
                matchCwdGroup(defaultFishEyeGroup, 1),
                matchCwdGroup(defaultCrucibleGroup, 1)
        ));

        // The pre-existing fisheye-users and crucible-users get no global permission rows; only
        // the new suffixed defaults do.
        assertThat(db.getRows("cru_global_permission"), containsInAnyOrder(
                matchGlobalPermission(defaultFishEyeGroup, true, false),
                matchGlobalPermission(defaultCrucibleGroup, true, true)
        ));

        // Legacy memberships carry over only for users whose first boolean is true, so "inactive"
        // is missing from crucible-users. Of the new defaults, the fisheye one gets every such
        // user and the crucible one only "yes", the sole user with the second boolean true.
        assertThat(db.getRows("cwd_membership"), containsInAnyOrder(
                matchGroupMembership("yes", "fisheye-users", 1),
                matchGroupMembership("yes", "crucible-users", 1),
                matchGroupMembership("maybe", "crucible-users", 1),
                matchGroupMembership("yes", defaultFishEyeGroup, 1),
                matchGroupMembership("yes", defaultCrucibleGroup, 1),
                matchGroupMembership("no", defaultFishEyeGroup, 1),
                matchGroupMembership("maybe", defaultFishEyeGroup, 1)
        ));
    }

    /**
     * Adding an LDAP node to the config is expected to create a second directory. Each group,
     * defaults included, is expected in both directories, and each user's memberships go to the
     * copy in that user's own directory.
     */
    @Test
    public void shouldAddLdapUsersToDefaultGroups() throws Exception {
        preUpgrade();

        db.addLegacyUser(1, "ldap-cru", LegacyAuthType.LDAP, true, true);
        db.addLegacyUser(2, "ldap", LegacyAuthType.LDAP, true, false);
        db.addLegacyUser(3, "builtin-cru", LegacyAuthType.AJP, true, true);
        db.addLegacyUser(4, "builtin", LegacyAuthType.HOST, true, false);

        db.addGroup(1, "alltheusers");
        db.addGroupMembership(1, 1);
        db.addGroupMembership(2, 1);
        db.addGroupMembership(3, 1);
        db.addGroupMembership(4, 1);

        // Expected id of the directory created for the LDAP config; the internal directory is 1.
        final int ldapDirId = 2;
        security.addNewLdap();

        doUpgrade();

        // alltheusers and both defaults each appear once per directory.
        assertThat(db.getRows("cwd_group"), containsInAnyOrder(
                matchCwdGroup("fisheye-users", 1),
                matchCwdGroup("crucible-users", 1),
                matchCwdGroup("fisheye-users", ldapDirId),
                matchCwdGroup("crucible-users", ldapDirId),
                matchCwdGroup("alltheusers", 1),
                matchCwdGroup("alltheusers", ldapDirId)
        ));

        // Permissions are keyed by group name only, so the per-directory copies still yield just
        // two rows.
        assertThat(db.getRows("cru_global_permission"), containsInAnyOrder(
                matchGlobalPermission("fisheye-users", true, false),
                matchGlobalPermission("crucible-users", true, true)
        ));

        // LDAP users point at directory 2 and the others at 1. Only users with the second boolean
        // true (ldap-cru, builtin-cru) are in crucible-users.
        assertThat(db.getRows("cwd_membership"), containsInAnyOrder(
                matchGroupMembership("ldap-cru", "fisheye-users", ldapDirId),
                matchGroupMembership("ldap", "fisheye-users", ldapDirId),
                matchGroupMembership("builtin-cru", "fisheye-users", 1),
                matchGroupMembership("builtin", "fisheye-users", 1),

                matchGroupMembership("ldap-cru", "crucible-users", ldapDirId),
                matchGroupMembership("builtin-cru", "crucible-users", 1),

                matchGroupMembership("ldap-cru", "alltheusers", ldapDirId),
                matchGroupMembership("ldap", "alltheusers", ldapDirId),
                matchGroupMembership("builtin-cru", "alltheusers", 1),
                matchGroupMembership("builtin", "alltheusers", 1)
        ));
    }

    /**
     * When Crowd resync groups are configured, each distinct name is expected to get a global
     * permission with both flags true. No cwd_group rows are created for them, and the admin group
     * is not used.
     */
    @Test
    public void shouldAddCrowdGroupsToPermittedGroups() throws Exception {
        preUpgrade();

        db.addLegacyUser(1, "cru", LegacyAuthType.BUILTIN, true, true);
        db.addLegacyUser(2, "fe", LegacyAuthType.BUILTIN, true, false);

        final CrowdAuthConfigType crowdConfig = security.addNewCrowd();
        crowdConfig.setCrowdProperties("");

        // "atlassian-dev" is listed twice and should still produce a single permission row.
        final GroupListType crowdGroups = crowdConfig.addNewResyncGroupsList();
        crowdGroups.addNewGroup().setName("atlassian-staff");
        crowdGroups.addNewGroup().setName("atlassian-dev");
        crowdGroups.addNewGroup().setName("atlassian-dev");

        // Reads the system-admins node back through security rather than using the field, and adds
        // a group that should not be granted permission because resync groups exist.
        final SystemAdmins systemAdmins = security.getAdmins().getSystemAdmins();
        systemAdmins.addGroup("admins1");

        doUpgrade();

        // Two default rows plus one row per distinct resync group name.
        assertThat(db.getRows("cru_global_permission"), containsInAnyOrder(
                matchGlobalPermission("fisheye-users", true, false),
                matchGlobalPermission("crucible-users", true, true),
                matchGlobalPermission("atlassian-staff", true, true),
                matchGlobalPermission("atlassian-dev", true, true)
        ));

        // Resync groups get permissions only; cwd_group still holds just the two defaults.
        assertThat(db.getRows("cwd_group"), containsInAnyOrder(
                matchCwdGroup("fisheye-users", 1),
                matchCwdGroup("crucible-users", 1)
        ));

        assertThat(db.getRows("cwd_membership"), containsInAnyOrder(
                matchGroupMembership("cru", "fisheye-users", 1),
                matchGroupMembership("fe", "fisheye-users", 1),
                matchGroupMembership("cru", "crucible-users", 1)
        ));
    }

    /**
     * With an empty resync list, the system-admin groups are expected to stand in for it. They are
     * lowercased and deduplicated before getting global permissions, and a warning is expected.
     */
    @Test
    public void shouldAddAdminGroupsToPermittedGroupsIfNoCrowdGroups() throws Exception {
        preUpgrade();

        final CrowdAuthConfigType crowdConfig = security.addNewCrowd();
        crowdConfig.setCrowdProperties("");
        crowdConfig.addNewResyncGroupsList();

        // "ADMINS1" becomes admins1, and admins2 is listed twice but expected once.
        systemAdmins.addGroup("ADMINS1");
        systemAdmins.addGroup("admins2");
        systemAdmins.addGroup("admins2");

        doUpgrade();

        // Both admin groups are granted true/true, like resync groups.
        assertThat(db.getRows("cru_global_permission"), containsInAnyOrder(
                matchGlobalPermission("fisheye-users", true, false),
                matchGlobalPermission("crucible-users", true, true),
                matchGlobalPermission("admins1", true, true),
                matchGlobalPermission("admins2", true, true)
        ));

        assertThat(db.getRows("cwd_group"), containsInAnyOrder(
                matchCwdGroup("fisheye-users", 1),
                matchCwdGroup("crucible-users", 1)
        ));

        // The warning is matched by level and by substring, so extra wording around the quoted
        // text still passes.
        assertThat(logs.getEvents(), hasItem(allOf(
                new LogWithLevel(Level.WARN),
                new LogWithMessage(containsString("No groups were selected to synchronise from Crowd."))
        )));
    }

    /**
     * With neither resync groups nor admin groups, the upgrade should finish with only the
     * defaults and log one warning for each missing source.
     */
    @Test
    public void shouldNotFailIfNoResyncGroupsAndNoSystemAdmins() throws Exception {
        preUpgrade();

        final CrowdAuthConfigType crowdConfig = security.addNewCrowd();
        crowdConfig.setCrowdProperties("");
        crowdConfig.addNewResyncGroupsList();

        doUpgrade();

        assertThat(db.getRows("cru_global_permission"), containsInAnyOrder(
                matchGlobalPermission("fisheye-users", true, false),
                matchGlobalPermission("crucible-users", true, true)
        ));

        assertThat(db.getRows("cwd_group"), containsInAnyOrder(
                matchCwdGroup("fisheye-users", 1),
                matchCwdGroup("crucible-users", 1)
        ));

        // hasItems requires both warnings to be present, in any order, among possibly other
        // events.
        assertThat(logs.getEvents(), hasItems(
                allOf(
                        new LogWithLevel(Level.WARN),
                        new LogWithMessage(containsString("No groups were selected to synchronise from Crowd."))
                ),
                allOf(
                        new LogWithLevel(Level.WARN),
                        new LogWithMessage("No admin groups are present. Use admin password to log in to the administration panel.")
                )
        ));
    }


    /**
     * Resync names that match the default groups, even in different case, are expected to update
     * the existing default permissions rather than add rows. fisheye-users thus gains crucible
     * permission.
     */
    @Test
    public void testShouldAddCruciblePermissionToAllResyncGroup() throws Exception {
        preUpgrade();

        db.addLegacyUser(1, "cru", LegacyAuthType.BUILTIN, true, true);
        db.addLegacyUser(2, "fe", LegacyAuthType.BUILTIN, true, false);

        final CrowdAuthConfigType crowdConfig = security.addNewCrowd();
        crowdConfig.setCrowdProperties("");

        final GroupListType crowdGroups = crowdConfig.addNewResyncGroupsList();
        crowdGroups.addNewGroup().setName("fisheye-users");
        crowdGroups.addNewGroup().setName("crucible-users");
        // Uppercased duplicate of crucible-users; it should neither add a permission row nor a
        // group.
        crowdGroups.addNewGroup().setName("crucible-users".toUpperCase());

        doUpgrade();

        // fisheye-users is now true/true, whereas by default it would be true/false; no third row
        // is expected.
        assertThat(db.getRows("cru_global_permission"), containsInAnyOrder(
                matchGlobalPermission("fisheye-users", true, true),
                matchGlobalPermission("crucible-users", true, true)
        ));

        assertThat(db.getRows("cwd_group"), containsInAnyOrder(
                matchCwdGroup("fisheye-users", 1),
                matchCwdGroup("crucible-users", 1)
        ));

        assertThat(db.getRows("cwd_membership"), containsInAnyOrder(
                matchGroupMembership("cru", "fisheye-users", 1),
                matchGroupMembership("fe", "fisheye-users", 1),
                matchGroupMembership("cru", "crucible-users", 1)
        ));
    }

    /**
     * The upgrade is expected to remove the usernames element, here set with forceLowercase, from
     * the config it shares with the test.
     */
    @Test
    public void shouldCleanupConfigXml() throws Exception {
        preUpgrade();
        security.addNewUsernames().setForceLowercase(true);

        doUpgrade();

        // Checks the same XmlBeans node the test populated, which is why the field is needed.
        assertThat(security.isSetUsernames(), is(false));
    }

    /**
     * Matches one cru_ps_user row by action name and pid, the column holding the user name in the
     * tests above.
     */
    private Matcher<Map<String, Object>> matchPermission(String action, String pid) {
        return allOf(hasEntry("cru_action_name", action), hasEntry("cru_pid", pid));
    }

    /**
     * Inserts a star row directly over JDBC, so tests can plant user names in any case;
     * try-with-resources closes the statement even if execute throws.
     */
    private void addStar(int id, String type, String key1, String userName) throws SQLException {
        try (PreparedStatement star = connection.prepareStatement(
                "INSERT INTO cru_base_star_model (cru_star_id, cru_item_type, cru_string_key1, cru_user_name) VALUES (?, ?, ?, ?)")
        ) {
            star.setInt(1, id);
            star.setString(2, type);
            star.setString(3, key1);
            star.setString(4, userName);
            star.execute();
        }
    }

    /**
     * Inserts a recently-visited row; the timestamp column also serves the tests as a unique row
     * tag.
     */
    private void addRecentlyVisited(String userName, String type, String entityId, long lastVisited) throws SQLException {
        try (PreparedStatement recent = connection.prepareStatement(
                "INSERT INTO cru_recently_visited (cru_user_name, cru_item_type, cru_entity_id, cru_last_viewed) VALUES (?, ?, ?, ?)")
        ) {
            recent.setString(1, userName);
            recent.setString(2, type);
            recent.setString(3, entityId);
            recent.setLong(4, lastVisited);
            recent.execute();
        }
    }

    /**
     * Inserts a committer-to-user mapping row for the given repository.
     */
    private void addCommitterMapping(String committer, String repository, String userName) throws SQLException {
        try (PreparedStatement mapping = connection.prepareStatement(
                "INSERT INTO cru_committer_user_mapping (cru_committer_name, cru_repository_name, cru_user_name) VALUES (?, ?, ?)")
        ) {
            mapping.setString(1, committer);
            mapping.setString(2, repository);
            mapping.setString(3, userName);
            mapping.execute();
        }
    }

    /**
     * Inserts a login cookie with only its id and owning user id set.
     */
    private void addLoginCookie(int id, int userId) throws SQLException {
        try (PreparedStatement cookie = connection.prepareStatement(
                "INSERT INTO cru_login_cookie (cru_login_cookie_id, cru_user_id) VALUES (?, ?)")
        ) {
            cookie.setInt(1, id);
            cookie.setInt(2, userId);
            cookie.execute();
        }
    }

    /**
     * Upgrades to 93, the same version testCreate builds directly, so both paths reach the same
     * schema.
     */
    private void doUpgrade() throws CruDBException {
        dbControl.upgrade(93);
    }

    /**
     * Asserts the seed rows of the embedded Crowd schema: one application, its two attributes, one
     * internal directory and its single attribute.
     */
    private void verifyCrowdInitialData() throws Exception {
        // getOnlyElement throws if the table has zero rows or more than one, so this also asserts
        // that exactly one application exists.
        final Map<String, Object> applicationRow = getOnlyElement(db.getRows("cwd_application"));
        assertThat(applicationRow, allOf(
                hasEntry("id", 1),
                hasEntry("application_name", "crowd-embedded"),
                hasEntry("active", "T"),
                hasEntry("application_type", "CROWD"),
                hasEntry("credential", PasswordCredential.NONE.getCredential())
        ));

        // Exactly these two attributes, in any order, all tied to application 1.
        assertThat(db.getRows("cwd_application_attribute"), Matchers.containsInAnyOrder(
                allOf(
                        hasEntry("application_id", 1),
                        hasEntry("attribute_value", "true"),
                        hasEntry("attribute_name", "aggregateMemberships")

                ),
                allOf(
                        hasEntry("application_id", 1),
                        hasEntry("attribute_value", "true"),
                        hasEntry("attribute_name", "atlassian_sha1_applied")
                )
        ));

        // Exactly one directory, id 1, the internal directory that migrated users and groups use.
        final Map<String, Object> directoryRow = getOnlyElement(db.getRows("cwd_directory"));
        assertThat(directoryRow, allOf(
                hasEntry("id", 1),
                hasEntry("directory_name", "Internal Directory"),
                hasEntry("active", "T"),
                hasEntry("impl_class", "com.atlassian.crowd.directory.InternalDirectory"),
                hasEntry("directory_type", "INTERNAL")
        ));

        // contains demands a single matching row, so any extra directory attribute fails the test.
        assertThat(db.getRows("cwd_directory_attribute"), contains(
                allOf(
                        hasEntry("directory_id", 1),
                        hasEntry("attribute_value", "atlassian-security"),
                        hasEntry("attribute_name", "user_encryption_method")

                )
        ));
    }

    /**
     * Checks that exactly the two default groups exist with full column values, along with their
     * permissions; only testCreate calls it.
     */
    private void verifyDefaultGroupsData() throws Exception {
        assertThat(db.getRows("cwd_group"), containsInAnyOrder(
                allOf(
                        hasEntry("group_name", "fisheye-users"),
                        hasEntry("lower_group_name", "fisheye-users"),
                        hasEntry("active", "T"),
                        hasEntry("is_local", "F"),
                        hasEntry("group_type", "GROUP"),
                        hasEntry("directory_id", 1)
                ),
                allOf(
                        hasEntry("group_name", "crucible-users"),
                        hasEntry("lower_group_name", "crucible-users"),
                        hasEntry("active", "T"),
                        hasEntry("is_local", "F"),
                        hasEntry("group_type", "GROUP"),
                        hasEntry("directory_id", 1)
                )
        ));

        // Boolean columns go through matchesBoolean because the driver may return them as Boolean
        // or as an integer.
        assertThat(db.getRows("cru_global_permission"), containsInAnyOrder(
                allOf(
                        hasEntry("cru_group", "fisheye-users"),
                        hasEntry(equalTo("cru_fisheye_user"), matchesBoolean(true)),
                        hasEntry(equalTo("cru_crucible_user"), matchesBoolean(false))
                ),
                allOf(
                        hasEntry("cru_group", "crucible-users"),
                        hasEntry(equalTo("cru_fisheye_user"), matchesBoolean(true)),
                        hasEntry(equalTo("cru_crucible_user"), matchesBoolean(true))
                )
        ));
    }

    /**
     * Builds a matcher accepting either the Boolean or its 0/1 integer form; for true it accepts
     * Boolean.TRUE or Integer 1. The Object casts give both equalTo matchers the same type so
     * anyOf can combine them.
     */
    private AnyOf<Object> matchesBoolean(boolean b) {
        return anyOf(
                equalTo((Object) b),
                equalTo((Object) (b ? 1 : 0))    // some databases store booleans as ints
        );
    }
}
