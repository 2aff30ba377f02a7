/*
 * Sorts a list of items for display by a column chosen through the request, then stores the sorted
 * list in a page attribute for the table that follows. Nested ColumnTag elements register
 * themselves with the enclosing sorter at their end tags, so they must come before the sorter's
 * own end tag, where sorting happens. Each column is compared by evaluating an EL expression
 * against every item. ColumnLink renders header links that set or invert the sort column, using
 * the parent's sort parameter and base URL.
 */
package com.evbevex.fisheye.web.themer;

import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.util.NaturalComparator;
import com.evbevex.fisheye.util.StringCompatator;
import com.evbevex.fisheye.web.UrlHelper;
import com.evbevex.fisheye.web.el.ExtendedELContext;
import com.evbevex.fisheye.web.tags.ExpressionUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.el.ValueExpression;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.SimpleTagSupport;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * This sorts a set of elements.
 *
 * The column to sort on is taken from the request parameter "^" + sortParam (a leading '-' inverts
 * the order), falling back to the default column. The sorted list is stored in the page attribute var.
 */
public class TableSorterTag extends TagSupport {

    public static class ColumnTag extends TagSupport {

        String mExpr;
        String mName;
        boolean mDefaultReverse = false;
        /**
         * setIgnoreCase(false) leaves whatever comparator is already set, so only a true value
         * changes the ordering.
         */
        private Comparator mComparator = NaturalComparator.INSTANCE;

        public void setExpr(String expr) {
            mExpr = expr;
        }

        public void setName(String name) {
            mName = name;
        }

        public void setDefaultReverse(boolean defaultReverse) {
            mDefaultReverse = defaultReverse;
        }

        public void setIgnoreCase(boolean ignoreCase) {
            if (ignoreCase) {
                mComparator = StringCompatator.IGNORE_CASE_INSTANCE;
            }
        }

        Comparator getComparator() {
            return mComparator;
        }

        public int doEndTag() throws JspException {
            TableSorterTag parent = (TableSorterTag) findAncestorWithClass(this, TableSorterTag.class);
            if (parent == null) throw new JspException("no matching TableSorter parent");

            parent.addColumn(this);
            return EVAL_PAGE;
        }

        /**
         * A column named "date" with no expr sorts on "${currentTableCellF00Bar.date}".
         */
        public String getExpressionString() {
            if (mExpr == null) return mName;
            return mExpr;
        }
    }


    /**
     * A link to sort on a column in a table
     */
    public static class ColumnLink extends SimpleTagSupport {
        private String mName;

        public void setName(String name) {
            mName = name;
        }

        public void doTag() throws JspException, IOException {

            TableSorterTag parent = (TableSorterTag) findAncestorWithClass(this, TableSorterTag.class);
            if (parent == null) throw new JspException("no matching TableSorter parent");

            boolean inverted = false;
            String selectedName = parent.getSelectedColumnString();
            // getSelectedColumnString can return null when no default column is set, and then no
            // column is selected.
            if (selectedName != null && selectedName.startsWith("-")) {
                inverted = true;
                selectedName = selectedName.substring(1);
            }
            boolean selected = selectedName != null && selectedName.equals(mName);

            JspWriter out = getJspContext().getOut();
            UrlHelper url = new UrlHelper();
            url.setEncodedUrl(parent.mBaseUrl);

            // On a page sorted by "size", the size link carries "-size", which reverses it. A page
            // sorted by "-size" or by another column links to plain "size".
            boolean asc = selected && ! inverted;
            // linking to the column that is already sorted ascending inverts its order
            url.getParams().put("^"+parent.getSortParam(), (asc ? "-" : "")+mName);

            out.write("<a href=\""+url+"\">");
            getJspBody().invoke(out);
            out.write("</a>");            
            if (selected) {
                // The marker reflects only the leading '-' in the request, not the column's
                // defaultReverse.
                out.write(asc ? "&#171;" : "&#187;");
            }
        }
    }


    /**
     * Keyed by column name. A second column with the same name replaces the first.
     */
    private final Map mColumns = new HashMap();
    private Object mItems;
    private String mVar;
    private String mDefaultColumn;
    private String mSortParam;
    private String mBaseUrl;

    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }


    public void setItems(Object items) {
        mItems = items;
    }

    public void setVar(String var) {
        mVar = var;
    }

    public void setDefaultColumn(String defaultColumn) {
        mDefaultColumn = defaultColumn;
    }


    public void setSortParam(String sortColumn) {
        mSortParam = sortColumn;
    }

    public String getSortParam() {
        return mSortParam;
    }

    void addColumn(ColumnTag column) {
        String name = column.mName;
        mColumns.put(name, column);
    }

    public int doStartTag() throws JspException {
        return EVAL_BODY_INCLUDE;
    }

    public int doEndTag() throws JspException {
        try {
            // A null list is stored as is. A list with no usable column is stored unsorted.
            List items = ExpressionUtil.asList(mItems);
            List result;
            if (items == null) {
                result = items;
            } else {
                Comparator comp = makeComparator();
                if (comp != null) {
                    // Sorting a new ArrayList leaves the list returned by asList in its original
                    // order.
                    result = new ArrayList(items);
                    Collections.sort(result, comp);
                } else {
                    result = items;
                }
            }
            pageContext.setAttribute(mVar, result);
        } catch (RuntimeException e) {
            Logs.APP_LOG.warn("unexpected RT exception", e);
        }
        return EVAL_PAGE;
    }

    private Comparator makeComparator() {
        String colName = getSelectedColumnString();
        if (colName == null) return null;

        boolean invert = false;
        if (colName.startsWith("-")) {
            invert = true;
            colName = colName.substring(1);
        }

        // An unknown column name from the request is logged and the items are left unsorted
        // instead of failing the page.
        ColumnTag col = (ColumnTag) mColumns.get(colName);
        if (col == null) {
            Logs.APP_LOG.info("could not find column " + colName);
            return null;
        }

        // For a column with defaultReverse true requested as "-date", true ^ true gives false, so
        // the items end up in the comparator's natural order.
        final boolean reversed = col.mDefaultReverse ^ invert;

        String privateVarName = "currentTableCellF00Bar";
        // Each item is bound under privateVarName, which must equal the key put in eval.
        final String exprString = "${" + privateVarName + "." + col.getExpressionString() + "}";
        final ValueExpression exp = ExpressionUtil.parseExpression(pageContext, exprString, Object.class);
        final Comparator orderer = col.getComparator();
        Comparator comp = new Comparator() {
            // A single context is created per comparator and reused for every comparison. The
            // current item is swapped into its vars before each evaluation.
            private ExtendedELContext ctx = new ExtendedELContext(pageContext.getELContext());

            public int compare(Object o1, Object o2) {
                Object a = eval(o1);
                Object b = eval(o2);
                int result = orderer.compare(a, b);
                if (reversed)
                    result = -result;
                return result;
            }

            private Object eval(Object o1) {
                try {
                    ctx.getVars().put("currentTableCellF00Bar", o1);
                    return exp.getValue(ctx);
                } catch (RuntimeException e) {
                    Logs.APP_LOG.warn("error sorting with " + exprString, e);
                    return null;
                }
            }
        };
        return comp;
    }

    String getSelectedColumnString() {
        // With sortParam "s", the parameter "^s" is read, and an empty value falls back to the
        // default column the same way a missing one does.
        String colName = pageContext.getRequest().getParameter("^"+mSortParam);
        if (colName == null || colName.length() == 0) colName = mDefaultColumn;
        return colName;
    }
}
