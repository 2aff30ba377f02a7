/*
 * Runs the control tool's restore command against a test backup zip, then checks through JDBC that
 * the web hook table holds one row. The fisheye.home and fisheye.inst properties point at the
 * built distribution and a separate instance directory. They are set both while building the
 * connection rule and again in setUp. The exit rule expects main to exit with status 0 and runs
 * the row-count assertion only after that exit. That assertion gets its connection from the
 * current DB control, opened lazily through the supplier rule.
 */
package com.evbevex.fisheye.ctl;

import com.atlassian.fecru.test.FecruJUnit4ClassRunner;
import com.evbevex.crucible.hibernate.CruDBException;
import com.evbevex.crucible.hibernate.DBControlFactoryImpl;
import com.evbevex.fisheye.FishEyeCtl;
import com.evbevex.fisheye.test.FisheyeTestEnv;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

import org.hamcrest.Matchers;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.contrib.java.lang.system.ExpectedSystemExit;
import org.junit.runner.RunWith;

@RunWith(FecruJUnit4ClassRunner.class)
public final class RestoreTest {
    /**
     * The command ends by calling System.exit; this rule captures the exit so the test can check
     * its status instead of the JVM stopping.
     */
    @Rule
    public final ExpectedSystemExit exitRule = ExpectedSystemExit.none();
    @Rule
    public AutoCloseableSupplierTestRule<Connection, DBControlConnectionSupplier> connectionSupplier = createConnectionSupplier();

    private static AutoCloseableSupplierTestRule<Connection, DBControlConnectionSupplier> createConnectionSupplier() {
        // Rule fields are initialised before setUp runs, so the properties are set here as well.
        System.setProperty("fisheye.home", new File(FisheyeTestEnv.WORKSPACE, "output/dist").getAbsolutePath());
        System.setProperty("fisheye.inst", new File(FisheyeTestEnv.WORKSPACE, "output/restore_dist_inst").getAbsolutePath());
        // The lambda defers getCurrentControl until a connection is actually requested.
        return new AutoCloseableSupplierTestRule<>(new DBControlConnectionSupplier(() -> new DBControlFactoryImpl().getCurrentControl()));
    }

    @Before
    public void setUp() throws Exception {
        System.setProperty("fisheye.home", new File(FisheyeTestEnv.WORKSPACE, "output/dist").getAbsolutePath());
        System.setProperty("fisheye.inst", new File(FisheyeTestEnv.WORKSPACE, "output/restore_dist_inst").getAbsolutePath());
    }

    @Test
    public void testHsqldb() throws Exception {
        exitRule.expectSystemExitWithStatus(0);
        // Runs after the restore has exited, so it sees the restored database.
        exitRule.checkAssertionAfterwards(() -> Assert.assertThat("AO_B434B9_WEB_HOOK rows", getSqlResultCount("SELECT * FROM AO_B434B9_WEB_HOOK"), Matchers.is(1)));

        // --force and -f select a forced restore from the given backup file.
        FishEyeCtl.main(new String[]{"restore", "--force", "-f", FisheyeTestEnv.WORKSPACE + "/test/backup/backup.zip"});
    }

    /**
     * Counts the rows by iterating the result set, printing the column names and each row for
     * diagnosis.
     */
    private int getSqlResultCount(final String sql) throws CruDBException, SQLException {
        System.out.println("Execute " + sql);
        // The try block closes the connection once the count is taken.
        try (Connection con = connectionSupplier.get()) {
            final ResultSet rs = con.createStatement().executeQuery(sql);
            final ResultSetMetaData metaData = rs.getMetaData();
            System.out.println("Result columns: " + getColumnNames(metaData));
            int count = 0;
            while (rs.next()) {
                System.out.println(count + ": " + getRowValues(rs, metaData.getColumnCount()));
                ++count;
            }
            System.out.println("Total result: " + count);
            return count;
        }
    }

    private Iterable<Object> getRowValues(final ResultSet rs, final int columnCount) throws SQLException {
        final ArrayList<Object> builder = new ArrayList<>();
        // JDBC columns are numbered from 1, so the loop runs 1 to columnCount inclusive.
        for (int i = 1; i <= columnCount; ++i) {
            builder.add(rs.getObject(i));
        }
        return builder;
    }

    private Iterable<String> getColumnNames(final ResultSetMetaData metaData) throws SQLException {
        final ArrayList<String> builder = new ArrayList<>();
        for (int i = 1; i <= metaData.getColumnCount(); ++i) {
            builder.add(metaData.getColumnName(i));
        }
        return builder;
    }
}
