/*
 * Records where one revision record lies in the dump: the start and length of its revision
 * property block, and the offset where its node records begin. readRevision fills it;
 * processRevision reads the properties, and getRevisionPaths re-parses nodes from pathDataOffset.
 */
package com.evbevex.fisheye.svn.dump;

public class RevisionInfo {
    private long revNumber;
    private long propContentOffset;
    private int propContentLength;
    private long pathDataOffset;

    public RevisionInfo(long revNumber) {
        this.revNumber = revNumber;
    }

    public long getPropContentOffset() {
        return propContentOffset;
    }

    public void setPropContentOffset(long propContentOffset) {
        this.propContentOffset = propContentOffset;
    }

    public int getPropContentLength() {
        return propContentLength;
    }

    public void setPropContentLength(int propContentLength) {
        this.propContentLength = propContentLength;
    }

    public long getPathDataOffset() {
        return pathDataOffset;
    }

    public void setPathDataOffset(long pathDataOffset) {
        this.pathDataOffset = pathDataOffset;
    }

    public long getRevNumber() {
        return revNumber;
    }
}
