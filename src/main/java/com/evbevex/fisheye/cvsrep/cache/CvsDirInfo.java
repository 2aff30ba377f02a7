package com.evbevex.fisheye.cvsrep.cache;

import com.evbevex.fisheye.Path;

/**
 * What a scan saw of one directory of the CVS repository: how many RCS files it holds and the
 * latest modification time among them, so that a later scan can tell whether it changed.
 */
public class CvsDirInfo {
    /**
     * The path is fixed; the count and timestamp stay 0 until a scan sets them.
     */
    private final Path path;
    private int fileCount = 0;
    /**
     * The newest modification time among the directory's files, and 0 until set.
     */
    private long youngestTimestamp = 0;

    public CvsDirInfo(Path path) {
        this.path = path;
    }

    public Path getPath() {
        return path;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public long getYoungestTimestamp() {
        return youngestTimestamp;
    }

    public void setYoungestTimestamp(long youngestTimestamp) {
        this.youngestTimestamp = youngestTimestamp;
    }
}
