package com.evbevex.fisheye.ctl;

import com.evbevex.fisheye.logging.Logs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * A lock on a file in the instance's var directory, held while a server runs on that instance,
 * so that a second server refuses to start on it.
 */
public class InstanceLock {
    private final File mFile;
    private RandomAccessFile mRaf;
    private FileLock mLock;

    public InstanceLock(File dir) {
        mFile = new File(dir, "instance.lock");
    }

    /**
     * @return false if another process (or this one) holds the lock
     */
    public synchronized boolean acquire() throws IOException {
        // The var directory may not exist yet on a first run. A failed mkdirs shows up when the
        // file is opened.
        mFile.getParentFile().mkdirs();
        mRaf = new RandomAccessFile(mFile, "rw");
        try {
            // tryLock returns null when another process holds the lock and throws when this JVM
            // already holds it. Both cases mean the lock is taken.
            mLock = mRaf.getChannel().tryLock();
        } catch (OverlappingFileLockException e) {
            mLock = null;
        }
        if (mLock == null) {
            // A refused acquire closes the file, so no handle stays open.
            mRaf.close();
            mRaf = null;
            return false;
        }
        return true;
    }

    public synchronized void release() {
        try {
            if (mLock != null) {
                mLock.release();
            }
            if (mRaf != null) {
                mRaf.close();
            }
        } catch (IOException e) {
            Logs.APP_LOG.warn("problem releasing instance lock " + mFile, e);
        }
        // The fields are cleared even when closing failed, so release can safely be called again.
        mLock = null;
        mRaf = null;
    }

    public File getFile() {
        return mFile;
    }
}
