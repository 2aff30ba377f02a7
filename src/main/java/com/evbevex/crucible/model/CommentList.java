/*
 * Declares the contract for objects that hold a set of comments: adding and removing, counting,
 * statistics keyed by name, lookup by id, replacing the set, and cleanup either for all users or
 * for one.
 */
package com.evbevex.crucible.model;

import java.util.HashMap;
import java.util.Set;

/**
 * Defines a collection of comments.
 */
public interface CommentList
{
    void addComment( Comment comment );

    boolean removeComment( Comment comment );

    int getCommentCount( );

    HashMap<String, Integer> getCommentStats( );
    
    Set<Comment> getComments( );

    void setComments( Set<Comment> comments );

    void cleanUpComments( );

    void cleanUpComments( CrucibleUser user );

    Comment getCommentById( Integer commentId );

}
