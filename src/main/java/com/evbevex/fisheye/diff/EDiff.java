/*
 * Splits each input into tokens, which are runs of letters or digits plus single other
 * non-whitespace characters, with whitespace skipped. It then diffs the two token lists as text
 * and reports, for each side, which tokens changed. The token lists are built once in the
 * constructor. doDiff stores the hunk list that both region getters walk, so it must run before
 * either getter. Each returned region copies a token's character span and carries the property
 * "ediff" = "changed".
 */
package com.evbevex.fisheye.diff;

import com.evbevex.fisheye.syntax.Region;
import com.evbevex.fisheye.syntax.RegionList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Computes a word-level difference between two CharSequence instances. The changed words are returned as regions
 * whose positions relate to character positions within the respective charsequence.
 */
public class EDiff {
    private RegionListDiffSequences seq;
    private HunkList mHunks;
    /**
     * Token regions of the first input; hunk "from" indexes point into this list, while mB1 serves
     * the "to" indexes.
     */
    private final List mA1;
    private final List mB1;

    /**
     * Gathers changed tokens into a new RegionList. Every region shares the single mChangeProps
     * map.
     */
    private static abstract class HunkVisitor implements HunkList.Visitor {

        private final List mBlock;
        private RegionList regions = new RegionList();
        private final Map mChangeProps = new HashMap();

        public HunkVisitor(List block) {
            mBlock = block;
            mChangeProps.put("ediff", "changed");

        }

        /**
         * start and len count tokens, not characters. For example, start 2 and len 3 copy the
         * spans of tokens 2, 3 and 4.
         */
        protected void process(int start, int len) {
            for (int i = start; i < start + len; i++) {
                Region p = (Region) mBlock.get(i);
                regions.add(new Region(p.getStart(), p.getEnd(), mChangeProps));
            }
        }
    }

    public EDiff(CharSequence a, CharSequence b) {
        mA1 = makeBlock(a);
        mB1 = makeBlock(b);
        seq = new RegionListDiffSequences(mA1, a, mB1, b);
    }

    public void doDiff() {
        mHunks = Diff.diff(seq);
    }

    public int getTotalBlockLength() {
        return mA1.size() + mB1.size();
    }

    private List makeBlock(CharSequence a) {
        List block = new ArrayList();
        splitInput(block, a);
        return block;
    }

    /**
     * For "foo(x, 1)" this yields foo [0,3), ( [3,4), x [4,5), , [5,6), 1 [7,8) and ) [8,9); the
     * space at 6 is dropped.
     */
    private void splitInput(List positions, CharSequence input) {
        for (int i = 0; i < input.length();) {
            Region pos = null;
            char c = input.charAt(i);
            if (isWordChar(c)) {
                int len = 1;
                while (i + len < input.length() && isWordChar(input.charAt(i + len))) {
                    len++;
                }
                pos = new Region(i, i + len);
                positions.add(pos);
                i += len;
            } else if (Character.isWhitespace(c)) {
                i++;
            } else {
                pos = new Region(i, i + 1);
                positions.add(pos);
                i++;
            }
        }

    }

    public RegionList getOriginalRegions() throws IOException {
        HunkVisitor hv = new HunkVisitor(mA1) {
            // Original side: changed and deleted tokens are marked. An add hunk has no original
            // tokens, so it is skipped.
            public void common(int fromStart, int toStart, int lenx, int leny, boolean skipPrevious) {
                //do nothing
            }

            public void change(Hunk hunk) {
                process(hunk.getFrom(), hunk.getFromCount());
            }

            public void add(Hunk hunk) {
                // do nothing
            }

            public void delete(Hunk hunk) {
                process(hunk.getFrom(), hunk.getFromCount());
            }
        };
        mHunks.visit(hv);
        return hv.regions;
    }

    public RegionList getRevisedRegions() throws IOException {
        // Revised side: changed and added tokens are marked from the hunk's "to" range, and
        // deletes are skipped.
        HunkVisitor hv = new HunkVisitor(mB1) {
            public void common(int fromStart, int toStart, int lenx, int leny, boolean skipPrevious) {
            }

            public void change(Hunk hunk) {
                process(hunk.getTo(), hunk.getToCount());
            }

            public void add(Hunk hunk) {
                process(hunk.getTo(), hunk.getToCount());
            }

            public void delete(Hunk hunk) {
                // do nothing
            }
        };
        mHunks.visit(hv);
        return hv.regions;
    }


    private static boolean isWordChar(char c) {
        // TODO we might want to tailor this to the syntax highlighter we're using, or even the language being handled
        return Character.isLetterOrDigit(c);
    }
}
