/*
 * Groups a file's revisions by branch, most recent first. When a wayback spec is given it keeps
 * only the revisions the spec matches and counts the rest. getBranchRevisions returns the branch
 * names sorted, with the main branch moved to the front.
 */
package com.evbevex.fisheye.web;

import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.util.MultiMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FileHistoryExplorer {

    private final WaybackSpec mWB;
    private final MultiMap mBranchMap = new MultiMap();
    private int mWbSkippedCount = 0;
    private String mMainBranchName;

    public FileHistoryExplorer(FileHistory history, WaybackSpec wb) {
        mMainBranchName = history.getMainBranch();
        mWB = wb;
        for (Iterator i = history.getBranches().iterator(); i.hasNext();) {
            String br = (String) i.next();
            List revs = history.getRevisions(br);
            // Collections.reverse works in place on the list getRevisions returns, so that list
            // must be modifiable.
            Collections.reverse(revs);//Most Recent first
            for (Iterator j = revs.iterator(); j.hasNext();) {
                String rev = (String) j.next();
                FileRevision info = history.getRevision(rev);
                if (mWB != null) {
                    if (mWB.matches(info, true)) {
                        mBranchMap.add(br, info);
                    } else {
                        // One count across all branches, not per branch.
                        mWbSkippedCount++;
                    }
                } else {
                    // Without a wayback spec every revision is kept.
                    mBranchMap.add(br, info);
                }
            }
        }
    }

    public int getWaybackSkippedCount() {
        return mWbSkippedCount;
    }

    public Map getInfoMap() {
        return mBranchMap.map();
    }

    public List getBranchRevisions() {
        ArrayList l = new ArrayList(mBranchMap.keySet());
        Collections.sort(l);
        //shift the main branch to the start
        int i = l.indexOf(mMainBranchName);
        // Index 0 is already first and -1 means the main branch is absent; otherwise [a, main, z]
        // becomes [main, a, z].
        if (i > 0) {
            l.add(0, l.remove(i));
        }
        return l;
    }

}
