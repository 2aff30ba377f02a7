package com.evbevex.fisheye.web.tags;

import com.evbevex.fisheye.web.UserAgentRewriteServlet;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

/**
 * This simple tag places the String for the user agent name (i.e. IE, Mozila)
 * into the name var.
 */

public class UserAgentDetectorTag extends SimpleTagSupport {

    private String mVar;


    public void setVar(String var){
        mVar = var;
    }

    /**
     * Called by the container to invoke this tag.
     * The implementation of this method is provided by the tag library developer,
     * and handles all tag processing, body iteration, etc.
     */
    public void doTag() throws JspException, IOException {
        // Assumes a servlet page context and an HTTP request; other contexts fail on the cast.
        PageContext ctx = (PageContext) getJspContext();
        String ua = UserAgentRewriteServlet.getUserAgentName((HttpServletRequest)ctx.getRequest());

        // Stores the name in page scope under the var name.
        ctx.setAttribute(mVar, ua);
    }

}
