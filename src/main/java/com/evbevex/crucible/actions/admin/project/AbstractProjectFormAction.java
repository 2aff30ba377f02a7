/*
 * Supplies project admin forms with their choice lists: active users as UserData, permission
 * scheme names, repository names and group names. Each getter queries its manager or the global
 * config again on every call, with no caching. Database failures are rethrown as unchecked
 * RuntimeException with a short message, so page code that reads these lists needs no
 * checked-exception handling. Scheme and repository names are collected into a HashSet, so
 * duplicate names collapse and their order is not fixed.
 */
package com.evbevex.crucible.actions.admin.project;

import com.atlassian.crucible.spi.impl.Utils;
import com.evbevex.crucible.actions.BaseAction;
import com.evbevex.crucible.model.PermissionScheme;
import com.evbevex.crucible.model.managers.PermissionManager;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryHandle;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public abstract class AbstractProjectFormAction extends BaseAction
{
    public Set<UserData> getAllUsers()
    {
        try
        {
            return Utils.crucibleUsersToUserDataSet(getActiveUsers());
        }
        catch (DbException e)
        {
            throw new RuntimeException("Error getting list of active users", e);
        }
    }

    public Set<String> getAllPermissionSchemeNames()
    {
        Set<String> names = new HashSet<String>();
        for (PermissionScheme pm : PermissionManager.getPermissionSchemes())
        {
            names.add(pm.getName());
        }
        return names;
    }

    public Collection<String> getAllRepositoryNames()
    {
        Set<String> repoData = new HashSet<String>();
        for (RepositoryHandle h: AppConfig.getsConfig().getRepositoryManager().getHandles())
        {
            repoData.add(h.getName());
        }
        return repoData;
    }

    public Collection<String> getAllGroups()
    {
        try
        {
            // The group names are the key set of the group info map, so each group appears once.
            return AppConfig.getsConfig().getUserManager().getGroupInfos().keySet();
        }
        catch (DbException e)
        {
            throw new RuntimeException("Error getting groups", e);
        }
    }
}
