/*
 * Builds a per-line blame for one revision. Every line of the root ancestor starts out credited to
 * that root; then each stored delta along the ancestor chain is applied, so inserted lines are
 * credited to the revision that added them and deleted lines drop out. Adjacent lines with the
 * same FileRevision are then merged into BlameChunks. The lists are never cleared, so a second
 * annotate call appends to the first call's results.
 */
package com.evbevex.fisheye.cvsrep;

import com.evbevex.fisheye.rep.Blame.BlameChunk;
import com.evbevex.fisheye.rep.FileHistory;
import com.evbevex.fisheye.rep.FileRevision;

import gnu.trove.TIntArrayList;

import java.util.ArrayList;
import java.util.List;

public class Annotator {

	private final ChangeTree mTree;
	/**
	 * Parallel to mOrigLineNumber: entry i is the FileRevision credited for current line i.
	 */
	private final List<FileRevision> mLines = new ArrayList<FileRevision>();
	private final TIntArrayList mOrigLineNumber = new TIntArrayList();
	private final List<BlameChunk> mChunks = new ArrayList<BlameChunk>();

	private final FileHistory hist;
	private Revision mRevision;

	public Annotator(FileHistory hist, ChangeTree aTree) {
		mTree = aTree;
		this.hist = hist;
	}

	public Revision getRevision() {
	  return mRevision;
	}

	public void annotate(Revision aRev) {
		mRevision = aRev;
		List<Revision> ancestors = mTree.getAncestors(aRev);
		Revision r0 = ancestors.get(0);
		FileRevision info = hist.getRevision(r0.toString());
		int count = info.getLineCount();
		for (int i = 0; i < count; i++) {
			mLines.add(info);
			mOrigLineNumber.add(i);
		}
		for (int i = 0; i < ancestors.size() -1; i++) {
			Revision r1 = ancestors.get(i);
			Revision r2 = ancestors.get(i + 1);
			annotateImpl(r1, r2);
		}

	  BlameChunk last = null;
		int line = 0;
	  for (int i = 0; i < mLines.size(); i++) {
		FileRevision r = mLines.get(i);
		int originalLine = mOrigLineNumber.get(i);
		if (last == null) {
		  last = new BlameChunk(r, line, originalLine);
			mChunks.add(last);
		} else if (r == last.getInfo() && last.getLength() < 8000) {
		  last.incLength(1);
		} else {
		  last = new BlameChunk(r, line, originalLine);
			mChunks.add(last);
		}
		line++;
	  }
	}

	private void annotateImpl(Revision r1, Revision r2) {
		boolean reverse = false;
		RevisionEdge edge = new RevisionEdge(r1, r2);
		ChunkList hunks = mTree.getChange(edge);
		// No delta is stored from r1 to r2, so the r2-to-r1 delta is used and applied inverted.
		if (hunks == null) {
			reverse = true;
			edge = new RevisionEdge(r2, r1);
			hunks = mTree.getChange(edge);
		}
		assert hunks != null : "could not find edge between " + r1 + " and " + r2 + ", edge was " + edge;
		applyHunksToSpans(r2, hunks, reverse);
	}

	private void applyHunksToSpans(Revision aRev, ChunkList aHunks, boolean aReverse) {
		FileRevision info = hist.getRevision(aRev.toString());
		int doffset = aReverse ? 1 : 0;
		int aoffset = aReverse ? 0 : 1;
		int offset = 0;
		for (Chunk hunk : aHunks) {
			boolean isAdd = hunk.isAdd() ^ aReverse;
			int line = hunk.getLine() + offset - 1;
			int count = hunk.getCount();
			if (isAdd) {
				for (int j = 0; j < count; j++) {
					mLines.add(line + aoffset, info);
					mOrigLineNumber.insert(line + aoffset, line + aoffset);
					line++;
				}
				offset += (aReverse ? 0 : count);
			} else {
				mLines.subList(line + doffset, line + count + doffset).clear();
				mOrigLineNumber.remove(line + doffset, count);
				offset -= (aReverse ? 0 : count);
			}
		}
	}

	/**
	 * @return the mChunks
	 */
	public List<BlameChunk> getChunks() {
		return mChunks;
	}
}
