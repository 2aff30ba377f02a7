/*
 * Wraps the given comment and user in a new CommentDO, stores it in page scope under the var name,
 * and always includes the body.
 */
package com.evbevex.crucible.tags;

import com.evbevex.crucible.model.Comment;
import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.view.CommentDO;

import javax.servlet.jsp.tagext.BodyTagSupport;

public class CommentTag extends BodyTagSupport {
    private Comment comment;
    private String varName;
    private CrucibleUser user;

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public void setVar(String var) {
        this.varName = var;
    }

    public void setUser(CrucibleUser user) {
        this.user = user;
    }

    public int doStartTag() {
        pageContext.setAttribute(varName, new CommentDO(comment, user));
        return EVAL_BODY_INCLUDE;
    }
}
