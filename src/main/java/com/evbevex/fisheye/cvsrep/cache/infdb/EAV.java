package com.evbevex.fisheye.cvsrep.cache.infdb;

import com.evbevex.fisheye.rep.impl.CommonSchema;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;
import com.evbevex.obfuscate.idbk4ui8v._Schema;

/**
 * The CVS cache's own entity classes, beside the common ones of CommonSchema in the same database.
 * The numbers are part of the stored format.
 */
public class EAV {
    /**
     * The same schema object as CommonSchema, so these classes live in the same database as the
     * common ones.
     */
    public static final _Schema SCHEMA = CommonSchema.SCHEMA;

    // indices
    public static final _EntityClass E_CSID_TO_REVID = new _EntityClass(1000, SCHEMA);
    public static final _EntityClass E_ISCSMARKER_TO_REVID = new _EntityClass(1001, SCHEMA);
    public static final _EntityClass E_CSTODO_TO_REVID = new _EntityClass(1002, SCHEMA);

    // entities
    public static final _EntityClass CHANGESET_ID_DB = new _EntityClass(1100, SCHEMA);
    /**
     * Index classes take numbers from 1000 and entity classes from 1100. A new class needs a
     * number not used here, and existing numbers must stay as they are to keep matching stored
     * data.
     */
    public static final _EntityClass PROP_STORE = new _EntityClass(1101, SCHEMA);
    public static final _EntityClass DIR_INFO_EXTRA = new _EntityClass(1102, SCHEMA);
    public static final _EntityClass FILE_INFO = new _EntityClass(1103, SCHEMA);
}
