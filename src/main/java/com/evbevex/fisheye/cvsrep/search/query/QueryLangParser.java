/*
 * Turns a token stream from the query lexer into a FishQuery by recursive descent with two tokens
 * of lookahead. query() reads the parts in a fixed order: select revisions, then optional from,
 * where, order by, group by and return parts, then end of input, storing each part on the
 * FishQuery as soon as it is read. The where part comes from clauses(), which builds an OrClause
 * of AndClauses from clauses2(), each holding results of clause(); parentheses and not recurse
 * back into these rules. Date, word and string tokens carry their values as lexer token
 * subclasses, which dateExpression(), word() and string() read. An unexpected token raises
 * NoViableAltException, and a bad regular expression is rethrown as RecognitionException.
 */
package com.evbevex.fisheye.cvsrep.search.query;

import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;

import com.evbevex.crucible.model.managers.StateManager;
import com.evbevex.fisheye.Path;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Parser for the query language. Numeric token types are indices into {@link #_tokenNames}.
 */
public class QueryLangParser extends LLkParser       implements QueryLangParserTokenTypes
 {

/**
 * k is the lookahead depth; the public constructors pass 2, which clause() needs to separate rules
 * that share a first keyword, such as is head, is dead and is added.
 */
protected QueryLangParser(TokenBuffer tokenBuf, int k) {
  super(tokenBuf,k);
  // Installs the name table so that error messages can show keyword text instead of bare token
  // numbers.
  tokenNames = _tokenNames;
}

public QueryLangParser(TokenBuffer tokenBuf) {
  this(tokenBuf,2);
}

protected QueryLangParser(TokenStream lexer, int k) {
  super(lexer,k);
  tokenNames = _tokenNames;
}

public QueryLangParser(TokenStream lexer) {
  this(lexer,2);
}

/**
 * Shares input state with another parser; the lookahead depth is fixed at 2 here.
 */
public QueryLangParser(ParserSharedInputState state) {
  super(state,2);
  tokenNames = _tokenNames;
}

	/**
	 * Parses one whole query and then requires end of input, so trailing tokens are an error
	 * rather than being ignored. Example: select revisions where author = x return path gives a
	 * FishQuery with a where clause and a one-field return clause, and with no from path, ordering
	 * or grouping set.
	 */
	public final FishQuery  query() throws RecognitionException, TokenStreamException {
		FishQuery qb ;
		
		
		    Clause whereClause = null;
		    ReturnClause rt = null;
		    String s=null;
		    qb=new FishQuery();
		
		
		// Every query must start with the keywords select revisions.
		match(4);
		match(5);
		{
		// The from part is optional; it is absent when the next token is where, order, group,
		// return or end of input.
		switch ( LA(1)) {
		case 6:
		{
			match(6);
			{
			switch ( LA(1)) {
			case 7:
			{
				match(7);
				break;
			}
			case 8:
			{
				match(8);
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			 }
			}
			s=word();
			// dir and directory are treated alike; only the following word is kept, wrapped in a
			// Path.
			qb.setFromPath(new Path(s)); 
			break;
		}
		case 9:
		case 10:
		case 15:
		case 18:
		case Token.EOF_TYPE:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		 }
		}
		{
		switch ( LA(1)) {
		case 9:
		{
			match(9);
			whereClause=clauses();
			qb.setWhereClause(whereClause); 
			break;
		}
		case 10:
		case 15:
		case 18:
		case Token.EOF_TYPE:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		 }
		}
		{
		switch ( LA(1)) {
		case 10:
		{
			match(10);
			match(11);
			match(12);
			// Date is the only ordering key; a direction is set only when asc or desc follows,
			// otherwise none is set here.
			qb.setOrderBy(FishQuery.ORDER_BY_TYPE.DATE);
			{
			switch ( LA(1)) {
			case 13:
			{
				match(13);
				qb.setOrderByDirection(FishQuery.ORDER_BY_DIR.ASCENDING); 
				break;
			}
			case 14:
			{
				match(14);
				qb.setOrderByDirection(FishQuery.ORDER_BY_DIR.DESCENDING); 
				break;
			}
			case 15:
			case 18:
			case Token.EOF_TYPE:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			 }
			}
			break;
		}
		case 15:
		case 18:
		case Token.EOF_TYPE:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		 }
		}
		{
		switch ( LA(1)) {
		case 15:
		{
			match(15);
			match(11);
			{
			switch ( LA(1)) {
			case 7:
			{
				match(7);
				// dir and directory both give group code 3, file gives 2 and changeset gives 4.
				qb.setGroupBy(3); 
				break;
			}
			case 8:
			{
				match(8);
				qb.setGroupBy(3); 
				break;
			}
			case 16:
			{
				match(16);
				qb.setGroupBy(2); 
				break;
			}
			case 17:
			{
				match(17);
				qb.setGroupBy(4); 
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			 }
			}
			break;
		}
		case 18:
		case Token.EOF_TYPE:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		 }
		}
		{
		switch ( LA(1)) {
		case 18:
		{
			rt=returnClause();
			qb.setReturnClause(rt); 
			break;
		}
		case Token.EOF_TYPE:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		 }
		}
		// Matching EOF here makes the entire input belong to the query.
		match(Token.EOF_TYPE);
		return qb;
	}
	
	/**
	 * Accepts a date, a bare word or a quoted string literal as a word. Date and word tokens give
	 * their raw token text, while a string literal goes through string(), which returns the value
	 * stored on the literal token.
	 */
	protected final String  word() throws RecognitionException, TokenStreamException {
		String w;
		
		Token  wr = null;
		Token  dt = null;
		
		switch ( LA(1)) {
		case 75:
		{
			dt = LT(1);
			match(75);
			w=dt.getText();
			break;
		}
		case 76:
		{
			wr = LT(1);
			match(76);
			w=wr.getText();
			break;
		}
		case 77:
		{
			w=string();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		 }
		return w;
	}
	
	/**
	 * Builds the or-level: one clauses2() result, then one more for each or keyword. The result is
	 * always an OrClause, even with a single child, so a or b, c gives OrClause[AndClause[a],
	 * AndClause[b, c]].
	 */
	public final Clause  clauses() throws RecognitionException, TokenStreamException {
		Clause ret ;
		
		Clause c=null;
		OrClause r=null;
		ret=r=new OrClause();
		
		
		c=clauses2();
		r.addClause(c);
		{
		_loop353:
		do {
			if ((LA(1)==36)) {
				{
				match(36);
				c=clauses2();
				r.addClause(c);
				}
			}
			else {
				break _loop353;
			}
			
		} while (true);
		}
		return ret;
	}
	
	/**
	 * Reads return followed by one or more comma-separated fields, added in the order written.
	 */
	public final ReturnClause  returnClause() throws RecognitionException, TokenStreamException {
		ReturnClause ret ;
		
		ReturnClause.Field  f = null;
		ret=new ReturnClause();
		
		
		match(18);
		f=returnField();
		ret.addField(f);
		{
		_loop398:
		do {
			if ((LA(1)==19)) {
				{
				match(19);
				f=returnField();
				ret.addField(f);
				}
			}
			else {
				break _loop398;
			}
			
		} while (true);
		}
		return ret;
	}
	
	/**
	 * Maps each field keyword to its field object, then reads an optional as alias that names the
	 * output column. Only a comma or end of input may follow a field, so the return part must be
	 * the last part of a query.
	 */
	public final ReturnClause.Field  returnField() throws RecognitionException, TokenStreamException {
		ReturnClause.Field field ;
		
		String name =null;
		
		switch ( LA(1)) {
		case 20:
		{
			match(20);
			field=new ReturnClause.PathField();
			break;
		}
		case 21:
		{
			match(21);
			field=new ReturnClause.RevisionField();
			break;
		}
		case 12:
		{
			match(12);
			field=new ReturnClause.DateField();
			break;
		}
		case 22:
		{
			match(22);
			field=new ReturnClause.AuthorField();
			break;
		}
		case 23:
		{
			match(23);
			field=new ReturnClause.CommentField();
			break;
		}
		case 24:
		{
			match(24);
			field=new ReturnClause.ChangeSetField();
			break;
		}
		case 25:
		{
			match(25);
			field=new ReturnClause.IsBinaryField();
			break;
		}
		case 26:
		{
			match(26);
			field=new ReturnClause.IsDeletedField();
			break;
		}
		case 27:
		{
			match(27);
			field=new ReturnClause.IsAddedField();
			break;
		}
		case 28:
		{
			match(28);
			field=new ReturnClause.IsMovedField();
			break;
		}
		case 29:
		{
			match(29);
			field=new ReturnClause.IsCopiedField();
			break;
		}
		case 30:
		{
			match(30);
			field=new ReturnClause.TotalLinesField();
			break;
		}
		case 31:
		{
			match(31);
			field=new ReturnClause.LinesAddedField();
			break;
		}
		case 32:
		{
			match(32);
			field=new ReturnClause.LinesRemovedField();
			break;
		}
		case 33:
		{
			match(33);
			field=new ReturnClause.TagsField();
			break;
		}
		case 34:
		{
			match(34);
			field=new ReturnClause.ReviewsField();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		 }
		{
		switch ( LA(1)) {
		case 35:
		{
			match(35);
			name=word();
			field.setColumnName(name);
			break;
		}
		case 19:
		case Token.EOF_TYPE:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		 }
		}
		return field;
	}
	
	/**
	 * The and-level: clauses joined by a comma or the and keyword, which are treated the same.
	 * Because clauses() loops on or around this rule, and binds tighter than or.
	 */
	public final Clause  clauses2() throws RecognitionException, TokenStreamException {
		Clause ret ;
		
		Clause c=null;
		AndClause r=null;
		ret=r=new AndClause();
		
		
		c=clause();
		r.addClause(c);
		{
		_loop357:
		do {
			if ((LA(1)==19||LA(1)==37)) {
				{
				switch ( LA(1)) {
				case 19:
				{
					match(19);
					break;
				}
				case 37:
				{
					match(37);
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				 }
				}
				c=clause();
				r.addClause(c);
			}
			else {
				break _loop357;
			}
			
		} while (true);
		}
		return ret;
	}
	
	/**
	 * Chooses one clause by its first token. Keywords that start several rules, such as is,
	 * before, between and in, fall to the default branch, where the second token decides; a pair
	 * that fits none raises NoViableAltException.
	 */
	public final Clause  clause() throws RecognitionException, TokenStreamException {
		Clause c ;
		
		
		switch ( LA(1)) {
		case 20:
		{
			c=pathClause();
			break;
		}
		case 12:
		{
			c=dateClause();
			break;
		}
		case 40:
		{
			c=notClause();
			break;
		}
		case 22:
		{
			c=authorClause();
			break;
		}
		case 23:
		{
			c=commentClause();
			break;
		}
		case 24:
		{
			c=csidClause();
			break;
		}
		case 54:
		{
			c=contentClause();
			break;
		}
		case 38:
		{
			{
			match(38);
			// A parenthesised group recurses into clauses(), so the group becomes a nested
			// OrClause inside the current AndClause.
			c=clauses();
			match(39);
			}
			break;
		}
		case 55:
		{
			c=p4JobIdClause();
			break;
		}
		case 56:
		case 57:
		case 58:
		case 59:
		{
			c=onBranchClause();
			break;
		}
		case 61:
		{
			c=taggedClause();
			break;
		}
		case 69:
		{
			c=reviewedClause();
			break;
		}
		default:
			// between, after or before followed by tags or tag selects a tag range; this test runs
			// first, so before tag never reaches reviewClause.
			if ((LA(1)==62||LA(1)==63||LA(1)==65) && (LA(2)==33||LA(2)==64)) {
				c=taggedRangeClause();
			}
			else if ((LA(1)==66) && (LA(2)==67)) {
				c=headClause();
			}
			else if ((LA(1)==66) && (LA(2)==58||LA(2)==68)) {
				c=deadClause();
			}
			else if ((LA(1)==66) && (LA(2)==57)) {
				c=addedClause();
			}
			else if ((LA(1)==42||LA(1)==65) && (LA(2)==36||LA(2)==70||LA(2)==71)) {
				c=reviewClause();
			}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return c;
	}
	
	/**
	 * not applies to exactly one following clause, so not a, b negates only a; negating a group
	 * needs parentheses.
	 */
	public final Clause  notClause() throws RecognitionException, TokenStreamException {
		Clause sub=null ;
		
		
		match(40);
		sub=clause();
		Clause c=new NotClause(sub);
		return c;
	}
	
	/**
	 * Reads path, an optional not, like and a word; invert records whether not was present.
	 */
	public final Clause  pathClause() throws RecognitionException, TokenStreamException {
		Clause c ;
		
		String w=null; boolean invert = false;
		
		match(20);
		{
		switch ( LA(1)) {
		case 40:
		{
			match(40);
			invert = true;
			break;
		}
		case 41:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		 }
		}
		match(41);
		w=word();
		c=new PathClause(w, invert);
		return c;
	}
	
	/**
	 * Two forms follow date: in with a bracketed pair of dates gives a DateRangeClause, and one
	 * comparison operator with one date gives a DateClause. In the range form a parenthesis makes
	 * that end exclusive and a square bracket makes it inclusive, so date in [d1, d2) sets min
	 * inclusive and max exclusive.
	 */
	public final Clause  dateClause() throws RecognitionException, TokenStreamException {
		Clause c ;
		
		long d1=0,d2=0; int op=1;
		DateRangeClause drc=null; DateClause dc=null;
		
		match(12);
		{
		switch ( LA(1)) {
		case 42:
		{
			match(42);
			c=drc=new DateRangeClause();
			{
			switch ( LA(1)) {
			case 38:
			{
				match(38);
				drc.setMinInclusive(false);
				break;
			}
			case 43:
			{
				match(43);
				drc.setMinInclusive(true);
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			 }
			}
			// The range needs exactly two dates separated by a comma; each must be a DATE token.
			d1=dateExpression();
			drc.setMin(d1);
			match(19);
			d2=dateExpression();
			drc.setMax(d2);
			{
			switch ( LA(1)) {
			case 39:
			{
				match(39);
				drc.setMaxInclusive(false);
				break;
			}
			case 44:
			{
				match(44);
				drc.setMaxInclusive(true);
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			 }
			}
			break;
		}
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		{
			{
			switch ( LA(1)) {
			case 45:
			{
				match(45);
				// Operator codes: LT gives 3, LTE 4, GT 5, GTE 6, NEQ 2, and EQ or EQEQ both give
				// 1.
				op=3;
				break;
			}
			case 46:
			{
				match(46);
				op=4;
				break;
			}
			case 47:
			{
				match(47);
				op=5;
				break;
			}
			case 48:
			{
				match(48);
				op=6;
				break;
			}
			case 49:
			{
				match(49);
				op=2;
				break;
			}
			case 50:
			case 51:
			{
				{
				switch ( LA(1)) {
				case 50:
				{
					match(50);
					break;
				}
				case 51:
				{
					match(51);
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				 }
				}
				op=1;
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			 }
			}
			d1=dateExpression();
			c=dc=new DateClause(d1,op);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		 }
		}
		return c;
	}
	
	/**
	 * Accepts author in (w1, w2, ...) or author = w. Both forms produce a list so that
	 * AuthorsClause receives one shape; author = x gives a list holding only x.
	 */
	public final Clause  authorClause() throws RecognitionException, TokenStreamException {
		Clause c ;
		
		String s=null; List l=null;
		
		match(22);
		{
		switch ( LA(1)) {
		case 42:
		{
			match(42);
			match(38);
			l=wordList();
			match(39);
			break;
		}
		case 50:
		{
			match(50);
			s=word();
			l=new ArrayList(1); l.add(s);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		 }
		}
		c=new AuthorsClause(l);
		return c;
	}
	
	/**
	 * = takes only a quoted string and builds an exact-match clause, matches takes any word, and
	 * REMATCH takes a quoted string compiled as a regular expression.
	 */
	public final Clause  commentClause() throws RecognitionException, TokenStreamException {
		Clause c ;
		
		String s=null;
		
		match(23);
		{
		switch ( LA(1)) {
		case 50:
		{
			match(50);
			s=string();
			c=new CommentExactMatchClause(s);
			break;
		}
		case 52:
		{
			match(52);
			s=word();
			c=new CommentClause(s);
			break;
		}
		case 53:
		{
			match(53);
			s=string();
			// A bad pattern is rethrown as a RecognitionException, so callers handle it like any
			// other parse error.
			try {
			                        c=new CommentRegexClause(Pattern.compile(s));
			} catch (PatternSyntaxException e) {
			                        throw new RecognitionException(e.getMessage());
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		 }
		}
		return c;
	}
	
	/**
	 * Only the form content matches word is accepted.
	 */
	public final Clause  contentClause() throws RecognitionException, TokenStreamException {
		Clause c ;
		
		String s=null;
		
		match(54);
		match(52);
		s=word();
		c=new ContentClause(s);
		return c;
	}
	
	/**
	 * Only the form csid = word is accepted; the word becomes an exact-match clause.
	 */
	public final Clause  csidClause() throws RecognitionException, TokenStreamException {
		Clause c ;
		
		String s=null;
		
		match(24);
		match(50);
		s=word();
		c=new CsidExactMatchClause(s);
		return c;
	}
	
	/**
	 * An optional modified, added or deleted keyword comes before on branch word; at most one flag
	 * is set, and with no keyword all three stay false.
	 */
	public final Clause  onBranchClause() throws RecognitionException, TokenStreamException {
		Clause c ;
		
		boolean modified=false,added=false,deleted=false; String b=null;
		
		{
		switch ( LA(1)) {
		case 56:
		{
			match(56);
			modified=true;
			break;
		}
		case 57:
		{
			match(57);
			added=true;
			break;
		}
		case 58:
		{
			match(58);
			deleted=true;
			break;
		}
		case 59:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		 }
		}
		match(59);
		match(60);
		b=word();
		
		        c=new OnBranchClause(b, modified, added, deleted);
		
		return c;
	}
	
	/**
	 * Reads tagged, an optional comparison operator and then a word. Without an operator op stays
	 * 1, the same code as EQ, so tagged v1 and tagged = v1 build the same clause.
	 */
	public final Clause  taggedClause() throws RecognitionException, TokenStreamException {
		Clause c ;
		
		String b=null; int op=1;
		
		match(61);
		{
		// The outer switch only checks that an operator or a word comes next; the inner switch
		// does the work.
		switch ( LA(1)) {
		case 76:
		case 75:
		case 77:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		{
			{
			switch ( LA(1)) {
			case 45:
			{
				match(45);
				op=3;
				break;
			}
			case 46:
			{
				match(46);
				op=4;
				break;
			}
			case 47:
			{
				match(47);
				op=5;
				break;
			}
			case 48:
			{
				match(48);
				op=6;
				break;
			}
			case 49:
			{
				match(49);
				op=2;
				break;
			}
			case 50:
			case 51:
			{
				{
				switch ( LA(1)) {
				case 50:
				{
					match(50);
					break;
				}
				case 51:
				{
					match(51);
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				 }
				}
				op=1;
				break;
			}
			case 76:
			case 75:
			case 77:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			 }
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		 }
		}
		b=word();
		c=new TaggedClause(b,op);
		return c;
	}
	
	/**
	 * between tags with brackets gives both ends, with inclusiveness taken from the bracket shape
	 * as in dateClause. after tag w sets only the start and before tag w only the end, each
	 * exclusive; an end that is not set keeps whatever value the new TaggedRangeClause starts
	 * with.
	 */
	public final Clause  taggedRangeClause() throws RecognitionException, TokenStreamException {
		Clause c ;
		
		String t=null;
		TaggedRangeClause tc=new TaggedRangeClause();
		c=tc;
		
		
		switch ( LA(1)) {
		case 62:
		{
			{
			match(62);
			match(33);
			{
			switch ( LA(1)) {
			case 38:
			{
				match(38);
				tc.setStartInclusive(false);
				break;
			}
			case 43:
			{
				match(43);
				tc.setStartInclusive(true);
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			 }
			}
			t=word();
			tc.setStartTag(t);
			match(19);
			t=word();
			tc.setEndTag(t);
			{
			switch ( LA(1)) {
			case 39:
			{
				match(39);
				tc.setEndInclusive(false);
				break;
			}
			case 44:
			{
				match(44);
				tc.setEndInclusive(true);
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			 }
			}
			}
			break;
		}
		case 63:
		{
			{
			match(63);
			match(64);
			t=word();
			tc.setStartTag(t);
			tc.setStartInclusive(false);
			}
			break;
		}
		case 65:
		{
			{
			match(65);
			match(64);
			t=word();
			tc.setEndTag(t);
			tc.setEndInclusive(false);
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		 }
		return c;
	}
	
	/**
	 * Reads is head, optionally followed by on and a branch word; without it br stays null. The
	 * other accepted tokens are those that can follow a clause.
	 */
	public final Clause  headClause() throws RecognitionException, TokenStreamException {
		Clause c ;
		
		String br=null;
		
		match(66);
		match(67);
		{
		switch ( LA(1)) {
		case 59:
		{
			match(59);
			br=word();
			break;
		}
		case 39:
		case 18:
		case 10:
		case 15:
		case 19:
		case 37:
		case 36:
		case Token.EOF_TYPE:
		{
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		 }
		}
		c=new HeadClause(br);
		return c;
	}
	
	/**
	 * is deleted and is dead produce the same deleted-state clause.
	 */
	public final Clause  deadClause() throws RecognitionException, TokenStreamException {
		Clause c ;
		
		
		
		{
		match(66);
		{
		switch ( LA(1)) {
		case 58:
		{
			match(58);
			break;
		}
		case 68:
		{
			match(68);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		 }
		}
		}
		c=StateClause.isDeleted();
		return c;
	}
	
	/**
	 * is added produces the added-state clause.
	 */
	public final Clause  addedClause() throws RecognitionException, TokenStreamException {
		Clause c ;
		
		
		
		match(66);
		match(57);
		c=StateClause.isAdded();
		return c;
	}
	
	/**
	 * = word gives an exact job-id match and REMATCH word a regular expression; unlike
	 * commentClause, the pattern here may be any word, not only a quoted string.
	 */
	public final Clause  p4JobIdClause() throws RecognitionException, TokenStreamException {
		Clause c ;
		
		String jobId = null;
		
		match(55);
		{
		switch ( LA(1)) {
		case 50:
		{
			match(50);
			jobId=word();
			c=new P4FixesClause(jobId);
			break;
		}
		case 53:
		{
			match(53);
			jobId=word();
			// As with the comment regex, a bad job-id pattern becomes a
			// RecognitionException, so callers see it as an ordinary parse error.
			try {
			c=new P4FixesRegexClause(Pattern.compile(jobId));
			} catch (PatternSyntaxException e) {
			throw new RecognitionException(e.getMessage());
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		 }
		}
		return c;
	}
	
	/**
	 * Reads in, before or in or before, then either review and a word, or any, an optional list of
	 * states, and review. For in or before both flags are set. With review and a word the permaid
	 * is stored and metaStates stays null; with any, the permaid stays null.
	 */
	public final Clause  reviewClause() throws RecognitionException, TokenStreamException {
		Clause c ;
		
		boolean in=false, before=false;
		String permaid=null;
		EnumSet<StateManager.MetaState> metaStates=null;
		
		
		{
		switch ( LA(1)) {
		case 42:
		{
			match(42);
			in=true;
			{
			switch ( LA(1)) {
			case 36:
			{
				match(36);
				match(65);
				before=true;
				break;
			}
			case 70:
			case 71:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			 }
			}
			break;
		}
		case 65:
		{
			match(65);
			before=true;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		 }
		}
		{
		switch ( LA(1)) {
		case 70:
		{
			match(70);
			permaid=word();
			break;
		}
		case 71:
		{
			// Set before the list check so that any review with no listed states covers every
			// state; a list replaces this set.
			metaStates = EnumSet.allOf(StateManager.MetaState.class);
			match(71);
			{
			switch ( LA(1)) {
			case 70:
			{
				break;
			}
			case 72:
			case 73:
			case 74:
			{
				metaStates=metaStateList();
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			 }
			}
			match(70);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		 }
		}
		
		c=new ReviewClause(in, before, permaid, metaStates);
		return c;
	}
	
	/**
	 * reviewed is read as in or before any closed review: both flags true, no permaid, and only
	 * the CLOSED state.
	 */
	public final Clause  reviewedClause() throws RecognitionException, TokenStreamException {
		Clause c ;
		
		EnumSet<StateManager.MetaState> metaStates = EnumSet.of(StateManager.MetaState.CLOSED);
		
		c=new ReviewClause(true, true, null, metaStates);
		match(69);
		return c;
	}
	
	/**
	 * Needs a DATE token and returns the long the lexer stored on it; the token must be a
	 * QueryLangLexer.DateToken for the cast to succeed.
	 */
	protected final long  dateExpression() throws RecognitionException, TokenStreamException {
		long ts;
		
		Token  d = null;
		d = LT(1);
		match(75);
		ts=((QueryLangLexer.DateToken)d).date;
		return ts;
	}
	
	/**
	 * Reads one or more comma-separated words into a list, keeping their order and any repeats.
	 */
	protected final List  wordList() throws RecognitionException, TokenStreamException {
		List l ;
		
		String s=null;
		l=new ArrayList();
		
		
		s=word();
		l.add(s);
		{
		_loop439:
		do {
			if ((LA(1)==19)) {
				match(19);
				s=word();
				l.add(s);
			}
			else {
				break _loop439;
			}
			
		} while (true);
		}
		return l;
	}
	
	/**
	 * Returns the value field of the literal token, not its raw text.
	 */
	protected final String  string() throws RecognitionException, TokenStreamException {
		String w;
		
		Token  str = null;
		str = LT(1);
		match(77);
		w=((QueryLangLexer.StringLiteralToken)str).value;
		return w;
	}
	
	/**
	 * Collects one or more comma-separated states into an EnumSet, so repeats collapse: closed,
	 * draft, closed gives a set holding CLOSED and DRAFT.
	 */
	protected final EnumSet<StateManager.MetaState>  metaStateList() throws RecognitionException, TokenStreamException {
		EnumSet<StateManager.MetaState> states ;
		
		StateManager.MetaState state;
		states = EnumSet.noneOf(StateManager.MetaState.class);
		
		
		state=metaState();
		states.add(state);
		{
		_loop419:
		do {
			if ((LA(1)==19)) {
				match(19);
				state=metaState();
				states.add(state);
			}
			else {
				break _loop419;
			}
			
		} while (true);
		}
		return states;
	}
	
	/**
	 * Maps draft, open and closed to their MetaState values.
	 */
	protected final StateManager.MetaState  metaState() throws RecognitionException, TokenStreamException {
		StateManager.MetaState state;
		
		switch ( LA(1)) {
		case 72:
		{
			match(72);
			state=StateManager.MetaState.DRAFT;
			break;
		}
		case 73:
		{
			match(73);
			state=StateManager.MetaState.OPEN;
			break;
		}
		case 74:
		{
			match(74);
			state=StateManager.MetaState.CLOSED;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		 }
		return state;
	}
	
	
	/**
	 * Indexed by token type, so the number passed to match() is a position in this table: entry 4
	 * is the select keyword that query() matches first. No rule here matches the entries from WS
	 * onward.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"\"select\"",
		"\"revisions\"",
		"\"from\"",
		"\"dir\"",
		"\"directory\"",
		"\"where\"",
		"\"order\"",
		"\"by\"",
		"\"date\"",
		"\"asc\"",
		"\"desc\"",
		"\"group\"",
		"\"file\"",
		"\"changeset\"",
		"\"return\"",
		"COMMA",
		"\"path\"",
		"\"revision\"",
		"\"author\"",
		"\"comment\"",
		"\"csid\"",
		"\"isBinary\"",
		"\"isDeleted\"",
		"\"isAdded\"",
		"\"isMoved\"",
		"\"isCopied\"",
		"\"totalLines\"",
		"\"linesAdded\"",
		"\"linesRemoved\"",
		"\"tags\"",
		"\"reviews\"",
		"\"as\"",
		"\"or\"",
		"\"and\"",
		"LPAREN",
		"RPAREN",
		"\"not\"",
		"\"like\"",
		"\"in\"",
		"LBRACK",
		"RBRACK",
		"LT",
		"LTE",
		"GT",
		"GTE",
		"NEQ",
		"EQ",
		"EQEQ",
		"\"matches\"",
		"REMATCH",
		"\"content\"",
		"\"p4:jobid\"",
		"\"modified\"",
		"\"added\"",
		"\"deleted\"",
		"\"on\"",
		"\"branch\"",
		"\"tagged\"",
		"\"between\"",
		"\"after\"",
		"\"tag\"",
		"\"before\"",
		"\"is\"",
		"\"head\"",
		"\"dead\"",
		"\"reviewed\"",
		"\"review\"",
		"\"any\"",
		"\"draft\"",
		"\"open\"",
		"\"closed\"",
		"DATE",
		"WORD",
		"STRING_LITERAL",
		"WS",
		"STRING_PART",
		"HEX_DIGITS_4",
		"HEX_DIGIT",
		"THING",
		"DIGIT",
		"DIGITS",
		"DIGIT2_",
		"DIGIT2",
		"DIGIT4",
		"DATE_SEP",
		"TIME_SEP",
		"DATETIME",
		"DATECONSTANT",
		"DURATION"
	};
	
	}
