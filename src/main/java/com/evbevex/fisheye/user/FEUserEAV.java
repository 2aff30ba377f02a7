/*
 * Reads and writes user records under the FEUSER entity class in the _k4ui8vIDB store, keyed by
 * username: account fields (email, display name, password hash, auth type, Crucible flag) and
 * profile preferences, each under its own attribute. Each method appends the username or the
 * entity class to a cu from _Cu.alloc(), then either works through an EavEntityCu or scans every
 * user key with db.next. Most methods dispose cu in a finally block and wrap IOException as
 * DbException. Writing methods call db.commit themselves. Email lookups go through the INV_EMAIL
 * inversion, and delete removes group memberships through FEGroupEAV before deleting the user.
 */
package com.evbevex.fisheye.user;

import com.evbevex.fisheye.config.DB0EAV;
import com.evbevex.fisheye.infinitydb.EavEntityCu;
import com.evbevex.fisheye.infinitydb.InfinityDbUtil;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.web.UserProfile;
import com.evbevex.fisheye.web.UserProfileManager;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._k4ui8vIDB;
import com.evbevex.obfuscate.idbk4ui8v._Attribute;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;
import com.evbevex.obfuscate.idbk4ui8v._Inversion;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class FEUserEAV {
    /**
     * Entity class under which every user key sits; the list, count and upgrade scans use it alone
     * as their key prefix.
     */
    public static final _EntityClass ENTITY = DB0EAV.FEUSER;

    public static final _Attribute A_EMAIL = new _Attribute(10L);
    public static final _Attribute A_PASSWORDHASH = new _Attribute(11L);
    public static final _Attribute A_AUTHTYPE = new _Attribute(12L);
    public static final _Attribute A_TIMEZONE = new _Attribute(13L);
    public static final _Attribute A_TABWIDTH = new _Attribute(14L);
    public static final _Attribute A_COOKIEPREFS = new _Attribute(15L);
    public static final _Attribute A_WATCHMODE = new _Attribute(16L);
    public static final _Attribute A_EMAILFORMAT = new _Attribute(17L);
    public static final _Attribute A_AUTHORMAPPING = new _Attribute(18L);
    public static final _Attribute A_CHANGESETSPERPAGE = new _Attribute(19L);
    public static final _Attribute A_MAXFILESPERCHANGESET = new _Attribute(20L);
    public static final _Attribute A_DISPLAYNAME = new _Attribute(21L);
    /**
     * Stored as a boolean, but the scans only probe for the exact key
     * ENTITY/username/A_CRU_ENABLED/true, so a user with false or no value is not counted as a
     * Crucible user.
     */
    public static final _Attribute A_CRU_ENABLED = new _Attribute(22L);
    /** Indicates membership of a group */
    public static final _Attribute A_GROUP = new _Attribute(40L);

    public static final _Attribute IDX_EMAIL = new _Attribute(100L);
    /**
     * Pairs A_EMAIL on the user entity with IDX_EMAIL under DB0EAV.INDEX_EMAIL_TO_FEUSER; update
     * writes the email through it and delete removes it, which keeps email lookups in step with
     * the stored email.
     */
    public static final _Inversion INV_EMAIL = new _Inversion(DB0EAV.SCHEMA, ENTITY, A_EMAIL, DB0EAV.INDEX_EMAIL_TO_FEUSER, IDX_EMAIL);
    /**
     * Reverse direction of INV_EMAIL, from email to username, used by getUsernameForEmail.
     */
    public static final _Inversion INV_EMAIL_SECONDARY = INV_EMAIL.getInverseInversion();


    private final _k4ui8vIDB db;

    public FEUserEAV(_k4ui8vIDB db) {
        this.db = db;
    }

    /**
     * True when an entity exists for the username key; UserRenamer uses it to refuse a rename onto
     * a taken name.
     */
    public boolean usernameExists(String username) throws DbException {
        _Cu cu = _Cu.alloc();
        try {
            cu.append(username);
            final EavEntityCu ecu = new EavEntityCu(db, ENTITY, cu);
            return ecu.exists();
        } catch (IOException e) {
            throw new DbException(e);
        } finally {
            cu.dispose();
        }
    }

    public boolean emailExists(String email) throws DbException {
        // True exactly when the email index maps the email to some username.
        return getUsernameForEmail(email) != null;
    }


    /**
     * Starts the reverse inversion at the email and reads the first string written into val as the
     * username; for example, after update stores user "alice" with email "a@x", this returns
     * "alice" for "a@x".
     */
    public String getUsernameForEmail(String email) throws DbException {
        _Cu val = _Cu.alloc();
        _Cu cu = _Cu.alloc();
        cu.append(email);
        try {
            // next returns false when the index holds no entry for this email, which is reported
            // as null rather than an exception.
            if (!INV_EMAIL_SECONDARY.next(db, cu, val)) return null;
            return val.stringAt(0);
        } catch (IOException e) {
            throw new DbException(e);
        }
    }


    /**
     * Returns null for an unknown username; absent attributes fall back to null strings, auth type
     * 1 and Crucible disabled. Profile fields are not read here; loadProfile reads them.
     */
    public FEUser load(String username) throws DbException {
        _Cu cu = _Cu.alloc();
        try {
            cu.append(username);
            final EavEntityCu ecu = new EavEntityCu(db, ENTITY, cu);
            if (!ecu.exists()) return null;
            FEUser user = new FEUser(username);
            user.setEmail(ecu.getString(A_EMAIL, null));
            user.setDisplayName(ecu.getString(A_DISPLAYNAME, null));
            user.setPasswordHash(ecu.getString(A_PASSWORDHASH, null));
            user.setAuthType(ecu.getInt(A_AUTHTYPE, 1));
            user.setCrucibleEnabled(ecu.getBoolean(A_CRU_ENABLED, false));
            return user;
        } catch (IOException e) {
            throw new DbException(e);
        } finally {
            cu.dispose();
        }
    }

    /**
     * Calls createPK before writing email, display name, password hash and auth type, then
     * commits. It does not write A_CRU_ENABLED, so callers that need the flag set call
     * setCrucibleEnabled separately, as UserRenamer does.
     */
    public void update(FEUser user) throws DbException {
        _Cu cu = _Cu.alloc();
        try {
            cu.append(user.getUsername());
            final EavEntityCu ecu = new EavEntityCu(db, ENTITY, cu);
            ecu.createPK();
            ecu.updateStringInversion(INV_EMAIL, user.getEmail());
            ecu.updateString(A_DISPLAYNAME, user.getDisplayName());
            ecu.updateString(A_PASSWORDHASH, user.getPasswordHash());
            ecu.updateInt(A_AUTHTYPE, user.getAuthType());
            db.commit();
        } catch (IOException e) {
            throw new DbException(e);
        } finally {
            cu.dispose();
        }
    }

    /**
     * Returns null for an unknown user; each missing attribute falls back to the matching value of
     * UserProfileManager.DEFAULT_PROFILE. Cookie preferences and author mapping fall back to "",
     * and the author mapping string goes through AuthorMappings.fromString.
     */
    public UserProfile loadProfile(String username) throws DbException {
        _Cu cu = _Cu.alloc();
        try {
            cu.append(username);
            final EavEntityCu ecu = new EavEntityCu(db, ENTITY, cu);
            if (!ecu.exists()) return null;
            UserProfile profile = new UserProfile(username);
            profile.setTimezone(ecu.getString(A_TIMEZONE, UserProfileManager.DEFAULT_PROFILE.getTimezone()));
            profile.setTabwidth(ecu.getInt(A_TABWIDTH, UserProfileManager.DEFAULT_PROFILE.getTabwidth()));
            profile.setCookiePrefs(ecu.getString(A_COOKIEPREFS, ""));
            profile.setWatchMode(ecu.getInt(A_WATCHMODE, UserProfileManager.DEFAULT_PROFILE.getWatchMode()));
            profile.setEmailFormat(ecu.getInt(A_EMAILFORMAT, UserProfileManager.DEFAULT_PROFILE.getEmailFormat()));
            profile.setAuthorMapping(UserProfile.AuthorMappings.fromString(ecu.getString(A_AUTHORMAPPING, "")));
            profile.setChangesetsPerPage(ecu.getInt(A_CHANGESETSPERPAGE, UserProfileManager.DEFAULT_PROFILE.getChangesetsPerPage()));
            profile.setMaxFilesPerChangeset(ecu.getInt(A_MAXFILESPERCHANGESET, UserProfileManager.DEFAULT_PROFILE.getMaxFilesPerChangeset()));
            return profile;
        } catch (IOException e) {
            throw new DbException(e);
        } finally {
            cu.dispose();
        }
    }

    /**
     * Writes all eight profile attributes and commits; the author mapping is stored as its
     * toString form, which loadProfile turns back with fromString.
     */
    public void updateProfile(UserProfile profile) throws DbException {
        _Cu cu = _Cu.alloc();
        try {
            cu.append(profile.getUsername());
            final EavEntityCu ecu = new EavEntityCu(db, ENTITY, cu);
            ecu.createPK();
            ecu.updateString(A_TIMEZONE, profile.getTimezone());
            ecu.updateInt(A_TABWIDTH, profile.getTabwidth());
            ecu.updateString(A_COOKIEPREFS, profile.getCookiePrefs());
            ecu.updateInt(A_WATCHMODE, profile.getWatchMode());
            ecu.updateInt(A_EMAILFORMAT, profile.getEmailFormat());
            ecu.updateString(A_AUTHORMAPPING, profile.getAuthorMappings().toString());
            ecu.updateInt(A_CHANGESETSPERPAGE, profile.getChangesetsPerPage());
            ecu.updateInt(A_MAXFILESPERCHANGESET, profile.getMaxFilesPerChangeset());
            db.commit();
        } catch (IOException e) {
            throw new DbException(e);
        } finally {
            cu.dispose();
        }
    }

    /**
     * pl is the key length after the entity class, so db.next(cu, pl) visits keys under ENTITY and
     * the username starts at pl. With keys ENTITY/"alice"/... and ENTITY/"bob"/..., the result is
     * ["alice", "bob"] in the order db.next visits them.
     */
    public List<String> listAllUserNames() throws DbException {
        final _Cu cu = _Cu.alloc();
        try {
            final List<String> result = new LinkedList<String>();
            cu.append(ENTITY);
            int pl = cu.length();
            while (db.next(cu, pl)) {
                String uname = cu.stringAt(pl);
                result.add(uname);
                // Cutting cu back to ENTITY/username and then incrementing the suffix moves the
                // scan past all of this user's attribute keys, so each username is added once and
                // not once per attribute.
                cu.setLength(cu.skipString(pl));
                cu.incrementSuffix(pl);
            }
            return result;

        } catch (IOException e) {
            throw new DbException(e);
        } finally {
            cu.dispose();
        }
    }

    /**
     * Group memberships are removed first, through FEGroupEAV, before the user's email index entry
     * and entity are deleted and the change committed.
     */
    public void delete(String username) throws DbException {
        final _Cu cu = _Cu.alloc();
        try {
            // remove from groups
            deleteUserFromAllGroups(username);

            // delete profile
            cu.append(username);
            final EavEntityCu ecu = new EavEntityCu(db, ENTITY, cu);
            // Removes the user's email index entry, so getUsernameForEmail stops returning this
            // username.
            ecu.deleteInversion(INV_EMAIL);
            ecu.deleteEntity();
            db.commit();
        } catch (IOException e) {
            throw new DbException(e);
        } finally {
            cu.dispose();
        }
    }

    /**
     * Collects the user's groups first, then removes the user from each group in turn.
     */
    private void deleteUserFromAllGroups(String username) throws DbException {
        final FEGroupEAV geav = new FEGroupEAV(db);
        List<String> groups = geav.listGroupsForUser(username);
        for (String group : groups) {
            geav.removeUserFromGroup(group, username);
        }

    }

    /**
     * Same per-user scan as listAllUserNames; for each user it appends A_CRU_ENABLED and true to
     * the username and counts the user when that exact key exists.
     */
    public int countNumberOfCrucibleUsers() throws DbException {
        final _Cu cu = _Cu.alloc();
        try {
            int count = 0;
            cu.append(ENTITY);
            int pl = cu.length();
            while (db.next(cu, pl)) {
                cu.setLength(cu.skipString(pl));
                cu.append(A_CRU_ENABLED).append(true);
                if (db.exists(cu)) count++;
                // cu now carries the attribute probe, so it is cut back to ENTITY/username before
                // incrementSuffix; without this the scan would not move on to the next user
                // correctly.
                cu.setLength(cu.skipString(pl));
                cu.incrementSuffix(pl);
            }
            return count;

        } catch (IOException e) {
            throw new DbException(e);
        } finally {
            cu.dispose();
        }
    }


    /**
     * Same probe as countNumberOfCrucibleUsers, but collects the usernames whose enabled flag is
     * stored as true.
     */
    public List<String> listAllCrucibleUserNames() throws DbException {
        final _Cu cu = _Cu.alloc();
        try {
            final List<String> result = new LinkedList<String>();
            cu.append(ENTITY);
            int pl = cu.length();
            while (db.next(cu, pl)) {
                String uname = cu.stringAt(pl);
                cu.setLength(cu.skipString(pl));
                cu.append(A_CRU_ENABLED).append(true);
                if (db.exists(cu)) result.add(uname);
                cu.setLength(cu.skipString(pl));
                cu.incrementSuffix(pl);
            }
            return result;

        } catch (IOException e) {
            throw new DbException(e);
        } finally {
            cu.dispose();
        }
    }

    /**
     * Does nothing for an unknown username, since there is no createPK call here, unlike update.
     */
    public void setCrucibleEnabled(String username, boolean enabled) throws DbException {
        _Cu cu = _Cu.alloc();
        try {
            cu.append(username);
            final EavEntityCu ecu = new EavEntityCu(db, ENTITY, cu);
            if (!ecu.exists()) return;
            ecu.updateBoolean(A_CRU_ENABLED, enabled);
            db.commit();
        } catch (IOException e) {
            throw new DbException(e);
        } finally {
            cu.dispose();
        }
    }

    /**
     * Constants entry used as a run-once marker for updateInitialCrucibleUsers; any nonzero value
     * means the upgrade has run.
     */
    static final String CRU_USER_UPGRADE_ALREADY_PERFORMED = "crucible.user.upgrade.performed";

    /**
     * Runs only while the marker is zero. It inserts the true flag for up to maxCruUsers users in
     * scan order, logs the number, bumps the marker and commits. For example, with 5 users and
     * maxCruUsers 3, the first three are enabled and later calls return at once.
     */
    public void updateInitialCrucibleUsers(final int maxCruUsers) throws DbException {
        final _Cu cu = _Cu.alloc();
        try {
            long val = InfinityDbUtil.getLong(db, DB0EAV.CONSTANTS, CRU_USER_UPGRADE_ALREADY_PERFORMED);
            if (val != 0) return; //already performed

            int enabledUsers = 0;
            cu.append(ENTITY);
            int pl = cu.length();
            // The loop stops when users run out or the limit is reached; db.next is evaluated
            // first, so with maxCruUsers 0 no flag is inserted but the marker is still set.
            while (db.next(cu, pl) && enabledUsers < maxCruUsers) {
                cu.setLength(cu.skipString(pl));
                cu.append(A_CRU_ENABLED).append(true);
                db.insert(cu);
                enabledUsers++;
                cu.setLength(cu.skipString(pl));
                cu.incrementSuffix(pl);
            }

            Logs.APP_LOG.info("Enabled " + enabledUsers + " users as Crucible users.");
            InfinityDbUtil.incrementLong(db, DB0EAV.CONSTANTS, CRU_USER_UPGRADE_ALREADY_PERFORMED);
            db.commit();

        } catch (IOException e) {
            throw new DbException(e);
        } finally {
            cu.dispose();
        }

    }
}
