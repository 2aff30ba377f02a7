package com.evbevex.fisheye.user.plugin;

/**
 * What a custom authenticator returns for an authenticated user.
 */
public interface AuthToken {

    String getUsername();

    String getEmail();

    String getDisplayName();
}
