package com.evbevex.fisheye.util;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

public class XmlbeansUtil {

    private static final String INDENT = "    ";

    /**
     * Puts a newly added element on its own line, indented by the given level, so a saved
     * document keeps one element a line. When the element is its parent's last child, the
     * parent's end tag goes on the next line at one level less.
     */
    public static void placeOnNewLine(XmlObject element, int level) {
        XmlCursor c = element.newCursor();
        try {
            c.insertChars("\n" + indent(level));
            c.toEndToken();
            c.toNextToken();
            if (c.currentTokenType() == XmlCursor.TokenType.END) {
                c.insertChars("\n" + indent(level - 1));
            }
        } finally {
            c.dispose();
        }
    }

    private static String indent(int level) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < level; i++) {
            buf.append(INDENT);
        }
        return buf.toString();
    }
}
