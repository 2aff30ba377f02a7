/*
 * Seeds a test database with legacy FishEye/Crucible users, groups, project groups, permissions
 * and Crowd directories, runs the upgrade script through the database control, then reads tables
 * back for Hamcrest checks. The add methods insert fixture rows over the shared connection, and
 * booleanType picks the boolean form from the database type reported by dbControl.
 * runUpgradeScript hands a script file to dbControl. getRows turns any table into maps with
 * lower-case column keys and normalized values. The static match builders describe expected rows
 * in that same map shape, so fixtures go in first, the script runs next, and rows are read and
 * matched last.
 */
package com.evbevex.crucible.hibernate.upgrade.crowd;

import com.atlassian.crowd.embedded.impl.IdentifierUtils;
import com.atlassian.fecru.user.GroupName;
import com.evbevex.crucible.hibernate.CruDBException;
import com.evbevex.crucible.hibernate.DefaultDBControl;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.google.common.io.Files;

import java.io.BufferedReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.hamcrest.Matcher;

import static com.evbevex.fisheye.user.UserManager.USERNAME_NORMALIZATION;
import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.anyOf;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.hasEntry;

/**
 * Holds only the control and connection given at construction; every insert and read uses that
 * connection, and no method here closes it, so the caller owns its lifetime.
 */
class EmbeddedCrowdUpgradeTestData {
    /**
     * Table names meant for getRows, which uses the name as given but lower-cases column names.
     */
    static final String CROWD_USER_TABLE = "cwd_user";
    static final String CROWD_GROUP_TABLE = "cwd_group";
    static final String CROWD_APPLICATION_TABLE = "cwd_application";
    static final String CROWD_APPLICATION_ATTRIBUTE_TABLE = "cwd_application_attribute";
    static final String CROWD_DIRECTORY_TABLE = "cwd_directory";
    static final String CROWD_DIRECTORY_ATTRIBUTE_TABLE = "cwd_directory_attribute";
    static final String CROWD_DIRECTORY_OPERATION_TABLE = "cwd_directory_operation";
    static final String CROWD_MEMBERSHIP_TABLE = "cwd_membership";
    static final String CROWD_APPLICATION_DIRECTORY_MAPPING_TABLE = "cwd_app_dir_mapping";
    static final String CROWD_APPLICATION_DIRECTORY_OPERATION_TABLE = "cwd_app_dir_operation";

    static final String FECRU_GLOBAL_PERMISSIONS_TABLE = "cru_global_permission";

    /**
     * Shared by every insert and by getRows; statements are closed per call, the connection is
     * not.
     */
    private final Connection connection;
    /**
     * Supplies the database type for booleanType and the upgrade script file and runner.
     */
    private final DefaultDBControl dbControl;

    EmbeddedCrowdUpgradeTestData(DefaultDBControl dbControl, Connection connection) {
        this.dbControl = dbControl;
        this.connection = connection;
    }

    /**
     * Adds a legacy FishEye user to the database, assuming it should be provisioned in both FishEye and Crucible
     *
     * @param id       user id
     * @param username username
     * @param authType type of authentication to use
     * @throws SQLException if any SQL error occurs
     */
    void addLegacyUser(int id, String username, LegacyAuthType authType) throws SQLException {
        // Delegates with null display name, email and password hash, and provisions the user in
        // both products through the six-argument overload.
        addLegacyUser(id, username, null, null, null, authType);
    }

    /**
     * Adds a legacy FishEye user to the database
     *
     * @param id       user id
     * @param username username
     * @param authType type of authentication to use
     * @param fishEye  FishEye provisioned?
     * @param crucible Crucible provisioned?
     * @throws SQLException if any SQL error occurs
     */
    void addLegacyUser(int id, String username, LegacyAuthType authType, boolean fishEye, boolean crucible) throws SQLException {
        // Passes null display name, email and password hash but keeps the caller's provisioning
        // flags.
        addLegacyUser(id, username, null, null, null, authType, fishEye, crucible);
    }

    /**
     * Adds a legacy FishEye user to the database, assuming it should be provisioned in both FishEye and Crucible
     *
     * @param id           user id
     * @param username     username
     * @param passwordHash password as a hashCode
     * @param authType     type of authentication to use
     * @throws SQLException if any SQL error occurs
     */
    void addLegacyUser(int id, String username, String displayname, String email, String passwordHash, LegacyAuthType authType) throws SQLException {
        // Fills in true for both provisioning flags before reaching the full overload.
        addLegacyUser(id, username, displayname, email, passwordHash, authType, true, true);
    }

    /**
     * Adds a legacy FishEye user to the database
     *
     * @param id           user id
     * @param username     username
     * @param passwordHash password as a hashCode
     * @param authType     type of authentication to use
     * @param fishEye      FishEye provisioned?
     * @param crucible     Crucible provisioned?
     * @throws SQLException if any SQL error occurs
     */
    void addLegacyUser(int id, String username, String displayname, String email, String passwordHash,
                       LegacyAuthType authType, boolean fishEye, boolean crucible) throws SQLException {
        // Inserts the user row; the two provisioning flags go through booleanType so PostgreSQL
        // receives a Boolean and other databases receive 1 or 0.
        try (PreparedStatement user = connection.prepareStatement(
                "INSERT INTO cru_user (cru_user_id, cru_user_name, cru_displayname, cru_email, cru_passwordhash, cru_authtype, " +
                        "cru_fisheye_enabled, cru_crucible_enabled) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
            user.setInt(1, id);
            user.setString(2, username);
            user.setString(3, displayname);
            user.setString(4, email);
            user.setString(5, passwordHash);
            // Only the auth type's integer key is stored, not the enum itself.
            user.setInt(6, authType.getKey());
            user.setObject(7, booleanType(fishEye));
            user.setObject(8, booleanType(crucible));
            user.executeUpdate();
        }

        // Each user also gets a profile row under the same id, written after the user row; the
        // notification columns are fixed literals and the three remaining flags are always true.
        try (PreparedStatement profile = connection.prepareStatement(
                "INSERT INTO cru_user_profile (cru_user_id, cru_dont_send_me_my_notes, cru_state_change_email_note," +
                        " cru_comment_email_note, cru_reply_email_note, cru_general_email_note, cru_complete_email_note," +
                        " cru_uncomplete_email_note, cru_uncomplete_on_defect, cru_uncomplete_on_rev_added)" +
                        " VALUES (?, ?, 1, 1, 1, 1, 1, 2, ?, ?)")) {
            profile.setInt(1, id);
            profile.setObject(2, booleanType(true));
            profile.setObject(3, booleanType(true));
            profile.setObject(4, booleanType(true));
            profile.execute();
        }
    }

    /**
     * Reads every row of the named table into a list of maps in result-set order; the name is
     * concatenated into the SQL, so it must be a plain table name such as the constants above.
     * Column values are normalized so the matchers can compare them with Java ints and Strings.
     */
    List<Map<String, Object>> getRows(String tableName) throws SQLException, IOException {
        ImmutableList.Builder<Map<String, Object>> result = ImmutableList.builder();
        try (Statement statement = connection.createStatement();
             ResultSet resultSet = statement.executeQuery("SELECT * FROM " + tableName)) {
            while (resultSet.next()) {
                Map<String, Object> rowData = Maps.newHashMap();
                final ResultSetMetaData metaData = resultSet.getMetaData();
                // JDBC column indexes start at 1, so the loop runs from 1 to the column count
                // inclusive.
                for (int columnIdx = 1; columnIdx <= metaData.getColumnCount(); columnIdx++) {
                    Object value = resultSet.getObject(columnIdx);
                    // Drivers may return Long or BigDecimal for integer columns; both become
                    // Integer so hasEntry("id", 5) matches. For example, a BigDecimal 5 becomes
                    // Integer 5, while intValue drops any fraction and wraps values outside the
                    // int range.
                    if (value instanceof Long) {
                        value = ((Long) value).intValue();
                    } else if (value instanceof BigDecimal) {
                        value = ((BigDecimal) value).intValue();
                    } else if (value instanceof Clob){
                        value = IOUtils.toString(((Clob) value).getCharacterStream());
                    }
                    // Keys are lower-cased with Locale.US so upper-case column names reported by a
                    // driver still match the lower-case keys in the matchers, independent of the
                    // JVM's default locale.
                    rowData.put(metaData.getColumnName(columnIdx).toLowerCase(Locale.US), value);
                }
                result.add(rowData);
            }
        }
        return result.build();
    }

    /**
     * Maps a Java boolean to the value the current database accepts: PostgreSQL gets the Boolean
     * itself, and every other type gets Integer 1 for true and 0 for false.
     */
    private Object booleanType(boolean bool) {
        switch (dbControl.getType()) {
            case POSTGRESQL: return bool;
            default: return bool ? 1 : 0;
        }
    }

    /**
     * Inserts a built-in group with an explicit id, which addGroupMembership then refers to.
     */
    void addGroup(int id, String groupName) throws SQLException {
        try (PreparedStatement addGroup = connection.prepareStatement(
                "INSERT INTO cru_builtin_group (cru_builtin_group_id, cru_builtin_group_name) VALUES (?, ?)")
            ){
            addGroup.setInt(1, id);
            addGroup.setString(2, groupName);
            addGroup.execute();
        }
    }

    /**
     * Project allowed groups are keyed by group name, not by group id.
     */
    void addProjectAllowedGroup(int projectId, String groupName) throws SQLException {
        try (PreparedStatement addProjectAllowedGroup = connection.prepareStatement(
                "INSERT INTO cru_proj_allowed_grp (cru_project_id, cru_group_name) VALUES (?, ?)")
            ){
            addProjectAllowedGroup.setInt(1, projectId);
            addProjectAllowedGroup.setString(2, groupName);
            addProjectAllowedGroup.executeUpdate();
        }
    }

    /**
     * Project default groups are likewise keyed by name.
     */
    void addProjectDefaultGroup(int projectId, String groupName) throws SQLException {
        try (PreparedStatement addProjectDefaultGroup = connection.prepareStatement(
                "INSERT INTO cru_proj_default_grp (cru_project_id, cru_group_name) VALUES (?, ?)")
            ){
            addProjectDefaultGroup.setInt(1, projectId);
            addProjectDefaultGroup.setString(2, groupName);
            addProjectDefaultGroup.executeUpdate();
        }
    }

    /**
     * Links a user id and a group id, as used with addLegacyUser and addGroup, in the built-in
     * membership table.
     */
    void addGroupMembership(int userId, int groupId) throws SQLException {
        try (PreparedStatement addGroup = connection.prepareStatement(
                "INSERT INTO cru_builtin_group_user (cru_user_id, cru_builtin_group_id) VALUES (?, ?)")
            ){
            addGroup.setInt(1, userId);
            addGroup.setInt(2, groupId);
            addGroup.executeUpdate();
        }
    }

    /**
     * Stores the user name as the permission's pid in the user permission table.
     */
    void addUserPermission(String action, String userName, int permissionSchemeId) throws SQLException {
        addPermission("cru_ps_user", action, userName, permissionSchemeId);
    }

    /**
     * Stores the group name as the pid in the group permission table.
     */
    void addGroupPermission(String action, String groupName, int permissionSchemeId) throws SQLException {
        addPermission("cru_ps_group", action, groupName, permissionSchemeId);
    }

    /**
     * The table name is concatenated into the SQL, so it must be a literal table name; the action,
     * pid and scheme id are bound as parameters.
     */
    void addPermission(String table, String action, String pid, int permissionSchemeId) throws SQLException {
        try (PreparedStatement scheme = connection.prepareStatement(
                "INSERT INTO " + table + " (cru_action_name, cru_pid, cru_ps) VALUES (?, ?, ?)")
            ){
            scheme.setString(1, action);
            scheme.setString(2, pid);
            scheme.setInt(3, permissionSchemeId);
            scheme.execute();
        }
    }

    /**
     * Inserts an active Crowd directory whose lower-case name and implementation-class columns are
     * derived with IdentifierUtils.toLowerCase.
     */
    void addDirectory(int id, String name, String implClass, String type) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(
                "INSERT INTO cwd_directory (id, directory_name, lower_directory_name, created_date, updated_date, active, impl_class, lower_impl_class, directory_type) " +
                        "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
            // One timestamp is taken so the created and updated dates are identical.
            final Date now = new Date(System.currentTimeMillis());
            statement.setInt(1, id);
            statement.setString(2, name);
            statement.setString(3, IdentifierUtils.toLowerCase(name));
            statement.setDate(4, now);
            statement.setDate(5, now);
            statement.setString(6, "T");
            statement.setString(7, implClass);
            statement.setString(8, IdentifierUtils.toLowerCase(implClass));
            statement.setString(9, type);
            statement.execute();
        }
    }

    /**
     * Asks dbControl for the upgrade script file for 92, reads it as UTF-8 and executes it through
     * dbControl; the reader is closed even if execution fails.
     */
    void runUpgradeScript() throws IOException, CruDBException {
        try (BufferedReader upgrade = Files.newReader(dbControl.makeDBScriptFile(DefaultDBControl.DBScriptType.upgrade, 92), Charsets.UTF_8)) {
            dbControl.executeScript(upgrade);
        }
    }

    /**
     * Keys are lower-case and ids are ints to line up with the maps built by getRows.
     */
    static Matcher<Map<String, Object>> matchCruUser(int id, String username) {
        return allOf(hasEntry("cru_user_id", id), hasEntry("cru_user_name", username));
    }

    static Matcher<Map<String, Object>> matchCwdUser(int id, String username) {
        return allOf(hasEntry("id", id), hasEntry("user_name", username));
    }

    /**
     * The lower_* expectations are derived from the given values with IdentifierUtils.toLowerCase,
     * and the user must be active ("T").
     */
    static Matcher<Map<String, Object>> matchCwdUser(int id, String username, String displayname, String email, String credential, int directoryId) {
        return allOf(
                hasEntry("id", id),
                hasEntry("user_name", username),
                hasEntry("lower_user_name", IdentifierUtils.toLowerCase(username)),
                hasEntry("active", "T"),
                hasEntry("display_name", displayname),
                hasEntry("lower_display_name", IdentifierUtils.toLowerCase(displayname)),
                hasEntry("email_address", email),
                hasEntry("lower_email_address", IdentifierUtils.toLowerCase(email)),
                hasEntry("credential", credential),
                hasEntry("directory_id", directoryId)
        );
    }

    /**
     * Does not check the id. is_local is expected to be "F" only for directory 1 and "T" for any
     * other, so directory 2 expects "T"; the lower-case name comes from GroupName.
     */
    static Matcher<Map<String, Object>> matchCwdGroup(String groupName, int directoryId) {
        return allOf(hasEntry("group_name", groupName),
                     hasEntry("lower_group_name", GroupName.create(groupName).getName()),
                     hasEntry("active", "T"),
                     hasEntry("is_local", directoryId != 1 ? "T" : "F"),
                     hasEntry("group_type", "GROUP"),
                     hasEntry("directory_id", directoryId));
    }

    /**
     * Defaults to directory 1 and a non-local group.
     */
    static Matcher<Map<String, Object>> matchCwdGroup(int id, String groupName) {
        return matchCwdGroup(id, groupName, 1);
    }

    static Matcher<Map<String, Object>> matchCwdGroup(int id, String groupName, int directoryId) {
        return matchCwdGroup(id, groupName, directoryId, false);
    }

    /**
     * Unlike the id-less variant, is_local comes from the argument rather than from the directory
     * id.
     */
    static Matcher<Map<String, Object>> matchCwdGroup(int id, String groupName, int directoryId, boolean isLocal) {
        return allOf(hasEntry("id", id),
                hasEntry("group_name", groupName),
                hasEntry("lower_group_name", GroupName.create(groupName).getName()),
                hasEntry("active", "T"),
                hasEntry("is_local", isLocal ? "T" : "F"),
                hasEntry("group_type", "GROUP"),
                hasEntry("directory_id", directoryId));
    }

    /**
     * Each flag matches either a Boolean or 1/0, covering both forms that booleanType writes; with
     * fisheye true, cru_fisheye_user may hold true or 1.
     */
    static Matcher<Map<String, Object>> matchGlobalPermission(String groupName, boolean fisheye, boolean crucible) {
        return allOf(hasEntry("cru_group", groupName),
                hasEntry(equalTo("cru_fisheye_user"), anyOf(equalTo(fisheye), equalTo(fisheye ? 1 : 0))),
                hasEntry(equalTo("cru_crucible_user"), anyOf(equalTo(crucible), equalTo(crucible ? 1 : 0))));
    }

    /**
     * Full membership check: the lower-case parent name is derived with GroupName, while the
     * lower-case child name uses USERNAME_NORMALIZATION.
     */
    static Matcher<Map<String, Object>> matchGroupMembership(int userId, String username, int groupId, String groupName, int directoryId) {
        return allOf(
                hasEntry("parent_id", groupId),
                hasEntry("parent_name", groupName),
                hasEntry("lower_parent_name", GroupName.create(groupName).getName()),
                hasEntry("child_id", userId),
                hasEntry("child_name", username),
                hasEntry("lower_child_name", USERNAME_NORMALIZATION.apply(username)),
                hasEntry("directory_id", directoryId),
                hasEntry("group_type", "GROUP"),
                hasEntry("membership_type", "GROUP_USER")
        );
    }

    /**
     * Looser variant that checks names, directory and types but not ids or lower-case columns.
     */
    static Matcher<Map<String, Object>> matchGroupMembership(String username, String groupName, int directoryId) {
        return allOf(
                hasEntry("parent_name", groupName),
                hasEntry("child_name", username),
                hasEntry("directory_id", directoryId),
                hasEntry("group_type", "GROUP"),
                hasEntry("membership_type", "GROUP_USER")
        );
    }
}
