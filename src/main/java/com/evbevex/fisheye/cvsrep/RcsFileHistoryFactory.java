package com.evbevex.fisheye.cvsrep;

import antlr.TokenStreamIOException;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.io.BufferedRandomAccessInputStream;
import com.evbevex.fisheye.rep.AncestorLink;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a file's history and its change tree (line counts, hunks) from its RCS file.
 */
public class RcsFileHistoryFactory {

	public static class Result {
		private final RcsFileHistory mHistory;
		private final ChangeTree mTree;

		Result(RcsFileHistory history, ChangeTree tree) {
			mHistory = history;
			mTree = tree;
		}

		public RcsFileHistory getHistory() {
			return mHistory;
		}

		public ChangeTree getTree() {
			return mTree;
		}
	}

	public static Result createHistory(BufferedRandomAccessInputStream in, Charset cs, Path path)
			throws IOException, RCSParser.ParseException {
		RCSParser parser = new RCSParser(in);
		parser.parse(true);

		// symbols: branch numbers name branches, other numbers are tags
		Map<String, String> branchNames = new HashMap<String, String>();
		Map<String, List<String>> tags = new HashMap<String, List<String>>();
		List<String[]> branchStarts = new ArrayList<String[]>();
		for (Map.Entry<String, String> sym : parser.getSymbols().entrySet()) {
			Revision num;
			try {
				num = new Revision(sym.getValue());
			} catch (NumberFormatException e) {
				// Symbols whose value is not a revision number are skipped.
				continue;
			}
			// A plain branch number needs more than one part here. A one-part number falls through
			// to the tags.
			if (num.isMagicBranchNumber() || (num.isNormalBranchNumber() && num.getNumCount() > 1)) {
				// 1.2.0.4 names branch 1.2.4, which starts at 1.2
				Revision branch = num.isMagicBranchNumber() ? unmagic(num) : num;
				branchNames.put(branch.toString(), sym.getKey());
				// A branch starts at its number less the last part: 1.2.4 starts at 1.2.
				branchStarts.add(new String[]{branch.trimLast().toString(), sym.getKey()});
			} else {
				List<String> l = tags.get(num.toString());
				if (l == null) {
					l = new ArrayList<String>();
					tags.put(num.toString(), l);
				}
				l.add(sym.getKey());
			}
		}

		// The "branch" phrase is shown by its symbol name if one exists, else as the number.
		String mainBranch = "MAIN";
		if (parser.getBranch() != null) {
			String name = branchNames.get(parser.getBranch());
			mainBranch = name == null ? parser.getBranch() : name;
		}
		// a ,v file without an expand field has RCS's default mode, kv
		KeywordExpansion expand = parser.getExpand() == null ? KeywordExpansion.KFLAG_KV : KeywordExpansion.parse(parser.getExpand());
		RcsFileHistory history = new RcsFileHistory(path, expand, parser.getHead(), mainBranch);
		for (String[] start : branchStarts) {
			history.addBranch(new Revision(start[0]), start[1]);
		}

		ChangeTree tree = new ChangeTree();
		Map<Revision, RcsRevisionInfo> revMap = new LinkedHashMap<Revision, RcsRevisionInfo>();
		for (RCSParser.Delta d : parser.getDeltas().values()) {
			Revision rev = new Revision(d.getNum());
			RcsRevisionInfo info = new RcsRevisionInfo(history, rev);
			info.setAuthor(d.getAuthor());
			// A delta without a date gets 0.
			info.setDate(d.getDate() == null ? 0 : RcsUtil.parseDate(d.getDate()));
			info.setState(d.getState());
			RCSParser.DeltaText dt = parser.getDeltaTexts().get(d.getNum());
			if (dt != null) {
				try {
					info.setComment(RcsUtil.rcsStringToString(dt.getLog(), cs, in).toString());
				} catch (TokenStreamIOException e) {
					IOException ioe = new IOException("could not read log of " + rev + " in " + in.getFile());
					ioe.initCause(e);
					throw ioe;
				}
			}
			List<String> revTags = tags.get(d.getNum());
			if (revTags != null) {
				for (String tag : revTags) info.addSymbol(tag);
			}
			if (rev.getNumCount() <= 2) {
				info.setThisBranch("MAIN");
			} else {
				String branch = rev.trimLast().toString();
				String name = branchNames.get(branch);
				info.setThisBranch(name == null ? branch : name);
			}
			revMap.put(rev, info);
			history.addRevision(info);
			tree.addRevision(rev);
		}

		// links: the trunk's "next" is the older revision, a branch's "next" the newer one
		for (RCSParser.Delta d : parser.getDeltas().values()) {
			Revision rev = new Revision(d.getNum());
			RcsRevisionInfo info = revMap.get(rev);
			if (d.getNext() != null) {
				Revision next = new Revision(d.getNext());
				RcsRevisionInfo nextInfo = revMap.get(next);
				// A "next" that names no delta adds no link.
				if (nextInfo != null) {
					// On the trunk the newer revision descends from the older one. On a branch the
					// newer one is "next" and descends from this one.
					if (rev.getNumCount() <= 2) {
						link(tree, info, nextInfo, AncestorLink.DIRECT);
						nextInfo.setNextInBranch(info);
					} else {
						link(tree, nextInfo, info, AncestorLink.DIRECT);
						info.setNextInBranch(nextInfo);
					}
					// The text always goes in storage order: "next" is made from this revision,
					// whichever way the ancestry runs.
					setDelta(tree, parser, in, rev, next);
				}
			}
			for (String b : d.getBranches()) {
				Revision branchRev = new Revision(b);
				RcsRevisionInfo branchInfo = revMap.get(branchRev);
				if (branchInfo != null) {
					// A branch's first revision descends from its branch point.
					link(tree, branchInfo, info, AncestorLink.BRANCHPOINT);
					setDelta(tree, parser, in, rev, branchRev);
				}
			}
		}

		// Only the head has a full text. Without a head or its text, no head text is set.
		if (parser.getHead() != null && parser.getDeltaTexts().containsKey(parser.getHead())) {
			InputStream text = parser.getDeltaTexts().get(parser.getHead()).getText().getInputStream(in);
			try {
				tree.setHeadText(new Revision(parser.getHead()), text);
			} finally {
				text.close();
			}
		}
		tree.postProcess(revMap);
		// Read after postProcess, from the tree.
		history.setHeadByteCount(tree.getHeadBytes());
		for (RcsRevisionInfo info : revMap.values()) {
			info.fixup();
		}
		return new Result(history, tree);
	}

	private static void link(ChangeTree tree, RcsRevisionInfo descendant, RcsRevisionInfo ancestor, int type) {
		descendant.setAncestor(ancestor, type);
		tree.setupAncestor(descendant.getCvsRevision(), ancestor.getCvsRevision());
	}

	/** the text of "to" is made by applying to's edit script to the text of "from" */
	private static void setDelta(ChangeTree tree, RCSParser parser, BufferedRandomAccessInputStream in, Revision from, Revision to) throws IOException {
		RCSParser.DeltaText dt = parser.getDeltaTexts().get(to.toString());
		if (dt == null) {
			// A revision without a delta text still gets its edge, with null text.
			tree.setDeltaText(from, to, null);
			return;
		}
		InputStream text = dt.getText().getInputStream(in);
		try {
			tree.setDeltaText(from, to, text);
		} finally {
			text.close();
		}
	}

	/** 1.2.0.4 gives 1.2.4 */
	private static Revision unmagic(Revision magic) {
		String s = magic.toString();
		int last = s.lastIndexOf('.');
		int prev = s.lastIndexOf('.', last - 1);
		return new Revision(s.substring(0, prev) + s.substring(last));
	}
}
