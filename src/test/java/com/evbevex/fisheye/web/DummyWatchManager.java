/*
 * A do-nothing WatchManager for tests that stores nothing. Every lookup and add returns null, and
 * both delete variants report false. isStopped always reports false, and stop, repositoryChanged
 * and updateWatch ignore their arguments.
 */
package com.evbevex.fisheye.web;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.DbException;

import java.util.List;

public class DummyWatchManager
        implements WatchManager {



    public void stop() {
    }

    @Override
    public boolean isStopped() {
        return false;
    }

    public void repositoryChanged(String repname) {
    }

    @Override
    public Watch getWatch(String user, String rep, Path path) throws DbException {
        return null;
    }

    @Override
    public Watch getWatch(String user, String rep, Path path, WaybackSpec constraint) throws DbException {
        return null;
    }

    public Watch getWatch(long id) throws DbException {
        return null;
    }

    @Override
    public List<Watch> getWatchesForUser(String user) throws DbException {
        return null;
    }

    @Override
    public List<Watch> getWatchesForRep(String rep) throws DbException {
        return null;
    }

    @Override
    public Watch addWatch(String user, String rep, Path path) throws DbException {
        // Nothing is recorded, so a later getWatch or getWatchesForRep still returns null.
        return null;
    }

    @Override
    public Watch addWatch(String user, String rep, Path path, WaybackSpec constraint) throws DbException {
        return null;
    }

    @Override
    public void updateWatch(Watch watch) throws DbException {
    }

    @Override
    public boolean deleteWatch(long id) throws DbException {
        return false;
    }

    public boolean deleteWatch(String user, String rep, Path path, WaybackSpec constraint) throws DbException {
        return false;
    }


}
