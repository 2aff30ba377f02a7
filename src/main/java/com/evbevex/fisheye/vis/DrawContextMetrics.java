package com.evbevex.fisheye.vis;

import com.evbevex.fisheye.rep.FileRevision;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Sizes and fonts of the revision graph's nodes, worked out without a drawing surface.
 */
public class DrawContextMetrics {
    private static final int NODE_HEIGHT = 32;
    private static final int PADDING = 16;

    private final Font mLabelFont = new Font("SansSerif", Font.BOLD, 12);
    private final Font mDateFont = new Font("SansSerif", Font.PLAIN, 10);
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * A 1x1 image supplies a Graphics2D only for measuring text; nothing is drawn on it.
     */
    private final Graphics2D mMeasure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();

    public int getNodeHeight() {
        return NODE_HEIGHT;
    }

    public Font getLabelFont() {
        return mLabelFont;
    }

    public Font getDateFont() {
        return mDateFont;
    }

    /**
     * SimpleDateFormat keeps state while it formats, so one shared instance needs calls
     * serialised.
     */
    public synchronized String formatDate(long date) {
        return mDateFormat.format(new Date(date));
    }

    /**
     * The narrowest node that holds the revision's label and date.
     */
    public synchronized int computeWidth(FileRevision ri) {
        FontMetrics label = mMeasure.getFontMetrics(mLabelFont);
        FontMetrics date = mMeasure.getFontMetrics(mDateFont);
        // Width is the wider of the two text lines plus PADDING. For example, a label of 40 and a
        // date of 58 give 74.
        return Math.max(label.stringWidth(ri.getRevision()), date.stringWidth(formatDate(ri.getDate()))) + PADDING;
    }
}
