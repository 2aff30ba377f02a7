/*
 * Holds one delta command, an add or delete of a count of lines at a line, plus a comparator
 * ordering chunks by line with deletes first.
 */
package com.evbevex.fisheye.cvsrep;

import java.util.Comparator;

public class Chunk {

  private final boolean mIsAdd;
  private final int mLine;
  private final int mCount;

  public Chunk(boolean aAdd, int aLine, int aCount) {
    mIsAdd = aAdd;
    mLine = aLine;
    mCount = aCount;
  }

  public boolean isAdd() {
    return mIsAdd;
  }
  public boolean isDelete() {
      return !isAdd();
    }

  public int getLine() {
    return mLine;
  }

  public int getCount() {
    return mCount;
  }

  public String toString() {
    return (isAdd() ? "a" : "d") + mLine + ":" + mCount;
  }

  public static class ChunkComparer implements Comparator<Chunk> {

    public int compare(Chunk chunk1, Chunk chunk2) {
      // The line difference times 4 outweighs the tie term, which lies in -2..2. At the same line,
      // delete before add gives -2.
      return (chunk1.getLine() - chunk2.getLine()) * 4 + (chunk2.isAdd() ? -1 : 1) + (chunk1.isAdd()? 1 : -1);
    }

  }
}
