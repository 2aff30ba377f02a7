/*
 * Guards review actions in the XWork interceptor chain. Before such an action runs, it checks that
 * the action found its review and that the current principal may view it. If either check fails,
 * it returns a named error result instead of invoking the action. Actions of any other type pass
 * straight through.
 */
package com.evbevex.crucible.interceptors;

import com.evbevex.crucible.actions.ReviewBaseAction;
import com.evbevex.crucible.filters.CrucibleFilter;
import com.evbevex.crucible.model.Principal;
import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.tags.ReviewUtil;
import com.evbevex.fisheye.logging.Logs;
import com.opensymphony.xwork.ActionInvocation;
import com.opensymphony.xwork.interceptor.Interceptor;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Utilizes Crucible thread local stored objects to generate an
 * appropriate error result if the review is missing or the view Review
 * action does not permit access to the review
 */
public class ReviewInterceptor implements Interceptor {

    public void destroy() {
    }

    public void init() {
    }

    public String intercept(ActionInvocation actionInvocation) throws Exception {
        String result = null;
        if (actionInvocation.getAction() instanceof ReviewBaseAction) {
            ReviewBaseAction action = (ReviewBaseAction) actionInvocation.getAction();
            Review review = action.getReview();

            // A missing review is logged with the requested reviewid and the Referer header, both
            // read from the raw servlet request kept in the invocation context map.
            if (review == null) {
                final Map contextMap = actionInvocation.getInvocationContext().getContextMap();
                HttpServletRequest request = (HttpServletRequest) contextMap.get("com.opensymphony.xwork.dispatcher.HttpServletRequest");

                Logs.APP_LOG.warn("Unable to find requested review: " +
                        request.getParameter("reviewid") +
                        ", referer = " + request.getHeader("Referer"));

                result = "nosuchreview";
            }
            else if (!ReviewUtil.canDoReviewAction("action:viewReview", review)) {
                // A refused anonymous principal gets loginRequired, and any other principal gets
                // nopermission.
                if (CrucibleFilter.getCurrentPrincipal().equals(Principal.Anonymous.ANON)) {
                    result = "loginRequired";
                } else {
                    result = "nopermission";
                }
            }
        }

        // The rest of the chain and the action itself run only when neither check chose an error
        // result.
        if (result == null) result = actionInvocation.invoke();
        return result;
    }
}
