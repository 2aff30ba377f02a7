/*
 * Adapts a pluggable FishEyeAuthenticator to the BaseAuth contract. The constructor reads the
 * config, loads the named class, instantiates it and calls init with the parsed properties. If any
 * step fails, the error is logged and a NullFishEyeAuthenticator is used instead, so mPlugin is
 * non-null once construction ends. Each call then goes to the plugin and wraps a non-null
 * AuthToken in a CustomAuthTok. Permission checks consult the inherited positive cache first.
 */
package com.evbevex.fisheye.user;

import com.evbevex.fisheye.config1.CustomRepositoryConfigType;
import com.evbevex.fisheye.config1.CustomSecurityConfigType;
import com.evbevex.fisheye.logging.Logs;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.user.plugin.AuthToken;
import com.evbevex.fisheye.user.plugin.FishEyeAuthenticator;
import com.evbevex.fisheye.user.plugin.NullFishEyeAuthenticator;
import com.evbevex.fisheye.util.PropertiesUtil;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Uses a custom authentication plugin of some kind
 */
public class CustomAuth extends BaseAuth {
  /**
   * Wraps the plugin's AuthToken so callers see an AuthTok; the wrapper also carries the inherited
   * permCache for that login.
   */
  private static class CustomAuthTok extends AuthTok {
    final AuthToken tok;

    public CustomAuthTok(AuthToken tok) {
      this.tok = tok;
    }

    public String getEmail() {
      return tok.getEmail();
    }

    public String getUsername() {
      return tok.getUsername();
    }

    public String getDisplayName() {
      return tok.getDisplayName();
    }

      public int getAuthType() {
          return FEUser.AUTH_CUSTOM;
      }
  }

  private final boolean autoAdd;

  private final FishEyeAuthenticator mPlugin;

  public CustomAuth(CustomSecurityConfigType cfg) {
        this(cfg,Logs.APP_LOG, Logs.PERF_LOG);
    }

    public CustomAuth(CustomSecurityConfigType cfg, Logger appLog, Logger perfLog) {
        super(appLog, perfLog);
        autoAdd = cfg.getAutoAdd();
        // The cache lifetime is set before the plugin loads; a bad interval only logs a warning.
        setPermCacheTTL(cfg.getPositiveCacheTtl());

    String classname = cfg.getClassname();
    Properties p = new Properties();
    // Without configured properties, init still receives an empty, non-null Properties object.
    if (cfg.isSetProperties()) {
      PropertiesUtil.loadFromString(p, cfg.getProperties());
    }

    FishEyeAuthenticator plugin = null;
    // attempt to load the class, create it, init it, set it to mPlugin
    try {
      // load through this class's own classloader
      ClassLoader parent = getClass().getClassLoader();
      // getClassLoader returns null for classes from the bootstrap loader, so the system loader is
      // used in that case.
      if (parent == null) {
        parent = ClassLoader.getSystemClassLoader();
      }

      Class clazz = parent.loadClass(classname);
      Object o = clazz.newInstance();
      // A class that does not implement the interface leaves plugin null, and the fallback below
      // handles that.
      if (o instanceof FishEyeAuthenticator) {
        plugin = (FishEyeAuthenticator) o;
        try {
          plugin.init(p);
        } catch (Exception e) {
          // A plugin whose init throws is discarded rather than used half-initialised.
          plugin = null;
          appLog.error("Error calling init() on the custom authenticator", e);
        }
      } else {
        appLog.error("The custom authenticator you supplied " +
                     "(" + classname + ") does not implement " + FishEyeAuthenticator.class.getName());
      }
    } catch (ClassNotFoundException e) {
      appLog.error("Could not find your custom authenticator", e);
    } catch (Exception e) {
      appLog.error("Problem creating your custom authenticator", e);
    }

    // After this point mPlugin is non-null, so the delegating methods below need no null checks.
    if (plugin == null) {
      appLog.error("Could not create your custom authenticator, it will not be used.");
      plugin = new NullFishEyeAuthenticator();
    }
    mPlugin = plugin;
  }

  public void close() {
    mPlugin.close();
  }

  public boolean getAutoAdd() {
    return autoAdd;
  }

  public int getAuthType() {
      return FEUser.AUTH_CUSTOM;
  }

  /**
   * authenticate the username and password via the plugin
   */
  public AuthTok checkPassword(String username, String password, HttpServletRequest request, HttpServletResponse response) {
    // Only the plugin call is timed, for the perf log line.
    long t0 = System.currentTimeMillis();
    AuthToken tok = mPlugin.checkPassword(username, password);
    long t1 = System.currentTimeMillis();

    if (perfLog.isInfoEnabled()) perfLog.info("custom password check for " + username + " in " + (t1 - t0) + "ms");

    return tok == null ? null : new CustomAuthTok(tok);
  }

  /**
   * re-create an authToken for the remembered username.
   */
  public AuthTok recreateAuth(String username) {
    AuthToken tok = mPlugin.recreateAuth(username);

    return tok == null ? null : new CustomAuthTok(tok);
  }

  public boolean hasPermissionToAccess(AuthTok atok, boolean defaultResult, RepositoryHandle rcfg) {
    // only use the custom auth for this one
    if (!(atok instanceof CustomAuthTok)) return false;
    CustomAuthTok tok = (CustomAuthTok)atok;

    AuthToken token = tok.tok;

    CustomRepositoryConfigType constraint = rcfg.getCfg().getCustomAuthConstraint();

    // A repository without a custom constraint passes a null constraint to the plugin.
    String constraintString = (constraint == null) ? null : constraint.getConstraint();
    String repname = rcfg.getName();

    // A cache hit is always TRUE. A miss or an expired entry falls through to the plugin, and
    // setCache then stores an allowed result or clears a denied one.
    Boolean cacheResult = checkCache(tok, repname);
    if (cacheResult != null) {
      if (appLog.isDebugEnabled()) {
        appLog.debug("CUSTOMAUTH: got perm check from the cache, " + token.getUsername()+ " against rep " + repname);
      }
      return cacheResult;
    }

    boolean result = mPlugin.hasPermissionToAccess(token, repname, constraintString);

    setCache(tok, repname, result);

    return result;
  }


  /**
   * Check for a valid authentication against an http request
   */
  public AuthTok checkRequest(HttpServletRequest request, HttpServletResponse response) {
    AuthToken tok = mPlugin.checkRequest(request);
    return tok == null ? null : new CustomAuthTok(tok);
  }

  protected boolean isRequestUserStillValid(UserLogin user, AuthTok authTok, HttpServletRequest req, HttpServletResponse response) {
    return mPlugin.isRequestUserStillValid(user.getUsername(), req);
  }

}
