/*
 * Checks the database upgrade to schema level 94, which is expected to give each user who has no
 * row in cru_user_profile a profile while leaving existing profiles untouched. The test builds the
 * schema at level 93, inserts four users, and writes hand-made profiles for two of them with
 * non-default context sizes. It then runs the upgrade and reads back every column of each user's
 * profile. setup binds dbControl to the injected DataSource before each test, and tearDown drops
 * the tables so the next test starts empty.
 */
package com.evbevex.crucible.hibernate.upgrade;

import com.evbevex.crucible.hibernate.DatabaseConfig;
import com.evbevex.crucible.hibernate.DefaultDBControl;
import com.google.common.base.Strings;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import static org.hamcrest.Matchers.equalTo;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.assertTrue;

@ContextConfiguration(locations = {
        "classpath:/tests-db-spring-context-level0-datasource.xml"
})
@RunWith(SpringJUnit4ClassRunner.class)
@DirtiesContext
public class MissingUserProfilesUpgradeTaskTest {

    // This one DataSource feeds dbControl, the row inserts and the assertions, so all of them read
    // and write the same database.
    @Autowired
    DataSource dataSource;


    // Rebuilt in setup for every test so that it always wraps the current dataSource.
    private DefaultDBControl dbControl;

    @Before
    public void setup() throws Exception {
        DatabaseConfig dbConfig = UpgradeTestUtil.createDbConfig();
        dbControl = UpgradeTestUtil.createDbControl(dbConfig, dataSource);
    }

    @After
    public void tearDown() throws Exception {
        UpgradeTestUtil.dropTables(dataSource);
    }

    @Test
    public void shouldCreateMissingUserProfiles() throws Exception {

        // The schema is created at level 93, one below the target, so that upgrade(94) below still
        // has the step to level 94 to apply.
        UpgradeTestUtil.createSchema(dbControl, 93);
        int contextSizeForUser2 = 100;
        int contextSizeForUser4 = 999;//non-default values to ensure not overwriting

        try (Connection connection = dataSource.getConnection();
             Statement st = connection.createStatement()) {
            // Users 1 and 3 get no profile row while 2 and 4 do, so users with and without
            // profiles alternate by id.
            st.executeUpdate("INSERT INTO cru_user (cru_user_id, cru_user_name) VALUES (1, 'without_profile')");
            st.executeUpdate("INSERT INTO cru_user (cru_user_id, cru_user_name) VALUES (2, 'with_profile')");
            st.executeUpdate("INSERT INTO cru_user (cru_user_id, cru_user_name) VALUES (3, 'still_without_profile')");

            st.executeUpdate("INSERT INTO cru_user (cru_user_id, cru_user_name) VALUES (4, 'another_with_profile')");

            // The helper uses the connection already open here, so these rows are inserted before
            // the try block closes it and before the upgrade runs.
            addUserProfile(connection, 2, contextSizeForUser2);
            addUserProfile(connection, 4, contextSizeForUser4);
        }

        dbControl.upgrade(94);

        // Users 1 and 3 only have profiles if the upgrade created them, and 3 is the context size
        // the test expects the upgrade to use for them.
        assertUserProfile(1, 3);//default context size
        assertUserProfile(2, contextSizeForUser2);
        assertUserProfile(3, 3);//default context size
        assertUserProfile(4, contextSizeForUser4);
    }

    // Inserts a complete 23-column profile row. Placeholders are filled in the column-list order,
    // so adding or removing a column means changing the column list, the number of question marks
    // and the setter sequence together. The fixed values match those checked in assertUserProfile.
    private void addUserProfile(Connection connection, int userId, int customContextSize) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement("INSERT INTO cru_user_profile " +
                "(" +
                "cru_user_id, " +
                "cru_tabwidth, " +
                "cru_cookieprefs, " +
                "cru_watchmode, " +
                "cru_emailformat, " +
                "cru_changesetsperpage, " +
                "cru_maxfilesperchangeset, " +
                "cru_ideconnectorport, " +
                "cru_enableide, " +
                "cru_context, " +
                "cru_upload_type, " +
                "cru_upload_method, " +
                "cru_upload_charset, " +
                "cru_auto_mark_files, " +
                "cru_dont_send_me_my_notes, " +
                "cru_state_change_email_note, " +
                "cru_comment_email_note, " +
                "cru_reply_email_note, " +
                "cru_general_email_note, " +
                "cru_complete_email_note, " +
                "cru_uncomplete_email_note, " +
                "cru_uncomplete_on_defect, " +
                "cru_uncomplete_on_rev_added" +
                ")" +
                " VALUES " +
                "(?, ?, ?, ?, " +
                "?, ?, ?, ?," +
                " ?, ?, ?, ?, " +
                "?, ?, ?, ?, ?, " +
                "?, ?, ?, ?, ?," +
                " ?" +
                ")"
        )) {
            // JDBC parameters are 1-based, and the post-increment makes the first setter use 1 and
            // the last use 23.
            int colIdx = 1;
            statement.setInt(colIdx++, userId);
            statement.setInt(colIdx++, 8);
            statement.setString(colIdx++, "");
            statement.setInt(colIdx++, 0);
            statement.setInt(colIdx++, 1);
            statement.setInt(colIdx++, 30);
            statement.setInt(colIdx++, 5);
            statement.setInt(colIdx++, 51235);
            statement.setBoolean(colIdx++, true);
            // This is the only value that differs per user. Users 2 and 4 use 100 and 999, so an
            // upgrade that overwrote existing profiles would be caught.
            statement.setInt(colIdx++, customContextSize);
            statement.setString(colIdx++, "patch");
            statement.setString(colIdx++, "file");
            statement.setString(colIdx++, UserMigrationDefaults.uploadCharset);//make sure this is the value set by the upgrade task
            statement.setBoolean(colIdx++, true);
            statement.setBoolean(colIdx++, true);
            statement.setInt(colIdx++, 1);
            statement.setInt(colIdx++, 1);
            statement.setInt(colIdx++, 1);
            statement.setInt(colIdx++, 1);
            statement.setInt(colIdx++, 1);
            statement.setInt(colIdx++, 2);
            statement.setBoolean(colIdx++, true);
            statement.setBoolean(colIdx++, true);

            statement.executeUpdate();
        }
    }

    // Opens its own connection and selects the profile row for userId. It fails if there is no
    // row, then compares every column with the fixed values written by addUserProfile. Only
    // cru_context is passed in by the caller.
    private void assertUserProfile(int userId, int expectedContextSize) throws SQLException {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement st = connection.prepareStatement("SELECT " +
                     "cru_user_id, " +
                     "cru_tabwidth, " +
                     "cru_cookieprefs, " +
                     "cru_watchmode, " +
                     "cru_emailformat, " +
                     "cru_changesetsperpage, " +
                     "cru_maxfilesperchangeset, " +
                     "cru_ideconnectorport, " +
                     "cru_enableide, " +
                     "cru_context, " +
                     "cru_upload_type, " +
                     "cru_upload_method, " +
                     "cru_upload_charset, " +
                     "cru_auto_mark_files, " +
                     "cru_dont_send_me_my_notes, " +
                     "cru_state_change_email_note, " +
                     "cru_comment_email_note, " +
                     "cru_reply_email_note, " +
                     "cru_general_email_note, " +
                     "cru_complete_email_note, " +
                     "cru_uncomplete_email_note, " +
                     "cru_uncomplete_on_defect, " +
                     "cru_uncomplete_on_rev_added" +
                     " FROM " +
                     "cru_user_profile WHERE cru_user_id = ?"
             )) {

            st.setInt(1, userId);
            // The ResultSet is not listed in the try resources, but closing the PreparedStatement
            // at the end of the block also closes its ResultSet under JDBC.
            ResultSet results = st.executeQuery();
            // If next() returns false, the user has no profile row, and the message names the user
            // id.
            assertTrue("Didn't find expected user profile for userid = " + userId, results.next());

            assertThat(results.getInt("cru_user_id"), equalTo(userId));
            assertThat(results.getInt("cru_tabwidth"), equalTo(8));
            // Strings.nullToEmpty lets the check pass whether the database kept the empty string
            // or stored it as null.
            assertThat(Strings.nullToEmpty(results.getString("cru_cookieprefs")), equalTo(""));
            assertThat(results.getInt("cru_watchmode"), equalTo(0));
            assertThat(results.getInt("cru_emailformat"), equalTo(1));
            assertThat(results.getInt("cru_changesetsperpage"), equalTo(30));
            assertThat(results.getInt("cru_maxfilesperchangeset"), equalTo(5));
            assertThat(results.getInt("cru_ideconnectorport"), equalTo(51235));
            assertThat(results.getBoolean("cru_enableide"), equalTo(true));
            // Compared with the caller's value: 3 for the users whose profiles were created, and
            // the inserted value for users 2 and 4.
            assertThat(results.getInt("cru_context"), equalTo(expectedContextSize));
            assertThat(results.getString("cru_upload_type"), equalTo("patch"));
            assertThat(results.getString("cru_upload_method"), equalTo("file"));
            // Compared with the same constant written in addUserProfile, so created and
            // pre-existing profiles must agree on the charset.
            assertThat(results.getString("cru_upload_charset"), equalTo(UserMigrationDefaults.uploadCharset));
            assertThat(results.getBoolean("cru_auto_mark_files"), equalTo(true));
            assertThat(results.getBoolean("cru_dont_send_me_my_notes"), equalTo(true));
            assertThat(results.getInt("cru_state_change_email_note"), equalTo(1));
            assertThat(results.getInt("cru_comment_email_note"), equalTo(1));
            assertThat(results.getInt("cru_reply_email_note"), equalTo(1));
            assertThat(results.getInt("cru_general_email_note"), equalTo(1));
            assertThat(results.getInt("cru_complete_email_note"), equalTo(1));
            assertThat(results.getInt("cru_uncomplete_email_note"), equalTo(2));
            assertThat(results.getBoolean("cru_uncomplete_on_defect"), equalTo(true));
            assertThat(results.getBoolean("cru_uncomplete_on_rev_added"), equalTo(true));
        }
    }
}
