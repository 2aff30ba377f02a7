/*
 * Loads and saves user profiles through FEUserEAV on the database handle, holding a shared lock
 * object for each access. A process-wide default profile stands in for users with no stored
 * profile; callers get copies of it carrying their own username.
 */
package com.evbevex.fisheye.web;

import com.evbevex.fisheye.infinitydb.InfinityDbHandle;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.user.FEUserEAV;

public class UserProfileManager {
    public static UserProfile DEFAULT_PROFILE = new UserProfile();

    private final InfinityDbHandle db;
    private final Object dbLock;

    public UserProfileManager(InfinityDbHandle db, Object dbLock) {
        this.db = db;
        this.dbLock = dbLock;
    }

    public UserProfile getProfile(String user) throws DbException {
        synchronized (dbLock) {
            FEUserEAV ueav = new FEUserEAV(db.get());
            UserProfile profile = ueav.loadProfile(user);
            // A user with nothing stored gets a copy of the default under their own name.
            if (profile == null) {
                profile = new UserProfile(user, getDefaultProfile());
            }
            return profile;
        }
    }

    public void setProfile(String user, UserProfile profile) throws DbException {
        synchronized (dbLock) {
            FEUserEAV ueav = new FEUserEAV(db.get());
            // The profile's username is overwritten with the user argument, which mutates the
            // caller's object.
            profile.setUsername(user);
            ueav.updateProfile(profile);
        }
    }

    public UserProfile getDefaultProfile() {
        // Returns a copy, so changing its fields leaves the default alone, though the
        // AuthorMappings object is shared.
        return new UserProfile(DEFAULT_PROFILE);
    }

    public void setDefaultProfile(UserProfile profile) {
        DEFAULT_PROFILE = new UserProfile(UserProfile.DEFAULT, profile);
    }

}
