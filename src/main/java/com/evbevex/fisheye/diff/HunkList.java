package com.evbevex.fisheye.diff;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list of Hunks with a few common operations defined. In particular, a preferred manner of exposing Hunks to clients
 * is via the {@link #visit} method, which provides access to each Hunk and each region of content between the current
 * Hunk and the previous Hunk. This provides a way of viewing both changed and unchanged sections of two versions of
 * a document as an ordered sequence, suitable for rendering as formatted changes.
 */
public class HunkList {

  private final List<Hunk> mHunks = new ArrayList<Hunk>();
  private final int mFromSize;
  private final int mToSize;

  public HunkList(int aFromSize, int aToSize) {
    mFromSize = aFromSize;
    mToSize = aToSize;
  }

  public String toString() {
    return mHunks.toString();
  }

  public int getFromSize() {
    return mFromSize;
  }

  public int getToSize() {
    return mToSize;
  }

  public Iterator getIterator() {
    return mHunks.iterator();
  }

  /**
   * Prepends, so hunks must be inserted from last to first to keep the list in ascending order.
   */
  public void insertDelta(Hunk hunk) {
    mHunks.add(0, hunk);
  }

  public int size() {
    return mHunks.size();
  }

  public Hunk getHunk(int i) {
    return mHunks.get(i);
  }

  /**
   * Returns a list of changes <b>and</b> matches between the two versions of the document.
   */
  public List getSections() throws IOException {
    return getSections(-1);
  }

  /**
   * Returns a list of changes <b>and</b> matches between the two versions of the document.
   */
  public List<Section> getSections(final int linesOfContext) throws IOException {
    // Sized for one common section before each hunk, plus the hunks and a trailing section.
    final ArrayList<Section> sections = new ArrayList<Section>(mHunks.size() * 2 + 2);

    HunkList.Visitor v = new HunkList.Visitor() {

      public void change(Hunk hunk) {
        addDiff(hunk);
      }

      public void add(Hunk hunk) {
        addDiff(hunk);
      }

      public void delete(Hunk hunk) {
        addDiff(hunk);
      }

      public void common(int fromStart, int toStart, int lenx, int leny, boolean skipPrevious) {
        Section sect = new Section(true, new Hunk(fromStart, toStart, lenx, leny));
        sect.setSkippedPrevious(skipPrevious);
        sections.add(sect);
      }

      private void addDiff(Hunk hunk) {
        Section sect = new Section(false, hunk);
        // With no context, every change is marked as following skipped text, since no common
        // sections separate them.
        if (linesOfContext == 0) {
          sect.setSkippedPrevious(true);
        }
        sections.add(sect);
      }
    };

    visit(v, linesOfContext);
    return sections;
  }

  public void visit(HunkList.Visitor visitor) throws IOException {
    visit(visitor, -1);
  }

  public void visit(HunkList.Visitor visitor, int linesOfContext) throws IOException {
    VisitorAlg alg = new VisitorAlg(visitor, linesOfContext);
    alg.visit();
  }

  public interface Visitor {
    public void common(int fromStart, int toStart, int lenx, int leny, boolean skipPrevious) throws IOException;

    public void change(Hunk hunk) throws IOException;

    public void add(Hunk hunk) throws IOException;

    public void delete(Hunk hunk) throws IOException;
  }

  /**
   * Algorithm for walking HunkList, called from HunkList.visit.
   */
  class VisitorAlg {
    final Visitor visitor;
    final int linesOfContext;
    boolean isFirst = true;
    int lastx = 0;
    int lasty = 0;

    public VisitorAlg(Visitor visitor, int linesOfContext) {
      this.visitor = visitor;
      this.linesOfContext = linesOfContext;
    }

    public void visit() throws IOException {
      boolean ignoredAllHunksSoFar = true;
      for (int i = 0; i < mHunks.size(); i++) {
        Hunk hunk = mHunks.get(i);

        // A hunk is reported if it is not ignored, or if every earlier hunk was ignored and it is
        // the last, or if the full diff is asked for, or if context is shown and it lies near a
        // neighbour. Skipped hunks are folded into the surrounding common text.
        if (!hunk.isIgnored() ||
                (ignoredAllHunksSoFar && i == mHunks.size() - 1) ||
                linesOfContext < 0 || // -1 denotes full diff, +ve > also goes to each hunk
                (linesOfContext > 0 && closeToNeighbours(i))) { // if lines of context is shown, show unchanged hunk
          ignoredAllHunksSoFar = false;

          // Reports the unchanged stretch between the previous reported hunk and this one, if any.
          if (lastx < hunk.getFrom() || lasty < hunk.getTo()) {
            int lenx = hunk.getFrom() - lastx;
            int leny = hunk.getTo() - lasty;
            visitCommon(false, lenx, leny);
          }

          if (hunk.isChange()) {
            visitor.change(hunk);
          } else if (hunk.isAdd()) {
            visitor.add(hunk);
          } else if (hunk.isDelete()) {
            visitor.delete(hunk);
          }
          lastx = hunk.getFrom() + hunk.getFromCount();
          lasty = hunk.getTo() + hunk.getToCount();

          // Cleared after the first reported hunk, so only the leading gap counts as
          // an edge.
          isFirst = false;
        }
      }

      // Trailing common text uses the shorter remaining length on both sides. For example, with 10
      // lines left on the original side and 8 on the revised side, 8 lines are shown.
      if (lastx < getFromSize()) {
        int lenx = getFromSize() - lastx;
        int leny = getToSize() - lasty;
        // might not match as we may have fewer hunks than lines in a file, so pull the lens back
        int len = Math.min(lenx, leny);
        if (len != 0) {
          visitCommon(true, len, len);
        }
      }
    }

    /**
     * Returns true if hunk at index "i" is close to one of it's neighbour hunks, as defined by lines of context.
     */
    private boolean closeToNeighbours(int i) {
      Hunk hunk = mHunks.get(i);
      if (i > 0) {
        Hunk prev = mHunks.get(i - 1);
        if (close(prev, hunk)) {
          return true;
        }
      }
      if (i + 1 < mHunks.size()) {
        Hunk next = mHunks.get(i + 1);
        if (close(hunk, next)) {
          return true;
        }
      }
      return false;
    }

    private boolean close(Hunk a, Hunk b) {
      // Gap from a's end to b's start. With 2 lines of context, hunks within 5
      // lines are close.
      int len = (b.getFrom() - a.getFrom()) - a.getFromCount();
      int maxLen = linesOfContext * 2 + 1;
      return len <= maxLen;
    }

    private void visitCommon(boolean isLast, int lenx, int leny) throws IOException {
      // Zero shows no unchanged text, a negative value shows all of it, and a positive value shows
      // N lines of it.
      if (linesOfContext == 0) {
        // don't show unchanged lines 
        return;
      }
      if (linesOfContext < 0) {
        // -1 denotes "show all"
        visitor.common(lastx, lasty, lenx, leny, false);
        return;
      }

      // Work out how much unchanged text to show, based on lines of context
      // Edge chunks of unchanged text are always limited to lines of context, but internal
      // chunks might be bigger if they are connected to neighbouring chunks via lines of context
      int maxLen = (isFirst || isLast) ? linesOfContext : linesOfContext * 2 + 1;

      if (lenx > maxLen) {
        // need to truncate when showing changed text (as lines of context is set)
        int xCtx = Math.min(lenx, linesOfContext);
        int yCtx = Math.min(leny, linesOfContext);
        if (!isFirst) {
          visitor.common(lastx, lasty, xCtx, yCtx, false);
        }
        if (!isLast) {
          // when truncating text, if we're not truncating an edge-chunk, then we have to make sure we
          // "skip previous text" in front of this chunk
          boolean skipPrevious = !isFirst;
          // skipPrevious marks where the omitted middle of the gap lies.
          visitor.common(lastx + lenx - xCtx, lasty + leny - yCtx, xCtx, yCtx, skipPrevious);
        }
      } else {
        // show all unchanged text as it's already within lines of context acceptable criteria
        visitor.common(lastx, lasty, lenx, leny, false);
      }
    }
  }

}
