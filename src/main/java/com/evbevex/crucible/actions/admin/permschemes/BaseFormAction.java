/*
 * Supplies the option lists used by permission scheme forms: active users, scheme names,
 * repository names, groups and review roles. Each getter queries its source again on every call.
 * Database failures while reading users or groups are rethrown as unchecked exceptions, so the
 * form fails instead of showing partial lists.
 */
package com.evbevex.crucible.actions.admin.permschemes;

import com.atlassian.crucible.spi.impl.Utils;
import com.evbevex.crucible.actions.BaseAction;
import com.evbevex.crucible.actions.admin.project.UserData;
import com.evbevex.crucible.model.PermissionScheme;
import com.evbevex.crucible.model.managers.PermissionManager;
import com.evbevex.crucible.model.managers.ReviewManager;
import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.rep.DbException;
import com.evbevex.fisheye.rep.RepositoryHandle;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class BaseFormAction extends BaseAction {
	
    public Set<UserData> getAllUsers() {
        try {
            return Utils.crucibleUsersToUserDataSet(getActiveUsers());
        } catch (DbException e) {
            throw new RuntimeException("Error getting list of active users", e);
        }
    }
    
    /**
     * A HashSet, so duplicate names collapse and the order is unspecified.
     */
    public Set<String> getAllPermissionSchemeNames() {
    	final Set<String> names = new HashSet<String>();
    	for (PermissionScheme pm : PermissionManager.getPermissionSchemes()) {
    		names.add(pm.getName());
    	}
        return names;
    }

    public Collection<String> getAllRepositoryNames() {
        final Set<String> repoData = new HashSet<String>();
        for (RepositoryHandle h: AppConfig.getsConfig().getRepositoryManager().getHandles()) {
            repoData.add(h.getName());
        }
        return repoData;
    }

    /**
     * Returns the key set of the group info map, one entry per group name.
     */
    public Collection<String> getAllGroups() {
        try {
            return AppConfig.getsConfig().getUserManager().getGroupInfos().keySet();
        } catch (DbException e) {
            throw new RuntimeException("Error getting groups", e);
        }
    }
    
    /**
     * The four review roles that role-based grants can name.
     */
    public Collection<String> getAllRoles() {
    	Set<String> roles = new HashSet<String>();
    	roles.add(ReviewManager.AUTHOR.getName());
    	roles.add(ReviewManager.CREATOR.getName());
    	roles.add(ReviewManager.MODERATOR.getName());
    	roles.add(ReviewManager.REVIEWER.getName());
    	return roles;
    }
}
