package com.evbevex.fisheye.util;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

public class XmlbeansUtil {
    private static final String INDENT = "    ";

    /**
     * Puts a line break and indentLevel indents before the element, so that an element added to a
     * document starts its own line when the document is saved.
     */
    public static void placeOnNewLine(XmlObject element, int indentLevel) {
        XmlCursor cursor = element.newCursor();
        try {
            StringBuilder text = new StringBuilder("\n");
            for (int i = 0; i < indentLevel; i++) {
                text.append(INDENT);
            }
            cursor.insertChars(text.toString());
        } finally {
            cursor.dispose();
        }
    }
}
