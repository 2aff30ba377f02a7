/*
 * Holds one file entry of a diff between two revisions: its path, the from and to revision names,
 * an index and from/to line counts. The kind of change is derived from which names are null and
 * from fromLines, and equals and hashCode both use all six fields.
 */
package com.evbevex.crucible.revision.diff;

import com.evbevex.fisheye.Path;

/**
 * Used to represent the difference betwean 2 revisions.
 */
public class DiffRevisionsInfo {
  private Path path;
  private String fromRevisionName;
  private String toRevisionName;

  // used to keep track of the line number which represents this
  // diff in the file.
  private int index;
  /**
   * Line counts start at 0; fromLines alone tells an add from a copy when there is no from
   * revision.
   */
  private int fromLines;
  private int toLines;

  public DiffRevisionsInfo() {
    // Until setIndex is called the index stays -1.
    index = -1;
    fromLines = 0;
    toLines = 0;
  }

  public DiffRevisionsInfo(Path path, String fromRevisionName, String toRevisionName) {
    index = -1;
    fromLines = 0;
    toLines = 0;
    this.path = path;
    this.fromRevisionName = fromRevisionName;
    this.toRevisionName = toRevisionName;

  }

  public Path getPath() {
    return path;
  }

  public void setPath(Path path) {
    this.path = path;
  }

  public String getFromRevisionName() {
    return fromRevisionName;
  }

  public void setFromRevisionName(String fromRevisionName) {
    this.fromRevisionName = fromRevisionName;
  }

  public String getToRevisionName() {
    return toRevisionName;
  }

  public void setToRevisionName(String toRevisionName) {
    this.toRevisionName = toRevisionName;
  }

  public void setFromLines(int fromLines) {
    this.fromLines = fromLines;
  }

  public void setToLines(int toLines) {
    this.toLines = toLines;
  }

  /**
   * Added and copied both need a null from name and a non-null to name and differ only in
   * fromLines, e.g. 0 means added and 12 means copied.
   */
  public boolean isAdded() {
    return fromLines == 0 && fromRevisionName == null && toRevisionName != null;
  }

  /**
   * With both names null, none of added, deleted, changed or copied is true.
   */
  public boolean isDeleted() {
    return toRevisionName == null && fromRevisionName != null;
  }

  public boolean isChanged() {
    return toRevisionName != null && fromRevisionName != null;
  }

  public boolean isCopied() {
    return fromLines != 0 && fromRevisionName == null && toRevisionName != null;
  }

  public boolean isMoved() {
    return false;
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  /**
   * Index and line counts take part, so the same path and revisions at another index are not
   * equal.
   */
  @Override
  public boolean equals(Object o) {
    if(this == o) return true;
    if(o == null || getClass() != o.getClass()) return false;

    DiffRevisionsInfo that = (DiffRevisionsInfo) o;

    if(fromLines != that.fromLines) return false;
    if(index != that.index) return false;
    if(toLines != that.toLines) return false;
    if(fromRevisionName != null ? !fromRevisionName.equals(that.fromRevisionName) : that.fromRevisionName != null)
      return false;
    if(!path.equals(that.path)) return false;
    if(toRevisionName != null ? !toRevisionName.equals(that.toRevisionName) : that.toRevisionName != null)
      return false;

    return true;
  }

  /**
   * Hashes the same six fields as equals with the multiply-by-31 scheme, so equal objects share a
   * hash.
   */
  @Override
  public int hashCode() {
    int result = path.hashCode();
    result = 31 * result + (fromRevisionName != null ? fromRevisionName.hashCode() : 0);
    result = 31 * result + (toRevisionName != null ? toRevisionName.hashCode() : 0);
    result = 31 * result + index;
    result = 31 * result + fromLines;
    result = 31 * result + toLines;
    return result;
  }

  /**
   * Produces text such as (3)path (r1 - r2)@@ 10,12, with a null revision name printed as null.
   */
  @Override
  public String toString() {

    return new StringBuilder()
            .append("(").append(index).append(")")
            .append(path.toString()).append(" (")
            .append(getFromRevisionName()).append(" - ").append(getToRevisionName()).append(")")
            .append("@@ ").append(fromLines).append(",").append(toLines)
            .toString();
  }

}
