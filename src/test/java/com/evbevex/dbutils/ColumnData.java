/*
 * Holds one row of column metadata read from a ResultSet, kept in the inherited row map, and
 * compares two columns key by key while skipping ordinal_position.
 */
package com.evbevex.dbutils;

import com.evbevex.dbutils.comparison.StringCompareSet;

import java.sql.ResultSet;
import java.util.HashMap;

/**
 * Data for a single column of a database table.
 */
public class ColumnData extends BaseData {

  public static final String ORDINAL_COLUMN_NAME = "ordinal_position";

  public ColumnData(ResultSet rs, StringCompareSet ignoreColumns) throws Exception {
    super(rs, ignoreColumns);
  }

  public String toString() {
    return "table " + row.get("table_name") + " column " + getColumnName();
  }

  public String getColumnName() {
    return (String) row.get("column_name");
  }

  public boolean sameSansPos(ColumnData cd) {
    HashMap compRow = cd.getRow();
    for (String key : row.keySet()) {
      if (!key.equals(ORDINAL_COLUMN_NAME)) {
        if (compRow.containsKey(key)) {
          Object o = compRow.get(key);
          // A null value in the other row matches anything, and keys found only in the other row
          // are never checked.
          if (o != null && !o.equals(row.get(key))) return false;
        } else {
          return false;
        }
      }
    }
    return true;
  }
}
