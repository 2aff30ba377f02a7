/*
 * Tests which users ReplyNotificationEvent.getUsersToNotify returns for a reply. A mocked Review
 * returns an author and a reviewer from getUsersFromRoles, and a real chain of three comments by
 * different users supplies the rest. For a direct reply, the expected set is the parent comment's
 * writer plus the two review users, without the replier. For a nested reply, the expected set also
 * includes the writer of the reply being answered.
 */
package com.evbevex.crucible.notification;

import com.atlassian.fecru.user.FecruUser;
import com.evbevex.crucible.model.Comment;
import com.evbevex.crucible.model.Review;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.runners.MockitoJUnitRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.anyList;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class ReplyNotificationEventTest {

    @Test
    public void testGetUsersToNotify() throws Exception {
        FecruUser firstUser = new FecruUser("first");
        FecruUser secondUser = new FecruUser("second");
        FecruUser thirdUser = new FecruUser("third");
        FecruUser author = new FecruUser("author");
        FecruUser reviewer = new FecruUser("reviewer");

        Review review = mock(Review.class);
        Set<FecruUser> usersFromReview = new HashSet<FecruUser>();
        usersFromReview.add(author);
        usersFromReview.add(reviewer);
        // anyList matches any list argument, so the result does not depend on which roles the
        // event asks for.
        when(review.getUsersFromRoles(anyList())).thenReturn(usersFromReview);

        Comment comment = new Comment();
        comment.setUser(firstUser);
        Comment reply = new Comment();
        reply.setUser(secondUser);
        // setReplyToComment links each comment to its parent, giving the chain nestedReply to
        // reply to comment.
        reply.setReplyToComment(comment);
        Comment nestedReply = new Comment();
        nestedReply.setUser(thirdUser);
        nestedReply.setReplyToComment(reply);

        // Here comment, by first, is answered by reply, by second. The expected 3 users are first,
        // author and reviewer, so second, who wrote the reply, is left out.
        ReplyNotificationEvent replyEvent = new ReplyNotificationEvent(review, comment, reply);
        assertEquals(3, replyEvent.getUsersToNotify().size());
        assertTrue(replyEvent.getUsersToNotify().contains(firstUser));
        assertTrue(replyEvent.getUsersToNotify().contains(author));
        assertTrue(replyEvent.getUsersToNotify().contains(reviewer));

        // Here reply, by second, is answered by nestedReply, by third. The expected 4 users are
        // first, second, author and reviewer, so everyone above the new reply in the chain is
        // notified and third is left out.
        ReplyNotificationEvent nestedReplyEvent = new ReplyNotificationEvent(review, reply, nestedReply);
        assertEquals(4, nestedReplyEvent.getUsersToNotify().size());
        assertTrue(nestedReplyEvent.getUsersToNotify().contains(firstUser));
        assertTrue(nestedReplyEvent.getUsersToNotify().contains(secondUser));
        assertTrue(replyEvent.getUsersToNotify().contains(author));
        assertTrue(replyEvent.getUsersToNotify().contains(reviewer));
    }
}
