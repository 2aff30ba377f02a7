// Lexer of the query language, for the token types of QueryLangParser (vocabulary in
// QueryLangParserTokenTypes.txt). Generate with ANTLR 2.7.7 and keep only QueryLangLexer.java:
//   java -cp antlr-2.7.7.jar antlr.Tool -o <tmpdir> QueryLang.g
//   sed s/QueryLangLexerTokenTypes/QueryLangParserTokenTypes/ <tmpdir>/QueryLangLexer.java \
//     > ../java/com/evbevex/fisheye/cvsrep/search/query/QueryLangLexer.java  (same token numbers)
header {
package com.evbevex.fisheye.cvsrep.search.query;

import com.evbevex.fisheye.util.DateHelper;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
}

class QueryLangLexer extends Lexer;
options {
    importVocab = QueryLangParser;
    k = 2;
    testLiterals = false;
    charVocabulary = '\u0000'..'\uFFFE';
}

{
    /** The time relative dates (now, today, yesterday) are taken from. */
    public long now = System.currentTimeMillis();
    /** The zone a date without a zone is read in; the default zone when null. */
    public TimeZone timezone;

    private long mDate;
    private char mUnit;
    private final StringBuffer mString = new StringBuffer();

    /** A DATE token: its text as written and the time it stands for. */
    public static class DateToken extends CommonToken {
        public long date;
    }

    /** A STRING_LITERAL token: value is the text between the quotes with escapes resolved. */
    public static class StringLiteralToken extends CommonToken {
        public String value;
    }

    protected Token makeToken(int t) {
        CommonToken tok;
        if (t == DATE) {
            DateToken dt = new DateToken();
            dt.date = mDate;
            tok = dt;
        } else if (t == STRING_LITERAL) {
            StringLiteralToken st = new StringLiteralToken();
            st.value = mString.toString();
            tok = st;
        } else {
            return super.makeToken(t);
        }
        tok.setType(t);
        tok.setColumn(inputState.getTokenStartColumn());
        tok.setLine(inputState.getTokenStartLine());
        return tok;
    }

    private TimeZone zone() {
        return timezone != null ? timezone : TimeZone.getDefault();
    }

    private static int num(Token t) {
        return t == null ? 0 : Integer.parseInt(t.getText());
    }

    private static boolean isWordChar(int c) {
        switch (c) {
            case ' ': case '\t': case '\r': case '\n': case ',': case '(': case ')': case '[': case ']':
            case '<': case '>': case '=': case '!': case '"': case '\'': case EOF_CHAR:
                return false;
            default:
                return true;
        }
    }

    private Calendar startOfToday() {
        Calendar cal = new GregorianCalendar(zone());
        cal.setTimeInMillis(now);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    private void addDuration(int sign, int n, char unit) {
        Calendar cal = new GregorianCalendar(zone());
        cal.setTimeInMillis(mDate);
        int field;
        switch (unit) {
            case 'y': field = Calendar.YEAR; break;
            case 'M': field = Calendar.MONTH; break;
            case 'w': field = Calendar.WEEK_OF_YEAR; break;
            case 'd': field = Calendar.DAY_OF_MONTH; break;
            case 'h': field = Calendar.HOUR_OF_DAY; break;
            case 'm': field = Calendar.MINUTE; break;
            default: field = Calendar.SECOND; break;
        }
        cal.add(field, sign * n);
        mDate = cal.getTimeInMillis();
    }
}

COMMA : ',' ;
LPAREN : '(' ;
RPAREN : ')' ;
LBRACK : '[' ;
RBRACK : ']' ;
LT : '<' ;
LTE : "<=" ;
GT : '>' ;
GTE : ">=" ;
NEQ : "!=" ;
EQ : '=' ;
EQEQ : "==" ;
REMATCH : "=~" ;

WS
    : ( ' ' | '\t' | '\r' ( options { greedy = true; } : '\n' )? { newline(); } | '\n' { newline(); } )+
      { $setType(Token.SKIP); }
    ;

STRING_LITERAL
    : '"' { mString.setLength(0); } ( STRING_PART | c:~('"'|'\\'|'\n'|'\r') { mString.append(c); } )* '"'
    | '\'' { mString.setLength(0); } ( STRING_PART | d:~('\''|'\\'|'\n'|'\r') { mString.append(d); } )* '\''
    ;

// an escape inside a string literal
protected STRING_PART
    : '\\'
      ( 'n' { mString.append('\n'); }
      | 't' { mString.append('\t'); }
      | 'r' { mString.append('\r'); }
      | 'u' h:HEX_DIGITS_4 { mString.append((char) Integer.parseInt(h.getText(), 16)); }
      | c:~('n'|'t'|'r'|'u') { mString.append(c); }
      )
    ;

protected HEX_DIGITS_4 : HEX_DIGIT HEX_DIGIT HEX_DIGIT HEX_DIGIT ;

protected HEX_DIGIT : '0'..'9' | 'a'..'f' | 'A'..'F' ;

// A date (when the whole run of word characters is one) or else a word, tested against the keywords.
THING
options { testLiterals = true; }
    : ( DATETIME { !isWordChar(LA(1)) }? )=> DATETIME { $setType(DATE); }
    | ( DATECONSTANT { !isWordChar(LA(1)) }? )=> DATECONSTANT { $setType(DATE); }
    | ( ~(' '|'\t'|'\r'|'\n'|','|'('|')'|'['|']'|'<'|'>'|'='|'!'|'"'|'\'') )+ { $setType(WORD); }
    ;

protected DIGIT : '0'..'9' ;

protected DIGITS : ( options { greedy = true; } : DIGIT )+ ;

// one or two digits
protected DIGIT2_ : DIGIT ( options { greedy = true; } : DIGIT )? ;

protected DIGIT2 : DIGIT DIGIT ;

protected DIGIT4 : DIGIT DIGIT DIGIT DIGIT ;

protected DATE_SEP : '-' | '/' ;

protected TIME_SEP : ':' ;

// yyyy-mm-dd, optionally with a time hh:mm[:ss] after 'T' or a blank, and a zone Z, +hhmm or +hh:mm
protected DATETIME
    { TimeZone tz = null; int sign = 1; }
    : y:DIGIT4 DATE_SEP mo:DIGIT2_ DATE_SEP d:DIGIT2_
      ( options { greedy = true; } :
        { LA(2) >= '0' && LA(2) <= '9' }? ('T' | ' ') h:DIGIT2_ TIME_SEP mi:DIGIT2
        ( options { greedy = true; } : TIME_SEP s:DIGIT2 )?
        ( options { greedy = true; } :
          'Z' { tz = TimeZone.getTimeZone("UTC"); }
        | ('+' | '-' { sign = -1; }) zh:DIGIT2 (TIME_SEP)? zm:DIGIT2
          { tz = new SimpleTimeZone(sign * (num(zh) * 60 + num(zm)) * 60000, "UTC"); }
        )?
      )?
      {
          mDate = DateHelper.componentsToTime(num(y), num(mo), num(d), num(h), num(mi), num(s),
                  tz != null ? tz : zone());
      }
    ;

// now, today or yesterday, each optionally shifted by durations, e.g. today-2w, now-3h
protected DATECONSTANT
    : ( "now" { mDate = now; }
      | "today" { mDate = startOfToday().getTimeInMillis(); }
      | "yesterday" { Calendar c = startOfToday(); c.add(Calendar.DAY_OF_MONTH, -1); mDate = c.getTimeInMillis(); }
      )
      ( options { greedy = true; } : '-' DURATION[-1] | '+' DURATION[1] )*
    ;

// a count and a unit: y(ears), M(onths), w(eeks), d(ays), h(ours), m(inutes), s(econds)
protected DURATION[int sign]
    : n:DIGITS { mUnit = LA(1); } ('y'|'M'|'w'|'d'|'h'|'m'|'s') { addDuration(sign, num(n), mUnit); }
    ;
