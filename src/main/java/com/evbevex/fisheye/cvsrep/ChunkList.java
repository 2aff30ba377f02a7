/*
 * Ordered add and delete chunks of one delta, kept in insertion order. ChangeTree fills it while
 * parsing and reads it back by iteration or as an array.
 */
package com.evbevex.fisheye.cvsrep;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChunkList implements Iterable<Chunk> {
  private final List<Chunk> mHunks = new ArrayList<Chunk>();

  public ChunkList() {
  }

  public void addDelete(int aLine, int aCount) {
    mHunks.add(new Chunk(false, aLine, aCount));
  }

  public void addAdd(int aLine, int aCount) {
    mHunks.add(new Chunk(true, aLine, aCount));
  }

  public String toString() {
    return mHunks.toString();
  }

  public Iterator<Chunk> iterator() {
    return mHunks.iterator();
  }

  public int size() {
    return mHunks.size();
  }

  public Chunk getChunk(int i) {
    return mHunks.get(i);
  }

  /**
   * Returns a new array, so sorting it leaves the list's own order untouched.
   */
  public Chunk[] asArray() {
    Chunk chunkArray[] = new Chunk[mHunks.size()];
    mHunks.toArray(chunkArray);
    return chunkArray;
  }
}
