/*
 * Looks up the review's extra information for one file revision and stores it in page scope under
 * the var name before including the body.
 */
package com.evbevex.crucible.tags;

import com.evbevex.crucible.model.FileRevision;
import com.evbevex.crucible.model.Review;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class GetFRevisionExtraInfoTag extends BodyTagSupport {
    private FileRevision fileRevision;
    private Review review;
    private String varName;

    public void setFileRevision(FileRevision fileRevision) {
        this.fileRevision = fileRevision;
    }

    public void setReview(Review review) {
        this.review = review;
    }

    public void setVar(String varName) {
        this.varName = varName;
    }

    public int doStartTag() throws JspException {
        try {
            pageContext.setAttribute(varName, review.getFRExtraInfo(fileRevision));
            return EVAL_BODY_INCLUDE;
        } catch (Exception e) {
            // Any failure, including an unset review, becomes a JspException that carries only the
            // original message and not the cause.
            throw new JspException("GetFRevisionExtraInfoTag: " + e.getMessage());
        }
    }

}
