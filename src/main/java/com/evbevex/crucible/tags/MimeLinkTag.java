/*
 * Renders a link to a file source. The file is shown inline as an image when its name maps to an
 * image MIME type, and as a View File text link otherwise. The MIME type comes from the
 * application's configured file-name map, and the lowercased name is used so extension case does
 * not matter.
 */
package com.evbevex.crucible.tags;

import com.evbevex.fisheye.AppConfig;

import java.net.FileNameMap;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.SimpleTagSupport;

import org.apache.commons.lang.StringEscapeUtils;

public class MimeLinkTag extends SimpleTagSupport {

    private String fileName;
    private String src;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public void doTag() throws JspException {
        try {
            JspWriter out = getJspContext().getOut();
            // A null or empty name or source prints a fixed placeholder message instead of any
            // markup.
            if (fileName == null || src == null || fileName.equals("") || src.equals("")) {
                out.print("Move along folks, nothing to see here.");
                return;
            }
            FileNameMap fnm = AppConfig.getsConfig().getRawMimeMap();
            String mime = fnm.getContentTypeFor(fileName.toLowerCase());
            // Both values are escaped before being placed inside single-quoted attributes. For
            // example, a name O'Neil.png becomes O&#39;Neil.png.
            String safeName = escapeAttribute(fileName);
            String srcAttr = escapeAttribute(src);
            out.print("<a href='" + srcAttr + "' title='" + safeName + "'>");
            // If the map gives image/png for photo.png, the link wraps an img tag with the same
            // source; an unmapped name returns null and gets the text link.
            if (mime != null && mime.startsWith("image")) {
                out.print("<img src='" + srcAttr + "' alt='Source Image: " + safeName + "'/>");
            } else {
                out.print("View File");
            }
            out.print("</a>");
        } catch (Exception e) {
            throw new JspException("MimeLinkTag: " + e.getMessage());
        }
    }

    // attributes are single-quoted, so the apostrophe is escaped as well
    private static String escapeAttribute(String value) {
        return StringEscapeUtils.escapeHtml(value).replace("'", "&#39;");
    }

}
