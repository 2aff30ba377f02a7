/*
 * Checks that the stored-path hashing upgrade task fills in the hash column of cru_stored_path
 * rows and rejects colliding hashes. Before each test, setUp builds an HSQL table from the schema,
 * constraint and upgrade scripts and inserts three paths with ids 1 to 3. Each test then runs
 * afterUpgradeScript on that connection. The first test reads every (path, hash) pair back into
 * StoredPath values and compares them with hashes from HashUtils. The second test forces a
 * collision through an overridden calculateHash.
 */
package com.evbevex.crucible.hibernate.upgrade;

import com.evbevex.crucible.hibernate.DBType;
import com.evbevex.fisheye.util.HashUtils;
import com.evbevex.fisheye.util.JDBCHelper;
import com.google.common.base.Objects;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

import org.hamcrest.Matcher;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.core.Is.is;
import static org.junit.Assert.assertThat;

public class StoredPathHashingTaskTest {

    public static final String SOME_PATH = "/some/path";
    public static final String AND_SOME_OTHER_PATH = "/and/some/other/path";
    public static final String AND_SOME_ANOTHER_PATH = "/and/some/another/path";
    private UpgradeTaskTestDbHelper sqlDbHelper;
    private long cruStoredPathSeq;
    private StoredPathHashingTask task;

    @Before
    public void setUp() throws Exception {

        // given
        sqlDbHelper = new UpgradeTaskTestDbHelper("usersMigrationTestDB");
        createCruStoredPathTableWithConstraints();
        // Reset per test so the three inserted rows always get ids 1, 2 and 3.
        cruStoredPathSeq = 1;
        task = new StoredPathHashingTask();
    }

    @After
    public void tearDown() throws Exception {
        sqlDbHelper.closeQuietly();
    }

    private void createCruStoredPathTableWithConstraints() throws IOException, SQLException {
        sqlDbHelper.runScripts(new File("fecru-zip/src/main/resources/", "sql/HSQL/schema/tables_81.sql"),
                "create table cru_stored_path",
                "create table cru_version",
                "create table cru_review");
        sqlDbHelper.runScripts(new File("fecru-zip/src/main/resources/", "sql/HSQL/schema/constraints_81.sql"),
                "on cru_stored_path");
        // The schema and constraint scripts run first and the upgrade script last, so the rows
        // below are inserted only after all three have run.
        sqlDbHelper.runScripts(new File("fecru-zip/src/main/resources/", "sql/HSQL/upgrade/upgrade_81.sql"));
        insertPath(SOME_PATH);
        insertPath(AND_SOME_OTHER_PATH);
        insertPath(AND_SOME_ANOTHER_PATH);
    }

    private void insertPath(String path) throws SQLException {
        PreparedStatement statement = null;

        try {
            statement = sqlDbHelper.getConnection().prepareStatement(
                    "INSERT INTO cru_stored_path(cru_path_id, cru_path) VALUES (?, ?)");
            // Post-increment uses the current id and then advances it: the first call writes id 1
            // and leaves the counter at 2.
            statement.setLong(1, cruStoredPathSeq++);
            statement.setString(2, path);
            // A single-row INSERT must report exactly one affected row.
            assertThat(statement.executeUpdate(), is(1));
        } finally {
            // Runs even when the assertion above throws, so the statement is never left open.
            JDBCHelper.closeQuietly(statement);
        }
    }

    @Test
    public void testAfterUpgrade() throws Exception {
        // when
        task.afterUpgradeScript(sqlDbHelper.getConnection(), DBType.HSQL);
        final Set<StoredPath> storedPaths = selectAllCruStoredPath();

        // then
        assertThat(storedPaths, hasSize(3));
        // makeStoredPath computes the expected hash independently with HashUtils, so a match
        // requires both the path and the stored hash to agree.
        Matcher<StoredPath> itemMatcher = equalTo(makeStoredPath(SOME_PATH));
        assertThat(storedPaths, hasItem(itemMatcher));
        assertThat(storedPaths, hasItem(equalTo(makeStoredPath(SOME_PATH))));
        assertThat(storedPaths, hasItem(equalTo(makeStoredPath(AND_SOME_OTHER_PATH))));
        assertThat(storedPaths, hasItem(equalTo(makeStoredPath(AND_SOME_ANOTHER_PATH))));
    }

    /**
     * The test passes only if afterUpgradeScript throws a RuntimeException or a subclass of it.
     */
    @Test(expected = RuntimeException.class)
    public void testAfterUpgradeGotHashCollision() throws Exception {
        // given
        task = new StoredPathHashingTask() {
            @Override
            String calculateHash(String path) {
                // Hashing only the first four characters gives "/som" for SOME_PATH and "/and" for
                // both other paths, so two rows get the same hash.
                return super.calculateHash(path.substring(0, 4));
            }
        };

        task.afterUpgradeScript(sqlDbHelper.getConnection(), DBType.HSQL);
        // Reached only if the task finished without throwing on the duplicate hash.
        Assert.fail("Expected error on hash collision!");
    }

    private StoredPath makeStoredPath(String path) {
        return new StoredPath(path, HashUtils.getDefaultDigestHexEncoded(path));
    }

    /**
     * Collects rows into a HashSet keyed on both path and hash.
     */
    Set<StoredPath> selectAllCruStoredPath() throws SQLException {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        final Set<StoredPath> allRows = Sets.newHashSet();

        try {
            statement = sqlDbHelper.getConnection().prepareStatement("SELECT cru_path, cru_hash FROM cru_stored_path");
            resultSet = statement.executeQuery();

            while (resultSet.next()) {
                String path = resultSet.getString(1);
                String hash = resultSet.getString(2);
                // Set.add returns false for an equal (path, hash) pair, so two identical rows fail
                // the test here.
                assertThat("expecting unique rows only", allRows.add(new StoredPath(path, hash)), is(true));
            }
        } finally {
            JDBCHelper.closeQuietly(resultSet, statement);
        }

        return allRows;
    }

    /**
     * Value holder whose equality covers both fields, which lets the hasItem(equalTo(...)) checks
     * compare database rows with expected pairs.
     */
    static class StoredPath {

        private final String path;
        private final String hash;

        StoredPath(String path, String hash) {
            this.path = path;
            this.hash = hash;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // Comparing classes rather than using instanceof means a subclass instance is never
            // equal to a StoredPath.
            if (o == null || getClass() != o.getClass()) return false;

            StoredPath that = (StoredPath) o;

            // Guava's Objects.equal treats two nulls as equal, so a row whose hash is still null
            // can be compared without a NullPointerException.
            return Objects.equal(path, that.path) && Objects.equal(hash, that.hash);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(path, hash);
        }

        /**
         * Hamcrest uses toString when it describes a failed match, so the path and hash appear in
         * the failure message.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("StoredPath");
            sb.append("{path='").append(path).append('\'');
            sb.append(", hash='").append(hash).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }
}
