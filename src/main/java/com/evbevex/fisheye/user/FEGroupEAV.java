/*
 * Stores groups and group membership in the EAV database as two mirrored links. Each membership is
 * written once under the group entity with A_USER and once under the user entity with
 * FEUserEAV.A_GROUP. Add, remove and delete operations commit after their writes, and any
 * IOException is rethrown as DbException. deleteGroup uses removeUserFromGroup to clear both sides
 * before it deletes the group entity.
 */
package com.evbevex.fisheye.user;

import com.evbevex.fisheye.config.DB0EAV;
import com.evbevex.fisheye.infinitydb.EavEntityCu;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.obfuscate.idbk4ui8v._Attribute;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;
import com.evbevex.obfuscate.idbk4ui8v._k4ui8vIDB;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Eav operations for dealing with groups
 */
public class FEGroupEAV {
    public static final _EntityClass ENTITY = DB0EAV.FEGROUP;
    /**
     * Attribute id under which a group entity records its member usernames.
     */
    public static final _Attribute A_USER = new _Attribute(10L);
    
    private final _k4ui8vIDB db;

    public FEGroupEAV(_k4ui8vIDB db) {
        this.db = db;
    }

    public boolean groupExists(String group) throws DbException {
        try {
            _Cu cu = _Cu.alloc();
            cu.append(group);
            EavEntityCu ecu = new EavEntityCu(db, ENTITY, cu);
            return ecu.exists();
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public void addGroup(String group) throws DbException {
        try {
            _Cu cu = _Cu.alloc();
            cu.append(group);
            EavEntityCu ecu = new EavEntityCu(db, ENTITY, cu);
            ecu.createPK();
            db.commit();
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public void deleteGroup(String group) throws DbException {
        // A missing group fails with a DbException here rather than silently deleting nothing.
        if (!groupExists(group)) throw new DbException("Group does not exist");

        // make sure there are no people in the group
        List<String> usersInGroup = listUsersForGroup(group);
        // Each removal deletes both directions of the link and commits, so the users' A_GROUP
        // entries go too.
        for (String user : usersInGroup) {
            removeUserFromGroup(group, user);
        }

        _Cu cu = _Cu.alloc();
        try {
            cu.append(group);
            EavEntityCu ecu = new EavEntityCu(db, ENTITY, cu);
            ecu.deleteEntity();
            db.commit();
        } catch (IOException e) {
            throw new DbException(e);
        } finally {
            cu.dispose();
        }
    }

    public List<String> listGroups() throws DbException {
        try {
            _Cu cu = _Cu.alloc();
            List<String> result = new LinkedList<String>();
            cu.append(ENTITY);
            int pl = cu.length();

            // Each pass reads one group name starting at pl, the end of the ENTITY prefix; the
            // steps below move past that group's attributes so each group is added once.
            while (db.next(cu, pl)) {
                String group = cu.stringAt(pl);
                result.add(group);

                // and seek past subattribs.
                cu.setLength(cu.skipString(pl));

                // next key
                cu.incrementSuffix(pl);
            }

            return result;
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public void addUserToGroup(String group, String username) throws DbException {
        try {
            // Both the group and the user must already exist before they are linked.
            if (!groupExists(group)) throw new DbException("Group does not exist");

            FEUserEAV userEav = new FEUserEAV(db);
            if (!userEav.usernameExists(username)) throw new DbException("User does not exist");

            // wish we had a transaction here
            _Cu cu = _Cu.alloc();
            // The group-side and user-side inserts are separate writes, made durable together by
            // the single commit below.
            cu.append(ENTITY).append(group).append(A_USER).append(username);
            db.insert(cu);

            // set the other part of the relationship
            cu.clear();
            cu.append(FEUserEAV.ENTITY).append(username).append(FEUserEAV.A_GROUP).append(group);
            db.insert(cu);

            db.commit();
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public void removeUserFromGroup(String group, String username) throws DbException {
        try {
            // Both sides are deleted without first checking that the group or the user exists.
            _Cu cu = _Cu.alloc();
            cu.append(ENTITY).append(group).append(A_USER).append(username);
            db.delete(cu);

            cu.clear();
            cu.append(FEUserEAV.ENTITY).append(username).append(FEUserEAV.A_GROUP).append(group);
            db.delete(cu);

            db.commit();
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public boolean isUserInGroup(String group, String username) throws DbException {
        try {
            _Cu cu = _Cu.alloc();
            cu.append(ENTITY).append(group).append(A_USER).append(username);
            // Only the group-side entry is read, which relies on both sides being kept in step by
            // the add and remove methods.
            return db.exists(cu);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public List<String> listGroupsForUser(String username) throws DbException {
        try {
            _Cu pk = _Cu.alloc();
            pk.append(username);
            EavEntityCu eav = new EavEntityCu(db, FEUserEAV.ENTITY, pk);
            // Reads the user-side A_GROUP strings, the mirror that addUserToGroup writes.
            return eav.getStrings(FEUserEAV.A_GROUP);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }

    public List<String> listUsersForGroup(String group) throws DbException {
        try {
            _Cu pk = _Cu.alloc();
            pk.append(group);
            EavEntityCu eav = new EavEntityCu(db, ENTITY, pk);
            return eav.getStrings(A_USER);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }
}
