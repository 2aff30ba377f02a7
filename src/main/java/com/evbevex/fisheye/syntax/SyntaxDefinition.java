package com.evbevex.fisheye.syntax;

import antlr.RecognitionException;
import antlr.TokenStreamException;

import java.io.Reader;
import java.util.List;

/**
 * A parsed syntax definition: the top context of a "syntaxdef name { ... }" text.
 */
public class SyntaxDefinition extends ContextDefinition {

    /**
     * Generates no regions.
     */
    public static final SyntaxDefinition PASS_THRU = new SyntaxDefinition("passthru") {
        // Empty on purpose: input goes through with outputRegions untouched, whatever contexts the
        // name might suggest.
        public void generateRegions(InputState input, RegionList outputRegions) {
        }
    };

    public SyntaxDefinition(String name) {
        super(name);
    }

    /**
     * Returns null when the text does not parse, adding the messages to errors.
     */
    public static SyntaxDefinition parse(Reader in, List errors) {
        // A new lexer and parser for each call, so nothing carries over from one parsed text to
        // the next.
        SyntaxDefParser parser = new SyntaxDefParser(new SyntaxDefLexer(in));
        try {
            return parser.syntaxdef();
        } catch (RecognitionException e) {
            errors.add(e.toString());
        } catch (TokenStreamException e) {
            errors.add(e.toString());
        } catch (RuntimeException e) {
            // bad patterns and unknown contexts, reported as line:column: message
            errors.add(e.getMessage());
        }
        // Reached only after a message was added to errors.
        return null;
    }
}
