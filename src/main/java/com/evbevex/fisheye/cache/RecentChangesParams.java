package com.evbevex.fisheye.cache;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.infinitydb.query3.Query3;
import com.evbevex.fisheye.rep.ChangeSet;

/**
 * What a recent-changes search looks for: the directory (recursively or not) or a single file, a
 * date window, optional changeset bounds, an extra constraint, how many results and in which
 * direction (0 newest first from the upper bound, 1 onwards from the lower bound).
 */
public class RecentChangesParams {
    /**
     * By default the whole repository is searched recursively, with no date, changeset or count
     * limit.
     */
    private Path path = Path.ROOT;
    /**
     * Null by default.
     */
    private Path file;
    private boolean recursive = true;
    /**
     * 0 up to Long.MAX_VALUE spans every date, so by default no date filter applies.
     */
    private long minDate = 0;
    private long maxDate = Long.MAX_VALUE;
    /**
     * Integer.MAX_VALUE stands for no limit.
     */
    private int maxReturn = Integer.MAX_VALUE;
    /**
     * Only stored here: the setter accepts any int, not just 0 or 1.
     */
    private int searchDirection = 0;
    private Query3 constraint;
    private ChangeSet minChangeset;
    private boolean minChangesetInclusive;
    private ChangeSet maxChangeset;
    private boolean maxChangesetInclusive;

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public Path getFile() {
        return file;
    }

    public void setFile(Path file) {
        this.file = file;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public void setRecursive(boolean recursive) {
        this.recursive = recursive;
    }

    public long getMinDate() {
        return minDate;
    }

    public void setMinDate(long minDate) {
        this.minDate = minDate;
    }

    public long getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(long maxDate) {
        this.maxDate = maxDate;
    }

    public int getMaxReturn() {
        return maxReturn;
    }

    public void setMaxReturn(int maxReturn) {
        this.maxReturn = maxReturn;
    }

    public int getSearchDirection() {
        return searchDirection;
    }

    public void setSearchDirection(int searchDirection) {
        this.searchDirection = searchDirection;
    }

    public Query3 getConstraint() {
        return constraint;
    }

    public void setConstraint(Query3 constraint) {
        this.constraint = constraint;
    }

    public ChangeSet getMinChangeset() {
        return minChangeset;
    }

    public boolean isMinChangesetInclusive() {
        return minChangesetInclusive;
    }

    /**
     * The bound and its inclusive flag are set together, so the flag always belongs to the
     * changeset it qualifies.
     */
    public void setMinChangeset(ChangeSet cs, boolean inclusive) {
        minChangeset = cs;
        minChangesetInclusive = inclusive;
    }

    public ChangeSet getMaxChangeset() {
        return maxChangeset;
    }

    public boolean isMaxChangesetInclusive() {
        return maxChangesetInclusive;
    }

    /**
     * Same pairing as for the lower bound.
     */
    public void setMaxChangeset(ChangeSet cs, boolean inclusive) {
        maxChangeset = cs;
        maxChangesetInclusive = inclusive;
    }
}
