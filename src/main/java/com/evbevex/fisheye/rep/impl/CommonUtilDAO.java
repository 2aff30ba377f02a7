/*
 * Reads and writes named long properties in the E_INDEXING_PROPS entity, passing each key with
 * stringTables.propKeyDB to the InfinityDbHandle, so all three methods share one key table.
 */
package com.evbevex.fisheye.rep.impl;

import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.rep.DbException;

public class CommonUtilDAO {
    private final InfinityDbHandle dbh;
    private final CommonStringTables stringTables;

    public CommonUtilDAO(InfinityDbHandle dbh, CommonStringTables stringTables) {
        this.dbh = dbh;
        this.stringTables = stringTables;
    }

    public void setLongProperty(String key, long value) throws DbException {
        dbh.setLongProperty(CommonSchema.E_INDEXING_PROPS, stringTables.propKeyDB, key, value);
    }

    public long getLongProperty(String key, long defaultValue) throws DbException {
        return dbh.getLongProperty(CommonSchema.E_INDEXING_PROPS, stringTables.propKeyDB, key, defaultValue);
    }

    /**
     * Checks only for a long-valued property, the same kind that setLongProperty stores.
     */
    public boolean hasProperty(String key) throws DbException {
        return dbh.hasLongProperty(CommonSchema.E_INDEXING_PROPS, stringTables.propKeyDB, key);
    }
}
