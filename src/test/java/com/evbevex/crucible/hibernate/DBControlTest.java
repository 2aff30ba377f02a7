/*
 * System tests that drive the database control supplied by the test instance factory through
 * start/stop, read-only and version-mismatch scenarios. setUp loads a web-only sanity instance,
 * clears the factory's current control and fetches it again. tearDown stops that control if it is
 * still STARTED, then stops the instances and checks for a clean start.
 * testUnexpectedDatabaseVersion edits the version row directly over JDBC and restores it in a
 * finally block. testReadOnly shares the volatile gotTx flag with a worker thread to see whether a
 * transaction can begin while the database is read-only.
 */
package com.evbevex.crucible.hibernate;

import com.evbevex.fisheye.rep.TestFishEyeInstances;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import static com.evbevex.crucible.hibernate.DBInfo.DBState.READ_ONLY;
import static com.evbevex.crucible.hibernate.DBInfo.DBState.STARTED;
import static com.evbevex.crucible.hibernate.DBInfo.DBState.STOPPED;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static java.lang.String.format;
import static org.hamcrest.Matchers.equalTo;
import static org.junit.Assert.assertTrue;

public final class DBControlTest {
    /*
     * system tests of the database lifecycle
     */
    private DBControl dbControl;
    /**
     * Volatile so that the worker thread's write is visible to the assertions on the test thread
     * without any other synchronization.
     */
    private volatile boolean gotTx = false;

    @Before
    public void setUp() throws Exception {
        TestFishEyeInstances.loadWebOnlySanity(false);        
        // The reset-then-get pair recurs in testUnexpectedDatabaseVersion wherever the test needs
        // the control the factory hands out after stop.
        TestFishEyeInstances.getDBControlFactory().setCurrentControl(null);
        dbControl = TestFishEyeInstances.getDBControlFactory().getCurrentControl();
    }

    @After
    public void tearDown() throws Exception {
        // Only a STARTED control is stopped here, so a test that already stopped it, or failed
        // before starting it, still reaches the instance cleanup below.
        if (dbControl.getInfo().state() == STARTED) {
            dbControl.stop();
        }
        TestFishEyeInstances.stop();
        TestFishEyeInstances.checkCleanStart();
    }

    @Test
    public void testUnexpectedDatabaseVersion() throws Exception {
        dbControl.start();
        // Stores one above the expected version; if getDatabaseVersion returns N, the row now
        // holds N+1.
        updateVersion(DbVersion.getDatabaseVersion() + 1);
        dbControl.stop();
        // A control is fetched again after stop so that the next start reads the altered version
        // row.
        TestFishEyeInstances.getDBControlFactory().setCurrentControl(null);        
        dbControl = TestFishEyeInstances.getDBControlFactory().getCurrentControl();
        try {

            dbControl.start();
            Assert.fail("should throw IllegalStateException");
        } catch (CruDBException e) {
            e.printStackTrace(System.err);
            Assert.fail("should not throw CruDBException");
        } catch (IllegalStateException e) {
            //as expected
        } finally {
            // Restores the expected version and starts a fresh control whether or not the
            // assertions passed, so tearDown finds it STARTED and stops it.
            updateVersion(DbVersion.getDatabaseVersion());
            TestFishEyeInstances.getDBControlFactory().setCurrentControl(null);
            dbControl = TestFishEyeInstances.getDBControlFactory().getCurrentControl();
            dbControl.start();
        }
    }

    /**
     * Updates the row with cru_version_id 1 and reads it back, failing if the row is absent or
     * holds any other value than newVersion.
     */
    private void updateVersion(final int newVersion) throws CruDBException, SQLException {
        final Statement update = dbControl.getConnection().createStatement();
        update.execute(
                format("UPDATE cru_version SET cru_version=%d WHERE cru_version_id=%d;", newVersion, 1));

        final Statement versionCheck = dbControl.getConnection().createStatement();
        versionCheck.execute(format("SELECT cru_version FROM cru_version WHERE cru_version_id=%d", 1));
        final ResultSet resultSet = versionCheck.getResultSet();
        Assert.assertTrue(resultSet.next());
        Assert.assertEquals(newVersion, resultSet.getInt("cru_version"));
    }

    @Test
    public void testStartStop() throws CruDBException {
        dbControl.start();
        assertTrue(dbControl.getInfo().state() == STARTED);
        try {
            // A second start on a started control is required to throw IllegalStateException.
            dbControl.start();
            Assert.fail("No IllegalStateException");
        } catch (IllegalStateException e) {

        }
        dbControl.stop();
        assertTrue(dbControl.getInfo().state() == STOPPED);
        try {
            // Stopping an already stopped control must be tolerated without an exception.
            dbControl.stop();
        } catch (IllegalStateException e) {
            Assert.fail("IllegalStateException shouldn't happen");
        }
    }

    @Test
    public void testReadOnly() throws Exception {

        dbControl.start();

        Assert.assertTrue(dbControl.getInfo().state() == STARTED);

        dbControl.readOnly(true);
        Assert.assertTrue(dbControl.getInfo().state() == READ_ONLY);

        // The worker begins a transaction and sets gotTx only once beginTransaction returns; the
        // test expects it to stay blocked while read-only is on.
        Thread t = new Thread(new Runnable() {
            public void run() {
                HibernateUtil.beginTransaction();

                gotTx = true;

                HibernateUtil.commitTransaction();
                HibernateUtil.closeSession();

            }
        });

        t.start();
        // Gives the blocked worker 500 ms in which it must not obtain a transaction.
        sleep(500);

        Assert.assertThat("inner thread didn't got transaction while db in read only mode", gotTx, equalTo(FALSE));

        dbControl.readOnly(false);
        // After read-only is lifted the worker has up to 1000 ms to finish before isAlive is
        // checked.
        t.join(1000);
        Assert.assertThat("inner thread completed in time", t.isAlive(), equalTo(FALSE));

        Assert.assertThat("inner thread got transaction once read only mode disabled", gotTx, equalTo(TRUE));

        dbControl.stop();
    }

    /**
     * Loops until the deadline because an interrupt ends Thread.sleep early; each pass sleeps only
     * the time left, so an interrupt at 200 of 500 ms leads to a further sleep of about 300 ms.
     */
    private void sleep(int ms) {
        long timeout = System.currentTimeMillis() + ms;
        long wait;
        while ((wait = timeout - System.currentTimeMillis()) > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException ie) {
                System.out.println("Sleep interrupted");
            }
        }
    }
}
