package com.evbevex.fisheye.perforce.client;

import com.evbevex.fisheye.diff.Hunk;

import java.util.ArrayList;
import java.util.List;

/**
 * One file revision touched by a change, with its action, line counts, file type, integration
 * source and diff hunks.
 */
public class P4ChangePath {
    public static final String FILETYPE_UNKNOWN = "unknown";

    private P4FileSpec fileSpec;
    private String action;
    private int added;
    private int removed;
    /**
     * Stays "unknown" until set; isBinary treats "unknown" as binary.
     */
    private String fileType = FILETYPE_UNKNOWN;
    private String integrationAction;
    private P4FileSpec sourceFileSpec;
    private long fileSize;
    /**
     * Stays null until the first hunk is added, so getHunks returns null for a path that has no
     * hunks.
     */
    private List<Hunk> hunks = null;

    public P4ChangePath(P4FileSpec fileSpec) {
        this.fileSpec = fileSpec;

    }

    public String getPath() {
        return fileSpec.getPath();
    }

    public String getAction() {
        return action;
    }

    public void incAdded(int i) {
        added += i;
    }

    public void incRemoved(int i) {
        removed += i;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFileType() {
        return fileType;
    }

    public int getAdded() {
        return added;
    }

    public int getRemoved() {
        return removed;
    }

    public int getFileRev() {
        return fileSpec.getFileRev();
    }

    public void setSourceInfo(String integrationAction, P4FileSpec sourceFileSpec) {
        this.integrationAction = integrationAction;
        this.sourceFileSpec = sourceFileSpec;
    }

    public String toString() {
        String result = fileSpec.toString() + " " + action + " " + fileType;
        if (integrationAction != null) {
            result += " " + integrationAction + " from " + sourceFileSpec;
        }
        return result;
    }

    public P4FileSpec getFileSpec() {
        return fileSpec;
    }

    public P4FileSpec getSourceFileSpec() {
        return sourceFileSpec;
    }

    public String getIntegrationAction() {
        return integrationAction;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    // use file type to determine binary or not binary, strategy is:
    // if we find 'text', 'unicode', or 'utf16', the the file type is considered to be text,
    // otherwise it is binary
    public boolean isBinary() {
        String type = fileType.toLowerCase();
        // Matching is case-insensitive and on any substring, so "ktext" and "xunicode" count as
        // text.
        return !type.matches(".*(text|unicode|utf16).*");
    }

    public void addHunk(Hunk hunk) {
        if (hunks == null) {
            hunks = new ArrayList<Hunk>();
        }

        if (hunks.isEmpty()) {
            hunks.add(hunk);
        } else {
            int lastIndex = hunks.size() - 1;
            Hunk lastHunk = hunks.get(lastIndex);

            // A delete directly followed by an add at the same position is merged into one change
            // hunk holding both counts; for example, a delete of 2 lines and an add of 3 become
            // one hunk with from count 2 and to count 3. The add then starts on the new side just
            // after the line before the deleted block.
            if (lastHunk.isDelete() && hunk.isAdd() && lastHunk.getTo() + 1 == hunk.getTo()) {
                hunks.remove(lastIndex);

                int fromCount = lastHunk.getFromCount() + hunk.getFromCount();
                int toCount = lastHunk.getToCount() + hunk.getToCount();

                Hunk combinedHunk = new Hunk(lastHunk.getFrom(), hunk.getTo(), fromCount, toCount);
                hunks.add(combinedHunk);
            } else {
                hunks.add(hunk);
            }
        }
    }

    public List<Hunk> getHunks() {
        return hunks;
    }
}
