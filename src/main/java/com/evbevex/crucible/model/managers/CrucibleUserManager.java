package com.evbevex.crucible.model.managers;

import com.evbevex.crucible.hibernate.HibernateUtil;
import com.evbevex.crucible.model.CrucibleUser;
import com.evbevex.crucible.model.Principal;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.user.FEUser;
import com.evbevex.fisheye.user.UserManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.stereotype.Component;

/**
 * Crucible-side user records, keyed by user name. The user directory itself comes from the FishEye
 * user manager, and a record is created on the first lookup of a name that directory knows.
 */
@Component("crucibleUserManager")
public class CrucibleUserManager implements GroupManager {

    private static UserManager getFEUserManager() {
        return AppConfig.getsConfig().getUserManager();
    }

    private static Session session() {
        return HibernateUtil.currentSession();
    }

    public static CrucibleUser createUser(String userName) {
        // Returns the existing record when the name is already stored, so calling this twice with
        // one name yields one row.
        CrucibleUser user = getUserByName(userName);
        if (user == null) {
            // open a transaction of our own only if none is active yet
            boolean outsideTransaction = !session().getTransaction().isActive();
            if (outsideTransaction) HibernateUtil.beginTransaction();
            user = new CrucibleUser();
            user.setUserName(userName);
            session().save(user);
            // Commit only a transaction this call began; inside the caller's active transaction
            // the save is committed together with the caller's work.
            if (outsideTransaction) HibernateUtil.commitTransaction();
        }
        return user;
    }

    public static CrucibleUser getUserByName(String userName) {
        if (userName == null) {
            return null;
        }
        Query q = session().createQuery("Select user from CrucibleUser user where user.userName = :username");
        q.setString("username", userName);
        // uniqueResult throws if more than one row matches, so user names must stay unique;
        // renameUser keeps that.
        return (CrucibleUser) q.uniqueResult();
    }

    // renames a user; an existing user already holding the new name is moved aside first
    public void renameUser(String oldname, String newname) {
        CrucibleUser clash = getUserByName(newname);

        // clear out a clash if any found
        if (clash != null) {
            // find a new name for the clash
            String destName;
            int counter = 1;
            while (true) {
                // Tries newname_old1, newname_old2, and so on, taking the first unused name; e.g.
                // with "bob_old1" taken, the clash becomes "bob_old2".
                destName = newname + "_old" + counter++;
                CrucibleUser destUser = getUserByName(destName);
                if (destUser == null) break;
            }

            // rename the clash to the found name
            clash.setUserName(destName);
            session().save(clash); // store !!
        }

        // The clash is moved aside before this user takes the name, so two records never share
        // newname.
        CrucibleUser user = getUserByName(oldname);
        if (user == null) {
            // no stored record for the old name yet; one is created on the first lookup of newname
            return;
        }
        user.setUserName(newname);
        session().save(user); // store !!
    }

    /**
     * Find the user object based on the user name.
     *
     * @param userName the user name
     * @return A Crucible user object or null  if not found.
     */
    public CrucibleUser findUserByName(String userName) throws com.evbevex.fisheye.rep.DbException {
        CrucibleUser cuser = getUserByName(userName);
        FEUser feuser = getFEUserManager().getUser(userName);

        if (cuser == null) {
            if (feuser == null) {
                return null;
            } else {
                cuser = createUser(userName);
            }
        }
        // Set even when feuser is null, so a stored record whose name the directory no longer
        // knows is still returned, without a FishEye user.
        cuser.setFeuser(feuser);
        return cuser;
    }


    /**
     * Get a list of all users, disabled + enabled
     *
     * @return a list of CrucibleUser objects
     */
    public List<CrucibleUser> getUsers() throws DbException {
        return usernamesToUsers(getFEUserManager().getAllUsernames());
    }

    /**
     * Goes through findUserByName for each name, so listing users may insert records for names
     * seen for the first time. An entry is null where neither store knows the name. The returned
     * list is read-only.
     */
    private List<CrucibleUser> usernamesToUsers(List<String> names) throws DbException {
        List<CrucibleUser> users = new ArrayList<CrucibleUser>(names.size());
        for (String name : names) {
            users.add(findUserByName(name));
        }
        return Collections.unmodifiableList(users);
    }

    /**
     * Get a list of all enabled users
     *
     * @return a list of CrucibleUsr objects
     */
    public List<CrucibleUser> getActiveUsers() throws DbException {
        return usernamesToUsers(getFEUserManager().getAllCrucibleEnabledUsernames());
    }

    /**
     * Returns a list of all users so you can do "foo in list(all_usernames)" etc.
     *
     * @return a list of usernames
     */
    public Collection getUserNames() throws DbException {
        List<String> usernames = getFEUserManager().getAllUsernames();
        // A read-only view: callers cannot change it, but changes to the underlying list still
        // show through.
        return Collections.unmodifiableList(usernames);
    }


    /**
     * Gets the users for this group.
     *
     * @return a list of CrucibleUser objects.
     */
    public List<CrucibleUser> getGroupOfUsers(String groupName) throws DbException {
        return usernamesToUsers(getFEUserManager().getUsersInGroup(groupName));
    }

    public List<String> getPrincipalGroups(Principal p) throws DbException {
        return getFEUserManager().getGroupsForUser(p.getUserName());
    }
}
