/*
 * Principal resolver stub whose resolve hands back a TestPrincipal for any username until
 * doNotReturnUser is called, after which it returns null; reset restores the default.
 */
package com.atlassian.fecru.oauth;

import java.security.Principal;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.Nullable;

public class TestPrincipalResolverUserManager implements OAuthTestUserManager {
    /**
     * Starts true, so resolve succeeds before any switch is used.
     */
    private AtomicBoolean returnUser = new AtomicBoolean(true);

    public void reset() {
        doReturnUser();
    }

    @Override
    public void doReturnUser() {
        returnUser.set(true);
    }

    @Override
    public void doNotReturnUser() {
        returnUser.set(false);
    }

    @Override
    @Nullable
    public Principal resolve(String username) {
        if (returnUser.get()) {
            return new TestPrincipal(username);
        }
        return null;
    }
}
