/*
 * Checks that DBImporter restores a backup XML document into HSQLDB. DBUnit empties three tables
 * before the test. The importer then reads backup XML, whose tables come in a different order from
 * the dataset, through a mocked DBControl whose connection is the real DBUnit one. The mock's
 * expectations record the schema steps: drop tables, create tables and add constraints at the
 * backup's version 29, then upgrade to the current version. Afterwards the database contents are
 * compared with an expected dataset and the mocks are verified.
 */
package com.atlassian.crucible.migration.item;

import com.atlassian.crucible.migration.xml.StAXStreamReader;
import com.evbevex.crucible.hibernate.DBControl;
import com.evbevex.crucible.hibernate.DBInfo;
import com.evbevex.crucible.hibernate.DBType;
import com.evbevex.crucible.hibernate.DbVersion;
import com.evbevex.fisheye.test.FisheyeTestEnv;
import com.evbevex.fisheye.util.ISO8601DateHelper;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Arrays;

import org.dbunit.Assertion;
import org.dbunit.DBTestCase;
import org.dbunit.PropertiesBasedJdbcDatabaseTester;
import org.dbunit.dataset.IDataSet;
import org.dbunit.dataset.xml.XmlDataSet;
import org.dbunit.operation.DatabaseOperation;

import static org.easymock.EasyMock.createNiceMock;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.replay;
import static org.easymock.EasyMock.verify;

public class HSQLDBImporterTest extends DBTestCase {

    /**
     * Creates a new instance of HSQLDBImporterTest
     */
    public HSQLDBImporterTest() {
        // We tell DBUnit to load the data off the filesystem
        System.setProperty(PropertiesBasedJdbcDatabaseTester.DBUNIT_DRIVER_CLASS, "org.hsqldb.jdbcDriver");
        System.setProperty(PropertiesBasedJdbcDatabaseTester.DBUNIT_CONNECTION_URL,
                String.format("jdbc:hsqldb:file:%s/output/tmp/migration/sampledb", FisheyeTestEnv.WORKSPACE));
        System.setProperty(PropertiesBasedJdbcDatabaseTester.DBUNIT_USERNAME, "sa");
        System.setProperty(PropertiesBasedJdbcDatabaseTester.DBUNIT_PASSWORD, "");
    }

    /**
     * Tables listed without rows; with CLEAN_INSERT this clears them, so the import starts from
     * empty tables.
     */
    protected IDataSet getDataSet() throws Exception {
        String data =
        "<dataset>" +
        "    <table name=\"TEST_TABLE\"/>\n" +
        "    <table name=\"SECOND_TABLE\"/>\n" +
        "    <table name='EMPTY_TABLE'/>\n" +
        "</dataset>";
        return new XmlDataSet(new StringReader(data));
    }

    /**
     * Mirrors the exporter test's data; the timestamp is computed so that it matches the instant
     * stored in the backup XML.
     */
    private IDataSet getExpectedDataSet() throws Exception {
        final String initial =
            "<!DOCTYPE dataset SYSTEM \"dataset.dtd\">\n" +
            "<dataset>\n" +
            "    <table name=\"TEST_TABLE\">\n" +
            "        <column>COL0</column>\n" +
            "        <column>COL1</column>\n" +
            "        <column>COL2</column>\n" +
            "        <row>\n" +
            "            <value>21</value>\n" +
            "            <value>Foo Bar</value>\n" +
            "            <value>" + datestr("2008-01-09T11:58:32.331+1100") + "</value>\n" +
            "        </row>\n" +
            "        <row>\n" +
            "            <value>875</value>\n" +
            "            <null/>\n" +
            "            <null/>\n" +
            "        </row>\n" +
            "    </table>\n" +
            "    <table name=\"SECOND_TABLE\">\n" +
            "        <column>COLUMN0</column>\n" +
            "        <column>COLUMN1</column>\n" +
            "        <row>\n" +
            "            <value>-12</value>\n" +
            "            <value>1</value>\n" +
            "        </row>\n" +
            "        <row>\n" +
            "            <value>10000000000000</value>\n" +
            "            <value>0</value>\n" +
            "        </row>\n" +
            "    </table>\n"+
            "    <table name='EMPTY_TABLE'>\n"+
            "        <column>COLUMN0</column>\n" +
            "        <column>COLUMN1</column>\n" +
            "    </table>\n"+
            "</dataset>";
        return new XmlDataSet(new StringReader(initial));
    }

    /**
     * Parses the ISO-8601 text, offset included, into an instant. Timestamp.toString then renders
     * that instant in the default time zone, the form DBUnit compares with.
     * "2008-01-09T11:58:32.331+1100" is the same instant as the backup's
     * "2008-01-09T00:58:32.331Z".
     */
    private String datestr(String date) throws ISO8601DateHelper.InvalidDateException {
        return new Timestamp(ISO8601DateHelper.parseAsUTC(date).getTime()).toString();
    }

    protected DatabaseOperation getSetUpOperation() throws Exception {
        return DatabaseOperation.CLEAN_INSERT;
    }

    public void testImport() throws Exception {
        // Names are in upper case here, and schemaVersion 29 is the value the mock expects for
        // createTables and addConstraints.
        String contents =
            "<backup xmlns=\"http://www.atlassian.com/fisheye/backup-1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
            "schemaVersion=\"29\">\n" +
            "  <table name=\"SECOND_TABLE\">\n" +
            "    <column name=\"COLUMN0\"/>\n" +
            "    <column name=\"COLUMN1\"/>\n" +
            "    <row>\n" +
            "      <integer>-12</integer>\n" +
            "      <boolean>true</boolean>\n" +
            "    </row>\n" +
            "    <row>\n" +
            "      <integer>10000000000000</integer>\n" +
            "      <boolean>false</boolean>\n" +
            "    </row>\n" +
            "  </table>\n" +
            "  <table name=\"EMPTY_TABLE\">\n" +
            "    <column name=\"COLUMN0\"/>\n" +
            "    <column name=\"COLUMN1\"/>\n" +
            "  </table>\n" +
            "  <table name=\"TEST_TABLE\">\n" +
            "    <column name=\"COL0\"/>\n" +
            "    <column name=\"COL1\"/>\n" +
            "    <column name=\"COL2\"/>\n" +
            "    <row>\n" +
            "      <integer>21</integer>\n" +
            "      <escapedString>Foo Bar</escapedString>\n" +
            "      <timestamp>2008-01-09T00:58:32.331Z</timestamp>\n" +
            "    </row>\n" +
            "    <row>\n" +
            "      <integer>875</integer>\n" +
            "      <escapedString xsi:nil=\"true\"/>\n" +
            "      <timestamp xsi:nil=\"true\"/>\n" +
            "    </row>\n" +
            "  </table>\n" +
            "</backup>";

        final Connection conn = getConnection().getConnection();
        // Nice mocks return default values for unexpected calls; the state is recorded as STOPPED.
        final DBInfo dbInfo = createNiceMock(DBInfo.class);
        expect(dbInfo.state()).andReturn(DBInfo.DBState.STOPPED);
        final DBControl control = createNiceMock(DBControl.class);
        expect(control.getType()).andReturn(DBType.HSQL);
        // andStubReturn allows any number of getConnection calls, whereas andReturn expects
        // exactly one call.
        expect(control.getConnection()).andStubReturn(conn);
        expect(control.getInfo()).andReturn(dbInfo);
        // Void calls made before replay are recorded as expected calls; verify later fails if any
        // of them did not happen.
        control.dropTables();
        control.createTables(29);
        control.addConstraints(29);
        control.upgrade(DbVersion.getDatabaseVersion());
        // Switches both mocks from recording to playback before the importer uses them.
        replay(dbInfo, control);

        final DBImporter importer = new DBImporter();

        try {
            importer.importData(new StAXStreamReader(new StringReader(contents)), control);
        } finally {
            // The importer's connection is closed even if the import fails; the check below
            // fetches a new connection through DBUnit.
            conn.close();
        }

        final IDataSet databaseDataSet = getConnection().createDataSet();
        System.out.println(Arrays.toString(getExpectedDataSet().getTableNames()));
        // Each table in the expected dataset is compared row by row with the live database.
        Assertion.assertEquals(getExpectedDataSet(), databaseDataSet);
        // Confirms that the importer made every recorded schema call.
        verify(dbInfo, control);
    }
}
