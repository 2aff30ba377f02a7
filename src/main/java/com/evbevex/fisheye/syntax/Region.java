package com.evbevex.fisheye.syntax;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Simple range class, suitable for use in collections.
 *
 * A Region is a span of characters, identified by zero-based index into some sequence.
 */
public class Region {
    private int start;
    private int end;
    private Map properties;

    public Region(int start, int end, Map properties) {
        guardBounds(start, end);
        this.start = start;
        this.end = end;
        // Properties are copied into an unmodifiable map, so later changes to the caller's map do
        // not show here.
        if (properties != null) this.properties = Collections.unmodifiableMap(new HashMap(properties));
    }

    /**
     * Create a copy of another Region, with properties. Not suitable for copying a Region without properties,
     * as the sharing of the unmodifiable property set could lead to unexpected results.
     *
     * @param that
     * @param properties
     */
    public Region(Region that, Map properties) {
        this.start = that.start;
        this.end = that.end;
        if (properties != null) this.properties = Collections.unmodifiableMap(new HashMap(properties));
    }

    public Region(int start, int end) {
        this(start, end, null);
    }

    public Region subRegion(int start, int end) {
        if (start >= this.start && end <= this.end) {
            return new Region(start, end, properties);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Return a Region which starts and ends delta characters ahead (or behind, if delta is negative)
     * of this one. Properties are copied, but not translated.
     *
     * @param delta translate
     * @return
     */
    public Region translate(int delta) {
        // A delta that drives start below 0 throws IndexOutOfBoundsException.
        return new Region(start + delta, end + delta, this.properties);
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public Map getProperties() {
        return properties;
    }

    public Object getPropertyValue(String key) {
        if (properties == null) return null;
        return properties.get(key);
    }

    public int length() {
        return end-start;
    }

    /**
     * @return true if this region contains x
     */
    public boolean contains(int x) {
        // Both ends are inclusive, so x == end counts as contained.
        return this.start <= x && x <= this.end;
    }


    /**
     * @return true if this region is nested by r, or they are equal
     */
    public boolean isNestedBy(Region r) {
        return r.start <= start && r.end >= end;
    }

    /**
     * @return true if this region contains r, or they are equal
     */
    public boolean nests(Region r) {
        return start <= r.start && end >= r.end;
    }

    /**
     * @return true if this region overlaps r, but does not nest it. Edges touching do not count
     * as overlapping.
     */
    public boolean overlapsNotNested(Region r) {
        // Strict comparisons: regions sharing an edge, or equal regions, are not reported. For
        // example, 0..5 vs 3..8 gives true, and 0..5 vs 5..8 gives false.
        if (start < r.start && r.start < end && r.end > end) return true;
        if (start < r.end && r.end < end && r.start < start) return true;
        return false;
    }

    /**
     * intersect this region with r, using r's properties, return null if no intersection exists.
     * @param r
     * @return
     */
    public Region intersection(Region r) {
        // Touching edges give null. The result always carries r's properties, e.g. this 2..6 with
        // r 4..9 gives 4..6 using r's properties.
        if (r.start < start) {
            if (r.end < start) {
                // r is entirely before this
                return null;
            } else if (r.end == start) {
                // edges touch only
                return null;
            } else if (r.end <= end) {
                // r starts before this starts, r overlaps this, but does not contain it
                return new Region(start, r.end, r.properties);
            } else {
                // r contains this
                return new Region(start, end, r.properties);
            }
        } else {
            if (r.start > end) {
                // this is entirely before r
                return null;
            } else if (r.start == end) {
                // edges touch only
                return null;
            } else if (r.end <= end) {
                // r is nested in this
                return new Region(r.start, r.end, r.properties);
            } else {
                // this starts before r starts, r overlaps this, but does not nest
                return new Region(r.start, end, r.properties);
            }
        }
    }
    /**
     * @return true if this region starts and ends at the same offsets in the input as r
     */
    public boolean sameSpan(Region r) {
        return r.getStart() == getStart() && r.getEnd() == getEnd();
    }

    public String toString() {
        String res = "Region{st="+start+",end="+end+",props{";
        String sep = "";
        if (properties!=null) {
            for (Iterator it = properties.keySet().iterator(); it.hasNext();) {
                String key = (String) it.next();
                String val = (String)properties.get(key);
                res += sep+key+"="+val;
                sep = ",";
            }
        }
        res += "}}";
        return res;
    }

    /**
     * Rejects negative offsets and reversed bounds. Zero-length regions (start == end) are
     * allowed.
     */
    private void guardBounds(int start, int end) {
        if (start<0) throw new IndexOutOfBoundsException("start index "+start+" < 0");
        if (end<0) throw new IndexOutOfBoundsException("end index "+end+" < 0");
        if (start>end) throw new IndexOutOfBoundsException("start index "+start+" > end index "+end);
    }

    
}
