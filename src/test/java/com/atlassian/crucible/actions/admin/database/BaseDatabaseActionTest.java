/*
 * Checks that the database admin actions edit a copy of the live connection settings, and that the
 * connection test reports "success" or "no_db" depending on the credentials. Both tests build a
 * DBControlFactoryImpl over an HSQL file database under the workspace output tree, make a control
 * from the same config current, and inject the factory into the action. Each test gets a fresh
 * thread pool that tearDown destroys.
 */
package com.atlassian.crucible.actions.admin.database;

import com.atlassian.crucible.resource.ThreadPool;
import com.evbevex.crucible.helpers.TestDbControlFactory;
import com.evbevex.crucible.hibernate.DBControlFactory;
import com.evbevex.crucible.hibernate.DBControlFactoryImpl;
import com.evbevex.crucible.hibernate.DBType;
import com.evbevex.crucible.hibernate.DatabaseConfig;
import com.evbevex.crucible.hibernate.DbUpgradeLogManager;
import com.evbevex.fisheye.config1.DriverSource;
import com.evbevex.fisheye.test.FisheyeTestEnv;

import java.io.File;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

public final class BaseDatabaseActionTest
{
    private static final File OUTPUT_DIR = new File(FisheyeTestEnv.WORKSPACE_DIR, "output");
    /**
     * File location of the HSQL database; getDBConfig builds the JDBC URL from its absolute path,
     * so test data stays under the output directory.
     */
    private static final File TEST_DB_DIR = new File(OUTPUT_DIR, "/dbtester/crucible1");

    private ThreadPool threadPool;

    @Before
    public void setUp() throws Exception {
        // Handed to the connection-test action in testTestDBConnectionAction; tearDown destroys it
        // after every test.
        threadPool = new ThreadPool(5, false);
    }
    
    @After
    public void tearDown() throws Exception
    {
        threadPool.destroy();
    }

    private DatabaseConfig getDBConfig()
    {
        // Username "sa" with an empty password and the bundled driver; testTestDBConnectionAction
        // depends on these being the working credentials.
        DatabaseConfig dbconfig = new DatabaseConfig(DBType.HSQL, "jdbc:hsqldb:file:" + TEST_DB_DIR.getAbsolutePath(), "sa", "", DriverSource.BUNDLED, 5, 5);
        dbconfig.setParam("hsqldb.log_size", "100");
        return dbconfig;
    }

    @Test
    public void testCopyConfig()
    {
        DBControlFactory dbControlFactory = new DBControlFactoryImpl(OUTPUT_DIR, TestDbControlFactory.SQL_SCRIPT_BASE_DIR, mock(DbUpgradeLogManager.class));
        // makeControl wraps the config, and setCurrentControl makes that control the one the
        // actions read their settings from.
        dbControlFactory.setCurrentControl(dbControlFactory.makeControl(getDBConfig()));

        BaseDatabaseAction baseDatabaseAction = new BaseDatabaseAction();
        baseDatabaseAction.setDbControlFactory(dbControlFactory);
        checkCopy(baseDatabaseAction, dbControlFactory);
    }

    private void checkCopy(BaseDatabaseAction baseDatabaseAction, DBControlFactory dbControlFactory)
    {
        DatabaseConfig dbConfig = baseDatabaseAction.getDbConfig();
        
        // Reference check: the action must hand out a different object than the live connection
        // info, so edits made through the action cannot alter the current control.
        assertTrue(dbConfig != dbControlFactory.getCurrentControl().getInfo().getConnectionInfo());

        Properties p1 = dbConfig.getProperties();
        Properties p2 = dbControlFactory.getCurrentControl().getInfo().getConnectionInfo().getProperties();
        // Same contents but a distinct Properties instance, so the properties were copied as well,
        // not shared.
        assertTrue(p1.equals(p2));
        assertFalse(p1 == p2);
    }

    @Test
    public void testTestDBConnectionAction() throws Exception {
        DBControlFactory dbControlFactory = new DBControlFactoryImpl(OUTPUT_DIR, TestDbControlFactory.SQL_SCRIPT_BASE_DIR, mock(DbUpgradeLogManager.class));
        dbControlFactory.setCurrentControl(dbControlFactory.makeControl(getDBConfig()));

        TestDBConnectionAjaxAction testDBConnectionAjaxAction = new TestDBConnectionAjaxAction();
        testDBConnectionAjaxAction.setDbControlFactory(dbControlFactory);
        testDBConnectionAjaxAction.setThreadPool(threadPool);

        assertEquals("DB Connection failed", "success", testDBConnectionAjaxAction.execute());

        DatabaseConfig dbConfig = testDBConnectionAjaxAction.getDbConfig();
        // Only the action's copy is changed; the current control still says "sa", so the "no_db"
        // result below shows that execute uses the edited copy.
        dbConfig.setUsername("fred");
        assertTrue("DB Connection didn't fail", testDBConnectionAjaxAction.execute().equals("no_db"));
        // Errors are only printed for diagnosis; the test does not assert on them.
        for (Object message : testDBConnectionAjaxAction.getActionErrors()) {
            System.out.println(message);
        }

        // Putting back the working username must give "success" again, so one action instance can
        // be re-run after a failed attempt.
        dbConfig.setUsername("sa");
        assertTrue("DB Connection failed", testDBConnectionAjaxAction.execute().equals("success"));
    }
}
