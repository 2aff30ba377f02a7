/*
 * Provides static helpers for database upgrade tests. collectTableData takes a snapshot of each
 * table's columns, indexes and keys, and assertTableDataMatches compares two such snapshots, for
 * example a freshly created schema and an upgraded one. createDbControl first drops every table
 * that has the product prefix and then builds a DefaultDBControl over a connection provider backed
 * by the given DataSource. createDbConfig mocks a DatabaseConfig whose type comes from the db.type
 * system property, and createSchema creates tables, constraints and initial data for a schema
 * version, in that order.
 */
package com.evbevex.crucible.hibernate.upgrade;

import com.evbevex.crucible.hibernate.CruDBException;
import com.evbevex.crucible.hibernate.DBControl;
import com.evbevex.crucible.hibernate.DBControlConnectionProvider;
import com.evbevex.crucible.hibernate.DBType;
import com.evbevex.crucible.hibernate.DatabaseConfig;
import com.evbevex.crucible.hibernate.DbUpgradeLogManager;
import com.evbevex.crucible.hibernate.DefaultDBControl;
import com.evbevex.crucible.hibernate.upgrade.checks.NoOpUpgradeCheckManager;
import com.evbevex.fisheye.AppConfig;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import java.io.File;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.Function;

import javax.sql.DataSource;
import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetFactory;
import javax.sql.rowset.RowSetProvider;

import static com.atlassian.crucible.migration.item.SQLBackup.HAS_FECRU_TABLE_PREFIX;
import static com.evbevex.dbutils.comparison.DbComparator.compareColumnMetaData;
import static com.evbevex.dbutils.comparison.DbComparator.compareIndexMetaData;
import static com.evbevex.dbutils.comparison.DbComparator.compareResultSets;
import static com.evbevex.dbutils.comparison.DbComparator.getTables;
import static java.util.stream.Collectors.toMap;
import static org.hamcrest.Matchers.equalTo;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public abstract class UpgradeTestUtil {

    /**
     * Maps accepted db.type values to database types. The map is filled in by the static block at
     * the end of the class.
     */
    private static final Map<String, DBType> DB_TYPE_PROP_TO_TYPE;

    public static Map<String, TableData> collectTableData(DataSource dataSource) throws SQLException {
        // The connection is closed once the map is built. Each TableData has by then copied its
        // metadata into disconnected CachedRowSets, which stay readable afterwards.
        try (Connection connection = dataSource.getConnection()) {
            return getTables(connection, true).stream()
                .map(tableName -> {
                    try {
                        return new TableData(tableName, connection);
                    } catch (SQLException e) {
                        // The lambda inside map cannot throw a checked SQLException, so the
                        // exception is wrapped.
                        throw new RuntimeException(e);
                    }
                })
                .collect(toMap(tableData -> tableData.tableName, Function.identity()));
        }
    }

    public static void assertTableDataMatches(Map<String, TableData> newlyCreated, Map<String, TableData> afterUpgrade, DBType dbType) {
        final Set<String> newlyCreatedTables = newlyCreated.keySet();
        final Set<String> afterUpgradeTables = afterUpgrade.keySet();
        final Set<String> missing = Sets.difference(newlyCreatedTables, afterUpgradeTables);
        final Set<String> superfluous = Sets.difference(afterUpgradeTables, newlyCreatedTables);
        // The message lists the differences in both directions: for {a, b} before and {b, c} after
        // it reads missing=[a], superfluous=[c].
        assertThat("missing=" + missing + ", superfluous=" + superfluous, newlyCreatedTables, equalTo(afterUpgradeTables));

        // After the set assertion above, both maps share the same keys, so neither get call below
        // returns null.
        newlyCreatedTables.forEach(tableName -> {
            try {
                // All five comparisons run before any assertion, so each of them is evaluated for
                // the table even when an earlier one fails.
                final boolean columnsMatch = compareColumnMetaData(newlyCreated.get(tableName).columns, afterUpgrade.get(tableName).columns,
                        tableName, dbType, dbType, false);
                final boolean indexesMatch = compareIndexMetaData(newlyCreated.get(tableName).indexes, afterUpgrade.get(tableName).indexes, dbType, dbType, tableName);
                final boolean primaryKeysMatch = compareResultSets(newlyCreated.get(tableName).primaryKeys, afterUpgrade.get(tableName).primaryKeys,
                        tableName, "Primary key in ");
                final boolean exportedKeysMatch = compareResultSets(newlyCreated.get(tableName).exportedKeys, afterUpgrade.get(tableName).exportedKeys,
                        tableName, "Exported key in ");
                final boolean importedKeysMatch = compareResultSets(newlyCreated.get(tableName).importedKeys, afterUpgrade.get(tableName).importedKeys,
                        tableName, "Imported key in ");

                assertTrue(columnsMatch);
                assertTrue(indexesMatch);
                assertTrue(primaryKeysMatch);
                assertTrue(exportedKeysMatch);
                assertTrue(importedKeysMatch);
            } catch (Exception e) {
                // Only checked and runtime exceptions are wrapped. A failing assertTrue throws
                // AssertionError, an Error, which passes through unchanged.
                throw new RuntimeException(e);
            }
        });
    }

    public static DefaultDBControl createDbControl(DatabaseConfig dbConfig, DataSource dataSource) throws Exception {
        // Supplies a Mockito mock for callers that do not check upgrade logging.
        return createDbControl(dbConfig, dataSource, mock(DbUpgradeLogManager.class));
    }

    public static DefaultDBControl createDbControl(DatabaseConfig dbConfig, DataSource dataSource, DbUpgradeLogManager dbUpgradeLogManager) throws Exception {
        // Removes the prefixed tables first, so the control is built against a database with no
        // leftover product tables.
        dropTables(dataSource);
        final DefaultDBControl control = DefaultDBControl.newInstance(dbConfig, createConnectionProvider(dataSource),
                getSqlDir(), new NoOpUpgradeCheckManager(), dbUpgradeLogManager);
        return control;
    }

    public static DBControlConnectionProvider createConnectionProvider(DataSource dataSource) {
        // Both connection kinds come from the same DataSource. shutdown is empty, so the caller
        // keeps ownership of the DataSource and its lifecycle.
        return new DBControlConnectionProvider() {
            @Override
            public Connection getConnection() throws SQLException, ClassNotFoundException {
                return dataSource.getConnection();
            }

            @Override
            public Connection getMaintenanceConnection() throws SQLException, ClassNotFoundException {
                return dataSource.getConnection();
            }

            @Override
            public void shutdown() {

            }
        };
    }

    public static File getSqlDir() {
        // Resolved against the application home, so tests must run with an app home from which
        // this source tree path exists.
        return new File(AppConfig.getAppHome(), "fecru-zip/src/main/resources/sql");
    }

    public static void dropTables(DataSource dataSource) throws Exception {
        try(Connection connection = dataSource.getConnection()) {
            // Makes up to 20 passes over the table list and stops at the first pass in which every
            // prefixed table was dropped. If table A is still referenced by table B and A comes
            // first, A's drop fails in pass one, B is dropped, and pass two drops A. After 20
            // passes the method returns even if tables remain.
            for (int retries = 20; 0<retries; --retries) {
                int tablesLeft = 0;
                // The table list is read again on each pass, so tables dropped in earlier passes
                // no longer appear.
                try (ResultSet tables = connection.getMetaData().getTables(null, null, "%", new String[]{"TABLE"})) {
                    try(Statement st = connection.createStatement()) {
                        while(tables.next()) {
                            try {
                                // Lower-casing with Locale.US keeps the prefix test and the
                                // generated SQL independent of the JVM's default locale.
                                String tableName = tables.getString("TABLE_NAME").toLowerCase(Locale.US);
                                if(HAS_FECRU_TABLE_PREFIX.test(tableName)) {
                                    try {
                                        st.execute("DROP TABLE " + tableName);
                                    } catch (Exception e) {
                                        // retry with the schema-qualified table name
                                        String owner = tables.getString("TABLE_SCHEM").toLowerCase(Locale.US);
                                        // If the schema-qualified drop also fails, the outer catch
                                        // counts the table as left over.
                                        st.execute("DROP TABLE " + owner + "." + tableName);
                                    }
                                }
                            } catch (Exception ignored) {
                                // Any failure for this table, including a failed lookup of its
                                // name or schema, marks the pass as incomplete.
                                tablesLeft++;
                            }
                        }
                    }
                    if (tablesLeft == 0) {
                        break;
                    }
                }
            }
        }
    }

    public static DatabaseConfig createDbConfig()  throws SQLException, ClassNotFoundException {
        // A Mockito mock answering only the getters stubbed below. The pool sizes are fixed at 5
        // and 10, and params and properties are empty.
        DatabaseConfig dbConfig = mock(DatabaseConfig.class);
        when(dbConfig.getType()).thenReturn(determineDbType());
        when(dbConfig.getProperties()).thenReturn(new Properties());
        when(dbConfig.getMinPoolSize()).thenReturn(5);
        when(dbConfig.getMaxPoolSize()).thenReturn(10);
        when(dbConfig.getParams()).thenReturn("");
        return dbConfig;
    }

    public static void createSchema(DBControl dbControl, int schemaVersion) throws CruDBException {
        // Constraints and initial data are added only after the tables exist, so the order of
        // these three calls matters.
        dbControl.createTables(schemaVersion);
        dbControl.addConstraints(schemaVersion);
        dbControl.addInitData(schemaVersion);
    }

    private static DBType determineDbType() throws SQLException, ClassNotFoundException {
        // The default "<not-specified>" is never a key of the map, so an unset property falls
        // through to the exception below.
        final String dbTypePropValue = System.getProperty("db.type", "<not-specified>");
        final DBType ret = DB_TYPE_PROP_TO_TYPE.get(dbTypePropValue);
        if (null == ret) {
            throw new IllegalStateException("Unrecognised db.type property: " + dbTypePropValue);
        }
        return ret;
    }

    public static class TableData {

        final String tableName;
        /**
         * Each TableData creates its own RowSetFactory, from which it makes its five row sets.
         */
        final RowSetFactory rowsetFactory = RowSetProvider.newFactory();
        final CachedRowSet columns = rowsetFactory.createCachedRowSet();
        final CachedRowSet indexes = rowsetFactory.createCachedRowSet();
        final CachedRowSet primaryKeys = rowsetFactory.createCachedRowSet();
        final CachedRowSet exportedKeys = rowsetFactory.createCachedRowSet();
        final CachedRowSet importedKeys = rowsetFactory.createCachedRowSet();

        /**
         * Each metadata query is filtered on this exact table name. getIndexInfo is called with
         * unique=false and approximate=false, so it lists all indexes using exact statistics.
         */
        TableData(String tableName, Connection connection) throws SQLException {
            this.tableName = tableName;
            final DatabaseMetaData metaData = connection.getMetaData();
            populateCachedRowSet(this.columns, metaData.getColumns(null, null, tableName, "%"));
            populateCachedRowSet(this.indexes, metaData.getIndexInfo(null, null, tableName, false, false));
            populateCachedRowSet(this.primaryKeys, metaData.getPrimaryKeys(null, null, tableName));
            populateCachedRowSet(this.exportedKeys, metaData.getExportedKeys(null, null, tableName));
            populateCachedRowSet(this.importedKeys, metaData.getImportedKeys(null, null, tableName));
        }

        private void populateCachedRowSet(final CachedRowSet output, ResultSet resultSet) throws SQLException {
            output.populate(resultSet);
            // The source ResultSet is closed as soon as its rows are copied, so no metadata cursor
            // stays open on the connection.
            resultSet.close();
        }
    }

    static {
        // Keys are matched exactly and in lower case, so for example "HSQL" is rejected.
        DB_TYPE_PROP_TO_TYPE = ImmutableMap.<String, DBType>builder()
                                    .put("hsql", DBType.HSQL)
                                    .put("mysql", DBType.MYSQL)
                                    .put("oracle", DBType.ORACLE)
                                    .put("postgresql", DBType.POSTGRESQL)
                                    .put("sqlserver2005", DBType.SQLSERVER2005)
                                    .put("sqlserver2008", DBType.SQLSERVER2008)
                                    .put("sqlserver2012", DBType.SQLSERVER2012)
                                    .build();
    }
}
