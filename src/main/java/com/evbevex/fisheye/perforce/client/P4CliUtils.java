package com.evbevex.fisheye.perforce.client;

import com.evbevex.fisheye.logging.Logs;

import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Helpers for splitting p4 command lines and output lines into words.
 */
public class P4CliUtils {
    private static final int STATE_WHITESPACE = 1;
    private static final int STATE_INQUOTE = 2;
    private static final int STATE_INVALUE = 3;

    /**
     * Splits on whitespace, and double quotes group a token that holds spaces; the quotes are
     * dropped and there is no escaping. For example, a "b c" d gives [a, b c, d].
     */
    public static List<String> tokenizeCommand(String line) {
        // results
        List<String> tokens = new ArrayList<String>();
        // store an individual token as we process the input string
        StringBuffer currentElement = new StringBuffer();
        // initial state - waiting for non whitespace
        int state = STATE_WHITESPACE;
        int length = line.length();

        // process the whole line
        for (int i = 0; i < length; i++) {
            // grab the next character
            char ch = line.charAt(i);

            switch (state) {
                case STATE_WHITESPACE:
                    // handle whitespace
                    if (!Character.isWhitespace(ch)) {
                        //  we have something meaningful
                        if (ch == '"') {
                            // we are looking for a quoted substitution first
                            currentElement.setLength(0);
                            // A quote that opens in the middle of a value is kept as a plain
                            // character; only a quote seen after whitespace starts a quoted token.
                            state = STATE_INQUOTE;
                        } else {
                            // we have a normal value
                            state = STATE_INVALUE;
                            currentElement.setLength(0);
                            currentElement.append(ch);
                        }
                    }
                    break;
                case STATE_INQUOTE:
                    if (ch == '"') {
                        // we are reached the end of our quoted string
                        state = STATE_WHITESPACE;
                        // add our collected data to the results
                        tokens.add(currentElement.toString());
                    } else {
                        currentElement.append(ch);
                    }
                    break;
                case STATE_INVALUE:
                    if (Character.isWhitespace(ch)) {
                        // we have found the end of our value token
                        state = STATE_WHITESPACE;
                        // add it to the results
                        tokens.add(currentElement.toString());
                    } else {
                        // still collecting the value
                        currentElement.append(ch);
                    }
            }
        }

        // An unterminated quote or a value at the end of the line still yields its token; a
        // trailing empty "" yields an empty token.
        if (state != STATE_WHITESPACE) {
            // we had a final token without termination - add it to the results
            tokens.add(currentElement.toString());
        }
        return tokens;
    }

    public static void dumpCommandLine(String descriptor, List<String> args) {
        if (Logs.APP_LOG.isDebugEnabled()) {
            StringBuffer buf = new StringBuffer();
            for (String arg : args) {
                buf.append(arg);
                buf.append(' ');
            }
            Logs.APP_LOG.debug(descriptor + " Executing " + buf.toString());
        }
    }

    public static String getCommandLine(String[] args) {
        StringBuffer buf = new StringBuffer();
        for (String arg : args) {
            buf.append(arg);
            buf.append(' ');
        }
        return buf.toString();
    }

    /**
     * Returns the next run of non-space characters starting at pos, or null when only spaces
     * remain, and moves pos to just past the word. Uses isSpaceChar, so tabs count as word
     * characters here.
     */
    public static String getWord(String line, ParsePosition pos) {
        int index = pos.getIndex();
        int i = index;
        int length = line.length();

        // skip white space
        while (i < length && Character.isSpaceChar(line.charAt(i))) i++;

        String result;
        if (i == length) {
            // we have only white space left
            result = null;
        } else {
            int firstCharIndex = i++;
            // we found our first word - find where it ends
            while (i < length && !Character.isSpaceChar(line.charAt(i))) i++;
            if (i == length) {
                // we ended at line end
                result = line.substring(firstCharIndex);
            } else {
                // we have something running on
                result = line.substring(firstCharIndex, i);
            }
        }
        // update the position object
        pos.setIndex(i);
        return result;
    }

    public static List<String> getLineElements(String line) {
        List<String> elements = new ArrayList<String>();

        StringTokenizer tokenizer = new StringTokenizer(line);
        while (tokenizer.hasMoreElements()) {
            elements.add((String) tokenizer.nextElement());
        }
        return elements;
    }

    /**
     * Reads numWords words in order; once the line runs out, the remaining slots are null.
     */
    public static String[] getWords(String line, ParsePosition pos, int numWords) {
        String[] result = new String[numWords];
        for (int i = 0; i < result.length; i++) {
            result[i] = getWord(line, pos);
        }
        return result;
    }

    public static String getWord(String text) {
        return getWord(text, new ParsePosition(0));
    }


}
