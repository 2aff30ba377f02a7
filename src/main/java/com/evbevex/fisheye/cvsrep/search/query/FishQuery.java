/*
 * Holds a parsed revision query: a where clause tree, optional starting directory, grouping,
 * ordering, return clause and a result-size hint, set through plain setters with defaults of no
 * grouping, no ordering and ascending direction. parse builds one from query text with the
 * generated lexer and parser, collecting failures as messages. makeQueryString turns the
 * selection, path, filter, grouping and return parts back into query text by having each clause
 * append itself.
 */
package com.evbevex.fisheye.cvsrep.search.query;

import antlr.RecognitionException;
import antlr.TokenStreamException;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.Path;

import gnu.trove.TIntObjectHashMap;

import java.io.StringReader;
import java.util.List;

public class FishQuery {

    /**
     * With Integer.MAX_VALUE as the default, no smaller in-memory limit is hinted unless
     * setHintInMemoryResultLimit is called.
     */
    public static final int DEFAULT_INMEMORY_RESULT_LIMIT = Integer.MAX_VALUE;

    public static final int GB_NONE = 1;
    public static final int GB_FILE = 2;
    public static final int GB_DIR = 3;
    public static final int GB_CHANGESET = 4;

    public enum ORDER_BY_DIR {
        ASCENDING,
        DESCENDING
    }

    public enum ORDER_BY_TYPE {
        NONE, DATE
    }

    /**
     * Maps group-by codes to their query keywords for makeQueryString; GB_NONE has no entry
     * because no group by text is written for it.
     */
    public static final TIntObjectHashMap GB_NAMES = new TIntObjectHashMap();

    static {
        GB_NAMES.put(GB_FILE, "file");
        GB_NAMES.put(GB_DIR, "dir");
        GB_NAMES.put(GB_CHANGESET, "changeset");
    }

    private Clause mWhereClause;
    private ReturnClause returnClause;
    private int mGroupByType = GB_NONE;
    private ORDER_BY_TYPE orderByType = ORDER_BY_TYPE.NONE;
    private Path mFromPath = null;

    private ORDER_BY_DIR orderByDirection = ORDER_BY_DIR.ASCENDING;

    private int inMemoryResultLimit = DEFAULT_INMEMORY_RESULT_LIMIT;


    public void setHintInMemoryResultLimit(int i) {
        inMemoryResultLimit = i;
    }

    public int getHintInMemoryResultLimit() {
        return inMemoryResultLimit;
    }

    public Clause getWhereClause() {
        return mWhereClause;
    }

    public void setWhereClause(Clause whereClause) {
        mWhereClause = whereClause;
    }

    public void setGroupBy(int gb) {
        mGroupByType = gb;
    }

    public int getGroupByType() {
        return mGroupByType;
    }

    public ORDER_BY_TYPE getOrderByType() {
        return orderByType;
    }

    public void setOrderBy(ORDER_BY_TYPE orderByType) {
        this.orderByType = orderByType;
    }

    public void setFromPath(Path fromPath) {
        mFromPath = fromPath;

    }

    public Path getFromPath() {
        return mFromPath;
    }

    public ReturnClause getReturnClause() {
        return returnClause;
    }

    public void setReturnClause(ReturnClause returnClause) {
        this.returnClause = returnClause;
    }

    public ORDER_BY_DIR getOrderByDirection() {
        return orderByDirection;
    }

    public void setOrderByDirection(ORDER_BY_DIR orderByDirection) {
        this.orderByDirection = orderByDirection;
    }

    /**
     * Returns the parsed query, or null after adding one message to errors when lexing or parsing
     * fails, so errors must be a mutable list and callers must check for null.
     */
    public static FishQuery parse(String str, List<String> errors) {
        final QueryLangLexer lex = new QueryLangLexer(new StringReader(str));
        // The configured timezone is set on the lexer before the parser pulls any tokens from it.
        lex.timezone = AppConfig.getsConfig().getTimezone();
        QueryLangParser parser = new QueryLangParser(lex);
        try {
            return parser.query();
        } catch (RecognitionException e) {
            errors.add("error parsing query: " + e.getMessage());
        } catch (TokenStreamException e) {
            errors.add("error parsing query: " + e.getMessage());
        }
        return null;
    }

    /**
     * Builds text in fixed order: select revisions, from dir, where, group by, return; e.g. path
     * a/b with GB_DIR and nothing else gives select revisions from dir /a/b group by dir. Order
     * settings and the limit hint are not written.
     */
    public String makeQueryString() {
        final StringBuffer buf = new StringBuffer();
        buf.append("select revisions");
        if (mFromPath != null) {
            buf.append(" from dir /").append(mFromPath);
        }
        if (mWhereClause != null) {
            buf.append(" where ");
            mWhereClause.toString(buf);
        }
        if (mGroupByType != GB_NONE) {
            buf.append(" group by ").append(GB_NAMES.get(mGroupByType));
        }
        if (returnClause != null) {
            buf.append(" return ");
            returnClause.toString(buf);
        }
        return buf.toString();
    }

}
