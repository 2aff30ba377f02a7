package com.evbevex.fisheye.rep;

import com.evbevex.fisheye.util.SumMap;

import java.util.LinkedList;
import java.util.ListIterator;

class AuthorBlameLines {

    private LinkedList<BlameSpan> blame = new LinkedList<BlameSpan>();

    private AuthorBlameLines(LinkedList<BlameSpan> copiedBlame) {
        blame = copiedBlame;
    }

    public AuthorBlameLines() {
    }


    /**
     * Seeds one span covering the whole file; zero lines adds nothing, so no empty span appears.
     * It appends without checking existing spans.
     */
    public void init(String name, int lines) {
        if (lines != 0) {
            blame.add(new BlameSpan(0, lines, name));
        }
    }

    /**
     * Spans are copied because shiftIndex mutates them in place; shared spans would move in both
     * copies.
     */
    public AuthorBlameLines getCopy() {
        LinkedList<BlameSpan> copiedBlame = new LinkedList<BlameSpan>();
        for (BlameSpan aBlame : blame) {
            copiedBlame.add(aBlame.getCopy());
        }
        return new AuthorBlameLines(copiedBlame);
    }

    public int size() {
        if (blame.size() == 0) return 0;
        return blame.getLast().length + blame.getLast().start;
    }


    /**
     * Example: with spans 0-5:a and 5-10:b, removing 4 lines at 3 leaves a with 0-3. b is shifted
     * to 3-8 and loses 2 lines, leaving 3-6:b. authorDiff gets a -2 and b -2.
     */
    public void removeBlame(int start, int length, SumMap<String> authorDiff) throws AuthorBlameException {
        if (length > 0) {
            if (start + length > size() || start < 0) {
                throw new AuthorBlameException("Error removing lines of blame: trying to remove " + length + " lines starting at line " + start + " but file is only " + size() + " lines long");
            }

            if (start < 0) {
                throw new AuthorBlameException("Error removing lines of blame: start index " + start + " is invalid");
            }

            int removed = 0;

            ListIterator<BlameSpan> i = blame.listIterator();
            while (i.hasNext()) {
                BlameSpan span = i.next();
                // Each span is moved back by the lines already removed, so its indices match the
                // shortened file before the overlap test.
                span.shiftIndex(-removed);
                if (removed < length && start < span.end) {
                    // Stepping back lets remove() drop this span and add() put the trimmed span in
                    // its place, leaving the cursor after it.
                    i.previous();
                    i.remove();
                    int lengthLeft = length - removed;
                    int removeLength = Math.min(span.end, start + lengthLeft) - Math.max(start, span.start);

                    // A fully covered span disappears; a partly covered one keeps its author and
                    // its start.
                    if (span.length - removeLength > 0) {
                        i.add(new BlameSpan(span.start, span.length - removeLength, span.name));
                    }
                    removed += removeLength;
                    authorDiff.addValue(span.name, -removeLength);
                }
            }
        }

        checkConsistent();
    }

    public void addBlame(String author, int start, int length, SumMap<String> authorDiff) throws AuthorBlameException {
        if (length > 0) {
            if (start > size()) {
                throw new AuthorBlameException("Error adding lines of blame: trying to add starting at line " + start + " but the file is only " + size() + " lines");
            }

            if (start < 0) {
                throw new AuthorBlameException("Error adding lines of blame: invalid start line " + start);
            }


            boolean alreadyAdded = false;
            // An empty list, or a start just past the last span, means a plain append. Otherwise
            // the span containing start is extended, pushed down or split.
            if (blame.size() != 0 && blame.getLast().start + blame.getLast().length != start) {

                ListIterator<BlameSpan> i = blame.listIterator();
                while (i.hasNext()) {
                    BlameSpan span = i.next();
                    if (alreadyAdded) {
                        span.shiftIndex(length);
                        continue;
                    }
                    if (start >= span.start && start < span.end) {
                        i.previous();

                        // For the same author the span just grows: 0-10:a plus 3 lines of a at 4
                        // becomes 0-13:a.
                        if (author.equals(span.name) && start >= span.start && start < span.end) {
                            i.remove();
                            i.add(new BlameSpan(span.start, span.length + length, author));

                        } else if (span.start == start) {
                            i.add(new BlameSpan(start, length, author));
                            span.shiftIndex(length);
                            i.next();
                        } else {
                            // Otherwise the span is split around the new lines: 0-10:a plus 3
                            // lines of b at 4 gives 0-4:a, 4-7:b, 7-13:a.
                            i.remove();
                            i.add(new BlameSpan(span.start, start - span.start, span.name));
                            i.add(new BlameSpan(start, length, author));
                            i.add(new BlameSpan(start + length, span.length + span.start - (start), span.name));
                        }

                        alreadyAdded = true;
                    }
                }
            } else {
                blame.add(new BlameSpan(start, length, author));
            }
            authorDiff.addValue(author, length);
        }

        checkConsistent();
    }

    /**
     * A span that does not start where the previous one ended throws; a zero-length span is only
     * printed.
     */
    private void checkConsistent() throws AuthorBlameException {
        int total = 0;
        for (BlameSpan span : blame) {
            if (span.start != total) {
                System.out.println("Error in author blame: " + blame);
                throw new AuthorBlameException("Error in author blame: " + blame);
            }
            if (span.length == 0) {
                System.out.println("Error in author blame: zero length: " + blame);
            }
            total += span.length;
        }
    }

    public String toString() {
        return blame.toString();
    }


    /**
     * end is kept at start + length; only start changes, through shiftIndex.
     */
    private static class BlameSpan implements Comparable<BlameSpan> {
        private int start;
        private int end;//exclusive
        private final int length;
        private final String name;


        public static final java.util.Comparator<BlameSpan> COMP = new java.util.Comparator<BlameSpan>() {
            public int compare(BlameSpan span1, BlameSpan span2) {
                return span1.start - span2.start;
            }
        };

        BlameSpan(int start, int length, String name) {
            this.start = start;
            this.length = length;
            this.name = name;
            this.end = start + length;
        }

        public void shiftIndex(int offset) {
            start += offset;
            end = start + length;
        }

        public String toString() {
            return start + "-" + end + ":" + name;
        }

        public int compareTo(BlameSpan span) {
            return start - span.start;
        }

        public BlameSpan getCopy() {
            return new BlameSpan(start, length, name);
        }
    }


}
