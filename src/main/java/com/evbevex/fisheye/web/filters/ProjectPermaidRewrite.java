package com.evbevex.fisheye.web.filters;

import com.evbevex.fisheye.web.util.WrappedRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProjectPermaidRewrite extends RewriteRule {

	/**
	 * "/cru/project/CR" shows the dashboard of the project with key "CR".
	 */
	private static final Pattern PROJECT_PROG = Pattern.compile("^/?cru/project/([A-Za-z0-9\\-]+)/?$");

	public ProjectPermaidRewrite() {
		super(PROJECT_PROG);
	}

	@Override
	public String rewrite(Matcher match, WrappedRequest req) {
		// The key holds only letters, digits and dashes, with one optional trailing slash;
		// "/cru/project/CR/" sets projectKey "CR".
		req.setParameter("projectKey", match.group(1));
		return "/cru/projectDashboard.do";
	}
}
