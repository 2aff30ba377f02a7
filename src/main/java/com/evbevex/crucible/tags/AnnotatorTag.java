/*
 * Builds an AnnotateDO from the file-revision view object and cookie preferences, and stores it in
 * page scope under varName before including the body.
 */
package com.evbevex.crucible.tags;

import com.evbevex.crucible.view.AnnotateDO;
import com.evbevex.crucible.view.FRXDO;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.web.CookiePreferences;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class AnnotatorTag extends BodyTagSupport {
    private FRXDO frxDO;
    private CookiePreferences prefs;
    private String varName;

    public void setFrxDO(FRXDO frxDO) {
        this.frxDO = frxDO;
    }

    public void setPrefs(CookiePreferences prefs) {
        this.prefs = prefs;
    }

    public void setVarName(String varName) {
        this.varName = varName;
    }


    public int doStartTag() throws JspException {
        try {
            AnnotateDO adao = new AnnotateDO(frxDO, prefs);
            pageContext.setAttribute(varName, adao);
            return EVAL_BODY_INCLUDE;
        } catch (Exception e) {
            Logs.APP_LOG.info("AnnotatorTag error", e);
            throw new JspException("AnnotatorTag", e);
        }
    }

}
