/*
 * Buffers the tag body and writes it to the enclosing writer as a double-quoted JavaScript string
 * literal, escaping each character with escape.
 */
package com.evbevex.fisheye.web.tags;

import com.evbevex.fisheye.util.StringUtil;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * Formats a string in PCDATA as a javascript string, rendered with double quotes
 */
public class AsJavascriptStringTag extends BodyTagSupport {
    public int doStartTag() throws JspException {
        // Buffering the body lets doAfterBody read it back through bodyContent.getReader().
        return EVAL_BODY_BUFFERED;
    }

    public int doAfterBody() throws JspException {
        try {
            Writer out = bodyContent.getEnclosingWriter();
            out.write('"');
            escape(bodyContent.getReader(), out);
            out.write('"');
        } catch (Exception e) {
            throw new JspException(e);
        } finally {
            // The buffer is cleared whether or not escaping succeeded, and returning SKIP_BODY
            // stops the body from being evaluated again.
            bodyContent.clearBody();
        }
        return SKIP_BODY;
    }

    public static void escape(Reader input, Writer out) throws IOException {
        int c;
        while ((c = input.read()) != -1) {
            if (c == '"') {
                out.write("\\\"");
            } else if (c == '\'') {
                out.write("\\'");
            } else if (c == '\\') {
                out.write("\\\\");
            } else if (c == '\n') {
                out.write("\\n");
            } else if (c == '\r') {
                out.write("\\r");
            } else if (c == '\u2028') {
                // line separators - apparently not printable ascii
                out.write("\\u2028");
            } else if (c == '\u2029') {
                out.write("\\u2029");
            } else if (StringUtil.isPrintableAscii((char) c) && !escapeAnyway(c)) {
                out.write(c);
            } else {
                char escape = 'u';
                int pad = 4;
                if (c < 0xff) {
                    escape = 'x';
                    pad = 2;
                }

                String hex = Integer.toHexString(c);

                out.write('\\');
                out.write(escape);
                for (; pad > hex.length(); pad--) {
                    out.write('0');
                }
                out.write(hex);
            }
        }
    }

    /**
     * True only for '<' and '>'.
     */
    private static boolean escapeAnyway(int c) {
        return "<>".indexOf(c) != -1;
    }

    public int doEndTag() throws JspException {
        return EVAL_PAGE;
    }
}
