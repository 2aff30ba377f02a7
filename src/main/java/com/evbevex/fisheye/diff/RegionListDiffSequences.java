/*
 * Provides diff sequences whose elements are the text spans that regions mark in two character
 * sequences. The constructor hashes each region's text in list order and hands both hash lists to
 * setup. Comparisons can then reject on differing hashes before equalImpl compares the actual
 * characters. Ignoring is turned off, and both ignore hooks return false.
 */
package com.evbevex.fisheye.diff;

import com.evbevex.fisheye.syntax.Region;
import com.evbevex.fisheye.syntax.RegionList;
import com.evbevex.fisheye.util.StringUtil;

import gnu.trove.TIntArrayList;

import java.util.Iterator;
import java.util.List;

public class RegionListDiffSequences extends RemappingDiffSequences {
    private final List mOrig;
    private final List mRevised;
    private final CharSequence mOrigSequence;
    private final CharSequence mRevisedSequence;

    public RegionListDiffSequences(RegionList orig, CharSequence origSequence,
                                   RegionList revised, CharSequence revisedSequence) {
        this(orig.asList(), origSequence, revised.asList(), revisedSequence);
    }

    public RegionListDiffSequences(List orig, CharSequence origSequence,
                                   List revised, CharSequence revisedSequence) {
        // TODO support ignore.
        super(false);
        mOrig = orig;
        mRevised = revised;
        mOrigSequence = origSequence;
        mRevisedSequence = revisedSequence;

        TIntArrayList origHashes = new TIntArrayList(mOrig.size());
        TIntArrayList revisedHashes = new TIntArrayList(mRevised.size());
        scanRegions(orig, mOrigSequence, origHashes);
        scanRegions(revised, mRevisedSequence, revisedHashes);
        // Index i of each hash list corresponds to index i of its region list, which is what lets
        // equal pair a hash check with equalImpl.
        setup(origHashes, revisedHashes);
    }

    private static void scanRegions(List regions, CharSequence input, TIntArrayList hashes) {
        for (Iterator i = regions.iterator(); i.hasNext();) {
            Region region = (Region) i.next();
            CharSequence s = getCharSequence(input, region);
            hashes.add(StringUtil.stringHashCode(s));
        }

    }

    /**
     * Runs only after the two hashes have matched, so it confirms that the spanned text is equal.
     */
    protected boolean equalImpl(int aOriginalIndex, int aRevisionIndex) {
        Region a = (Region) mOrig.get(aOriginalIndex);
        Region b = (Region) mRevised.get(aRevisionIndex);
        CharSequence sa = getCharSequence(mOrigSequence, a);
        CharSequence sb = getCharSequence(mRevisedSequence, b);
        return StringUtil.equal(sa, sb);
    }

    /**
     * The region end is exclusive. For example, region [4,7) of "foo(bar)" yields "bar".
     */
    private static CharSequence getCharSequence(CharSequence s, Region a) {
        return s.subSequence(a.getStart(), a.getEnd());
    }

    protected boolean ignoreOriginalLine(int i) {
        return false;
    }

    protected boolean ignoreRevisedLine(int i) {
        return false;
    }
}
