package com.evbevex.fisheye.rep;

import com.evbevex.fisheye.bucket.BucketGraph;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.diff.Hunk;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.impl.CommonSchema;
import com.evbevex.fisheye.util.LRULinkedHashMap;
import com.evbevex.fisheye.util.SumMap;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._ItemSpace;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Works out, for each revision not yet done, which authors' lines it added and removed, by
 * following each file's lines through its diff hunks (AuthorBlameLines), and books the result
 * into the line-count buckets. The buckets already hold each revision's net change under its
 * committer, so what is booked here is the difference to that: the sum over all authors stays the
 * same and only the split between authors changes.
 */
public class AuthorLinecountCalculator {
    /**
     * Once the cache holds more than this, the least recently used blame is dropped, so it never
     * keeps more than this after a revision.
     */
    private static final int MAX_CACHED_BLAMES = 1000;

    private final RevisionCache cache;
    private final RepositoryStatus status;
    private final String repoName;
    /**
     * Blame of the revisions handled lately, by revid, so a following revision of the same file
     * starts from it.
     */
    private final LRULinkedHashMap<Integer, AuthorBlameLines> blames = new LRULinkedHashMap<Integer, AuthorBlameLines>(true);

    public AuthorLinecountCalculator(RevisionCache cache, RepositoryStatus status, String repoName) {
        this.cache = cache;
        this.status = status;
        this.repoName = repoName;
    }

    public AuthorLinecountCalculator(RepositoryEngine engine) {
        this(engine.getRevisionCache(), engine.getStatus(), engine.getName());
    }

    public void calcBlame() throws DbException {
        // Only repositories that show author line counts are calculated.
        if (!cache.showAuthorLinecount()) return;
        BucketGraph graph = new BucketGraph(cache.getInfDb(), repoName, cache.isCaseSensitive());
        int min = graph.getAuthorBlameDoneMinimum();
        // every revid up to doneUpTo is done; it moves up until a revid is left out
        int doneUpTo = min;
        boolean allDone = true;
        int count = 0;
        try {
            _ItemSpace db = cache.getInfDb().get();
            _Cu cu = _Cu.alloc().append(CommonSchema.RevInfo.ENTITY);
            int pl = cu.length();
            if (min >= 0) {
                cu.append(min).incrementSuffix(pl);
            }
            while (db.next(cu, pl)) {
                // A stop request still reaches the commit below, so the work done so far is kept.
                if (status.isStopRequested()) break;
                int revid = (int) cu.longAt(pl);
                boolean done = graph.isAuthorBlameDone(revid);
                if (!done) {
                    done = process(graph, revid);
                    if (done) {
                        graph.setAuthorBlameDone(revid);
                        // Only revisions newly processed in this run are counted.
                        if (++count % 500 == 0) {
                            status.setMessage("Calculating author line counts: " + count + " revisions processed");
                        }
                    }
                }
                // After the first revision that could not be done, doneUpTo stays put. Later
                // revisions are still processed and marked one by one.
                allDone &= done;
                if (allDone) {
                    doneUpTo = revid;
                }
                cu.setLength(cu.skipLong(pl));
                cu.incrementSuffix(pl);
            }
            // The minimum only ever moves up.
            if (doneUpTo > min) {
                graph.setAuthorBlameDoneMinimum(doneUpTo);
            }
            graph.commit();
        } catch (IOException e) {
            throw new DbException("Error reading database in author line count calculation", e);
        }
        Logs.APP_LOG.debug("Author line counts calculated for " + count + " revisions of " + repoName);
    }

    /**
     * @return false if the revision could not be read
     */
    private boolean process(BucketGraph graph, int revid) throws DbException {
        FileRevision rev = cache.getFileRevision(revid);
        // An unreadable revision stays not done and is tried again on the next run.
        if (rev == null) return false;
        // Directories and binary files count as done but book nothing.
        if (!rev.isFile() || rev.isBinary()) return true;

        SumMap<String> authorDiff = new SumMap<String>();
        // The new blame is cached before trimming, so it is never the entry dropped.
        blames.put(revid, blameOf(rev, authorDiff));
        if (blames.size() > MAX_CACHED_BLAMES) {
            blames.popLRUKey();
        }

        // the committer's net change is already in the buckets
        authorDiff.addValue(author(rev), -(rev.getLinesAdded() - rev.getLinesRemoved()));
        List<String> zero = new ArrayList<String>();
        for (String author : authorDiff.keySet()) {
            if (authorDiff.get(author) == 0) zero.add(author);
        }
        // Authors with a net change of 0 book nothing. If none are left, the buckets are not
        // touched.
        authorDiff.keySet().removeAll(zero);
        if (!authorDiff.isEmpty()) {
            graph.updateAuthorBlame(rev.getPath(), rev.getBranch(), rev.getDateValue(), authorDiff, rev.isTrunkLike());
        }
        return true;
    }

    private static String author(FileRevision rev) {
        // A null author is booked under the empty string, so all such revisions share one key.
        return rev.getAuthor() == null ? "" : rev.getAuthor();
    }

    /**
     * The blame of the revision, made from its predecessor's blame and its hunks; the lines each
     * author gains or loses are added to authorDiff.
     */
    private AuthorBlameLines blameOf(FileRevision rev, SumMap<String> authorDiff) throws DbException {
        // walk back to a revision whose blame is known, or to the start of the file
        List<FileRevision> chain = new ArrayList<FileRevision>();
        AuthorBlameLines base = null;
        FileRevision r = rev;
        while (true) {
            chain.add(r);
            RevInfoKey prevKey = r.getDiffRevision();
            // The walk stops at an added revision, at a missing or unreadable predecessor, at a
            // self-reference, or after 100000 steps.
            if (prevKey == null || r.isAdded()) break;
            FileRevision prev = cache.getFileRevision(prevKey);
            if (prev == null || prev.getRevID() == r.getRevID() || chain.size() > 100000) break;
            base = blames.get(prev.getRevID());
            if (base != null) break;
            r = prev;
        }
        AuthorBlameLines blame = base == null ? new AuthorBlameLines() : base.getCopy();
        // The chain runs from rev back to its oldest revision, so it is replayed from the end.
        // Only the step for rev itself writes into authorDiff.
        for (int i = chain.size() - 1; i >= 0; i--) {
            FileRevision step = chain.get(i);
            SumMap<String> diff = step == rev ? authorDiff : new SumMap<String>();
            // Without a cached base, the oldest revision in the chain is taken as the start of the
            // file, even when the walk stopped only at the step limit.
            if (i == chain.size() - 1 && base == null) {
                // the start of the file: all its lines are its author's
                blame = new AuthorBlameLines();
                if (!step.isDead()) {
                    try {
                        blame.addBlame(author(step), 0, step.getLineCount(), diff);
                    } catch (AuthorBlameException e) {
                        throw new DbException(e);
                    }
                }
            } else {
                blame = apply(blame, step, diff);
            }
        }
        return blame;
    }

    private AuthorBlameLines apply(AuthorBlameLines previous, FileRevision rev, SumMap<String> authorDiff) throws DbException {
        // The previous blame is left as it was, because it may be the cached blame of another
        // revision.
        AuthorBlameLines blame = previous.getCopy();
        SumMap<String> diff = new SumMap<String>();
        String author = author(rev);
        try {
            if (rev.isDead()) {
                blame.removeBlame(0, blame.size(), diff);
            } else {
                List<Hunk> hunks = cache.getHunks(rev.getRevInfoKey());
                if (hunks == null || hunks.isEmpty()) {
                    // no hunks kept: the net change is put at the end of the file
                    int net = rev.getLinesAdded() - rev.getLinesRemoved();
                    if (net > 0) blame.addBlame(author, blame.size(), net, diff);
                    else if (net < 0) blame.removeBlame(blame.size() + net, -net, diff);
                } else {
                    // The list is copied before sorting, so the list returned by the cache is not
                    // reordered.
                    hunks = new ArrayList<Hunk>(hunks);
                    Collections.sort(hunks);
                    // from the last hunk back, so the earlier line numbers still hold
                    for (int i = hunks.size() - 1; i >= 0; i--) {
                        Hunk hunk = hunks.get(i);
                        // a hunk that removes nothing is inserted after its from line
                        int start = Math.max(0, hunk.getFromCount() == 0 ? hunk.getFrom() : hunk.getFrom() - 1);
                        blame.removeBlame(start, hunk.getFromCount(), diff);
                        blame.addBlame(author, start, hunk.getToCount(), diff);
                    }
                }
            }
        } catch (AuthorBlameException e) {
            // the hunks do not fit the lines known so far: start again with the whole file by this author
            Logs.APP_LOG.debug("Author blame restarted at " + rev.getPath() + " " + rev.getRevision() + ": " + e.getMessage());
            blame = new AuthorBlameLines();
            // Changes from a partly applied hunk list are thrown away. All of the previous lines
            // are then taken from their authors, and the whole file is given to this revision's
            // author.
            diff = new SumMap<String>();
            try {
                // Removal is done on a copy, so the previous blame is left as it was.
                previous.getCopy().removeBlame(0, previous.size(), diff);
                if (!rev.isDead()) blame.addBlame(author, 0, rev.getLineCount(), diff);
            } catch (AuthorBlameException e2) {
                throw new DbException(e2);
            }
        }
        for (String name : diff.keySet()) {
            authorDiff.addValue(name, diff.get(name));
        }
        return blame;
    }
}
