package com.evbevex.fisheye.rep;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.diff.Hunk;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Encapsulation of info about a single revision of a single file.
 */
public abstract class FileRevision {
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_FILE = 1;
    public static final int TYPE_DIR = 2;


    /**
     * Orders by check-in date, with ties broken by revision string. The string comparison is
     * lexical, so "1.10" sorts before "1.9".
     */
    public static class OldestFirstComparator implements Comparator<FileRevision> {
        public static final OldestFirstComparator INSTANCE = new OldestFirstComparator();

        public int compare(FileRevision a, FileRevision b) {
            long aDate = a.getDate();
            long bDate = b.getDate();
            if (aDate < bDate) return -1;
            if (aDate > bDate) return 1;
            return a.getRevision().compareTo(b.getRevision());
        }
    }


    /**
     * string naming the revision, e.g. "1.4"
     */
    public abstract String getRevision();

    /**
     * string naming the ancestor revision, e.g. "1.3"
     */
    public abstract String getAncestorRevision();

    /**
     * key of the diff revision, or null if same as ancestor revision
     */
    public abstract RevInfoKey getDiffRevision();

    /**
     * ancestorLink revision, link type (DIRECT, BRANCHPOINT, COPY or MOVE)
     * if null, has no linked ancestor revisions
     */
    public abstract AncestorLink getAncestorLink();

    /**
     * the path of the file this version is for.
     * may be empty path.
     */
    public abstract Path getPath();

    /**
     * the change-comment on this file-revision.
     * null means no comment.
     */
    public abstract String getComment();

    /**
     * the user that last checked in this revision.
     * can-be-null when rep doesnt support author-level
     * like CVS.
     */
    public abstract String getAuthor();

    /**
     * date of check-in
     */
    public abstract long getDate();

    /**
     * End of the time range of the revision, paired with getDate.
     */
    public abstract long getDateEnd();

    /**
     * return the names of branches which this revision is on (if any)
     *
     * @return list of names or null if not branched. cannot be empty.
     */
    public abstract List<String> getBranches();

    /**
     * the names of tags on this revision
     *
     * @return list of names; may be null; cannot be empty.
     */
    public abstract List<String> getTags();

    /**
     * fisheye-defined revision unique identifier. only
     * guaranteed valid for the life of a set of stored data.
     * may be from a different implementation set to the one being used
     * by the app desc
     */
    public abstract int getRevID();

    /**
     * the name of the Branch on which this revision sits
     */
    public abstract String getBranch();

    /**
     * If the branch is a main branch
     */
    public abstract boolean isTrunkLike();

    /**
     * is this a binary file
     */
    public abstract boolean isBinary();

    /**
     * is this file marked as dead?
     */
    public abstract boolean isDead();

    /**
     * is this a file that was added by this revision
     */
    public abstract boolean isAdded();

    /**
     * is this a file that was copied by this revision (copy on branch)
     */
    public abstract boolean isCopy();

    /**
     * is this a file that was moved by this revision (move on branch)
     */
    public abstract boolean isMove();

    /**
     * is this a file that was modified by this revision
     */
    public abstract boolean isModify();

    /**
     * the number of lines added in this revision.
     * -2 means unknown
     */
    public abstract int getLinesAdded();

    /**
     * the number of lines removed in this revision.
     * -2 means unknown
     */
    public abstract int getLinesRemoved();

    /**
     * the number of lines that this revision has (after the change)
     * only known for a revision if it also knows the linesadded and linesremoved
     * for that revision. likewise, if binary, the lines-counts are unknown.
     * returns -2 if unknown
     */
    public abstract int getLineCount();

    /**
     * Date form of the check-in time.
     */
    public abstract Date getDateValue();

    /**
     * unique identifier for the changeset containing this version of the file.
     * e.g. in Subversion, a unique integer.
     * in CVS, author+date+comment,
     * sholud never be null, if cant work out then make it unique
     */
    public String getChangeSetId() {
        return getRevision();
    }

    /**
     * get the revinfo key for this revision
     */
    public abstract RevInfoKey getRevInfoKey();

    /**
     * if this revision is a copy point, returns the source copy revision
     */
    public abstract RevInfoKey getCopySource();

    /**
     * if this revision is a copy point, returns the destination revisions
     */
    public abstract List<RevInfoKey> getCopyDestinations() throws DbException;

    /**
     * if this revision is a move point, returns the source move revision
     */
    public abstract RevInfoKey getMoveSource();

    /**
     * if this revision is a move point, returns the destination revision
     */
    public abstract RevInfoKey getMoveDestination() throws DbException;

    /**
     * The entry is a file or a directory, or more?
     *
     * @return value
     */
    public abstract int getFileType();

    public boolean isFile() {
        return getFileType() == TYPE_FILE;
    }

    public boolean isDir() {
        return getFileType() == TYPE_DIR;
    }

    /**
     * Every non-binary revision can be annotated.
     */
    public boolean isAnnotatable() {
        return !isBinary();
    }

    /**
     * Returns the reviews (if any) this file revision is related to.
     */
    public abstract List<Integer> getReviewIds();

    /**
     * Returns a list of diff hunks for the base revision
     *
     * @return a list of diff hunks
     */
    public abstract List<Hunk> getHunks();

}
