/*
 * Builds file-based HSQL test databases and flushes them to disk. createDataBase deletes any
 * earlier directory for the name, creates the tables for the given schema version, runs optional
 * seed SQL, adds constraints and init data, and then checkpoints.
 */
package com.evbevex.dbutils;

import com.evbevex.crucible.hibernate.CruDBException;
import com.evbevex.crucible.hibernate.DBType;
import com.evbevex.crucible.hibernate.DatabaseConfig;
import com.evbevex.crucible.hibernate.DbUpgradeLogManager;
import com.evbevex.crucible.hibernate.DefaultDBControl;
import com.evbevex.crucible.hibernate.upgrade.checks.NoOpUpgradeCheckManager;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.config1.DriverSource;
import com.evbevex.fisheye.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import static org.mockito.Mockito.mock;

public class Util {

  private static DefaultDBControl getDBControl(File dbdir, String dbName) {
    // The files live at dbdir/dbName/dbName, so deleting dbdir/dbName removes the whole database.
    File db = new File(dbdir, dbName+"/"+dbName);
    DatabaseConfig dbconfig = new DatabaseConfig(DBType.HSQL, "jdbc:hsqldb:file:"+db.getAbsolutePath(), "sa", "", DriverSource.BUNDLED, 5, 20);
    dbconfig.setParam("hsqldb.log_size", "100");

    return DefaultDBControl.newInstance(dbconfig, new File(AppConfig.getAppHome().getAbsolutePath(), "sql"), new NoOpUpgradeCheckManager(), mock(DbUpgradeLogManager.class));
  }

  public static DefaultDBControl createDataBase(int version, File dbdir, String dbName, String initData) throws CruDBException, SQLException {
    File db = new File(dbdir, dbName);
    if(db.exists()) {
      FileUtils.deleteTree(db);
    }

    DefaultDBControl dbControl = getDBControl(dbdir, dbName);
    dbControl.createTables(version);
    // Seed SQL runs before the constraints are added, so its rows are not checked against them.
    if(initData!=null) {
      dbControl.executeScript(new BufferedReader(new StringReader(initData)));
    }
    dbControl.addConstraints(version);
    dbControl.addInitData(version);
    checkpoint(dbControl);
    return dbControl;
  }

  /**
   * Failures are printed and swallowed; the statement is closed and the connection is handed to
   * closeConnection in every case, even when it is still null.
   */
  public static void checkpoint(DefaultDBControl dbControl) {
    Connection conn = null;
    Statement s = null;
    try {
      conn = dbControl.getConnection();
      s = conn.createStatement();
      s.execute("CHECKPOINT");
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if(s!=null) {
        try {
          s.close();
        } catch (SQLException e) {
          e.printStackTrace();
        }
      }
      dbControl.closeConnection(conn);
    }
  }
}
