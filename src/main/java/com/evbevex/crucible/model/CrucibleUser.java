/*
 * Represents a user by user name and id, and fills in display name, email and active status lazily
 * from the application's user manager when first needed. initFeUser is the single loading point:
 * every accessor that needs the underlying user calls it, and the result is cached, including a
 * not-found result. Equality and hashing rest on the user name alone. The email notification
 * preferences are plain properties that start at immediate delivery.
 */
package com.evbevex.crucible.model;

import com.evbevex.crucible.notification.DeliverySchedule;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.user.FEUser;
import com.evbevex.fisheye.user.UserManager;

import java.util.Date;

public class CrucibleUser
{
    private String userName;
    private Integer id;

    private FEUser feuser;
    /**
     * Becomes true once a lookup completes or setFeuser is called; feuser may still be null then,
     * meaning no such user exists.
     */
    private boolean feUserLazyLoaded = false;

    /**
     * Defaults to TRUE.
     */
    private Boolean dontSendMeMyNotifications = Boolean.TRUE;
    
    private Integer stateChangeEmailNotification = DeliverySchedule.IMMEDIATE;
    private Integer commentEmailNotification = DeliverySchedule.IMMEDIATE;
    private Integer replyEmailNotification = DeliverySchedule.IMMEDIATE;
    private Integer generalEmailNotification = DeliverySchedule.IMMEDIATE;
    private Integer completeEmailNotification = DeliverySchedule.IMMEDIATE;

    /**
     * Marks the user as loaded even when null is passed, so no lookup happens later and the user
     * counts as inactive.
     */
    public void setFeuser( FEUser feuser )
    {
        this.feuser = feuser;
        feUserLazyLoaded = true;
    }

    private boolean initFeUser( )
    {
        // After one completed lookup, no further call reaches the user manager, even when that
        // lookup found nothing.
        if ( !feUserLazyLoaded )
        {
            UserManager userManager = AppConfig.getsConfig( ).getUserManager( );
            try
            {
                // Looks up by userName, so the name must be set before any accessor below runs.
                feuser = userManager.getUser( userName );
                feUserLazyLoaded = true;
            }
            catch ( DbException e )
            {
                // The flag stays false on failure, so the next accessor call tries the lookup
                // again.
                throw new RuntimeException( "Could not lazily initialize user", e );
            }
        }
        return feuser != null;
    }

    public Date getCreateDate( )
    {
        // Returns the current time on each call; nothing is stored.
        return new Date( );
    }

    public void setUserName( String userName )
    {
        this.userName = userName;
    }

    public String getUserName( )
    {
        return userName;
    }

    public Integer getId( )
    {
        return id;
    }

    public void setId( Integer id )
    {
        this.id = id;
    }

    public FEUser getFEUser( )
    {
        if ( initFeUser( ) )
            return feuser;
        else
            return null;
    }

    public String getDisplayName( )
    {
        // Falls back to the plain user name when no underlying user exists.
        if ( initFeUser( ) )
            return feuser.getDisplayName( );
        else
            return userName;
    }

    public String getEmail( )
    {
        if ( initFeUser( ) )
            return feuser.getEmail( );
        else
            return null;
    }

    public String getEmailStr( )
    {
        String email = getEmail( );
        // Turns a missing email into an empty string for callers that need text.
        return email == null ? "" : email;
    }

    public boolean isActive( )
    {
        // Active means the user manager knows this user name.
        return initFeUser( );
    }

    public boolean equals( final Object o )
    {
        if ( this == o )
            return true;
        if ( !( o instanceof CrucibleUser ) )
            return false;

        final CrucibleUser user = (CrucibleUser) o;

        // Users with the same name are equal whatever their ids; hashCode uses the same name, so
        // the two stay consistent.
        return userName.equals( user.getUserName( ) );
    }

    public int hashCode( )
    {
        return getUserName( ).hashCode( );
    }

    public Boolean getDontSendMeMyNotifications( )
    {
        return dontSendMeMyNotifications;
    }

    public void setDontSendMeMyNotifications( Boolean dontSendMeMyNotifications )
    {
        this.dontSendMeMyNotifications = dontSendMeMyNotifications;
    }

    public Integer getStateChangeEmailNotification( )
    {
        return stateChangeEmailNotification;
    }

    public void setStateChangeEmailNotification( Integer stateChangeEmailNotification )
    {
        this.stateChangeEmailNotification = stateChangeEmailNotification;
    }

    public Integer getCommentEmailNotification( )
    {
        return commentEmailNotification;
    }

    public void setCommentEmailNotification( Integer commentEmailNotification )
    {
        this.commentEmailNotification = commentEmailNotification;
    }

    public Integer getReplyEmailNotification( )
    {
        return replyEmailNotification;
    }

    public void setReplyEmailNotification( Integer replyEmailNotification )
    {
        this.replyEmailNotification = replyEmailNotification;
    }

    public Integer getGeneralEmailNotification( )
    {
        return generalEmailNotification;
    }

    public void setGeneralEmailNotification( Integer generalEmailNotification )
    {
        this.generalEmailNotification = generalEmailNotification;
    }

    public Integer getCompleteEmailNotification( )
    {
        return completeEmailNotification;
    }

    public void setCompleteEmailNotification( Integer completeEmailNotification )
    {
        this.completeEmailNotification = completeEmailNotification;
    }

    public String toString( )
    {
        // super.toString uses the overridden hashCode, so it appends the class name and the hex
        // hash of the user name.
        return getId( ) + ": " + getUserName( ) + " - " + super.toString( );
    }
}
