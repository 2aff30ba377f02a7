/*
 * Unit tests of DBType's static SQL Server checks and of its per-database JDBC URL templates. The
 * collation and snapshot checks receive a mocked Connection whose prepared statement yields a row
 * carrying the given string in column 1. Each assertion therefore isolates how DBType interprets
 * that single value. The URL test gives each enum constant a map of db.* keys and compares the
 * built URL exactly.
 */
package com.evbevex.crucible.hibernate;

import com.google.common.collect.ImmutableMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hamcrest.MatcherAssert;
import org.junit.Test;

import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class DBTypeTest {
    @Test
    public void sqlServerBinCollationDetected() throws SQLException {
        // A BIN suffix in the collation name has to count as case-sensitive.
        assertTrue(DBType.isSqlServerCollationCaseSensitive(mockConnection("SQL_Latin1_General_BIN")));
    }

    @Test
    public void sqlServerBin2CollationDetected() throws SQLException {
        assertTrue(DBType.isSqlServerCollationCaseSensitive(mockConnection("SQL_Latin1_General_BIN2")));
    }

    @Test
    public void sqlServerCaseSensitiveCollationDetected() throws SQLException {
        // The CS marker counts as case-sensitive.
        assertTrue(DBType.isSqlServerCollationCaseSensitive(mockConnection("SQL_Latin1_General_CS_AS")));
    }

    @Test
    public void sqlServerCaseInsensitiveCollationDetected() throws SQLException {
        // CI names are case-insensitive whether they are accent-insensitive (AI) or
        // accent-sensitive (AS).
        assertFalse(DBType.isSqlServerCollationCaseSensitive(mockConnection("SQL_Latin1_General_CI_AI")));
        assertFalse(DBType.isSqlServerCollationCaseSensitive(mockConnection("SQL_Latin1_General_CI_AS")));
    }

    @Test
    public void testIsReadCommittedSnapshotOn() throws Exception {
        // The returned string is read as a flag: "1" means on and "0" means off.
        assertTrue(DBType.isReadCommittedSnapshotOn(mockConnection("1")));
        assertFalse(DBType.isReadCommittedSnapshotOn(mockConnection("0")));
    }

    @Test
    public void testGetUrlFromTemplate() {
        // HSQL uses only db.name; the value is appended after the jdbc:hsqldb: prefix as given,
        // leading slash included.
        MatcherAssert.assertThat(DBType.HSQL.getUrlFromTemplate(new ImmutableMap.Builder<String, Object>()
            .put("db.name", "/database").build()), is("jdbc:hsqldb:/database"));
        // The port is put into the map as an Integer, so the template has to accept non-String
        // values.
        MatcherAssert.assertThat(DBType.MYSQL.getUrlFromTemplate(new ImmutableMap.Builder<String, Object>()
            .put("db.host", "host")
            .put("db.port", 1234)
            .put("db.name", "database").build()), is("jdbc:mysql://host:1234/database"));
        // db.service becomes the separator between the port and the name: ":" gives
        // host:1234:database here.
        MatcherAssert.assertThat(DBType.ORACLE.getUrlFromTemplate(new ImmutableMap.Builder<String, Object>()
            .put("db.host", "host")
            .put("db.port", 1234)
            .put("db.name", "database")
            .put("db.service", ":")
            .build()), is("jdbc:oracle:thin:@host:1234:database"));
        // With "/" as separator the same template yields host:1234/service.
        MatcherAssert.assertThat(DBType.ORACLE.getUrlFromTemplate(new ImmutableMap.Builder<String, Object>()
                .put("db.host", "host")
                .put("db.port", 1234)
                .put("db.name", "service")
                .put("db.service", "/")
                .build()), is("jdbc:oracle:thin:@host:1234/service"));
        MatcherAssert.assertThat(DBType.POSTGRESQL.getUrlFromTemplate(new ImmutableMap.Builder<String, Object>()
            .put("db.host", "host")
            .put("db.port", 1234)
            .put("db.name", "database").build()), is("jdbc:postgresql://host:1234/database"));
        // All three SQL Server constants are expected to produce the same URL form, ending in
        // ;databaseName=...;.
        MatcherAssert.assertThat(DBType.SQLSERVER2005.getUrlFromTemplate(new ImmutableMap.Builder<String, Object>()
                .put("db.host", "host")
                .put("db.port", 1234)
                .put("db.name", "database").build()), is("jdbc:sqlserver://host:1234;databaseName=database;"));
        MatcherAssert.assertThat(DBType.SQLSERVER2008.getUrlFromTemplate(new ImmutableMap.Builder<String, Object>()
                .put("db.host", "host")
                .put("db.port", 1234)
                .put("db.name", "database").build()), is("jdbc:sqlserver://host:1234;databaseName=database;"));
        MatcherAssert.assertThat(DBType.SQLSERVER2012.getUrlFromTemplate(new ImmutableMap.Builder<String, Object>()
                .put("db.host", "host")
                .put("db.port", 1234)
                .put("db.name", "database").build()), is("jdbc:sqlserver://host:1234;databaseName=database;"));
    }

    /**
     * Any SQL text returns the same prepared statement. next() is stubbed to return true on every
     * call and getString(1) returns the given value, so the stub suits code that reads just the
     * first row.
     */
    private Connection mockConnection(String result) throws SQLException {
        Connection mockConnection = mock(Connection.class);

        PreparedStatement mockPrepStatement = mock(PreparedStatement.class);

        final ResultSet mockResultSet = mock(ResultSet.class);

        when(mockConnection.prepareStatement(anyString())).thenReturn(mockPrepStatement);
        when(mockPrepStatement.executeQuery()).thenReturn(mockResultSet);
        when(mockResultSet.next()).thenReturn(true);
        when(mockResultSet.getString(1)).thenReturn(result);
        return mockConnection;
    }

}
