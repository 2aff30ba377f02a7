package com.evbevex.fisheye.cvsrep.cache.infdb;

import com.evbevex.fisheye.rep.impl.CommonSchema;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;

/**
 * The entity classes a CVS repository's cache keeps beside the common ones. The numbers are stored
 * keys, taken from SUBCLASS_ENTITY_START on.
 */
public interface EAV extends CommonSchema {
    _EntityClass E_ISCSMARKER_TO_REVID = new _EntityClass(1000, SCHEMA);
    _EntityClass E_CSTODO_TO_REVID = new _EntityClass(1001, SCHEMA);
    _EntityClass DIR_INFO_EXTRA = new _EntityClass(1002, SCHEMA);
    _EntityClass FILE_INFO = new _EntityClass(1003, SCHEMA);
    _EntityClass CHANGESET_ID_DB = new _EntityClass(1004, SCHEMA);
    _EntityClass PROP_STORE = new _EntityClass(1005, SCHEMA);
}
