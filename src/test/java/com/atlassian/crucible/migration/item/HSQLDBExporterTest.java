/*
 * Checks that DBExporter writes chosen HSQLDB tables as namespaced backup XML. Before each test,
 * DBUnit loads a fixed three-table dataset into a file-based HSQLDB, and one timestamp in it comes
 * from the current time. The test runs the exporter twice, with a table-name predicate that first
 * accepts only TEST_TABLE and then only SECOND_TABLE. Each time it compares the StAX output with
 * hand-built XML by DOM equality. One shared Date fills both the HSQLDB input and the expected UTC
 * value, so the two sides agree.
 */
package com.atlassian.crucible.migration.item;

import com.atlassian.crucible.migration.NodeStreamWriter;
import com.atlassian.crucible.migration.PrintStreamProgressMonitor;
import com.atlassian.crucible.migration.xml.StAXStreamWriter;
import com.atlassian.crucible.migration.xml.XmlUtils;
import com.evbevex.crucible.hibernate.DBType;
import com.evbevex.crucible.hibernate.DbVersion;
import com.evbevex.fisheye.test.FisheyeTestEnv;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.dbunit.DBTestCase;
import org.dbunit.PropertiesBasedJdbcDatabaseTester;
import org.dbunit.dataset.IDataSet;
import org.dbunit.dataset.xml.XmlDataSet;
import org.dbunit.operation.DatabaseOperation;

public class HSQLDBExporterTest extends DBTestCase {

    /**
     * Default namespace given to each StAXStreamWriter; it must match the xmlns declared in the
     * expected strings.
     */
    private static final String FE_NS = "http://www.atlassian.com/fisheye/backup-1";

    /**
     * Replaced in setUp before DBUnit reads the dataset, so getDataSet and testExport format the
     * same instant.
     */
    private Date date = new Date();
    /**
     * Uses the JVM's default time zone and has no 'T', giving a literal DBUnit can load into the
     * timestamp column.
     */
    private DateFormat hsqldbFormatter;
    /**
     * Its pattern ends in a literal 'Z', which is only correct because the constructor sets this
     * formatter to UTC.
     */
    private DateFormat xmlFormatter;

    public HSQLDBExporterTest() {
        // We tell DBUnit to load the data off the filesystem
        System.setProperty(PropertiesBasedJdbcDatabaseTester.DBUNIT_DRIVER_CLASS, DBType.HSQL.getDriver());
        // The database lives in files under the test workspace; HSQLDBImporterTest in the same
        // package uses the same URL.
        System.setProperty(PropertiesBasedJdbcDatabaseTester.DBUNIT_CONNECTION_URL,
                String.format("jdbc:hsqldb:file:%s/output/tmp/migration/sampledb", FisheyeTestEnv.WORKSPACE));
        System.setProperty(PropertiesBasedJdbcDatabaseTester.DBUNIT_USERNAME, "sa");
        System.setProperty(PropertiesBasedJdbcDatabaseTester.DBUNIT_PASSWORD, "");

        xmlFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // For example, 11:58:32.331 local time in a +11:00 zone is loaded as "2008-01-09
        // 11:58:32.331" but expected as "2008-01-09T00:58:32.331Z".
        xmlFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        hsqldbFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    }

    /**
     * CLEAN_INSERT deletes all rows of the dataset's tables and then inserts, so each test starts
     * with exactly the rows below.
     */
    protected DatabaseOperation getSetUpOperation() throws Exception {
        return DatabaseOperation.CLEAN_INSERT;
    }

    @Override
    protected void setUp() throws Exception {
        // Must come before super.setUp, because DBUnit's setup calls getDataSet, which formats
        // this date.
        date = new Date();
        super.setUp();
    }

    protected IDataSet getDataSet() throws Exception {
        // Covers several cases: null cells in the second row (exported as xsi:nil), 1/0 values
        // that the export shows as booleans, and 10000000000000, which is beyond int range.
        // EMPTY_TABLE has columns but no rows.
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
            "            <value>" + hsqldbFormatter.format(date) + "</value>\n" +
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

    public void testExport() throws Exception {
        // Table and column names are expected in lower case even though the dataset declares them
        // in upper case; schemaVersion follows the current DbVersion.
        String expected = "<?xml version='1.0' encoding='ISO-8859-1'?>" +
            "<backup xmlns=\"http://www.atlassian.com/fisheye/backup-1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
            "schemaVersion=\"" + DbVersion.getDatabaseVersion() + "\">" +
            "<table name=\"test_table\">" +
            "<column name=\"col0\" />" +
            "<column name=\"col1\" />" +
            "<column name=\"col2\" />" +
            "<row>" +
            "<integer>21</integer>" +
            "<escapedString>Foo Bar</escapedString>" +
            "<timestamp>" + xmlFormatter.format(date) + "</timestamp>" +
            "</row>" +
            "<row>" +
            "<integer>875</integer>" +
            "<escapedString xsi:nil=\"true\" />" +
            "<timestamp xsi:nil=\"true\" />" +
            "</row>" +
            "</table>" +
            "</backup>";

        final StringWriter sink = new StringWriter();
        final NodeStreamWriter writer = new StAXStreamWriter(sink, FE_NS);
        
        // The predicate sees the table names as declared, so only TEST_TABLE is exported;
        // SECOND_TABLE and EMPTY_TABLE must be absent from the expected XML.
        final DBExporter exporter = new DBExporter(
                s -> s.equals("TEST_TABLE"),
                new PrintStreamProgressMonitor(System.out)
        );
        final Connection conn = getConnection().getConnection();
        try {
            exporter.exportData(DBType.HSQL, conn, writer);
            // Closed inside the try so the output is complete before comparison; the finally block
            // still closes the connection if the export throws.
            writer.close();
        } finally {
            conn.close();
        }

        // Both documents are printed so that a failed assertion can be diagnosed from the test
        // log.
        System.out.println(sink.toString());
        System.out.println(expected);
        assertTrue(XmlUtils.isDOMEquals(expected, sink.toString()));

        String expected2 = "<?xml version='1.0' encoding='ISO-8859-1'?>" +
            "<backup xmlns=\"http://www.atlassian.com/fisheye/backup-1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " +
            "schemaVersion=\"" + DbVersion.getDatabaseVersion() + "\">" +
            "<table name=\"second_table\">" +
            "<column name=\"column0\" />" +
            "<column name=\"column1\" />" +
            "<row>" +
            "<integer>-12</integer>" +
            "<boolean>true</boolean>" +
            "</row>" +
            "<row>" +
            "<integer>10000000000000</integer>" +
            "<boolean>false</boolean>" +
            "</row>" +
            "</table>" +
            "</backup>";

        final StringWriter sink2 = new StringWriter();
        final NodeStreamWriter writer2 = new StAXStreamWriter(sink2, FE_NS);
        // A fresh writer, sink and connection are used, so the second output holds only
        // SECOND_TABLE.
        final DBExporter exporter2 = new DBExporter(
                s -> s.equals("SECOND_TABLE"),
                new PrintStreamProgressMonitor(System.out)
        );
        final Connection conn2 = getConnection().getConnection();
        try {
            exporter2.exportData(DBType.HSQL, conn2, writer2);
            writer2.close();
        } finally {
            conn2.close();
        }

        System.out.println(sink2.toString());
        assertTrue(XmlUtils.isDOMEquals(expected2, sink2.toString()));
    }

}
