/*
 * Shared constants naming the schema entries used by the Subversion store, each an _EntityClass
 * built from a fixed numeric code. The two groups use separate code ranges, so no two constants
 * share a code.
 */
package com.evbevex.fisheye.svn.db;

import com.evbevex.obfuscate.idbk4ui8v._EntityClass;

/**
 * SVN schema deets
 */
public class SvnSchema {

    /**
     * Constants whose names start with I_ take consecutive codes 1000 through 1009.
     */
    public static final _EntityClass I_PATHID_CHANGESETID = new _EntityClass(1000);
    public static final _EntityClass I_LOGICALPATHID_CSID_REVID = new _EntityClass(1001);
    public static final _EntityClass I_CHANGESETID_REVID = new _EntityClass(1002);
    public static final _EntityClass I_LOGICALPATHID_REVID = new _EntityClass(1003);
    public static final _EntityClass I_LOGICALDIR_FILETYPE_REVID = new _EntityClass(1004);
    public static final _EntityClass I_LOGICALPARENTPATHS_TO_REVID = new _EntityClass(1005);
    public static final _EntityClass I_REVID_TO_PATHID = new _EntityClass(1006);
    public static final _EntityClass I_LOGICALDIRID_REVID = new _EntityClass(1007);
    public static final _EntityClass I_TAGPATHID_CHANGESETID = new _EntityClass(1008);
    public static final _EntityClass I_TAGGEDPATHID_TAGGEDCHANGESET_TAGGINGCHANGESET = new _EntityClass(1009);

    /**
     * Constants whose names start with E_ take consecutive codes 1100 through 1106, separate from
     * the I_ range.
     */
    public static final _EntityClass E_SVN_REVISION = new _EntityClass(1100);
    public static final _EntityClass E_PROP_KEYS = new _EntityClass(1101);
    public static final _EntityClass E_PROP_VALUES = new _EntityClass(1102);
    public static final _EntityClass E_PROPERTIES = new _EntityClass(1103);
    public static final _EntityClass E_LOGICAL_PATHS = new _EntityClass(1104);
    public static final _EntityClass E_TAG_PATHS = new _EntityClass(1105);
    public static final _EntityClass E_REV_PROPERTIES = new _EntityClass(1106);
}
