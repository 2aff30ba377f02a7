/*
 * Tests the upgrade task that merges duplicate cru_stored_path rows, on an HSQL database built
 * from the version 81 table, constraint and upgrade scripts. setUp builds the schema and one
 * cru_frx row. Each test inserts paths, revisions and rows that point at revisions, calls
 * afterUpgradeScript once, and reads the tables back into small value classes compared with
 * containsInAnyOrder. Every insert helper takes its primary key from one shared counter, so the
 * expected objects carry the ids the rows really got. Three further tests cover the static
 * formatSqlQuery helper.
 */
package com.evbevex.crucible.hibernate.upgrade;

import com.evbevex.crucible.hibernate.DBType;
import com.evbevex.fisheye.util.JDBCHelper;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.core.Is.is;
import static org.junit.Assert.assertThat;

public class DedupeStoredPathUpgradeTaskTest {
    public static final String PATH1 = "/some/path";
    public static final String PATH2 = "/and/some/other/path";
    public static final String SOURCE1 = "SOURCE1";
    /**
     * Picks which tables_, constraints_ and upgrade_ script files createCruDedupTables loads.
     */
    public static final int SCHEMA_VERSION = 81;
    public static final String REVISION1 = "1";
    public static final int REVIEW1 = 1;
    public static final int REVIEW100 = 100;

    private UpgradeTaskTestDbHelper sqlDbHelper;
    /**
     * Single id source for every inserted row in every table, reset to 1 in setUp, so ids are
     * predictable within a test and the same id never appears in two tables.
     */
    private long sequence;
    private DedupeStoredPathUpgradeTask task;
    /**
     * Row inserted in setUp that every cru_frx_revision row built by insertFrxRevision points at.
     */
    private Frx frx;

    @Before
    public void setUp() throws Exception {
        sqlDbHelper = new UpgradeTaskTestDbHelper("usersMigrationTestDB");
        task = new DedupeStoredPathUpgradeTask();
        // Must be reset before insertFrx runs, so the frx row always takes id 1 and the first row
        // a test inserts gets id 2.
        sequence = 1;
        createCruDedupTables();
        // Needs the tables from the previous line; insertFrxRevision later reads the id held in
        // the returned object.
        frx = insertFrx();

    }

    @After
    public void tearDown() throws Exception {
        sqlDbHelper.closeQuietly();
    }

    /**
     * Two rows share PATH1 and one has PATH2. With the frx at id 1, path11=2, path12=3 and
     * path2=4, and the revisions get 5, 6 and 7; the task must drop path 3 and revision 6, which
     * sits on it, and leave the other rows untouched.
     */
    @Test
    public void testDuplicateNonNullPaths() throws Exception {
        StoredPath path11 = insertPath(PATH1);
        StoredPath path12 = insertPath(PATH1);
        StoredPath path2 = insertPath(PATH2);

        Revision rev4 = insertRevision(path11.pathId);
        insertRevision(path12.pathId);
        Revision rev6 = insertRevision(path2.pathId);

        // HSQL matches the dialect of the schema scripts loaded in setUp.
        task.afterUpgradeScript(sqlDbHelper.getConnection(), DBType.HSQL);

        Collection<StoredPath> storedPaths = listStoredPaths();
        assertThat(storedPaths, containsInAnyOrder(path11, path2));

        Collection<Revision> revisions = listRevisions();
        assertThat(revisions, containsInAnyOrder(rev4, rev6));
    }

    /**
     * Null paths count as duplicates of each other: of the three null rows only the first (id 2)
     * is expected to stay, with its revision, while the second PATH1 row and its revision go as in
     * the non-null case.
     */
    @Test
    public void testDeduplicateNullPaths() throws Exception {
        StoredPath pathNull1 = insertPath(null);
        StoredPath pathNull2 = insertPath(null);
        StoredPath pathNull3 = insertPath(null);
        StoredPath path11 = insertPath(PATH1);
        StoredPath path12 = insertPath(PATH1);
        StoredPath path2 = insertPath(PATH2);

        Revision rev1 = insertRevision(pathNull1.pathId);
        insertRevision(pathNull2.pathId);
        insertRevision(pathNull3.pathId);
        Revision rev4 = insertRevision(path11.pathId);
        insertRevision(path12.pathId);
        Revision rev6 = insertRevision(path2.pathId);

        task.afterUpgradeScript(sqlDbHelper.getConnection(), DBType.HSQL);

        Collection<StoredPath> storedPaths = listStoredPaths();
        assertThat(storedPaths, containsInAnyOrder(pathNull1, path11, path2));

        Collection<Revision> revisions = listRevisions();
        assertThat(revisions, containsInAnyOrder(rev1, rev4, rev6));
    }

    /**
     * The lowest-id null path (id 2) has no revision. The task must still keep that path, and keep
     * the revision of the next null path (rev2, id 8) by repointing it from path 3 to path 2,
     * while rev3 on path 4 is deleted.
     */
    @Test
    public void testChosenPathIdDoesntHaveRevision() throws Exception {
        StoredPath pathNull1 = insertPath(null);
        StoredPath pathNull2 = insertPath(null);
        StoredPath pathNull3 = insertPath(null);
        StoredPath path11 = insertPath(PATH1);
        StoredPath path12 = insertPath(PATH1);
        StoredPath path2 = insertPath(PATH2);

        Revision rev2 = insertRevision(pathNull2.pathId);
        insertRevision(pathNull3.pathId);
        Revision rev4 = insertRevision(path11.pathId);
        insertRevision(path12.pathId);
        Revision rev6 = insertRevision(path2.pathId);

        task.afterUpgradeScript(sqlDbHelper.getConnection(), DBType.HSQL);

        Collection<StoredPath> storedPaths = listStoredPaths();
        assertThat(storedPaths, containsInAnyOrder(pathNull1, path11, path2));

        Collection<Revision> revisions = listRevisions();
        // The expectation is edited in place, since the task rewrites cru_path of the kept
        // revision and Revision.equals compares path.
        rev2.path = pathNull1.pathId;
        assertThat(revisions, containsInAnyOrder(rev2, rev4, rev6));
    }

    /**
     * cru_feindex_msg rows point at revisions through cru_fr_id. The rows on rev2 and rev3, which
     * go with their duplicate null paths, must be removed; only fm1, on the kept rev1, stays.
     */
    @Test
    public void testFeindexMsgRefersToRevision() throws Exception {
        StoredPath pathNull1 = insertPath(null);
        StoredPath pathNull2 = insertPath(null);
        StoredPath pathNull3 = insertPath(null);
        StoredPath path11 = insertPath(PATH1);
        StoredPath path12 = insertPath(PATH1);
        StoredPath path2 = insertPath(PATH2);

        Revision rev1 = insertRevision(pathNull1.pathId);
        Revision rev2 = insertRevision(pathNull2.pathId);
        Revision rev3 = insertRevision(pathNull3.pathId);
        Revision rev4 = insertRevision(path11.pathId);
        insertRevision(path12.pathId);
        Revision rev6 = insertRevision(path2.pathId);
        FeindexMsg fm1 = insertFeindexMsg(rev1.revisionId);
        insertFeindexMsg(rev2.revisionId);
        insertFeindexMsg(rev3.revisionId);

        task.afterUpgradeScript(sqlDbHelper.getConnection(), DBType.HSQL);

        Collection<StoredPath> storedPaths = listStoredPaths();
        assertThat(storedPaths, containsInAnyOrder(pathNull1, path11, path2));

        Collection<Revision> revisions = listRevisions();
        assertThat(revisions, containsInAnyOrder(rev1, rev4, rev6));

        Collection<FeindexMsg> fms = listFeindexMsgs();
        assertThat(fms, containsInAnyOrder(fm1));
    }

    /**
     * Unlike feindex messages, frx revision rows are kept and moved: with frx=1, paths 2 and 3,
     * rev4=4, rev5=5, frxRev4=6 and frxRev5=7, the task must change the cru_revision of row 7 from
     * 5 to 4 when revision 5 goes away.
     */
    @Test
    public void testFrxRevisionRefersToRevision() throws Exception {
        StoredPath path11 = insertPath(PATH1);
        StoredPath path12 = insertPath(PATH1);

        Revision rev4 = insertRevision(path11.pathId);
        Revision rev5 = insertRevision(path12.pathId);
        FrxRevision frxRev4 = insertFrxRevision(rev4.revisionId);
        FrxRevision frxRev5 = insertFrxRevision(rev5.revisionId);

        task.afterUpgradeScript(sqlDbHelper.getConnection(), DBType.HSQL);

        Collection<FrxRevision> frxRevs = listFrxRevisions();
        // Mirrors that update on the expected object, because FrxRevision.equals compares
        // revision.
        frxRev5.revision = rev4.revisionId;
        assertThat(frxRevs, containsInAnyOrder(frxRev4, frxRev5));
    }

    /**
     * Each ? is replaced by the matching array item; a String is wrapped in single quotes, so
     * "ala" becomes 'ala'.
     */
    @Test
    public void testFormatSqlQueryWithString() throws Exception {
        assertThat(DedupeStoredPathUpgradeTask.formatSqlQuery("SELECT * FROM t1 WHERE name = ?", new Object[]{"ala"}), is("SELECT * FROM t1 WHERE name = 'ala'"));
    }

    /**
     * A Long is written bare, so 1L becomes 1 with no quotes.
     */
    @Test
    public void testFormatSqlQueryWithLong() throws Exception {
        assertThat(DedupeStoredPathUpgradeTask.formatSqlQuery("SELECT * FROM t1 WHERE id = ?", new Object[]{1L}), is("SELECT * FROM t1 WHERE id = 1"));
    }

    /**
     * Arguments follow placeholder order: the first ? takes the quoted string, the second the bare
     * number.
     */
    @Test
    public void testFormatSqlQueryWithStringAndLong() throws Exception {
        assertThat(DedupeStoredPathUpgradeTask.formatSqlQuery("SELECT * FROM t1 WHERE name = ? AND id = ?", new Object[]{"ala", 1L}), is("SELECT * FROM t1 WHERE name = 'ala' AND id = 1"));
    }

    /**
     * Builds the schema from three script files: tables first, then the constraints on those
     * tables, then the upgrade script for the same version. The paths are relative, so the tests
     * must run from a directory where fecru-zip/src/main/resources resolves.
     */
    private void createCruDedupTables() throws IOException, SQLException {
        sqlDbHelper.runScripts(new File("fecru-zip/src/main/resources/", "sql/HSQL/schema/tables_" + SCHEMA_VERSION + ".sql"),
                "create table cru_review", "create table cru_inline_comment", "create table cru_inline_comment_to_frx_rev",
                "create table cru_frx", "create table cru_upload_item", "create table cru_feindex_msg",
                "create table cru_fr_detail", "create table cru_frx_revision", "create table cru_revision",
                "create table cru_stored_path", "create table cru_version");

        // Constraints must come after table creation, because each alter table statement needs its
        // table to exist.
        sqlDbHelper.runScripts(new File("fecru-zip/src/main/resources/", "sql/HSQL/schema/constraints_" + SCHEMA_VERSION + ".sql"),
                "alter table cru_inline_comment_to_frx_rev", "on cru_inline_comment_to_frx_rev", "alter table cru_feindex_msg",
                "on cru_feindex_msg", "alter table cru_fr_detail", "on cru_fr_detail", "alter table cru_frx_revision",
                "on cru_frx_revision", "alter table cru_revision", "on cru_revision", "alter table cru_stored_path",
                "on cru_stored_path");

        // Called with no extra strings, unlike the two calls above.
        sqlDbHelper.runScripts(new File("fecru-zip/src/main/resources/", "sql/HSQL/upgrade/upgrade_" + SCHEMA_VERSION + ".sql"));
    }

    /**
     * path may be null, which the tests use to build duplicate null rows. The returned StoredPath
     * holds the same id and value that were written, so it can be compared with what
     * listStoredPaths reads back.
     */
    private StoredPath insertPath(String path) throws SQLException {
        PreparedStatement statement = null;
        try {
            statement = sqlDbHelper.getConnection().prepareStatement("INSERT INTO cru_stored_path(cru_path_id, cru_path) VALUES (?, ?)");
            long id = sequence++;
            statement.setLong(1, id);
            statement.setString(2, path);
            // Exactly one inserted row is expected; any other count fails the test while the data
            // is set up rather than later in the assertions.
            assertThat(statement.executeUpdate(), is(1));
            return new StoredPath(id, path);
        }
        finally {
            JDBCHelper.closeQuietly(statement);
        }
    }

    /**
     * Every revision gets source SOURCE1 and revision "1", so revisions in these tests differ only
     * by id and path.
     */
    private Revision insertRevision(long pathId) throws SQLException {
        return insertRevision(SOURCE1, REVISION1, pathId);
    }

    private Revision insertRevision(String sourceName, String revision, long path) throws SQLException {
        PreparedStatement statement = null;
        try {
            statement = sqlDbHelper.getConnection().prepareStatement("INSERT INTO cru_revision(cru_revision_id, cru_source_name, cru_revision, cru_path, cru_revision_display_name) VALUES (?, ?, ?, ?, ?)");
            long id = sequence++;
            statement.setLong(1, id);
            statement.setString(2, sourceName);
            statement.setString(3, revision);
            statement.setLong(4, path);
            // Fills the display name column as source, dash, revision, for example SOURCE1-1;
            // Revision does not keep it, so comparisons ignore it.
            statement.setString(5, sourceName + "-" + revision);
            assertThat(statement.executeUpdate(), is(1));
            return new Revision(id, sourceName, revision, path);
        }
        finally {
            JDBCHelper.closeQuietly(statement);
        }
    }

    /**
     * Uses review id 1 for every message.
     */
    private FeindexMsg insertFeindexMsg(long frId) throws SQLException {
        return insertFeindexMsg(frId, REVIEW1);
    }

    private FeindexMsg insertFeindexMsg(long frId, long reviewId) throws SQLException {
        PreparedStatement statement = null;
        try {
            statement = sqlDbHelper.getConnection().prepareStatement("INSERT INTO cru_feindex_msg(cru_id, cru_fr_id, cru_review_id) VALUES (?, ?, ?)");
            long id = sequence++;
            statement.setLong(1, id);
            statement.setLong(2, frId);
            statement.setLong(3, reviewId);
            assertThat(statement.executeUpdate(), is(1));
            return new FeindexMsg(id, frId, reviewId);
        }
        finally {
            JDBCHelper.closeQuietly(statement);
        }
    }

    /**
     * Creates the single frx row, for review 100 with show-as-diff set, that all frx revision rows
     * hang off.
     */
    private Frx insertFrx() throws SQLException {
        PreparedStatement statement = null;
        try {
            statement = sqlDbHelper.getConnection().prepareStatement("INSERT INTO cru_frx(cru_frx_id, cru_review_id, cru_show_as_diff) VALUES (?, ?, ?)");
            long id = sequence++;
            statement.setLong(1, id);
            statement.setLong(2, REVIEW100);
            statement.setBoolean(3, true);
            assertThat(statement.executeUpdate(), is(1));
            return new Frx(id);
        }
        finally {
            JDBCHelper.closeQuietly(statement);
        }
    }

    /**
     * Links the given revision id to the setUp frx row. The date and order columns are filled but
     * not kept in the returned FrxRevision, so they play no part in equality.
     */
    private FrxRevision insertFrxRevision(long revision) throws SQLException {
        PreparedStatement statement = null;
        try {
            statement = sqlDbHelper.getConnection().prepareStatement("INSERT INTO cru_frx_revision(cru_frx_rev_id, cru_revision, cru_frx_id, cru_date_added, cru_revision_order) VALUES (?, ?, ?, ?, ?)");
            long id = sequence++;
            statement.setLong(1, id);
            statement.setLong(2, revision);
            statement.setLong(3, frx.frxId);
            statement.setLong(4, System.currentTimeMillis());
            statement.setLong(5, 10);
            assertThat(statement.executeUpdate(), is(1));
            return new FrxRevision(id, revision, frx.frxId);
        }
        finally {
            JDBCHelper.closeQuietly(statement);
        }
    }

    /**
     * Reads every cru_stored_path row in whatever order the database returns; callers compare with
     * containsInAnyOrder, so order does not matter.
     */
    @SuppressWarnings({"SqlNoDataSourceInspection"})
    List<StoredPath> listStoredPaths() throws SQLException {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        List<StoredPath> rows = Lists.newArrayList();
        try {
            statement = sqlDbHelper.getConnection().prepareStatement("SELECT cru_path_id, cru_path FROM cru_stored_path");
            resultSet = statement.executeQuery();

            while (resultSet.next()) {
                long pathId = resultSet.getLong(1);
                // getString returns null for a NULL cru_path, so rows inserted with null read back
                // equal to the StoredPath objects built at insert time.
                String path = resultSet.getString(2);
                rows.add(new StoredPath(pathId, path));
            }
        }
        finally {
            JDBCHelper.closeQuietly(resultSet, statement);
        }
        return rows;
    }

    @SuppressWarnings({"SqlNoDataSourceInspection"})
    List<Revision> listRevisions() throws SQLException {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        List<Revision> rows = Lists.newArrayList();
        try {
            statement = sqlDbHelper.getConnection().prepareStatement("SELECT cru_revision_id, cru_source_name, cru_revision, cru_path FROM cru_revision");
            resultSet = statement.executeQuery();

            while (resultSet.next()) {
                long revisionId = resultSet.getLong(1);
                String sourceName = resultSet.getString(2);
                String revision = resultSet.getString(3);
                // getLong yields 0 for SQL NULL; insertRevision always writes a number here, so a
                // 0 would mean the task cleared the column.
                long path = resultSet.getLong(4);
                rows.add(new Revision(revisionId, sourceName, revision, path));
            }
        }
        finally {
            JDBCHelper.closeQuietly(resultSet, statement);
        }
        return rows;
    }

    /**
     * Same pattern as listRevisions, keeping the message id, the revision it references and its
     * review id.
     */
    @SuppressWarnings({"SqlNoDataSourceInspection"})
    List<FeindexMsg> listFeindexMsgs() throws SQLException {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        List<FeindexMsg> rows = Lists.newArrayList();
        try {
            statement = sqlDbHelper.getConnection().prepareStatement("SELECT cru_id, cru_fr_id, cru_review_id FROM cru_feindex_msg");
            resultSet = statement.executeQuery();

            while (resultSet.next()) {
                long id = resultSet.getLong(1);
                long frId = resultSet.getLong(2);
                long reviewId = resultSet.getLong(3);
                rows.add(new FeindexMsg(id, frId, reviewId));
            }
        }
        finally {
            JDBCHelper.closeQuietly(resultSet, statement);
        }
        return rows;
    }

    /**
     * Reads the three id columns only, matching what FrxRevision compares.
     */
    @SuppressWarnings({"SqlNoDataSourceInspection"})
    List<FrxRevision> listFrxRevisions() throws SQLException {
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        List<FrxRevision> rows = Lists.newArrayList();
        try {
            statement = sqlDbHelper.getConnection().prepareStatement("SELECT cru_frx_rev_id, cru_revision, cru_frx_id FROM cru_frx_revision");
            resultSet = statement.executeQuery();

            while (resultSet.next()) {
                long frxRevId = resultSet.getLong(1);
                long revision = resultSet.getLong(2);
                long frxId = resultSet.getLong(3);
                rows.add(new FrxRevision(frxRevId, revision, frxId));
            }
        }
        finally {
            JDBCHelper.closeQuietly(resultSet, statement);
        }
        return rows;
    }

    /**
     * Value copy of one cru_stored_path row; equals and hashCode cover both fields, so
     * containsInAnyOrder matches on id and path together.
     */
    static class StoredPath {
        private long pathId;
        private String path;

        StoredPath(long pathId, String path) {
            this.pathId = pathId;
            this.path = path;
        }

        @Override
        public String toString() {
            return "StoredPath{" +
                    "pathId=" + pathId +
                    ", path='" + path + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            StoredPath that = (StoredPath) o;

            if (pathId != that.pathId) return false;
            // Two null paths are equal; a null and a non-null path are not.
            if (path != null ? !path.equals(that.path) : that.path != null) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Folds the 64-bit id into an int by XOR of its high and low halves, then mixes in the
            // path hash with the factor 31.
            int result = (int) (pathId ^ (pathId >>> 32));
            result = 31 * result + (path != null ? path.hashCode() : 0);
            return result;
        }
    }

    /**
     * Value copy of one cru_revision row without the display name. Equality needs all four fields,
     * so a repointed revision differs from its pre-task object unless the test updates path.
     */
    static class Revision {
        private long revisionId;
        private String sourceName;
        private String revision;
        private long path;

        Revision(long revisionId, String sourceName, String revision, long path) {
            this.revisionId = revisionId;
            this.sourceName = sourceName;
            this.revision = revision;
            this.path = path;
        }

        Revision(long revisionId, long path) {
            this(revisionId, SOURCE1, REVISION1, path);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Revision revision1 = (Revision) o;

            if (path != revision1.path) return false;
            if (revisionId != revision1.revisionId) return false;
            if (revision != null ? !revision.equals(revision1.revision) : revision1.revision != null) return false;
            if (sourceName != null ? !sourceName.equals(revision1.sourceName) : revision1.sourceName != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = (int) (revisionId ^ (revisionId >>> 32));
            result = 31 * result + (sourceName != null ? sourceName.hashCode() : 0);
            result = 31 * result + (revision != null ? revision.hashCode() : 0);
            result = 31 * result + (int) (path ^ (path >>> 32));
            return result;
        }

        @Override
        public String toString() {
            return "Revision{" +
                    "revisionId=" + revisionId +
                    ", sourceName='" + sourceName + '\'' +
                    ", revision='" + revision + '\'' +
                    ", path=" + path +
                    '}';
        }
    }

    /**
     * Value copy of a cru_feindex_msg row, equal only when id, revision reference and review id
     * all match.
     */
    static class FeindexMsg {
        private long id;
        private long frId;
        private long reviewId;

        FeindexMsg(long id, long frId, long reviewId) {
            this.id = id;
            this.frId = frId;
            this.reviewId = reviewId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FeindexMsg that = (FeindexMsg) o;

            if (reviewId != that.reviewId) return false;
            if (frId != that.frId) return false;
            if (id != that.id) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = (int) (id ^ (id >>> 32));
            result = 31 * result + (int) (frId ^ (frId >>> 32));
            result = 31 * result + (int) (reviewId ^ (reviewId >>> 32));
            return result;
        }

        @Override
        public String toString() {
            return "FeindexMsg{" +
                    "id=" + id +
                    ", frId=" + frId +
                    ", reviewId=" + reviewId +
                    '}';
        }
    }

    /**
     * Holds only the id of the setUp frx row, which insertFrxRevision writes as cru_frx_id.
     */
    static class Frx {
        long frxId;

        Frx(long frxId) {
            this.frxId = frxId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Frx that = (Frx) o;

            if (frxId != that.frxId) return false;

            return true;
        }

        @Override
        public int hashCode() {
            return (int) (frxId ^ (frxId >>> 32));
        }

        @Override
        public String toString() {
            return "FrxRevision{" +
                    "frxId=" + frxId +
                    '}';
        }
    }

    /**
     * Value copy of a cru_frx_revision row limited to its three id columns; the date and order
     * columns are not part of it.
     */
    static class FrxRevision {
        long frxRevId;
        long revision;
        long frxId;

        FrxRevision(long frxRevId, long revision, long frxId) {
            this.frxRevId = frxRevId;
            this.revision = revision;
            this.frxId = frxId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            FrxRevision that = (FrxRevision) o;

            if (frxId != that.frxId) return false;
            if (frxRevId != that.frxRevId) return false;
            if (revision != that.revision) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = (int) (frxRevId ^ (frxRevId >>> 32));
            result = 31 * result + (int) (revision ^ (revision >>> 32));
            result = 31 * result + (int) (frxId ^ (frxId >>> 32));
            return result;
        }

        @Override
        public String toString() {
            return "FrxRevision{" +
                    "frxRevId=" + frxRevId +
                    ", revision=" + revision +
                    ", frxId=" + frxId +
                    '}';
        }
    }
}
