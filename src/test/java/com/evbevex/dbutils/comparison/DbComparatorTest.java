/*
 * Tests DbComparator by building two file-backed HSQLDB databases, creating schemas on each
 * through DDL, and asserting whether areEqual reports them as matching. setUp wipes and recreates
 * ./testdb, opens one auto-committing connection per database, and builds a default comparator
 * whose last constructor flag is false. Tests that need that flag true build their own comparator
 * over the same connections. tearDown shuts each database down, so the next setUp can delete and
 * recreate the files. One test checks the static normaliseColumnData against mocked column data,
 * without any database.
 */
package com.evbevex.dbutils.comparison;

import com.evbevex.crucible.hibernate.DBType;
import com.evbevex.dbutils.ColumnData;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mockito;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DbComparatorTest {

  /**
   * Used only to label each test's scenario in the log, so a failing comparison can be matched to
   * its setup.
   */
  private static final Logger LOGGER = Logger.getLogger(DbComparatorTest.class);

  /**
   * Connection to the db1 database. It is passed to the comparator as the first side.
   */
  private Connection c1;
  /**
   * Connection to the db2 database, the comparator's second side.
   */
  private Connection c2;
  /**
   * Root folder, relative to the working directory, holding the files of both databases.
   */
  private File dbdir;

  /**
   * Comparator under test. It is replaced inside tests that need the final constructor flag set to
   * true.
   */
  private DbComparator dbCompare;

  @Before
  public void setUp() throws Exception {
    // A folder left from an earlier run is removed so every test starts with two empty databases.
    // A file URL makes HSQLDB create a database that does not yet exist.
    dbdir = new File("./testdb");
    if (dbdir.exists()) {
      rmdir(dbdir);
    }
    dbdir.mkdir();

    // One Properties object serves both connections. Only jdbcUrl changes between them, and
    // getConnection reads it immediately, so overwriting it for db2 does not affect c1.
    Properties cfg = new Properties();
    cfg.setProperty("jdbcDriverClass", "org.hsqldb.jdbcDriver");
    cfg.setProperty("jdbcUsername", "sa");
    cfg.setProperty("jdbcPassword", "");

    cfg.setProperty("jdbcUrl", "jdbc:hsqldb:file:" + dbdir.getAbsolutePath() + "/db1");
    c1 = getConnection(cfg);
    cfg.setProperty("jdbcUrl", "jdbc:hsqldb:file:" + dbdir.getAbsolutePath() + "/db2");
    c2 = getConnection(cfg);

    // With autocommit on, each DDL statement in the tests takes effect without an explicit commit
    // before areEqual reads the metadata.
    c1.setAutoCommit(true);
    c2.setAutoCommit(true);

    // The final false is the setting the general schema tests expect. The cru-only tests show that
    // with true, differences outside tables named with the cru_ prefix are expected to be ignored.
    dbCompare = new DbComparator(DBType.HSQL, c1, DBType.HSQL, c2, false);
  }

  @After
  public void tearDown() throws Exception {
    closeHSQLDB(c1);
    closeHSQLDB(c2);
  }

  /**
   * HSQLDB's SHUTDOWN statement closes the database and writes out its files before the JDBC
   * connection is closed. A null or already closed connection is skipped, for example when setUp
   * failed before connecting.
   */
  private static void closeHSQLDB(Connection conn) throws SQLException {
    if ( conn != null && !conn.isClosed() ) {
      conn.createStatement().executeUpdate( "SHUTDOWN" );
      conn.close();
    }
  }

  /**
   * Deletes depth-first, because File.delete does not remove a directory that still has entries.
   * Each subfolder is emptied through recursion before its parent is deleted.
   */
  private void rmdir(File dir) {
    File[] files = dir.listFiles();
    for (File file : files) {
      if (file.isDirectory()) {
        rmdir(file);
      } else {
        file.delete();
      }
    }
    dir.delete();
  }

  /**
   * Class.forName loads the driver class named in cfg so DriverManager can resolve the URL. A
   * missing driver surfaces as ClassNotFoundException.
   */
  public static Connection getConnection(Properties cfg)
          throws ClassNotFoundException, SQLException {
    Class.forName(cfg.getProperty("jdbcDriverClass"));
    return DriverManager.getConnection(cfg.getProperty("jdbcUrl"),
            cfg.getProperty("jdbcUsername"), cfg.getProperty("jdbcPassword"));
  }

  @Test
  public void testCruOnlyWithSameCruTables() throws Exception {
    // The comparator is rebuilt with the last flag true, the mode this group of four tests
    // exercises.
    dbCompare = new DbComparator(DBType.HSQL, c1, DBType.HSQL, c2, true);
    c1.createStatement().executeUpdate("create table cru_table1 (foo integer not null);");
    c2.createStatement().executeUpdate("create table cru_table1 (foo integer not null);");
    // Identical cru_ tables on both sides must compare as equal.
    assertTrue(dbCompare.areEqual());
  }

  @Test
  public void testCruOnlyWithDifferentCruTables() throws Exception {
    dbCompare = new DbComparator(DBType.HSQL, c1, DBType.HSQL, c2, true);
    c1.createStatement().executeUpdate("create table cru_table1 (foo integer not null);");
    c2.createStatement().executeUpdate("create table cru_table1 (bar integer not null);");
    // The only difference is the column name, foo versus bar, in a cru_ table, so the databases
    // must compare as unequal.
    assertFalse(dbCompare.areEqual());
  }

  @Test
  public void testCruOnlyWithSameNonCruTables() throws Exception {
    dbCompare = new DbComparator(DBType.HSQL, c1, DBType.HSQL, c2, true);
    c1.createStatement().executeUpdate("create table table1 (foo integer not null);");
    c2.createStatement().executeUpdate("create table table1 (foo integer not null);");
    assertTrue(dbCompare.areEqual());
  }

  @Test
  public void testCruOnlyWithDifferentNonCruTables() throws Exception {
    dbCompare = new DbComparator(DBType.HSQL, c1, DBType.HSQL, c2, true);
    c1.createStatement().executeUpdate("create table table1 (foo integer not null);");
    c2.createStatement().executeUpdate("create table table1 (bar integer not null);");
    // The same foo/bar difference as in the previous test, but in a table without the cru_ prefix.
    // In this mode it must be ignored, so the result is equal.
    assertTrue(dbCompare.areEqual());
  }


  @Test
  public void testSameTable() throws Exception {
    LOGGER.info("TEST - database 1 table the same");
    c1.createStatement().executeUpdate(
            "create table table1 ("
                    + "ID integer not null, "
                    + "time_stamp timestamp, "
                    + "reviewId integer, "
                    + "newState varchar(255), "
                    + "primary key (ID)"
                    + ");");
    c2.createStatement().executeUpdate(
            "create table table1 ("
                    + "ID integer not null, "
                    + "time_stamp timestamp, "
                    + "reviewId integer, "
                    + "newState varchar(255), "
                    + "primary key (ID)"
                    + ");");
    // Baseline case: identical table, columns, nullability and primary key give equal.
    assertTrue(dbCompare.areEqual());
  }


  @Test
  public void testExtraTable() throws Exception {
    LOGGER.info("TEST - extra table");
    c1.createStatement().executeUpdate(
            "create table table1 ("
                    + "ID integer not null, "
                    + "time_stamp timestamp, "
                    + "reviewId integer, "
                    + "newState varchar(255), "
                    + "primary key (ID)"
                    + ");");
    c2.createStatement().executeUpdate(
            "create table table1 ("
                    + "ID integer not null, "
                    + "time_stamp timestamp, "
                    + "reviewId integer, "
                    + "newState varchar(255), "
                    + "primary key (ID)"
                    + ");");
    // table2 exists only in c1, so a table present on one side only must make the result unequal.
    c1.createStatement().executeUpdate(
            "create table table2 ("
                    + "ID integer not null, "
                    + "time_stamp timestamp, "
                    + "reviewId integer, "
                    + "primary key (ID)"
                    + ");");
    assertFalse(dbCompare.areEqual());
  }

  @Test
  public void testMissingColumn() throws Exception {
    LOGGER.info("TEST - missing column");
    c2.createStatement().executeUpdate(
            "create table table1 ("
                    + "ID integer not null, "
                    + "time_stamp timestamp, "
                    + "reviewId integer, "
                    + "newState varchar(255), "
                    + "primary key (ID)"
                    + ");");
    // c1's table1 lacks the newState column that c2 has, so a column missing from the first side
    // must be detected.
    c1.createStatement().executeUpdate(
            "create table table1 ("
                    + "ID integer not null, "
                    + "time_stamp timestamp, "
                    + "reviewId integer, "
                    + "primary key (ID)"
                    + ");");
    assertFalse(dbCompare.areEqual());
  }

  @Test
  public void testExtraColumn() throws Exception {
    LOGGER.info("TEST - extra column");
    c2.createStatement().executeUpdate(
            "create table table1 ("
                    + "ID integer not null, "
                    + "time_stamp timestamp, "
                    + "reviewId integer, "
                    + "newState varchar(255), "
                    + "primary key (ID)"
                    + ");");
    // The reverse of the missing-column case: c1 has an oldState column that c2 lacks.
    c1.createStatement().executeUpdate(
            "create table table1 ("
                    + "ID integer not null, "
                    + "time_stamp timestamp, "
                    + "reviewId integer, "
                    + "newState varchar(255), "
                    + "oldState varchar(255), "
                    + "primary key (ID)"
                    + ");");
    assertFalse(dbCompare.areEqual());
  }

  @Test
  public void testExtraNullConstraint() throws Exception {
    LOGGER.info("TEST - extra not null constraint");
    c2.createStatement().executeUpdate(
            "create table table1 ("
                    + "ID integer not null, "
                    + "time_stamp timestamp, "
                    + "reviewId integer, "
                    + "newState varchar(255), "
                    + "primary key (ID)"
                    + ");");
    // The only difference is not null on reviewId, so nullability alone must make the result
    // unequal.
    c1.createStatement().executeUpdate(
            "create table table1 ("
                    + "ID integer not null, "
                    + "time_stamp timestamp, "
                    + "reviewId integer not null, "
                    + "newState varchar(255), "
                    + "primary key (ID)"
                    + ");");
    assertFalse(dbCompare.areEqual());
  }


  @Test
  public void testChangedType() throws Exception {
    LOGGER.info("TEST - changed type on timestamp");
    c2.createStatement().executeUpdate(
            "create table table1 ("
                    + "ID integer not null, "
                    + "time_stamp timestamp, "
                    + "reviewId integer, "
                    + "newState varchar(255), "
                    + "primary key (ID)"
                    + ");");
    // time_stamp is integer here but timestamp in c2. The column names match, so only the type
    // comparison can catch this.
    c1.createStatement().executeUpdate(
            "create table table1 ("
                    + "ID integer not null, "
                    + "time_stamp integer, "
                    + "reviewId integer, "
                    + "newState varchar(255), "
                    + "primary key (ID)"
                    + ");");
    assertFalse(dbCompare.areEqual());
  }

  @Test
  public void testDifferentPK() throws Exception {
    LOGGER.info("TEST - different primary key (note primary key is automatically not null)");
    c2.createStatement().executeUpdate(
            "create table table1 ("
                    + "ID integer not null, "
                    + "time_stamp timestamp, "
                    + "reviewId integer, "
                    + "newState varchar(255), "
                    + "primary key (ID)"
                    + ");");
    // The key moves to reviewId. A primary key column is implicitly not null, so this side differs
    // in both the key and reviewId's nullability.
    c1.createStatement().executeUpdate(
            "create table table1 ("
                    + "ID integer not null, "
                    + "time_stamp timestamp, "
                    + "reviewId integer, "
                    + "newState varchar(255), "
                    + "primary key (reviewId)"
                    + ");");
    assertFalse(dbCompare.areEqual());
  }

  @Test
  public void testDifferentUC() throws Exception {
    LOGGER.info("TEST - different unique constraint");
    c1.createStatement().executeUpdate(
            "create table table1 ("
                    + "ID integer not null, "
                    + "payload integer, "
                    + "primary key (ID)"
                    + ");");
    // Only c2 declares the named unique constraint on payload. Column definitions and primary key
    // otherwise match.
    c2.createStatement().executeUpdate(
            "create table table1 ("
                    + "ID integer not null, "
                    + "payload integer, "
                    + "CONSTRAINT constraint2 UNIQUE(payload), "
                    + "primary key (ID)"
                    + ");");
    assertFalse(dbCompare.areEqual());
  }

  @Test
  public void testSameFK() throws Exception {
    LOGGER.info("TEST - same foreign key");
    c1.createStatement().executeUpdate(
            ""
                    + "create table table1 ("
                    + "ID integer not null, "
                    + "myFKID integer, "
                    + "primary key (ID)"
                    + ");");
    // table2 must exist before the foreign key referencing it can be added, so the constraint
    // comes in a separate ALTER afterwards.
    c1.createStatement().executeUpdate(
            "create table table2 ("
                    + "ID integer not null, "
                    + "payload integer, "
                    + "CONSTRAINT constraint2 UNIQUE(payload), "
                    + "primary key (ID)"
                    + ");");
    // The foreign key has the same name, column and target on both sides, so together with
    // identical tables the expected result is equal.
    c1.createStatement().executeUpdate(
            "alter table table1 ADD CONSTRAINT constraint1 FOREIGN KEY(myFKID) REFERENCES table2(ID)");
    c2.createStatement().executeUpdate(
            ""
                    + "create table table1 ("
                    + "ID integer not null, "
                    + "myFKID integer, "
                    + "primary key (ID)"
                    + ");");
    c2.createStatement().executeUpdate(
            "create table table2 ("
                    + "ID integer not null, "
                    + "payload integer, "
                    + "CONSTRAINT constraint2 UNIQUE(payload), "
                    + "primary key (ID)"
                    + ");");
    c2.createStatement().executeUpdate(
            "alter table table1 ADD CONSTRAINT constraint1 FOREIGN KEY(myFKID) REFERENCES table2(ID)");
    assertTrue(dbCompare.areEqual());
  }

  @Test
  public void testLostFK() throws Exception {
    LOGGER.info("TEST - lost foreign key");
    c1.createStatement().executeUpdate(
        ""
                + "create table table1 ("
                + "ID integer not null, "
                + "myFKID integer, "
                + "primary key (ID)"
                + ");");
    c1.createStatement().executeUpdate(
        "create table table2 ("
                + "ID integer not null, "
                + "payload integer, "
                + "CONSTRAINT constraint2 UNIQUE(payload), "
                + "primary key (ID)"
                + ");");

    // c1 got no ALTER for a foreign key, so only c2 carries constraint1.
    c2.createStatement().executeUpdate(
        ""
                + "create table table1 ("
                + "ID integer not null, "
                + "myFKID integer, "
                + "primary key (ID)"
                + ");");
    c2.createStatement().executeUpdate(
        "create table table2 ("
                + "ID integer not null, "
                + "payload integer, "
                + "CONSTRAINT constraint2 UNIQUE(payload), "
                + "primary key (ID)"
                + ");");
    c2.createStatement().executeUpdate(
            "alter table table1 ADD CONSTRAINT constraint1 FOREIGN KEY(myFKID) REFERENCES table2(ID)");
    assertFalse(dbCompare.areEqual());
  }

  @Test
  public void testDiffFK() throws Exception {
    LOGGER.info("TEST - different foreign key");
    c1.createStatement().executeUpdate(
            ""
                    + "create table table1 ("
                    + "ID integer not null, "
                    + "myFKID integer, "
                    + "primary key (ID)"
                    + ");");
    c1.createStatement().executeUpdate(
            "create table table2 ("
                    + "ID integer not null, "
                    + "payload integer, "
                    + "CONSTRAINT constraint2 UNIQUE(payload), "
                    + "primary key (ID)"
                    + ");");
    // The foreign key names match, but this one targets table2(payload) while c2's targets
    // table2(ID). payload can be a target because its unique constraint makes it a valid
    // referenced key.
    c1.createStatement().executeUpdate(
            "alter table table1 ADD CONSTRAINT constraint1 FOREIGN KEY(myFKID) REFERENCES table2(payload)");
    c2.createStatement().executeUpdate(
            ""
                    + "create table table1 ("
                    + "ID integer not null, "
                    + "myFKID integer, "
                    + "primary key (ID)"
                    + ");");
    c2.createStatement().executeUpdate(
            "create table table2 ("
                    + "ID integer not null, "
                    + "payload integer, "
                    + "CONSTRAINT constraint2 UNIQUE(payload), "
                    + "primary key (ID)"
                    + ");");
    c2.createStatement().executeUpdate(
            "alter table table1 ADD CONSTRAINT constraint1 FOREIGN KEY(myFKID) REFERENCES table2(ID)");
    assertFalse(dbCompare.areEqual());
  }

  @Test
  public void testExtraIndex() throws Exception {
    LOGGER.info("TEST - added index");
    c1.createStatement().executeUpdate(
            ""
                    + "create table table1 ("
                    + "ID integer not null, "
                    + "myFKID integer, "
                    + "primary key (ID)"
                    + ");");

    c2.createStatement().executeUpdate(
            ""
                    + "create table table1 ("
                    + "ID integer not null, "
                    + "myFKID integer, "
                    + "primary key (ID)"
                    + ");");

    // The index is created only on c1, so an extra index on an otherwise identical table must make
    // the result unequal.
    c1.createStatement().executeUpdate("create index FK_IDX ON table1(myFKID)");

    assertFalse(dbCompare.areEqual());
  }

  @Test
  public void testTwoInxOnColumn() throws Exception {
    LOGGER.info("TEST - same name index column name");
    c1.createStatement().executeUpdate(
            ""
                    + "create table table1 ("
                    + "ID integer not null, "
                    + "myFKID integer, "
                    + "primary key (ID)"
                    + ");");

    c2.createStatement().executeUpdate(
            ""
                    + "create table table1 ("
                    + "ID integer not null, "
                    + "myFKID integer, "
                    + "primary key (ID)"
                    + ");");

    // Both sides get the same named index on myFKID. The foreign key added later on the same
    // column can give it a second, engine-created index, so the comparison must pair indexes
    // correctly when a column has two.
    c1.createStatement().executeUpdate("create index FK_IDX ON table1(myFKID)");
    c2.createStatement().executeUpdate("create index FK_IDX ON table1(myFKID)");


    c1.createStatement().executeUpdate(
            ""
                    + "create table table2 ("
                    + "ID integer not null, "
                    + "payload integer, "
                    + "CONSTRAINT constraint2 UNIQUE(payload), "
                    + "primary key (ID)"
                    + ");");
    c2.createStatement().executeUpdate(
            ""
                    + "create table table2 ("
                    + "ID integer not null, "
                    + "payload integer, "
                    + "CONSTRAINT constraint2 UNIQUE(payload), "
                    + "primary key (ID)"
                    + ");");
    // The same constraint name and target on both sides, unlike the different-foreign-key case, so
    // everything matches.
    c1.createStatement().executeUpdate(
            "alter table table1 ADD CONSTRAINT constraint1 FOREIGN KEY(myFKID) REFERENCES table2(payload)");

    c2.createStatement().executeUpdate(
            "alter table table1 ADD CONSTRAINT constraint1 FOREIGN KEY(myFKID) REFERENCES table2(payload)");

    assertTrue(dbCompare.areEqual());
  }

  @Test
  public void testOrdinalPosition() throws Exception {
    LOGGER.info("TEST - ordinal position");
    c1.createStatement().executeUpdate(
            ""
                    + "create table table1 ("
                    + "ID integer not null, "
                    + "primary key (ID)"
                    + ");");

    c2.createStatement().executeUpdate(
            ""
                    + "create table table1 ("
                    + "ID integer not null, "
                    + "primary key (ID)"
                    + ");");

    // c1 ends with columns ID, col2, col3 at positions 1, 2, 3.
    c1.createStatement().executeUpdate("alter table table1 ADD column col2 integer");
    c1.createStatement().executeUpdate("alter table table1 ADD column col3 integer");

    // c2 adds the columns in the opposite order, giving ID, col3, col2, so col2 sits at position 3
    // here but at 2 in c1.
    c2.createStatement().executeUpdate("alter table table1 ADD column col3 integer");
    c2.createStatement().executeUpdate("alter table table1 ADD column col2 integer");

    // The no-argument areEqual treats ordinal position as significant, so swapped column order
    // alone gives unequal.
    assertFalse(dbCompare.areEqual());
  }

  @Test
  public void testNoOrdinalPosition() throws Exception {
    LOGGER.info("TEST - ordinal position");
    c1.createStatement().executeUpdate(
            ""
                    + "create table table1 ("
                    + "ID integer not null, "
                    + "primary key (ID)"
                    + ");");

    c2.createStatement().executeUpdate(
            ""
                    + "create table table1 ("
                    + "ID integer not null, "
                    + "primary key (ID)"
                    + ");");

    c1.createStatement().executeUpdate("alter table table1 ADD column col2 integer");
    c1.createStatement().executeUpdate("alter table table1 ADD column col3 integer");

    c2.createStatement().executeUpdate("alter table table1 ADD column col3 integer");
    c2.createStatement().executeUpdate("alter table table1 ADD column col2 integer");

    // The same swapped-column setup, but with true passed to areEqual the comparison is expected
    // to disregard column order and report equal.
    assertTrue(dbCompare.areEqual(true));
  }

  @Test
  public void testNormalisationOfOrdinalPositions() throws Exception {
    List<ColumnData> columnDataList = new ArrayList<ColumnData>();
    // Ordinals 5, 3, 1 are descending and have gaps, so normalisation must both close gaps and
    // bring the positions into list order.
    for (int ordinal : new int[] { 5, 3, 1 }) {
      columnDataList.add(mockColumnData(ordinal));
    }
    // The PostgreSQL type is passed, and no connection or database is involved. The call works
    // only on the row maps of the given list.
    DbComparator.normaliseColumnData(columnDataList, DBType.POSTGRESQL);
    // Whatever order the list is left in, index i must hold ordinal_position i+1. For example, the
    // three entries must read 1, 2, 3 from first to last.
    for (int cdIdx=0; cdIdx<columnDataList.size(); cdIdx++) {
      // The boxed Integer makes assertEquals compare objects, matching the Integer value held in
      // the row map.
      assertEquals("cdIdx=" + cdIdx, (Integer)(1 + cdIdx), columnDataList.get(cdIdx).getRow().get("ordinal_position"));
    }
  }

  /**
   * Mock whose getRow always hands back the same mutable HashMap. Any value normaliseColumnData
   * writes into that map is therefore seen by the later getRow calls in the assertions.
   */
  private ColumnData mockColumnData(int ordinal) {
    ColumnData cd = Mockito.mock(ColumnData.class);
    HashMap row = new HashMap();
    row.put("ordinal_position", ordinal);
    Mockito.when(cd.getRow()).thenReturn(row);
    return cd;
  }
}
