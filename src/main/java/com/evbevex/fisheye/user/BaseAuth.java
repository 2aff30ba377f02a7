/*
 * Defines the contract that each authentication back end implements, plus a per-token cache of
 * allowed repository checks. Back ends return an AuthTok from password, request or remembered-name
 * checks. Permission code calls checkCache before the real lookup and setCache after it, and
 * setPermCacheTTL sets how long an allowed result lasts.
 */
package com.evbevex.fisheye.user;

import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.util.Interval;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Base abstract auth class
 */
public abstract class BaseAuth {
    /**
   * implemented by subclasses to hold stuff returned as a result of an
   * authentication.
   */
  public static abstract class AuthTok {
    /**
     * Maps a repository name to the Long time in milliseconds when access was last allowed;
     * setCache creates it on first use, so null means nothing has been cached yet.
     */
    Map permCache;

    public abstract String getEmail();

    public abstract String getUsername();

    public abstract String getDisplayName();
    public abstract int getAuthType();
  }

  /**
   * An authentication
   */
  public static class BuiltInAuthTok extends AuthTok {
        private final FEUser user;

    public BuiltInAuthTok(FEUser user) {
      this.user = user;
    }

    public String getEmail() { return user.getEmail(); }

    public String getUsername() { return user.getUsername(); }

    public String getDisplayName() { return user.getDisplayName(); }

      public int getAuthType() {
          return FEUser.AUTH_BUILTIN;
      }

  }

    /**
     * Lifetime in milliseconds of a cached allowed result; the default of 0 turns caching off,
     * because setCache then returns at once.
     */
    private long ttl = 0;

    protected final Logger appLog;
    protected final Logger perfLog;

    protected BaseAuth(Logger appLog, Logger perfLog) {
        this.appLog = appLog;
        this.perfLog = perfLog;
    }

    public abstract void close();

    public abstract boolean getAutoAdd();

    public abstract AuthTok checkPassword(String username, String password, HttpServletRequest request, HttpServletResponse response);

    public abstract boolean hasPermissionToAccess(AuthTok tok, boolean defaultResult, RepositoryHandle rcfg);

    public abstract int getAuthType();

    protected void setPermCacheTTL(String s) {
    try {
      Interval i = new Interval(s);
      ttl = i.getValueInMillis();
    } catch (NumberFormatException e) {
      // On a badly formatted interval, ttl keeps its earlier value, so caching stays off if it was
      // 0.
      appLog.warn("badly formatted interval " + e.getMessage());
    }
  }

  protected void setCache(AuthTok tok, String repname, boolean result) {
    if (ttl == 0) return;

    // A denied result is never stored; any earlier allowed entry is dropped so the next check asks
    // the back end again.
    if (!result) {
      // not allowed
      if (tok.permCache != null) {
        tok.permCache.remove(repname);
      }
      return;
    }

    // allowed: remember when
    if (tok.permCache == null) {
      tok.permCache = new HashMap();
    }
    Long timestamp = System.currentTimeMillis();
    tok.permCache.put(repname, timestamp);
  }

  /**
   * Returns TRUE while an allowed entry is younger than ttl, otherwise null, and never FALSE; null
   * tells the caller to do the real check. Example: an entry stored at 1000 with ttl 60000 expires
   * at 61000, so a call at 61001 removes it and returns null.
   */
  protected Boolean checkCache(AuthTok tok, String repname) {
    if (tok.permCache == null) return null;

    Long timestamp = (Long) tok.permCache.get(repname);
    if (timestamp == null) return null;

    long expires = timestamp + ttl;
    boolean expired = expires < System.currentTimeMillis();
    if (expired) {
      tok.permCache.remove(repname);
      return null;
    } else {
      return Boolean.TRUE;
    }
  }

  /**
   * By default a logged-in user stays valid; CustomAuth overrides this to ask its plugin.
   */
  protected boolean isRequestUserStillValid(UserLogin user, AuthTok authTok, HttpServletRequest req, HttpServletResponse response) {
    return true;
  }

  public abstract AuthTok recreateAuth(String username);
  public abstract AuthTok checkRequest(HttpServletRequest request, HttpServletResponse response) ;

    public void logout(UserLogin login, HttpServletRequest request, HttpServletResponse response) {
    }


    /**
     * By default a back end reports no group support: the list methods below return null and the
     * membership check returns false.
     */
    public boolean supportsGroups() {
        return false;
    }

    public List<String> listGroups() {
        return null;
    }

    public List<String> getUsersInGroup(String group) {
        return null;
    }

    public boolean isUserInGroup(String group, String username) {
        return false;
    }

    public List<String> getGroupsForUser(String username) {
        return null;
    }
}
