/*
 * Represents a logged-in user as both the Crucible Principal and java.security.Principal. The
 * username comes from the AuthTok on every call, while the display name is copied from the FEUser
 * when the object is built.
 */
package com.evbevex.fisheye.user;

import com.evbevex.crucible.model.Principal;

public class UserLogin implements Principal, java.security.Principal {

    private final BaseAuth.AuthTok authTok;
    private final LoginCookie cookie;
    private final String displayName;

    public UserLogin(FEUser feuser, BaseAuth.AuthTok authTok, LoginCookie cookie) {
        this.authTok = authTok;
        this.cookie = cookie;
        this.displayName = feuser.getDisplayName();
    }

    public String getName() {
        return getUsername();
    }

    public final String getUserName() {
        return getUsername();
    }

    public String getUsername() {
        return authTok.getUsername();
    }

    public String getDisplayName() {
        return displayName;
    }

    BaseAuth.AuthTok getAuthTok() {
        return authTok;
    }

    public LoginCookie getCookie() {
        return cookie;
    }



}
