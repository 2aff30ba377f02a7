/*
 * Holds one P4 file revision on top of the common revision: change set id, per-file revision
 * number, size, unicode flag, file type and the job names it fixes. The change set id and the
 * inherited revision string are kept in step, so setting either one updates the other.
 */
package com.evbevex.fisheye.perforce.db;

import com.evbevex.fisheye.rep.impl.CommonFileRevision;
import com.evbevex.fisheye.rep.impl.CommonFileRevisionInput;

import java.util.HashSet;
import java.util.Set;

public class P4RevInfo extends CommonFileRevision implements CommonFileRevisionInput {
    private long p4ChangeSetId;
    private int fileRev;
    private long fileSize;
    /**
     * Live set. getFixes hands it out directly, and setFixes swaps in the caller's set.
     */
    private Set<String> fixes = new HashSet<String>();
    private boolean unicode;
    private String p4FileType;

    /**
     * Only the change set id and path count. Size, file rev, fixes and type are ignored, and
     * getPath() must not be null.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        P4RevInfo p4RevInfo = (P4RevInfo) o;

        if (p4ChangeSetId != p4RevInfo.p4ChangeSetId) return false;
        if (!getPath().equals(p4RevInfo.getPath())) return false;

        return true;
    }

    public int hashCode() {
        int result;
        // Folds the 64-bit id into 32 bits by XOR of its halves, so id 5 gives 5, then mixes in
        // the path hash to match equals.
        result = (int) (p4ChangeSetId ^ (p4ChangeSetId >>> 32));
        result = 31 * result + getPath().hashCode();
        return result;
    }

    public void setP4ChangeSetId(long p4ChangeSetId) {
        this.p4ChangeSetId = p4ChangeSetId;
        super.setRevision(Long.toString(p4ChangeSetId));
    }

    /**
     * The revision string must parse as a long. super has already stored it before a
     * NumberFormatException could be thrown.
     */
    public void setRevision(String revision) {
        super.setRevision(revision);
        p4ChangeSetId = Long.parseLong(revision);
    }

    public long getP4ChangeSetId() {
        return p4ChangeSetId;
    }

    public void setFileRev(int fileRev) {
        this.fileRev = fileRev;
    }

    public int getFileRev() {
        return fileRev;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void addFix(String jobName) {
        fixes.add(jobName);
    }

    public Set<String> getFixes() {
        return fixes;
    }

    public void setFixes(Set<String> fixes) {
        this.fixes = fixes;
    }

    public void setUnicode(boolean unicode) {
        this.unicode = unicode;
    }

    public boolean isUnicode() {
        return unicode;
    }

    public void setP4FileType(String p4FileType) {
        this.p4FileType = p4FileType;
    }

    public String getP4FileType() {
        return p4FileType;
    }
}
