package com.evbevex.fisheye.cvsrep;

import com.evbevex.fisheye.Path;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The history of one file as read from its RCS file: its revisions, keyed by revision number,
 * and the branches that start at each revision.
 */
public class RcsFileHistory {
	private final Path mPath;
	private final boolean mBinary;
	private final KeywordExpansion mExpand;
	private final String mHead;
	private final String mMainBranch;
	private final Map<String, RcsRevisionInfo> mRevisions = new LinkedHashMap<String, RcsRevisionInfo>();
	/**
	 * A revision can start several branches, so each revision holds a list in the order added.
	 */
	private final Map<Revision, List<String>> mBranchesAt = new HashMap<Revision, List<String>>();
	private int mHeadByteCount;

	public RcsFileHistory(Path path, KeywordExpansion expand, String head, String mainBranch) {
		mPath = path;
		mExpand = expand;
		// Only mode b counts as binary. Null and every other mode count as text.
		mBinary = expand == KeywordExpansion.KFLAG_B;
		mHead = head;
		mMainBranch = mainBranch;
	}

	public Path getPath() {
		return mPath;
	}

	public boolean isBinary() {
		return mBinary;
	}

	/** the file's keyword expansion mode, or null for the default */
	public KeywordExpansion getExpand() {
		return mExpand;
	}

	public String getHead() {
		return mHead;
	}

	public String getMainBranch() {
		return mMainBranch;
	}

	public Collection<RcsRevisionInfo> getRevisions() {
		return mRevisions.values();
	}

	public RcsRevisionInfo getRevision(String rev) {
		return mRevisions.get(rev);
	}

	void addRevision(RcsRevisionInfo info) {
		// Adding a revision number again replaces the earlier info and keeps its place.
		mRevisions.put(info.getRevision(), info);
	}

	/** names of the branches that start at the revision; empty if none */
	public List<String> getBranches(Revision rev) {
		List<String> l = mBranchesAt.get(rev);
		// The shared empty list cannot be modified, so callers must not add to the result.
		return l == null ? Collections.<String>emptyList() : l;
	}

	void addBranch(Revision branchPoint, String name) {
		List<String> l = mBranchesAt.get(branchPoint);
		if (l == null) {
			l = new ArrayList<String>();
			mBranchesAt.put(branchPoint, l);
		}
		l.add(name);
	}

	/** characters in the head revision's lines, without line ends */
	public int getHeadByteCount() {
		return mHeadByteCount;
	}

	void setHeadByteCount(int count) {
		mHeadByteCount = count;
	}

	public String toString() {
		return mPath.toString();
	}
}
