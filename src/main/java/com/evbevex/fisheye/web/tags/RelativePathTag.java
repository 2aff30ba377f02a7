package com.evbevex.fisheye.web.tags;

import com.evbevex.fisheye.Path;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.SimpleTagSupport;

/**
 * A tag that writes a relative path.
 */
public class RelativePathTag extends SimpleTagSupport {
    private Path mPath = null;
    private Path mParent = null;
    private int mMaxLength = 100;
    private boolean caseSensitive = true;

    public void setMaxLength(int maxLength) {
        mMaxLength = maxLength;
    }

    public void setPath(Path aPath) {
        mPath = aPath;
    }

    public void setPrefix(Path p) {
        mParent = p;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    /**
     * Called by the container to invoke this tag.
     * The implementation of this method is provided by the tag library developer,
     * and handles all tag processing, body iteration, etc.
     */
    public void doTag() throws JspException, IOException {
        // Relativises, then abbreviates to mMaxLength, default 100.
        Path path = relativePath(mParent, mPath, caseSensitive).abbreviate(mMaxLength);


        String str = path.getPath();


        ExpressionUtil.escapeString(str, getJspContext().getOut());
    }

    /**
     * Under a root parent the path is returned unchanged. Otherwise a result above the parent is
     * kept as is, and anything else gets a "./" prefix.
     */
    public static Path relativePath(Path parent, Path path, boolean caseSensitive) {
        if (parent.isRoot())
            return path;  // avoid conversion to "./"
        Path rel = path.getRelativePath(parent, caseSensitive);
        return rel.isAbove() ? rel : new Path("./" + rel.getPath());
    }


}
