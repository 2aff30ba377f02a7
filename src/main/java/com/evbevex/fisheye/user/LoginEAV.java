/*
 * Stores login cookies under the PERSISTENT_LOGIN entity class, one key per cookie: username and
 * login id, then type, rnd, create date, recursive flag and url, or 0L when there is no url. Ids
 * come from a counter in DB0EAV.CONSTANTS. Remember-me cookies are created with type 1 and
 * pre-cooked URL cookies with type 2. readLoginCookie parses keys in the same field order that
 * updateCookie writes, so the two must change together.
 */
package com.evbevex.fisheye.user;

import com.evbevex.fisheye.config.DB0EAV;
import com.evbevex.fisheye.infinitydb.InfinityDbUtil;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.util.StringUtil;
import com.evbevex.obfuscate.idbk4ui8v._Cu;
import com.evbevex.obfuscate.idbk4ui8v._k4ui8vIDB;
import com.evbevex.obfuscate.idbk4ui8v._EntityClass;

import java.io.IOException;

public class LoginEAV {

    private static final _EntityClass LOGIN_TABLE = DB0EAV.PERSISTENT_LOGIN;

    private final _k4ui8vIDB db;


    public LoginEAV(_k4ui8vIDB db) {
        this.db = db;
    }

    /**
     * Looks for the first key under username/loginId and returns null when there is none.
     */
    public LoginCookie findCookie(String username, long loginId) throws DbException {
        final _Cu cu = _Cu.alloc().append(LOGIN_TABLE);
        try {
            cu.append(username);
            cu.append(loginId);
            int p1 = cu.length();
            if (db.next(cu, p1)) {
                return readLoginCookie(cu);
            }
            return null;
        } catch (IOException e) {
            throw new DbException(e);
        } finally {
            cu.dispose();
        }
    }

    /**
     * Creates a type 1 cookie with a new id and the current time, and stores it before returning
     * it.
     */
    public LoginCookie addRememberMeCookie(String username, String rnd) throws DbException {
            LoginCookie c = new LoginCookie(makeId(), username, rnd, System.currentTimeMillis(), 1);
            updateCookie(c);
            return c;
    }

    /**
     * Reuses an existing type 2 cookie with the same url and recursive flag, keeping that cookie's
     * rnd rather than the one passed in; only when none exists is a new cookie made and stored.
     */
    public LoginCookie addPreCookedUrlCookie(String username, String rnd, String url, boolean recursiveUrl)
            throws DbException {
        LoginCookie c = findExistingPreCookedUrl(username, url, recursiveUrl);
        if (c == null) {
            c = new LoginCookie(makeId(), username, rnd, System.currentTimeMillis(), 2, url, recursiveUrl);
            updateCookie(c);
        }

        return c;
    }

    /**
     * Scans every cookie key under the username and returns the first type 2 cookie whose
     * recursive flag matches and whose url StringUtil.equal accepts.
     */
    private LoginCookie findExistingPreCookedUrl(String username, String url, boolean recursiveUrl) throws DbException {
        final _Cu cu = _Cu.alloc().append(LOGIN_TABLE);
        try {
            cu.append(username);
            int p1 = cu.length();
            while (db.next(cu, p1)) {
                LoginCookie c = readLoginCookie(cu);
                if (c.getType() == 2 && recursiveUrl == c.isRecursiveUrl() && StringUtil.equal(url, c.getUrl())) return c;
            }
        } catch (IOException e) {
            throw new DbException(e);
        } finally {
            cu.dispose();
        }
        return null;
    }

    public void updateCookie(LoginCookie login) throws DbException {
        final _Cu cu = _Cu.alloc().append(LOGIN_TABLE);
        try {
            cu.append(login.getUsername());
            cu.append(login.getLoginId());
            // p1 marks the end of the username/loginId prefix handed to db.update together with
            // the full key, so that prefix identifies the cookie and the fields after it are its
            // stored values.
            int p1 = cu.length();
            cu.append(login.getType());
            cu.append(login.getRnd());
            cu.append(login.getCreateDate());
            cu.append(login.isRecursiveUrl());
            // 0L is the placeholder that readLoginCookie recognises by its type code to give a
            // null url.
            if (login.getUrl() != null) cu.append(login.getUrl());
            else cu.append(0L);
            db.update(cu, p1);
            db.commit();
        } catch (IOException e) {
            throw new DbException(e);
        } finally {
            cu.dispose();
        }
    }

    /**
     * Each id is the value returned by incrementing the "persistentlogin.counter" constant.
     */
    private long makeId() throws DbException {
        try {
            return InfinityDbUtil.incrementLong(db, DB0EAV.CONSTANTS, "persistentlogin.counter");
        } catch (IOException e) {
            throw new DbException(e);
        }
    }


    /**
     * Deletes the first key under username/loginId and commits only when one was found.
     */
    public void invalidateCookie(String username, long loginId) throws DbException {
        final _Cu cu = _Cu.alloc().append(LOGIN_TABLE);
        try {
            cu.append(username);
            cu.append(loginId);
            int p1 = cu.length();
            if (db.next(cu, p1)) {
                db.delete(cu);
                db.commit();
            }
        } catch (IOException e) {
            throw new DbException(e);
        } finally {
            cu.dispose();
        }
    }

    /**
     * Deletes every cookie of the given type under the username, then commits once after the scan,
     * even when nothing was deleted.
     */
    public void invalidateCookies(String username, int type) throws DbException {
        final _Cu cu = _Cu.alloc().append(LOGIN_TABLE);
        try {
            cu.append(username);
            int p1 = cu.length();
            while (db.next(cu, p1)) {
                LoginCookie c = readLoginCookie(cu);
                if (c.getType() == type) {
                    db.delete(cu);
                }
            }
            db.commit();
        } catch (IOException e) {
            throw new DbException(e);
        } finally {
            cu.dispose();
        }
    }

    /**
     * Walks the key field by field from just after the entity class, using each skip call to find
     * where the next field starts.
     */
    private static LoginCookie readLoginCookie(_Cu cu) {
        int p1 = cu.skipEntityClass(0);
        String username = cu.stringAt(p1);
        p1 = cu.skipString(p1);
        long loginId = cu.longAt(p1);
        p1 = cu.skipLong(p1);
        // The type is appended as an int but read back as a long and narrowed.
        int type = (int) cu.longAt(p1);
        p1 = cu.skipLong(p1);
        String rnd = cu.stringAt(p1);
        p1 = cu.skipString(p1);
        long date = cu.longAt(p1);
        p1 = cu.skipLong(p1);
        boolean recursiveUrl = cu.booleanAt(p1);
        p1 = cu.skipBoolean(p1);
        String url = null;
        // the url is only stored as a string when present, else as 0L (type 7 in this engine)
        if (cu.typeAt(p1) != 7) {
            url = cu.stringAt(p1);
        }
        return new LoginCookie(loginId, username, rnd, date, type, url, recursiveUrl);
    }
}
