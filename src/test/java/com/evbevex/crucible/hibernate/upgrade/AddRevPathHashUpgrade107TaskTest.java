/*
 * Checks that upgrading the schema from version 107 to 108 fills cru_source_rev_path_hash on every
 * cru_revision row. setup builds in-memory stored paths and revisions, and each revision works out
 * its expected hash as it is built. The test then creates the version 107 tables, inserts those
 * rows over plain JDBC, runs the upgrade and reads the rows back. Read-back rows are compared with
 * the expected ones through MockCrucibleRevision.equals, which includes the hash, so a wrong or
 * missing hash fails the match.
 */
package com.evbevex.crucible.hibernate.upgrade;

import com.evbevex.crucible.hibernate.DBControl;
import com.evbevex.crucible.hibernate.DatabaseConfig;
import com.evbevex.crucible.model.CrucibleRevision;
import com.evbevex.fisheye.util.HashUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.sql.DataSource;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.is;

@ContextConfiguration("classpath:/tests-db-spring-context-level0-datasource.xml")
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class AddRevPathHashUpgrade107TaskTest {

    @Autowired
    DataSource dataSource;
    /**
     * Built again before each test from a fresh DatabaseConfig, over the injected DataSource.
     */
    DBControl dbControl;

    /**
     * Keyed by the same id that is written to cru_path_id, so MockCrucibleRevision can look up a
     * path's text by the pathId it holds.
     */
    private Map<Integer, MockStoredPath> storedPaths;
    /**
     * Expected rows; each holds the hash the upgrade must produce, or null when the revision has
     * no path.
     */
    private List<MockCrucibleRevision> crucibleRevisions;

    @Before
    public void setup() throws Exception {
        DatabaseConfig dbConfig = UpgradeTestUtil.createDbConfig();
        dbControl = UpgradeTestUtil.createDbControl(dbConfig, dataSource);

        // Must be filled before crucibleRevisions is built, because the MockCrucibleRevision
        // constructor reads storedPaths.get(pathId).path and would throw NullPointerException for
        // an id not yet added.
        storedPaths = new HashMap<>();

        storedPaths.put(1, new MockStoredPath(1, "path/to/file.txt"));
        storedPaths.put(2, new MockStoredPath(2 ,"pom.xml"));
        storedPaths.put(3, new MockStoredPath(3 ,"src/com/atlassian/Main.java"));
        storedPaths.put(4, new MockStoredPath(4 ,"resources/background.jpg"));
        storedPaths.put(5, new MockStoredPath(5 ,""));

        // The same source and revision appear under different paths, for example next_repo 340
        // under paths 3 and 4 and with no path, so the hash must depend on the path and not only
        // on source and revision; id 16 has a null path and so expects a null hash.
        crucibleRevisions = Arrays.asList(
                new MockCrucibleRevision(1, "source", "1111", 2),
                new MockCrucibleRevision(2, "source", "1112", 2),
                new MockCrucibleRevision(3, "source", "1113", 2),
                new MockCrucibleRevision(4, "source", "1114", 2),
                new MockCrucibleRevision(5, "source", "1115", 2),
                new MockCrucibleRevision(6, "source", "1116", 2),

                new MockCrucibleRevision(7, "source", "dfw87fdfvwd", 3),
                new MockCrucibleRevision(8, "source", "ohfu342qpfm", 3),
                new MockCrucibleRevision(9, "source", "kdnp03iofhq", 3),

                new MockCrucibleRevision(10, "next_repo", "103", 3),
                new MockCrucibleRevision(11, "next_repo", "340", 3),
                new MockCrucibleRevision(12, "next_repo", "450", 3),

                new MockCrucibleRevision(13, "next_repo", "340", 4),
                new MockCrucibleRevision(14, "next_repo", "450", 4),

                new MockCrucibleRevision(15, "next_repo", "450", 5),

                new MockCrucibleRevision(16, "next_repo", "340", null)
        );
    }

    /**
     * Tests the entire upgrade process, includes setting up entries in
     * cru_stored_path and cru_revision with
     * revs and paths.
     */
    @Test
    public void shouldCalculateHashForRevisionsWithStoredPath() throws Exception {
        // Tables must exist in their pre-upgrade shape before any row is inserted.
        UpgradeTestUtil.createSchema(dbControl, 107);

        // Paths go in first so that every path id a revision refers to already exists when the
        // revision is inserted.
        storedPaths.values().forEach(this::createStoredPath);
        crucibleRevisions.forEach(this::createCrucibleRevision);

        // Runs the upgrade from 107 to 108, which is expected to compute the hash column for the
        // rows inserted above.
        dbControl.upgrade(108);

        // Rows come back with the hash read from the database, not recomputed.
        List<MockCrucibleRevision> fetchedRevisions = fetchRevisionsAfterUpgrade();

        // Check size is correct
        Assert.assertThat(fetchedRevisions.size(), is(crucibleRevisions.size()));

        // Check it contains the expected revisions
        Assert.assertThat(fetchedRevisions, containsInAnyOrder(crucibleRevisions.toArray(new MockCrucibleRevision[0])));
    }

    private void createStoredPath(MockStoredPath storedPath) {
        try (Connection con = dataSource.getConnection();
             PreparedStatement st = con
                     .prepareStatement("INSERT INTO cru_stored_path (cru_path_id, cru_path, cru_hash) VALUES (?, ?, ?)")) {
            // Writes the path's text together with its digest, as the stored path table holds
            // both.
            st.setInt(1, storedPath.id);
            st.setString(2, storedPath.path);
            st.setString(3, HashUtils.getDefaultDigestHexEncoded(storedPath.path));
            st.execute();
        } catch (SQLException e) {
            // Wrapped as unchecked because this method is passed as a method reference to forEach,
            // which cannot throw SQLException.
            throw new RuntimeException(e);
        }
    }

    private void createCrucibleRevision(MockCrucibleRevision crucibleRevision) {
        try (Connection con = dataSource.getConnection();
             PreparedStatement st = con
                     .prepareStatement("INSERT INTO cru_revision (cru_revision_id, cru_source_name, cru_revision, cru_revision_display_name, cru_path) VALUES (?, ?, ?, ?, ?)")) {
            st.setInt(1, crucibleRevision.id);
            st.setString(2, crucibleRevision.sourceName);
            st.setString(3, crucibleRevision.revision);
            // The display name column is given the revision string but is not read back or
            // compared.
            st.setString(4, crucibleRevision.revision);
            // setObject with a null Integer writes SQL NULL, which is how revision 16 gets no
            // path.
            st.setObject(5, crucibleRevision.pathId);
            st.execute();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    private List<MockCrucibleRevision> fetchRevisionsAfterUpgrade() throws SQLException {
        try (Connection con = dataSource.getConnection();
             Statement st = con.createStatement()) {

            List<MockCrucibleRevision> result = new ArrayList<>();

            // The ResultSet is not in the try header; it is closed when its Statement is closed.
            ResultSet rs = st.executeQuery("SELECT cru_revision_id, cru_source_name, cru_revision, cru_path, cru_source_rev_path_hash FROM cru_revision");

            while (rs.next()) {
                // getInt returns 0 for a NULL column, so wasNull is checked next to turn that back
                // into null and let revision 16 equal its expected row.
                Integer pathId = rs.getInt(4);
                pathId = rs.wasNull() ? null : pathId;

                result.add(new MockCrucibleRevision(rs.getInt(1), rs.getString(2), rs.getString(3), pathId, rs.getString(5)));
            }

            return result;
        }
    }

    private static class MockStoredPath {
        int id;
        String path;

        public MockStoredPath(int id, String path) {
            this.id = id;
            this.path = path;
        }
    }

    /**
     * Not static, because its first constructor reads storedPaths from the enclosing test
     * instance.
     */
    private class MockCrucibleRevision {
        int id;
        String sourceName;
        String revision;
        Integer pathId;
        String hash;

        /**
         * Builds an expected row; the hash stays null when pathId is null, which matches an
         * upgrade that leaves rows without a path untouched.
         */
        public MockCrucibleRevision(int id, String sourceName, String revision, Integer pathId) {
            this.id = id;
            this.sourceName = sourceName;
            this.revision = revision;
            this.pathId = pathId;

            if (pathId != null) {
                this.hash = CrucibleRevision.calculateSourceRevPathHash(sourceName, revision, storedPaths.get(pathId).path);
            }
        }

        /**
         * Builds a row as read from the database, keeping whatever hash the upgrade stored.
         */
        public MockCrucibleRevision(int id, String sourceName, String revision, Integer pathId, String hash) {
            this.id = id;
            this.sourceName = sourceName;
            this.revision = revision;
            this.pathId = pathId;
            this.hash = hash;
        }

        /**
         * Compares all five fields, including hash. The getClass check means only another
         * MockCrucibleRevision can be equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            MockCrucibleRevision that = (MockCrucibleRevision) o;
            return id == that.id && Objects.equals(sourceName, that.sourceName) && Objects.equals(revision,
                    that.revision) && Objects.equals(pathId, that.pathId) && Objects.equals(hash, that.hash);
        }

        @Override
        public int hashCode() {
            // Uses the same fields as equals, so equal rows give equal hash codes.
            return Objects.hash(id, sourceName, revision, pathId, hash);
        }
    }

}
