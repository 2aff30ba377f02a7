/*
 * Turns the FRXDO's diff printer output into a list of LineDO rows. Each row carries the comments
 * on its own lines, plus the comments that fall between the previous row and this one, fetched
 * from the FRXDO by line range.
 */
package com.evbevex.crucible.view;

import com.evbevex.fisheye.diff.view.DiffPrinter;
import com.evbevex.fisheye.diff.view.LinePair;

import java.util.Iterator;
import java.util.LinkedList;

public class DiffDO {
    private FRXDO frxDO;

    public DiffDO(FRXDO frxDO) {
        this.frxDO = frxDO;
    }

    public DiffPrinter getDiffPrinter() throws Exception {
        return frxDO.getDiffPrinter();
    }

    public LinkedList mapCommentsToDiff() throws Exception {
        DiffPrinter printer = frxDO.getDiffPrinter();

        LinkedList lines = new LinkedList();
        // Both start at 0, so the first row's gap range begins before the first line.
        int lastToLine = 0, lastFromLine = 0;

        for (Iterator i = printer.getLinePairIterator(); i.hasNext();) {
            LinePair linepair = (LinePair) i.next();
            LineDO line = new LineDO(linepair, frxDO);

            //get invisible comments
            int thisToLine = linepair.getToLineNumberEquiv() + 1;
            int thisFromLine = linepair.getFromLineNumberEquiv() + 1;

            line.setInvisibleComments(frxDO.getAllCommentsBetweenLines(lastToLine, lastFromLine, thisToLine, thisFromLine));
            lines.add(line);

            // Carrying this row's positions forward makes each row's range run from the previous
            // row to itself.
            lastToLine = thisToLine; lastFromLine = thisFromLine;
        }
        return lines;
    }
}
