/*
 * Tests that ReviewStateChangeLogItemConverter puts a state change log item's new and old values
 * into the item data under "state" and "stateBefore". The second case requires a null old value to
 * become an empty string rather than be left out or stored as null.
 */
package com.atlassian.fecru.activityitem.logitem;

import com.atlassian.fecru.activityitem.ActivityItemData;
import com.evbevex.crucible.model.LogItem;
import com.evbevex.crucible.model.managers.LogAction;
import com.evbevex.crucible.model.managers.LogItemBuilder;
import com.google.common.collect.ImmutableMap;

import org.junit.Test;

import static org.hamcrest.Matchers.is;
import static org.junit.Assert.assertThat;

public class ReviewStateChangeLogItemConverterTest {

    @Test
    public void testConvert() throws Exception {
        ActivityItemData data = new ReviewStateChangeLogItemConverter().apply(buildReviewStateChange("Draft", "Review"));

        assertThat(data.data, is(ImmutableMap.of(
                "state", "Review",
                "stateBefore", "Draft"
        )));
    }

    @Test
    public void testConvert_nullOldValue() throws Exception {
        ActivityItemData data = new ReviewStateChangeLogItemConverter().apply(buildReviewStateChange(null, "Review"));

        assertThat(data.data, is(ImmutableMap.of(
                "state", "Review",
                "stateBefore", ""
        )));
    }

    /**
     * Builds a REVIEW_STATE_CHANGE log item carrying only the old and new values, the two fields
     * the converter reads.
     */
    private LogItem buildReviewStateChange(String oldState, String newState) {
        return LogItemBuilder.create(LogAction.REVIEW_STATE_CHANGE)
                .oldValue(oldState)
                .newValue(newState)
                .build();
    }
}
