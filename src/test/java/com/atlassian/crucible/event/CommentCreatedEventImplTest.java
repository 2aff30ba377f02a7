/*
 * Checks that CommentCreatedEventImpl.calculateEventName returns null whenever the fourth
 * constructor argument is true. Otherwise it returns cru.review.comment.created or
 * cru.snippet.comment.created, depending on whether the type is REVIEW or SNIPPET; all other
 * arguments are null.
 */
package com.atlassian.crucible.event;

import com.evbevex.crucible.model.ReviewType;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CommentCreatedEventImplTest {

    @Test
    public void testCalculatedEventName() {
        CommentCreatedEventImpl comment = new CommentCreatedEventImpl(null, null, null, true, ReviewType.REVIEW, null);
        assertEquals(null, comment.calculateEventName());

        comment = new CommentCreatedEventImpl(null, null, null, true, ReviewType.SNIPPET, null);
        assertEquals(null, comment.calculateEventName());

        comment = new CommentCreatedEventImpl(null, null, null, false, ReviewType.REVIEW, null);
        assertEquals("cru.review.comment.created", comment.calculateEventName());

        comment = new CommentCreatedEventImpl(null, null, null, false, ReviewType.SNIPPET, null);
        assertEquals("cru.snippet.comment.created", comment.calculateEventName());
    }
}
