package com.evbevex.fisheye.diff;

/**
 * A diff hunk; an individual diff element between an original and a new version of a document. This can represent
 * a line added to the new version of the document, a line removed from the new version of a document, or a line changed
 *between versions.
 * 
 */
public class Hunk implements Comparable<Hunk> {
  private final int mFrom;
  private final int mFromCount;
  private final int mTo;
  private final int mToCount;
  private boolean ignored;

  /**
   * Argument order is original index, revised index, original count, revised count, which differs
   * from the field order.
   */
  public Hunk(int aOrigIndex, int aRevIndex, int aOrigCount, int aRevCount) {
    mFrom = aOrigIndex;
    mFromCount = aOrigCount;
    mTo = aRevIndex;
    mToCount = aRevCount;
  }

  /**
   * A zero original count makes isAdd true; the original index is shifted back by one from the
   * given line.
   */
  public static Hunk createAddHunk(int fromLine, int toLine, int count) {
    return new Hunk(fromLine-1, toLine, 0, count);
  }

  /**
   * A zero revised count makes isDelete true; the revised index is shifted back by one from the
   * given line.
   */
  public static Hunk createDeleteHunk(int fromLine, int toLine, int count) {
    return new Hunk(fromLine, toLine - 1, count, 0);
  }

  public int getFrom() {
    return mFrom;
  }

  public int getFromCount() {
    return mFromCount;
  }

  public int getTo() {
    return mTo;
  }

  public int getToCount() {
    return mToCount;
  }

  public boolean isDelete() {
    return mToCount == 0;
  }

  public boolean isAdd() {
    return mFromCount == 0;
  }

  /**
   * A hunk with both counts zero is both an add and a delete, and so is not a change.
   */
  public boolean isChange() {
    return !isAdd() && !isDelete();
  }

  public boolean isIgnored() {
    return ignored;
  }

  public void setIgnored(boolean ignored) {
    this.ignored = ignored;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    Hunk hunk = (Hunk) o;

    // The ignored flag takes part in equality, so the same span with a different flag is a
    // different hunk.
    if (ignored != hunk.ignored) return false;
    if (mFrom != hunk.mFrom) return false;
    if (mFromCount != hunk.mFromCount) return false;
    if (mTo != hunk.mTo) return false;
    if (mToCount != hunk.mToCount) return false;

    return true;
  }

  public int hashCode() {
    int result;
    result = mFrom;
    result = 29 * result + mFromCount;
    result = 29 * result + mTo;
    result = 29 * result + mToCount;
    result = 29 * result + (ignored ? 1 : 0);
    return result;
  }

  public String toString() {
    String mod = isDelete() ? "d" : isAdd() ? "a" : "c";
    if (ignored) mod = mod + "-ignored";
    return mod + "<" + mFrom + ":" + mFromCount + " , " + mTo + ":" + mToCount + ">";
  }

  /**
   * Swaps sides, so an add becomes a delete and the other way round.
   */
  public Hunk getReverse() {
    return new Hunk(mTo, mFrom, mToCount, mFromCount);
  }

  /**
   * Compares based on "from" index.
   */
  public int compareTo(Hunk hunk) {
    // Orders by original start only; subtraction can overflow for widely separated negative and
    // positive indices.
    return mFrom - hunk.getFrom();
  }

  /**
   * Empty sides return the index unchanged; non-empty sides return one less than the start.
   */
  public int getFromIndex() {
    if (mFromCount == 0) return mFrom;
    return mFrom - 1;
  }

  public int getToIndex() {
    if (mToCount == 0) return mTo;
    return mTo - 1;
  }

  
}
