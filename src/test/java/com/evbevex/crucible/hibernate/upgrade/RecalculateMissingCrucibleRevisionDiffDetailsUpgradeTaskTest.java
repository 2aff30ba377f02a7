/*
 * Builds a database at schema version 104, fills it with patches and their revisions through plain
 * JDBC on the connection taken from dbControl, runs the upgrade to 105, then reads cru_fr_detail
 * to see which diffRevision and diffPath details the upgrade wrote. Each revision value has the
 * form patch:index:flag, and rows that share patch and index but end in F and T form the pairs
 * that the inline comments call 'from' and 'to'. The cases cover complete pairs, pairs whose 'to'
 * row already has one or both details, a lone 'to' row, and patches whose parser version is V1 or
 * null. All helpers share the one connection field, so setup must run before any of them.
 */
package com.evbevex.crucible.hibernate.upgrade;

import com.evbevex.crucible.hibernate.DatabaseConfig;
import com.evbevex.crucible.hibernate.DefaultDBControl;
import com.evbevex.fisheye.util.MD5;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.annotation.Nullable;
import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertThat;

@ContextConfiguration(locations = { "classpath:/tests-db-spring-context-level0-datasource.xml" })
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class RecalculateMissingCrucibleRevisionDiffDetailsUpgradeTaskTest {
    @Autowired
    DataSource dataSource;
    // Created in setup from a fresh DatabaseConfig and the injected DataSource; the test builds
    // the schema and runs the upgrade through it.
    private DefaultDBControl dbControl;
    // Taken from dbControl rather than from dataSource, so the fixture inserts and the later
    // checks use the same connection the upgrade code was given.
    private Connection connection;

    @Before
    public void setup() throws Exception {
        final DatabaseConfig dbConfig = UpgradeTestUtil.createDbConfig();

        dbControl = UpgradeTestUtil.createDbControl(dbConfig, dataSource);
        connection = dbControl.getConnection();
    }

    @SuppressWarnings("SpellCheckingInspection")
    @After
    public void tearDown() throws Exception {
        // Dropping every table leaves no schema behind, so the next run's createSchema starts from
        // an empty database.
        UpgradeTestUtil.dropTables(dataSource);
    }

    @Test
    public void test() throws Exception {
        // Version 104 is the layout just before the upgrade under test, so the diff detail rows
        // are absent unless a helper inserts them.
        UpgradeTestUtil.createSchema(dbControl, 104);

        createPatch(1, "V2");
        createPatchRevision(1, 100, "rev100", "path/100", "1:0:F");  // initial revision, no diffRevision/diffPath
        createPatchRevision(1, 101, "rev101", "path/101", "1:0:T");  // diffRevision & diffPath should be added here
        createPatchRevision(1, 102, "rev102", "path/102", "1:1:F");  // 'from' revision, no diffRevision/diffPath
        createPatchRevision(1, 103, "rev103", "path/103", "1:1:T");  // diffRevision & diffPath should be added here
        createPatchRevision(1, 104, "rev104", "path/104", "1:2:F");  // 'from' revision, no diffRevision/diffPath
        createPatchRevision(1, 105, "rev105", "path/105", "1:2:T");  // existing revision details, should not be modified
        setRevisionDiffDetails(105, "not-to-be-changed", "not-to-be-changed"); // diffRevision & diffPath already exist here
        // Pairs 1:3 and 1:4 exist only so that their 'to' rows can hold partial details; the
        // asserts below check that the one preset detail keeps its value.
        createPatchRevision(1, 106, "rev104", "path/106", "1:3:F");  // 'from' revision of a pair with existing details
        createPatchRevision(1, 107, "rev105", "path/107", "1:3:T");  // existing revision details, should not be modified
        setRevisionDiffDetails(107, null, "not-to-be-changed");      // only diffPath exists here
        createPatchRevision(1, 108, "rev108", "path/108", "1:4:F");  // 'from' revision of a pair with existing details
        createPatchRevision(1, 109, "rev109", "path/109", "1:4:T");  // existing revision details, should not be modified
        setRevisionDiffDetails(109, "not-to-be-changed", null);      // only diffRevision exists here
        // The only row with index 1:5 ends in T, so it has no 'from' partner to copy a revision or
        // path from.
        createPatchRevision(1, 110, "rev110", "path/110", "1:5:T");  // unmodified diff, no from-revision, no diffRevision/diffPath should be added

        createPatch(2, "V1");
        createPatchRevision(2, 200, "rev200", "path/200", "2:0:F");  // unmodified V1 parsed version
        createPatchRevision(2, 201, "rev201", "path/201", "2:0:T");  // unmodified V1 parsed version

        // A null parser version stands for an unknown parser, a third case next to V2 and V1.
        createPatch(3, null);
        createPatchRevision(3, 300, "rev300", "path/300", "3:0:F");  // unmodified unknown parsed version
        createPatchRevision(3, 301, "rev301", "path/301", "3:0:T");  // unmodified unknown parsed version

        createPatch(4, "V2");
        createPatchRevision(4, 400, "rev400", "path/400", "4:0:F");  // initial revision, no diffRevision/diffPath
        createPatchRevision(4, 401, "rev401", "path/401", "4:0:T");  // diffRevision & diffPath should be added here


        // This single upgrade step is the one under test; every assertion below reads state it
        // left behind.
        dbControl.upgrade(105);

        assertThat("Should add 'to' revision 'diffRevision' detail", getRevisionDetail(101, "diffRevision"), is("rev100"));
        assertThat("Should add 'to' revision 'diffPath' detail", getRevisionDetail(101, "diffPath"), is("path/100"));
        assertThat("Should add 'to' revision 'diffRevision' detail", getRevisionDetail(103, "diffRevision"), is("rev102"));
        assertThat("Should add 'to' revision 'diffPath' detail", getRevisionDetail(103, "diffPath"), is("path/102"));
        assertThat("Should add 'to' revision 'diffRevision' detail", getRevisionDetail(401, "diffRevision"), is("rev400"));
        assertThat("Should add 'to' revision 'diffPath' detail", getRevisionDetail(401, "diffPath"), is("path/400"));
        assertThat("Should not modify already existing 'diffRevision' detail", getRevisionDetail(105, "diffRevision"), is("not-to-be-changed"));
        assertThat("Should not modify already existing 'diffPath' detail", getRevisionDetail(105, "diffPath"), is("not-to-be-changed"));
        assertThat("Should not modify already existing 'diffPath' detail", getRevisionDetail(107, "diffPath"), is("not-to-be-changed"));
        assertThat("Should not modify already existing 'diffRevision' detail", getRevisionDetail(109, "diffRevision"), is("not-to-be-changed"));
        // Counting all details for revision 110 catches any key, not only diffRevision and
        // diffPath.
        assertThat("Should not add 'to' revision details if there's no matching 'from' revision", getAllRevisionDetailsCount(110), is(0));
        assertThat("Should not add 'to' revision details if it's linked to non-V2-parsed patch", getAllRevisionDetailsCount(201), is(0));
        assertThat("Should not add 'to' revision details if it's linked to non-V2-parsed patch", getAllRevisionDetailsCount(301), is(0));
        // Ten rows are expected: two new ones each for 101, 103 and 401 (6), plus the 4 inserted
        // before the upgrade (two for 105 and one each for 107 and 109).
        assertThat("Should not add any details except for missing V2 ones", getAllRevisionDetailsCount(), is(10));
    }

    // Inserts only the id and parser version; the parser version is what decides whether the
    // upgrade touches the patch's revisions.
    private void createPatch(int patchId, String parserVersion) throws Exception {
        final String query = "INSERT INTO cru_patch (cru_patch_id, cru_parser_version) VALUES (?, ?)";
        try (PreparedStatement createPatchStmt = connection.prepareStatement(query)) {
            createPatchStmt.setInt(1, patchId);
            createPatchStmt.setString(2, parserVersion);
            createPatchStmt.executeUpdate();
        }
    }

    // Writes three linked rows that all reuse revisionId as their key: a stored path, a revision
    // pointing at it, and the link to the patch. Ids must therefore be unique across the whole
    // test, not just within a patch.
    private void createPatchRevision(int patchId, int revisionId, String displayName, String path, String revisionValue) throws Exception {
        {
            String query = "INSERT INTO cru_stored_path (cru_path_id, cru_path, cru_hash) VALUES (?, ?, ?)";
            try (PreparedStatement createStoredPathStmt = connection.prepareStatement(query)) {
                createStoredPathStmt.setInt(1, revisionId);
                createStoredPathStmt.setString(2, path);
                // The hash column is filled from the path text itself, so every stored path row
                // carries a hash consistent with its path.
                createStoredPathStmt.setString(3, MD5.hash(path));
                createStoredPathStmt.executeUpdate();
            }
        }
        {
            String query = "INSERT INTO cru_revision (cru_revision_id,  cru_source_name, cru_revision_display_name, cru_path, cru_revision) VALUES (?, ?, ?, ?, ?)";
            try (PreparedStatement createRevisionStmt = connection.prepareStatement(query)) {
                createRevisionStmt.setInt(1, revisionId);
                createRevisionStmt.setString(2, "source-name");
                createRevisionStmt.setString(3, displayName);
                // cru_path holds the stored path id, not the text, so the upgrade has to resolve
                // it; 101 must end up with "path/100" taken from stored path 100.
                createRevisionStmt.setInt(4, revisionId);
                // This column receives the patch:index:flag string, while the display name passed
                // in above is what the asserts expect in diffRevision (e.g. "rev100").
                createRevisionStmt.setString(5, revisionValue);
                createRevisionStmt.executeUpdate();
            }
        }
        {
            String query = "INSERT INTO cru_patch_revision (cru_patch_id, cru_revision_id, cru_revision_order) VALUES (?, ?, ?)";
            try (PreparedStatement createPatchRevisionStmt = connection.prepareStatement(query)) {
                createPatchRevisionStmt.setInt(1, patchId);
                createPatchRevisionStmt.setInt(2, revisionId);
                // Order equals revision id, so within a patch a 'from' row always sorts before its
                // 'to' row.
                createPatchRevisionStmt.setInt(3, revisionId);
                createPatchRevisionStmt.executeUpdate();
            }
        }
    }

    // Inserts one name/value detail row with no check for an existing one, so calling it twice
    // with the same key would leave two rows.
    private void setRevisionDetail(int revisionId, String detailKey, String detailValue) throws Exception {
        final String query = "INSERT INTO cru_fr_detail (cru_revision_id, cru_name, cru_value) VALUES (?, ?, ?)";
        try (PreparedStatement createDetailsStmt = connection.prepareStatement(query)) {
            createDetailsStmt.setInt(1, revisionId);
            createDetailsStmt.setString(2, detailKey);
            createDetailsStmt.setString(3, detailValue);
            createDetailsStmt.executeUpdate();
        }
    }

    // A null argument skips that key entirely, which is how 107 gets only diffPath and 109 only
    // diffRevision.
    private void setRevisionDiffDetails(int revisionId, @Nullable String diffRevision, @Nullable String diffPath) throws Exception {
        if (diffRevision != null) {
            setRevisionDetail(revisionId, "diffRevision", diffRevision);
        }
        if (diffPath != null) {
            setRevisionDetail(revisionId, "diffPath", diffPath);
        }
    }

    // Returns the value of the first matching row, or null when the revision has no detail of that
    // name, so a missing detail fails the is(...) matchers above.
    private String getRevisionDetail(int revisionId, String detailKey) throws Exception {
        final String query = "SELECT cru_value FROM cru_fr_detail WHERE cru_revision_id = ? AND cru_name = ?";
        try (PreparedStatement statement = connection.prepareStatement(query)) {
            statement.setInt(1, revisionId);
            statement.setString(2, detailKey);
            try (ResultSet rs = statement.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    private int getAllRevisionDetailsCount(int revisionId) throws Exception {
        final String query = "SELECT COUNT(*) FROM cru_fr_detail WHERE cru_revision_id = ?";
        try (PreparedStatement statement = connection.prepareStatement(query)) {
            statement.setInt(1, revisionId);
            try (ResultSet rs = statement.executeQuery()) {
                // COUNT(*) with no GROUP BY always yields exactly one row, so next() needs no
                // check here.
                rs.next();
                return rs.getInt(1);
            }
        }
    }

    // Counts details over every revision, so any row the upgrade adds outside the expected ones
    // changes the total of ten.
    private int getAllRevisionDetailsCount() throws Exception {
        final String query = "SELECT COUNT(*) FROM cru_fr_detail";
        try (PreparedStatement statement = connection.prepareStatement(query)) {
            try (ResultSet rs = statement.executeQuery()) {
                rs.next();
                return rs.getInt(1);
            }
        }
    }

}
