package com.evbevex.fisheye.util;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

public class XmlbeansUtil {

    private static final String INDENT = "    ";

    /**
     * Puts a newly added element on its own line, indented by the given level, so a saved
     * document keeps one element a line: whitespace just before it is made to end in a new line at
     * that level, and what follows it goes on the next line (a parent's end tag at one level less).
     */
    public static void placeOnNewLine(XmlObject element, int level) {
        XmlCursor c = element.newCursor();
        try {
            c.toPrevToken();
            if (c.currentTokenType() == XmlCursor.TokenType.TEXT && c.getChars().trim().length() == 0) {
                String ws = c.getChars();
                int nl = ws.lastIndexOf('\n');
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
            if (c.currentTokenType() == XmlCursor.TokenType.END) {
                c.insertChars("\n" + indent(level - 1));
            } else if (c.currentTokenType() == XmlCursor.TokenType.START) {
                c.insertChars("\n" + indent(level));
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
