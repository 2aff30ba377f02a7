/*
 * Wraps its buffered body in a titled rounded box built from div, b and h4 elements with fixed CSS
 * classes, with an optional inline width.
 */
package com.evbevex.crucible.tags;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class RoundBoxTag extends BodyTagSupport {

    private String title = "";
    private String width = null;


    public void setTitle(String title) {
        this.title = title;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public int doStartTag() throws JspException {
        // Buffering is required so doAfterBody can read the rendered body and place it inside the
        // box markup.
        return EVAL_BODY_BUFFERED;
    }

    public int doAfterBody() throws JspException {
        StringBuilder newContent = new StringBuilder();
        newContent.append("<div class=\"roundedSmall gr\"");
        if (width != null) {
            newContent.append(" style=\"width: ");
            newContent.append(width);
            newContent.append("\"");
        }
        newContent.append(">\n    <b class=\"ctop\"><b class=\"cb1\"></b><b class=\"cb2\"></b><b class=\"cb3\"></b><b class=\"cb4\"></b></b>\n        <h4>");
        newContent.append(title);
        newContent.append("</h4>\n    <div class=\"roundedContent\">\n");
        newContent.append(bodyContent.getString());
        newContent.append("</div>\n    <b class=\"cbottom\"><b class=\"cb4\"></b><b class=\"cb3\"></b><b class=\"cb2\"></b><b class=\"cb1\"></b></b>\n</div>");
        // The buffer is cleared and the combined markup is written to the enclosing writer, so the
        // body appears once, inside the box.
        bodyContent.clearBody();
        try {
            bodyContent.getEnclosingWriter().print(newContent);
        } catch (Exception e) {
            throw new JspException("RoundBoxTag: " + e.getMessage());
        }
        // SKIP_BODY stops after a single pass, so the box is emitted only once.
        return SKIP_BODY;
    }

    public int doEndTag() throws JspException {
        return EVAL_PAGE;
    }

}
