package com.evbevex.fisheye.diff;

import java.util.ArrayList;
import java.util.List;

/**
 * Shortest edit script of two sequences (Myers' O(ND) algorithm), as a HunkList.
 */
public class Diff {

    /**
     * Returns the hunks turning the original into the revision; equal sequences give none, since
     * the search then ends in round 0 with nothing to walk back.
     */
    public static HunkList diff(DiffSequences seq) {
        final int n = seq.getOriginalSize();
        final int m = seq.getRevisedSize();
        HunkList hunks = new HunkList(n, m);

        // common prefix and suffix need no search
        int pre = 0;
        while (pre < n && pre < m && seq.equal(pre, pre)) {
            pre++;
        }
        int suf = 0;
        // Bounded by what the prefix left, so prefix and suffix never share an element.
        while (suf < n - pre && suf < m - pre && seq.equal(n - 1 - suf, m - 1 - suf)) {
            suf++;
        }
        final int xn = n - pre - suf;
        final int yn = m - pre - suf;

        // forward pass, keeping each round's furthest points for the walk back
        final int max = xn + yn;
        // Rounds reach k-1 and k+1 for k in [-d, d], so indexes run from 0 to 2*max+2; e.g. xn=3,
        // yn=2 gives max=5, off=6, 13 slots.
        final int off = max + 1;
        int[] v = new int[2 * max + 3];
        List<int[]> trace = new ArrayList<int[]>();
        int dEnd = 0;
        search:
        for (int d = 0; d <= max; d++) {
            // Copied before the round writes, so trace.get(d) holds round d-1's furthest points,
            // which the walk back needs.
            trace.add(v.clone());
            for (int k = -d; k <= d; k += 2) {
                int x;
                // Step down (an insert, x kept) from k+1 at the lower edge or when k+1 got
                // further; otherwise step right (a delete) from k-1.
                if (k == -d || (k != d && v[off + k - 1] < v[off + k + 1])) {
                    x = v[off + k + 1];
                } else {
                    x = v[off + k - 1] + 1;
                }
                int y = x - k;
                while (x < xn && y < yn && seq.equal(pre + x, pre + y)) {
                    x++;
                    y++;
                }
                v[off + k] = x;
                if (x >= xn && y >= yn) {
                    dEnd = d;
                    break search;
                }
            }
        }

        // walk back from the end, gathering runs of deletes and inserts into hunks (last first)
        int x = xn;
        int y = yn;
        int hx = -1, hy = -1; // end of the hunk being gathered, -1 if none
        for (int d = dEnd; d > 0; d--) {
            int[] vd = trace.get(d);
            int k = x - y;
            // Same rule as the forward pass, so the walk retraces the choice actually made.
            int prevK = (k == -d || (k != d && vd[off + k - 1] < vd[off + k + 1])) ? k + 1 : k - 1;
            int prevX = vd[off + prevK];
            int prevY = prevX - prevK;
            // the diagonal after the edit
            int midX = prevK == k + 1 ? prevX : prevX + 1;
            int midY = prevK == k + 1 ? prevY + 1 : prevY;
            // Equal elements lie between this edit and the gathered hunk, so that hunk ends here
            // at (x, y).
            if (x > midX) {
                if (hx >= 0) {
                    addHunk(seq, hunks, pre, x, y, hx, hy);
                }
                hx = -1;
            }
            if (hx < 0) {
                hx = midX;
                hy = midY;
            }
            x = prevX;
            y = prevY;
        }
        // The hunk nearest the start is still open after the loop.
        if (hx >= 0) {
            addHunk(seq, hunks, pre, x, y, hx, hy);
        }
        return hunks;
    }

    private static void addHunk(DiffSequences seq, HunkList hunks, int pre, int x, int y, int hx, int hy) {
        // Search coordinates exclude the common prefix, so starts are shifted back by pre.
        Hunk hunk = new Hunk(pre + x, pre + y, hx - x, hy - y);
        hunk.setIgnored(seq.ignore(hunk));
        hunks.insertDelta(hunk);
    }
}
