package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One trunk, branch or tag rule of a symbolic layout: a regex matched at the start of a physical
 * path, a template for the container name and one for the front of the logical path. Templates
 * refer to the regex's groups as ${n}.
 */
public class SvnPathRule {
	private static final Pattern GROUP_REF = Pattern.compile("\\$\\{(\\d+)\\}");

	private final Pattern pattern;
	private final String namePattern;
	private final String logicalPattern;

	public SvnPathRule(Pattern pattern, String namePattern, String logicalPattern) {
		this.pattern = pattern;
		this.namePattern = namePattern;
		// A null logical template becomes "", so the match's logical path is then just the tail.
		this.logicalPattern = logicalPattern == null ? "" : logicalPattern;
	}

	public String getNamePattern() {
		return namePattern;
	}

	/**
	 * Applies the rule to a path. The regex must match a non-empty start of the path that ends
	 * on a path component boundary.
	 *
	 * @return the match, or null if the rule does not apply
	 */
	public Match apply(Path path, String id) {
		String s = path.getPath();
		Matcher m = pattern.matcher(s);
		// A zero-length match is rejected, so a rule never matches with an empty root.
		if (!m.lookingAt() || m.end() == 0) {
			return null;
		}
		int end = m.end();
		// The match must end at a '/' or just after one, or at the end of the path. Example: regex
		// "trunk" on "trunkx/a" ends between 'k' and 'x' and is rejected.
		if (end < s.length() && s.charAt(end) != '/' && s.charAt(end - 1) != '/') {
			return null;
		}
		Path root = new Path(s.substring(0, end));
		Path tail = new Path(s.substring(end));
		String logicalFront = expand(logicalPattern, m);
		// Example: with logical template "${1}" and group 1 = "b1", the logical path is "b1"
		// joined with the tail.
		Path logicalPath = logicalFront.length() == 0 ? tail : new Path(new Path(logicalFront), tail);
		return new Match(id, expand(namePattern, m), root, logicalPath, tail);
	}

	private static String expand(String template, Matcher m) {
		Matcher g = GROUP_REF.matcher(template);
		StringBuffer sb = new StringBuffer();
		while (g.find()) {
			int group = Integer.parseInt(g.group(1));
			// A reference to a group the regex lacks, or to a group that did not take part,
			// expands to "".
			String value = group <= m.groupCount() ? m.group(group) : null;
			// quoteReplacement keeps any '$' or '\' in the group text literal.
			g.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value));
		}
		g.appendTail(sb);
		return sb.toString();
	}

	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		SvnPathRule that = (SvnPathRule) o;
		// Patterns are compared by their source text, as Pattern has no value equality.
		return pattern.pattern().equals(that.pattern.pattern()) && namePattern.equals(that.namePattern)
				&& logicalPattern.equals(that.logicalPattern);
	}

	public int hashCode() {
		return 31 * (31 * pattern.pattern().hashCode() + namePattern.hashCode()) + logicalPattern.hashCode();
	}

	/**
	 * The result of a rule applied to one path.
	 */
	public static class Match {
		private final String id;
		private final String name;
		private final Path root;
		private final Path logicalPath;
		private final Path logicalTail;

		Match(String id, String name, Path root, Path logicalPath, Path logicalTail) {
			this.id = id;
			this.name = name;
			this.root = root;
			this.logicalPath = logicalPath;
			this.logicalTail = logicalTail;
		}

		/** @return the container type, e.g. {@link SvnLogicalPathMatcher#TAG_ID} */
		public String getId() {
			return id;
		}

		/** @return the container name */
		public String getName() {
			return name;
		}

		/** @return the physical path of the container */
		public Path getRoot() {
			return root;
		}

		public Path getLogicalPath() {
			return logicalPath;
		}

		/** @return the part of the path below the container */
		public Path getLogicalTail() {
			return logicalTail;
		}
	}
}
