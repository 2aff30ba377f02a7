package com.evbevex.fisheye.user.plugin;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * A custom authenticator, named by class in the custom security config and created through its
 * public no-argument constructor. Methods that authenticate return null for "not authenticated".
 */
public interface FishEyeAuthenticator {

    /** called once after creation with the properties of the config */
    void init(Properties cfg);

    void close();

    AuthToken checkPassword(String username, String password);

    /** a token for a user remembered from an earlier login, or null if the user is not known */
    AuthToken recreateAuth(String username);

    /** constraint is the repository's custom constraint, or null if it has none */
    boolean hasPermissionToAccess(AuthToken token, String repname, String constraint);

    /** a token for a user the request itself identifies (e.g. single sign-on), or null */
    AuthToken checkRequest(HttpServletRequest request);

    boolean isRequestUserStillValid(String username, HttpServletRequest request);
}
