/*
 * Iterates over the revision comments on one line of a file-revision view and exposes each comment
 * to the tag body under the var name. The to flag picks to-side or from-side comments, and oneRev
 * switches to the last-line lookup. doStartTag fetches the list and publishes its first element,
 * then doAfterBody advances the same iterator until it runs out.
 */
package com.evbevex.crucible.tags;

import com.evbevex.crucible.view.FRXDO;
import com.evbevex.crucible.view.RevisionCommentDO;

import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class ForEachLineCommentTag extends TagSupport {
    private FRXDO frxDO;
    private int lineNo;
    private String varName;
    private boolean to;
    private boolean oneRev = false;
    /**
     * Iterator shared by doStartTag and doAfterBody; it is only replaced when the lookup returns a
     * non-null list.
     */
    private Iterator items;

    public void setTo(boolean to) {
        this.to = to;
    }

    public void setOneRev(boolean oneRev) {
        this.oneRev = oneRev;
    }

    public void setFrxDO(FRXDO frxDO) {
        this.frxDO = frxDO;
    }

    public void setLineNo(int lineNo) {
        this.lineNo = lineNo;
    }

    public void setVar(String var) {
        this.varName = var;
    }


    public int doStartTag() throws JspException {
        try {
            ArrayList comments;
            if (to) {
                comments = (oneRev) ? (ArrayList) frxDO.getToCommentsOnLastLine(lineNo) : (ArrayList) frxDO.getToCommentsOnLine(lineNo);
            }
            else {
                comments = (oneRev) ? (ArrayList) frxDO.getFromCommentsOnLastLine(lineNo) : (ArrayList) frxDO.getFromCommentsOnLine(lineNo);
            }
            // A null or empty list skips the body, so doAfterBody is never reached without a fresh
            // iterator.
            if (comments == null) {
                return SKIP_BODY;
            }
            items = comments.iterator();
            if (!items.hasNext()) {
                return SKIP_BODY;
            }

            RevisionCommentDO comment = (RevisionCommentDO) items.next();
            pageContext.setAttribute(varName, comment);
            return EVAL_BODY_INCLUDE;
        } catch (Exception e) {
            throw new JspException("ForEachLineCommentTag: " + e.getMessage());
        }
    }

    public int doAfterBody() throws JspException {
        try {
            if (!items.hasNext()) {
                return SKIP_BODY;
            }

            RevisionCommentDO comment = (RevisionCommentDO) items.next();
            pageContext.setAttribute(varName, comment);
            // EVAL_BODY_AGAIN re-runs the body with the comment just published; for three comments
            // the body runs once from doStartTag and twice from here.
            return EVAL_BODY_AGAIN;
        } catch (Exception e) {
            throw new JspException("ForEachLineCommentTag: " + e.getMessage());
        }
    }

    public int doEndTag() throws JspException {
        return EVAL_PAGE;
    }
}
