package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.FileRevision;
import com.evbevex.fisheye.rep.SortedMapFileHistory;
import com.evbevex.fisheye.svn.db.SvnRevInfo;
import com.evbevex.fisheye.util.SortedMultiMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Subversion variant of {@link SortedMapFileHistory}. Extended to handle a trunk/branch/tag layout.
 */
public class SvnFileHistory extends SortedMapFileHistory {

	private SvnCache cache;

	public SvnFileHistory(SvnCache cache, Path physicalPath, SortedMultiMap revisions) {
		super(physicalPath, revisions);
		this.cache = cache;

		// set up annotate-able states for each revision
		setAnnotatableState();
	}

	/**
	 * Revisions are scanned in history order, so each state carries over into the next revision.
	 */
	private void setAnnotatableState() {
		boolean annotatable = true;

		final Iterator iterator = getRevisions().iterator();
		while (iterator.hasNext()) {
			SvnRevInfo revInfo = (SvnRevInfo) iterator.next();

			// Binary revision - not annotatable
			// A plain add (not a copy or move) makes the file annotatable again;
			// any other revision keeps the previous state
			if (revInfo.isBinary()) {
				annotatable = false;
			} else if (revInfo.isAdded() && !revInfo.isCopy() && !revInfo.isMove()) {
				annotatable = true;
			}

			// directories are not annotatable
			if (!revInfo.isFile()) {
				// Applied last, so a directory is never annotatable even after a plain add.
				annotatable = false;
			}

			revInfo.setAnnotatable(annotatable);
		}
	}

	/**
	 * Resolves a tag or revision to a revision number. Uses standard SVN name resolution rules although it does not
	 * check against actual tag names.
	 * 
	 * @param rev the revision to resolve
	 * @return the resolved revision number or null
	 */
	public String resolveRevisionFromString(Path path, String rev) {
		// See if the rev is an integer
		try {
			Long revNum = Long.valueOf(rev);
			// A number already in this file's history is returned unchanged.
			if (getRevisionMap().containsKey(revNum)) {
				// The revision exists in this file's history
				return rev;
			} else {
				SvnLogicalPathMatcher matcher = cache.getPathMatcher();
				String containerId = matcher.getContainerId(path);
				// Find the head map to the specified rev
				SortedMultiMap headMap = getRevisionMap().headMap(revNum);
				// Work backwards thought the map returning the head rev with the
				// matching container
				List keys = new ArrayList(headMap.keySet());
				for (int i = keys.size() - 1; i >= 0; i--) {
					Long consider = (Long) keys.get(i);
					// Get the revs for the revison key
					List revList = headMap.getList(consider);
					// Find one with a matching container type
					for (Iterator j = revList.iterator(); j.hasNext();) {
						FileRevision revision = (FileRevision) j.next();
						String considerId = matcher.getContainerId(revision.getPath());
						if (considerId.equals(containerId)) {
							return consider.toString();
						}
					}
				}
			}
		} catch (NumberFormatException e) {
			// Ignore
		}

		// This is not an integer given explicitly, or resolved implicitly

		// Search all revisions for a tag match
		FileRevision br = null;
		final Iterator i = getRevisions().iterator();
		while (i.hasNext()) {
			FileRevision info = (FileRevision) i.next();

			// Return first exact tag match
			if (info.getTags().contains(rev)) {
				return info.getRevision();
			}

			// Look for a rev with branch matching the supplied rev
			if (info.getBranch().equals(rev)) {
				// Save the rev if it has later date
				if (br == null) {
					br = info;
				} else if (info.getDate() > br.getDate()) {
					br = info;
				}
			}
		}
		// Return the latest branch match
		if (br != null) {
			return br.getRevision();
		}

		// This is the magic alias for head
		if ("HEAD".equals(rev)) {
			return getHead();
		}

		// Failed to resolve
		return null;
	}


    public String getMainBranch() {
        // Always "trunk", whatever trunk rules are configured.
        return "trunk";
    }
}
