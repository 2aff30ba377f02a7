/*
 * Tokenizes text for Lucene. tokenStream wraps each Reader in a tokenizer that reads one char at a
 * time through a one-char pushback buffer. A token starts at the first non-skipped char and grows
 * while chars stay in the same class (WORD or OPER). The char that breaks the run is pushed back
 * and starts the next call. Offsets come from mCurrentPos, which carries over between next calls,
 * and token text is capped at MAX_TOKEN_LEN chars.
 */
package com.evbevex.fisheye.lucene;

import gnu.trove.TIntHashSet;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.Tokenizer;

/**
 * A Lucene Analyzer that splits text into lower-cased tokens made of runs of
 * letters/digits or runs of operator characters. All other characters are
 * skipped.
 */
public class FreeTextAnalyzer extends Analyzer {

    /**
     * Each instance owns one reader and one position counter, so it serves a single stream.
     */
    private static class SmartyPantsTokenStream extends Tokenizer {

        public static final int WORD = 1;
        public static final int OPER = 2;
        public static final int SKIP = 3;
        /**
         * A capacity of one is enough because next pushes back at most the single char that ended
         * a token.
         */
        private final PushbackReader pb;
        /**
         * Counts the chars consumed so far. Pushed-back chars are not counted, so the value stays
         * equal to the offset of the next char to be read.
         */
        private int mCurrentPos;

        public SmartyPantsTokenStream(Reader input) {
            super(input);
            pb = new PushbackReader(input, 1);
        }

        /**
         * Letters and digits are checked before operators. For example, 'a' gives WORD, '+' gives
         * OPER and ' ' gives SKIP.
         */
        public static int typeOf(char c) {
            if (isWord(c)) {
                return WORD;
            } else if (isOper(c)) {
                return OPER;
            }
            return SKIP;
        }

        public Token next() throws IOException {
            int c = -1;
            int t = SKIP;
            // Skips SKIP chars. The loop ends either on the first WORD/OPER char, with t set to
            // its type, or at end of stream.
            while (-1 != (c = pb.read())) { //read first char
                mCurrentPos++;
                t = typeOf((char) c);
                if (t != SKIP) {
                    break;
                }
            }

            if (c == -1) {
                return null;
            }

            // mCurrentPos already counts the first char, so subtracting one gives its offset. For
            // example, input "  ab" gives start 2.
            int start = mCurrentPos - 1;


            StringBuffer buf = new StringBuffer();

            buf.append(normalize((char) c));

            // Input "a+=b" yields "a" (0-1), then "+=" (1-3), then "b" (3-4). The '+' that ends
            // "a" is unread here and read again by the next call.
            while (-1 != (c = (pb.read()))) {
                int t2 = typeOf((char) c);
                if (t2 != t) {
                    pb.unread(c);
                    break;
                }

                mCurrentPos++;
                // Chars past the cap are still consumed and counted in mCurrentPos, but they are
                // not appended.
                if (buf.length() < MAX_TOKEN_LEN) { //truncate long terms
                    buf.append(normalize((char) c));
                }
            }

            Token tok = new Token(buf.toString(), start, start + buf.length());
            return tok;
        }

        /**
         * Lower-cases one char at a time, so digits and operator chars pass through unchanged.
         */
        private char normalize(char c) {
            return Character.toLowerCase(c);
        }

        /**
         * The set stores ints, so the char widens to int for the lookup.
         */
        private static boolean isOper(char c) {
            return OPERATOR_CHARS.contains(c);
        }

        private static boolean isWord(char c) {
            return Character.isLetterOrDigit(c);
        }

    }


    /**
     * Upper bound on the number of chars kept in a token's text.
     */
    private static final int MAX_TOKEN_LEN = 100;
    /**
     * Filled once by the static block below; nothing else in this class adds to it.
     */
    private static final TIntHashSet OPERATOR_CHARS = new TIntHashSet();

    static {
        // runs of these characters form operator tokens
        OPERATOR_CHARS.add('+');
        OPERATOR_CHARS.add('-');
        OPERATOR_CHARS.add('*');
        OPERATOR_CHARS.add('/');
        OPERATOR_CHARS.add('%');
        OPERATOR_CHARS.add('\\');
        OPERATOR_CHARS.add('=');
        OPERATOR_CHARS.add('<');
        OPERATOR_CHARS.add('>');
        OPERATOR_CHARS.add('!');
        OPERATOR_CHARS.add('~');
        // '.' counts as an operator, so "a.b" splits into three tokens: "a", "." and "b".
        OPERATOR_CHARS.add('.');

        OPERATOR_CHARS.add('&');
        OPERATOR_CHARS.add('|');
        OPERATOR_CHARS.add('^');

        OPERATOR_CHARS.add('[');
        OPERATOR_CHARS.add(']');
    }


    public FreeTextAnalyzer() {
    }


    /**
     * fieldName is ignored, so every field is tokenized the same way. Each call makes a fresh
     * tokenizer with its own position count.
     */
    public TokenStream tokenStream(String fieldName, final Reader reader) {
        return new SmartyPantsTokenStream(reader);
    }

}
