/*
 * A fixed-value Principal for tests: the user name and display name are set once in the
 * constructor and returned unchanged by their getters.
 */
package com.atlassian.fecru.test;

import com.evbevex.crucible.model.Principal;

public class UserPrincipal implements Principal
{
    private final String userName;
    private final String displayName;

    public UserPrincipal(String userName, String displayName)
    {
        this.userName = userName;
        this.displayName = displayName;
    }

    @Override
    public String getUserName()
    {
        return userName;
    }

    public String getDisplayName()
    {
        return displayName;
    }
}
