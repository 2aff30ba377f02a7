/*
 * Ties a file revision to a review and records per-revision state: when it was added, the earlier
 * revision it is compared from, review scope, reviewed status, further-action status and its
 * revision comments. It also converts its id to and from a prefixed permanent id. Cleanup scans
 * the comment set and collects deleted or draft entries, optionally only one user's. It then
 * removes each one from the set and deletes both the revision comment and its comment through the
 * managers.
 */
package com.evbevex.crucible.model;

import com.evbevex.crucible.model.managers.CommentManager;
import com.evbevex.crucible.model.managers.RevisionCommentManager;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Additional information for a revision within a review.
 */
public class FileRevisionExtraInfo
{
    /**
     * Prepended to the id to form permanent ids; for example, id 42 gives "CFR-42".
     */
    public static final String PERMAID_PREFIX = "CFR-";

    public static final int SCOPE_REVIEW_ALL = 0;
    public static final int SCOPE_REVIEW_CHANGES = 1;

    /**
     * Values for the reviewed field, which starts at REVIEWED_NOT.
     */
    public static final int REVIEWED_NOT = -1;
    public static final int REVIEWED_ALL = 0;
    public static final int REVIEWED_CHANGES = 1;

    /**
     * Values for the furtherAction field, which starts at FURTHER_ACTION_NO.
     */
    public static final int FURTHER_ACTION_NO = 0;
    public static final int FURTHER_ACTION_YES = 1;
    public static final int FURTHER_ACTION_COMPLETED = 2;

    private Integer id; // optional field
    private Review review;
    private FileRevision fileRevision;
    private FileRevision fromRevision;

    private Date whenAdded;
    private Integer reviewed = new Integer( REVIEWED_NOT );
    private Integer furtherAction = new Integer( FURTHER_ACTION_NO );
    private Integer reviewScope = new Integer( SCOPE_REVIEW_ALL );
    private Set<RevisionComment> revisionComments = new HashSet<RevisionComment>( );

    public FileRevisionExtraInfo( )
    {
    }

    /**
     * Leaves fromRevision and id null and keeps the default status values.
     */
    public FileRevisionExtraInfo( Review review, FileRevision fr, Date whenAdded )
    {
        this.fileRevision = fr;
        this.review = review;
        this.whenAdded = whenAdded;
    }

    public Integer getId( )
    {
        return id;
    }

    public void setId( Integer id )
    {
        this.id = id;
    }

    public String getPermaId( )
    {
        // An unsaved object yields "CFR-null".
        return PERMAID_PREFIX + id;
    }

    /**
     * Inverse of getPermaId: "CFR-42" gives 42, while null, another prefix, or a non-numeric or
     * empty suffix such as "CFR-x" gives null.
     */
    public static Integer getIdFromPermaId( String permaId )
    {
        if ( permaId != null && permaId.startsWith( PERMAID_PREFIX ) )
        {
            try
            {
                return new Integer( permaId.substring( PERMAID_PREFIX.length( ) ) );
            }
            catch ( NumberFormatException numberex )
            {
                // not the key
            }
        }
        return null;
    }

    public Review getReview( )
    {
        return review;
    }

    public void setReview( Review review )
    {
        this.review = review;
    }

    public FileRevision getFileRevision( )
    {
        return fileRevision;
    }

    public void setFileRevision( FileRevision fileRevision )
    {
        this.fileRevision = fileRevision;
    }

    public Set<RevisionComment> getRevisionComments( )
    {
        return revisionComments;
    }

    public Collection<CommentManager.CommentPair> getCommentPairs( )
    {
        // Built anew from the current set by CommentManager on each call.
        return CommentManager.createCommentPairs( revisionComments );
    }

    public void setRevisionComments( Set<RevisionComment> revisionComments )
    {
        // Replaces the set by reference, so later adds and removes act on the caller's set.
        this.revisionComments = revisionComments;
    }

    public void addRevisionComment( RevisionComment revisionComment )
    {
        revisionComments.add( revisionComment );
    }

    public void removeRevisionComment( RevisionComment revisionComment )
    {
        revisionComments.remove( revisionComment );
    }

    public Date getWhenAdded( )
    {
        return whenAdded;
    }

    public void setWhenAdded( Date whenAdded )
    {
        this.whenAdded = whenAdded;
    }

    public Integer getReviewed( )
    {
        return reviewed;
    }

    public void setReviewed( Integer reviewed )
    {
        this.reviewed = reviewed;
    }

    public Integer getFurtherAction( )
    {
        return furtherAction;
    }

    public void setFurtherAction( Integer furtherAction )
    {
        this.furtherAction = furtherAction;
    }

    public Integer getReviewScope( )
    {
        return reviewScope;
    }

    public void setReviewScope( Integer reviewScope )
    {
        this.reviewScope = reviewScope;
    }

    public FileRevision getFromRevision( )
    {
        return fromRevision;
    }

    public void setFromRevision( FileRevision fromRevision )
    {
        this.fromRevision = fromRevision;
    }

    /**
     * Passing null means entries of every user are considered.
     */
    public void cleanUpRevisionComments( )
    {
        cleanUpRevisionComments( null );
    }

    /**
     * A null user selects every deleted or draft entry; otherwise only those whose comment belongs
     * to that user.
     */
    public void cleanUpRevisionComments( CrucibleUser user )
    {
        // Entries are collected first and removed afterwards, since changing the HashSet inside
        // the for-each loop would throw ConcurrentModificationException.
        Set<RevisionComment> removeThese = new HashSet<RevisionComment>( );
        for ( RevisionComment rc : revisionComments )
        {
            // The comment's own cleanUpComments runs on every entry with the same user, before the
            // code decides whether the entry itself goes.
            rc.getComment( ).cleanUpComments( user );
            if ( ( user == null || rc.getComment( ).getUser( ).equals( user ) ) && ( rc.isDeleted( ) || rc.isDraft( ) ) )
                removeThese.add( rc );
        }
        removeComments( removeThese );
    }


    private void removeComments( Set<RevisionComment> removeThese )
    {
        for ( RevisionComment rc : removeThese )
        {
            // The comment is read before the entry is removed and deleted, so it can still be
            // deleted last.
            Comment comment = rc.getComment( );
            removeRevisionComment( rc );
            RevisionCommentManager.deleteRevisionComment( rc );
            CommentManager.deleteComment( comment );
        }
    }

    public boolean equals(Object o)
    {
        if (this == o) return true;
        // As in FileRevision, identity is the id: an unsaved object equals only itself and hashes
        // to 0, so set the id before storing the object in a hash set.
        if (id == null) return false;
        if (o != null && o instanceof FileRevisionExtraInfo)
        {
            Integer oid = ((FileRevisionExtraInfo) o).getId();
            return oid != null && id.equals(oid);
        }
        return false;
    }

    public int hashCode()
    {
        return (id == null) ? 0 : id.hashCode();
    }
}
