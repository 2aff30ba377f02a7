package com.evbevex.fisheye.config;

import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;
import com.evbevex.obfuscate.idbk4ui8v._Schema;

import java.io.File;
import java.io.IOException;

/**
 * The entity classes of var/data/data0.bin: users, groups, persistent logins, watches, their indexes and
 * the counters. The numbers are part of the stored format.
 */
public class DB0EAV {
    public static final _Schema SCHEMA = new _Schema(_Cu.alloc());

    /**
     * Entities take 1 to 5 and indexes start at 100. A new class needs an unused number, since
     * stored data is keyed by these numbers.
     */
    public static final _EntityClass
            CONSTANTS = new _EntityClass(1, SCHEMA),
            FEUSER = new _EntityClass(2, SCHEMA),
            FEGROUP = new _EntityClass(3, SCHEMA),
            PERSISTENT_LOGIN = new _EntityClass(4, SCHEMA),
            WATCH = new _EntityClass(5, SCHEMA),
            INDEX_EMAIL_TO_FEUSER = new _EntityClass(100, SCHEMA),
            INDEX_USER_TO_WATCH = new _EntityClass(101, SCHEMA),
            INDEX_REP_TO_WATCH = new _EntityClass(102, SCHEMA);

    /** Opens the database file, creating it when missing. */
    public static InfinityDbHandle open(File file) throws IOException {
        // The handle is already open when returned, and closing it is up to the caller.
        InfinityDbHandle handle = new InfinityDbHandle(file);
        handle.open();
        return handle;
    }
}
