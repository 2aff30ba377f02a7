package com.evbevex.fisheye.user.plugin;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Used when the configured custom authenticator could not be created: authenticates nobody and
 * grants nothing.
 */
public class NullFishEyeAuthenticator implements FishEyeAuthenticator {

    public void init(Properties cfg) {
    }

    public void close() {
    }

    public AuthToken checkPassword(String username, String password) {
        return null;
    }

    public AuthToken recreateAuth(String username) {
        return null;
    }

    public boolean hasPermissionToAccess(AuthToken token, String repname, String constraint) {
        return false;
    }

    public AuthToken checkRequest(HttpServletRequest request) {
        return null;
    }

    public boolean isRequestUserStillValid(String username, HttpServletRequest request) {
        return false;
    }
}
