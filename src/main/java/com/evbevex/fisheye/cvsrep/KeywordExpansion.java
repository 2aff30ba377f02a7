package com.evbevex.fisheye.cvsrep;

/**
 * The RCS keyword substitution modes: "kv" (the default), "kvl", "k", "o", "b" and "v".
 */
public class KeywordExpansion {

	/**
	 * Modes are compared with ==. The private constructor means these six constants are the only
	 * instances.
	 */
	public static final KeywordExpansion KFLAG_KV = new KeywordExpansion("kv");
	public static final KeywordExpansion KFLAG_KVL = new KeywordExpansion("kvl");
	public static final KeywordExpansion KFLAG_K = new KeywordExpansion("k");
	public static final KeywordExpansion KFLAG_O = new KeywordExpansion("o");
	public static final KeywordExpansion KFLAG_B = new KeywordExpansion("b");
	public static final KeywordExpansion KFLAG_V = new KeywordExpansion("v");

	/**
	 * parse only finds modes listed here, so a new constant must be added here too.
	 */
	private static final KeywordExpansion[] ALL = {KFLAG_KV, KFLAG_KVL, KFLAG_K, KFLAG_O, KFLAG_B, KFLAG_V};

	/** What the keywords of one revision expand to. */
	public static class KeywordExpansionInfo {
		private final String mAuthor, mRevision, mState, mTagName;
		private final long mDate;

		public KeywordExpansionInfo(String author, long date, String revision, String state, String tagName) {
			mAuthor = author;
			mDate = date;
			mRevision = revision;
			mState = state;
			mTagName = tagName;
		}

		public String getAuthor() {return mAuthor;}
		public long getDate() {return mDate;}
		public String getRevision() {return mRevision;}
		public String getState() {return mState;}
		/** the sticky tag the revision was asked for by, or null */
		public String getTagName() {return mTagName;}
	}

	private final String mName;

	private KeywordExpansion(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Takes a mode as RCS stores it ("kv", "b") or as given to cvs ("-kb"); null for anything
	 * else.
	 */
	public static KeywordExpansion parse(String s) {
		if (s == null) return null;
		s = s.trim();
		// "-kb" and " b " both give "b". Matching is case-sensitive, so "KV" gives null.
		if (s.startsWith("-k")) s = s.substring(2);
		for (KeywordExpansion k : ALL) {
			if (k.mName.equals(s)) return k;
		}
		return null;
	}

	public String toString() {
		return mName;
	}
}
