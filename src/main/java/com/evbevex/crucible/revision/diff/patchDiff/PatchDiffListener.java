/*
 * Turns unified diff parse events into a list of sections, each a run of either context lines or
 * changed lines. A hunk header resets the running line counters, and each line joins the current
 * section or opens a new one when its kind differs. The first section after any later hunk header
 * is flagged as a gap. Every section keeps per-side line lists with character offsets.
 */
package com.evbevex.crucible.revision.diff.patchDiff;

import com.evbevex.crucible.revision.diff.DefaultUnifiedDiffListener;
import com.evbevex.fisheye.Path;

import java.util.LinkedList;
import java.util.List;

public class PatchDiffListener extends DefaultUnifiedDiffListener {
  /**
   * A common section stores each line on both sides; a change section stores added lines only on
   * the to side and removed lines only on the from side.
   */
  public static class Sect {
    static class Line {
      String text;
      int number;
      int offset;

      public Line(String text, int number, int offset) {
        this.text = text;
        this.number = number;
        this.offset = offset;
      }
    }

    private LinkedList<Line> fromLines;
    private LinkedList<Line> toLines;
    private boolean common = false;
    private int toChars;
    private int fromChars;

    private boolean gap = false;

    public Sect(boolean common, boolean gap) {
      toChars = 0;
      fromChars = 0;
      fromLines = new LinkedList<Line>();
      toLines = new LinkedList<Line>();
      this.common = common;

      this.gap = gap;
    }

    /**
     * Offsets accumulate per side: after to lines of length 4 and 6, the next to line starts at
     * offset 10.
     */
    public void addLine(String text, int toNumber, int fromNumber, boolean toLine) {
      if(toLine || common) {
        toLines.add(new Line(text, toNumber, toChars));
        toChars += text.length();
      }
      if(!toLine || common) {
        fromLines.add(new Line(text, fromNumber, fromChars));
        fromChars += text.length();
      }
    }

    public int getFirstFromLineNumber() {
      return fromLines.size() == 0 ? 0 : fromLines.getFirst().number;
    }

    public int getFirstToLineNumber() {
      return toLines.size() == 0 ? 0 : toLines.getFirst().number;
    }

    public int getFromLinesCount() {
      return fromLines.size();
    }

    public int getToLinesCount() {
      return toLines.size();
    }

    public boolean isCommon() {
      return common;
    }

    public boolean isGap() {
      return gap;
    }

    public int getFromLineOffset(int i) {
      return getLineOffset(getFirstFromLineNumber(), fromLines, i);
    }

    public StringBuffer getFromLine(int i) {
      return new StringBuffer(fromLines.get(i - getFirstFromLineNumber()).text);
    }

    public int getToLineOffset(int i) {
      return getLineOffset(getFirstToLineNumber(), toLines, i);
    }

    /**
     * Maps a line number to a list index via the first stored number; one past the last line gives
     * the end offset, e.g. lines at offsets 0 and 5 with the second 3 long give 8.
     */
    private int getLineOffset(int startLine, LinkedList<Line> lines, int line) {
      final int index = line - startLine;

      if(lines.size() == 0) {
        return 0;
      } else if(index == lines.size()) {
        return lines.getLast().offset + lines.getLast().text.length();
      } else if(index < lines.size()) {
        return lines.get(index).offset;
      } else {
        throw new IndexOutOfBoundsException(
                "Requested line " + line + " from set starting at " + startLine + " with size " + lines.size());
      }
    }

    public StringBuilder getToLine(int i) {
      return new StringBuilder(toLines.get(i - getFirstToLineNumber()).text);
    }

    public StringBuilder getFromLines() {
      return getLines(fromLines);
    }

    public StringBuilder getToLines() {
      return getLines(toLines);
    }

    private StringBuilder getLines(List<Line> lines) {
      StringBuilder buf = new StringBuilder();

      for(Line line : lines) {
        buf.append(line.text);
      }
      return buf;
    }
  }

  private LinkedList<Sect> sects = new LinkedList<Sect>();
  private Sect currentSect;

  private int currentFromLineNo;
  private int currentToLineNo;
  private String fromTimeStamp;
  private String toTimeStamp;

  private String fromPath = "";
  private String toPath = "";

  public List<Sect> getSects() {
    return sects;
  }


  public String getFromPath() {
    return fromPath;
  }

  public String getToPath() {
    return toPath;
  }

  public String getFromTimeStamp() {
    return fromTimeStamp;
  }

  public String getToTimeStamp() {
    return toTimeStamp;
  }

  @Override
  public void fromFile(Path path) {
    fromPath = path.getPath();
  }

  @Override
  public void toFile(Path path) {
    toPath = path.getPath();
  }


  @Override
  public void section(int fromLine, int numFromLines, int toLine, int numToLines) {
    currentSect = null;
    currentFromLineNo = fromLine - 1;
    currentToLineNo = toLine - 1;
  }

  /**
   * Only section() clears currentSect once sections exist, so the very first section is never a
   * gap.
   */
  private boolean isGap() {
    return currentSect == null && sects.size() != 0;
  }

  @Override
  public void addLine(String line) {
    if(currentSect == null || currentSect.common) {
      currentSect = new Sect(false, isGap());
      sects.add(currentSect);
    }
    // Added lines advance only the to counter.
    currentSect.addLine(line, currentToLineNo++, currentFromLineNo, true);
  }

  @Override
  public void contextLine(String line) {
    if(currentSect == null || !currentSect.common) {
      currentSect = new Sect(true, isGap());
      sects.add(currentSect);
    }
    // Context lines advance both counters.
    currentSect.addLine(line, currentToLineNo++, currentFromLineNo++, false);
  }

  @Override
  public void removeLine(String line) {
    if(currentSect == null || currentSect.common) {
      currentSect = new Sect(false, isGap());
      sects.add(currentSect);
    }

    // Removed lines advance only the from counter.
    currentSect.addLine(line, currentToLineNo, currentFromLineNo++, false);
  }

  @Override
  public void fromTimeStamp(String date) {
    fromTimeStamp = date;
  }

  @Override
  public void toTimeStamp(String date) {
    toTimeStamp = date;
  }
}
