package com.evbevex.fisheye.syntax;

/**
 * The input a syntax definition runs over: the characters, the offset reached, the file name (for
 * messages), and a time limit shared with the sub-inputs of submatches.
 */
public class InputState {
    /**
     * 20000 ms = 20 s, counted from when the top-level input is built.
     */
    private static final long MAX_PARSE_MILLIS = 20000;

    private final CharSequence chars;
    private final String fileName;
    private final long deadline;
    /**
     * A one-element array, so a flag set through any sub-input is seen by the input it came from.
     */
    private final boolean[] overflow;
    private int offset;

    public InputState(CharSequence chars) {
        this(chars, null);
    }

    public InputState(CharSequence chars, String fileName) {
        this(chars, fileName, System.currentTimeMillis() + MAX_PARSE_MILLIS, new boolean[1]);
    }

    private InputState(CharSequence chars, String fileName, long deadline, boolean[] overflow) {
        this.chars = chars;
        this.fileName = fileName;
        this.deadline = deadline;
        this.overflow = overflow;
    }

    public CharSequence getFullChars() {
        return chars;
    }

    public int length() {
        return chars.length();
    }

    public int getOffset() {
        return offset;
    }

    public void resetOffset(int offset) {
        this.offset = offset;
    }

    public boolean hasMoreChars() {
        return offset < chars.length();
    }

    public void consume() {
        consume(1);
    }

    public void consume(int n) {
        // Clamped at the end of the chars, so offset never passes length().
        offset = Math.min(offset + n, chars.length());
    }

    public CharSequence getSubSequence(Region region) {
        // Region offsets are relative to this input's chars, not to any parent's.
        return chars.subSequence(region.getStart(), region.getEnd());
    }

    /**
     * The input of one submatch, starting at 0; it shares this input's time limit and overflow flag.
     */
    public InputState getSubInputState(Region region) {
        // The new input's offsets start at 0 at region.getStart(); its deadline is the parent's,
        // not a fresh 20 s.
        return new InputState(getSubSequence(region), fileName, deadline, overflow);
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isOverTime() {
        // Wall-clock time, so a change of system clock moves the limit.
        return System.currentTimeMillis() > deadline;
    }

    public void setParserOverflowOccured() {
        overflow[0] = true;
    }

    public boolean getParserOverflowOccured() {
        return overflow[0];
    }
}
