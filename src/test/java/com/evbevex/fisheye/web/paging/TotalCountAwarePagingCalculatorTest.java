/*
 * Checks TotalCountAwarePagingCalculator, which turns a 1-based page number, an item count and a
 * page size into zero-based start and end offsets, a page count and first, last and single-page
 * flags, and builds the ordered list of page entries with separators for long ranges. Each test
 * builds fresh calculators through the constructor (page, items, per page) or the static
 * getPagingCalculator factory and asserts only on what they return, so the tests share no state.
 * The two-argument factory is expected to default to 30 items per page.
 */
package com.evbevex.fisheye.web.paging;

import java.util.List;

import junit.framework.TestCase;

import static com.evbevex.fisheye.web.paging.TotalCountAwarePagingCalculator.getPagingCalculator;
import static org.hamcrest.Matchers.contains;
import static org.junit.Assert.assertThat;

/**
 * Extends JUnit 3 TestCase, so every public void method whose name starts with "test" runs, while
 * assertThat comes from the JUnit 4 Assert class.
 */
public class TotalCountAwarePagingCalculatorTest extends TestCase {
    public void testPagingLotsOfItems() {
        // 204 items at 7 per page need ceil(204 / 7) = 30 pages, and the last page holds only 204
        // - 29 * 7 = 1 item.
        int numItems = 204;
        int numPerPage = 7;

        TotalCountAwarePagingCalculator pages = new TotalCountAwarePagingCalculator(1, numItems, numPerPage);

        assertEquals(numPerPage, pages.getNumPerPage());
        assertEquals(1, pages.getPage());
        // Offsets are zero-based and the end is exclusive: page 1 covers items 0 to 6, so its end
        // is 7.
        assertEquals(0, pages.getCurrentPageStart());
        assertEquals(numPerPage, pages.getCurrentPageEnd());
        assertEquals(30, pages.getNumPages());

        assertFalse(pages.isLastPage());
        assertFalse(pages.isSinglePage());
        assertTrue(pages.isFirstPage());

        int currentPage = 11;
        pages = new TotalCountAwarePagingCalculator(currentPage, numItems, numPerPage);
        assertEquals(currentPage, pages.getPage());
        assertFalse(pages.isFirstPage());
        assertFalse(pages.isLastPage());
        // Page 11 starts at (11 - 1) * 7 = 70 and ends at 11 * 7 = 77.
        assertEquals((currentPage - 1) * numPerPage, pages.getCurrentPageStart());
        assertEquals(currentPage * numPerPage, pages.getCurrentPageEnd());

        currentPage = 30;
        pages = new TotalCountAwarePagingCalculator(currentPage, numItems, numPerPage);
        assertTrue(pages.isLastPage());
        assertEquals(currentPage, pages.getPage());

        // On page 30 the start is 29 * 7 = 203, and the end is expected to be cut to the item
        // count 204 rather than 30 * 7 = 210.
        assertEquals(numItems - 1, pages.getCurrentPageStart());
        assertEquals(numItems, pages.getCurrentPageEnd());

        // A page size equal to the item count gives exactly one page, which counts as first, last
        // and single at once.
        pages = new TotalCountAwarePagingCalculator(1, numItems, 204);

        assertTrue(pages.isFirstPage());
        assertTrue(pages.isLastPage());
        assertTrue(pages.isSinglePage());
        assertEquals(0, pages.getCurrentPageStart());
        assertEquals(numItems, pages.getCurrentPageEnd());
        assertEquals(1, pages.getNumPages());

        // One item fewer per page pushes the last item onto a second page: ceil(204 / 203) = 2,
        // and page 1 ends at 203.
        pages = new TotalCountAwarePagingCalculator(1, numItems, 203);

        assertTrue(pages.isFirstPage());
        assertFalse(pages.isLastPage());
        assertFalse(pages.isSinglePage());
        assertEquals(0, pages.getCurrentPageStart());
        assertEquals(numItems - 1, pages.getCurrentPageEnd());
        assertEquals(2, pages.getNumPages());

        // The second page then holds only the single item at offset 203.
        pages = new TotalCountAwarePagingCalculator(2, numItems, 203);
        assertTrue(pages.isLastPage());
        assertEquals(numItems - 1, pages.getCurrentPageStart());
        assertEquals(numItems, pages.getCurrentPageEnd());
    }

    public void testPagingNoItems() {
        // With zero items the page count is 0, yet page 1 still counts as first, last and single,
        // and both offsets are 0.
        TotalCountAwarePagingCalculator pages = TotalCountAwarePagingCalculator.getPagingCalculator(1, 0);

        assertTrue(pages.isFirstPage());
        assertEquals(30, pages.getNumPerPage());
        assertTrue(pages.isLastPage());
        assertTrue(pages.isSinglePage());
        assertEquals(0, pages.getCurrentPageStart());
        assertEquals(0, pages.getCurrentPageEnd());
        assertEquals(0, pages.getNumPages());
    }

    public void testPagingOneItems() {

        // A single item gives one page covering offsets 0 to 1.
        TotalCountAwarePagingCalculator pages = TotalCountAwarePagingCalculator.getPagingCalculator(1, 1);

        assertTrue(pages.isFirstPage());
        assertEquals(30, pages.getNumPerPage());
        assertTrue(pages.isLastPage());
        assertTrue(pages.isSinglePage());
        assertEquals(0, pages.getCurrentPageStart());
        assertEquals(1, pages.getCurrentPageEnd());
        assertEquals(1, pages.getNumPages());
    }

    public void testPagingTooFar() {
        int numItems = 100;
        int numPerPage = 10;

        TotalCountAwarePagingCalculator pages = new TotalCountAwarePagingCalculator(1, numItems, numPerPage);
        // 100 divides evenly by 10, so plain division gives the same 10 pages that rounding up
        // would.
        assertEquals(numItems / numPerPage, pages.getNumPages());
        assertEquals(1, pages.getPage());

        // Asking for page 11 of 10 is expected to pull the page back to the last page, 10.
        pages = new TotalCountAwarePagingCalculator(11, numItems, numPerPage);
        assertEquals(pages.getNumPages(), pages.getPage());
    }

    public void testSmallPagination() {
        // With one item per page the item count equals the page count, so these calls give 5
        // pages; the true flag in PaginationItem marks the current page.
        final List<PaginationItem> paginationPage1 = getPagingCalculator(1,5,1).generatePagination();
        final List<PaginationItem> paginationPage3 = getPagingCalculator(3,5,1).generatePagination();
        final List<PaginationItem> paginationPage5 = getPagingCalculator(5,5,1).generatePagination();

        // contains passes only when the list has exactly these entries in this order, with nothing
        // extra; with five pages every page is listed and no separator appears.
        assertThat(paginationPage1, contains(
                new PaginationItem(1, true),
                new PaginationItem(2, false),
                new PaginationItem(3, false),
                new PaginationItem(4, false),
                new PaginationItem(5, false)
                ));

        assertThat(paginationPage3, contains(
                new PaginationItem(1, false),
                new PaginationItem(2, false),
                new PaginationItem(3, true),
                new PaginationItem(4, false),
                new PaginationItem(5, false)
                ));

        assertThat(paginationPage5, contains(
                new PaginationItem(1, false),
                new PaginationItem(2, false),
                new PaginationItem(3, false),
                new PaginationItem(4, false),
                new PaginationItem(5, true)
                ));
    }

    public void testAveragePagination() {
        // Twelve one-item pages are enough for some current pages to collapse part of the range
        // into a separator.
        final List<PaginationItem> paginationPage1 = getPagingCalculator(1,12,1).generatePagination();
        final List<PaginationItem> paginationPage3 = getPagingCalculator(3,12,1).generatePagination();
        final List<PaginationItem> paginationPage6 = getPagingCalculator(6,12,1).generatePagination();
        final List<PaginationItem> paginationPage9 = getPagingCalculator(9,12,1).generatePagination();
        final List<PaginationItem> paginationPage12 = getPagingCalculator(12,12,1).generatePagination();

        // On page 1 the list shows pages 1 to 6, then a separator standing for pages 7 to 10, then
        // the last two pages.
        assertThat(paginationPage1, contains(
                new PaginationItem(1, true),
                new PaginationItem(2, false),
                new PaginationItem(3, false),
                new PaginationItem(4, false),
                new PaginationItem(5, false),
                new PaginationItem(6, false),
                Separator.instance,
                new PaginationItem(11, false),
                new PaginationItem(12, false)
                ));

        // Page 3 still falls inside the leading run of six, so its list matches page 1's except
        // for which entry is current.
        assertThat(paginationPage3, contains(
                new PaginationItem(1, false),
                new PaginationItem(2, false),
                new PaginationItem(3, true),
                new PaginationItem(4, false),
                new PaginationItem(5, false),
                new PaginationItem(6, false),
                Separator.instance,
                new PaginationItem(11, false),
                new PaginationItem(12, false)
                ));

        // On page 6 no separator appears: all twelve pages are listed, the gaps next to the first
        // two and last two pages being filled in.
        assertThat(paginationPage6, contains(
                new PaginationItem(1, false),
                new PaginationItem(2, false),
                new PaginationItem(3, false),
                new PaginationItem(4, false),
                new PaginationItem(5, false),
                new PaginationItem(6, true),
                new PaginationItem(7, false),
                new PaginationItem(8, false),
                new PaginationItem(9, false),
                new PaginationItem(10, false),
                new PaginationItem(11, false),
                new PaginationItem(12, false)
                ));

        // On page 9 the list shows the first two pages, a separator for pages 3 to 6, and then the
        // last six pages, which include the current one.
        assertThat(paginationPage9, contains(
                new PaginationItem(1, false),
                new PaginationItem(2, false),
                Separator.instance,
                new PaginationItem(7, false),
                new PaginationItem(8, false),
                new PaginationItem(9, true),
                new PaginationItem(10, false),
                new PaginationItem(11, false),
                new PaginationItem(12, false)
                ));

        // Page 12 gives the same entries as page 9; only the current flag moves to the last entry.
        assertThat(paginationPage12, contains(
                new PaginationItem(1, false),
                new PaginationItem(2, false),
                Separator.instance,
                new PaginationItem(7, false),
                new PaginationItem(8, false),
                new PaginationItem(9, false),
                new PaginationItem(10, false),
                new PaginationItem(11, false),
                new PaginationItem(12, true)
                ));
    }

    public void testHugePagination() {
        // Forty pages allow a separator on both sides of the current page; pages 8 and 9, and
        // pages 31 and 32, mark where that starts and stops.
        final List<PaginationItem> paginationPage1 = getPagingCalculator(1,40,1).generatePagination();
        final List<PaginationItem> paginationPage8 = getPagingCalculator(8,40,1).generatePagination();
        final List<PaginationItem> paginationPage9 = getPagingCalculator(9,40,1).generatePagination();
        final List<PaginationItem> paginationPage31 = getPagingCalculator(31,40,1).generatePagination();
        final List<PaginationItem> paginationPage32 = getPagingCalculator(32,40,1).generatePagination();
        final List<PaginationItem> paginationPage40 = getPagingCalculator(40,40,1).generatePagination();

        // On page 1 the list shows pages 1 to 6, a separator, then pages 39 and 40.
        assertThat(paginationPage1, contains(
                new PaginationItem(1, true),
                new PaginationItem(2, false),
                new PaginationItem(3, false),
                new PaginationItem(4, false),
                new PaginationItem(5, false),
                new PaginationItem(6, false),
                Separator.instance,
                new PaginationItem(39, false),
                new PaginationItem(40, false)
                ));

        // Page 8 is the last current page in this test whose list runs unbroken from page 1, here
        // up to page 11, three pages past the current one.
        assertThat(paginationPage8, contains(
                new PaginationItem(1, false),
                new PaginationItem(2, false),
                new PaginationItem(3, false),
                new PaginationItem(4, false),
                new PaginationItem(5, false),
                new PaginationItem(6, false),
                new PaginationItem(7, false),
                new PaginationItem(8, true),
                new PaginationItem(9, false),
                new PaginationItem(10, false),
                new PaginationItem(11, false),
                Separator.instance,
                new PaginationItem(39, false),
                new PaginationItem(40, false)
                ));

        // Page 9 is the first with two separators: the first two pages, pages 7 to 12 (two before
        // the current page and three after), and the last two pages.
        assertThat(paginationPage9, contains(
                new PaginationItem(1, false),
                new PaginationItem(2, false),
                Separator.instance,
                new PaginationItem(7, false),
                new PaginationItem(8, false),
                new PaginationItem(9, true),
                new PaginationItem(10, false),
                new PaginationItem(11, false),
                new PaginationItem(12, false),
                Separator.instance,
                new PaginationItem(39, false),
                new PaginationItem(40, false)
                ));

        // Page 31 has the same shape, with pages 29 to 34 around the current page.
        assertThat(paginationPage31, contains(
                new PaginationItem(1, false),
                new PaginationItem(2, false),
                Separator.instance,
                new PaginationItem(29, false),
                new PaginationItem(30, false),
                new PaginationItem(31, true),
                new PaginationItem(32, false),
                new PaginationItem(33, false),
                new PaginationItem(34, false),
                Separator.instance,
                new PaginationItem(39, false),
                new PaginationItem(40, false)
                ));

        // Page 32 mirrors page 8: the run from 30 reaches the tail, so pages 30 to 40 are listed
        // with no second separator.
        assertThat(paginationPage32, contains(
                new PaginationItem(1, false),
                new PaginationItem(2, false),
                Separator.instance,
                new PaginationItem(30, false),
                new PaginationItem(31, false),
                new PaginationItem(32, true),
                new PaginationItem(33, false),
                new PaginationItem(34, false),
                new PaginationItem(35, false),
                new PaginationItem(36, false),
                new PaginationItem(37, false),
                new PaginationItem(38, false),
                new PaginationItem(39, false),
                new PaginationItem(40, false)
                ));

        // On the last page the list shows the first two pages, a separator, and the final six
        // pages, 35 to 40.
        assertThat(paginationPage40, contains(
                new PaginationItem(1, false),
                new PaginationItem(2, false),
                Separator.instance,
                new PaginationItem(35, false),
                new PaginationItem(36, false),
                new PaginationItem(37, false),
                new PaginationItem(38, false),
                new PaginationItem(39, false),
                new PaginationItem(40, true)
                ));


    }

}
