/*
 * Recursive-descent parser over an ANTLR 2 token stream with two tokens of lookahead, turning
 * syntax-definition text into a SyntaxDefinition tree. syntaxdef reads the top-level block and
 * hands its members to context and matchrule. context and contextBody recurse for nested contexts,
 * and matchrule pairs a string or regexp matcher with the action read by matchbody, which can
 * itself define anonymous contexts and region generators. Contexts are registered with their
 * parent as soon as they are named, while references between them are resolved only after the
 * whole top-level block has been read.
 */
package com.evbevex.fisheye.syntax;

import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;

public class SyntaxDefParser extends LLkParser       implements SyntaxDefParserTokenTypes
 {

    /**
     * Per parser instance, so generated context names are unique within one parser.
     */
    private int gensymCounter = 0;

    /**
     * Yields "__gensym_0", "__gensym_1" and so on.
     */
    private String gensym() {
        return "__gensym_" + gensymCounter++;
    }
/**
 * k is the lookahead depth; the public constructors fix it at 2.
 */
protected SyntaxDefParser(TokenBuffer tokenBuf, int k) {
      super(tokenBuf,k);
      tokenNames = _tokenNames;
}

public SyntaxDefParser(TokenBuffer tokenBuf) {
      this(tokenBuf,2);
}

protected SyntaxDefParser(TokenStream lexer, int k) {
      super(lexer,k);
      tokenNames = _tokenNames;
}

public SyntaxDefParser(TokenStream lexer) {
      this(lexer,2);
}

public SyntaxDefParser(ParserSharedInputState state) {
      super(state,2);
      tokenNames = _tokenNames;
}

	/**
	 * Grammar: "syntaxdef" IDENT "{" (context | matchrule)* "}". The loop ends at the first token
	 * that starts neither a context nor a rule, and that token must be the closing brace or
	 * match(RCURLY) throws.
	 */
	public final SyntaxDefinition  syntaxdef() throws RecognitionException, TokenStreamException {
		SyntaxDefinition sd;
		
		
			String id;
		
		
		match(LITERAL_syntaxdef);
		id=identifier();
		match(LCURLY);
		
				sd = new SyntaxDefinition(id);
			
		{
		_loop16:
		do {
			switch ( LA(1)) {
			case LITERAL_context:
			{
				context(sd);
				break;
			}
			case STRING_LITERAL:
			case REGEXP:
			{
				matchrule(sd);
				break;
			}
			default:
			{
				break _loop16;
			}
			}
		} while (true);
		}
		match(RCURLY);
		
						// References are resolved only after all contexts exist, so a rule can
						// name a context defined later in the text.
						sd.resolveRefs();
					
		return sd;
	}
	
	protected final String  identifier() throws RecognitionException, TokenStreamException {
		String id;
		
		Token  i = null;
		
			i = LT(1);
		 
		
		match(IDENT);
		
					id = i.getText();
				
		return id;
	}
	
	/**
	 * Grammar: (STRING_LITERAL | REGEXP) ":" matchbody. The action is attached before the rule is
	 * added to cd.
	 */
	public final void matchrule(
		ContextDefinition cd
	) throws RecognitionException, TokenStreamException {
		
			MatchRule m=null;
			MatchAction ma=null;
		
		
		switch ( LA(1)) {
		case STRING_LITERAL:
		{
			m=stringmatcher(cd);
			break;
		}
		case REGEXP:
		{
			m=regexpmatcher(cd);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		match(COLON);
		ma=matchbody(cd);
		
					m.setAction(ma);
					cd.addMatchRule(m);
			
	}
	
	/**
	 * Grammar: "context" IDENT "{" contextBody "}". The new context is registered in parent before
	 * its body is parsed.
	 */
	public final void context(
		ContextDefinition parent
	) throws RecognitionException, TokenStreamException {
		
			String id;
			ContextDefinition cd;
		
		
		match(LITERAL_context);
		id=identifier();
		match(LCURLY);
		
					cd = new ContextDefinition(id);
					parent.addContextDef(id, cd);
			
		contextBody(cd);
		match(RCURLY);
	}
	
	/**
	 * Uses the same member loop as syntaxdef but without braces, which the callers match.
	 */
	public final void contextBody(
		ContextDefinition cd
	) throws RecognitionException, TokenStreamException {
		
		
		{
		_loop6:
		do {
			switch ( LA(1)) {
			case LITERAL_context:
			{
				context(cd);
				break;
			}
			case STRING_LITERAL:
			case REGEXP:
			{
				matchrule(cd);
				break;
			}
			default:
			{
				break _loop6;
			}
			}
		} while (true);
		}
	}
	
	public final MatchRule  stringmatcher(
		ContextDefinition cd
	) throws RecognitionException, TokenStreamException {
		MatchRule m;
		
		Token  s = null;
		
			s = LT(1);
		 
		
		match(STRING_LITERAL);
		// The constructor's IllegalArgumentException is rethrown with the literal token's
		// "line:column: " prefix, so a bad matcher is reported at its place in the definition.
		try {
		
					m = new StringMatchRule(s.getText());
				
		}
		catch (IllegalArgumentException e){
		throw new RuntimeException(s.getLine() + ":" + s.getColumn() + ": " + e.getMessage());
		}
		return m;
	}
	
	public final MatchRule  regexpmatcher(
		ContextDefinition cd
	) throws RecognitionException, TokenStreamException {
		MatchRule m;
		
		Token  r = null;
		
			r = LT(1);
		 
		match(REGEXP);
		try {
		
			// The cast relies on the lexer producing a RegexpToken for each REGEXP token; its
			// options travel with the pattern text into the rule.
			RegexpToken rt = (RegexpToken) r;
			m = new RegexpMatchRule(rt.getText(), rt.getOptions());
			
		}
		catch (IllegalArgumentException e){
		throw new RuntimeException(r.getLine() + ":" + r.getColumn() + ": " + e.getMessage());
		}
		return m;
	}
	
	/**
	 * The unbraced ";" gives NOOP_ACTION and "exit ;" gives EXIT_CONTEXT_ACTION. "{ ... }" holds
	 * either one of those same two forms or a list of context references followed by region
	 * declarations, and "{}" yields a new empty MatchAction.
	 */
	public final MatchAction  matchbody(
		ContextDefinition cd
	) throws RecognitionException, TokenStreamException {
		MatchAction ma;
		
		Token  s = null;
		Token  c = null;
		
			String subRef = null;
		
		
		switch ( LA(1)) {
		case LCURLY:
		{
			{
			match(LCURLY);
			{
			switch ( LA(1)) {
			case RCURLY:
			case LITERAL_context:
			case LITERAL_region:
			case IDENT:
			{
				{
				ma = new MatchAction();
				{
				_loop23:
				do {
					// A reference is either an inline "context [( ${ref} )] { body }" or a named
					// "IDENT [( ${ref} )] ;". All references must come before any region
					// declaration, because this loop ends at the first other token.
					if ((LA(1)==LITERAL_context||LA(1)==IDENT)) {
						
									ContextReference ctxRef;
									String ref;
									Token   t;
								
						{
						switch ( LA(1)) {
						case LITERAL_context:
						{
							c = LT(1);
							match(LITERAL_context);
							{
							switch ( LA(1)) {
							case LPAREN:
							{
								{
								match(LPAREN);
								subRef=submatchref();
								match(RPAREN);
								}
								break;
							}
							case LCURLY:
							{
								break;
							}
							default:
							{
								throw new NoViableAltException(LT(1), getFilename());
							}
							}
							}
							// anonymous inline context gets a generated name
							ref = gensym();
							// The inline context is registered in the enclosing cd under the
							// generated name, and the reference points to it by that name; its
							// position is taken from the "context" keyword.
							ContextDefinition anon = new ContextDefinition(ref);
							cd.addContextDef(ref,  anon);
							match(LCURLY);
							contextBody(anon);
							match(RCURLY);
							t = c; 
							break;
						}
						case IDENT:
						{
							ref=identifier();
							{
							switch ( LA(1)) {
							case SEMI:
							{
								break;
							}
							case LPAREN:
							{
								{
								match(LPAREN);
								subRef=submatchref();
								match(RPAREN);
								}
								break;
							}
							default:
							{
								throw new NoViableAltException(LT(1), getFilename());
							}
							}
							}
							// For a named reference, the position recorded is that of the closing
							// semicolon.
							s = LT(1);
							match(SEMI);
							t = s;
							break;
						}
						default:
						{
							throw new NoViableAltException(LT(1), getFilename());
						}
						}
						}
						
									// subRef is cleared after use so that the optional submatch of
									// one reference does not carry over to the next.
									ctxRef = new ContextReference(ref, t.getLine(), t.getColumn());
									if (subRef != null) {
										ctxRef.setSubmatchRef(subRef);
										subRef = null;
									}
									ma.addContextRef(ctxRef);
								
					}
					else {
						break _loop23;
					}
					
				} while (true);
				}
				{
				_loop25:
				do {
					if ((LA(1)==LITERAL_region)) {
						
									RegionGenerator reg=null; 
								
						reg=regiondecl();
						
									ma.addRegionGenerator(reg);
								
					}
					else {
						break _loop25;
					}
					
				} while (true);
				}
				}
				break;
			}
			case LITERAL_exit:
			case SEMI:
			{
				{
				// Inside braces, "; " and "exit ;" mean the same as the unbraced forms below.
				ma = MatchAction.NOOP_ACTION;
				switch ( LA(1)) {
				case LITERAL_exit:
				{
					match(LITERAL_exit);
					
											ma = MatchAction.EXIT_CONTEXT_ACTION;
										
					break;
				}
				case SEMI:
				{
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				match(SEMI);
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			match(RCURLY);
			}
			break;
		}
		case LITERAL_exit:
		case SEMI:
		{
			{
			ma = MatchAction.NOOP_ACTION;
			switch ( LA(1)) {
			case LITERAL_exit:
			{
				match(LITERAL_exit);
				
										ma = MatchAction.EXIT_CONTEXT_ACTION;
									
				break;
			}
			case SEMI:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			match(SEMI);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		return ma;
	}
	
	/**
	 * Grammar: "$" "{" (NUMINT | IDENT) "}", returning the token text of the number or the name.
	 */
	public final String  submatchref() throws RecognitionException, TokenStreamException {
		String ref;
		
		Token  n = null;
		
			String str;
		
		
		match(DOLLAR);
		match(LCURLY);
		{
		switch ( LA(1)) {
		case NUMINT:
		{
			n = LT(1);
			match(NUMINT);
			
									str = n.getText();
								
			break;
		}
		case IDENT:
		{
			str=identifier();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		match(RCURLY);
		
						ref = str;
					
		return ref;
	}
	
	/**
	 * Grammar: "region" [submatchref] "{" (key "=" value ";")* "}". A key is dotted identifiers
	 * joined with ".", and a value is a string literal's text or an identifier. For example, "a.b
	 * = x;" sets property "a.b" to "x".
	 */
	public final RegionGenerator  regiondecl() throws RecognitionException, TokenStreamException {
		RegionGenerator reg;
		
		Token  s = null;
		
			reg = new RegionGenerator();
			String tmp;
		
		
		match(LITERAL_region);
		{
		switch ( LA(1)) {
		case LCURLY:
		{
			break;
		}
		case DOLLAR:
		{
			{
			tmp=submatchref();
			reg.setSubmatchRef(tmp);
			}
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		match(LCURLY);
		{
		_loop45:
		do {
			if ((LA(1)==IDENT)) {
				{
				String key = identifier();
				{
				_loop44:
				do {
					if ((LA(1)==DOT)) {
						match(DOT);
						tmp=identifier();
						key=key+"."+tmp;
					}
					else {
						break _loop44;
					}
					
				} while (true);
				}
				match(ASSIGN);
				{
				switch ( LA(1)) {
				case STRING_LITERAL:
				{
					s = LT(1);
					match(STRING_LITERAL);
					tmp = s.getText();
					break;
				}
				case IDENT:
				{
					tmp=identifier();
					break;
				}
				default:
				{
					throw new NoViableAltException(LT(1), getFilename());
				}
				}
				}
				match(SEMI);
				reg.setProperty(key, tmp);
				}
			}
			else {
				break _loop45;
			}
			
		} while (true);
		}
		match(RCURLY);
		return reg;
	}
	
	
	/**
	 * Display names indexed by token type in the same order as the SyntaxDefParserTokenTypes
	 * constants; for example, index 5 is "LCURLY" for LCURLY = 5. Each constructor installs the
	 * array as tokenNames for error messages.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"\"syntaxdef\"",
		"LCURLY",
		"RCURLY",
		"\"context\"",
		"COLON",
		"STRING_LITERAL",
		"REGEXP",
		"\"exit\"",
		"SEMI",
		"LPAREN",
		"RPAREN",
		"\"region\"",
		"DOT",
		"ASSIGN",
		"DOLLAR",
		"NUMINT",
		"IDENT",
		"LBRACK",
		"RBRACK",
		"COMMA",
		"NEWLINE",
		"WS",
		"SL_COMMENT",
		"ESC"
	};
	
	}
