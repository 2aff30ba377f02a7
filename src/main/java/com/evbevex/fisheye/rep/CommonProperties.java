package com.evbevex.fisheye.rep;

/**
 * Common properties that can be stored in the report cache
 */
public class CommonProperties {
    // Keeps track of which phase of indexing we're currently in:
    //    IndexingState.PROCESSING_REVISIONS - processing revisions right now
    //    Anything else - which global is being processed (IndexingState.INDEXING_METADATA, etc)
    public static final String P_INDEXING_PHASE = "IndexingPhase";

    /**
     * set to "true" after the slurp is complete
     */
    public static final String P_PHASE1_SLURP = "Phase1Slurp";
    /**
     * set to "true" after the slurp is complete
     */
    public static final String P_PHASE2_SLURP = "Phase2Slurp";
    /**
     * set to "true" after initial indexing is complete
     */
    public static final String P_INITIAL_DONE = "InitialIndex";
    /**
     * Property keys are stored names, so renaming a value orphans data that was already saved.
     */
    public static final String P_LAST_MODIFIED = "LastModified";
    /**
     * if set to true then a diff is created from the depot on demand rather than stored in the database
     * for each revision
     */
    public static final String P_CREATE_ON_DEMAND = "CreateOnDemand";
    /**
     * Key under which the store-diffs setting is kept in the report cache.
     */
    public static final String P_STORE_DIFFS = "StoreDiffs";
    public static final String P_META_LASTREVID = "LastMetadataRevid";
    /**
     * The key string says Revid although the constant says pathid; the stored name is what counts.
     */
    public static final String P_CONTENT_LASTPATHID = "LastContentRevid";

    // indexing version property
    public static final String P_CRUCACHE_VER = "cru.version";

}
