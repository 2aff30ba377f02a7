// Lexer of syntax definitions, for the token types of SyntaxDefParser (vocabulary in
// SyntaxDefParserTokenTypes.txt). Generate with ANTLR 2.7.7 and keep only SyntaxDefLexer.java:
//   java -cp antlr-2.7.7.jar antlr.Tool -o <tmpdir> SyntaxDef.g
//   sed s/SyntaxDefLexerTokenTypes/SyntaxDefParserTokenTypes/ <tmpdir>/SyntaxDefLexer.java \
//     > ../java/com/evbevex/fisheye/syntax/SyntaxDefLexer.java  (same token numbers)
header {
package com.evbevex.fisheye.syntax;

import java.util.regex.Pattern;
}

class SyntaxDefLexer extends Lexer;
options {
    importVocab = SyntaxDefParser;
    k = 2;
    testLiterals = false;
    charVocabulary = '\u0000'..'\uFFFE';
}

{
    private int mRegexpOptions;

    protected Token makeToken(int t) {
        if (t != REGEXP) {
            return super.makeToken(t);
        }
        RegexpToken tok = new RegexpToken(mRegexpOptions);
        tok.setType(t);
        tok.setColumn(inputState.getTokenStartColumn());
        tok.setLine(inputState.getTokenStartLine());
        return tok;
    }
}

LCURLY : '{' ;
RCURLY : '}' ;
COLON : ':' ;
SEMI : ';' ;
LPAREN : '(' ;
RPAREN : ')' ;
DOT : '.' ;
ASSIGN : '=' ;
DOLLAR : '$' ;
LBRACK : '[' ;
RBRACK : ']' ;
COMMA : ',' ;

// "text": the token's text is the unquoted text with the escapes resolved
STRING_LITERAL : '"'! ( ESC | ~('"'|'\\'|'\n'|'\r') )* '"'! ;

// /regexp/ and option letters i, m, s, x; the text is what stands between the slashes, \/ kept as written
REGEXP
    { mRegexpOptions = 0; }
    : '/'! ( '\\' ~('\n'|'\r') | ~('/'|'\\'|'\n'|'\r') )+ '/'!
      ( options { greedy = true; } :
        'i'! { mRegexpOptions |= Pattern.CASE_INSENSITIVE; }
      | 'm'! { mRegexpOptions |= Pattern.MULTILINE; }
      | 's'! { mRegexpOptions |= Pattern.DOTALL; }
      | 'x'! { mRegexpOptions |= Pattern.COMMENTS; }
      )*
    ;

NUMINT : ('0'..'9')+ ;

IDENT
options { testLiterals = true; }
    : ('a'..'z'|'A'..'Z'|'_') ( options { greedy = true; } : 'a'..'z'|'A'..'Z'|'_'|'0'..'9'|'-' )* ;

NEWLINE
    : ( '\r' ( options { greedy = true; } : '\n' )? | '\n' ) { newline(); $setType(Token.SKIP); }
    ;

WS : ( options { greedy = true; } : ' ' | '\t' | '\f' )+ { $setType(Token.SKIP); } ;

SL_COMMENT
    : "//" ( options { greedy = true; } : ~('\n'|'\r') )* { $setType(Token.SKIP); }
    ;

protected ESC
    : '\\'!
      ( 'n' { $setText("\n"); }
      | 't' { $setText("\t"); }
      | 'r' { $setText("\r"); }
      | ~('n'|'t'|'r')
      )
    ;
