/*
 * Paging arithmetic for search actions. Subclasses supply getNumberOfResults, and from it and the
 * page length this class derives the start and end of the current page (pages count from 1), the
 * page count, and whether everything fits on one page. A last page may hold up to ten percent more
 * than the page length, so a few leftover results do not get a page of their own. It also keeps
 * the request query string without its page parameters, for building page links.
 */
package com.evbevex.crucible.actions;

import com.evbevex.crucible.filters.CrucibleFilter;

/**
 * Utility base class for search actions that produce a list of results which are paged.
 */
public abstract class PagedSearch extends BaseAction {
    protected int page = 1;
    protected String filterParams;
    protected String query;
    protected static final int PAGE_LENGTH = 50;
    /**
     * Integer percentage, so a page length under 10 gives an extension of 0 and disables the
     * overflow rule.
     */
    protected static final int MAX_PAGE_EXTEND_PERCENT = 10;

    private int pageLength = PAGE_LENGTH;

    public boolean isNoResults() {
        return getNumberOfResults() == 0;
    }

    public boolean isSinglePage() {
        return getNumberOfResults() < getMaxPageLength();
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        // query must not be null, because it is trimmed here.
        this.query = query.trim();
    }

    public int getPageLength() {
        return pageLength;
    }

    public void setPageLength(int pageLength) {
        this.pageLength = pageLength;
    }

    private int getMaxPageExtend() {
        return getPageLength() * MAX_PAGE_EXTEND_PERCENT / 100;
    }

    private int getMaxPageLength() {
        return getPageLength() + getMaxPageExtend();
    }

    public String getSearchParams() {
        if (filterParams == null) {
            String qry = CrucibleFilter.getRequest().getQueryString();
            // Removes every "&page=N" from the raw query string; the result is computed once and
            // reused.
            filterParams = qry == null ? null : qry.replaceAll("&page=[0-9]*", "");
        }
        return filterParams;
    }

    public String getFilterParams() {
        return "X";
    }

    public int getStart() {
        return (page - 1) * getPageLength();
    }

    public int getEnd() {
        int end = getStart() + getPageLength();
        int n = getNumberOfResults();

        // If result extends just a little beyond a page, then don't display on two pages
        if (end + getMaxPageExtend() > n)
            end = n;
        return end;
    }

    public abstract int getNumberOfResults();

    public int getNumberOfPages() {
        int n = getNumberOfResults();
        int d = getMaxPageExtend();
        // Takes away the overflow allowance before rounding up, which matches getEnd: with page
        // length 50, 53 results give (49 + 49) / 50 = 1 page, and 60 results give (56 + 49) / 50 =
        // 2 pages.
        if (n > d && d > 0)
            n = n - d + 1;
        return (n + getPageLength() - 1) / getPageLength();
    }

    public boolean getSomeResultsHidden() {
        return false;
    }
}
