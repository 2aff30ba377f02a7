/*
 * Holds quick-search results in six category slots, each a TermResults that lists ItemMatch
 * entries and keeps a running total of their counts. Adding an ItemMatch always adds its count to
 * that total, and getExactMatch and getExactMatchRedirect both treat a total of exactly one as a
 * single hit. A slot that is never set stays null, and the cross-category sums skip null slots.
 */
package com.evbevex.fisheye.cvsrep.quicksearch;

import com.evbevex.fisheye.web.UrlHelper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Container for results for QuickSearch. Our results are broken down by category (comment, file, author,
 * branch, tag and changeset id), and a TermResults object gives the results for each category.
 */
public class QuickSearchResults {
    /**
     * A single item and the number of matching documents found for that item in a category.
     */
    public static class ItemMatch {
        private final Object mItem;
        private final int mCount;
        /**
         * Null when built with the count-only constructor; getExactMatch skips such items.
         */
        private List mSubResults;
        private boolean mSubResultsTruncated = false;

        public ItemMatch(Object item, int count) {
            this(item, count, null, false);
        }

        public ItemMatch(Object item, int count, List subResults, boolean subResultsTruncated) {
            mItem = item;
            // count is taken as given and need not equal subResults.size(); FilenameSearch passes
            // the list size.
            mCount = count;
            mSubResults = subResults;
            mSubResultsTruncated = subResultsTruncated;
        }

        public Object getItem() {
            return mItem;
        }

        public int getCount() {
            return mCount;
        }

        public List getSubResults() {
            return mSubResults;
        }

        public void setSubResults(List subResults) {
            this.mSubResults = subResults;
        }

        public boolean isSubResultsTruncated() {
            return mSubResultsTruncated;
        }

        public void setSubResultsTruncated(boolean subResultsTruncated) {
            mSubResultsTruncated = subResultsTruncated;
        }
    }

    /**
     * The results for an entire category, including the total hit count and the individual item hits.
     */
    public static class TermResults {
        private final List<ItemMatch> mItems = new LinkedList<ItemMatch>();
        /**
         * Sum of getCount() over every added item; no method lowers it.
         */
        private int mResultCount = 0;
        /**
         * Stays 0 unless setUnionResultCount is called, as PhraseQuickSearch does after its
         * per-term counts.
         */
        private int mUnionResultCount = 0;
        private String mUnionQueryString = null;
        private UrlHelper mExactMatchRedirect = null;

        public int getResultCount() {
            return mResultCount;
        }

        public int getUnionResultCount() {
            return mUnionResultCount;
        }

        public UrlHelper getExactMatchRedirect() {
            return mExactMatchRedirect;
        }

        public void setExactMatchRedirect(UrlHelper exactMatchRedirect) {
            this.mExactMatchRedirect = exactMatchRedirect;
        }

        void setUnionResultCount(int unionResultCount) {
            mUnionResultCount = unionResultCount;
        }

        public List getItems() {
            return mItems;
        }

        /**
         * Count-only form: the item gets a null sub-result list.
         */
        void addMatch(Object match, int count) {
            mItems.add(new ItemMatch(match, count));
            mResultCount += count;
        }

        /**
         * Delegates so that the total is updated in one place.
         */
        void addMatch(Object match, int count, List subresults, boolean truncated) {
            addMatch(new ItemMatch(match, count, subresults, truncated));
        }

        void addMatch(ItemMatch itemMatch) {
            mItems.add(itemMatch);
            mResultCount += itemMatch.getCount();
        }

        /**
         * Returns the exact-match item for this category, if there is one.
         */
        public Object getExactMatch() {
            // Example: items with counts 0 and 1 give a total of 1, so the single path in the
            // second item's list is returned; a total of 2 returns null even if each list holds
            // one path.
            if (mResultCount != 1) {
                return null;
            }

            // There's only one result, but 'results' is a list of lists: there may be
            // more than one list that's empty, but only one that has an entry in it.
            Object match = null;
            // If several items hold one-entry lists, the last one wins.
            for (Iterator itor = mItems.iterator(); itor.hasNext();) {
                ItemMatch item = (ItemMatch) itor.next();
                List subResults = item.getSubResults();
                // Items added with a count only have a null list here, and are skipped.
                if (subResults != null && subResults.size() == 1) {
                    match = subResults.get(0);
                }
            }
            // Still null when the single count comes from an item whose sub-result list is null or
            // has another size.
            return match;
        }

        public String getUnionQueryString() {
            return mUnionQueryString;
        }

        public void setUnionQueryString(String s) {
            mUnionQueryString = s;
        }
    }

    private TermResults mCommentResults = null;
    private TermResults mFileResults = null;
    private TermResults mAuthorResults = null;
    private TermResults mBranchResults = null;
    private TermResults mTagResults = null;
    private TermResults csidResults = null;

    /**
     * Example: file results with a total of 1 and a redirect, with every other slot null or 0,
     * return that redirect; one more comment hit makes the total 2 and returns null. The redirect
     * kept is the one from the last slot that has one.
     */
    public UrlHelper getExactMatchRedirect() {
        TermResults[] allResults = getAllResults();
        int count = 0;
        UrlHelper url = null;

        for (TermResults result : allResults) {
            if (result != null) {
                count += result.getResultCount();
                UrlHelper u = result.getExactMatchRedirect();
                if (u != null) {
                    url = u;
                }
            }
        }

        return (count == 1) ? url : null;
    }

    /**
     * Sum over all six slots, skipping those never set.
     */
    public int getTotalResultCount() {
        TermResults[] allResults = getAllResults();
        int count = 0;

        for (TermResults result : allResults) {
            if (result != null) {
                count += result.getResultCount();
            }
        }

        return count;
    }

    /**
     * The order is fixed: comment, file, author, branch, tag, changeset id; unset slots appear as
     * null.
     */
    private TermResults[] getAllResults() {
        TermResults[] allResults = {
            mCommentResults, mFileResults,
            mAuthorResults, mBranchResults,
            mTagResults, csidResults};

        return allResults;
    }

    public TermResults getCommentResults() {
        return mCommentResults;
    }

    public TermResults getFileResults() {
        return mFileResults;
    }

    public void setCommentResults(TermResults results) {
        mCommentResults = results;
    }

    public void setFileResults(TermResults results) {
        mFileResults = results;
    }

    public TermResults getAuthorResults() {
        return mAuthorResults;
    }

    public void setAuthorResults(TermResults authorResults) {
        this.mAuthorResults = authorResults;
    }

    public TermResults getBranchResults() {
        return mBranchResults;
    }

    public void setBranchResults(TermResults branchResults) {
        this.mBranchResults = branchResults;
    }

    public TermResults getTagResults() {
        return mTagResults;
    }

    public void setTagResults(TermResults tagResults) {
        this.mTagResults = tagResults;
    }

    public TermResults getCsidResults() {
        return csidResults;
    }

    public void setCsidResults(TermResults csidResults) {
        this.csidResults = csidResults;
    }
}
