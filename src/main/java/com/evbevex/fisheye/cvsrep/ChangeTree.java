/*
 * Records the revision tree of one RCS file and the deltas between revisions, then derives line
 * counts and diff hunks for every revision. Callers add each revision, link it to its ancestor,
 * register each delta with setDeltaText and the head text with setHeadText, then call postProcess.
 * postProcess walks the deltas outward from the head, accumulating line counts per node. It then
 * copies counts and hunks into the RcsRevisionInfo map, reversing hunks where a delta runs
 * opposite to ancestry.
 */
package com.evbevex.fisheye.cvsrep;

import com.evbevex.fisheye.diff.Hunk;
import com.evbevex.fisheye.io.LineReader;
import com.evbevex.fisheye.io.StreamLineReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChangeTree {

  /**
   * Per-revision state filled by processEdge for the edge that reached this node; equality and
   * hash use only the revision.
   */
  public static class Node {
    private final Revision mRevision;
    private int mLineCount;
    private int mLinesAdded;
    private int mLinesRemoved;
    private Revision mAncestor;
    private List<Hunk> hunks;

    public Node(Revision aRevision) {
      mRevision = aRevision;
    }

    public Revision getRevision() {
      return mRevision;
    }

    public int getLineCount() {
      return mLineCount;
    }

    void setLineCount(int aLineCount) {
      mLineCount = aLineCount;
    }

    void setLineCounts(int added, int removed) {
      this.mLinesAdded = added;
      this.mLinesRemoved = removed;
    }

    public int getLinesAdded() {
      return mLinesAdded;
    }

    public int getLinesRemoved() {
      return mLinesRemoved;
    }

    public Revision getAncestor() {
      return mAncestor;
    }

    void setAncestor(Revision aAncestor) {
      this.mAncestor = aAncestor;
    }

    public int hashCode() {
      return mRevision.hashCode();
    }

    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof Node)) return false;

      final Node node = (Node) o;

      if (!mRevision.equals(node.mRevision)) return false;

      return true;
    }

    public void setHunks(List<Hunk> hunks) {
      this.hunks = hunks;
    }

    public List<Hunk> getHunks() {
      return hunks;
    }

    public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("Revision ").append(mRevision == null ? "null" : mRevision);
      sb.append(", ancestor ").append(mAncestor == null ? "null" : mAncestor);
      sb.append(", linecount ").append(mLineCount);
      sb.append(", added ").append(mLinesAdded);
      sb.append(", removed ").append(mLinesRemoved);
      sb.append(", diff hunks ").append(hunks == null ? "null" : hunks);
      return sb.toString();
    }
  }


  /**
   * Parsed chunks per delta, keyed by the direction the delta is stored in, which may be opposite
   * to ancestry.
   */
  private final Map<RevisionEdge, ChunkList> mEdgeMap = new HashMap<RevisionEdge, ChunkList>();
  /**
   * Outgoing delta edges per source revision, used to walk outward from the head.
   */
  private final Map<Revision, Set<RevisionEdge>> mFromEdgeMap = new HashMap<Revision, Set<RevisionEdge>>();

// head only known at the end, after adding all revs.
  private int mHeadLines = 0;
  /**
   * Sum of the lengths of the head text lines as returned by readLine.
   */
  private int mHeadBytes = 0;
  private Revision mHeadRev;

  // key is the node's revision.
  private final Map<Revision, Node> mNodes = new HashMap<Revision, Node>();

  public ChangeTree() {
  }

  /**
   * Returns the chain root first and aRev last, e.g. 1.1, 1.2, 1.3 when 1.3's ancestor is 1.2 and
   * 1.2's is 1.1. Every revision reached must have been added, or getAncestor is called on a
   * missing node.
   */
  public List<Revision> getAncestors(Revision aRev) {

    List<Revision> list = new LinkedList<Revision>();
    Revision rev = aRev;
    while (rev != null) {
      list.add(0, rev);
      Node node = getNode(rev);
      rev = node.getAncestor();
    }
    return list;
  }

  void addRevision(Revision aRev) {
    Node node = new Node(aRev);

    mNodes.put(aRev, node);
  }

  void setupAncestor(Revision aDescendant, Revision aAncestor) {
    Node node = getNode(aDescendant);
    node.setAncestor(aAncestor);
  }


  /**
   * Registers the edge even when in is null, leaving an empty chunk list. Only line positions and
   * counts are kept; added text is read and dropped.
   */
  void setDeltaText(Revision aFrom, Revision aTo, InputStream in) throws IOException {

    RevisionEdge edge = new RevisionEdge(aFrom, aTo);

    final ChunkList hunks = new ChunkList();
    mEdgeMap.put(edge, hunks);

    Set<RevisionEdge> fromEdges = mFromEdgeMap.get(aFrom);
    if (fromEdges == null) {
      fromEdges = new HashSet<RevisionEdge>();
      mFromEdgeMap.put(aFrom, fromEdges);
    }
    fromEdges.add(edge);

    if (in != null) {
      // sucky we have to parse errything..
      DiffParser parser = new DiffParser(in);
      parser.parseHunks(new DiffParser.DiffListener() {

        public void delete(int line, int count) {
          hunks.addDelete(line, count);
        }

        public void startAdd(int line, int count) {
          hunks.addAdd(line, count);
        }

        public void addLine(String line) {
        }
      });
    }
  }

  /**
   * Always records the head revision; when aIn is null the line and byte counts keep their earlier
   * values.
   */
  void setHeadText(Revision aRevision, InputStream aIn) throws IOException {
    mHeadRev = aRevision;
    if (aIn != null) {
      LineReader reader = new StreamLineReader(LineReader.Mode.MODE_UNIX, aIn);
      mHeadLines = 0;
      mHeadBytes = 0;
      String line;
      while ((line = reader.readLine()) != null) {
        mHeadLines++;
        mHeadBytes += line.length();
      }
    }
  }

  public Node getNode(Revision aRev) {
    return mNodes.get(aRev);
  }

  public ChunkList getChange(RevisionEdge edge) {
    return mEdgeMap.get(edge);
  }

  public int getHeadBytes() {
    return mHeadBytes;
  }

  /**
   * After the change tree has been created, post process will calculate the line count
   * at each node preparing for computation of line change for each edge.
   *
   * @param revMap map of RCS file infos
   */
  void postProcess(Map<Revision, RcsRevisionInfo> revMap) {
    // Without head text there is no starting line count, so nothing is computed.
    if (mHeadRev == null) return;

    // Line counts flow from the head along stored delta edges to every reachable node.
    computeLines(mHeadRev, mHeadLines);
    // transfer stuff to the RevisionInfos..
    for (Map.Entry<Revision, RcsRevisionInfo> entry : revMap.entrySet()) {
      Revision rev = entry.getKey();
      RcsRevisionInfo info = entry.getValue();

      Node node = getNode(rev);
      info.setLineCount(node.getLineCount());

      Revision ancestor = node.getAncestor();
      if (ancestor != null) {
        RevisionEdge edge = new RevisionEdge(ancestor, rev);
        // The delta runs from this revision to its ancestor, as on the trunk. The ancestor node
        // holds the hunks of the edge that reached it, so those hunks are reversed and added and
        // removed are swapped.
        if (!mEdgeMap.containsKey(edge)) {
          // it a reverse one like an epic dev branch (head.. dev1). So lets look up our ancestor
          // and then reverse his stuff.
          Node ancestorNode = getNode(ancestor);
          info.setLinesChanged(ancestorNode.getLinesRemoved(), ancestorNode.getLinesAdded(), reverseHunks(ancestorNode.getHunks()));
        } else {
          info.setLinesChanged(node.getLinesAdded(), node.getLinesRemoved(), node.getHunks());
        }
      } else {
        // A root revision counts as adding all its lines.
        List<Hunk> hunks = new ArrayList<Hunk>();
        hunks.add(Hunk.createAddHunk(1, 1, node.getLineCount()));
        info.setLinesChanged(node.getLineCount(), 0, hunks);
      }
    }

    // now some info about dead revisions.
    for (RcsRevisionInfo info : revMap.values()) {
      RcsRevisionInfo ancestor = info.getAncestor();
      // A dead revision ends with zero lines; if it has an ancestor, every line counted in the
      // first loop counts as deleted.
      if (info.isDead()) {
        int oldCount = info.getLineCount();
        info.setLineCount(0);
        if (ancestor == null) {
          info.setLinesChanged(0, 0, new ArrayList<Hunk>());
        } else {
          List<Hunk> hunks = new ArrayList<Hunk>();
          hunks.add(Hunk.createDeleteHunk(1, 1, oldCount));
          info.setLinesChanged(0, oldCount, hunks);
        }
      } else if (ancestor != null && ancestor.isDead()) {
        List<Hunk> hunks = new ArrayList<Hunk>();
        hunks.add(Hunk.createAddHunk(1, 1, info.getLineCount()));
        info.setLinesChanged(info.getLineCount(), 0, hunks);
      }
    }

  }

  private List<Hunk> reverseHunks(List<Hunk> hunks) {
    List<Hunk> revHunks = new ArrayList<Hunk>();
    for (Hunk hunk : hunks) {
      revHunks.add(hunk.getReverse());
    }
    return revHunks;
  }

  /**
   * Breadth-first walk; each node gets its count from the node whose edge reached it, so a
   * revision gets a count only if it is reachable along stored deltas.
   */
  private void computeLines(Revision aStartRevision, int aStartLines) {
    LinkedList<Node> leftToProcess = new LinkedList<Node>();
    Node firstNode = getNode(aStartRevision);
    firstNode.setLineCount( aStartLines);
    leftToProcess.addFirst(firstNode);

    while (!leftToProcess.isEmpty()) {
      Node node = leftToProcess.removeFirst();
      Revision nodeRev = node.getRevision();
      Set<RevisionEdge> set = mFromEdgeMap.get(nodeRev);
      if (set != null) {
        for (RevisionEdge edge : set) {
          // next node will have edge.to
          Node nextNode = processEdge(edge, node);
          leftToProcess.addLast(nextNode);
        }
      }
    }
  }

  /**
   * Turns an edge's raw chunks into hunks carrying old and new line numbers, and derives the
   * target node's counts from the source node's line count.
   */
  public Node processEdge(RevisionEdge edge, Node node) {
    int added = 0;
    int removed = 0;

    List<Hunk> hunks = new ArrayList<Hunk>();
    Chunk[] chunkArray = mEdgeMap.get(edge).asArray();
    Chunk.ChunkComparer comparer = new Chunk.ChunkComparer();
    Arrays.sort(chunkArray, comparer); // makes sure deletes sort before adds at the same line.
    {
      boolean skipNext = false;
      for (int i = 0; i < chunkArray.length; i++) {
        if (skipNext) {
          skipNext = false;
          continue;
        }
        Chunk chunk = chunkArray[i];
        final int oldLine = chunk.getLine();
        // Maps the source line number into the target's numbering using the net change so far.
        final int newLine = oldLine + added - removed;
        final int count = chunk.getCount();
        // Deletes sort first, so a delete and an add at the same line become one replace hunk, and
        // the paired chunk is skipped in the next round.
        if (i < (chunkArray.length - 1) && chunkArray[i + 1].getLine() == oldLine) { // then it was a delete or add followed by
          // an add or delete at the same line number.
          Chunk nextChunk = chunkArray[i + 1];
          skipNext = true;

          hunks.add(new Hunk(oldLine, newLine, count, nextChunk.getCount()));
          removed += count;
          added += nextChunk.getCount();
        }
        else if (chunk.isDelete() && i < (chunkArray.length - 1) && (chunkArray[i+1].getLine() >= oldLine) && chunkArray[i+1].getLine()<(oldLine+count)) {
          Chunk nextChunk = chunkArray[i + 1];
          skipNext = true;

          hunks.add(new Hunk(oldLine, newLine, count, nextChunk.getCount()));
          removed += count;
          added += nextChunk.getCount();
        }
        else if (chunk.isAdd()) {
          // An RCS add inserts after the given line, so the hunk starts one line later. Continuing
          // the example above, a10 3 gets newLine 9 and createAddHunk(11, 10, 3).
          hunks.add(Hunk.createAddHunk(oldLine+1, newLine+1, count));
          added += count;
        } else if (chunk.isDelete()) {
          hunks.add(Hunk.createDeleteHunk(oldLine, newLine, count));
          removed += count;
        }
      }
    }
    // Example: 100 source lines with 1 added and 2 removed gives 99.
    int count = node.getLineCount() + added - removed;

    Node nextNode = getNode(edge.getTo());
    nextNode.setLineCounts(added, removed);
    nextNode.setLineCount(count);
    nextNode.setHunks(hunks);
    return nextNode;
  }

  /**
   * Counts edges, in either stored direction, whose other endpoint compares greater than rev.
   */
  public int getNumberOfChildren(Revision rev) {
    int count = 0;
    Set<RevisionEdge> edges = mEdgeMap.keySet();
    for (RevisionEdge edge : edges) {
      Revision from = edge.getFrom();
      Revision to = edge.getTo();
      int c = to.compareTo(from);
      if ((rev.equals(from) && c > 0) || (rev.equals(to) && c < 0)) {
        count++;
      }
    }
    return count;
  }
}
