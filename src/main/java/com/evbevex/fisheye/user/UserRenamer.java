package com.evbevex.fisheye.user;

import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.web.UserProfile;
import com.evbevex.fisheye.web.Watch;
import com.evbevex.fisheye.web.WatchEAV;
import com.evbevex.obfuscate.idbk4ui8v._k4ui8vIDB;

import java.io.IOException;
import java.util.List;

public class UserRenamer {

    private final _k4ui8vIDB db;

    public UserRenamer(_k4ui8vIDB db) {
        this.db = db;
    }

    /**
     * The user is copied under the new name, groups and watches are moved over, and the old name
     * is deleted last. The update and delete calls commit on their own, so the final commit only
     * covers whatever is still pending. The method throws if the new name is already taken.
     */
    public void rename(String oldname, String newname) throws DbException {
        final FEUserEAV ueav = new FEUserEAV(db);
        final FEGroupEAV geav = new FEGroupEAV(db);
        final LoginEAV leav = new LoginEAV(db);
        final WatchEAV weav = new WatchEAV(db);

        if (ueav.usernameExists(newname)) throw new DbException("New name " + newname + " already exists");

        FEUser user = ueav.load(oldname);
        UserProfile profile = ueav.loadProfile(oldname);
        List<String> groups = geav.listGroupsForUser(oldname);

        // remove the user from the groups they are in
        for (String group : groups) {
            geav.removeUserFromGroup(group, oldname);
        }

        //rekey the user and their profile
        user.setUsername(newname);
        profile.setUsername(newname);
        ueav.update(user);
        ueav.updateProfile(profile);
        // update does not write the Crucible flag, so it is copied separately.
        ueav.setCrucibleEnabled(newname, user.isCrucibleEnabled()); // not copied over by update

        // add the new user into the groups they were in
        for (String group : groups) {
            geav.addUserToGroup(group, newname);
        }

        // invalidate cookies
        leav.invalidateCookies(oldname, 2);
        leav.invalidateCookies(oldname, 1);

        // rename the watches for the user
        List<Watch> watches = weav.getWatchesForUser(oldname);
        for (Watch watch : watches) {
            watch.setUser(newname);
            weav.update(watch);
        }
        ueav.delete(oldname);
        // commit
        try {
            db.commit();
        } catch (IOException e) {
            throw new DbException(e);
        }
    }
}
