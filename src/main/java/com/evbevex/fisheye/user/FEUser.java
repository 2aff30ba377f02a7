/*
 * Plain holder for a user's account fields and authentication type, with AUTH_NAMES giving a
 * display label for each type code.
 */
package com.evbevex.fisheye.user;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * User struct
 */
public class FEUser {

  /**
   * Type of user, the auth type
   */
  public static final int AUTH_BUILTIN = 1;
  public static final int AUTH_LDAP = 2;
  public static final int AUTH_HOST = 3;
  public static final int AUTH_CUSTOM = 4;
  public static final int AUTH_AJP = 5;
  public static final int AUTH_CROWD = 6;

    /**
     * Insertion order is kept, so iteration runs built-in, LDAP, host, ajp, crowd, custom; custom
     * (4) comes last rather than in numeric order.
     */
    public static final Map<Integer, String> AUTH_NAMES = new LinkedHashMap<Integer, String>();
  static {
    AUTH_NAMES.put(AUTH_BUILTIN,  "built-in");
    AUTH_NAMES.put(AUTH_LDAP, "LDAP");
    AUTH_NAMES.put(AUTH_HOST, "host");
      AUTH_NAMES.put(AUTH_AJP, "ajp");
    AUTH_NAMES.put(AUTH_CROWD, "crowd");
    AUTH_NAMES.put(AUTH_CUSTOM, "custom");
  }


  private String username;
  private String email;
  private String displayName;
  private String passwordHash;
  private boolean crucibleEnabled = false;
  /**
   * New users count as built-in until setAuthType changes the type.
   */
  private int authType = AUTH_BUILTIN;


  public FEUser() {
  }

  public FEUser(String username) {
    this.username = username;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  public String getDisplayName() {
    // Falls back to the username when no display name is set, so this returns null only when both
    // are null.
    return displayName != null ? displayName : username;
  }

  public void setDisplayName(String displayName) {
    this.displayName = displayName;
  }

  public String getPasswordHash() {
    return passwordHash;
  }

  public void setPasswordHash(String passwordHash) {
    this.passwordHash = passwordHash;
  }

  public int getAuthType() {
    return authType;
  }

  public void setAuthType(int authType) {
    this.authType = authType;
  }

  /**
   * @return true if access to crucible is enabled/permitted
   */
  public boolean isCrucibleEnabled() { return crucibleEnabled; }

  public void setCrucibleEnabled(boolean crucibleEnabled) { this.crucibleEnabled = crucibleEnabled; }

}
