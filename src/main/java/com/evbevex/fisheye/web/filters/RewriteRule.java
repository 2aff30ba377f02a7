package com.evbevex.fisheye.web.filters;

import com.evbevex.fisheye.web.util.WrappedRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A URL rewrite that TotalityFilter applies: a pattern on the path after the context, and the
 * path (and request parameters) that a matching URL is forwarded to.
 */
public abstract class RewriteRule {
	private final Pattern pattern;

	protected RewriteRule(Pattern pattern) {
		this.pattern = pattern;
	}

	/**
	 * @return the matcher if the url matches, else null
	 */
	public Matcher applyRule(String url) {
		Matcher m = pattern.matcher(url);
		// matches() needs the whole url to fit, not just a part of it; callers take null to mean
		// this rule does not apply.
		return m.matches() ? m : null;
	}

	/**
	 * @return the url to forward to, or null to leave the request as it is
	 */
	public abstract String rewrite(Matcher match, WrappedRequest req);
}
