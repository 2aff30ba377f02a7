/*
 * Turns /cru/search into /cru/search.do, and /cru or /cru/ into /cru/home.do.
 */
package com.evbevex.fisheye.web.filters;

import com.evbevex.fisheye.web.util.WrappedRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CrucbileActionRewrite extends RewriteRule {

	/**
	 * The lookbehind rejects a segment that already ends in .do, so /cru/search.do is left
	 * unmatched.
	 */
	private static final Pattern DO_PROG = Pattern.compile("^/?cru(?:/([^/]+)(?<!\\.do))?/?$");

	public CrucbileActionRewrite() {
		super(DO_PROG);
	}

	@Override
	public String rewrite(Matcher match, WrappedRequest req) {
		String action = match.group(1);
		if (action == null) {
			action = "home";
		}
		return "/cru/" + action + ".do";
	}
}
