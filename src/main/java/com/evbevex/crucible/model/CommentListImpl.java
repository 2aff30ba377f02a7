/*
 * Keeps a HashSet of comments and answers counts, lookups and statistics by scanning it. Cleanup
 * walks the set twice. First it lets each comment run its own cleanup and picks out deleted or
 * draft comments, optionally only one user's. Then it removes those from the set and deletes them
 * through CommentManager. The set is handed out and replaced by reference, so callers share it.
 */
package com.evbevex.crucible.model;

import com.evbevex.crucible.model.managers.CommentManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Implementation class for use by any class that contains a list of comments
 */
public class CommentListImpl implements CommentList
{
    /**
     * Being a hash set, it does not add a comment equal to one already held, and its iteration
     * order is unspecified.
     */
    private Set<Comment> comments = new HashSet<Comment>( );

    /**
     * Add comment to the list
     *
     */
    public void addComment( Comment comment )
    {
        comments.add( comment );
    }


    /**
     * Return the number of non-deleted comments in this list.
     *
     * @return comment count.
     */
    public int getCommentCount( )
    {
        // Drafts count here and only deleted comments are skipped, unlike the statistics below.
        int count = 0;
        for ( Comment comment : comments )
            if ( !comment.isDeleted( ) )
                count++;
        return count;
    }


    /**
     * Return summary comment statistics.
     *
     * @return statistics
     */
    public HashMap<String, Integer> getCommentStats( )
    {
        return getCommentStats( comments );
    }

    /**
     * Utility method to compute comment statistics.
     *
     * @param comments comments
     * @return statistics
     */
    public HashMap<String, Integer> getCommentStats( Set<Comment> comments )
    {
        int pos = 0, neg = 0, neutral = 0, replies = 0;
        for ( Comment comment : comments )
        {
            // Deleted and draft comments are left out of every figure, including their replies.
            if ( !comment.isDeleted( ) && !comment.isDraft( ) )
            {
                replies += comment.getCommentCount( );
                // Negative takes precedence over positive, so a comment flagged both counts once,
                // as negative. For example, live comments that are negative, positive and neither,
                // with 2, 0 and 1 replies, give total 3, positive 1, negative 1, neutral 1 and
                // replies 3.
                if ( comment.isNegative( ) )
                    neg++;
                else
                {
                    if ( comment.isPositive( ) )
                        pos++;
                    else
                        neutral++;
                }
            }
        }
        HashMap<String, Integer> stats = new HashMap<String, Integer>( );
        stats.put( "total", pos + neg + neutral );
        stats.put( "positive", pos );
        stats.put( "negative", neg );
        stats.put( "neutral", neutral );
        stats.put( "replies", replies );
        return stats;
    }


    public Set<Comment> getComments( )
    {
        return comments;
    }


    public void setComments( Set<Comment> comments )
    {
        this.comments = comments;
    }


    public boolean removeComment( Comment comment )
    {
        return comments.remove( comment );
    }


    public Comment getCommentById( Integer commentId )
    {
        // Linear scan that returns the first match, or null when no comment has that id.
        for ( Comment comment : comments )
            if ( comment.getId( ).equals( commentId ) )
                return comment;
        return null;
    }

    /**
     * Passing null means no user filter.
     */
    public void cleanUpComments( )
    {
        cleanUpComments( null );
    }

    public void cleanUpComments( CrucibleUser user )
    {
        // Matches are gathered first and removed afterwards, because removing from a HashSet while
        // the for-each loop iterates it would throw ConcurrentModificationException.
        Set<Comment> removeThese = new HashSet<Comment>( );
        for ( Comment comment : comments )
        {
            comment.cleanUpComments( user );
            // A null user selects every deleted or draft comment; otherwise only those whose user
            // equals the given one, which CrucibleUser decides by user name.
            if ( ( user == null || comment.getUser( ).equals( user ) ) && ( comment.isDeleted( ) || comment.isDraft( ) ) )
                removeThese.add( comment );
        }
        for ( Comment comment : removeThese )
        {
            removeComment( comment );
            CommentManager.deleteComment( comment );
        }
    }



}
