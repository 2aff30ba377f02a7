// Stand-in for the embedded item database engine's item formatter (outside code that no registry
// serves): an item as tokens that _FormattedItemParser reads back: EntityClass(n), Attribute(n), longs,
// Java-quoted strings, true/false and Infinity, separated by spaces.
package com.evbevex.obfuscate.idbk4ui8v;

import com.evbevex.obfuscate.bbk4ui8v.parsing.Parser;

public class _FormattedItemFormatter {
    public static String formatItemWithTokens(_Cu cu) {
        StringBuilder sb = new StringBuilder();
        int off = 0;
        while (off < cu.length()) {
            if (sb.length() > 0) sb.append(' ');
            switch (cu.typeAt(off)) {
                case _Cu.ENTITY: sb.append("EntityClass(").append(cu.entityIdAt(off)).append(')'); break;
                case _Cu.ATTRIBUTE: sb.append("Attribute(").append(cu.attributeIdAt(off)).append(')'); break;
                case _Cu.LONG: sb.append(cu.longAt(off)); break;
                case _Cu.BOOLEAN: sb.append(cu.booleanAt(off)); break;
                case _Cu.STRING: sb.append(Parser.formatJavaQuotedString(cu.stringAt(off))); break;
                case _Cu.INFINITY: sb.append("Infinity"); break;
                default: throw new _CursorDataTypeException("unknown component type " + cu.typeAt(off) + " at " + off);
            }
            off = cu.skipComponent(off);
        }
        return sb.toString();
    }
}
