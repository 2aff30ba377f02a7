/*
 * Diff view for text files: it holds a line reader for each revision and computes syntax-highlight
 * regions for each whole file at construction. Each diff section then gets a view that reads lines
 * and regions from those shared readers and lists.
 */
package com.evbevex.fisheye.web;

import com.evbevex.fisheye.diff.HunkList;
import com.evbevex.fisheye.diff.Section;
import com.evbevex.fisheye.diff.view.IndexedLineReaderSectionView;
import com.evbevex.fisheye.diff.view.SectionView;
import com.evbevex.fisheye.io.IndexedLineReader;
import com.evbevex.fisheye.syntax.InputState;
import com.evbevex.fisheye.syntax.RegionList;
import com.evbevex.fisheye.syntax.SyntaxDefinition;

public class FileDiffExplorer extends DiffExplorer {

    private final IndexedLineReader mLR1;
    private final IndexedLineReader mLR2;

    private final RegionList syntaxHiglightsR1;
    private final RegionList syntaxHiglightsR2;



    public FileDiffExplorer(IndexedLineReader LR1, IndexedLineReader LR2,
                            HunkList hunks, String r1Desc, String r2Desc,
                            SyntaxDefinition syntaxDefinition, boolean sideBySide, boolean softWrap
    ) {
        // The superclass takes the r2 description first, so the arguments are reordered here.
        super(r2Desc,hunks,r1Desc, sideBySide, softWrap);
        mLR1 = LR1;
        mLR2 = LR2;

        // Highlighting runs over each revision's full text now, even if sections are never
        // requested.
        syntaxHiglightsR1 = createRegionList(syntaxDefinition, mLR1);
        syntaxHiglightsR2 = createRegionList(syntaxDefinition, mLR2);


    }

    private RegionList createRegionList(SyntaxDefinition syntaxDefinition, IndexedLineReader reader) {
        RegionList regions = new RegionList();
        // generateRegions fills the supplied list, which is then returned.
        syntaxDefinition.generateRegions(new InputState(reader.getCharSequence()), regions);
        return regions;
    }

    public IndexedLineReader getLines1() {
        return mLR1;
    }

    public IndexedLineReader getLines2() {
        return mLR2;
    }

    @Override
    protected SectionView makeSectionView(Section s) {
        // Every view shares the same two readers and region lists instead of copying them.
        return new IndexedLineReaderSectionView(s, mLR1, mLR2, syntaxHiglightsR1, syntaxHiglightsR2);
    }


}
