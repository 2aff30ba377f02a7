package com.evbevex.fisheye.web;

import com.evbevex.fisheye.Path;
import com.evbevex.fisheye.rep.RevInfoKey;

/**
 * A user's watch on a path of a repository, optionally narrowed by a wayback constraint, with the
 * state of its last check (stored by WatchEAV).
 */
public class Watch {
    private long id;
    private String user;
    private String rep;
    private Path path;
    private WaybackSpec constraint;
    private long lastChecked;
    private RevInfoKey lastRevisionSent;
    private long cacheSerialOfLastRevisionSent;

    /**
     * Only the id is set here; the other fields stay null or 0 until set.
     */
    public Watch(long id) {
        this.id = id;
    }

    /**
     * The id stays 0 and has no setter.
     */
    public Watch(String user, String rep, Path path, WaybackSpec constraint) {
        this.user = user;
        this.rep = rep;
        this.path = path;
        this.constraint = constraint;
    }

    public long getId() {
        return id;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getRep() {
        return rep;
    }

    public void setRep(String rep) {
        this.rep = rep;
    }

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public WaybackSpec getConstraint() {
        return constraint;
    }

    public void setConstraint(WaybackSpec constraint) {
        this.constraint = constraint;
    }

    public long getLastChecked() {
        return lastChecked;
    }

    public void setLastChecked(long lastChecked) {
        this.lastChecked = lastChecked;
    }

    public RevInfoKey getLastRevisionSent() {
        return lastRevisionSent;
    }

    public void setLastRevisionSent(RevInfoKey lastRevisionSent) {
        this.lastRevisionSent = lastRevisionSent;
    }

    public long getCacheSerialOfLastRevisionSent() {
        return cacheSerialOfLastRevisionSent;
    }

    public void setCacheSerialOfLastRevisionSent(long cacheSerialOfLastRevisionSent) {
        this.cacheSerialOfLastRevisionSent = cacheSerialOfLastRevisionSent;
    }

    /** same repository and path, whatever the constraint */
    public boolean isSameEntity(String rep, Path path) {
        // The constraint is ignored, so watches differing only by constraint match.
        return eq(this.rep, rep) && eq(this.path, path);
    }

    /** same user, repository, path and constraint */
    public boolean isEquivalent(Watch that) {
        // The id and the last-check state are not compared.
        return eq(user, that.user) && isSameEntity(that.rep, that.path) && eq(constraint, that.constraint);
    }

    private static boolean eq(Object a, Object b) {
        // Null-safe: two nulls are equal.
        return a == null ? b == null : a.equals(b);
    }

    public String toString() {
        return "Watch[id=" + id + ";user=" + user + ";rep=" + rep + ";path=" + path +
                ";constraint=" + constraint + ";lastChecked=" + lastChecked +
                ";lastRevisionSent=" + lastRevisionSent + ";csn=" + cacheSerialOfLastRevisionSent + "]";
    }
}
