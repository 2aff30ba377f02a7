/*
 * Tests the upgrade task that rewrites a bundled SQL Server 2012 connection. It changes the jTDS
 * URL form to the "jdbc:sqlserver" form and replaces the driver class with DBType.SQLSERVER2012's
 * driver. setUp mocks RootConfig so that getConfigDocument returns a real document, and
 * prepareDatabaseConfig adds a database element with the given type, driver source, driver and
 * URL. A rewrite must lead to exactly one saveConfig call. No save is expected for a non-SQL
 * Server type, a USER driver source, values that are already new, or a config with no database. An
 * old URL that names no database must cause an IllegalArgumentException.
 */
package com.atlassian.fecru.upgrade;

import com.evbevex.crucible.hibernate.DBType;
import com.evbevex.fisheye.config.RootConfig;
import com.evbevex.fisheye.config1.ConfigDocument;
import com.evbevex.fisheye.config1.ConnectionType;
import com.evbevex.fisheye.config1.DatabaseType;
import com.evbevex.fisheye.config1.DriverSource;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

import static com.evbevex.fisheye.config1.DatabaseType.Type.ORACLE;
import static com.evbevex.fisheye.config1.DatabaseType.Type.SQLSERVER_2012;
import static com.evbevex.fisheye.config1.DriverSource.BUNDLED;
import static com.evbevex.fisheye.config1.DriverSource.USER;
import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public class UpdateSQLServerConnectionStringUpgradeTaskTest {

    private static final String MOCK_DRIVER_CLASS = "mock.driver.Class";
    /**
     * Taken from DBType, so the expected driver tracks whatever that enum holds.
     */
    private static final String NEW_DRIVER = DBType.SQLSERVER2012.getDriver();
    private static final String JDBC_JTDS_SQLSERVER = "jdbc:jtds:sqlserver";
    private static final String JDBC_SQLSERVER = "jdbc:sqlserver";
    private static final String MOCK_URL = "://mock.url";
    private static final String DB_NAME_PARAM = ";databaseName=dbName;";
    private static final String ADDITIONAL_PARAMS = "port=1433;socketTimeout=15";
    private static final String MOCK_OLD_JDBC_URL = JDBC_JTDS_SQLSERVER + MOCK_URL + "/dbName;";
    private static final String MOCK_OLD_JDBC_URL_WITHOUT_DB = JDBC_JTDS_SQLSERVER + MOCK_URL + ";";
    private static final String MOCK_OLD_JDBC_URL_WITH_PARAMS = JDBC_JTDS_SQLSERVER + MOCK_URL + "/dbName;" + ADDITIONAL_PARAMS;
    private static final String MOCK_OLD_JDBC_URL_CAPITALIZED = JDBC_JTDS_SQLSERVER.toUpperCase() + MOCK_URL + DB_NAME_PARAM;
    private static final String MOCK_OLD_JDBC_URL_WITH_MIXED_DB_DEF = JDBC_JTDS_SQLSERVER + MOCK_URL + "/fakeDbName" + DB_NAME_PARAM;
    private static final String MOCK_NEW_JDBC_URL = JDBC_SQLSERVER + MOCK_URL + DB_NAME_PARAM;
    /**
     * The extra parameters stay after the databaseName parameter:
     * "...;databaseName=dbName;port=1433;socketTimeout=15".
     */
    private static final String MOCK_NEW_JDBC_URL_WITH_PARAMS = JDBC_SQLSERVER + MOCK_URL + DB_NAME_PARAM + ADDITIONAL_PARAMS;

    private UpdateSQLServerConnectionStringUpgradeTask task;

    private RootConfig rootConfig;
    private ConfigDocument.Config config;

    @Before
    public void setUp() throws Exception {
        task = new UpdateSQLServerConnectionStringUpgradeTask();
        rootConfig = mock(RootConfig.class);
        final ConfigDocument configDocument = ConfigDocument.Factory.newInstance();
        // The stub returns this same document, so the config element added next is visible to the
        // task through the mock.
        when(rootConfig.getConfigDocument()).thenReturn(configDocument);
        config = configDocument.addNewConfig();
    }

    @Test
    public void shouldUpdateWhenOldValuesExist() throws IOException {
        final ConnectionType connection = prepareDatabaseConfig(SQLSERVER_2012, BUNDLED, MOCK_DRIVER_CLASS, MOCK_OLD_JDBC_URL);

        task.upgradeConfig(rootConfig);

        assertEquals(NEW_DRIVER, connection.getDriver());
        assertEquals(MOCK_NEW_JDBC_URL, connection.getJdbcurl());
        // Only one save is allowed for a single rewrite.
        verify(rootConfig, times(1)).saveConfig();
    }

    @Test
    public void shouldUpdateWhenOldURLIsCapitalized() throws IOException {
        final ConnectionType connection = prepareDatabaseConfig(SQLSERVER_2012, BUNDLED, MOCK_DRIVER_CLASS, MOCK_OLD_JDBC_URL_CAPITALIZED);

        task.upgradeConfig(rootConfig);

        assertEquals(NEW_DRIVER, connection.getDriver());
        assertEquals(MOCK_NEW_JDBC_URL, connection.getJdbcurl());
        verify(rootConfig, times(1)).saveConfig();
    }

    @Test
    public void shouldUpdateWithDbNameFromParam() throws IOException {
        final ConnectionType connection = prepareDatabaseConfig(SQLSERVER_2012, BUNDLED, MOCK_DRIVER_CLASS, MOCK_OLD_JDBC_URL_WITH_MIXED_DB_DEF);

        task.upgradeConfig(rootConfig);

        assertEquals(NEW_DRIVER, connection.getDriver());
        assertEquals(MOCK_NEW_JDBC_URL, connection.getJdbcurl());
        verify(rootConfig, times(1)).saveConfig();
    }

    @Test
    public void shouldUpdateAndPreserveAdditionalParams() throws IOException {
        final ConnectionType connection = prepareDatabaseConfig(SQLSERVER_2012, BUNDLED, MOCK_DRIVER_CLASS, MOCK_OLD_JDBC_URL_WITH_PARAMS);

        task.upgradeConfig(rootConfig);

        assertEquals(NEW_DRIVER, connection.getDriver());
        assertEquals(MOCK_NEW_JDBC_URL_WITH_PARAMS, connection.getJdbcurl());
        verify(rootConfig, times(1)).saveConfig();
    }

    @Test(expected = IllegalArgumentException.class)
    public void shouldThrowExceptionIfDatabaseNotSpecified() {
        // A SQL Server 2012 database is present, but its URL has no database name, so the
        // conversion cannot build a databaseName parameter.
        prepareDatabaseConfig(SQLSERVER_2012, BUNDLED, MOCK_DRIVER_CLASS, MOCK_OLD_JDBC_URL_WITHOUT_DB);

        task.upgradeConfig(rootConfig);
    }

    @Test
    public void shouldNotUpdateWhenDatabaseIsNotSpecified() throws IOException {
        // No database element exists at all, unlike the previous test where one exists without a
        // database name.
        task.upgradeConfig(rootConfig);

        verify(rootConfig, never()).saveConfig();
    }

    @Test
    public void shouldNotUpdateWhenDifferentDatabase() throws IOException {
        final ConnectionType connection = prepareDatabaseConfig(ORACLE, BUNDLED, MOCK_DRIVER_CLASS, MOCK_OLD_JDBC_URL);

        task.upgradeConfig(rootConfig);

        assertEquals(MOCK_DRIVER_CLASS, connection.getDriver());
        assertEquals(MOCK_OLD_JDBC_URL, connection.getJdbcurl());
        verify(rootConfig, never()).saveConfig();
    }

    @Test
    public void shouldNotUpdateWhenUserDriverIsUsed() throws IOException {
        final ConnectionType connection = prepareDatabaseConfig(SQLSERVER_2012, USER, MOCK_DRIVER_CLASS, MOCK_OLD_JDBC_URL);

        task.upgradeConfig(rootConfig);

        assertEquals(MOCK_DRIVER_CLASS, connection.getDriver());
        assertEquals(MOCK_OLD_JDBC_URL, connection.getJdbcurl());
        verify(rootConfig, never()).saveConfig();
    }

    @Test
    public void shouldNotUpdateWhenAlreadyUpdated() throws IOException {
        // The values are already in the new form, so running the task again must change nothing
        // and save nothing.
        final ConnectionType connection = prepareDatabaseConfig(SQLSERVER_2012, BUNDLED, NEW_DRIVER, MOCK_NEW_JDBC_URL);

        task.upgradeConfig(rootConfig);

        assertEquals(NEW_DRIVER, connection.getDriver());
        assertEquals(MOCK_NEW_JDBC_URL, connection.getJdbcurl());
        verify(rootConfig, never()).saveConfig();
    }

    /**
     * Each call adds another database element to config; every test here calls it at most once.
     */
    private ConnectionType prepareDatabaseConfig(final DatabaseType.Type.Enum dbType, final DriverSource.Enum driverSource,
                                                 final String driverClass, final String jdbcUrl) {
        final DatabaseType database = config.addNewDatabase();
        database.setType(dbType);
        final ConnectionType connection = database.addNewConnection();
        connection.setDriverSource(driverSource);
        connection.setDriver(driverClass);
        connection.setJdbcurl(jdbcUrl);
        return connection;
    }

}
