/*
 * Verifies that upgrading a version-29 database to 30 empties the legacy author mappings and
 * writes the same user, repository and committer triples into cru_committer_user_mapping. setUp
 * configures the sanity1 app config and copies a prepared data0.bin into the var data directory.
 * It then loads the root config, opens a LegacyUserManager on the upgrade config's DB0 handle, and
 * creates a version-29 database in a crudb directory. tearDown closes the app database and removes
 * both data0 and that directory.
 */
package com.evbevex.fisheye.hibernate;

import com.evbevex.crucible.hibernate.CruDBException;
import com.evbevex.crucible.hibernate.DefaultDBControl;
import com.evbevex.crucible.hibernate.upgrade.UpgradeConfig;
import com.evbevex.crucible.hibernate.upgrade.user.LegacyUserManager;
import com.evbevex.dbutils.Util;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.LicensePolicyException;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.TestFishEyeInstances;
import com.evbevex.fisheye.test.FisheyeTestEnv;
import com.evbevex.fisheye.util.FileUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public final class UserCommitterMappingUpgradeTest {
    private LegacyUserManager um;
    private File dbDir;
    private DefaultDBControl dbControl;

    @After
    public void tearDown() throws Exception {
        try {
            // The crudb tree is deleted in finally, so it is removed even when closing the
            // database or deleting data0 throws.
            AppConfig.getsConfig().closeDB();
            TestFishEyeInstances.deleteData0();
        } finally {
            FileUtils.deleteTree(dbDir);
        }
    }

    @Before
    public void setUp() throws Exception {
        TestFishEyeInstances.setupSanity1AppConfig();
        File dir = new File(FisheyeTestEnv.WORKSPACE_DIR, "test/testfiles/upgradeMapping/");
        File src = new File(dir, "data0.bin_");
        File dataDir = AppConfig.getVarDataDir();
        // The data directory is created only when missing; a failed mkdirs fails setup.
        if (!dataDir.exists()) {
            Assert.assertTrue(dataDir.mkdirs());
        }

        File db0File = new File(AppConfig.getVarDataDir(), "data0.bin");
        // The test works on a copy named data0.bin, so the fixture file with the trailing
        // underscore is never opened as a database.
        IOHelper.copy(src, db0File);

        TestFishEyeInstances.loadSanity1RootConfig();
        um = new LegacyUserManager(UpgradeConfig.INSTANCE.getDB0Handle());

        dbDir = new File(FisheyeTestEnv.WORKSPACE_DIR, "test/testfiles/upgradeMapping/crudb");
        // Leftovers from an earlier run are removed first, because mkdirs returns false for an
        // existing directory and the assertion below would fail.
        if (dbDir.exists()) {
            FileUtils.deleteTree(dbDir);
        }
        Assert.assertTrue(dbDir.mkdirs());

        // The database is created at version 29, the starting point that the test's upgrade(30)
        // call moves forward.
        dbControl = Util.createDataBase(29, dbDir, "db29", null);
    }

    @Test
    public void testUpgrade() throws LicensePolicyException, DbException, SQLException, CruDBException {
        // The legacy mappings are captured before upgrading and serve as the expected set. Each
        // matched row later removes its entry from this map.
        Map<String, Map<String, String>> expected = um.getAllLegacyAuthorMappings();
        checkMappings(expected);
        dbControl.upgrade(30);
        // After the upgrade, the legacy store must report no mappings at all.
        Assert.assertTrue("Should be empty: " + um.getAllLegacyAuthorMappings(), um.getAllLegacyAuthorMappings().size() == 0);

        Connection conn = dbControl.getConnection();
        try {
            for (Map.Entry<String, Map<String, String>> user : getAllMappings(conn).entrySet()) {
                String username = user.getKey();
                for (Map.Entry<String, String> committers : user.getValue().entrySet()) {
                    String rep = committers.getKey();
                    String committer = committers.getValue();

                    // A row for a user with no remaining entries fails the not-null check. A
                    // second row for the same user and repository finds its entry already removed
                    // and fails the equality check.
                    Map<String, String> userMapping = expected.get(username);
                    Assert.assertNotNull("Expected mapping for user " + username, userMapping);
                    Assert.assertEquals(committer, userMapping.remove(rep));
                    // Users are dropped once all their repositories have matched. Anything left in
                    // expected at the end is a mapping that no row produced.
                    if (userMapping.size() == 0) {
                        expected.remove(username);
                    }
                }
            }
        } finally {
            // The connection is returned through dbControl even when an assertion inside the loop
            // fails.
            dbControl.closeConnection(conn);
        }
        Assert.assertTrue("should be empty: " + expected, expected.isEmpty());

    }

    private void checkMappings(Map<String, Map<String, String>> mappings) throws DbException, LicensePolicyException {
        // The fixture must hold exactly three users, a, b and c, each mapped in RepA, cvs and cvs2
        // to its name doubled. For example, user a maps to committer aa in all three repositories.
        Assert.assertEquals(mappings.size(), 3);
        for (String s : new String[]{"a", "b", "c"}) {
            Map<String, String> userMappings = mappings.get(s);
            Assert.assertNotNull(userMappings);
            Assert.assertEquals(userMappings.size(), 3);
            Assert.assertEquals(userMappings.get("RepA"), s + s);
            Assert.assertEquals(userMappings.get("cvs"), s + s);
            Assert.assertEquals(userMappings.get("cvs2"), s + s);
        }
    }

    /**
     * Groups every table row into a map from user name to a map of repository to committer. A
     * later row for the same user and repository replaces the earlier committer.
     */
    private Map<String, Map<String, String>> getAllMappings(Connection conn) throws SQLException {
        Map<String, Map<String, String>> result = new HashMap<String, Map<String, String>>();
        PreparedStatement psSelect = conn.prepareStatement("Select * from cru_committer_user_mapping");
        ResultSet existing = psSelect.executeQuery();
        while (existing.next()) {
            String user = existing.getString("user_name");
            String committer = existing.getString("committer_name");
            String rep = existing.getString("repository_name");

            // Each user's inner map is created the first time a row for that user appears.
            Map<String, String> userMap = result.get(user);
            if (userMap == null) {
                userMap = new HashMap<String, String>();
                result.put(user, userMap);
            }
            userMap.put(rep, committer);
        }
        return result;
    }
}
