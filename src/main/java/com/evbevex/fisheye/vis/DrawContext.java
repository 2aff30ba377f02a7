/*
 * Draws a revision graph of nodes, branch labels and edges onto an optional Graphics2D, and
 * records an HTML image map of the clickable areas. Sizes, fonts and date text come from the
 * shared DrawContextMetrics. With a null Graphics2D every drawing step is skipped, yet drawNode
 * and drawBranchLabel still add their area, so the map can be built without rendering.
 */
package com.evbevex.fisheye.vis;

import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;

import gnu.trove.TIntHashSet;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * API to generate drawing commands
 *
 */
public class DrawContext {
    /**
     * Node fills chosen by branch depth, from index 0 for depth 1 up to the last entry for depth
     * four or more.
     */
    private static Color[] INTERIOR_COLOURS = new Color[]{
            new Color(0xEEEEEE),
            new Color(0xEEFFEE),
            new Color(0xEEEEFF),
            new Color(0xFFEEEE),
    };
    private static Color BRANCH_LABEL_COLOUR = new Color(0xFFFFD7);
    private static Color DATE_COLOUR = new Color(0x606060);

    private final Graphics2D g;
    private final DrawContextMetrics metrics;
    /**
     * Collects one area element per node or branch label, in call order; no enclosing map tag is
     * written.
     */
    private final StringBuffer mMap = new StringBuffer();

    public DrawContext(Graphics2D g, DrawContextMetrics metrics) {
        this.g = g;
        this.metrics = metrics;
    }

    public void drawNode(FileHistory hist, FileRevision ri, int x, int y, int w) {
        String rev = ri.getRevision();
        String revStr = rev.toString();

        int minWidth = metrics.computeWidth(ri);

        // Centres a node of the metric width in the given slot, e.g. w=100 and minWidth=60 give an
        // indent of 20. A slot narrower than the node gives 0, and the node extends to the right.
        // The map area uses these shifted values.
        int indent = Math.max((w - minWidth) / 2, 0);
        x += indent;
        w = minWidth;

        int h = metrics.getNodeHeight();

        if (g != null) {
            g.setColor(Color.BLACK);
            // Black rectangle offset by 2 pixels is drawn before the fill, so only a drop shadow
            // shows.
            g.fillRect(x + 2, y + 2, w, h);
            g.setColor(getNodeColour(countBranchDepth(hist, ri)));
            g.fillRect(x, y, w, h);
            g.setColor(Color.BLACK);
            g.drawRect(x, y, w, h);

            g.setColor(Color.BLACK);
            drawCenteredString(revStr, x, y + metrics.getNodeHeight() / 2, w, metrics.getLabelFont());

            g.setColor(DATE_COLOUR);
            final int lineOffset = 12;
            // The date line sits 12 pixels below the revision label's baseline.
            drawCenteredString(metrics.formatDate(ri.getDate()), x,
                    y + metrics.getNodeHeight() / 2 + lineOffset, w, metrics.getDateFont());
        }

        drawMapRect("#r" + revStr, revStr, x, y, w, h);
    }

    /**
     * Returns 1 for a revision whose branch has no branch point, plus 1 for each branch point
     * followed. The loop stops when no branch point or revision is found, or when a revision ID
     * repeats, so a cyclic history ends.
     */
    private int countBranchDepth(FileHistory hist, FileRevision ri) {
        int depth = 0;
        String rev;
        TIntHashSet visited = new TIntHashSet();
        do {
            visited.add(ri.getRevID());
            depth++;
            String br = ri.getBranch();
            rev = hist.getBranchPoint(br);
        } while (rev != null && ((ri = hist.getRevision(rev)) != null) && !visited.contains(ri.getRevID()));

        return depth;
    }

    public void drawBranchLabel(String brName, int x, int y, int w) {
        int h = metrics.getNodeHeight();

        if (g != null) {
            int radius = 15;

            g.setColor(Color.BLACK);
            g.fillRoundRect(x + 2, y + 2, w, h, radius, radius);
            g.setColor(BRANCH_LABEL_COLOUR);
            g.fillRoundRect(x, y, w, h, radius, radius);
            g.setColor(Color.BLACK);
            g.drawRoundRect(x, y, w, h, radius, radius);

            g.setColor(Color.BLACK);
            drawCenteredString(brName, x, y + metrics.getNodeHeight() / 2, w, metrics.getLabelFont());
        }

        drawMapRect("#b" + brName, brName, x, y, w, h);
    }

    private Color getNodeColour(int depth) {
        // TODO - something very different for master branch and branch roots?
        int idx = Math.max(0, depth - 1);
        // Clamps into the four colours: depth 0 or 1 gives index 0, and depth 6 gives index 3.
        idx = Math.min(idx, INTERIOR_COLOURS.length - 1);
        return INTERIOR_COLOURS[idx];
    }

    public void drawNodeEdge(String r0, int x, int y0, int w, String r1, int y1) {
        x += w / 2;
        y0 += metrics.getNodeHeight();

        if (g != null) {
            g.setColor(Color.BLACK);
            g.drawLine(x, y0, x, y1);
        }
    }

    public void drawSkippedNodeEdge(String r0, int x, int y0, int w, String r1, int y1) {
        x += w / 2;
        y0 += metrics.getNodeHeight();

        if (g != null) {
            g.setColor(Color.GRAY);
            int len = 3;
            int step = 6;
            // Dashes are 3 pixels long every 6 pixels; e.g. y0=10 and y1=22 draw 10-13, 16-19 and
            // 22-25, so the last dash can run 3 pixels past y1.
            for (int y = y0; y <= y1; y += step) {
                g.drawLine(x, y, x, y + len);
            }
        }
    }

    public void drawBranchEdge(String bp,
                               int x0, int y0, int w0,
                               String br,
                               int x1, int y1, int w1) {
        // Starts at the middle of the branch point's right edge, runs right to the centre of the
        // branch label, then down to y1.
        x0 += w0;
        y0 += metrics.getNodeHeight() / 2;
        x1 += w1 / 2;

        if (g != null) {
            g.setColor(Color.BLACK);
            g.drawLine(x0, y0, x1, y0);
            g.drawLine(x1, y0, x1, y1);
        }
    }

    public void drawBackground(int width, int height) {
        if (g != null) {
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, width, height);
        }
    }

    private void drawMapRect(String href, String alt, int x, int y, int w, int h) {
        mMap.append("<area href=\"").append(escapeAttribute(href)).append("\"");
        mMap.append(" alt=\"").append(escapeAttribute(alt)).append("\"");
        mMap.append(" shape=\"rect\"");
        mMap.append(" coords=\"");
        mMap.append(x).append(",").append(y).append(",").append(x + w).append(",").append(y + h);
        mMap.append("\">\n");
    }

    // revision and branch names come from the repository, so they are escaped before going into the HTML map
    private static String escapeAttribute(String value) {
        if (value == null) {
            return null;
        }
        // & is replaced first, so the ampersands in entities added by the later replacements are
        // not escaped a second time.
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void drawCenteredString(String str, int x, int y, int w, Font font) {
        if (g != null) {
            g.setFont(font);

            FontMetrics fm = g.getFontMetrics(font);
            // Strings wider than w start at x instead of being shifted left; y is the text
            // baseline.
            int xindent = Math.max(0, w - fm.stringWidth(str)) / 2;

            g.drawString(str, x + xindent, y);
        }
    }

    public String getImageMap() {
        return mMap.toString();
    }

}
