/*
 * Compares two JDBC databases, either by schema or by the rows the tables hold, and logs each
 * difference it finds. The schema path (areEqual) first requires both databases to list the same
 * table names, then compares column, index, primary key, exported key and imported key metadata
 * for each table, going on past mismatches so that every difference is logged. The content path
 * (contentEqual) pairs tables by lower-cased name and checks that their column names match. It
 * then reads both tables sorted by primary key, or by first column, and compares them cell by cell
 * after per-database value conversion, stopping at the first difference. Both paths use the two
 * connections given to the constructor, and both can be limited to tables that pass the prefix
 * test in includeTable.
 */
package com.evbevex.dbutils.comparison;

import com.atlassian.crucible.migration.item.SQLBackup;
import com.evbevex.crucible.hibernate.DBType;
import com.evbevex.dbutils.ColumnData;
import com.evbevex.dbutils.IndexData;
import com.evbevex.dbutils.RSRowData;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Predicate;
import com.google.common.collect.Sets;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DbComparator {
    private static final Logger LOGGER = Logger.getLogger(DbComparator.class);
    /**
     * Only ordinary tables are listed from metadata, so views and system tables are never
     * compared.
     */
    private static final String[] METADATA_TABLE_TYPES = { "TABLE" };
    private static final String METADATA_TABLE_NAME_COL = "TABLE_NAME";
    private static final String METADATA_COLUMN_NAME_COL = "COLUMN_NAME";
    /**
     * Metadata column names handed to ColumnData and RSRowData as the set to ignore when each
     * metadata row is read; they hold catalog, schema, key and index names.
     */
    private static final StringCompareSet IGNORE_COLUMNS = new StringCompareSet(
            "PK_NAME", "INDEX_NAME",
            "TABLE_CAT", "PKTABLE_CAT", "FKTABLE_CAT",
            "TABLE_SCHEM", "FKTABLE_SCHEM", "PKTABLE_SCHEM");

    private final Connection db1;
    private final DBType db1Type;
    /**
     * When true, every table listing passes through includeTable, so only tables that pass the
     * prefix predicate are compared.
     */
    private final boolean cruTablesOnly;

    private final Connection db2;
    private final DBType db2Type;

    /**
     * Per-database converters that read one cell from a result set. The constructor picks each one
     * by calling accept on the DBType with a ValueNormaliserSelector, and contentEqual and
     * rowToString read every cell through them.
     */
    private final ValueNormaliser db1ValueNormaliser;
    private final ValueNormaliser db2ValueNormaliser;

    /**
     * The types must be non-null because accept is called on each one here. The connections may be
     * null; areEqual and contentEqual then log the pair and return false.
     */
    public DbComparator (DBType db1Type, Connection db1, DBType db2Type, Connection db2, boolean tablesPrefixedWithCru) {
        this.db1 = db1;
        this.db1Type = db1Type;
        this.cruTablesOnly = tablesPrefixedWithCru;
        this.db1ValueNormaliser = db1Type.accept(new ValueNormaliserSelector());

        this.db2 = db2;
        this.db2Type = db2Type;
        this.db2ValueNormaliser = db2Type.accept(new ValueNormaliserSelector());
    }

    /**
     * Same as areEqual(false): the position of a column in the table definition counts as part of
     * its definition.
     */
    public boolean areEqual() throws Exception {
        return areEqual(false);
    }

    /**
     * Returns false at the first difference in column count, column names, row count or a cell
     * value, and true only if every paired table matches. Column names are lower-cased, and for
     * db1 column i the db2 value is read at the index of the same name in cols2, so column order
     * may differ. Example: cols1 = [id, name] and cols2 = [name, id] reads db1 column 2 against
     * db2 column 1.
     */
    public boolean contentEqual() throws Exception {
        if (db1 == null || db2 == null) {
            LOGGER.info("Connection error: db1=" + db1 + ", db2=" + db2);
            return false;
        }

        // Keys are lower-cased table names and values are [db1 name, db2 name], so each database
        // is queried with the spelling it reports itself.
        Map<String, String[]> tableMap = makeTableMap();

        ResultSet rs1 = null;
        ResultSet rs2 = null;

        for (Map.Entry<String, String[]> tableName : tableMap.entrySet()) {
            List<String> cols1 = new ArrayList<String>();
            List<String> cols2 = new ArrayList<String>();

            final String db1TableName = tableName.getValue()[0];
            final String db2TableName = tableName.getValue()[1];

            try {

                rs1 = db1.getMetaData().getColumns(null, null, db1TableName, "%");
                collectColumnNames(rs1, cols1);

                rs2 = db2.getMetaData().getColumns(null, null, db2TableName, "%");
                collectColumnNames(rs2, cols2);

                // Equal counts plus containment mean both tables have the same set of column
                // names, whatever their order.
                if (cols1.size() != cols2.size()) {
                    LOGGER.info(tableName + " column counts differ");
                    return false;
                }
                if (cols1.containsAll(cols2) == false) {
                    LOGGER.info(tableName + " columns differ");
                    return false;
                }

            } finally {
                rs1.close();
                rs2.close();
            }

            // Rows are paired by position, so both sides must be sorted on the same columns for
            // the pairing to line up.
            final String pk1 = findPrimaryKey(db1, cols1, db1TableName);
            final String pk2 = findPrimaryKey(db2, cols2, db2TableName);

            Statement s1 = db1.createStatement();
            Statement s2 = db2.createStatement();
            try {
                rs1 = s1.executeQuery("select * from " + db1TableName + (pk1.length() == 0 ? "" : " order by " + pk1));
                rs2 = s2.executeQuery("select * from " + db2TableName + (pk2.length() == 0 ? "" : " order by " + pk2));

                // Walks both result sets in step. Each db1 row needs a db2 row, and once db1 runs
                // out, db2 must also be exhausted, which the check after the loop tests.
                while (rs1.next()) {
                    if (!rs2.next()) {
                        LOGGER.info(tableName.getKey() + " DB2 has fewer rows than DB1");
                        return false;
                    }
                    for (int i = 0; i < cols1.size(); i++) {
                        String col = cols1.get(i);
                        // JDBC columns are 1-based, hence i + 1 and indexOf + 1.
                        Object obj1 = db1ValueNormaliser.convert(rs1, i + 1);
                        Object obj2 = db2ValueNormaliser.convert(rs2, cols2.indexOf(col) + 1);
                        // On a mismatch, the whole current row pair is written to the log through
                        // rowToString before the method returns.
                        if (areEquivalent(obj1, obj2) == false) {
                            LOGGER.info(rowToString(tableName.getKey() + " : " + col + " results aren't equal ", rs1, rs2, cols1, cols2));
                            return false;
                        }
                    }
                }
                if (rs2.next()) {
                    LOGGER.info(tableName.getKey() + " DB2 has more rows than DB1");
                    return false;
                }
            } finally {
                s1.close();
                s2.close();
                rs1.close();
                rs2.close();
            }
        }

        return true;
    }

    // Order by the primary key columns if there are any,
    // otherwise by the first column of the table.

    private String findPrimaryKey(Connection db, List<String> cols, String tableName) throws SQLException {

        String pk = "";
        ResultSet rs1 = null;
        List<String> colNames = new LinkedList<String>();

        try {
            // Key column names are kept as the database reports them, while the fallback below
            // uses a lower-cased name from collectColumnNames.
            rs1 = db.getMetaData().getPrimaryKeys(null, null, tableName);
            while (rs1.next()) {
                colNames.add(rs1.getString(METADATA_COLUMN_NAME_COL));
            }

            // Make sure we always order the same way
            Collections.sort(colNames);

            // Joins the sorted names with ", ", so key columns B and A become "A, B".
            for (Iterator<String> colNamesIter = colNames.iterator(); colNamesIter.hasNext(); ) {
                String colName = colNamesIter.next();
                pk = pk + colName;
                if (colNamesIter.hasNext()) {
                    pk = pk + ", ";
                }
            }

            // A table with no primary key is sorted by the first column in cols.
            if (pk.length() == 0) {
                pk = cols.get(0);
            }
        } finally {
            rs1.close();
        }

        return pk;
    }
    

    // Only rewind result sets that are not forward only.
    private static void beforeFirst(final ResultSet rs) throws SQLException {
        // JDBC requires beforeFirst to throw on a TYPE_FORWARD_ONLY result set, so those sets are
        // read from wherever their cursor stands, which is before the first row when they are
        // freshly opened.
        if (rs.getType() != ResultSet.TYPE_FORWARD_ONLY) {
            rs.beforeFirst();
        }
    }

    /**
     * Oracle stores an empty string as null. A null from an Oracle side therefore matches "" from
     * a non-Oracle side, in either direction: Oracle null against PostgreSQL "" is equivalent.
     * Everything else goes through null-safe equality, so two nulls are equal and null against a
     * value is not.
     */
    private boolean areEquivalent(Object db1Obj, Object db2Obj) {
        if (db1Type == DBType.ORACLE && db1Obj == null
                && db2Type != DBType.ORACLE && db2Obj instanceof String && ((String) db2Obj).length() == 0) {
            return true;
        }
        if (db2Type == DBType.ORACLE && db2Obj == null
                && db1Type != DBType.ORACLE && db1Obj instanceof String && ((String) db1Obj).length() == 0) {
            return true;
        }
        return ObjectUtils.equals(db1Obj, db2Obj);
    }

    private void collectColumnNames(ResultSet rs1, List<String> cols1) throws SQLException {
        // Rewinds when the result set allows it, then appends each column name lower-cased.
        beforeFirst(rs1);
        while (rs1.next()) {
            // Locale.US keeps lower-casing independent of the default locale; under a Turkish
            // locale, for example, "I" would not become "i".
            cols1.add(rs1.getString(METADATA_COLUMN_NAME_COL).toLowerCase(Locale.US));
        }
    }

    /**
     * The first pass fills slot 0 with db1's spelling and leaves slot 1 null. The second pass
     * looks each db2 table up by its lower-cased name and writes db2's spelling into slot 1.
     */
    private Map<String, String[]> makeTableMap() throws Exception {
        Map<String, String[]> tableMap = new HashMap<String, String[]>();
        ResultSet rs = null;
        rs = db1.getMetaData().getTables(null, null, "%", METADATA_TABLE_TYPES);
        while (rs.next()) {
            String table = rs.getString(METADATA_TABLE_NAME_COL);
            final String lowerTableName = table.toLowerCase(Locale.US);
            if (includeTable(cruTablesOnly, lowerTableName)) {
                tableMap.put(lowerTableName, new String[] { table, null });
            }
        }
        rs.close();
        rs = db2.getMetaData().getTables(null, null, "%", METADATA_TABLE_TYPES);
        while (rs.next()) {
            String table = rs.getString(METADATA_TABLE_NAME_COL);
            final String lowerTableName = table.toLowerCase(Locale.US);
            if (includeTable(cruTablesOnly, lowerTableName)) {
                tableMap.get(table.toLowerCase(Locale.US))[1] = table;
            }
        }
        rs.close();
        return tableMap;
    }

    /**
     * Every name passes unless cruTablesOnly is set, in which case it must pass the SQLBackup
     * prefix predicate. makeTableMap passes lower-cased names, while getTables passes names as
     * reported.
     */
    private static boolean includeTable(final boolean cruTablesOnly, final String tableName) {
        if (cruTablesOnly && !SQLBackup.HAS_FECRU_TABLE_PREFIX.test(tableName)) {
            return false;
        }
        return true;
    }

    /**
     * Builds a multi-line report of every column in the row pair at which both cursors currently
     * stand, giving each value with its runtime class. For unequal strings it adds
     * StringUtils.difference, which is the rest of the second string from the first differing
     * character ("abc" against "abd" gives "d"), and a hex dump of each string.
     */
    private String rowToString(String init, ResultSet rs1, ResultSet rs2, List<String> cols1, List<String> cols2) throws Exception {
        StringBuilder results = new StringBuilder(init);
        for (int i = 0; i < cols1.size(); i++) {
            String col = cols1.get(i);
            Object o1 = db1ValueNormaliser.convert(rs1, i + 1);
            Object o2 = db2ValueNormaliser.convert(rs2, cols2.indexOf(col) + 1);
            results.append("\n");
            // The [NOT EQ] mark uses plain null-safe equality, without the Oracle empty-string
            // rule of areEquivalent.
            if (!ObjectUtils.equals(o1, o2)) {
                results.append("[NOT EQ] ");

                if (o1 instanceof String && o2 instanceof String) {
                    results.append("obj equals: ").append(o1.equals(o2)).append("\n");
                    results.append("str equals: ").append(o1.equals(o2)).append("\n");
                    results.append("str compar: ").append(((String) o1).contentEquals((String) o2)).append("\n");
                    results.append("diff: \"").append(StringUtils.difference((String) o1, (String) o2)).append("\"\n ");
                    results.append("HEX1: \"").append(hexDump((String) o1)).append("\"\n ");
                    results.append("HEX2: \"").append(hexDump((String) o2)).append("\"\n ");

                }
            }

            results.append(col).append(" 1: ").append("[").append(o1 == null ? "null" : o1.getClass().getName()).append("] ").append(o1).append("\n");
            results.append(col).append(" 2: ").append("[").append(o2 == null ? "null" : o2.getClass().getName()).append("] ").append(o2).append("\n");
        }
        return results.toString();
    }

    /**
     * Converts with the platform default charset and writes each signed byte through
     * Integer.toHexString with no separator. 'A' gives "41", while a byte 0xC3 is sign-extended to
     * "ffffffc3".
     */
    private String hexDump(final String s) {
        final StringBuilder result = new StringBuilder();
        for (final byte b : s.getBytes()) {
            result.append(Integer.toHexString(b));
        }
        return result.toString();
    }

    /**
     * Compare the schema of the two databases.
     * @param ignorePosition Set true if you want the ordering of columns in the table definition ignored
     * @return true if the schemas match
     */
    public boolean areEqual(boolean ignorePosition) throws Exception {

        if (db1 == null || db2 == null) {
            LOGGER.info("Connection error: db1=" + db1 + ", db2=" + db2);
            return false;
        }

        // Null means the table name sets differ; otherwise the set names every table that exists
        // in both databases.
        Set<String> tables = compareTableNames();
        if (tables == null) {
            LOGGER.info("Tables differ");
            return false;
        }

        // Goes on after a failing table so that the differences of every table are logged.
        boolean same = true;
        for (final String tableName : tables) {
            if (!compareTable(tableName, ignorePosition)) {
                same = false;
            }
        }
        return same;
    }

    /**
     * Returns db1's set if both sets hold the same names, compared case-sensitively. Otherwise it
     * logs the names found in only one database and returns null.
     */
    private Set<String> compareTableNames() throws SQLException {

        Set<String> db1Tables = getTables(db1, cruTablesOnly);
        Set<String> db2Tables = getTables(db2, cruTablesOnly);

        if (db1Tables.containsAll(db2Tables) && db2Tables.containsAll(db1Tables)) {
            return db1Tables;
        }

        // Removing shared names from db2Tables leaves only the tables that exist in db2 alone for
        // the next loop.
        for (final String s : db1Tables) {
            if (db2Tables.contains(s)) {
                db2Tables.remove(s);
            } else {
                LOGGER.info("db1 has an extra table called " + s);
            }
        }

        for (final String s : db2Tables) {
            LOGGER.info("db1 is missing table " + s);
        }

        return null;
    }
    
    /**
     * Table names are returned as the database reports them, not lower-cased, and filtered through
     * includeTable.
     */
    public static Set<String> getTables(final Connection db, final boolean cruTablesOnly) throws SQLException {

        final Set<String> tables = new HashSet<String>();

        ResultSet db1Tables = db.getMetaData().getTables(null, null, "%", METADATA_TABLE_TYPES);
        beforeFirst(db1Tables);
        while (db1Tables.next()) {
            final String tableName = db1Tables.getString("TABLE_NAME");
            if (includeTable(cruTablesOnly, tableName)) {
                tables.add(tableName);
            }
        }
        return tables;
    }    

    // Compare the column, key and index definitions
    private boolean compareTable(String tableName, boolean ignorePos) throws Exception {
        LOGGER.info("Comparing table " + tableName);

        boolean same = true;

        ResultSet rs1;
        ResultSet rs2;

        // The same name is passed to both databases, so it must be spelled alike in each, as names
        // from compareTableNames are. Every check below runs even if an earlier one failed.
        rs1 = db1.getMetaData().getColumns(null, null, tableName, "%");
        rs2 = db2.getMetaData().getColumns(null, null, tableName, "%");
        LOGGER.info("Comparing column details in table " + tableName);
        if (!compareColumnMetaData(rs1, rs2, tableName, db1Type, db2Type, ignorePos)) {
            LOGGER.info("Columns differ in table " + tableName);
            same = false;
        }

        // The arguments unique = false and approximate = false request all indexes, not just
        // unique ones, and ask for exact statistics.
        rs1 = db1.getMetaData().getIndexInfo(null, null, tableName, false, false);
        rs2 = db2.getMetaData().getIndexInfo(null, null, tableName, false, false);

        LOGGER.info("Comparing Primary Keys in table " + tableName);
        if (!compareIndexMetaData(rs1, rs2, db1Type, db2Type, tableName)) {
            LOGGER.info("Indexes differ in table " + tableName);
            same = false;
        }

        rs1 = db1.getMetaData().getPrimaryKeys(null, null, tableName);
        rs2 = db2.getMetaData().getPrimaryKeys(null, null, tableName);
        LOGGER.info("Comparing Primary Keys in table " + tableName);
        if (!compareResultSets(rs1, rs2, tableName, "Primary key in ")) {
            LOGGER.info("Primary Keys differ in table " + tableName);
            same = false;
        }

        rs1 = db1.getMetaData().getExportedKeys(null, null, tableName);
        rs2 = db2.getMetaData().getExportedKeys(null, null, tableName);
        LOGGER.info("Comparing Exported Keys in table " + tableName);
        if (!compareResultSets(rs1, rs2, tableName, "Exported key in ")) {
            LOGGER.info("Exported Keys differ in table " + tableName);
            same = false;
        }

        rs1 = db1.getMetaData().getImportedKeys(null, null, tableName);
        rs2 = db2.getMetaData().getImportedKeys(null, null, tableName);

        LOGGER.info("Comparing Imported Keys in table " + tableName);
        if (!compareResultSets(rs1, rs2, tableName, "Imported Key in ")) {
            LOGGER.info("Imported Keys differ in table " + tableName);
            same = false;
        }

        return same;
    }

    /**
     * Checks only the shape of two metadata result sets: the column count, then the column name
     * and SQL type at each position. It logs and returns false at the first difference, using
     * testName as a prefix, and reads no rows.
     */
    private static boolean compareResultSetsCommon(ResultSet rs1, ResultSet rs2, String table, String testName) throws SQLException {
        final int numCols = rs1.getMetaData().getColumnCount();

        if (numCols != rs2.getMetaData().getColumnCount()) {
            LOGGER.info(testName + "ResultSet column count differ");
            return false;
        }

        // Check the column names and types match
        for (int i = 1; i < numCols; i++) {
            if (!rs1.getMetaData().getColumnName(i).equals(rs2.getMetaData().getColumnName(i))) {
                LOGGER.info(testName + "DB1 table " + table + " column name " + rs1.getMetaData().getColumnName(i) + " should be DB2 column name "
                        + rs2.getMetaData().getColumnName(i));
                return false;
            }
            if (rs1.getMetaData().getColumnType(i) != rs2.getMetaData().getColumnType(i)) {
                LOGGER.info(testName + "DB1 table " + table + " column " + rs1.getMetaData().getColumnName(i) + "column type "
                        + rs1.getMetaData().getColumnType(i) + "should be DB2 column type " + rs2.getMetaData().getColumnType(i));
                return false;
            }
        }
        return true;
    }

    /**
     * After the shape check, builds a set of IndexData on each side, using IndexData equality.
     * Each entry found only in db1 or only in db2 is logged, and any such entry makes the result
     * false.
     */
    public static boolean compareIndexMetaData(ResultSet rs1, ResultSet rs2, DBType db1Type, DBType db2Type, String table) throws Exception {

        if (!compareResultSetsCommon(rs1, rs2, table, "Index in ")) {
            return false;
        }

        boolean same = true;

        Set<IndexData> db1Indexes = getIndexes(rs1, db1Type);
        Set<IndexData> db2Indexes = getIndexes(rs2, db2Type);

        // A set minus its intersection with the other set equals the set minus the other set, so
        // this yields the indexes found only in db1.
        for (IndexData indexData : Sets.difference(db1Indexes, Sets.intersection(db1Indexes, db2Indexes))) {
            LOGGER.info("Index in DB1 " + indexData + " not in DB2. DB2 indexes:\n" + db2Indexes);
            same = false;
        }
        for (IndexData indexData : Sets.difference(db2Indexes, Sets.intersection(db1Indexes, db2Indexes))) {
            LOGGER.info("Index in DB2 " + indexData + " not in DB1. DB1 indexes:\n" + db1Indexes);
            same = false;
        }

        return same;
    }

    private static Set<IndexData> getIndexes(final ResultSet rs, final DBType dbType) throws Exception {
        // The filter comes from the database type through accept with an IndexPredicateSelector;
        // rows it rejects are dropped.
        final Predicate<IndexData> predicate = dbType.accept(new IndexPredicateSelector());
        final HashSet<IndexData> dbIndexes = new HashSet<>();
        // Reads the result set to its end, and equal IndexData rows collapse into one set entry.
        while (rs.next()) {
            IndexData indexData = new IndexData(rs);
            if (predicate.apply(indexData)) {
                dbIndexes.add(indexData);
            }
        }
        return dbIndexes;
    }

    /**
     * Both sides are keyed by column name. A db1 column with an exactly equal value in db2 is
     * removed from the db2 map. A db1 column that shares only its name with a db2 column is a
     * mismatch unless ignorePos is set and sameSansPos accepts it. A db1 column with no db2 name
     * at all sets the result false without a log line.
     */
    public static boolean compareColumnMetaData(ResultSet rs1, ResultSet rs2, String table, DBType db1Type, DBType db2Type, boolean ignorePos)
            throws Exception {

        if (!compareResultSetsCommon(rs1, rs2, table, "Column in ")) {
            return false;
        }

        final Map<String, ColumnData> columnsRs1 = toColumnDataMap(rs1, db1Type);
        final Map<String, ColumnData> columnsRs2 = toColumnDataMap(rs2, db2Type);

        boolean same = true;

        for (final ColumnData cd : columnsRs1.values()) {
            if (!columnsRs2.containsValue(cd)) {
                final ColumnData possibleMatch = columnsRs2.get(cd.getColumnName());
                if (possibleMatch != null) {
                    // A mismatch found on an earlier column is kept. When ignorePos is set, a column that
                    // differs only in position is accepted and removed from the db2 map.
                    final boolean match = (ignorePos) ? possibleMatch.sameSansPos(cd) : false;
                    if (match) {
                        LOGGER.info("In table " + table + " Column " + cd.getColumnName() + " are not in the same order. " + possibleMatch.compareReport(cd));
                        columnsRs2.remove(cd.getColumnName());
                    } else {
                        same = false;
                        LOGGER.info("Column in DB1 " + cd + " doesn't match any DB2 column");
                        LOGGER.info(possibleMatch.compareReport(cd));
                    }
                } else {
                    same = false;
                }

            } else {
                columnsRs2.remove(cd.getColumnName());
            }
        }

        // Anything left in the db2 map found no partner in db1.
        for (final ColumnData columnData : columnsRs2.values()) {
            LOGGER.info("Column in DB2 " + columnData + " doesn't match any DB1 column");
            same = false;
        }

        return same;
    }

    /**
     * Reads every remaining row, normalises the list, then keys it by column name. If two rows
     * share a column name, Collectors.toMap throws IllegalStateException.
     */
    private static Map<String, ColumnData> toColumnDataMap(ResultSet rs1, DBType dbType) throws Exception {
        List<ColumnData> columnDataList = new ArrayList<>();
        while (rs1.next()) {
            columnDataList.add(new ColumnData(rs1, IGNORE_COLUMNS));
        }
        normaliseColumnData(columnDataList, dbType);
        return columnDataList.stream().collect(Collectors.toMap(cd -> cd.getColumnName(), Function.identity()));
    }

    /**
     * Only PostgreSQL lists are changed: rows are sorted by their "ordinal_position" value and
     * renumbered from 1 with no gaps, so positions 1, 2, 4 become 1, 2, 3. The values must be
     * Integer for the casts to succeed.
     */
    @VisibleForTesting
    static void normaliseColumnData(List<ColumnData> columnDataList, DBType dbType) {
        if (dbType == DBType.POSTGRESQL) {
            columnDataList.sort((cd1, cd2) -> {
                return (Integer) cd1.getRow().get("ordinal_position") - (Integer) cd2.getRow().get("ordinal_position");
            });
            int ordinalNum = 1;
            for (ColumnData cd : columnDataList) {
                cd.getRow().put("ordinal_position", ordinalNum++);
            }
        }
    }

    /**
     * db2 rows are first indexed by getColumnName, and a later row with the same key replaces an
     * earlier one. Each db1 row then matches exactly, is accepted through same() with a logged
     * report, or marks the result false. Any db2 row left unmatched at the end also makes the
     * result false.
     */
    public static boolean compareResultSets(ResultSet rs1, ResultSet rs2, String table, String testName) throws Exception {
        if (!compareResultSetsCommon(rs1, rs2, table, testName)) {
            return false;
        }

        boolean same = true;

        HashMap<String, RSRowData> rows = new HashMap<>();
        while (rs2.next()) {
            RSRowData rowData = new RSRowData(rs2, IGNORE_COLUMNS);
            rows.put(rowData.getColumnName(), rowData);
        }

        while (rs1.next()) {
            RSRowData rowData = new RSRowData(rs1, IGNORE_COLUMNS);
            // containsValue scans every map value using RSRowData equality, so each db1 row costs
            // a pass over the remaining db2 rows.
            if (!rows.containsValue(rowData)) {
                final RSRowData possibleMatch = rows.get(rowData.getColumnName());
                if (possibleMatch != null) {
                    // As with the column comparison, an earlier false result is kept.
                    final boolean match = possibleMatch.same(rowData);
                    if (match) {
                        LOGGER.info(testName + table + " Column " + rowData.getColumnName() + " are not exactly the same. "
                                + possibleMatch.compareReport(rowData));
                        rows.remove(rowData.getColumnName());

                    } else {
                        same = false;
                        LOGGER.info("Column in DB1 " + rowData + " doesn't match any DB2 column");
                        LOGGER.info(possibleMatch.compareReport(rowData));
                    }
                } else {
                    same = false;
                }
            } else {
                rows.remove(rowData.getColumnName());
            }
        }

        for (final RSRowData rowData : rows.values()) {
            LOGGER.info("Column in DB2 " + rowData + " doesn't match any DB1 column");
            same = false;
        }

        return same;
    }

}
