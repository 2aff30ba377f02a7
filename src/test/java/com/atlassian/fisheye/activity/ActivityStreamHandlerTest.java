/*
 * Tests ActivityStreamHandler's paging through an activity stream, anchored on an item's opaque
 * id. setUp fills an in-memory ActivityItemManager with 29 dummy items of five kinds, all stamped
 * with one date, and keeps its own sorted-then-reversed copy as the expected order. The test first
 * checks a plain fetch of every item. It then walks backward from item 0 in pages of four, checks
 * a short final page at the end of the stream, and walks forward from the last item back to item
 * 0. The end item of each page becomes the next anchor.
 */
package com.atlassian.fisheye.activity;

import com.atlassian.fisheye.search.SearchSortOrder;
import com.evbevex.crucible.model.Principal;
import com.evbevex.fisheye.util.SortedList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public final class ActivityStreamHandlerTest
{
    private DummyActivityItemManager dummyActivityItemManager;
    private List<ActivityItem> items;
    private Date now;

    @Before
    public void setUp()
    {
        dummyActivityItemManager = new DummyActivityItemManager();
        items = new ArrayList<ActivityItem>();
        now = new Date(System.currentTimeMillis());
        // busy-wait until at least 10ms have passed
        while (System.currentTimeMillis() < (now.getTime() + 10))
        {
        }
        // Taken after the wait, so it is at least 10 ms past the first reading. Every item below
        // shares this exact Date, which leaves their relative order to whatever the comparators
        // use besides the date.
        now = new Date(System.currentTimeMillis());
        // Opaque ids are type plus suffix, e.g. changeset:11345. State-change and comment items
        // reuse suffixes such as :3:45 but stay distinct through their type.
        items.add(DummyActivityItem.makeChangelogDummy(now, ":11345"));
        items.add(DummyActivityItem.makeChangelogDummy(now, ":1"));
        items.add(DummyActivityItem.makeChangelogDummy(now, ":11343"));
        items.add(DummyActivityItem.makeChangelogDummy(now, ":12341"));
        items.add(DummyActivityItem.makeChangelogDummy(now, ":3"));
        items.add(DummyActivityItem.makeChangelogDummy(now, ":111"));

        items.add(DummyActivityItem.makeStateChangeDummy(now, ":3:45"));
        items.add(DummyActivityItem.makeStateChangeDummy(now, ":3:44"));
        items.add(DummyActivityItem.makeStateChangeDummy(now, ":3:42"));
        items.add(DummyActivityItem.makeStateChangeDummy(now, ":3:41"));
        items.add(DummyActivityItem.makeStateChangeDummy(now, ":3:31"));
        items.add(DummyActivityItem.makeStateChangeDummy(now, ":3:21"));

        items.add(DummyActivityItem.makeCommentDummy(now, ":3:45"));
        items.add(DummyActivityItem.makeCommentDummy(now, ":3:44"));
        items.add(DummyActivityItem.makeCommentDummy(now, ":3:42"));
        items.add(DummyActivityItem.makeCommentDummy(now, ":3:41"));
        items.add(DummyActivityItem.makeCommentDummy(now, ":3:31"));

        items.add(DummyActivityItem.makeCompletionDummy(now, ":7:1:dog"));
        items.add(DummyActivityItem.makeCompletionDummy(now, ":3:23:cat:dog"));
        items.add(DummyActivityItem.makeCompletionDummy(now, ":2:1:dog:cat"));
        items.add(DummyActivityItem.makeCompletionDummy(now, ":2:1:fish"));
        items.add(DummyActivityItem.makeCompletionDummy(now, ":3:31:turtle:tuttle"));
        items.add(DummyActivityItem.makeCompletionDummy(now, ":3:21:p"));

        items.add(DummyActivityItem.makeJiraDummy(now, ":FE-121"));
        items.add(DummyActivityItem.makeJiraDummy(now, ":CRU-546"));
        items.add(DummyActivityItem.makeJiraDummy(now, ":FE-123"));
        items.add(DummyActivityItem.makeJiraDummy(now, ":JIRA-2"));
        items.add(DummyActivityItem.makeJiraDummy(now, ":JIRA-4"));
        items.add(DummyActivityItem.makeJiraDummy(now, ":TEST-3"));

        // The manager receives the items in insertion order and sorts them itself. The local list
        // is then sorted and reversed so that index 0 is the item the manager should return first,
        // as the first loop of the test checks.
        dummyActivityItemManager.addItems(items);
        Collections.sort(items);
        Collections.reverse(items);
    }

    /**
     * Newest-first search for up to max items with no date bound, used for the full fetch.
     */
    private ActivityItemSearchParams makeParams(int max)
    {
        return ActivityItemSearchParams.builder().maxItems(max).searchDirection(SearchSortOrder.TOWARDS_PAST).timeZone(new SimpleTimeZone(0, "GMT")).includeFisheye().build();
    }

    /**
     * Search in the future direction from minDate, used when paging forward.
     */
    private ActivityItemSearchParams makeMinParams(int max, Date minDate)
    {
        return ActivityItemSearchParams.builder().searchDirection(SearchSortOrder.TOWARDS_FUTURE).maxItems(max).minDate(minDate).timeZone(new SimpleTimeZone(0, "GMT")).includeFisheye().build();
    }

    /**
     * Search in the past direction up to maxDate. The dummy manager does not apply the date
     * itself.
     */
    private ActivityItemSearchParams makeMaxParams(int max, Date maxDate)
    {
        return ActivityItemSearchParams.builder().searchDirection(SearchSortOrder.TOWARDS_PAST).maxItems(max).maxDate(maxDate).timeZone(new SimpleTimeZone(0, "GMT")).includeFisheye().build();
    }

    @Test
    public void testActivityStreamHandler() throws Exception
    {
        int i = 0;
        // Asking for items.size() (29) items returns the whole stream, which must match the
        // expected list position by position.
        for (ActivityItem item : dummyActivityItemManager.findActivityItems(makeParams(items.size()), null, new ActivitySearchMonitor()).getItems())
        {
            Assert.assertEquals(item, items.get(i));
            ++i;
        }

        // Backward pass: pages start at j = 1, 5, 9, 13, 17, 21 and cover items 1 to 24. Each
        // page's last item anchors the next, so the anchor ends up as item 24.
        String anchor = items.get(0).getOpaqueId();
        for(int j = 1; j < 24; j += 4)
        {
            anchor = testBackwardSector(j, anchor);
        }

        // Anchored on item 27 with room for four, only item 28 lies beyond it, so a page of one is
        // expected at the end of the stream.
        List<ActivityItem> resultingItems = ActivityStreamHandler.getEnoughItemsForPast(makeMaxParams(4, now),
                dummyActivityItemManager, items.get(27).getOpaqueId(), null, 4, new ActivitySearchMonitor()).getItems();
        Assert.assertEquals(1, resultingItems.size());
        Assert.assertEquals(items.get(28), resultingItems.get(0));
        anchor = items.get(28).getOpaqueId();
        // Forward pass from item 28: start = 27, 23, ..., 3 checks items 24–27, then 20–23, down
        // to 0–3. Each page hands back item start - 3 as the next anchor.
        for(int j = 27; j > 0; j -= 4)
        {
            anchor = testForwardSector(j, anchor);
        }
    }

    /**
     * Fetches four items on the future side of the anchor. The result is expected in the same
     * order as items, so position 0 holds the lowest index of the page and becomes the next
     * anchor.
     */
    private String testForwardSector(int start, String anchor)
    {
        List<ActivityItem> resultingItems = new ArrayList<ActivityItem>(ActivityStreamHandler.getEnoughItemsForFuture(makeMinParams(4, now),
                dummyActivityItemManager, anchor, null, 4, new ActivitySearchMonitor()).getItems());
        check4Items(start, resultingItems);
        return resultingItems.get(0).getOpaqueId();
    }

    /**
     * Fetches four items on the past side of the anchor and returns the last of them, item start +
     * 3, as the next anchor.
     */
    private String testBackwardSector(int start, String anchor)
    {
        List<ActivityItem> resultingItems = new ArrayList<ActivityItem>(ActivityStreamHandler.getEnoughItemsForPast(makeMaxParams(4, now),
                dummyActivityItemManager, anchor, null, 4, new ActivitySearchMonitor()).getItems());

        check4ItemsBack(start, resultingItems);

        return resultingItems.get(3).getOpaqueId();
    }

    /**
     * Expects toCheck to equal items[start] through items[start + 3] in that order; e.g. start = 5
     * means items 5, 6, 7, 8.
     */
    private void check4ItemsBack(int start, List<ActivityItem> toCheck)
    {
        Assert.assertEquals(4, toCheck.size());
        for(int i = 0; i < 4; ++i)
        {
            Assert.assertEquals(items.get(start + i), toCheck.get(i));
        }
    }

    /**
     * Expects the four items ending at start, still in items order. Because toCheck[3 - i] is
     * compared with items[start - i], start = 27 means toCheck holds items 24, 25, 26, 27.
     */
    private void check4Items(int start, List<ActivityItem> toCheck)
    {
        Assert.assertEquals(4, toCheck.size());
        for(int i = 0; i < 4; ++i)
        {
            Assert.assertEquals(items.get(start - i), toCheck.get(3 - i));
        }
    }

    @After
    public void tearDown()
    {
        dummyActivityItemManager = null;
        items = null;
        now = null;
    }

    /**
     * Holds every item in one SortedList ordered by ActivityItemComparators.desc(). Its items
     * field shadows the outer test's list.
     */
    private class DummyActivityItemManager implements ActivityItemManager
    {
        private SortedList<ActivityItem> items;

        private DummyActivityItemManager()
        {
            items = new SortedList<ActivityItem>(ActivityItemComparators.desc());
        }

        /**
         * Ignores the user and the monitor, and applies no anchor or date bound from params. It
         * copies all stored items into a list ordered desc for TOWARDS_PAST or asc otherwise, then
         * trims that list to params.getMaxItems().
         */
        public ActivityItemList findActivityItems(ActivityItemSearchParams params, Principal user, ActivitySearchMonitor activitySearchMonitor)
        {
            SortedList<ActivityItem> results = new SortedList<ActivityItem>(params.getSearchDirection() == SearchSortOrder.TOWARDS_PAST ? ActivityItemComparators.desc() :
                    ActivityItemComparators.asc());
            results.addAll(items);
            ActivityItemSearchUtil.trimToSize(results, params.getMaxItems());
            return new ActivityItemList(results);
        }

        public void addItems(List<ActivityItem> items)
        {
            // this.items is needed because the parameter shadows the field.
            this.items.addAll(items);
        }
    }

    /**
     * Minimal activity item whose identity is its date, type and key suffix.
     */
    private static class DummyActivityItem extends BaseActivityItem
    {
        private final Date date;
        private final String type;
        private final String keysuffix;

        private DummyActivityItem(Date date, String type, String keysuffix)
        {
            this.date = date;
            this.type = type;
            this.keysuffix = keysuffix;
        }

        public Date getDate()
        {
            return date;
        }

        public String getType()
        {
            return type;
        }

        public String getOpaqueId()
        {
            // E.g. type changeset with suffix :1 gives changeset:1.
            return type + keysuffix;
        }

        public static DummyActivityItem makeStateChangeDummy(Date date, String opaqueId)
        {
            return new DummyActivityItem(date, "review-stateChange", opaqueId);
        }

        public static DummyActivityItem makeCompletionDummy(Date date, String opaqueId)
        {
            return new DummyActivityItem(date, "review-completion", opaqueId);
        }
        
        public static DummyActivityItem makeCommentDummy(Date date, String opaqueId)
        {
            return new DummyActivityItem(date, "review-comment", opaqueId);
        }

        public static DummyActivityItem makeJiraDummy(Date date, String opaqueId)
        {
            return new DummyActivityItem(date, "streams-plugin-item", opaqueId);
        }

        public static DummyActivityItem makeChangelogDummy(Date date, String opaqueId)
        {
            return new DummyActivityItem(date, "changeset", opaqueId);
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;

            DummyActivityItem that = (DummyActivityItem) o;

            return (date.equals(that.date)) && keysuffix.equals(that.keysuffix) && type.equals(that.type);
        }

        @Override
        public int hashCode()
        {
            // Combines the same three fields as equals with the usual 31 multiplier, so items that
            // equals matches hash alike.
            int result = (date != null ? date.hashCode() : 0);
            result = 31 * result + (type != null ? type.hashCode() : 0);
            result = 31 * result + (keysuffix != null ? keysuffix.hashCode() : 0);
            return result;
        }
    }
}
