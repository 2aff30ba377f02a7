/*
 * Resolves a revision string against one file's history by trying, in turn, a Perforce change
 * number, a tag, a branch name and finally HEAD, and returns null when none of them applies.
 */
package com.evbevex.fisheye.perforce;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.SortedMapFileHistory;
import com.evbevex.fisheye.util.SortedMultiMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class P4FileHistory extends SortedMapFileHistory {
    public P4FileHistory(Path path, SortedMultiMap revisions) {
        super(path, revisions);
    }

    public String resolveRevisionFromString(Path lpath, String s) {
        try
        //change number?
        {
            // A numeric string that is itself a change number in the map is returned unchanged; a
            // non-numeric string throws here and skips straight to the tag search.
            Long rev = Long.valueOf(s);
            if (getRevisionMap().containsKey(rev))
                return s;


            //otherwise find the closest earlier change that touched this path
            SortedMultiMap headMap = getRevisionMap().headMap(rev);
            List keys = new ArrayList(headMap.keySet());
            // Walks the earlier change numbers from newest to oldest and returns the first whose
            // revisions include lpath. With changes 10, 20 and 30, input 25 checks 20 and then 10;
            // if neither matches, control falls through to the tag search.
            int i = keys.size() - 1;
            while (i >= 0) {
                Long key = (Long) keys.get(i);
                List valueList = headMap.getList(key);
                for (Iterator iterator2 = valueList.iterator(); iterator2.hasNext();) {
                    FileRevision revision = (FileRevision) iterator2.next();
                    if (revision.getPath().equals(lpath)) {
                       return key.toString();
                    }
                    
                }
                i--;
            }
        }
        catch (NumberFormatException e) {
            //ok, not a number, who'd have thought
        }



        FileRevision br = null;
        for (Iterator iterator = getRevisions().iterator(); iterator.hasNext();) {
            FileRevision info = (FileRevision) iterator.next();
            if (info.getTags().contains(s)) {
                return info.getRevision();
            }
            // Among revisions on the named branch the one with the greatest date wins, and on
            // equal dates the first one seen is kept.
            if (info.getBranch().equals(s)) {
                if (br == null) br = info;
                else if (info.getDate() > br.getDate()) br = info;
            }
        }
        //ok, maybe we've been given a branch?
        if (br != null) {
            return br.getRevision();
        }
        if ("HEAD".equals(s)) {
            return getHead();
        }
        return null;
    }

    public String getMainBranch() {
        return "head";
    }
}
