package com.evbevex.fisheye.user;

import com.atlassian.fecru.user.AuthType;

public class DummyAuthTok extends AuthTok {
    private final String username;
    private final String displayName;
    private final String email;
    private final AuthType authType;

    public DummyAuthTok(String username) {
        this(username, "User " + username, username + "@domain.com", AuthType.CUSTOM);
    }
    /**
     * Only the one-argument constructor calls this, so every instance carries those derived
     * values.
     */
    private DummyAuthTok(String username, String displayName, String email, AuthType authType) {
        this.username = username;
        this.displayName = displayName;
        this.email = email;
        this.authType = authType;
    }

    @Override
    public String getUsername() {
        return username;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public AuthType getAuthType() {
        return authType;
    }


}
