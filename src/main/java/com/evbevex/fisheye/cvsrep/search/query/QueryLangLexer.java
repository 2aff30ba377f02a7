// $ANTLR 2.7.7 (20060906): "QueryLang.g" -> "QueryLangLexer.java"$

package com.evbevex.fisheye.cvsrep.search.query;

import com.evbevex.fisheye.util.DateHelper;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import java.io.InputStream;
import antlr.TokenStreamException;
import antlr.TokenStreamIOException;
import antlr.TokenStreamRecognitionException;
import antlr.CharStreamException;
import antlr.CharStreamIOException;
import antlr.ANTLRException;
import java.io.Reader;
import java.util.Hashtable;
import antlr.CharScanner;
import antlr.InputBuffer;
import antlr.ByteBuffer;
import antlr.CharBuffer;
import antlr.Token;
import antlr.CommonToken;
import antlr.RecognitionException;
import antlr.NoViableAltForCharException;
import antlr.MismatchedCharException;
import antlr.TokenStream;
import antlr.ANTLRHashString;
import antlr.LexerSharedInputState;
import antlr.collections.impl.BitSet;
import antlr.SemanticException;

/**
 * Turns query text into tokens. Whitespace is skipped, and a run that starts like a word becomes a
 * DATE, a keyword or a WORD, tried in that order in mTHING.
 */
public class QueryLangLexer extends antlr.CharScanner implements QueryLangParserTokenTypes, TokenStream
 {

    /** The time relative dates (now, today, yesterday) are taken from. */
    public long now = System.currentTimeMillis();
    /** The zone a date without a zone is read in; the default zone when null. */
    public TimeZone timezone;

    /**
     * Set by mDATETIME and mDATECONSTANT and read by makeToken when the type is DATE. Each date
     * rule sets it before its token is made, so it holds that token's time.
     */
    private long mDate;
    /**
     * The unit letter after a duration's number, read before it is matched; addDuration is only
     * reached once the match has accepted it.
     */
    private char mUnit;
    /**
     * The value of the string literal being lexed; cleared at each opening quote and read by
     * makeToken.
     */
    private final StringBuffer mString = new StringBuffer();

    /** A DATE token: its text as written and the time it stands for. */
    public static class DateToken extends CommonToken {
        public long date;
    }

    /** A STRING_LITERAL token: value is the text between the quotes with escapes resolved. */
    public static class StringLiteralToken extends CommonToken {
        public String value;
    }

    /**
     * DATE and STRING_LITERAL tokens need their own classes to carry a value, so they bypass
     * super.makeToken and get type, line and column set here. Other types go through the parent
     * unchanged. The caller sets the text in every case.
     */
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
        // A null timezone falls back to the JVM default zone, looked up at each call.
        return timezone != null ? timezone : TimeZone.getDefault();
    }

    /**
     * An optional part that was not matched gives 0, so a date with no time is midnight and a time
     * with no seconds is at second 0.
     */
    private static int num(Token t) {
        return t == null ? 0 : Integer.parseInt(t.getText());
    }

    /**
     * The characters that end a word. The date trials in mTHING need one of these right after a
     * date, so "2004-01-02x" or "nowhere" is not taken as a date. EOF_CHAR is included so that a
     * date may end the input.
     */
    private static boolean isWordChar(int c) {
        switch (c) {
            case ' ': case '\t': case '\r': case '\n': case ',': case '(': case ')': case '[': case ']':
            case '<': case '>': case '=': case '!': case '"': case '\'': case EOF_CHAR:
                return false;
            default:
                return true;
        }
    }

    /**
     * Midnight at the start of now's day in zone(); now and timezone are both read at each call.
     */
    private Calendar startOfToday() {
        Calendar cal = new GregorianCalendar(zone());
        cal.setTimeInMillis(now);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * Moves mDate by sign*n units in zone(). Calendar.add carries into larger fields, e.g. 13M
     * adds a year and a month, and it keeps the day in range, so 31 January plus 1M is the last
     * day of February.
     */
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
            // Only 's' reaches here, since mDURATION rejects any other letter before calling this.
            default: field = Calendar.SECOND; break;
        }
        cal.add(field, sign * n);
        mDate = cal.getTimeInMillis();
    }
public QueryLangLexer(InputStream in) {
	this(new ByteBuffer(in));
}
public QueryLangLexer(Reader in) {
	this(new CharBuffer(in));
}
public QueryLangLexer(InputBuffer ib) {
	this(new LexerSharedInputState(ib));
}
/**
 * Keywords are matched case-sensitively, so "AND" stays a WORD. Each entry maps a word's text to
 * the token type testLiteralsTable returns for it in place of WORD or DATE.
 */
public QueryLangLexer(LexerSharedInputState state) {
	super(state);
	caseSensitiveLiterals = true;
	setCaseSensitive(true);
	literals = new Hashtable();
	literals.put(new ANTLRHashString("totalLines", this), new Integer(30));
	literals.put(new ANTLRHashString("before", this), new Integer(65));
	literals.put(new ANTLRHashString("between", this), new Integer(62));
	literals.put(new ANTLRHashString("comment", this), new Integer(23));
	literals.put(new ANTLRHashString("revision", this), new Integer(21));
	literals.put(new ANTLRHashString("added", this), new Integer(57));
	literals.put(new ANTLRHashString("changeset", this), new Integer(17));
	literals.put(new ANTLRHashString("csid", this), new Integer(24));
	literals.put(new ANTLRHashString("author", this), new Integer(22));
	literals.put(new ANTLRHashString("where", this), new Integer(9));
	literals.put(new ANTLRHashString("select", this), new Integer(4));
	literals.put(new ANTLRHashString("and", this), new Integer(37));
	literals.put(new ANTLRHashString("not", this), new Integer(40));
	literals.put(new ANTLRHashString("tags", this), new Integer(33));
	literals.put(new ANTLRHashString("return", this), new Integer(18));
	literals.put(new ANTLRHashString("linesRemoved", this), new Integer(32));
	literals.put(new ANTLRHashString("date", this), new Integer(12));
	literals.put(new ANTLRHashString("from", this), new Integer(6));
	literals.put(new ANTLRHashString("dir", this), new Integer(7));
	literals.put(new ANTLRHashString("tagged", this), new Integer(61));
	literals.put(new ANTLRHashString("open", this), new Integer(73));
	literals.put(new ANTLRHashString("like", this), new Integer(41));
	literals.put(new ANTLRHashString("content", this), new Integer(54));
	literals.put(new ANTLRHashString("matches", this), new Integer(52));
	literals.put(new ANTLRHashString("modified", this), new Integer(56));
	literals.put(new ANTLRHashString("draft", this), new Integer(72));
	literals.put(new ANTLRHashString("is", this), new Integer(66));
	literals.put(new ANTLRHashString("file", this), new Integer(16));
	literals.put(new ANTLRHashString("or", this), new Integer(36));
	literals.put(new ANTLRHashString("any", this), new Integer(71));
	literals.put(new ANTLRHashString("linesAdded", this), new Integer(31));
	literals.put(new ANTLRHashString("isMoved", this), new Integer(28));
	literals.put(new ANTLRHashString("as", this), new Integer(35));
	literals.put(new ANTLRHashString("isDeleted", this), new Integer(26));
	literals.put(new ANTLRHashString("by", this), new Integer(11));
	literals.put(new ANTLRHashString("order", this), new Integer(10));
	literals.put(new ANTLRHashString("path", this), new Integer(20));
	literals.put(new ANTLRHashString("isAdded", this), new Integer(27));
	literals.put(new ANTLRHashString("revisions", this), new Integer(5));
	literals.put(new ANTLRHashString("directory", this), new Integer(8));
	literals.put(new ANTLRHashString("tag", this), new Integer(64));
	literals.put(new ANTLRHashString("reviews", this), new Integer(34));
	literals.put(new ANTLRHashString("head", this), new Integer(67));
	literals.put(new ANTLRHashString("asc", this), new Integer(13));
	literals.put(new ANTLRHashString("deleted", this), new Integer(58));
	literals.put(new ANTLRHashString("p4:jobid", this), new Integer(55));
	literals.put(new ANTLRHashString("isCopied", this), new Integer(29));
	literals.put(new ANTLRHashString("desc", this), new Integer(14));
	literals.put(new ANTLRHashString("isBinary", this), new Integer(25));
	literals.put(new ANTLRHashString("on", this), new Integer(59));
	literals.put(new ANTLRHashString("after", this), new Integer(63));
	literals.put(new ANTLRHashString("closed", this), new Integer(74));
	literals.put(new ANTLRHashString("dead", this), new Integer(68));
	literals.put(new ANTLRHashString("in", this), new Integer(42));
	literals.put(new ANTLRHashString("group", this), new Integer(15));
	literals.put(new ANTLRHashString("reviewed", this), new Integer(69));
	literals.put(new ANTLRHashString("branch", this), new Integer(60));
	literals.put(new ANTLRHashString("review", this), new Integer(70));
}

/**
 * Returns the next token, skipping whitespace, and an EOF token at the end of input. Lexical
 * errors come out as TokenStreamRecognitionException and read errors as TokenStreamIOException;
 * both are TokenStreamExceptions.
 */
public Token nextToken() throws TokenStreamException {
	Token theRetToken=null;
tryAgain:
	for (;;) {
		Token _token = null;
		int _ttype = Token.INVALID_TYPE;
		resetText();
		try {   // for char stream error handling
			try {   // for lexical error handling
				// The first character picks the rule; characters that can start only one kind of
				// token are switched on directly.
				switch ( LA(1)) {
				case ',':
				{
					mCOMMA(true);
					theRetToken=_returnToken;
					break;
				}
				case '(':
				{
					mLPAREN(true);
					theRetToken=_returnToken;
					break;
				}
				case ')':
				{
					mRPAREN(true);
					theRetToken=_returnToken;
					break;
				}
				case '[':
				{
					mLBRACK(true);
					theRetToken=_returnToken;
					break;
				}
				case ']':
				{
					mRBRACK(true);
					theRetToken=_returnToken;
					break;
				}
				// '!' only starts "!=", so a lone '!' throws.
				case '!':
				{
					mNEQ(true);
					theRetToken=_returnToken;
					break;
				}
				case '\t':  case '\n':  case '\r':  case ' ':
				{
					mWS(true);
					theRetToken=_returnToken;
					break;
				}
				// Both quote kinds start a string literal, and the closing quote must match the
				// opening one.
				case '"':  case '\'':
				{
					mSTRING_LITERAL(true);
					theRetToken=_returnToken;
					break;
				}
				default:
					// Two-character operators are tested before their one-character prefixes, so
					// "<=" is one LTE and not LT followed by EQ.
					if ((LA(1)=='<') && (LA(2)=='=')) {
						mLTE(true);
						theRetToken=_returnToken;
					}
					else if ((LA(1)=='>') && (LA(2)=='=')) {
						mGTE(true);
						theRetToken=_returnToken;
					}
					else if ((LA(1)=='=') && (LA(2)=='=')) {
						mEQEQ(true);
						theRetToken=_returnToken;
					}
					else if ((LA(1)=='=') && (LA(2)=='~')) {
						mREMATCH(true);
						theRetToken=_returnToken;
					}
					else if ((LA(1)=='<') && (true)) {
						mLT(true);
						theRetToken=_returnToken;
					}
					else if ((LA(1)=='>') && (true)) {
						mGT(true);
						theRetToken=_returnToken;
					}
					else if ((LA(1)=='=') && (true)) {
						mEQ(true);
						theRetToken=_returnToken;
					}
					else if ((_tokenSet_0.member(LA(1)))) {
						mTHING(true);
						theRetToken=_returnToken;
					}
				else {
					// Only EOF_CHAR ends the input; any other character that fits no rule throws.
					if (LA(1)==EOF_CHAR) {uponEOF(); _returnToken = makeToken(Token.EOF_TYPE);}
				else {throw new NoViableAltForCharException((char)LA(1), getFilename(), getLine(), getColumn());}
				}
				}
				// The whitespace rule leaves no token (SKIP), so the loop goes on to the next one.
				if ( _returnToken==null ) continue tryAgain; // found SKIP token
				_ttype = _returnToken.getType();
				_returnToken.setType(_ttype);
				return _returnToken;
			}
			catch (RecognitionException e) {
				throw new TokenStreamRecognitionException(e);
			}
		}
		catch (CharStreamException cse) {
			if ( cse instanceof CharStreamIOException ) {
				throw new TokenStreamIOException(((CharStreamIOException)cse).io);
			}
			else {
				throw new TokenStreamException(cse.getMessage());
			}
		}
	}
}

	public final void mCOMMA(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = COMMA;
		int _saveIndex;
		
		match(',');
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	public final void mLPAREN(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = LPAREN;
		int _saveIndex;
		
		match('(');
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	public final void mRPAREN(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = RPAREN;
		int _saveIndex;
		
		match(')');
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	public final void mLBRACK(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = LBRACK;
		int _saveIndex;
		
		match('[');
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	public final void mRBRACK(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = RBRACK;
		int _saveIndex;
		
		match(']');
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	public final void mLT(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = LT;
		int _saveIndex;
		
		match('<');
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	public final void mLTE(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = LTE;
		int _saveIndex;
		
		match("<=");
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	public final void mGT(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = GT;
		int _saveIndex;
		
		match('>');
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	public final void mGTE(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = GTE;
		int _saveIndex;
		
		match(">=");
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	public final void mNEQ(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = NEQ;
		int _saveIndex;
		
		match("!=");
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	public final void mEQ(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = EQ;
		int _saveIndex;
		
		match('=');
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	public final void mEQEQ(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = EQEQ;
		int _saveIndex;
		
		match("==");
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	public final void mREMATCH(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = REMATCH;
		int _saveIndex;
		
		match("=~");
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	/**
	 * One or more blanks, returned as SKIP. "\r\n" counts as a single line break, so line numbers
	 * come out the same for either line ending.
	 */
	public final void mWS(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = WS;
		int _saveIndex;
		
		{
		int _cnt17=0;
		_loop17:
		do {
			switch ( LA(1)) {
			case ' ':
			{
				match(' ');
				break;
			}
			case '\t':
			{
				match('\t');
				break;
			}
			case '\r':
			{
				match('\r');
				{
				if ((LA(1)=='\n') && (true)) {
					match('\n');
				}
				else {
				}
				
				}
				// Line counting and the SKIP type only apply outside a trial parse (guessing ==
				// 0).
				if ( inputState.guessing==0 ) {
					newline();
				}
				break;
			}
			case '\n':
			{
				match('\n');
				if ( inputState.guessing==0 ) {
					newline();
				}
				break;
			}
			default:
			{
				if ( _cnt17>=1 ) { break _loop17; } else {throw new NoViableAltForCharException((char)LA(1), getFilename(), getLine(), getColumn());}
			}
			}
			_cnt17++;
		} while (true);
		}
		if ( inputState.guessing==0 ) {
			_ttype = Token.SKIP;
		}
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	/**
	 * The token text keeps the quotes and escapes as written, while the value in mString has the
	 * quotes removed and the escapes resolved. Without a closing quote the final match throws at
	 * end of input.
	 */
	public final void mSTRING_LITERAL(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = STRING_LITERAL;
		int _saveIndex;
		char  c = '\0';
		char  d = '\0';
		
		switch ( LA(1)) {
		case '"':
		{
			match('"');
			if ( inputState.guessing==0 ) {
				// Cleared here, at the opening quote, so the value holds only this literal.
				mString.setLength(0);
			}
			{
			_loop21:
			do {
				if ((LA(1)=='\\')) {
					mSTRING_PART(false);
				}
				else if ((_tokenSet_1.member(LA(1)))) {
					{
					// _tokenSet_1 holds the characters allowed unescaped between double quotes;
					// the loop stops at the first character outside it, which must then be the
					// closing quote.
					c = LA(1);
					match(_tokenSet_1);
					}
					if ( inputState.guessing==0 ) {
						mString.append(c);
					}
				}
				else {
					break _loop21;
				}
				
			} while (true);
			}
			match('"');
			break;
		}
		case '\'':
		{
			match('\'');
			if ( inputState.guessing==0 ) {
				mString.setLength(0);
			}
			{
			_loop24:
			do {
				if ((LA(1)=='\\')) {
					mSTRING_PART(false);
				}
				else if ((_tokenSet_2.member(LA(1)))) {
					{
					// _tokenSet_2 plays the same part for single-quoted strings.
					d = LA(1);
					match(_tokenSet_2);
					}
					if ( inputState.guessing==0 ) {
						mString.append(d);
					}
				}
				else {
					break _loop24;
				}
				
			} while (true);
			}
			match('\'');
			break;
		}
		default:
		{
			throw new NoViableAltForCharException((char)LA(1), getFilename(), getLine(), getColumn());
		}
		}
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	protected final void mSTRING_PART(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = STRING_PART;
		int _saveIndex;
		Token h=null;
		char  c = '\0';
		
		match('\\');
		{
		switch ( LA(1)) {
		case 'n':
		{
			match('n');
			if ( inputState.guessing==0 ) {
				mString.append('\n');
			}
			break;
		}
		case 't':
		{
			match('t');
			if ( inputState.guessing==0 ) {
				mString.append('\t');
			}
			break;
		}
		case 'r':
		{
			match('r');
			if ( inputState.guessing==0 ) {
				mString.append('\r');
			}
			break;
		}
		case 'u':
		{
			match('u');
			// Made as a token so that its text, only the four digits since it starts at _begin,
			// can be parsed as hex.
			mHEX_DIGITS_4(true);
			h=_returnToken;
			if ( inputState.guessing==0 ) {
				mString.append((char) Integer.parseInt(h.getText(), 16));
			}
			break;
		}
		default:
			if ((_tokenSet_3.member(LA(1)))) {
				{
				c = LA(1);
				match(_tokenSet_3);
				}
				if ( inputState.guessing==0 ) {
					mString.append(c);
				}
			}
		else {
			throw new NoViableAltForCharException((char)LA(1), getFilename(), getLine(), getColumn());
		}
		}
		}
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	protected final void mHEX_DIGITS_4(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = HEX_DIGITS_4;
		int _saveIndex;
		
		mHEX_DIGIT(false);
		mHEX_DIGIT(false);
		mHEX_DIGIT(false);
		mHEX_DIGIT(false);
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	protected final void mHEX_DIGIT(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = HEX_DIGIT;
		int _saveIndex;
		
		switch ( LA(1)) {
		case '0':  case '1':  case '2':  case '3':
		case '4':  case '5':  case '6':  case '7':
		case '8':  case '9':
		{
			matchRange('0','9');
			break;
		}
		case 'a':  case 'b':  case 'c':  case 'd':
		case 'e':  case 'f':
		{
			matchRange('a','f');
			break;
		}
		case 'A':  case 'B':  case 'C':  case 'D':
		case 'E':  case 'F':
		{
			matchRange('A','F');
			break;
		}
		default:
		{
			throw new NoViableAltForCharException((char)LA(1), getFilename(), getLine(), getColumn());
		}
		}
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	/**
	 * Tried in order: a date and time, then a date constant, then a plain word. Both date tries
	 * are trial parses that must be followed by a non-word character. Whatever type results is
	 * then looked up in the keyword table.
	 */
	public final void mTHING(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = THING;
		int _saveIndex;
		
		boolean synPredMatched32 = false;
		// Every date starts with two digits, so other text skips this trial.
		if ((((LA(1) >= '0' && LA(1) <= '9')) && ((LA(2) >= '0' && LA(2) <= '9')))) {
			int _m32 = mark();
			synPredMatched32 = true;
			// While guessing is above 0 the rules run without their actions, so the trial leaves
			// mDate alone, and rewind puts the input back for the real pass.
			inputState.guessing++;
			try {
				{
				mDATETIME(false);
				if (!( !isWordChar(LA(1)) ))
				  throw new SemanticException(" !isWordChar(LA(1)) ");
				}
			}
			catch (RecognitionException pe) {
				synPredMatched32 = false;
			}
			rewind(_m32);
inputState.guessing--;
		}
		if ( synPredMatched32 ) {
			// The second pass runs with actions on, which sets mDate.
			mDATETIME(false);
			if ( inputState.guessing==0 ) {
				_ttype = DATE;
			}
		}
		else {
			boolean synPredMatched34 = false;
			// A quick filter for now, today and yesterday ("no", "to", "ye"). "nowhere" passes it
			// but fails the trial, because 'h' is a word character.
			if (((LA(1)=='n'||LA(1)=='t'||LA(1)=='y') && (LA(2)=='e'||LA(2)=='o'))) {
				int _m34 = mark();
				synPredMatched34 = true;
				inputState.guessing++;
				try {
					{
					mDATECONSTANT(false);
					if (!( !isWordChar(LA(1)) ))
					  throw new SemanticException(" !isWordChar(LA(1)) ");
					}
				}
				catch (RecognitionException pe) {
					synPredMatched34 = false;
				}
				rewind(_m34);
inputState.guessing--;
			}
			if ( synPredMatched34 ) {
				mDATECONSTANT(false);
				if ( inputState.guessing==0 ) {
					_ttype = DATE;
				}
			}
			else if ((_tokenSet_0.member(LA(1))) && (true)) {
				{
				// The fallback: one or more characters of _tokenSet_0, typed as WORD.
				int _cnt37=0;
				_loop37:
				do {
					if ((_tokenSet_0.member(LA(1)))) {
						{
						match(_tokenSet_0);
						}
					}
					else {
						if ( _cnt37>=1 ) { break _loop37; } else {throw new NoViableAltForCharException((char)LA(1), getFilename(), getLine(), getColumn());}
					}
					
					_cnt37++;
				} while (true);
				}
				if ( inputState.guessing==0 ) {
					_ttype = WORD;
				}
			}
			else {
				throw new NoViableAltForCharException((char)LA(1), getFilename(), getLine(), getColumn());
			}
			}
			// This runs for DATE as well as WORD, so a date whose text were in the keyword table
			// would come out as that keyword.
			_ttype = testLiteralsTable(_ttype);
			if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
				_token = makeToken(_ttype);
				_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
			}
			_returnToken = _token;
		}
		
	/**
	 * yyyy-MM-dd with '-' or '/' as each separator and one or two digits for month and day. After
	 * 'T' or a space may follow a time, H[H]:mm[:ss], and then a zone, 'Z' or ±hh[:]mm. With no
	 * zone the time is read in zone(). E.g. "2004/1/2 09:30+05:30" is 9:30 at offset +5:30.
	 */
	protected final void mDATETIME(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = DATETIME;
		int _saveIndex;
		Token y=null;
		Token mo=null;
		Token d=null;
		Token h=null;
		Token mi=null;
		Token s=null;
		Token zh=null;
		Token zm=null;
		TimeZone tz = null; int sign = 1;
		
		mDIGIT4(true);
		y=_returnToken;
		mDATE_SEP(false);
		mDIGIT2_(true);
		mo=_returnToken;
		mDATE_SEP(false);
		mDIGIT2_(true);
		d=_returnToken;
		{
		// The time is only taken when a digit follows the 'T' or space, so in "2004-01-02 and" the
		// space is left to be skipped as whitespace.
		if (((LA(1)==' '||LA(1)=='T'))&&( LA(2) >= '0' && LA(2) <= '9' )) {
			{
			switch ( LA(1)) {
			case 'T':
			{
				match('T');
				break;
			}
			case ' ':
			{
				match(' ');
				break;
			}
			default:
			{
				throw new NoViableAltForCharException((char)LA(1), getFilename(), getLine(), getColumn());
			}
			}
			}
			mDIGIT2_(true);
			h=_returnToken;
			mTIME_SEP(false);
			mDIGIT2(true);
			mi=_returnToken;
			{
			if ((LA(1)==':')) {
				mTIME_SEP(false);
				mDIGIT2(true);
				s=_returnToken;
			}
			else {
			}
			
			}
			{
			// A zone is only read after a time; a bare date always uses zone().
			switch ( LA(1)) {
			case 'Z':
			{
				match('Z');
				if ( inputState.guessing==0 ) {
					tz = TimeZone.getTimeZone("UTC");
				}
				break;
			}
			case '+':  case '-':
			{
				{
				switch ( LA(1)) {
				case '+':
				{
					match('+');
					break;
				}
				case '-':
				{
					match('-');
					if ( inputState.guessing==0 ) {
						sign = -1;
					}
					break;
				}
				default:
				{
					throw new NoViableAltForCharException((char)LA(1), getFilename(), getLine(), getColumn());
				}
				}
				}
				mDIGIT2(true);
				zh=_returnToken;
				{
				// The colon in the offset is optional, so "+0530" and "+05:30" are the same.
				switch ( LA(1)) {
				case ':':
				{
					mTIME_SEP(false);
					break;
				}
				case '0':  case '1':  case '2':  case '3':
				case '4':  case '5':  case '6':  case '7':
				case '8':  case '9':
				{
					break;
				}
				default:
				{
					throw new NoViableAltForCharException((char)LA(1), getFilename(), getLine(), getColumn());
				}
				}
				}
				mDIGIT2(true);
				zm=_returnToken;
				if ( inputState.guessing==0 ) {
					// Offset in milliseconds, with the sign applied to hours and minutes together:
					// "+05:30" is (5*60+30)*60000 = 19,800,000, and "-01:30" is -5,400,000.
					tz = new SimpleTimeZone(sign * (num(zh) * 60 + num(zm)) * 60000, "UTC");
				}
				break;
			}
			default:
				{
				}
			}
			}
		}
		else {
		}
		
		}
		if ( inputState.guessing==0 ) {
			
			// A missing hour, minute or second comes in as 0 from num.
			mDate = DateHelper.componentsToTime(num(y), num(mo), num(d), num(h), num(mi), num(s),
			tz != null ? tz : zone());
			
		}
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	/**
	 * now, today or yesterday, followed by any number of +N or -N durations applied left to right.
	 * today is midnight in zone() and yesterday the midnight one calendar day before, e.g.
	 * "today-1d+12h" is twelve hours after the start of yesterday.
	 */
	protected final void mDATECONSTANT(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = DATECONSTANT;
		int _saveIndex;
		
		{
		switch ( LA(1)) {
		case 'n':
		{
			match("now");
			if ( inputState.guessing==0 ) {
				mDate = now;
			}
			break;
		}
		case 't':
		{
			match("today");
			if ( inputState.guessing==0 ) {
				mDate = startOfToday().getTimeInMillis();
			}
			break;
		}
		case 'y':
		{
			match("yesterday");
			if ( inputState.guessing==0 ) {
				Calendar c = startOfToday(); c.add(Calendar.DAY_OF_MONTH, -1); mDate = c.getTimeInMillis();
			}
			break;
		}
		default:
		{
			throw new NoViableAltForCharException((char)LA(1), getFilename(), getLine(), getColumn());
		}
		}
		}
		{
		_loop58:
		do {
			// There is no whitespace inside a date constant; the loop ends at the first character
			// that is not '+' or '-'.
			switch ( LA(1)) {
			case '-':
			{
				match('-');
				mDURATION(false,-1);
				break;
			}
			case '+':
			{
				match('+');
				mDURATION(false,1);
				break;
			}
			default:
			{
				break _loop58;
			}
			}
		} while (true);
		}
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	protected final void mDIGIT(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = DIGIT;
		int _saveIndex;
		
		matchRange('0','9');
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	protected final void mDIGITS(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = DIGITS;
		int _saveIndex;
		
		{
		int _cnt41=0;
		_loop41:
		do {
			if (((LA(1) >= '0' && LA(1) <= '9'))) {
				mDIGIT(false);
			}
			else {
				if ( _cnt41>=1 ) { break _loop41; } else {throw new NoViableAltForCharException((char)LA(1), getFilename(), getLine(), getColumn());}
			}
			
			_cnt41++;
		} while (true);
		}
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	/**
	 * One or two digits, for the fields that may drop a leading zero: month, day and hour.
	 */
	protected final void mDIGIT2_(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = DIGIT2_;
		int _saveIndex;
		
		mDIGIT(false);
		{
		if (((LA(1) >= '0' && LA(1) <= '9'))) {
			mDIGIT(false);
		}
		else {
		}
		
		}
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	/**
	 * Exactly two digits, for minutes, seconds and zone fields.
	 */
	protected final void mDIGIT2(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = DIGIT2;
		int _saveIndex;
		
		mDIGIT(false);
		mDIGIT(false);
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	protected final void mDIGIT4(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = DIGIT4;
		int _saveIndex;
		
		mDIGIT(false);
		mDIGIT(false);
		mDIGIT(false);
		mDIGIT(false);
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	protected final void mDATE_SEP(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = DATE_SEP;
		int _saveIndex;
		
		switch ( LA(1)) {
		case '-':
		{
			match('-');
			break;
		}
		case '/':
		{
			match('/');
			break;
		}
		default:
		{
			throw new NoViableAltForCharException((char)LA(1), getFilename(), getLine(), getColumn());
		}
		}
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	protected final void mTIME_SEP(boolean _createToken) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = TIME_SEP;
		int _saveIndex;
		
		match(':');
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	/**
	 * N followed by a unit: y years, M months, w weeks, d days, h hours, m minutes, s seconds.
	 * Case matters, with 'M' for months and 'm' for minutes.
	 */
	protected final void mDURATION(boolean _createToken,
		int sign
	) throws RecognitionException, CharStreamException, TokenStreamException {
		int _ttype; Token _token=null; int _begin=text.length();
		_ttype = DURATION;
		int _saveIndex;
		Token n=null;
		
		mDIGITS(true);
		n=_returnToken;
		if ( inputState.guessing==0 ) {
			// Read before the match below; if the letter is not a unit, the match throws and the
			// value is never used.
			mUnit = LA(1);
		}
		{
		switch ( LA(1)) {
		case 'y':
		{
			match('y');
			break;
		}
		case 'M':
		{
			match('M');
			break;
		}
		case 'w':
		{
			match('w');
			break;
		}
		case 'd':
		{
			match('d');
			break;
		}
		case 'h':
		{
			match('h');
			break;
		}
		case 'm':
		{
			match('m');
			break;
		}
		case 's':
		{
			match('s');
			break;
		}
		default:
		{
			throw new NoViableAltForCharException((char)LA(1), getFilename(), getLine(), getColumn());
		}
		}
		}
		if ( inputState.guessing==0 ) {
			addDuration(sign, num(n), mUnit);
		}
		if ( _createToken && _token==null && _ttype!=Token.SKIP ) {
			_token = makeToken(_ttype);
			_token.setText(new String(text.getBuffer(), _begin, text.length()-_begin));
		}
		_returnToken = _token;
	}
	
	
	/**
	 * Each token set has one bit per character code, and match and member test a character against
	 * it. _tokenSet_0 holds the characters that may start and continue a word.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = new long[2048];
		data[0]=-8070472002789451265L;
		data[1]=-671088641L;
		for (int i = 2; i<=1022; i++) { data[i]=-1L; }
		data[1023]=9223372036854775807L;
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = new long[2048];
		data[0]=-17179878401L;
		data[1]=-268435457L;
		for (int i = 2; i<=1022; i++) { data[i]=-1L; }
		data[1023]=9223372036854775807L;
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = new long[2048];
		data[0]=-549755823105L;
		data[1]=-268435457L;
		for (int i = 2; i<=1022; i++) { data[i]=-1L; }
		data[1023]=9223372036854775807L;
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	private static final long[] mk_tokenSet_3() {
		long[] data = new long[2048];
		data[0]=-1L;
		data[1]=-14707067533131777L;
		for (int i = 2; i<=1022; i++) { data[i]=-1L; }
		data[1023]=9223372036854775807L;
		return data;
	}
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	
	}
