/*
 * Declares the numeric ids of the entity classes and attributes that make up one shared _Schema.
 * They are grouped as history records (10-31), revision records and their index entities
 * (100-254), indexing properties (300) and directory bucket data (500-611). Nested interfaces list
 * the per-record attribute ids of revision and directory info records, plus the SimpleIndex
 * pairings that link a revision attribute to its index entity. Every constant is implicitly public
 * static final, so each is created once when the interface is initialized.
 */
package com.evbevex.fisheye.rep.impl;

import com.evbevex.fisheye.infinitydb.SimpleIndex;
import com.evbevex.obfuscate.idbk4ui8v._Attribute;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;
import com.evbevex.obfuscate.idbk4ui8v._Schema;

public interface CommonSchema {

    // Number of Lucene indexes
    public static final int NUM_LUCENE_INDEXES = 2;

    /**
     * Must stay above every entity class and attribute: interface fields initialize in textual
     * order, and the constructors below would receive null if SCHEMA came later.
     */
    _Schema SCHEMA = new _Schema(_Cu.alloc());

    // the history records
    _EntityClass E_COMMENTS = new _EntityClass(10, SCHEMA);
    /**
     * The directory and path builders in CommonQuery3Helper look paths up through this entity
     * before reading a *_TO_REVID index.
     */
    _EntityClass E_PATHS = new _EntityClass(11, SCHEMA);
    _EntityClass E_TAGS = new _EntityClass(13, SCHEMA);
    _EntityClass E_PROPKEYS = new _EntityClass(14, SCHEMA);
    _EntityClass E_LCFILENAMES = new _EntityClass(15, SCHEMA);

    _EntityClass E_DIFFHUNKS = new _EntityClass(30, SCHEMA);
    _EntityClass E_BLAMEDONE = new _EntityClass(31, SCHEMA);

    // revision indexes
    _EntityClass E_REVINFO = new _EntityClass(100, SCHEMA);
    /**
     * Entities named *_TO_REVID are the targets of index lookups. For instance, I_DATE in
     * RevInfoIndexes pairs RevInfo.A_DATE with E_DATE_TO_REVID.
     */
    _EntityClass E_PATH_ID_TO_REVID = new _EntityClass(101, SCHEMA);
    _EntityClass E_AUTHOR_TO_REVID = new _EntityClass(102, SCHEMA);
    _EntityClass E_DATE_TO_REVID = new _EntityClass(103, SCHEMA);
    _EntityClass E_COMMENT_ID_TO_REVID = new _EntityClass(104, SCHEMA);
    _EntityClass E_MOD_ON_BRANCH_TO_REVID = new _EntityClass(105, SCHEMA);
    _EntityClass E_REVKEY_TO_REVID = new _EntityClass(106, SCHEMA);
    _EntityClass E_ANCESTORLINK_TO_REVID = new _EntityClass(107, SCHEMA);
    _EntityClass E_DATE_END_TO_REVID = new _EntityClass(108, SCHEMA);
    _EntityClass E_LCFILENAMEID_TO_REVID = new _EntityClass(109, SCHEMA);

    _EntityClass E_ISADDED_TO_REVID = new _EntityClass(110, SCHEMA);
    /**
     * findDeletedRevisionsQuery3 and findTrunkLikeRevisionQuery query these two entities with a
     * non-string term.
     */
    _EntityClass E_ISDELETED_TO_REVID = new _EntityClass(111, SCHEMA);
    _EntityClass E_ISTRUNKLIKE_TO_REVID = new _EntityClass(112, SCHEMA);

    _EntityClass E_PARENTPATHS_TO_REVID = new _EntityClass(120, SCHEMA);
    _EntityClass E_FULLDIR_TO_REVID = new _EntityClass(121, SCHEMA);

    _EntityClass E_TAG_TO_REVID = new _EntityClass(130, SCHEMA);

    _EntityClass E_HEAD_IN_ANY_BRANCH_REVIDS = new _EntityClass(139, SCHEMA);
    _EntityClass E_HEAD_IN_BRANCH_TO_REVID = new _EntityClass(140, SCHEMA);
    _EntityClass E_BRANCH_WITH_ADDS_TO_REVID = new _EntityClass(141, SCHEMA);
    _EntityClass E_BRANCH_WITH_DELETES_TO_REVID = new _EntityClass(142, SCHEMA);
    _EntityClass E_UNMOD_ON_BRANCH_TO_REVID = new _EntityClass(143, SCHEMA);
    _EntityClass E_BP_ON_BRANCH_TO_REVID = new _EntityClass(144, SCHEMA);
    _EntityClass E_CSID_TO_REVID = new _EntityClass(145, SCHEMA);

    _EntityClass E_PARENTPATHS_TO_PATHID = new _EntityClass(200, SCHEMA);

    _EntityClass E_REVIEW_TO_REVID = new _EntityClass(251, SCHEMA);
    _EntityClass E_OPENREVIEW_REVIDS = new _EntityClass(252, SCHEMA);
    _EntityClass E_CLOSEDREVIEW_REVIDS = new _EntityClass(253, SCHEMA);
    _EntityClass E_DRAFTREVIEW_REVIDS = new _EntityClass(254, SCHEMA);

    // misc
    _EntityClass E_INDEXING_PROPS = new _EntityClass(300, SCHEMA);

    // buckets
    _EntityClass E_DIRINFO = new _EntityClass(500, SCHEMA);
    // subclasses start at this ID:
    long SUBCLASS_ENTITY_START = 1000;

    /**
     * All bucket entity ids stay below SUBCLASS_ENTITY_START, which is 1000.
     */
    _EntityClass E_BUCKETDATA_INFO = new _EntityClass(600, SCHEMA);
    _EntityClass E_DIR = new _EntityClass(601, SCHEMA);
    _EntityClass E_BUCKET_DATA_NEW = new _EntityClass(606, SCHEMA);

    // misc attributes used in buckets
    _Attribute A_DATA_ID = new _Attribute(600, SCHEMA);
    _Attribute A_CACHE_ID = new _Attribute(601, SCHEMA);
    _Attribute A_SUBDIR_IDS = new _Attribute(602, SCHEMA);
    _Attribute A_NEXT_ID_DIR = new _Attribute(603, SCHEMA);
    _Attribute A_NEXT_ID_BUCKETDATA = new _Attribute(604, SCHEMA);
    _Attribute A_DATA = new _Attribute(605, SCHEMA);
    _Attribute A_CACHE = new _Attribute(606, SCHEMA);
    _Attribute A_BUCKET_DB_VERSION = new _Attribute(608, SCHEMA);
    _Attribute A_BUCKET_TIMEZONE = new _Attribute(609, SCHEMA);
    _Attribute A_MIN_REVID_AUTHOR_DONE = new _Attribute(610, SCHEMA);
    _Attribute A_AUTHOR_BLAME_DONE_FORWARD = new _Attribute(611, SCHEMA);

    /**
     * Attributes of one revision record. Unlike the schema-level attributes above, they are built
     * from a number alone with no SCHEMA. The trailing comments give each stored type, and the ids
     * leave gaps at 14-19, 25-29 and 33-34.
     */
    public interface RevInfo {
        // record attribute IDs
        _EntityClass ENTITY = E_REVINFO;

        _Attribute A_REVKEY = new _Attribute(1);                // string
        _Attribute A_FULLDIR = new _Attribute(2);               // string
        _Attribute A_ANCESTOR_LINK = new _Attribute(3);         // string
        _Attribute A_AUTHOR = new _Attribute(4);                // string
        _Attribute A_DATE = new _Attribute(5);                  // date
        _Attribute A_DATE_END = new _Attribute(6);              // date
        _Attribute A_COMMENT_ID = new _Attribute(7);            // long
        _Attribute A_BRANCH = new _Attribute(8);                // long
        _Attribute A_LINEDATA = new _Attribute(9);              // blob
        _Attribute A_ISTRUNKLIKE = new _Attribute(10);          // bool
        _Attribute A_FILETYPE = new _Attribute(11);             // int
        _Attribute A_PREDECESSOR = new _Attribute(12);          // int
        _Attribute A_SUCCESSOR = new _Attribute(13);            // int

        _Attribute A_ISBINARY = new _Attribute(20);             // bool
        _Attribute A_ISADDED = new _Attribute(21);              // bool
        _Attribute A_ISDELETED = new _Attribute(22);            // bool
        _Attribute A_ISMOVED = new _Attribute(23);              // bool
        _Attribute A_ISCOPIED = new _Attribute(24);             // bool

        /**
         * Bracketed types such as [long...] hold a list of values in a single attribute.
         */
        _Attribute A_TAGS = new _Attribute(30);                 // [long...]
        _Attribute A_BRANCH_POINTS = new _Attribute(31);        // [long...]
        _Attribute A_BRANCH_POINT_EXTENT = new _Attribute(32);  // long

        _Attribute A_CSID = new _Attribute(35);                 // long

        _Attribute A_ISMODIFY = new _Attribute(36);             // bool

        _Attribute A_PATHID = new _Attribute(37);               // long (path ID)
        _Attribute A_REVIEWIDS = new _Attribute(38);              // [long ...]
    }

    /**
     * Each SimpleIndex pairs the revision entity, one of its attributes and the entity holding
     * that attribute's index. Only these six attributes get one in this file.
     */
    public interface RevInfoIndexes {
        // indexes:
        SimpleIndex I_DATE = new SimpleIndex(RevInfo.ENTITY, RevInfo.A_DATE, E_DATE_TO_REVID);
        SimpleIndex I_DATE_END = new SimpleIndex(RevInfo.ENTITY, RevInfo.A_DATE_END, E_DATE_END_TO_REVID);
        SimpleIndex I_COMMENT = new SimpleIndex(RevInfo.ENTITY, RevInfo.A_COMMENT_ID, E_COMMENT_ID_TO_REVID);
        SimpleIndex I_REVKEY = new SimpleIndex(RevInfo.ENTITY, RevInfo.A_REVKEY, E_REVKEY_TO_REVID);
        SimpleIndex I_ANCESTORLINK = new SimpleIndex(RevInfo.ENTITY, RevInfo.A_ANCESTOR_LINK, E_ANCESTORLINK_TO_REVID);
        SimpleIndex I_CSID = new SimpleIndex(RevInfo.ENTITY, RevInfo.A_CSID, E_CSID_TO_REVID);
    }

    /**
     * Attributes of a directory record, with ids 4 to 6. SUBCLASS_ATTR_START is 1000, well above
     * all three ids.
     */
    public interface DirInfo {
        _EntityClass ENTITY = E_DIRINFO;

        _Attribute A_SUBTREE_DATERANGE = new _Attribute(4);     // [date, date]
        _Attribute A_CHILD_FILES = new _Attribute(5);           // string
        _Attribute A_CHILD_DIRS = new _Attribute(6);            // string

        long SUBCLASS_ATTR_START = 1000;
    }

}
