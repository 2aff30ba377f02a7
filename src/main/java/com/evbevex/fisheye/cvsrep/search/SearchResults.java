/*
 * Abstract holder of a query's matching revisions. Subclasses supply the count, an iterator of
 * revision ids from a start position, grouping and a type name; ids become FileRevision objects
 * through the revision cache. When a ReturnClause is set, iterateData wraps the revision iterator
 * so each row reads its columns through that clause's fields. Truncation sizes are recorded
 * separately from size.
 */
package com.evbevex.fisheye.cvsrep.search;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cache.RevisionCache;
import com.evbevex.fisheye.cvsrep.search.query.ReturnClause;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.util.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Encapsulation of the results of a query
 *
 */
public abstract class SearchResults {

  /**
   * Revision cache used to turn revision ids into FileRevision objects.
   */
  protected final RevisionCache mRep;

  /**
   * Iteration over result revisions; next wraps any checked exception in RuntimeException because
   * Iterator.next cannot declare it.
   */
  public abstract class RevisionResultsIterator implements Iterator {

    public abstract int nextItemId() throws Exception;

    /**
     * Each call consumes one id from the subclass.
     */
    public FileRevision nextItem() throws Exception {
      return mRep.getFileRevision(nextItemId());
    }

    public Object next() {
      try {
        return nextItem();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }

    public abstract Object currentGroup();

    public abstract boolean isStartOfGroup();

    public void remove() {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * A row holds one revision and converts it on demand: every getter asks column i of the current
   * ReturnClause to read the value from that revision.
   */
  public class ResultRow {

    private final FileRevision fi;

    public ResultRow(FileRevision fi) {
      this.fi = fi;
    }

    /**
     * The ReturnClause is read at call time, so replacing it with setMetaData changes what
     * existing rows return.
     */
    public Object get(int i) {
      return metadata.getField(i).asObject(fi);
    }

    public Path getPath(int i) {
      return metadata.getField(i).asPath(fi);
    }

    public String getString(int i) {
      return metadata.getField(i).asString(fi);
    }

    public int getInt(int i) {
      return metadata.getField(i).asInt(fi);
    }

    public long getDate(int i) {
      return metadata.getField(i).asDate(fi);
    }

    public String[] getStringArray(int i) {
      return metadata.getField(i).asStringArray(fi);
    }

    public Map[] getMapArray(int i) {
      return metadata.getField(i).asMapArray(fi);
    }

    public List getList(int i) {
      return metadata.getField(i).asList(fi);
    }

    /**
     * Array values are joined with a comma and space, so {"a", "b"} becomes "a, b".
     */
    public String getStringFromArray(int i) {
      String[] field = metadata.getField(i).asStringArray(fi);
      return StringUtil.join(field, ", ");
    }

  }

  /**
   * Table view over a revision iterator; each row consumes one revision, and group queries pass
   * straight through.
   */
  public class TabularResultsIterator implements Iterator {

    private final RevisionResultsIterator i;

    public TabularResultsIterator(RevisionResultsIterator i) {
      this.i = i;
    }

    public boolean hasNext() {
      return i.hasNext();
    }

    public Object next() {
      try {
        return nextRow();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }

    public ResultRow nextRow() throws Exception {
      FileRevision fi = i.nextItem();
      return new ResultRow(fi);
    }

    public Object currentGroup() {
      return i.currentGroup();
    }

    public boolean isStartOfGroup() {
      return i.isStartOfGroup();
    }

    public void remove() {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * -1 means not truncated; wasTruncated sets both sizes together.
   */
  private int mPreTrunc = -1;
  private int mPostTrunc = -1;
  private ReturnClause metadata;

  protected SearchResults(RevisionCache mRep) {
    this.mRep = mRep;
  }

  public boolean isTruncated() {
    return mPreTrunc != -1;
  }

  public int getPreTruncateSize() {
    // After wasTruncated(1200, 1000) this gives 1200 and the post size 1000; untruncated, both
    // give size().
    return isTruncated() ? mPreTrunc : size();
  }

  public int getPostTruncateSize() {
    return isTruncated() ? mPostTrunc : size();
  }

  /**
   * Only mPreTrunc decides isTruncated, so an oldSize of -1 reads as untruncated whatever newSize
   * is.
   */
  public void wasTruncated(int oldSize, int newSize) {
    mPreTrunc = oldSize;
    mPostTrunc = newSize;
  }

  public abstract int size();


  public abstract RevisionResultsIterator iterateRevisions(int start) throws DbException;

  public abstract boolean isGrouped();

  public void setMetaData(ReturnClause md) {
    metadata = md;
  }

  public ReturnClause getMetaData() {
    return metadata;
  }

  public boolean hasTabularResults() {
    return metadata != null;
  }

  public TabularResultsIterator iterateData(int start) throws DbException {
    // Tabular iteration needs a non-null ReturnClause set through setMetaData first.
    if (!hasTabularResults()) {
      throw new DbException("Query has no return clause, so not tabular");
    }
    return new TabularResultsIterator(iterateRevisions(start));
  }

  public abstract String getType();

}
