/*
 * Token type codes that SyntaxDefParser matches against; each value indexes that token's display
 * name in SyntaxDefParser._tokenNames, and codes 0 and 2 have no constant.
 */
package com.evbevex.fisheye.syntax;

public interface SyntaxDefParserTokenTypes {
	int EOF = 1;
	int NULL_TREE_LOOKAHEAD = 3;
	int LITERAL_syntaxdef = 4;
	int LCURLY = 5;
	int RCURLY = 6;
	int LITERAL_context = 7;
	int COLON = 8;
	int STRING_LITERAL = 9;
	int REGEXP = 10;
	int LITERAL_exit = 11;
	int SEMI = 12;
	int LPAREN = 13;
	int RPAREN = 14;
	int LITERAL_region = 15;
	int DOT = 16;
	int ASSIGN = 17;
	int DOLLAR = 18;
	int NUMINT = 19;
	int IDENT = 20;
	int LBRACK = 21;
	int RBRACK = 22;
	int COMMA = 23;
	int NEWLINE = 24;
	int WS = 25;
	int SL_COMMENT = 26;
	int ESC = 27;
}
