package com.evbevex.fisheye.vis;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * A timeline strip: the time from start to end across the image's width, with the selected span
 * (sstart to send) marked. Position x stands for start + x * (end - start) / width.
 */
public class TimeframeVisualiser {
    private static final Color BACKGROUND = new Color(0xEEEEEE);
    private static final Color SELECTION = new Color(0x6688CC);
    private static final Color BORDER = Color.GRAY;

    private final long mStart;
    private final long mEnd;
    private final long mSelStart;
    private final long mSelEnd;

    public TimeframeVisualiser(long start, long end, long sstart, long send) {
        mStart = start;
        mEnd = end;
        // Swapped selection bounds are put back in order.
        mSelStart = Math.min(sstart, send);
        mSelEnd = Math.max(sstart, send);
    }

    public String getImageContentType() {
        return "image/png";
    }

    private int toX(long time, int width) {
        // An empty or reversed time range maps every time to x 0.
        if (mEnd <= mStart) return 0;
        // For start 0, end 1000 and width 200, time 250 gives x 50.
        long x = (time - mStart) * width / (mEnd - mStart);
        // Times outside start..end are clamped to the image edges.
        return (int) Math.max(0, Math.min(width, x));
    }

    public void renderTimeline(int width, int height, OutputStream out) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        try {
            g.setColor(BACKGROUND);
            g.fillRect(0, 0, width, height);
            int x0 = toX(mSelStart, width);
            int x1 = toX(mSelEnd, width);
            g.setColor(SELECTION);
            // at least a pixel, so a short span stays visible
            g.fillRect(x0, 0, Math.max(1, x1 - x0), height);
            g.setColor(BORDER);
            // Minus one so the border falls on the last pixel row and column.
            g.drawRect(0, 0, width - 1, height - 1);
        } finally {
            g.dispose();
        }
        ImageIO.write(img, "png", out);
    }
}
