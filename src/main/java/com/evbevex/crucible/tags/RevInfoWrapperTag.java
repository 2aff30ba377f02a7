/*
 * Combines the review, source name, path and wayback spec into a RevInfoDO, stores it in page
 * scope under the var name, and includes the body.
 */
package com.evbevex.crucible.tags;

import com.evbevex.crucible.model.Review;
import com.evbevex.crucible.view.RevInfoDO;
import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.web.WaybackSpec;

import javax.servlet.jsp.tagext.BodyTagSupport;

public class RevInfoWrapperTag extends BodyTagSupport {
    private String source;
    private Path path;
    private WaybackSpec wb;
    private Review review;
    private String varName;

    public void setSource(String source) {
        this.source = source;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public void setReview(Review review) {
        this.review = review;
    }

    public void setVar(String var) {
        this.varName = var;
    }

    public void setWb(WaybackSpec wb) {
        this.wb = wb;
    }

    public int doStartTag() {
        // A new view object is built on each start tag, so each use of the tag sees only the
        // attributes set for that use.
        pageContext.setAttribute(varName, new RevInfoDO(review, source, path, wb));
        return EVAL_BODY_INCLUDE;
    }
}
