package com.evbevex.crucible.hibernate;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.util.VariableSubstituter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Properties;

import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.Dialect;

/**
 * Manages database configuration, creation and upgrading.  Note it does not do anything with hibernate Sessions
 */
public class Config {
    /**
     * The mapping resources, in the order they are loaded.
     */
    public static final String[] HIBERNATE_MAPPING_FILES = {
            "com/evbevex/crucible/model/CrucibleUser.hbm.xml",
            "com/evbevex/crucible/model/Project.hbm.xml",
            "com/evbevex/crucible/model/ReviewPermaId.hbm.xml",
            "com/evbevex/crucible/model/Review.hbm.xml",
            "com/evbevex/crucible/model/ReviewParticipant.hbm.xml",
            "com/evbevex/crucible/model/LogItem.hbm.xml",
            "com/evbevex/crucible/model/StateChangeLog.hbm.xml",
            "com/evbevex/crucible/model/FileRevision.hbm.xml",
            "com/evbevex/crucible/model/FileRevisionExtraInfo.hbm.xml",
            "com/evbevex/crucible/model/Comment.hbm.xml",
            "com/evbevex/crucible/model/RevisionComment.hbm.xml",
            "com/evbevex/crucible/model/CustomField.hbm.xml",
            "com/evbevex/crucible/upload/UploadItem.hbm.xml",
            "com/evbevex/crucible/model/Patch.hbm.xml",
            "com/evbevex/crucible/model/PermissionScheme.hbm.xml",
            "com/evbevex/crucible/model/principalAssociations/Anonymous.hbm.xml",
            "com/evbevex/crucible/model/principalAssociations/AllUser.hbm.xml",
            "com/evbevex/crucible/model/principalAssociations/User.hbm.xml",
            "com/evbevex/crucible/model/principalAssociations/Group.hbm.xml",
            "com/evbevex/crucible/model/principalAssociations/Role.hbm.xml",
            "com/evbevex/crucible/hibernate/DbVersion.hbm.xml",
            "com/evbevex/crucible/configuration/metrics/MetricsConfigDef.hbm.xml",
            "com/evbevex/crucible/notification/NotificationStore.hbm.xml",
            "com/evbevex/crucible/notification/Recipient.hbm.xml",
            "com/evbevex/crucible/fisheye/CrucibleReindexMessage.hbm.xml",
    };

    /**
     * Configures the database
     *
     * @throws CruDBException if configuration fails
     * @return hibernate Configuration for this database
     */
    public static Configuration configDB() throws CruDBException {
        return configDB(null);
    }

    /**
     * Configures the database
     * @param fe Overiding Properties to use for config and db creation, or null to use the defaults from getConfigProperties()
     * @throws CruDBException if configuration fails
     * @return hibernate Configuration for this database
     */
    public static Configuration configDB(Properties fe) throws CruDBException {
        try {
            // A null argument falls back to the built-in HSQLDB defaults.
            if (fe == null) {
                fe = getConfigProperties();
            }

            String dbPath = fe.getProperty("dbPath");
            File dbDir = new File(dbPath);
            // A missing database directory is the signal to create a fresh schema; an existing
            // directory is assumed to hold a database to upgrade.
            if (!dbDir.exists()) {
                if (!dbDir.mkdirs()) {
                    throw new IOException("Can't create default database");
                }

                Configuration cfg = getConfig(fe);
                Connection conn = getConnection(cfg);
                // Creation writes the schema plus the current version row, so the new database
                // never goes through the upgrade scripts.
                createDB(cfg, conn);
                close(conn);
            } else { //database exists, so check the schema version, and do an upgrade if necessary
                close(checkUpVersion(fe, DbVersion.DATABASE_VERSION));
            }
            // A fresh Configuration is returned after the setup connection has been shut down.
            return getConfig(fe);

        } catch (Exception e) {
            throw new CruDBException(e);
        }
    }

    private static Configuration getConfig(Properties fe) {
        Configuration cfg = new Configuration();
        for (String mappingFile : HIBERNATE_MAPPING_FILES) {
            cfg.addResource(mappingFile);
        }
        // Autocommit is off so work only lands on an explicit commit.
        cfg.setProperty("hibernate.show_sql", "false");
        cfg.setProperty("hibernate.connection.autocommit", "false");

        cfg.setProperty("hibernate.connection.driver_class", fe.getProperty("jdbcDriverClass"));
        cfg.setProperty("hibernate.connection.url", fe.getProperty("jdbcUrl"));
        cfg.setProperty("hibernate.connection.username", fe.getProperty("jdbcUsername"));
        cfg.setProperty("hibernate.connection.password", fe.getProperty("jdbcPassword"));
        cfg.setProperty("hibernate.dialect", fe.getProperty("jdbcDialect"));
        cfg.setProperty("hibernate.c3p0.min_size", fe.getProperty("c3p0.min_size"));
        cfg.setProperty("hibernate.c3p0.max_size", fe.getProperty("c3p0.max_size"));
        cfg.setProperty("hibernate.c3p0.timeout", fe.getProperty("c3p0.timeout"));
        cfg.setProperty("hibernate.c3p0.max_statements", fe.getProperty("c3p0.max_statements"));

        cfg.setProperty("hibernate.bytecode.use_reflection_optimizer", "true");
        return cfg;
    }

    public static Properties getConfigProperties() {
        Properties fe = new Properties();
        fe.setProperty("fisheye.home", AppConfig.getAppHome().getAbsolutePath());
        fe.setProperty("fisheye.inst", AppConfig.getInstanceDir().getAbsolutePath());
        // "${fisheye.inst}" is resolved from the property set just above, so fisheye.inst must be
        // set before dbPath and jdbcUrl.
        fe.setProperty("dbPath", VariableSubstituter.substituteRefs("${fisheye.inst}/var/data/crudb", fe));
        fe.setProperty("jdbcUrl", VariableSubstituter.substituteRefs("jdbc:hsqldb:file:${fisheye.inst}/var/data/crudb/crucible", fe));
        fe.setProperty("jdbcDriverClass", "org.hsqldb.jdbcDriver");
        fe.setProperty("jdbcUsername", "sa");
        fe.setProperty("jdbcPassword", "");
        fe.setProperty("jdbcDialect", "org.hibernate.dialect.HSQLDialect");
        // Stored as the JDBC constant's integer value, for example "2" for
        // TRANSACTION_READ_COMMITTED.
        fe.setProperty("jdbcIsolation", Integer.toString(Connection.TRANSACTION_READ_COMMITTED));
        fe.setProperty("c3p0.min_size", "5");
        fe.setProperty("c3p0.max_size", "20");
        fe.setProperty("c3p0.timeout", "1800");
        fe.setProperty("c3p0.max_statements", "50");

        return fe;
    }

    public static Connection getConnection(Configuration cfg) throws ClassNotFoundException, SQLException {
        Class.forName(cfg.getProperty("hibernate.connection.driver_class"));
        Connection conn = DriverManager.getConnection(
                cfg.getProperty("hibernate.connection.url"),
                cfg.getProperty("hibernate.connection.username"),
                cfg.getProperty("hibernate.connection.password"));
        conn.setAutoCommit(false);
        return conn;
    }

    /**
     * Unlike the Configuration overload, this leaves autocommit at the driver default; callers set
     * it themselves.
     */
    public static Connection getConnection(Properties cfg) throws ClassNotFoundException, SQLException {
        Class.forName(cfg.getProperty("jdbcDriverClass"));
        return DriverManager.getConnection(
                cfg.getProperty("jdbcUrl"),
                cfg.getProperty("jdbcUsername"),
                cfg.getProperty("jdbcPassword"));
    }

    private static void createDB(Configuration cfg, Connection conn) throws Exception {
        Logs.CONSOLE.info("Creating database");
        Class dialectClass = Class.forName(cfg.getProperty("hibernate.dialect"));
        Dialect dialect = (Dialect) dialectClass.newInstance();
        executeSqlScript(cfg.generateSchemaCreationScript(dialect), conn);
        // Row id 1 matches DbVersion.DATABASE_VERSION_ID, which getDBVersion looks up.
        conn.createStatement().executeUpdate("INSERT INTO CRUVERSION VALUES(1,"
                + DbVersion.DATABASE_VERSION + ")");
        conn.commit();
    }

    private static void executeSqlScript(String[] array, Connection conn) throws SQLException {
        for (String anArray : array) conn.createStatement().executeUpdate(anArray);
    }

    private static void close(Connection conn) throws SQLException {
        Statement st = conn.createStatement();
        // SHUTDOWN closes the embedded database so its files are consistent before the connection
        // is dropped.
        st.execute("SHUTDOWN");
        conn.commit();
        conn.close();
    }

    /**
     * Run an upgrade from a sql_upgrade_nn.sql file that adds or alters tables and columns
     * The upgrade file syntax is fairly simple:
     * A line of white space or beginning with # is ignored.
     * A line with "!stop" will cause the upgrade to stop.
     * A line beginning with $ will save the result of its query in the variable $name. Thus "$v=select max(version) from cruversion;"
     * will allow later sql commands to use $v. The variable name must be alphanumeric, and alphanumeric only
     * may appear in later commands
     * \n will be translated to a new line
     * A command (one that ends with a semicolon) that has a $variable in it will replace it with its stored value
     *
     * @param ugFileName name of the upgrade file with path
     * @param conn       connection
     * @throws CruDBException if upgrade fails.
     */
    public static void runUpgrade(String ugFileName, Connection conn) throws CruDBException, IOException {
        BufferedReader in = null;
        HashMap vars = new HashMap<String, Object>();
        int lineNo = 0;
        try {
            Logs.CONSOLE.info("Upgrading database from " + ugFileName);
            Logs.APP_LOG.info("Upgrading database from " + ugFileName);
            in = new BufferedReader(new FileReader(ugFileName));
            String line, sqlCommand = "";
            conn.setAutoCommit(false);
            while ((line = in.readLine()) != null) {
                // "!stop" is checked before lineNo is incremented, so it does not count toward the
                // line number in error messages.
                if (line.equals("!stop")) break;
                lineNo++;
                // Non-comment lines are concatenated with no separator, so a statement split over
                // lines needs its own spacing; a literal "\n" becomes a newline.
                if (!blankOrComment(line)) sqlCommand += line.replaceAll("\\\\n", "\n");
                if (sqlCommand.endsWith(";")) {
                    // Example: "$v=select max(version) from cruversion;" runs the query and stores
                    // the first column of the first row as v; an empty result leaves v unset.
                    if (sqlCommand.startsWith("$")) { //this is a variable assignment, not sql to execute
                        String[] var = sqlCommand.split("=", 2);
                        ResultSet r = conn.createStatement().executeQuery(var[1].trim());
                        // The value is the query text through the final semicolon, which is passed
                        // to the driver as-is.
                        if (r.next()) vars.put(var[0].substring(1).trim(), r.getObject(1));
                        sqlCommand = "";
                        continue;
                    }
                    for (Object o : vars.keySet()) {
                        String s = (String) o;
                        String r = vars.get(s) == null ? "null" : vars.get(s).toString();
                        // Values replace "$name" as raw text, with null written as "null"; a
                        // variable whose name is a prefix of another, such as v and v2, also
                        // rewrites part of "$v2".
                        sqlCommand = sqlCommand.replaceAll("\\$" + s, r);
                    }
                    Logs.APP_LOG.debug("Update executing: " + sqlCommand);
                    conn.createStatement().executeUpdate(sqlCommand);
                    sqlCommand = "";
                }
            }
            // All statements in one file are committed together; on any SQL or IO error the
            // finally block rolls back uncommitted work.
            conn.commit();
        } catch (IOException e) {
            throw new CruDBException("Trouble upgrading your db from " + ugFileName + ", line " + lineNo + ", please contact http://support.example/", e);
        } catch (SQLException e) {
            throw new CruDBException("Trouble upgrading your db from " + ugFileName + ", line " + lineNo + ", please contact http://support.example/", e);
        } finally {
            try {
                // Runs after a successful commit too, where it has nothing left to undo.
                conn.rollback();
            } catch (SQLException e) {
                Logs.APP_LOG.error("Can't rollback database changes after error.", e);
            }
            if (in != null) {
                in.close();
            }
        }
    }

    private static boolean blankOrComment(String str) {
        return str.trim().equals("") || str.startsWith("#");
    }

    /**
     * Checks the database to see if it needs upgrading, and upgrades it.  Note: You must close the returned connection.
     * @param fe         Properties
     * @param reqVersion Required db schema version number
     * @return Open connection
     */
    public static Connection checkUpVersion(Properties fe, int reqVersion)
            throws SQLException, IOException, CruDBException, ClassNotFoundException {
        Connection conn = getConnection(fe);
        conn.setAutoCommit(false);
        int version = getDBVersion(conn);
        // Each script upgrade_N.sql must itself raise the stored version, or this loop reruns the
        // same file forever.
        while (version < reqVersion) {
            String ugFileName = VariableSubstituter.substituteRefs("${fisheye.home}/sql/upgrade_" + version + ".sql", fe);
            runUpgrade(ugFileName, conn);
            version = getDBVersion(conn);
        }
        return conn;
    }

    /**
     * Gets current database schema version.
     * @param conn Connection to check for version
     * @return db schema version
     */
    public static int getDBVersion(Connection conn) throws SQLException, CruDBException {
        ResultSet tables;
        //without a version table the schema is treated as version 0
        tables = conn.getMetaData().getTables(null, null, "CRUVERSION", null);
        // Without a CRUVERSION table the schema is treated as version 0, which selects
        // upgrade_0.sql first.
        if (!tables.first()) return 0;

        ResultSet rs = conn.createStatement().executeQuery("SELECT version FROM cruversion WHERE version_id = "
                + DbVersion.DATABASE_VERSION_ID);

        if (rs.next()) return rs.getInt("version");
        throw new CruDBException("Unknown DB Version: Version table exists but the version is not set.");
    }
}
