package com.evbevex.crucible.hibernate;

// -----
// entity
// -----

public class DbVersion {
    // Change this constant if modifying the schema in any way
    public static final int DATABASE_VERSION = 22;
    /**
     * Primary key of the single version row; Config writes and reads the row with this id.
     */
    public static final int DATABASE_VERSION_ID = 1;

    /**
     * Instances always report the compiled-in constants, so saving one records the current schema
     * version.
     */
    public DbVersion() {
    }


    // -----
    // getters, setters etc
    // -----

    public Integer getId() {
        return DATABASE_VERSION_ID;
    }

    // needed by hibernate
    private void setId(Integer id) {
    }


    /**
     * Bump DATABASE_VERSION only together with an upgrade script that raises the stored version to
     * it.
     */
    public Integer getVersion() {
        return DATABASE_VERSION;
    }

    // needed by hibernate
    private void setVersion(Integer version) {
    }
}
