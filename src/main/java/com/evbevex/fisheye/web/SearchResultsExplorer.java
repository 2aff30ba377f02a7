/*
 * Wraps one set of search results for a view and splits it into pages of 30. The current page can
 * be read as revisions, as groups of revisions, or as tabular rows with per-cell accessors. init
 * must be called first: it fixes the base URL and the current and total page numbers, which every
 * iteration, paging and link method reads. Page links clone the base URL and set "spage". A
 * neighbour cursor, reset by initNeighbours and advanced by nextNeighbour, lets the view walk the
 * window of up to 10 pages on each side of the current page.
 */
package com.evbevex.fisheye.web;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.cvsrep.search.SearchResults;
import com.evbevex.fisheye.cvsrep.search.query.ReturnClause;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.FileRevision;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class SearchResultsExplorer {
    /**
     * Rows per page; every start and end calculation below depends on it.
     */
    private final int mPageSize = 30;

    private final SearchResults mHits;
    private UrlHelper mBaseUrl;
    private int mThisPageNum;  // 1 based
    private int mTotalPages;

    /**
     * Number of page links shown on each side of the current page. It also decides when the first
     * and last links and the ellipses appear.
     */
    private int mNeighbours = 10;
    /**
     * Single mutable cursor, so one explorer supports only one neighbour walk at a time.
     */
    private int mNeighbourPageNum;  // used to track neigbours

    public SearchResultsExplorer(SearchResults hits) {
        mHits = hits;
    }

    /**
     * Computes the last page as the ceiling of size/30, then clamps the requested "spage" into the
     * range 1 to last.
     */
    public void init(HttpServletRequest req, UrlHelper base) {
        mBaseUrl = base;

        int firstPageNum = 1;
        // For 60 hits: 60/30+1 = 3, and 2*30 >= 60, so it drops to 2. For 61 hits it stays 3. For
        // 0 hits lastPageNum becomes 0.
        int lastPageNum = getSize() / mPageSize + 1;
        if ((lastPageNum - 1) * mPageSize >= getSize()) {   // e.g. size is a multiple of the page size, or size=0
            lastPageNum--;
        }
        int thisPageNum = 1;

        // A missing or non-numeric spage leaves the page at 1.
        String thisPageNumStr = req.getParameter("spage");
        if (thisPageNumStr != null) {
            try {
                thisPageNum = Integer.parseInt(thisPageNumStr);
            } catch (NumberFormatException npx) {
            }
        }

        // max is applied after min, so an empty result (lastPageNum 0) still gets page 1 while
        // mTotalPages stays 0.
        thisPageNum = Math.min(thisPageNum, lastPageNum);
        thisPageNum = Math.max(thisPageNum, 1);

        mThisPageNum = thisPageNum;
        mTotalPages = lastPageNum;
    }

    public UrlHelper getBaseUrl() {
        return mBaseUrl;
    }

    public int getThisPageNum() {
        return mThisPageNum;
    }

    public int getTotalPages() {
        return mTotalPages;
    }

    public boolean isEmpty() {
        return mHits.size() == 0;
    }

    public int getSize() {
        return mHits.size();
    }

    /**
     * Zero-based index of the page's first hit; for example, page 3 starts at 60.
     */
    public int getIterationStart() {
        return mPageSize * (mThisPageNum - 1);
    }

    /**
     * Exclusive end, capped at size, so the last page may be short: 65 hits on page 3 gives 60 to
     * 65.
     */
    public int getIterationEnd() {
        int len = getIterationStart() + mPageSize;
        len = Math.min(len, getSize());
        return len;
    }

    /**
     * Starts the underlying iterator at the page start. hasNext counts positions instead of asking
     * that iterator, so iteration stops exactly at the page end.
     */
    public Iterator getItems() throws DbException {
        final int start = getIterationStart();
        final int end = getIterationEnd();

        final SearchResults.RevisionResultsIterator iter = mHits.iterateRevisions(start);

        return new Iterator() {
            int i = start;

            public boolean hasNext() {
                return i < end;
            }

            public Object next() {
                i++;
                return iter.next();
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Uses the same paging as getItems, but wraps each row with its absolute index, its
     * group-start flag (only for grouped results) and the column metadata. Any exception from the
     * underlying iterator surfaces as a RuntimeException.
     */
    public Iterator getTabularRows() throws DbException {
        final int start = getIterationStart();
        final int end = getIterationEnd();

        final SearchResults.TabularResultsIterator iter = mHits.iterateData(start);

        return new Iterator() {
            int i = start;

            public boolean hasNext() {
                return i < end;
            }

            public Object next() {
                try {
                    SearchResults.ResultRow row = iter.nextRow();
                    boolean startOfGroup = mHits.isGrouped() && iter.isStartOfGroup();
                    RowDetail rowDetail = new RowDetail(row, i, startOfGroup, mHits.getMetaData());
                    // Incremented after the detail is built, so rowIndex is the row's own
                    // zero-based position in the whole set.
                    i++;
                    return rowDetail;
                } catch (Exception e) {
                    // TODO handle this better...rare but should handle it...
                    throw new RuntimeException(e);
                }
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

    /**
     * Column headers in field order, taken from the same metadata used for each row's cells.
     */
    public List getTabularColumnNames() {
        ReturnClause md = mHits.getMetaData();
        List result = new ArrayList(md.numFields());
        for (int i = 0; i < md.numFields(); i++) {
            result.add(md.getField(i).getColumnName());
        }
        return result;
    }

    // iterates over one page of results, collecting them into groups
    public List getGroups() throws Exception {
        final int start = getIterationStart();
        final int end = getIterationEnd();

        final SearchResults.RevisionResultsIterator iter = mHits.iterateRevisions(start);
        List groups = new ArrayList(end - start);

        GroupItem group = null;

        // A new group opens at the page's first item or wherever the iterator marks a group start.
        // A page that begins mid-group gets a first group with previousItemsInGroup set to true.
        for (int i = start; i < end; i++) {
            FileRevision item = iter.nextItem();
            boolean startOfGroup = iter.isStartOfGroup();

            if (group == null || startOfGroup) {
                group = new GroupItem(!startOfGroup);
                groups.add(group);
            }
            group.add(item);
        }

        // look ahead one item to see whether the last group continues on the next page
        if (group != null && iter.hasNext()) {
            // Consuming one extra item is harmless because iter is local to this call.
            iter.nextItem();
            if (!iter.isStartOfGroup()) {
                group.setMoreItemsInGroup(true);
            }
        }

        return groups;
    }

    public String getResultType() {
        return mHits.getType();
    }

    public boolean isTabularData() {
        return mHits.hasTabularResults();
    }

    public boolean isTruncated() {
        return mHits.isTruncated();
    }

    public int getPreTruncatedSize() {
        return mHits.getPreTruncateSize();
    }

    public int getPostTruncatedSize() {
        return mHits.getPostTruncateSize();
    }

    /**
     * Empty on page 1; otherwise an anchor to the previous page.
     */
    public String getLinkPrevious() {
        return getURL(mThisPageNum > 1, mThisPageNum - 1, "&lt&lt previous");
    }

    /**
     * Shown only when page 1 lies outside the neighbour window, for example from page 12 with 10
     * neighbours.
     */
    public String getLinkFirst() {
        return getURL(mThisPageNum > mNeighbours + 1, 1, "1");
    }

     /**
      * Returns "" when condition is false. Otherwise it clones the base URL so mBaseUrl is never
      * changed by adding spage, and escapes the URL for the href attribute. text is inserted
      * unescaped, so callers pass ready-made HTML.
      */
     private String getURL(boolean condition, int page, String text) {
        if (!condition) {
            return "";
        }
        UrlHelper url = mBaseUrl.getClone();
        url.putParam("spage", page);
        return "<a href=\"" + escapeAttribute(url.toString()) + "\"> " + text + " </a>";
     }

    /**
     * Replaces the five HTML-special characters with entities; every other character is copied
     * unchanged.
     */
    private static String escapeAttribute(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }
    /**
     * True when at least one page lies between page 1 and the window start, for example from page
     * 13 with 10 neighbours, where the window begins at 3.
     */
    public String getFirstEllipsis() {
        if (mThisPageNum > mNeighbours + 2)
            return "&#0133";
        else {
            return "";
        }
    }
    
    /**
     * Cloning keeps the shared base URL unchanged across the many page links built from it.
     */
    public String getPageUrl(int page) {
        UrlHelper url = mBaseUrl.getClone();
        url.putParam("spage", page);
        return url.toString();

    }

     public String getPageUrlNext(int page) {
        UrlHelper url = mBaseUrl.getClone();
        url.putParam("spage", page);
        return url.toString();

    }

        public boolean showLinkPrevious() {
            return mThisPageNum > 1;
        }
        public boolean showLink1() {
             return mThisPageNum > mNeighbours + 1;
        }

        /**
         * The last-page link appears only when the last page is outside the window: page 5 of 20
         * shows it, page 10 of 20 does not.
         */
        public boolean showLinkLast() {
            return  mThisPageNum + mNeighbours < mTotalPages;
        }

        public boolean showLinkNext() {
            return mThisPageNum < mTotalPages;
        }

        public boolean showFirstEllipsis() {
            return mThisPageNum > mNeighbours + 2;
        }

        /**
         * Needs at least one hidden page between the window end and the last page: page 5 of 20
         * has its window ending at 15, hiding pages 16 to 19.
         */
        public boolean showSecondEllipsis() {
            return mThisPageNum + mNeighbours < mTotalPages - 1;
        }

        /**
         * Call before walking neighbours; the cursor starts at getMinPage, and callers advance it
         * with nextNeighbour up to getMaxPage.
         */
        public void initNeighbours() {
           mNeighbourPageNum = getMinPage();
        }

        public void nextNeighbour() {
            mNeighbourPageNum++;
        }
        public String getNeighbourUrl() {
             return getPageUrl(mNeighbourPageNum);
        }
        /**
         * The window bounds clamp to 1 and to mTotalPages; for example, page 3 of 8 gives 1 to 8.
         */
        public int getMinPage() {
             return  Math.max(mThisPageNum - mNeighbours, 1);
        }
        public int getMaxPage() {
            return Math.min(mThisPageNum + mNeighbours, mTotalPages);
        }

    /**
     * One tabular row together with the index, group flag and metadata needed to render it.
     */
    public static class RowDetail {
        private final SearchResults.ResultRow row;
        private final int rowIndex; // 0 based index into the whole result set
        private final boolean startOfGroup;

        private final ReturnClause metadata;

        public RowDetail(SearchResults.ResultRow row, int rowIndex, boolean startOfGroup, ReturnClause metadata) {
            this.row = row;
            this.rowIndex = rowIndex;
            this.startOfGroup = startOfGroup;
            this.metadata = metadata;
        }

        public boolean isStartOfGroup() {
            return startOfGroup;
        }

        public int getRowIndex() {
            return rowIndex;
        }

        /**
         * Builds a new list of cells on every call, one per metadata field, in field order.
         */
        public List getColumns() {
            ArrayList result = new ArrayList();
            for (int i = 0; i < metadata.numFields(); i++) {
                ReturnClause.Field field = metadata.getField(i);
                result.add(new CellDetail(row, i, field));
            }
            return result;
        }
    }

    // wraps one cell of a ResultRow together with its Field
    public static class CellDetail {
        private final SearchResults.ResultRow row;
        private final int index;
        private final ReturnClause.Field field;

        public CellDetail(SearchResults.ResultRow row, int index, ReturnClause.Field field) {
            this.row = row;
            this.index = index;
            this.field = field;
        }

        public boolean isNumber() {
            return field.isInt();
        }

        public boolean isDate() {
            return field.isDate();
        }

        public String getField() {
            return field.getField();
        }

        /**
         * Each accessor reads the same cell index with a different typed getter; the caller picks
         * the one matching the field's type.
         */
        public String getAsString() {
            return row.getString(index);
        }

        public String getAsStringArray() {
            return row.getStringFromArray(index);
        }

        public Map[] getAsMapArray() {
            return row.getMapArray(index);
        }


        public Path getAsPath() {
            return row.getPath(index);
        }

        public int getAsInt() {
            return row.getInt(index);
        }

        public long getAsDate() {
            return row.getDate(index);
        }

        public Collection getAsList() {
            return row.getList(index);
        }
    }


    /**
     * A run of consecutive revisions on one page that share a group. The two flags tell whether
     * the group began on an earlier page or continues on the next.
     */
    public static class GroupItem {
        private final List<FileRevision> items = new LinkedList<FileRevision>();
        private final boolean previousItemsInGroup;
        private boolean moreItemsInGroup = false;  // lookahead can assign it

        public GroupItem(boolean previousItemsInGroup) {
            this.previousItemsInGroup = previousItemsInGroup;
        }

        void add(FileRevision item) {
            items.add(item);
        }

        void setMoreItemsInGroup(boolean moreItemsInGroup) {
            this.moreItemsInGroup = moreItemsInGroup;
        }

        public boolean isPreviousItemsInGroup() {
            return previousItemsInGroup;
        }

        public boolean isMoreItemsInGroup() {
            return moreItemsInGroup;
        }

        /**
         * Throws if the group is empty, but getGroups adds an item to every group right after
         * creating it.
         */
        public FileRevision getFirst() {
            return items.get(0);
        }

        /**
         * Returns the live list, not a copy.
         */
        public List<FileRevision> getItems() {
            return items;
        }

        /**
         * Returns the reviewIds of the underlying file revisions.
         */
        public Set<Integer> getReviewIds() {
            // We use a LinkedHashSet so that we get reproducible order for the set of review ids
            final Set<Integer> reviewIds = new LinkedHashSet<Integer>();
            // Merges review ids across all revisions, dropping duplicates and keeping first-seen
            // order.
            for (FileRevision frx : items) {
                reviewIds.addAll(frx.getReviewIds());
            }
            return reviewIds;
        }
    }

}
