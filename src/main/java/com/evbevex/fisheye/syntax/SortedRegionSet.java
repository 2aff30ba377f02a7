/*
 * Keeps regions in a list sorted by start ascending, then by end descending, then by the order
 * they were added, and answers which regions cover an offset or overlap a range. Each region is
 * wrapped in a LineSegment that also records the largest end offset among itself and every segment
 * sorted before it. add keeps that running maximum current, and indexOfFirstAt relies on it to
 * stop scanning backwards once no earlier region can reach the offset. iterateBetween builds on
 * indexOfFirstAt, while iterator and get expose the plain regions in sorted order.
 */
package com.evbevex.fisheye.syntax;

import com.evbevex.fisheye.util.CompareUtil;
import com.evbevex.fisheye.util.SortedList;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

class SortedRegionSet {
     /**
      * For equal starts the longer region comes first, so an enclosing region precedes the regions
      * nested in it: (2,9) sorts before (2,5), which sorts before (3,4). Equal bounds fall back to
      * insertion order and then to the properties. A null segment sorts before any segment.
      */
     static class LineSegmentComparator implements Comparator<LineSegment> {
        public int compare(LineSegment obj1, LineSegment obj2) {
            if (obj1 == null && obj2 == null) return 0;
            if (obj1 == null) return -1;
            if (obj2 == null) return 1;
            final Region reg1 = obj1.region;
            final Region reg2 = obj2.region;
            final int s1 = reg1.getStart();
            final int s2 = reg2.getStart();
            if (s1 == s2) {
                final int e1 = reg1.getEnd();
                final int e2 = reg2.getEnd();
                if (e1 == e2) {
                    // order basically by insertion index..
                    if (obj1.insertionOrder == obj2.insertionOrder) {
                        // Last resort for segments equal in start, end and insertion order, such
                        // as the probe built by indexOfFirstAt against the segment added first.
                        return compareProps(obj1.region.getProperties(), obj2.region.getProperties());
                    }
                    return CompareUtil.compareTo(obj1.insertionOrder, obj2.insertionOrder);
                } else {
                    if (e1 < e2) return 1;
                }
                return -1;
            }
            if (s1 > s2) return 1;
            return -1;
        }

        /**
         * Orders by map size with null first; equal sizes fall back to the difference of the hash
         * codes, so two different maps of equal size and hash compare as equal.
         */
        private static int compareProps(Map p1, Map p2) {
            if ((p1 == null && p2 == null) || (p1 == p2)) return 0;
            if (p1 == null) return -1;
            if (p2 == null) return 1;
            int s1 = p1.size();
            int s2 = p2.size();
            if (s1 == s2) return p1.hashCode() - p2.hashCode();
            if (s1 > s2) return 1;
            return -1;
        }
    }

    /**
     * Turns an iterator over LineSegments into one over their regions; remove is passed through to
     * the wrapped iterator.
     */
    static class UnwrapppingIterator implements Iterator {
        private final Iterator i;

        public UnwrapppingIterator(Iterator i) {
            this.i = i;
        }

        public boolean hasNext() {
            return i.hasNext();
        }

        public Object next() {
            LineSegment s = (LineSegment) i.next();
            return s.region;
        }

        public void remove() {
            i.remove();
        }
    }

    /**
     * maxEndOffset starts as the region's own end, and add raises it to the largest end of any
     * segment at or before this one in sorted order.
     */
    static class LineSegment {
        final Region region;
        /**
         * Set by add to the set's size at insertion time; it only breaks ties between regions with
         * equal bounds.
         */
        final int insertionOrder;
        int maxEndOffset;

        public LineSegment(Region region, int insertionOrder) {
            this.region = region;
            this.insertionOrder = insertionOrder;
            maxEndOffset = region.getEnd();
        }

    }


    static LineSegmentComparator COMP = new LineSegmentComparator();
    final SortedList segs = new SortedList(COMP);


    /**
     * The probe (x, Integer.MAX_VALUE) sorts ahead of any other region starting at x, so the
     * search lands where such regions begin. Returns -1 only when the set is empty.
     */
    public int indexOfFirstAt(final int x) {
        if (segs.size() == 0) return -1;
        LineSegment cmp = new LineSegment(new Region(x, Integer.MAX_VALUE), 0);
        int idx = segs.binarySearch(cmp);
        // Because maxEndOffset is a prefix maximum, once it drops below x no segment at or before
        // it can reach x. For example, with (0,10) and (2,5), both with max 10, and x=12, the scan
        // stops at the first step back.
        for (int i = idx - 1; i >= 0; i--) {
            LineSegment prev = (LineSegment) segs.get(i);
            if (prev.maxEndOffset < x) {
                break;
            }
            if (prev.region.contains(x)) {
                idx = i;
            }
        }
        // The search position can equal size when x lies past every start, so it is clamped to the
        // last index.
        return (idx < segs.size()) ? idx : segs.size() - 1;
    }

    public Region get(int i) {
        LineSegment s = (LineSegment) segs.get(i);
        return s.region;
    }

    public Iterator<Region> iterator() {
        return new UnwrapppingIterator(segs.iterator());
    }
    /**
     * Yields, in sorted order and starting at indexOfFirstAt(startOff), the regions that start
     * below endOff and end above startOff. The walk stops at the first region starting at or after
     * endOff, since later regions start no earlier.
     */
    public Iterator iterateBetween(final int startOff, final int endOff) {
        final int startIdx = indexOfFirstAt(startOff);
        if (startIdx == -1) return Collections.EMPTY_LIST.iterator();
        return new Iterator() {
            int i = startIdx;
            LineSegment next = null;

            // The found segment is cached in next and i has already moved past it, so repeated
            // hasNext calls skip nothing; next() clears the cache.
            public boolean hasNext() {
                if (next != null) return true;
                next = null;
                while (i < segs.size()) {
                    LineSegment seg = (LineSegment) segs.get(i);
                    if (seg.region.getStart() >= endOff) return false;
                    i++;
                    if (seg.region.getEnd() > startOff) {
                        next = seg;
                        break;
                    }
                }
                return next != null;
            }

            public Object next() {
                if (!hasNext()) throw new NoSuchElementException();
                Region r = next.region;
                next = null;
                return r;
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    public int size() {
        return segs.size();
    }

    public void clear() {
        segs.clear();
    }

    /**
     * The other set's regions are re-added in their sorted order, so each gets a new insertion
     * order from this set's growing size.
     */
    public void addAll(SortedRegionSet regions) {
        Iterator i = regions.iterator();
        while (i.hasNext()) {
            Region r = (Region) i.next();
            add(r);
        }
    }

    /**
     * The segment is inserted in sorted position and takes the running maximum from its
     * predecessor; the new maximum is then pushed forward until a later segment already holds one
     * at least as large. Example: with (0,10), (2,5) and (4,6) all at max 10, adding (3,20) lands
     * at index 2 with max 20 and raises (4,6) to 20.
     */
    public void add(Region r) {
        LineSegment seg = new LineSegment(r, segs.size());
        final int insertIdx = segs.add(seg);
        if (insertIdx > 0) {
            LineSegment prev = (LineSegment) segs.get(insertIdx - 1);
            seg.maxEndOffset = Math.max(seg.maxEndOffset, prev.maxEndOffset);
        }
        for (int i = insertIdx + 1; i < segs.size(); i++) {
            LineSegment b = (LineSegment) segs.get(i);
            if (b.maxEndOffset >= seg.maxEndOffset) break;
            b.maxEndOffset = seg.maxEndOffset;
        }
    }

    @Override
    public String toString() {
        // Shows the first region's start and the last region's end in sorted order.
        return "SortedRegionSet: " + ((segs.size() == 0) ? "Empty" : ("[" + get(0).getStart() + "..." + get(segs.size() - 1).getEnd() + "]"));
    }
}
