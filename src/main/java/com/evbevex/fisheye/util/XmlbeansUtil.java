package com.evbevex.fisheye.util;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

public class XmlbeansUtil {

    private static final String INDENT = "    ";

    /**
     * Puts a newly added element on its own line, indented by the given level, so a saved
     * document keeps one element a line. Whitespace just before the element is made to end in a
     * new line at that level, and what follows the element goes on the next line, with the
     * indentation that whitespace gave it (else a parent's end tag at one level less).
     */
    public static void placeOnNewLine(XmlObject element, int level) {
        XmlCursor c = element.newCursor();
        String following = null;
        try {
            c.toPrevToken();
            if (c.currentTokenType() == XmlCursor.TokenType.TEXT && c.getChars().trim().length() == 0) {
                String ws = c.getChars();
                int nl = ws.lastIndexOf('\n');
                if (nl >= 0) {
                    following = ws.substring(nl);
                }
                c.removeChars(ws.length());
                c.insertChars((nl >= 0 ? ws.substring(0, nl) : ws) + "\n" + indent(level));
            } else {
                c.toNextToken();
                c.insertChars("\n" + indent(level));
            }
            c.dispose();
            c = element.newCursor();
            c.toEndToken();
            c.toNextToken();
            if (c.currentTokenType() == XmlCursor.TokenType.END || c.currentTokenType() == XmlCursor.TokenType.START) {
                if (following == null) {
                    following = "\n" + indent(c.currentTokenType() == XmlCursor.TokenType.END ? level - 1 : level);
                }
                c.insertChars(following);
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
