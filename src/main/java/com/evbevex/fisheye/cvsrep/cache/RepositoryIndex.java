/*
 * Maintains the Lucene index for a CVS repository. indexFiles first inserts a document for every
 * newly added revision in the given histories. Then, for each history whose head revision is newly
 * added and when content indexing is on, it deletes documents for all of that history's revisions
 * and indexes the head's text if the head passes shouldIndex. It flushes the writer at the end.
 * The head's text is written to a temporary file and read back in the repository charset. Recent
 * and similar changeset queries go through a CVS recent-changes searcher over the same index and
 * cache.
 */
package com.evbevex.fisheye.cvsrep.cache;

import com.evbevex.fisheye.cache.RecentChangesParams;
import com.evbevex.fisheye.cvsrep.CvsRepository;
import com.evbevex.fisheye.cvsrep.RcsFileHistory;
import com.evbevex.fisheye.cvsrep.RcsRevisionInfo;
import com.evbevex.fisheye.io.IOHelper;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.lucene.LuceneConnection;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RecentChangesSearcher;
import com.evbevex.fisheye.rep.impl.CommonIndexer;
import com.evbevex.fisheye.web.WaybackSpec;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.Collection;
import java.util.List;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;

public class RepositoryIndex {
    private final LuceneConnection mIndex;
    private final RevisionInfoCache mDB;
    private final CvsRepository mRep;
    private final boolean contentIndexingEnabled;
    private final boolean caseSensitive;

    public RepositoryIndex(LuceneConnection index, RevisionInfoCache DB, CvsRepository rep, boolean contentIndexingEnabled, boolean caseSensitive) {
        mIndex = index;
        mDB = DB;
        mRep = rep;
        this.contentIndexingEnabled = contentIndexingEnabled;
        this.caseSensitive = caseSensitive;
    }

    public void indexFiles(final List<RcsFileHistory> histories) throws DbException {
        mIndex.withWriter(0, new LuceneConnection.WriterAction() {
            public void perform(IndexWriter writer) throws DbException {
                CommonIndexer indexer = new CommonIndexer();
                for (RcsFileHistory h : histories) {
                    for (RcsRevisionInfo r : h.getRevisions()) {
                        if (r.isNewlyAdded()) indexer.insertNew(writer,r.getRevID(), r);
                    }
                }

            }
        });

        // Content indexing runs per history only after the metadata pass over all histories has
        // finished.
        for (RcsFileHistory h : histories) indexContents(h);
        mIndex.flushWriter();
    }


    private void indexContents(final RcsFileHistory history) throws DbException {
        final RcsRevisionInfo headRev = history.getRevision(history.getHead());
        // Only histories whose head revision is newly added are touched here.
        if (!headRev.isNewlyAdded()) return;
        if (contentIndexingEnabled) {
            mIndex.withReaderAndDeletes(1, new LuceneConnection.ReaderAction() {
                public void perform(IndexReader reader) throws IOException, DbException {
                    CommonIndexer indexer = new CommonIndexer();
                    Collection<RcsRevisionInfo> revs = history.getRevisions();
                    Logs.APP_LOG.debug("deleting old documents # " + revs.size());
                    for (RcsRevisionInfo r : revs) indexer.deleteDocumentsForRevid(reader, r.getRevID());
                }
            });
            // The deletion above runs before this check, so it happens even when the head is not
            // indexed.
            if (!shouldIndex(headRev)) return;
            mIndex.withWriter(1, new LuceneConnection.WriterAction() {
                public void perform(IndexWriter writer) throws IOException, DbException {
                    Logs.APP_LOG.debug("indexing " + headRev.getRevInfoKey());
                    RepositoryIndex.this.indexContents(writer, headRev);
                }
            });
        }
    }


    /**
     * Writes the head's text to a temp file, closes it, then reopens it as a reader in the
     * repository charset for the indexer. Any exception is logged and skipped, so one file does
     * not abort the batch. The finally block closes both streams and deletes the temp file.
     */
    private void indexContents(IndexWriter writer, RcsRevisionInfo info) throws IOException {
        CommonIndexer indexer = new CommonIndexer();
        File contentsFile = File.createTempFile("fisheye",null);

        OutputStream out = null;
        InputStream contents = null;
        try {
            out = new FileOutputStream(contentsFile);
            mRep.getTextRevision(info.getPath(), info.getCvsRevision(), info.makeKeywordExpansionInfo(), out, null);
            out.close();
            contents = new FileInputStream(contentsFile);
            Reader in = new BufferedReader(new InputStreamReader(contents, mRep.getCharset()));
            indexer.indexContents(writer, info.getRevID(), info, in);
        } catch (Exception e) {
            Logs.APP_LOG.warn("could not index contents of " + info.getPath()+" "+info.getRevision()+". Revision contents not indexed",e);
        } finally {
            IOHelper.close(out);
            IOHelper.close(contents);
            contentsFile.delete();
        }
    }

    public void flush() throws DbException {
        mIndex.flushWriter();
    }

    /**
     * IOException from the searcher is wrapped in DbException.
     */
    public List<String> findRecentChangeSetIds(RecentChangesParams params) throws DbException {
        RecentChangesSearcher rcSearcher = new CVSRecentChangesSearcher(mIndex, mDB, params, caseSensitive);
        try {
            return rcSearcher.findRecentChangeSets();
        } catch (IOException e) {
            throw new DbException(e);
        }

    }

    /**
     * Branch and author become a query constraint only when at least one is set. The date window
     * is the partial id's date plus or minus 122880, so a date D searches from D - 122880 to D +
     * 122880.
     */
    public List<String> findSimilarPartialChangeSetIds(PartialCvsCSID partialId) throws DbException {
        RecentChangesParams params = new RecentChangesParams();
        boolean isConstrained = false;
        WaybackSpec wb = new WaybackSpec();
        if (partialId.getBranch() != null) {
            wb.setBranch(partialId.getBranch());
            isConstrained = true;
        }
        if (partialId.getAuthor() != null) {
            wb.setAuthor(partialId.getAuthor());
            isConstrained = true;
        }
        if (isConstrained) {
            params.setConstraint(wb.getConstraintQuery3(false));
        }

        long slop = 122880L; // roughly two minutes
        params.setMinDate(partialId.getDate() - slop);
        params.setMaxDate(partialId.getDate() + slop);

        return findRecentChangeSetIds(params);
    }


    /**
     * Skips dead and binary heads. The limit is 5 * 1024 * 1024 = 5242880 bytes, and a head of
     * exactly that size is also skipped.
     */
    private boolean shouldIndex(RcsRevisionInfo headRev) {
        if (headRev.isDead()) return false;
        if (headRev.isBinary()) return false;
        int hc = headRev.getFile().getHeadByteCount();
        if (hc >= 5 * 1024 * 1024L) {
            Logs.APP_LOG.warn("Not indexing contents of HEAD of " + headRev.getPath() + " because its size (" + hc + "B) is too large (limit is 5MB)");
            return false;
        }
        return true;
    }
}
