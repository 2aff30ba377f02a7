package com.evbevex.fisheye.cvsrep.search.query;

import antlr.Token;
import antlr.TokenStreamException;

import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.search.ClauseVisitor;

import java.io.IOException;
import java.io.StringReader;

/**
 * A clause of a query's where part; toString gives it back in the query language.
 */
public abstract class Clause {

    public abstract void accept(ClauseVisitor cv) throws IOException, DbException;

    abstract void toString(StringBuffer buf);

    public String toString() {
        StringBuffer buf = new StringBuffer();
        toString(buf);
        return buf.toString();
    }

    /**
     * Appends s as the query language reads it back: bare where the lexer takes it as one word or
     * date (not a keyword), else as a string literal.
     */
    protected static void quoteString(String s, StringBuffer buf) {
        // Text is written bare only when it lexes back as exactly one WORD or DATE token with the
        // same text; anything else is quoted.
        if (isBare(s)) {
            buf.append(s);
            return;
        }
        // Only quote, backslash, newline, return and tab are escaped; \n, \r and \t are escapes
        // the lexer's string rule turns back into those characters.
        buf.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                case '\\':
                    buf.append('\\').append(c);
                    break;
                case '\n':
                    buf.append("\\n");
                    break;
                case '\r':
                    buf.append("\\r");
                    break;
                case '\t':
                    buf.append("\\t");
                    break;
                default:
                    buf.append(c);
            }
        }
        buf.append('"');
    }

    private static boolean isBare(String s) {
        // The empty string is never bare, since it would lex as end of input, so it is written as
        // "".
        if (s.length() == 0) {
            return false;
        }
        try {
            QueryLangLexer lex = new QueryLangLexer(new StringReader(s));
            Token t = lex.nextToken();
            // Keywords fail the type test because testLiteralsTable gives them their own type, so
            // "and" is quoted. Leading blanks are skipped by the lexer and so fail the text test,
            // and a second token, as in "a b", fails the EOF test.
            return (t.getType() == QueryLangParserTokenTypes.WORD || t.getType() == QueryLangParserTokenTypes.DATE)
                    && s.equals(t.getText()) && lex.nextToken().getType() == Token.EOF_TYPE;
        } catch (TokenStreamException e) {
            // Text the lexer rejects, such as a lone "!", is quoted.
            return false;
        }
    }
}
