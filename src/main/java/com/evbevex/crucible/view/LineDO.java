/*
 * Models one row of a diff view: its LinePair, the comments on its to-side and from-side lines,
 * and the comments hidden between this row and the previous one (set by DiffDO). It also builds an
 * id string for the row. Comments are keyed by id in insertion order, with to-side first, so a
 * comment found on both sides appears only once.
 */
package com.evbevex.crucible.view;

import com.evbevex.fisheye.diff.Section;
import com.evbevex.fisheye.diff.view.LinePair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class LineDO {
    private LinePair linepair;
    private LinkedHashMap commentsMap = new LinkedHashMap();
    private List invisibleComments;
    private FRXDO frxDO;

    public LineDO(LinePair linepair, FRXDO frxDO) {
        this.linepair = linepair;
        this.frxDO = frxDO;


        // Either side can be null when the line exists on one side only; the +1 shifts the pair's
        // line numbers before the comment lookup.
        if (linepair.getTo() != null) {
            addComments(frxDO.getToCommentsOnLine(linepair.getTo().getLineNumber() + 1));
        }
        if (linepair.getFrom() != null) {
            addComments(frxDO.getFromCommentsOnLine(linepair.getFrom().getLineNumber() + 1));
        }
    }


    /**
     * Example with FRX id 7: from index 9 and to index 11 give "7_lineBoth10,12" for a common row
     * or a side-by-side row showing both sides; from-only index 9 gives "7_lineFrom10"; otherwise
     * to index 4 gives "7_line5".
     */
    public String getLineId() throws Exception {
        if (linepair.getSection().isCommonSubsequence() || (isSideBySide() && linepair.getShowFrom() && linepair.getShowTo())) {
            return makeLineId("Both", linepair.getFrom().getLineNumber() + 1, linepair.getTo().getLineNumber() + 1);
        } else if (linepair.getShowFrom()) {
            return makeLineId("From", linepair.getFrom().getLineNumber() + 1);
        }
        return makeLineId("", linepair.getTo().getLineNumber() + 1);
    }

    private boolean isSideBySide() throws Exception {
        // Side-by-side mode is read from the FRXDO's diff printer on every call.
        return frxDO.getDiffDO().getDiffPrinter().isSideBySide();
    }

    private String makeLineId(String type, int line) {
        return makeLineId(type, Integer.toString(line), null);
    }

    private String makeLineId(String type, int start, int end) {
        return makeLineId(type, Integer.toString(start), Integer.toString(end));
    }

    private String makeLineId(String type, String start, String end) {
        StringBuilder sb = new StringBuilder(frxDO.getId().toString());
        sb.append("_line").append(type).append(start);
        if (end != null) sb.append(",").append(end);
        return sb.toString();
    }


    public LinePair getLinePair() {
        return linepair;
    }

    public Section getSection() {
        return linepair.getSection();
    }

    public List getComments() {
        // Returns a copy, so callers can change the list without touching the stored comments.
        return new ArrayList(commentsMap.values());
    }


    private void addComments(List comments) {
        for (Iterator i = comments.iterator(); i.hasNext();) {
            RevisionCommentDO c = (RevisionCommentDO) i.next();
            // Putting by id means a repeated comment replaces the stored value but keeps its first
            // position in the map.
            commentsMap.put(c.getId(), c);
        }
    }

    /**
     * Null until setInvisibleComments has been called.
     */
    public List getInvisibleComments() {
        return invisibleComments;
    }

    public void setInvisibleComments(List invisibleComments) {
        this.invisibleComments = invisibleComments;
    }

    public boolean isSkippedPrevious() {
        // Only the first pair in a section reports the section's skipped flag, so the marker shows
        // once per section.
        return linepair.isStartOfSection() && getSection().isSkippedPrevious();
    }

}
