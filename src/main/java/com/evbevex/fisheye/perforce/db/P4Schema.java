/*
 * Numeric entity classes that tag each kind of stored row: indices in the 1000s, entities in the
 * 1100s and long properties in the 1200s. Stored data is keyed by these numbers, so each must stay
 * distinct from the others and unchanged once data exists.
 */
package com.evbevex.fisheye.perforce.db;

import com.evbevex.obfuscate.idbk4ui8v._EntityClass;

public class P4Schema {
    // indices
    public static final _EntityClass I_CHANGESETID_REVID = new _EntityClass(1000);
    public static final _EntityClass I_PATHID_CHANGESETID = new _EntityClass(1001);
    /**
     * Key layout: pathId, per-file revision, revid.
     */
    public static final _EntityClass I_PATHID_FILEREV_REVID = new _EntityClass(1002);
    public static final _EntityClass I_REVID_TO_PATHID = new _EntityClass(1003);
    /**
     * Written as a pair with I_JOBID_TO_REVID, one row in each direction per fix.
     */
    public static final _EntityClass I_REVID_TO_JOBID = new _EntityClass(1004);
    public static final _EntityClass I_JOBID_TO_REVID = new _EntityClass(1005);

    // entities
    public static final _EntityClass E_TAG_TIME = new _EntityClass(1100);
    public static final _EntityClass E_NAMES = new _EntityClass(1101);
    public static final _EntityClass E_JOBS = new _EntityClass(1102);
    public static final _EntityClass E_JOB_FIELDS = new _EntityClass(1103);
    public static final _EntityClass E_JOB_STRINGS = new _EntityClass(1104);

    // properties
    public static final _EntityClass A_FILESIZE = new _EntityClass(1200);
    public static final _EntityClass A_FILEREV= new _EntityClass(1201);
    public static final _EntityClass A_UNICODE= new _EntityClass(1202);
    public static final _EntityClass A_P4FILETYPE= new _EntityClass(1203);


}
