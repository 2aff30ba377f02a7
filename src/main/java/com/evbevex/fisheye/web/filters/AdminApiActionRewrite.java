package com.evbevex.fisheye.web.filters;

import com.evbevex.fisheye.web.util.WrappedRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdminApiActionRewrite extends RewriteRule {

	/**
	 * "/admin/api/config/repository/foo" goes to "/admin/api/config.do" with the action path info
	 * "/repository/foo"; a URL already ending in ".do" is left alone.
	 */
	private static final Pattern API_PROG = Pattern.compile("^/?admin/api/([^/]+?)(?<!\\.do)(/.*)?$");

	public AdminApiActionRewrite() {
		super(API_PROG);
	}

	@Override
	public String rewrite(Matcher match, WrappedRequest req) {
		// "/admin/api/config/repository/foo" gives action "config" and path info
		// "/repository/foo"; "/admin/api/config" sets no path info.
		String action = match.group(1);
		String pathinfo = match.group(2);
		if (pathinfo != null) {
			req.setParameter("actionPathInfo", pathinfo);
		}
		return "/admin/api/" + action + ".do";
	}
}
