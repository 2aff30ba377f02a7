/*
 * Checks the SQL that UserMigrationSetDefaultsTask prepares, without a real database. setUp stubs
 * a mocked Connection so that each prepareStatement call records its SQL and returns one shared
 * mocked statement. The tests run afterUpgradeScript and inspect the recorded strings: each must
 * be a null-filling UPDATE on one of two user tables, and boolean defaults are checked with the
 * keyword spelling switched on and off.
 */
package com.evbevex.crucible.hibernate.upgrade;

import com.evbevex.crucible.hibernate.DBType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

import static org.hamcrest.Matchers.hasItems;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Matchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public final class UserMigrationSetDefaultsTaskTest {

    private final Connection connection = mock(Connection.class);
    /**
     * Matches "update <table> set <column> = <value> where <column> is null", where the value may
     * be quoted. Group 1 is the table, group 2 the set column and group 3 the null-checked column.
     */
    private final Pattern expected = Pattern.compile("update ([a-z_]+) set ([a-z_]+) = '?[a-z0-9_-]+'? where ([a-z_]+) is null");
    private final PreparedStatement statement = mock(PreparedStatement.class);
    private final UserMigrationSetDefaultsTask task = new UserMigrationSetDefaultsTask();

    private List<String> statements;

    @Before
    public void setUp() throws Exception {
        // given
        statements = new LinkedList<>();
        // Every prepared statement is the same mock, so anything the task executes on it has no
        // effect and only the SQL text is observed.
        when(connection.prepareStatement(anyString())).thenAnswer(invocation -> {
            statements.add((String) invocation.getArguments()[0]);
            return statement;
        });
    }

    @Test
    public void testAfterUpgrade() throws Exception {
        // when
        task.afterUpgradeScript(connection, DBType.HSQL);

        // then
        assertEquals(18, statements.size());
        for (final String s : statements) {
            // Trimming and lower-casing first means the task's casing and surrounding whitespace
            // do not affect the match.
            final Matcher matcher = expected.matcher(s.trim().toLowerCase());
            if (matcher.matches()) {
                final String table = matcher.group(1);
                final String nullColumn = matcher.group(3);
                final String updatedColumn = matcher.group(2);
                assertTrue("Unknown table: " + table, table.equals("cru_user") || table.equals("cru_user_profile"));
                // Each statement must fill in the same column that it tests for null.
                assertEquals(nullColumn, updatedColumn);
            } else {
                fail("Unrecognized statement: " + s);
            }
        }
    }

    @Test
    public void testBooleanKeywordSupport() throws Exception {
        // given
        task.supportBooleanKeywords = true;
        // With boolean keywords enabled, the defaults are written as true and false.
        task.afterUpgradeScript(connection, DBType.HSQL);
        assertThat(statements, hasItems("update cru_user set cru_fisheye_enabled = false where cru_fisheye_enabled is null",
                "update cru_user_profile set cru_enableide = true where cru_enableide is null"));
        // Cleared so the second assertion sees only statements from the second run.
        statements.clear();

        // when
        task.supportBooleanKeywords = false;
        // With keywords disabled, the same defaults are written as 0 and 1.
        task.afterUpgradeScript(connection, DBType.HSQL);

        // then
        assertThat(statements, hasItems("update cru_user set cru_fisheye_enabled = 0 where cru_fisheye_enabled is null",
                "update cru_user_profile set cru_enableide = 1 where cru_enableide is null"));
    }

}
