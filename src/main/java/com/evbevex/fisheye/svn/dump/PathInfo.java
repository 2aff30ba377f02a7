/*
 * Holds one node record of a dump: its path and revision, the headers readNode parses, and the
 * offsets and lengths of its property block and text in the dump file. Strings stay null, and
 * lengths and offsets stay 0, when their header is absent.
 */
package com.evbevex.fisheye.svn.dump;

public class PathInfo {
    private long rev;
    private String path;
    private String type;
    /**
     * Raw Node-action value; processRevision accepts only add, change, delete and replace.
     */
    private String action;
    /**
     * Stays -1 until a Node-copyfrom-rev header is read, and is passed as is to the JavaHL change
     * path.
     */
    private long copyFromRev = -1;
    private String copyFromPath;
    private String copySourceMD5;
    private String textContentMD5;
    /**
     * getDiffInfo treats a zero length, together with a null textContentMD5, on a change node as
     * text unchanged since the earlier revision.
     */
    private long textContentLength;
    private long propContentLength;
    private long propContentOffset;
    private long textContentOffset;

    public PathInfo(long rev, String path) {
        this.rev = rev;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCopyFromRev(long copyFromRev) {
        this.copyFromRev = copyFromRev;
    }

    public void setCopyFromPath(String copyFromPath) {
        this.copyFromPath = copyFromPath;
    }

    public void setCopySourceMD5(String copySourceMD5) {
        this.copySourceMD5 = copySourceMD5;
    }

    public void setTextContentMD5(String textContentMD5) {
        this.textContentMD5 = textContentMD5;
    }

    public void setTextContentLength(long textContentLength) {
        this.textContentLength = textContentLength;
    }

    public void setPropContentLength(int propContentLength) {
        this.propContentLength = propContentLength;
    }

    public long getPropContentLength() {
        return propContentLength;
    }

    public void setPropContentOffset(long propContentOffset) {
        this.propContentOffset = propContentOffset;
    }

    public long getTextContentLength() {
        return textContentLength;
    }

    public String getTextContentMD5() {
        return textContentMD5;
    }

    public void setTextContentOffset(long textContentOffset) {
        this.textContentOffset = textContentOffset;
    }

    public String getAction() {
        return action;
    }

    public long getCopyFromRev() {
        return copyFromRev;
    }

    public String getCopyFromPath() {
        return copyFromPath;
    }

    public long getTextContentOffset() {
        return textContentOffset;
    }

    public String getType() {
        return type;
    }

    public long getPropContentOffset() {
        return propContentOffset;
    }

    public long getRevisionNumber() {
        return rev;
    }

    @Override
    public String toString() {
        // Gives "path@rev", for example "trunk/a.txt@12".
        return path + "@" + Long.toString(rev);
    }
}
