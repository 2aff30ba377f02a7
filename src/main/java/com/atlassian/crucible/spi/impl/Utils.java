/*
 * Static helpers that convert between user model objects and UserData values, and resolve user
 * names to users through the crucibleUserManager bean fetched from SpringContext on each lookup.
 * The set converters build new HashSets, so the order of the result carries no meaning and equal
 * elements collapse into one.
 */
package com.atlassian.crucible.spi.impl;

import com.evbevex.crucible.actions.admin.project.UserData;
import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.managers.CrucibleUserManager;
import com.evbevex.fisheye.config.SpringContext;
import com.evbevex.fisheye.rep.DbException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Utils {

    /**
     * Throws a RuntimeException naming the user when the name is unknown; a DbException from the
     * lookup ends in that same exception, so callers cannot tell the two cases apart.
     */
    public static CrucibleUser getUserByName(String name) {
        CrucibleUserManager userManager = (CrucibleUserManager) SpringContext.getComponent("crucibleUserManager");
        CrucibleUser u = null;
        try {
            u = userManager.findUserByName(name);
        } catch (DbException dbe) {
            //fall through, user is null
        }
        if (u == null) {
            throw new RuntimeException("No such user:" + name);
        }
        return u;
    }

    public static UserData crucibleUserToUserData(CrucibleUser user) {
        return user == null ? null : new UserData(user.getUserName(), user.getDisplayName());
    }

    public static Set<UserData> crucibleUsersToUserDataSet(Collection<CrucibleUser> users) {
        Set<UserData> names = new HashSet<UserData>();
        // users must not be null; a null element becomes a null entry in the set.
        for (CrucibleUser u : users) {
            names.add(crucibleUserToUserData(u));
        }
        return names;
    }

    public static Set<CrucibleUser> userDataCollectionToCrucibleUserSet(Collection<UserData> userData) {
        Set<CrucibleUser> users = new HashSet<CrucibleUser>();
        // A null collection gives an empty set, but a single unknown name throws and the whole
        // conversion fails.
        if (userData != null) {
            for (UserData d : userData) {
                users.add(getUserByName(d.getUserName()));
            }
        }
        return users;
    }

}
