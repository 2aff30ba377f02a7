package com.evbevex.fisheye.svn;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.config.ConfigException;
import com.evbevex.fisheye.config1.SvnSymbolicRuleType;
import com.evbevex.fisheye.config1.SvnSymbolicType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * A matcher that implements SVN's trunk/branches/tags organization.
 * 
 * <p>
 * This works off containers based on parts of the logical path. Containers are
 * {@value #TRUNK_ID}, {@value #BRANCH_ID}, {@value #TAG_ID} and
 * {@value #ROOT_ID}. The root container identifies paths that are not within
 * a trunk, tag or branch.
 */
public class SvnLogicalPathMatcher {
	/**
	 * ID used to identify the trunk part of a logical path
	 */
	public static final String TRUNK_ID = "trunk:";

	/**
	 * ID used to identify the branch part of a logical path
	 */
	public static final String BRANCH_ID = "branch:";

	/**
	 * ID used to identify the tag part of a logical path
	 */
	public static final String TAG_ID = "tag:";

	/**
	 * ID used to identify the root of a logical path
	 */
	public static final String ROOT_ID = "root:";

	private List<SvnPathRule> trunkRules;

	private List<SvnPathRule> branchRules;

	private List<SvnPathRule> tagRules;

    /**
     * Constructs an empty matcher.
     */
    public SvnLogicalPathMatcher() {
        trunkRules = new ArrayList<SvnPathRule>();
        branchRules = new ArrayList<SvnPathRule>();
        tagRules = new ArrayList<SvnPathRule>();
    }

    /**
     * Returns true if there are no rules
     * @return true if there are no rules, false otherwise
     */
    public boolean isEmpty() {
        // Used by the walker to check out a whole tree when no layout has been configured.
        return trunkRules.isEmpty() && branchRules.isEmpty() && tagRules.isEmpty();
    }

    /**
	 * Builds a path matcher based on the supplied XMLBeans symbolic element.
	 * 
	 * @param symbolic
	 *            the XMLBeans symbolic path specification
	 */
	public SvnLogicalPathMatcher(SvnSymbolicType symbolic) throws ConfigException {
		trunkRules = new ArrayList<SvnPathRule>();
		branchRules = new ArrayList<SvnPathRule>();
		tagRules = new ArrayList<SvnPathRule>();

		if (symbolic != null) {
			// The locals shadow the rule lists; add* still fills the fields.
			SvnSymbolicRuleType[] trunkRules = symbolic.getTrunkArray();
			for (SvnSymbolicRuleType trunkRule : trunkRules) {
				addTrunkRule(parseSymbolRule(trunkRule));
			}

			SvnSymbolicRuleType[] branchRules = symbolic.getBranchArray();
			for (SvnSymbolicRuleType branchRule : branchRules) {
				addBranchRule(parseSymbolRule(branchRule));
			}

			SvnSymbolicRuleType[] tagRules = symbolic.getTagArray();
			for (SvnSymbolicRuleType tagRule : tagRules) {
				addTagRule(parseSymbolRule(tagRule));
			}
		}
	}

	private SvnPathRule parseSymbolRule(SvnSymbolicRuleType rule) throws ConfigException {
		Pattern p;
		try {
			// A bad regex becomes a ConfigException so configuration errors come out in one form.
			p = Pattern.compile(rule.getRegex());
		} catch (PatternSyntaxException e) {
			throw new ConfigException(e);
		}
		return new SvnPathRule(p, rule.getName(), rule.getLogical());
	}

	/**
	 * Resets the extraction caches that are used to ensure that only a single
	 * copy of each String and Path is in use.
	 */
	public static void resetCache() {
		// Static and shared by all matchers, so this clears canonical names and paths for all of
		// them.
		extractionCache.clear();
	}

	/**
	 * Adds a trunk rule. If multiple trunk rules can match a path, then the
	 * best trunk rule match will be the trunk rule that returns the shortest
	 * logical tail when applied to the path.
	 * 
	 * @param rule
	 */
	public void addTrunkRule(SvnPathRule rule) {
		trunkRules.add(rule);
	}

	/**
	 * Adds a branch rule. If multiple branch rules can match a path, then the
	 * best branch rule match will be the branch rule that returns the shortest
	 * logical tail when applied to the path.
	 * 
	 * @param rule
	 */
	public void addBranchRule(SvnPathRule rule) {
		branchRules.add(rule);
	}

	/**
	 * Adds a tag rule. If multiple tag rules can match a path, then the best
	 * tag rule match will be the tag rule that returns the shortest logical
	 * tail when applied to the path.
	 * 
	 * @param rule
	 */
	public void addTagRule(SvnPathRule rule) {
		tagRules.add(rule);
	}

	/**
	 * Gets tag name (not the full ID) corresponding to the supplied physical
	 * path. The tag is the 'container' as defined by the best matching tag rule
	 * for the path.
	 * 
	 * @param physicalPath
	 *            path to the file
	 * @return the name or null if the path is not within a tag
	 */
	public String getTag(Path physicalPath) {
		String tagName = null;
		String containerId = getContainerId(physicalPath);
		if (containerId.startsWith(TAG_ID)) {
			// The name is the text after the first ':', so "tag:1.0" gives "1.0"; a trunk-clash
			// name like "tag::trunk" keeps its leading ':'.
			tagName = containerId.substring(containerId.indexOf(':') + 1);
			tagName = cacheName(tagName);
		}
		return tagName;
	}

	/**
	 * Gets tag root corresponding to the supplied physical path. The tag is the
	 * 'container' as defined by the best matching tag rule for the path.
	 * 
	 * @param physicalPath
	 *            path to the file
	 * @return the root or null if the path is not within a tag
	 */
	public Path getTagRoot(Path physicalPath) {
		SvnPathRule.Match match = findBestMatch(physicalPath);
		// Compared with equals because a Match id is the bare type without a name.
		if (match != null && match.getId().equals(SvnLogicalPathMatcher.TAG_ID)) {
			return match.getRoot();
		} else {
			return null;
		}
	}

	/**
	 * Gets branch name corresponding to the supplied physical path. The branch
	 * is the 'container' as defined by the best matching branch rule for the
	 * path.
	 * 
	 * @param physicalPath
	 *            path to the file
	 * @return the name or null if the path is not within a branch
	 */
	public String getBranch(Path physicalPath) {
		String branchName = null;
		String containerId = getContainerId(physicalPath);
		if (containerId.startsWith(BRANCH_ID)) {
			branchName = containerId.substring(containerId.indexOf(':') + 1);
			branchName = cacheName(branchName);
		}
		return branchName;
	}

	private boolean isTrunkName(String match) {
		for (SvnPathRule trunkRule : trunkRules) {
			// Compares against each trunk rule's name pattern as text, so a name counts as a trunk
			// name only on an exact string match.
			if (match.equals(trunkRule.getNamePattern())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gets trunk name corresponding to the supplied physical path. The trunk is
	 * the 'container' as defined by the best matching trunk rule for the path.
	 * 
	 * @param physicalPath
	 *            path to the file
	 * @return the name or null if the path is not within a trunk
	 */
	public String getTrunk(Path physicalPath) {
		String trunkName = null;
		String containerId = getContainerId(physicalPath);
		if (containerId.startsWith(TRUNK_ID)) {
			trunkName = containerId.substring(containerId.indexOf(':') + 1);
			trunkName = cacheName(trunkName);
		}
		return trunkName;
	}

	/**
	 * Finds the best matching branch, tag or trunk rule for the supplied path.
	 * Branch rules are searched first. If no match is found, the tag rules are
	 * searched next. If no match is then found, the final step is to search
	 * through the trunk rules, and if still none is found, then a null is
	 * returned.
	 * 
	 * @return a best fit match object
	 */
	private SvnPathRule.Match findBestMatch(Path p) {
		SvnPathRule.Match match;
		// Branch rules beat tag rules, and tag rules beat trunk rules, whatever tail lengths they
		// give.
		match = findBestMatch(branchRules, p, BRANCH_ID);
		if (match != null) {
			return match;
		}
		match = findBestMatch(tagRules, p, TAG_ID);
		if (match != null) {
			return match;
		}
		match = findBestMatch(trunkRules, p, TRUNK_ID);
		if (match != null) {
			return match;
		}
		return null;
	}

	private SvnPathRule.Match findBestMatch(List<SvnPathRule> rules, Path path, String id) {
		SvnPathRule.Match bestMatch = null;
		// The shortest logical tail wins; on a tie the rule added first stays, since only a
		// strictly shorter tail replaces it.
		int bestTailLength = 0;
		for (SvnPathRule rule : rules) {
			SvnPathRule.Match match = rule.apply(path, id);
			if (match != null) {
				if (bestMatch == null) {
					bestMatch = match;
					Path tail = match.getLogicalTail();
					bestTailLength = tail.getPath().length();
				} else {
					Path tail = match.getLogicalTail();
					int length = tail.getPath().length();
					if (length < bestTailLength) {
						bestMatch = match;
						bestTailLength = length;
					}
				}
			}
		}
		return bestMatch;
	}

	/**
	 * Gets logical path corresponding to the supplied physical path.
	 * 
	 * @param physicalPath
	 *            path to the file
	 * @return logical path or null if the path does not match any rule.
	 */
	public Path getLogicalPath(Path physicalPath) {
		SvnPathRule.Match match = findBestMatch(physicalPath);
		if (match != null) {
			Path path = match.getLogicalPath();
			return cachePath(path);
		} else {
			return null;
		}
	}

	/**
	 * Gets logical tail corresponding to the supplied physical path.
	 * 
	 * @param physicalPath
	 *            path to the file
	 * @return logical tail or null if the path does not match any rule.
	 */
	public Path getLogicalTail(Path physicalPath) {
		SvnPathRule.Match match = findBestMatch(physicalPath);
		if (match != null) {
			Path path = match.getLogicalTail();
			return cachePath(path);
		} else {
			return null;
		}
	}

	/**
	 * Gets the ID corresponding to the supplied path. Identifies the container
	 * type and within that the container name. If no rules match the the ID
	 * will be 'root'.
	 * 
	 * <p>
	 * For branch and tag containers, a name equal to a trunk name is prefixed
	 * with ':' until it no longer matches, and any path separators '/' in the
	 * name are replaced with '-'
	 * 
	 * @return the container ID
	 */
	public String getContainerId(Path p) {
		SvnPathRule.Match match = findBestMatch(p);
		if (match != null) {
			String name = match.getName();
			if (!match.getId().equals(SvnLogicalPathMatcher.TRUNK_ID)) {
				// Prefixes ':' until the name no longer equals a trunk name, so a branch named
				// like the trunk cannot clash with it. Example: "trunk" becomes ":trunk".
				while (isTrunkName(name)) {
					name = ":" + name;
				}
				// Slashes become '-' so a nested branch or tag name stays one ID segment, as in
				// "release/1" becoming "release-1".
				name = name.replace('/', '-');
			}
			return match.getId() + name;
		} else {
			return ROOT_ID;
		}
	}

	/**
	 * Returns the canonical copy of the name stored in the cache, storing the
	 * supplied name if none is present.
	 */
	private static String cacheName(String name) {
		String s;
		synchronized (extractionCache) {
			// Each key is a separate copy while the value is the canonical instance; the map is
			// weak in its keys, so an entry can vanish once its key copy is no longer held.
			String canonical = (String) extractionCache.get(name);
			if (canonical == null) {
				extractionCache.put(new String(name), name);
				canonical = name;
			}
			s = canonical;
		}
		return s;
	}

	/**
	 * Returns the canonical copy of the path stored in the cache, storing the
	 * supplied path if none is present.
	 */
	private static Path cachePath(Path path) {
		Path path1;
		synchronized (extractionCache) {
			Path canonical = (Path) extractionCache.get(path);
			if (canonical == null) {
				extractionCache.put(new Path(path), path);
				canonical = path;
			}
			path1 = canonical;
		}
		return path1;
	}

	/**
	 * Shared across threads; every access is synchronized on this map.
	 */
	private static final Map<Object, Object> extractionCache = new WeakHashMap<Object, Object>();

	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		final SvnLogicalPathMatcher that = (SvnLogicalPathMatcher) o;

		// Rule lists are compared in order, so the same rules added in another order give unequal
		// matchers.
		if (branchRules != null ? !branchRules.equals(that.branchRules) : that.branchRules != null)
			return false;
		if (tagRules != null ? !tagRules.equals(that.tagRules) : that.tagRules != null)
			return false;
		if (trunkRules != null ? !trunkRules.equals(that.trunkRules) : that.trunkRules != null)
			return false;

		return true;
	}

	public int hashCode() {
		int result;
		result = (trunkRules != null ? trunkRules.hashCode() : 0);
		result = 31 * result + (branchRules != null ? branchRules.hashCode() : 0);
		result = 31 * result + (tagRules != null ? tagRules.hashCode() : 0);
		return result;
	}
}
