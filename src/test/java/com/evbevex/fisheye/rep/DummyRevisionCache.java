/*
 * A do-nothing RevisionCache over ChangeSet for tests. No method reads its arguments or keeps any
 * state, so calls can come in any order and each one always gives the same answer. Lookups give
 * null, counts, ids and dates give 0, and yes/no checks give false. Visit, setter and listener
 * methods return without calling back or storing anything. A few members break that pattern: the
 * two listing methods give empty arrays, the Optional blame lookup gives an empty Optional, and
 * the LOC, stored-diffs and initial-indexing flags report true, so code under test that branches
 * on those flags takes the enabled path.
 */
package com.evbevex.fisheye.rep;

import com.atlassian.fisheye.StoppableVisitor;
import com.atlassian.fisheye.activity.ActivityItemSearchParams;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.diff.Hunk;
import com.google.common.base.Predicate;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nullable;

/**
 * Every method has a constant body, and none of the declared DbException or IOException clauses is
 * ever thrown, so callers under test never reach their error handling through this cache.
 */
public class DummyRevisionCache implements RevisionCache<ChangeSet> {

    /**
     * No repository name is set, so anything that logs or keys by name sees null.
     */
    public String getRepositoryName() {
        return null;
    }

    /**
     * Both findPathRoots overloads ignore the path set and the timer and return null, not an empty
     * map.
     */
    public java.util.Map<com.evbevex.fisheye.Path,java.lang.Integer> findPathRoots(java.util.Set<com.evbevex.fisheye.Path> paths) throws java.io.IOException, com.evbevex.fisheye.rep.DbException {
        return null;
    }

    public java.util.Map<com.evbevex.fisheye.Path,java.lang.Integer> findPathRoots(java.util.Set<com.evbevex.fisheye.Path> paths, com.atlassian.fecru.util.EggTimer timer) throws java.io.IOException, com.evbevex.fisheye.rep.DbException {
        return null;
    }

    /**
     * Visit methods like this one return at once; the visitor receives no callbacks, whatever
     * startId or revIds are passed.
     */
    public void visitChangesetIds(int startId, com.evbevex.fisheye.infinitydb.UniqueStringTable.Visitor visitor) throws com.evbevex.fisheye.rep.DbException {
    }

    public void visitRevisions(java.lang.Iterable<java.lang.Integer> revIds, com.atlassian.fisheye.Visitor<com.evbevex.fisheye.rep.FileRevision> visitor) throws com.evbevex.fisheye.rep.DbException {
    }

    public String getDefaultBranch() {
        return null;
    }

    /**
     * Returns true, unlike isAuthorLocEnabled further down, which returns false.
     */
    public boolean isLocEnabled() {
        return true;
    }

    public boolean isStoreDiffs() {
        return true;
    }

    /**
     * The listener is dropped rather than kept, so it can never be notified by this cache.
     */
    public void addListener(com.evbevex.fisheye.cache.RevisionCache.CacheListener l) {

    }

    /**
     * Fresh empty arrays instead of null, so a caller looping over the children of any dir runs
     * zero times.
     */
    public com.evbevex.fisheye.Path[] listFiles(com.evbevex.fisheye.Path dir) throws com.evbevex.fisheye.rep.DbException {
        return new Path[0];
    }

    public com.evbevex.fisheye.Path[] listDirs(com.evbevex.fisheye.Path dir) throws com.evbevex.fisheye.rep.DbException {
        return new Path[0];
    }

    /**
     * Both isFile and isDir answer false for every path, so no path is classed as either kind.
     */
    public boolean isFile(com.evbevex.fisheye.Path path) throws com.evbevex.fisheye.rep.DbException {
        return false;
    }

    public boolean isDir(com.evbevex.fisheye.Path path) throws com.evbevex.fisheye.rep.DbException {
        return false;
    }

    /**
     * Writes nothing to aOut and leaves it open; the stream stays with the caller.
     */
    public void getTextRevision(RevInfoKey rkey, OutputStream aOut, String kopt, String tag) throws java.io.IOException, com.evbevex.fisheye.rep.DbException {

    }

    public com.evbevex.fisheye.io.StreamIndexedLineReader getUnicodeTextRevision(com.evbevex.fisheye.rep.FileRevision rev, String kopt, String tag) throws java.io.IOException, com.evbevex.fisheye.rep.DbException {
        return null;
    }


    /**
     * For binary content the File form gives null and the stream overload below writes nothing.
     */
    public File getBinaryRevision(RevInfoKey rkey) throws java.io.IOException, com.evbevex.fisheye.rep.DbException {
        return null;
    }


    public void getBinaryRevision(com.evbevex.fisheye.rep.RevInfoKey rkey, OutputStream aOut)
            throws java.io.IOException, com.evbevex.fisheye.rep.DbException {

    }

    public java.nio.charset.Charset getTextEncoding(com.evbevex.fisheye.rep.RevInfoKey rkey) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }

    /**
     * All three getFileRevision overloads return null whatever the id, key or lazy flag, as do the
     * path-based lookups by revision, branch and tag that follow.
     */
    public com.evbevex.fisheye.rep.FileRevision getFileRevision(int revid) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }

    public com.evbevex.fisheye.rep.FileRevision getFileRevision(com.evbevex.fisheye.rep.RevInfoKey rkey) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }

    public com.evbevex.fisheye.rep.FileRevision getFileRevision(int revid, boolean lazy) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }

    public com.evbevex.fisheye.rep.FileRevision findFileRevision(final com.evbevex.fisheye.Path path, final String revision) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }

    public com.evbevex.fisheye.rep.FileRevision getFileRevisionAtBranch(com.evbevex.fisheye.Path path, String branch) {
        return null;
    }

    public com.evbevex.fisheye.rep.FileRevision getFileRevisionAtTag(com.evbevex.fisheye.Path path, String tag) {
        return null;
    }

    /**
     * Gives 0 as the rev id for any key.
     */
    public int getRevId(com.evbevex.fisheye.rep.RevInfoKey rkey) throws com.evbevex.fisheye.rep.DbException {
        return 0;
    }

    /**
     * null, not an empty list, for the full id list.
     */
    public List<String> getChangeSetIds() throws com.evbevex.fisheye.rep.DbException {
        return null;
    }

    public com.evbevex.fisheye.rep.ChangeSet getChangeSet(final String csid) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }

    /**
     * exists and existsChangeSet both say false for any csid, matching getChangeSet above, which
     * returns null for every id.
     */
    public boolean exists(final String csid) throws com.evbevex.fisheye.rep.DbException {
        return false;
    }

    public boolean existsChangeSet(final String csid) throws com.evbevex.fisheye.rep.DbException {
        return false;
    }

    public String getChangeSetId(int rid) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }

    /**
     * Recent-change queries ignore the params object and return null for both the id list and the
     * changeset list.
     */
    public List<String> findRecentChangeSetIds(final com.evbevex.fisheye.cache.RecentChangesParams2 params) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }


    public java.util.List<com.evbevex.fisheye.rep.ChangeSet> findRecentChangeSets(final com.evbevex.fisheye.cache.RecentChangesParams2 params) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }


    public com.evbevex.fisheye.rep.FileRevision getLatestFileRevision(com.evbevex.fisheye.Path lpath) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }

    /**
     * includedependents makes no difference; null comes back either way.
     */
    public java.util.List<java.lang.Integer> getHeadRevisions(com.evbevex.fisheye.Path lpath, boolean includedependents) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }

    /**
     * None of the head, branch-point or tag visitors below is ever called back, so a test sees
     * zero revisions from each.
     */
    public void visitHeadRevisionsInDirectory(com.evbevex.fisheye.Path path, com.atlassian.fisheye.Visitor<com.evbevex.fisheye.rep.FileRevision> revVisitor) throws com.evbevex.fisheye.rep.DbException {
    }


    public void visitHeadRevisionsOnBranchInDirectory(com.evbevex.fisheye.Path path, String branch, com.atlassian.fisheye.Visitor<com.evbevex.fisheye.rep.FileRevision> revVisitor) throws com.evbevex.fisheye.rep.DbException {
    }

    public void visitRevisionsAtBranchPoint(final String branch, final com.atlassian.fisheye.Visitor<com.evbevex.fisheye.rep.FileRevision> revVisitor) throws com.evbevex.fisheye.rep.DbException {
    }

    public void visitRevisionsForTagInDirectory(final com.evbevex.fisheye.Path path, final String taginfo, com.atlassian.fisheye.Visitor<com.evbevex.fisheye.rep.FileRevision> revVisitor) throws com.evbevex.fisheye.rep.DbException {
    }

    public void visitHeadRevisionsAtPath(final com.evbevex.fisheye.Path path, final com.atlassian.fisheye.Visitor<com.evbevex.fisheye.rep.FileRevision> revisionVisitor) throws com.evbevex.fisheye.rep.DbException {
    }


    public void visitHeadRevisionsOnBranchAtPath(final com.evbevex.fisheye.Path path, final String branch, final com.atlassian.fisheye.Visitor<com.evbevex.fisheye.rep.FileRevision> revVisitor) throws com.evbevex.fisheye.rep.DbException {
    }

    public void visitHeadRevisionsOnTagAtPath(final com.evbevex.fisheye.Path path, final String tag, final com.atlassian.fisheye.Visitor<com.evbevex.fisheye.rep.FileRevision> revVisitor) throws com.evbevex.fisheye.rep.DbException {
    }

    /**
     * Each of the four file-history methods returns null whatever the path and deletion flags.
     */
    public com.evbevex.fisheye.rep.FileHistory getFullFileHistory(com.evbevex.fisheye.Path lpath, boolean includeDeletedDeps) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }

    /**
     * The patch file map is not read; the result is null rather than a map of resolved revisions.
     */
    public java.util.Map<com.evbevex.fisheye.Path,java.lang.String> resolveRevisionsForPatch(java.util.Map<com.evbevex.fisheye.Path,com.evbevex.fisheye.cache.RevisionIdentifier> patchFiles) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }

    public com.evbevex.fisheye.rep.FileHistory getFileHistory(com.evbevex.fisheye.Path lpath, boolean includeDeletions) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }


    public com.evbevex.fisheye.rep.FileHistory getFullFileHistory(com.evbevex.fisheye.Path lpath) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }

    public com.evbevex.fisheye.rep.FileHistory getFileHistory(com.evbevex.fisheye.Path lpath) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }


    /**
     * The given chunks are dropped, so a later getBlameSpans still gives null and hasBlameSpans
     * stays false.
     */
    public void setBlameSpans(com.evbevex.fisheye.rep.RevInfoKey rkey, java.util.List<com.evbevex.fisheye.rep.BlameChunk> value) throws com.evbevex.fisheye.rep.DbException {

    }

    public java.util.List<com.evbevex.fisheye.rep.BlameChunk> getBlameSpans(com.evbevex.fisheye.rep.RevInfoKey revInfoKey) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }

    public boolean hasBlameSpans(com.evbevex.fisheye.rep.RevInfoKey revInfoKey) {
        return false;
    }

    public com.evbevex.fisheye.rep.Blame getBlame(RevInfoKey revInfoKey) throws com.evbevex.fisheye.rep.DbException, java.io.IOException {
        return null;
    }

    /**
     * Unlike the one-argument getBlame and getBlameFallback, which return null, this overload
     * returns Optional.empty() whatever withScmFallback is.
     */
    public Optional<Blame> getBlame(final RevInfoKey revInfoKey, final boolean withScmFallback)
            throws DbException, IOException {
        return Optional.empty();
    }

    public Blame getBlameFallback(final RevInfoKey revInfoKey) throws DbException, IOException {
        return null;
    }

    public com.evbevex.fisheye.ScmType getRepositoryType() {
        return null;
    }

    /**
     * Last-modified date and cache serial number are both 0, and touchLastModifiedDate below does
     * not change that.
     */
    public long getLastModifiedDate() throws com.evbevex.fisheye.rep.DbException {
        return 0;
    }

    public long getCacheSerialNumber() {
        return 0;
    }

    public com.evbevex.fisheye.rep.DirInfo findDirInfo(final com.evbevex.fisheye.Path lpath) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }

    /**
     * Both similar-id searches give null for any idstr.
     */
    public List<String> getSimilarChangeSetIds(String idstr) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }

    public List<String> findSimilarPartialChangeSetIds(String idstr) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }

    /**
     * Tag queries return null for the full set and for any single tag name.
     */
    public Set<Tag> getAllTags() throws com.evbevex.fisheye.rep.DbException {
        return null;
    }

    public Tag getTag(String tagname) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }

    /**
     * inclusive and upToCsId do not matter; the result is null, as it is for the branch tip lookup
     * below.
     */
    public ChangeSet getLatestChangesetOnBranchUpTo(String branch, String upToCsId, boolean inclusive) throws DbException {
        return null;
    }

    public ChangeSet getLatestChangesetOnBranch(final String branch) throws DbException {
        return null;
    }

    /**
     * All ListIterable changeset queries, with or without a start position, branch or indexing
     * state, return null.
     */
    public com.atlassian.fecru.util.ListIterable<com.evbevex.fisheye.rep.ChangeSet> getChangeSets() throws com.evbevex.fisheye.rep.DbException {
        return null;
    }

    public com.atlassian.fecru.util.ListIterable<com.evbevex.fisheye.rep.ChangeSet> getChangeSets(com.evbevex.fisheye.rep.ChangeSet changeSet) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }


    public com.atlassian.fecru.util.ListIterable<com.evbevex.fisheye.rep.ChangeSet> getChangeSetsInState(final ChangeSetIndexingState state) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }

    /**
     * Nothing is counted or synced.
     */
    public void syncChangeSetCountsPerState() {

    }


    public com.atlassian.fecru.util.ListIterable<com.evbevex.fisheye.rep.ChangeSet> getChangeSetsOnBranch(final String branch, final ChangeSet startPosition) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }

    public java.util.List<java.lang.String> findBranches(final com.evbevex.fisheye.Path lpath) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }

    public List<String> findAuthors(com.evbevex.fisheye.Path lpath) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }

    /**
     * The StoppableVisitor receives no authors, so it is never asked whether to stop.
     */
    public void visitAuthors(Path lpath, StoppableVisitor<String> stoppableVisitor) {

    }

    public List<String> findAuthors(com.evbevex.fisheye.Path lpath, String branch) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }

    /**
     * Both per-author maps are null, whatever authors collection is given.
     */
    public Map<String, ChangeSet> findLatestChangesByAuthor(Path lpath, Collection<String> authors) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }

    public Map<String, ChangeSet> findEarliestChangesByAuthor(Path lpath, Collection<String> authors) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }

    @Override
    public ChangeSet findLatestChangesetForCommitter(String committer) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }

    @Override
    public ChangeSet findEarliestChangesetForCommitter(String committer) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }

    public com.evbevex.fisheye.rep.ChangeSet findLatestChangeset(com.evbevex.fisheye.Path lpath) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }

    public com.evbevex.fisheye.rep.ChangeSet findEarliestChangeset(com.evbevex.fisheye.Path lpath) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }


    public String getImpliedBranch(com.evbevex.fisheye.Path lpath) {
        return null;
    }

    /**
     * Successor searches return 0 for any revid.
     */
    public int findLastSuccessor(int revid) throws com.evbevex.fisheye.rep.DbException {
        return 0;
    }

    public int findNextSuccessor(int revid) throws com.evbevex.fisheye.rep.DbException {
        return 0;
    }

    public Collection<String> findChangesetsWithLaterRevisions(final RevInfoKey revInfoKey) throws DbException {
        return null;
    }

    /**
     * isBefore and isAfter both give false for every pair, with the arguments either way round, so
     * no order between revisions is ever reported.
     */
    public boolean isBefore(int revIdA, int revIdB) throws com.evbevex.fisheye.rep.DbException {
        return false;
    }

    public boolean isAfter(int revIdA, int revIdB) throws com.evbevex.fisheye.rep.DbException {
        return false;
    }

    /**
     * Path matching is reported as case-insensitive.
     */
    public boolean isCaseSensitive() {
        return false;
    }

    public boolean isAuthorLocEnabled() {
        return false;
    }

    public List<Hunk> getHunks(RevInfoKey rkey) throws DbException {
        return null;
    }

    /**
     * This setter and the two below store nothing, so no later read reflects them.
     */
    public void setQuicksearchReslurped(boolean value) throws com.evbevex.fisheye.rep.DbException {

    }

    public void setMetadataVersion(long metadataVersion) throws com.evbevex.fisheye.rep.DbException {

    }

    public void touchLastModifiedDate() throws com.evbevex.fisheye.rep.DbException {

    }

    /**
     * Returns 0, not defval, for every name, and setScanProperty below keeps nothing; for example,
     * setScanProperty("x", 5) followed by getScanProperty("x", 7) gives 0.
     */
    public long getScanProperty(String name, long defval) throws com.evbevex.fisheye.rep.DbException {
        return 0;
    }

    public void setScanProperty(String name, long val) throws com.evbevex.fisheye.rep.DbException {

    }

    public String getAuthorOfRevision(int revid) throws com.evbevex.fisheye.rep.DbException {
        return null;
    }

    public int getVersion() {
        return 0;
    }

    /**
     * true here, while isInitialCrucibleIndexingComplete further down gives false.
     */
    public boolean isInitialIndexingComplete() throws com.evbevex.fisheye.rep.DbException {
        return true;
    }

    public Set<String> getAllAuthors() throws com.evbevex.fisheye.rep.DbException {
        return null;
    }

/**
 * The changeset and the revision list are not read; the result is null.
 */
public List<ChangesetRevision> getChangesetRevisions(final ChangeSet changeset, final List<FileRevision> revs)
    {
        return null;
    }

    public long getSubBranchId(String changeSetId) throws DbException {
        return 0;
    }

    public FileRevision getHeadRevisionOnBranchAtPath(final String branchName, final Path logicalPath) {
        return null;
    }

    /**
     * Returns null and leaves topmostBranchPointCsId as the caller passed it; the limit and
     * excluded branches are not read.
     */
    public Set<String> getChangeSetAncestors(final String startCsId, final int ancestorsLimit,
            @Nullable final Iterable<Branch> excludedBranches,
            @Nullable final AtomicReference<String> topmostBranchPointCsId) {
        return null;
    }

    /**
     * Navigation by neighbour or tip gives null for every changeset and branch set.
     */
    public ChangeSet getNextChangeSet(ChangeSet changeSet) {
        return null;
    }

    public ChangeSet getPreviousChangeSet(ChangeSet changeSet) {
        return null;
    }

    public ChangeSet getTipChangeSet(Set<String> branches) {
        return null;
    }

    /**
     * The predicate is never called; null is returned before any ancestor is looked at.
     */
    public RevInfoKey searchAncestors(final RevInfoKey revInfoKey, final Predicate<RevInfoKey> predicate) throws DbException {
        return null;
    }

    /**
     * false for every path, branch and tag.
     */
    public boolean isEmptyOfFiles(Path path, String branchName, String tagName) throws com.evbevex.fisheye.rep.DbException {
        return false;
    }

    /**
     * Both countChangeSets overloads return 0L for any filter.
     */
    public long countChangeSets(Path path, String committer) throws DbException {
        return 0L;
    }

    public long countChangeSets(final ActivityItemSearchParams params) throws DbException {
        return 0L;
    }

    /**
     * Branch queries return null for the set and for any single name.
     */
    @Override
    public Set<Branch> getBranches() throws DbException {
        return null;
    }

    @Override
    public Branch getBranch(String branchName) throws DbException {
        return null;
    }

    /**
     * Stays false even after markInitialCrucibleIndexingComplete, since that method records
     * nothing.
     */
    public boolean isInitialCrucibleIndexingComplete() throws DbException {
        return false;
    }

    public void markInitialCrucibleIndexingComplete() {

    }
}
