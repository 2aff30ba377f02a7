// Stand-in for the embedded item database engine's item parser (outside code that no registry serves):
// reads the tokens that _FormattedItemFormatter writes, or the hex bytes of _Cu.toString(), appending the
// components to a cursor; what precedes a syntax error stays appended.
package com.evbevex.obfuscate.idbk4ui8v;

import com.evbevex.obfuscate.bbk4ui8v.parsing.Parser;
import com.evbevex.obfuscate.bbk4ui8v.parsing.SyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class _FormattedItemParser extends Parser {
    public _FormattedItemParser(String text) {
        super(text);
    }

    private long matchId() throws IOException {
        if (!matchLong() || !match(")")) throw new SyntaxException("expected a number and ')'");
        return getMatchedLong();
    }

    public void matchItemFormattedWithTokens(_Cu cu) throws IOException {
        while (true) {
            matchWhiteSpace();
            if (getCurrentChar() == -1) return;
            if (match("EntityClass(")) cu.append(new _EntityClass(matchId()));
            else if (match("Attribute(")) cu.append(new _Attribute(matchId()));
            else if (match("Infinity")) cu.appendInfinity();
            else if (match("true")) cu.append(true);
            else if (match("false")) cu.append(false);
            else if (matchJavaQuotedString()) cu.append(getMatchedJavaQuotedString());
            else if (matchLong()) cu.append(getMatchedLong());
            else throw new SyntaxException("not an item component");
        }
    }

    public void matchItemFormattedWithHex(_Cu cu) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(cu.toBytes());
        try {
            while (true) {
                matchWhiteSpace();
                if (getCurrentChar() == -1) return;
                if (!matchHexDigit()) throw new SyntaxException("not a hex digit");
                int hi = getMatchedDigit();
                if (!matchHexDigit()) throw new SyntaxException("not a hex digit");
                bytes.write(hi * 16 + getMatchedDigit());
            }
        } finally {
            cu.setTo(bytes.toByteArray());
        }
    }
}
