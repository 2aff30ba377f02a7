/*
 * Integer codes that identify each kind of token in the search query language, kept in one
 * interface so lexer, parser and clause code can compare token types by number. Constants named
 * LITERAL_ followed by a word stand for that keyword, and symbol names such as LPAREN, LT or EQEQ
 * stand for punctuation and operators. The entries from DATE onward name lexical forms such as
 * words, quoted strings, dates and durations.
 */
package com.evbevex.fisheye.cvsrep.search.query;

public interface QueryLangParserTokenTypes {
    /**
     * EOF marks the end of the token stream; every value here must stay in step with the lexer and
     * parser that emit and match these codes.
     */
    int EOF = 1;
    int NULL_TREE_LOOKAHEAD = 3;
    int LITERAL_select = 4;
    int LITERAL_revisions = 5;
    int LITERAL_from = 6;
    int LITERAL_dir = 7;
    int LITERAL_directory = 8;
    int LITERAL_where = 9;
    int LITERAL_order = 10;
    int LITERAL_by = 11;
    int LITERAL_date = 12;
    int LITERAL_asc = 13;
    int LITERAL_desc = 14;
    int LITERAL_group = 15;
    int LITERAL_file = 16;
    int LITERAL_changeset = 17;
    int LITERAL_return = 18;
    int COMMA = 19;
    int LITERAL_path = 20;
    int LITERAL_revision = 21;
    int LITERAL_author = 22;
    int LITERAL_comment = 23;
    int LITERAL_csid = 24;
    int LITERAL_isBinary = 25;
    int LITERAL_isDeleted = 26;
    int LITERAL_isAdded = 27;
    int LITERAL_isMoved = 28;
    int LITERAL_isCopied = 29;
    int LITERAL_totalLines = 30;
    int LITERAL_linesAdded = 31;
    int LITERAL_linesRemoved = 32;
    int LITERAL_tags = 33;
    int LITERAL_reviews = 34;
    int LITERAL_as = 35;
    int LITERAL_or = 36;
    int LITERAL_and = 37;
    int LPAREN = 38;
    int RPAREN = 39;
    int LITERAL_not = 40;
    int LITERAL_like = 41;
    int LITERAL_in = 42;
    int LBRACK = 43;
    int RBRACK = 44;
    int LT = 45;
    int LTE = 46;
    int GT = 47;
    int GTE = 48;
    int NEQ = 49;
    int EQ = 50;
    int EQEQ = 51;
    int LITERAL_matches = 52;
    int REMATCH = 53;
    int LITERAL_content = 54;
    int LITERAL_modified = 56;
    int LITERAL_added = 57;
    int LITERAL_deleted = 58;
    int LITERAL_on = 59;
    int LITERAL_branch = 60;
    int LITERAL_tagged = 61;
    int LITERAL_between = 62;
    int LITERAL_after = 63;
    int LITERAL_tag = 64;
    int LITERAL_before = 65;
    int LITERAL_is = 66;
    int LITERAL_head = 67;
    int LITERAL_dead = 68;
    int LITERAL_reviewed = 69;
    int LITERAL_review = 70;
    int LITERAL_any = 71;
    int LITERAL_draft = 72;
    int LITERAL_open = 73;
    int LITERAL_closed = 74;
    /**
     * Entries from here on are not keywords but classes of tokens recognised by their character
     * shape, such as dates, bare words and quoted strings.
     */
    int DATE = 75;
    int WORD = 76;
    int STRING_LITERAL = 77;
    int WS = 78;
    int STRING_PART = 79;
    int HEX_DIGITS_4 = 80;
    int HEX_DIGIT = 81;
    int THING = 82;
    int DIGIT = 83;
    int DIGITS = 84;
    int DIGIT2_ = 85;
    int DIGIT2 = 86;
    int DIGIT4 = 87;
    int DATE_SEP = 88;
    int TIME_SEP = 89;
    int DATETIME = 90;
    int DATECONSTANT = 91;
    int DURATION = 92;
}
