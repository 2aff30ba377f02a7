package com.evbevex.fisheye.syntax;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * A RegionList acts as an ordered set of Region objects, where earlier added regions take
 * precedence over later additions. It is handy to use these when calculating region styles,
 * such that one region can nest inside the other, and a nested (earlier) matching region
 * will override the outer range.
 *
 * Regions are sorted such that iteration order goes:
 *  - increasing start offset
 *  - decreasing End offset
 */
public class RegionList {
    private SortedRegionSet regions = new SortedRegionSet();

    public int size() {
        return regions.size();
    }

    public void clear() {
        regions.clear();
    }

    public void merge(RegionList otherRegions) {
        for (Iterator<Region> i = otherRegions.iterator(); i.hasNext(); ) {
            add(i.next());
        }
    }

    /**
     * Add a region; earlier added regions take precedence.
     *
     * @param inputRegion
     */
    public void add(Region inputRegion) {
        // break inputRegion up into subranges that are not overlapping with existing regions
        // this is necessary because properties are merged (later ones lose) over the whole ranges,
        // not just the overlapping part
        LinkedList toAdd = new LinkedList();
        toAdd.add(inputRegion);
        // check to see if this overlaps with existing regions?
        for (Iterator overlapping = regions.iterateBetween(inputRegion.getStart(), inputRegion.getEnd()); overlapping.hasNext();) {
            Region existing = (Region) overlapping.next();
            ListIterator i = toAdd.listIterator();
            while (i.hasNext()) {
                Region adding = (Region) i.next();
                if (adding.overlapsNotNested(existing)) {
                    // source range overlaps existing, we need to remove from source the range
                    // that overlaps, and add in the range(s) that don't.
                    i.remove();
                    // add in the overlap; this will be shortened below if it represents only part of the actual adding range
                    Region inter = existing.intersection(adding);
                    if (inter != null) {  // whenever they actually do overlap
                        // Insertion order in toAdd matters. Middle, then leading, then trailing
                        // pieces are added in this sequence before all go into the set.
                        i.add(inter); // add a subset of the new region over the existing one     (1) = 1:1
                        if (adding.getStart() < existing.getStart()) {  // (2>1)
                            // and add in any non-overlapping range at the start of adding
                            // (add even if 1 == 2, to split existing in 2, eg context after 'end'.
                            // and this split needs to happen before the (4>3) split below to preserve order)
                                Region rest = new Region(adding.getStart(), existing.getStart(), adding.getProperties());
                                i.add(rest);
                        }
                        if (adding.getEnd() > existing.getEnd()) {  // (4>3) (2>1)
                            // and any non-overlapping range at the end of adding
                            // (add even if 3 == 4 to split existing in 2, for order)
                            Region rest = new Region(existing.getEnd(), adding.getEnd(), adding.getProperties());
                            i.add(rest);
                        }
                    }
                }
            }
        }
        for (Iterator toAddIt = toAdd.iterator(); toAddIt.hasNext();) {
            Region region = (Region) toAddIt.next();
            regions.add(region);
        }
    }


    public void addAll(RegionList regionList) {
        // Adds directly, bypassing add's splitting. Overlaps between the two lists are kept as
        // they are.
        regions.addAll(regionList.regions);
    }


    public void translate(int dx) {
        // A new set is built because translated regions may need re-sorting. Properties carry
        // over.
        SortedRegionSet newList = new SortedRegionSet();
        for (Iterator it = regions.iterator(); it.hasNext();) {
            Region reg = (Region) it.next();
            newList.add(reg.translate(dx));
        }
        regions = newList;
    }


    public Iterator<Region> iterator() {
        return regions.iterator();
    }


    /**
     * visit each region in order
     *
     * @param visitor
     * @throws IOException
     */
    public void visitRegions(RegionListVisitor visitor) throws IOException {
        visitor.start();
        LinkedList visitEnd = new LinkedList();
        for (Iterator regs = regions.iterator(); regs.hasNext();) {
            Region reg = (Region) regs.next();
            for (ListIterator it = visitEnd.listIterator(); it.hasNext();) {
                Region regEnd = (Region) it.next();
                // Open regions that ended at or before this start are closed first. Since visitEnd
                // is newest-first, inner regions close before outer ones.
                if (regEnd.getEnd() <= reg.getStart()) {
                    visitor.regionEnd(regEnd);
                    it.remove();
                }
            }
            visitor.regionStart(reg);
            // Added at the front so the remaining ends at the close are emitted innermost first.
            visitEnd.addFirst(reg);
        }
        for (ListIterator it = visitEnd.listIterator(); it.hasNext();) {
            Region regEnd = (Region) it.next();
            visitor.regionEnd(regEnd);
        }
        visitor.end();
    }


    /**
     * Create a Region List with all entries from this list that are nested by the interval startOffset, endOffset,
     * plus any that extend beyond the extents, but trimmed.
     *
     * @param startOffset take regions that start from here onward
     * @param endOffset    take regions that end before this offset
     * @return subset list
     */
    public RegionList getSubset(int startOffset, int endOffset) {
        final Region subsetBounds = new Region(startOffset, endOffset);
        RegionList subset = new RegionList();
        for (Iterator regs = regions.iterateBetween(startOffset, endOffset); regs.hasNext();) {
            Region region = (Region) regs.next();
            // regions located within are copied straight in
            if (subsetBounds.nests(region)) {
                // Goes through add, so overlaps within the subset are split again.
                subset.add(region);
                // regions extending beyond are trimmed
            } else if (region.nests(subsetBounds) || region.overlapsNotNested(subsetBounds)) {
                int start = Math.max(region.getStart(), startOffset);
                int end = Math.min(region.getEnd(), endOffset);
                // there should be some contents
                if (start<end) {
                    Region part = new Region(start, end, region.getProperties());
                    subset.add(part);
                }
            }
        }
        return subset;
    }

    public List<Region> asList() {
        // Returns a snapshot. Changes to it do not affect this list.
        ArrayList<Region> l = new ArrayList<Region>(regions.size());
        for (Iterator<Region> i = regions.iterator(); i.hasNext(); ) {
            l.add(i.next());
        }
        return l;
    }

    public String toString() {
        return "RegionList: " + regions.size() + " regions. " + regions.toString();
    }
}
