/*
 * Manages a fixed number of on-disk Lucene indexes, keeping at most one open IndexReader or
 * IndexWriter per index at a time. Callers pass actions to the with* methods. These take the fair
 * read-write lock (shared for plain reads, exclusive for writes, deletes and closing), lazily open
 * what they need, run the action and turn IOException into DbException. getReader and getWriter
 * close the other kind for that index before opening their own, under mCreateLock, because the
 * shared read lock lets several threads open readers at once. createIndexes builds the index
 * directories that the lazy opens expect.
 */
package com.evbevex.fisheye.lucene;

import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;

import gnu.trove.TIntHashSet;
import gnu.trove.TIntIterator;

import java.io.File;
import java.io.IOException;
import java.util.BitSet;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.store.Lock;

/**
 * A wrapper around the various kinds of Lucene Resources
 */
public class LuceneConnection {
    /**
     * Passed to setMaxFieldLength, so terms beyond this count within one field are not indexed.
     */
    private static final int MAX_FIELD_LENGTH = 1000000;
    /**
     * Index used by the single-index overloads.
     */
    private static final int DEFAULTIDX = 0;
    private final File mLocationBase;
    private final Analyzer mAnalyzer;
    private final int mNumIndexes;


    /**
     * true makes the lock fair, so waiting writers are not starved by a steady stream of readers.
     */
    private final ReentrantReadWriteLock mSync = new ReentrantReadWriteLock(true);
    /**
     * Guards the mReaders and mWriters slots. This is needed because many threads can hold the
     * read lock and call getReader at the same time.
     */
    private final Object mCreateLock = new Object();
    /**
     * A slot holds the open reader or null. Once getReader returns, the writer slot for the same
     * index is null.
     */
    private final IndexReader[] mReaders;
    private final IndexWriter[] mWriters;
    private final File[] mLocations;

    public LuceneConnection(File locationBase, Analyzer analyzer, int numIndexes) {
        mLocationBase = locationBase;
        mAnalyzer = analyzer;
        mNumIndexes = numIndexes;
        mReaders = new IndexReader[mNumIndexes];
        mWriters = new IndexWriter[mNumIndexes];
        mLocations = new File[mNumIndexes];

        // The index number is appended straight to the base path. For example, base "/data/idx"
        // with 3 indexes gives "/data/idx0", "/data/idx1" and "/data/idx2".
        String base=mLocationBase.getPath();
        for (int i = 0; i < mLocations.length; i++) {
            mLocations[i] = new File(base+i);
        }
    }

    /**
     * The searcher wraps the cached reader for index 0. The reader stays open after the action for
     * later calls.
     */
    public void withQuery(QueryAction action) throws DbException {
        grabReadLock();
        try {
            IndexReader reader = getReader(DEFAULTIDX);
            IndexSearcher searcher = new IndexSearcher(reader);
            action.perform(searcher);
        } catch (IOException e) {
            throw new DbException(e);
        } finally {
            releaseReadLock();
        }

    }

    public void withReader(ReaderAction action) throws DbException {
        grabReadLock();
        try {
            IndexReader reader = getReader(DEFAULTIDX);
            action.perform(reader);
        } catch (IOException e) {
            throw new DbException(e);
        } finally {
            releaseReadLock();
        }
    }


    /**
     * Only the listed slots are filled; the rest stay null in the array passed to the action. An
     * index outside 0..mNumIndexes-1 throws ArrayIndexOutOfBoundsException, and the read lock is
     * still released by the finally.
     */
    public void withReader(TIntHashSet requiredIndexes, ReaderActionN action) throws DbException {
        grabReadLock();
        try {
            IndexReader[] readers=new IndexReader[mNumIndexes];

            TIntIterator i = requiredIndexes.iterator();
            while (i.hasNext()) {
                int idx = i.next();
                readers[idx]=getReader(idx);
            }
            action.perform(readers);
        } catch (IOException e) {
            throw new DbException(e);
        } finally {
            releaseReadLock();
        }
    }

    /**
     * Same as the TIntHashSet form, walking the set bits with nextSetBit until it returns -1.
     */
    public void withReader(BitSet requiredIndexes, ReaderActionN action) throws DbException {
        grabReadLock();
        try {
            IndexReader[] readers=new IndexReader[mNumIndexes];
            for(int idx = requiredIndexes.nextSetBit(0); idx >= 0; idx = requiredIndexes.nextSetBit(idx+1)){
                readers[idx]=getReader(idx);
            }
            action.perform(readers);
        } catch (IOException e) {
            throw new DbException(e);
        } finally {
            releaseReadLock();
        }
    }

    public void withAllReaders(ReaderActionN action) throws DbException {
        grabReadLock();
        try {
            IndexReader[] readers=new IndexReader[mNumIndexes];
            for (int idx = 0; idx < readers.length; idx++) {
                readers[idx]=getReader(idx);
            }
            action.perform(readers);
        } catch (IOException e) {
            throw new DbException(e);
        } finally {
            releaseReadLock();
        }
    }

    /**
     * Deleting through a reader needs the exclusive lock, because the cached reader is otherwise
     * shared with concurrent readers.
     */
    public void withReaderAndDeletes(ReaderAction action) throws DbException {
        withReaderAndDeletes(DEFAULTIDX, action);
    }

    public void withReaderAndDeletes(int idx, ReaderAction action) throws DbException {
        grabWriteLock();

        try {
            IndexReader reader = getReader(idx);
            action.perform(reader);

            // Closing the reader writes its deletions to disk, and the next getReader opens a
            // fresh view.
            closeReader(idx);
            closeWriter(idx);
        } catch (IOException e) {
            throw new DbException(e);
        } finally {
            releaseWriteLock();
        }
    }

    public void withWriter(WriterAction action) throws DbException {
        withWriter(DEFAULTIDX, action);
    }

    /**
     * The writer stays open after the action. It is closed by the next getReader on that index, or
     * by flushWriter or close.
     */
    public void withWriter(int idx, WriterAction action) throws DbException {
        grabWriteLock();
        try {
            IndexWriter writer = getWriter(idx);
            action.perform(writer);
        } catch (IOException e) {
            throw new DbException(e);
        } finally {
            releaseWriteLock();
        }
    }

    /**
     * Unrequested slots in the writers array are null. Each requested index has its cached reader
     * closed first.
     */
    public void withWriter(TIntHashSet requiredIndexes, WriterActionN action) throws DbException {
        grabWriteLock();
        try {
            IndexWriter[] writers=new IndexWriter[mNumIndexes];

            TIntIterator i = requiredIndexes.iterator();
            while (i.hasNext()) {
                int idx = i.next();
                writers[idx]=getWriter(idx);
            }
            action.perform(writers);
        } catch (IOException e) {
            throw new DbException(e);
        } finally {
            releaseWriteLock();
        }
    }

    /**
     * Opens a writer for every index, closing any readers on the way, and merges each index. The
     * writers stay open afterwards.
     */
    public void optimize() throws DbException {
        grabWriteLock();

        try {
            for (int i = 0; i < mNumIndexes; i++) {
                IndexWriter writer = getWriter(i);
                writer.optimize();
            }
        } catch (IOException e) {
            throw new DbException(e);
        } finally {
            releaseWriteLock();
        }
    }


    /**
     * Called only from getWriter with mCreateLock held. create=false opens an existing index. On
     * failure the slot is left null, so a later call retries.
     */
    private void createAndConfigureWriter(int idx) throws DbException {
        IndexWriter w = null;
        try {
            Logs.PERF_LOG.debug("##opening writer "+idx);
            w = new IndexWriter(mLocations[idx], mAnalyzer, false);
            configureWriter(w);
            mWriters[idx] = w;
        } catch (IOException e) {
            cleanup(w); // unlock the resource in case of error.
            mWriters[idx] = null;
            throw new DbException(e);
        }
    }

    /**
     * Public and static so that writers made elsewhere can share the compound-file format and the
     * field length cap.
     */
    public static void configureWriter(IndexWriter writer) {
        writer.setUseCompoundFile(true);
        writer.setMaxFieldLength(MAX_FIELD_LENGTH);
    }

    /**
     * Closing the writers flushes their buffered documents to disk. Readers are closed too, so
     * they reopen against the new state.
     */
    public void flushWriter() throws DbException {
        grabWriteLock();
        try {
            for (int i = 0; i < mNumIndexes; i++) {
                closeReader(i);
                closeWriter(i);
            }
        } finally {
            releaseWriteLock();
        }
    }

    /**
     * create=true makes new, empty indexes, while false opens the existing ones; each writer is
     * closed at once. Neither lock is taken and the cached slots are not touched.
     */
    public void createIndexes(boolean create) throws DbException {
        try {
            for (int i = 0; i < mNumIndexes; i++) {
                File dir = mLocations[i];
                // The mkdirs result is ignored; isDirectory decides, so an already existing
                // directory passes.
                dir.mkdirs();
                if (!dir.isDirectory()) {
                    throw new DbException("could not create directory: " + dir.getAbsolutePath());
                }
                IndexWriter idx = new IndexWriter(dir, mAnalyzer, create);
                idx.close();
            }
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public void killLuceneLocks() throws DbException {
        try {
            for (File mLocation : mLocations) {
                killLuceneLocks(mLocation);
            }
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    /**
     * Forces the index's lock to be cleared, then checks the write lock and only logs if it is
     * still held.
     */
    private static void killLuceneLocks(File loc) throws IOException {
        FSDirectory dir = FSDirectory.getDirectory(loc, false);
        IndexReader.unlock(dir); // directly attempt to unlock

        Lock l = dir.makeLock("write.lock");
        if(l.isLocked()){
            Logs.APP_LOG.warn("write lock still locked "+l);
        }
    }


    /**
     * Reuses the cached reader. For example, getWriter(0) followed by getReader(0) closes writer 0
     * first, so the new reader sees what was written.
     */
    private IndexReader getReader(int idx) throws DbException {
        synchronized (mCreateLock) {
            //must close the writer before (re) opening the reader.
            closeWriter(idx);
            if (mReaders[idx] == null) {
                try {
                    Logs.PERF_LOG.debug("##opening reader "+ idx);
                    mReaders[idx] = IndexReader.open(mLocations[idx]);
                } catch (IOException e) {
                    cleanup(mReaders[idx]);
                    mReaders[idx] = null;
                    throw new DbException(e);
                }
            }
            return mReaders[idx];
        }
    }

    /**
     * Closing the reader first also writes any pending deletes before the writer opens.
     */
    private IndexWriter getWriter(int idx) throws DbException {
        synchronized (mCreateLock) {
            //must close the reader before (re) opening the writer.
            closeReader(idx);

            if (null == mWriters[idx]) {
                createAndConfigureWriter(idx);
            }
            return mWriters[idx];
        }
    }

    private void closeWriter(int idx) {
        synchronized (mCreateLock) {
            if (mWriters[idx] != null) {

                try {
                    IndexWriter writer = mWriters[idx];
                    // The slot is cleared before close, so a failing close still leaves it empty
                    // and the next access reopens it.
                    mWriters[idx] = null;
                    Logs.PERF_LOG.debug("##closing writer " + idx);
                    writer.close();
                } catch (IOException e) {
                    Logs.APP_LOG.warn("problem closing index writer", e);
                }
            }
        }
    }

    private void closeReader(int idx) {
        synchronized (mCreateLock) {
            if (mReaders[idx] != null) {
                try {
                    IndexReader reader = mReaders[idx];
                    mReaders[idx] = null;
                    Logs.PERF_LOG.debug("##closing reader " + idx);
                    reader.close();
                } catch (IOException e) {
                    Logs.APP_LOG.warn("problem closing index reader", e);
                }
            }
        }
    }


    private void grabReadLock() {
        mSync.readLock().lock();
    }

    private void releaseReadLock() {
        mSync.readLock().unlock();
    }

    private void grabWriteLock() {
        mSync.writeLock().lock();
    }

    private void releaseWriteLock() {
        mSync.writeLock().unlock();
    }

    /**
     * Same steps as flushWriter. Slots reopen lazily, so later with* calls open the indexes again.
     */
    public void close() {
        grabWriteLock();
        try {
            for (int i = 0; i < mNumIndexes; i++) {
                closeReader(i);
                closeWriter(i);
            }

        } finally {
            releaseWriteLock();
        }
    }

    /**
     * Releases a writer whose setup failed. Close errors are logged rather than thrown, so the
     * original exception is the one that propagates.
     */
    private static void cleanup(IndexWriter w) {
        if (w == null) return; // happily terminate in an already closed state
        try {
            w.close();
        } catch (IOException e) {
            Logs.APP_LOG.warn("problem closing writer", e);
        }
    }

    private static void cleanup(IndexReader r) {
        if (r == null) return; // happily terminate in an already closed state
        try {
            r.close();
        } catch (IOException e) {
            Logs.APP_LOG.warn("problem closing reader", e);
        }
    }


    /**
     * The array has length mNumIndexes, with null in unrequested slots. An IOException thrown here
     * reaches the caller as DbException.
     */
    public static interface WriterActionN {
        void perform(IndexWriter[] writers) throws IOException, DbException;
    }

    public static interface WriterAction {
        void perform(IndexWriter writer) throws IOException, DbException;
    }

    /**
     * The array has length mNumIndexes, with null in slots that were not requested.
     */
    public static interface ReaderActionN {
        void perform(IndexReader[] readers) throws IOException, DbException;
    }
    public static interface ReaderAction {
        void perform(IndexReader reader) throws IOException, DbException;
    }


    /**
     * The searcher wraps the shared index-0 reader and is used only while the read lock is held.
     */
    public static interface QueryAction {
        void perform(IndexSearcher searcher) throws IOException, DbException;
    }
}
