package com.evbevex.fisheye.vis;

import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Draws a file's revision graph: one column per branch (the main branch first, the others in the
 * order they start), one row per revision from oldest to newest, a label above each branch's first
 * revision with an edge from its branch point, and edges between the revisions of a branch. The
 * same layout gives the image and its HTML image map.
 */
public class RevisionHistVisualiser {
    private static final int MARGIN = 10;
    private static final int COLUMN_GAP = 30;
    private static final int ROW_GAP = 14;

    private final FileHistory mHist;
    private final DrawContextMetrics mMetrics = new DrawContextMetrics();

    /** branch name -> column, in column order */
    private final Map<String, Column> mColumns = new LinkedHashMap<String, Column>();
    /** revision -> top of its node */
    private final Map<String, Integer> mRowOf = new HashMap<String, Integer>();
    private final List<FileRevision> mRevisions;
    private final Dimension mSize;

    /**
     * x is the left edge and width the widest node. labelY is the top of the label row, or -1
     * until the branch's first revision is placed.
     */
    private static class Column {
        int x;
        int width;
        int labelY = -1;
        final List<FileRevision> revisions = new ArrayList<FileRevision>();
    }

    public RevisionHistVisualiser(FileHistory hist) {
        mHist = hist;
        mRevisions = hist.getRevisionsSorted();
        mSize = layout();
    }

    /**
     * Columns are created on first use, so column order is the order in which branches are first
     * met.
     */
    private Column column(String branch) {
        Column c = mColumns.get(branch);
        if (c == null) {
            c = new Column();
            mColumns.put(branch, c);
        }
        return c;
    }

    private Dimension layout() {
        String main = mHist.getMainBranch();
        // The main branch goes first so it takes the leftmost column, even if it has no revision
        // or its first one comes late.
        if (main != null) {
            column(main);
        }
        for (FileRevision ri : mRevisions) {
            Column c = column(ri.getBranch());
            c.revisions.add(ri);
            c.width = Math.max(c.width, mMetrics.computeWidth(ri));
        }
        int x = MARGIN;
        for (Column c : mColumns.values()) {
            c.x = x;
            x += c.width + COLUMN_GAP;
        }
        int rowHeight = mMetrics.getNodeHeight() + ROW_GAP;
        int y = MARGIN;
        for (FileRevision ri : mRevisions) {
            Column c = mColumns.get(ri.getBranch());
            // A branch's first revision gets an extra row above it for the branch label.
            if (c.labelY < 0) {
                c.labelY = y;
                y += rowHeight;
            }
            // Every revision has a row of its own across all columns, so rows follow the sorted
            // order.
            mRowOf.put(ri.getRevision(), y);
            y += rowHeight;
        }
        // The last COLUMN_GAP is taken back and a margin added. For columns 80 and 100 wide, x
        // ends at 250, so the width is 250 - 30 + 10 = 230.
        return new Dimension(x - COLUMN_GAP + MARGIN, y + MARGIN);
    }

    private void draw(DrawContext ctx) {
        ctx.drawBackground(mSize.width, mSize.height);
        for (Map.Entry<String, Column> e : mColumns.entrySet()) {
            String branch = e.getKey();
            Column c = e.getValue();
            // An empty main-branch column keeps its place but draws nothing.
            if (c.revisions.isEmpty()) continue;
            ctx.drawBranchLabel(branch, c.x, c.labelY, c.width);

            String bp = mHist.getBranchPoint(branch);
            FileRevision bpRev = bp == null ? null : mHist.getRevision(bp);
            // The branch edge is drawn only when the branch point is a revision laid out in this
            // graph.
            if (bpRev != null && mRowOf.containsKey(bp) && mColumns.containsKey(bpRev.getBranch())) {
                Column from = mColumns.get(bpRev.getBranch());
                ctx.drawBranchEdge(bp, from.x, mRowOf.get(bp), from.width, branch, c.x, c.labelY, c.width);
            }

            // The first node edge starts at the label, with no previous revision (null).
            String prev = null;
            int prevY = c.labelY;
            for (FileRevision ri : c.revisions) {
                int y = mRowOf.get(ri.getRevision());
                ctx.drawNodeEdge(prev, c.x, prevY, c.width, ri.getRevision(), y);
                ctx.drawNode(mHist, ri, c.x, y, c.width);
                prev = ri.getRevision();
                prevY = y;
            }
        }
    }

    public String getImageContentType() {
        return "image/png";
    }

    public String getImageMap() {
        // With no graphics, the draw pass runs only for the image map, over the same layout as the
        // image.
        DrawContext ctx = new DrawContext(null, mMetrics);
        draw(ctx);
        return ctx.getImageMap();
    }

    /**
     * @return false, writing nothing, when the history has no revisions
     */
    public boolean renderImage(OutputStream out) throws IOException {
        if (mRevisions.isEmpty()) {
            return false;
        }
        BufferedImage img = new BufferedImage(mSize.width, mSize.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        try {
            draw(new DrawContext(g, mMetrics));
        } finally {
            // The graphics are disposed even when drawing throws.
            g.dispose();
        }
        ImageIO.write(img, "png", out);
        return true;
    }
}
