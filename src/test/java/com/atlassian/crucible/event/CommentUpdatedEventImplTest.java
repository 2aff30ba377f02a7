/*
 * Checks calculateEventName of CommentUpdatedEventImpl against the fifth and sixth boolean
 * constructor arguments, for both REVIEW and SNIPPET types. With both false the name ends in
 * comment.edited, with only the fifth true it ends in comment.created, and with both true it is
 * null. The prefix is cru.review or cru.snippet, by type.
 */
package com.atlassian.crucible.event;

import com.evbevex.crucible.model.ReviewType;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CommentUpdatedEventImplTest {

    @Test
    public void testCalculateEventName() throws Exception {
        CommentUpdatedEventImpl event = new CommentUpdatedEventImpl(null, null, null, null, false, false, ReviewType.REVIEW, null, null);
        assertEquals("cru.review.comment.edited", event.calculateEventName());
        event = new CommentUpdatedEventImpl(null, null, null, null, true, false, ReviewType.REVIEW, null, null);
        assertEquals("cru.review.comment.created", event.calculateEventName());
        event = new CommentUpdatedEventImpl(null, null, null, null, true, true, ReviewType.REVIEW, null, null);
        assertEquals(null, event.calculateEventName());

        event = new CommentUpdatedEventImpl(null, null, null, null, false, false, ReviewType.SNIPPET, null, null);
        assertEquals("cru.snippet.comment.edited", event.calculateEventName());
        event = new CommentUpdatedEventImpl(null, null, null, null, true, false, ReviewType.SNIPPET, null, null);
        assertEquals("cru.snippet.comment.created", event.calculateEventName());
        event = new CommentUpdatedEventImpl(null, null, null, null, true, true, ReviewType.SNIPPET, null, null);
        assertEquals(null, event.calculateEventName());
    }
}
