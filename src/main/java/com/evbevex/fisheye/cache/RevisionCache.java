package com.evbevex.fisheye.cache;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.diff.Hunk;
import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.infinitydb.query3.AndQuery3;
import com.evbevex.fisheye.infinitydb.query3.Query3;
import com.evbevex.fisheye.rep.Blame;
import com.evbevex.fisheye.rep.ChangeSet;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.DirInfo;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.RevInfoKey;
import com.evbevex.fisheye.rep.impl.CommonQuery3Helper;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.EventListener;
import java.util.List;

/**
 * A cache of revision information: access to revision contents, and an index of revision information to
 * provide search criteria such as path, branch, author.
 */
public interface RevisionCache {


    /**
     * Cache Listening Event Interface.
     * The cache's eventMulticaster will fire this event to registered listeners when something about the
     * cache has changed (such as the data being replaced)
     */
    public interface CacheListener extends EventListener {
        /**
         * This is fired through the cache's eventMulticaster, synchronously on the thread that
         * changed the cache.
         */
        void cacheUpdated();
    }

    void addListener(CacheListener listener);

    public interface KeyVisitor {
        void visit(int revid) throws IOException;
    }

    /**
     * These values are compared with getRepositoryType() using equals; for example, RevCacheReader
     * adds branch-point data only for CVS_REPTYPE.
     */
    String CVS_REPTYPE = "cvs";
    String SVN_REPTYPE = "svn";
    String P4_REPTYPE = "p4";
    /**
     * CUSTOM_REPTYPE is not in this list.
     */
    String[] KNOWN_REPTYPES = new String[]{CVS_REPTYPE, SVN_REPTYPE, P4_REPTYPE};
    String CUSTOM_REPTYPE = "custom";

    //------------------------------------------------------------------------------------------------------------
    // Path Searching
    //------------------------------------------------------------------------------------------------------------

    /**
     * Directly lists the files under the parent path, as they appear in the SCM.
     * The path arguments are case sensitive.
     */
    Path[] listFiles(Path parent) throws DbException;

    /**
     * Like listFiles, the parent path is case sensitive and lists only the direct children.
     */
    Path[] listDirs(Path parent) throws DbException;

    boolean isFile(Path path) throws DbException;

    boolean isDir(Path path) throws DbException;


    //------------------------------------------------------------------------------------------------------------
    // Access to Revision Contents
    //------------------------------------------------------------------------------------------------------------

    /**
     * Gets the revision's contents in expanded form.  This operation may be relatively slow as the repository
     * interface needs to expand an deltas back to the revision and then write the result directly to the
     * output stream.
     *
     * @param kopt if non-null this argument is passed verbatim to the repository to notify it of special output
     *             encoding options.  If null the returned encoding will be 'everything as is'.
     */
    void getTextRevision(RevInfoKey key, OutputStream out, String kopt, String symrev)
            throws IOException, DbException;

    /**
     * Gets the revision's contents in expanded form.  This operation may be relatively slow as the repository
     * interface needs to expand an deltas back to the revision and then write the result directly to the
     * output stream.
     */
    void getBinaryRevision(RevInfoKey key, OutputStream out) throws IOException, DbException;


    /**
     * Gets the text encoding of the revision.
     */
    Charset getTextEncoding(RevInfoKey key) throws DbException;


    //------------------------------------------------------------------------------------------------------------
    // Access to file and changeset objects
    //------------------------------------------------------------------------------------------------------------

    FileRevision getFileRevision(int revid) throws DbException;

    /**
     * This resolves the same file revision as getFileRevision(int), looked up by key instead of by
     * revid.
     */
    FileRevision getFileRevision(RevInfoKey key) throws DbException;

    ChangeSet getChangeSet(String changeSetId) throws DbException;

    String getChangeSetId(RevInfoKey key) throws DbException;

    /**
     * Find the ChangeSetIds of FileRevisions that have been checked into repositories recently.
     *
     * @param params the parameters that limit the search.
     * @return a list of String changesetids.
     * @throws DbException in case of db problems.
     */
    List findRecentChangeSetIds(RecentChangesParams params) throws DbException;

    /**
     * Find changeset metadata.
     *
     * @param params the parameters that limit the search.
     * @return a list of Objects changesets.
     * @throws DbException in case of db problems.
     */
    List findRecentChangeSets(RecentChangesParams params) throws DbException;

    /**
     * The base implementation returns null.
     */
    FileRevision getLatestFileRevision(Path path) throws DbException;

    /**
     * The logical flag asks for logical rather than physical history; the overloads without it
     * pass false.
     */
    FileHistory getFullFileHistory(Path lpath, boolean logical) throws DbException;

    FileHistory getFileHistory(Path lpath, boolean logical) throws DbException;

    FileHistory getFullFileHistory(Path lpath) throws DbException;

    FileHistory getFileHistory(Path lpath) throws DbException;

    /**
     * <b>Returns:</b> the line by line authorship information for a given file revision
     *
     * @param key revision key
     * @return null if the requested revision is a "binary revision", otherwise the line by line authorship
     *         information for a given file revision
     * @throws DbException in case of an error
     * @throws IOException in case of an error
     */
    Blame getBlame(RevInfoKey key) throws DbException, IOException;

    /**
     * <b>Returns</b> the repository type, such as one of the *_REPTYPE values.
     *
     * @return the repository type
     */
    String getRepositoryType();

    /**
     * Gets the timestamp of the last time that the contents of this repository were changed.
     */
    long getLastModifiedDate() throws DbException;

    /**
     * Gets the serial number of the current version of the cache
     *
     * @return -1 for a new empty incomplete cache, a number greater than zero otherwise.
     */
    long getCacheSerialNumber();

    DirInfo findDirInfo(Path lpath) throws DbException;

    /**
     * The visitor is called for each distinct term of the entity that occurs on revisions under
     * dir. Returning false from the visitor ends the visit.
     */
    void visitMatchingStringTerms(Path dir, boolean findLogical,
                                  _EntityClass entity, CommonQuery3Helper.StringVisitor v)
            throws DbException;

    /**
     * Both date bounds are inclusive, in epoch milliseconds. A null matching query adds no extra
     * restriction.
     */
    int countRevisions(Path path, long fromdate, long todate,
                       Query3 matching) throws DbException;

    List<String> getSimilarChangeSetIds(String changeSetId) throws DbException;    
    List<String> findSimilarPartialChangeSetIds(String partialChangeSetId) throws DbException;
    
    List<String> findBranches(Path lpath) throws DbException;

    List<String> findAuthors(Path lpath) throws DbException;

    /**
     * The result is the branch that the path implies, if any.
     */
    String getImpliedBranch(Path string);

    AndQuery3 findRevisionsUnderDirQuery3(Path dir, boolean findLogical);

    /**
     * The handle is read through get() on each use, so callers should not keep the returned
     * database across cache changes.
     */
    InfinityDbHandle getInfDb();

    /**
     * @param revid start revision.
     * @return the revid of the last successor of the given revid.
     */
    int findLastSuccessor(int revid) throws DbException;

    /**
     * @param revIdA the first revision.
     * @param revIdB the second revision.
     * @return true iff revision a is an ascendant of revision b in the revision history for the file.
     */
    boolean isBefore(int revIdA, int revIdB) throws DbException;

    /**
     * @param revIdA the first revision.
     * @param revIdB the second revision.
     * @return true iff revision a is a successor of revision b.
     */
    boolean isAfter(int revIdA, int revIdB) throws DbException;

    /**
     * @return a flag reflecting whether this cache supports case sensitive lookup
     */
    boolean isCaseSensitive();

    /**
     * @return a flag indicating whether linecount data is available in this revision cache.
     */
    boolean showAuthorLinecount();

    /**
     * @param key the revison to lookup.
     * @return the diff hunks for the given revision.
     */
    List<Hunk> getHunks(RevInfoKey key) throws DbException;
}
