/*
 * Turns a review permalink into its .do action, passing the key, the number and any trailing path
 * on as request parameters.
 */
package com.evbevex.fisheye.web.filters;

import com.evbevex.fisheye.web.util.WrappedRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReviewPermaidRewrite extends RewriteRule {

	/**
	 * Group 1 is greedy, so /cru/CR-FOO-12/details/a/b gives key CR-FOO, number 12, action details
	 * and path info /a/b.
	 */
	private static final Pattern PERMAID_PROG = Pattern.compile("^/?cru/([A-Za-z0-9\\-]+)-(\\d+)(?:/([^/]+)(/.+)?)?/?$");

	public ReviewPermaidRewrite() {
		super(PERMAID_PROG);
	}

	@Override
	public String rewrite(Matcher match, WrappedRequest req) {
		String pKey = match.group(1);
		String rNum = match.group(2);
		String action = match.group(3);
		String pathinfo = match.group(4);

		if (action == null) {
			action = "review";
		}

		String desturl = "/cru/" + action + ".do";
		req.setParameter("permaKey.number", rNum);
		req.setParameter("permaKey.key", pKey);
		if (pathinfo != null) {
			req.setParameter("actionPathInfo", pathinfo);
		}

		return desturl;
	}
}
