package com.evbevex.fisheye.web.filters;

import com.evbevex.fisheye.web.util.WrappedRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JsonRewrite extends RewriteRule {

	/**
	 * "/json/cru/x.do" is served by "/cru/x.do"; nothing under WEB-INF (in any case, after any
	 * number of slashes) is reached this way.
	 */
	private static final Pattern JSON_PROG = Pattern.compile("^/?json/++(?!(?i:web-inf)(?:/|$))(.+)$");

	public JsonRewrite() {
		super(JSON_PROG);
	}

	@Override
	public String rewrite(Matcher match, WrappedRequest req) {
		// The possessive slashes give none back, so the lookahead sees the first real segment:
		// "/json//cru/x.do" gives "/cru/x.do".
		return "/" + match.group(1);
	}
}
