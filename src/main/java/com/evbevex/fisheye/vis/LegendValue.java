package com.evbevex.fisheye.vis;

/**
 * One legend entry of an annotation colouring: its key, name, style and lines of code.
 */
public class LegendValue {
    private final long mKey;
    private final String mName;
    private final String mStyle;
    private final int mLinesOfCode;

    /**
     * All fields are fixed here; an entry never changes after construction.
     */
    public LegendValue(long key, String name, String style, int linesOfCode) {
        mKey = key;
        mName = name;
        mStyle = style;
        mLinesOfCode = linesOfCode;
    }

    public long getKey() {
        return mKey;
    }

    public String getName() {
        return mName;
    }

    public String getStyle() {
        return mStyle;
    }

    public int getLinesOfCode() {
        return mLinesOfCode;
    }
}
