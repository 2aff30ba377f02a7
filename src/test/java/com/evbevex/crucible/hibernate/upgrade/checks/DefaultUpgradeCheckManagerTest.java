/*
 * Tests the default upgrade check manager with mocked checks. The manager must call every check in
 * its list with the same connection and database type. When checks fail, it must still run the
 * rest and then throw one IllegalStateException that carries each failure as a suppressed
 * exception. It must also log an ERROR event naming the failures.
 */
package com.evbevex.crucible.hibernate.upgrade.checks;

import com.atlassian.fecru.util.CaptureLog4jLogsRule;
import com.evbevex.crucible.hibernate.DBType;
import com.google.common.collect.ImmutableList;

import java.sql.Connection;

import org.apache.log4j.Level;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.mockito.Matchers;
import org.mockito.Mockito;

public class DefaultUpgradeCheckManagerTest {

    /**
     * Captures log4j events so the test can assert on what the manager logged.
     */
    @Rule public CaptureLog4jLogsRule logs = new CaptureLog4jLogsRule();

    @Test
    public void testAllTasksAreRun() throws Exception {
        final PostUpgradeCheck check1 = Mockito.mock(PostUpgradeCheck.class);
        final PostUpgradeCheck check2 = Mockito.mock(PostUpgradeCheck.class);

        final Connection conn = Mockito.mock(Connection.class);
        final DBType dbType = DBType.POSTGRESQL;

        // Both checks are given in one list; each verify below passes only if that check was
        // called with these exact arguments.
        new DefaultUpgradeCheckManager(ImmutableList.of(check1, check2)).runPostUpgradeChecks(conn, dbType);

        Mockito.verify(check1).execute(conn, dbType);
        Mockito.verify(check2).execute(conn, dbType);
    }

    @Test
    public void testAllExceptionsAreThrown() throws Exception {
        final Exception exception1 = new Exception("check1 failed");
        final Exception exception2 = new Exception("check2 failed");
        final PostUpgradeCheck check1 = Mockito.mock(PostUpgradeCheck.class);
        final PostUpgradeCheck check2 = Mockito.mock(PostUpgradeCheck.class);
        // Both checks throw for any arguments, so a manager that stopped at the first failure
        // would leave exception2 out of the suppressed array.
        Mockito.doThrow(exception1).when(check1).execute(Matchers.any(Connection.class), Matchers.any(DBType.class));
        Mockito.doThrow(exception2).when(check2).execute(Matchers.any(Connection.class), Matchers.any(DBType.class));

        final Connection conn = Mockito.mock(Connection.class);
        final DBType dbType = DBType.POSTGRESQL;

        try {
            new DefaultUpgradeCheckManager(ImmutableList.of(check1, check2)).runPostUpgradeChecks(conn, dbType);
            Assert.fail("Expected exception");
        } catch (IllegalStateException actualException) {
            // arrayContainingInAnyOrder demands exactly these two suppressed exceptions, no more
            // and no fewer.
            Assert.assertThat(actualException.getSuppressed(), org.hamcrest.Matchers.arrayContainingInAnyOrder(new Throwable[]{exception1, exception2}));

            // One logged event must be at ERROR level and contain the summary text and both
            // failure messages.
            Assert.assertThat(logs.getEvents(), org.hamcrest.Matchers.hasItem(org.hamcrest.Matchers.allOf(
                    new CaptureLog4jLogsRule.LogWithLevel(Level.ERROR),
                    new CaptureLog4jLogsRule.LogWithMessage(org.hamcrest.Matchers.allOf(
                            org.hamcrest.Matchers.containsString("Post upgrade checks failed"),
                            org.hamcrest.Matchers.containsString("check1 failed"),
                            org.hamcrest.Matchers.containsString("check2 failed")
                    ))
            )));
        }
    }
}
