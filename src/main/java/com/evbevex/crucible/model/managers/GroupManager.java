package com.evbevex.crucible.model.managers;

import com.evbevex.crucible.model.Principal;
import com.evbevex.fisheye.rep.DbException;

import java.util.List;

/**
 * Tells which groups a principal belongs to, for group permission grants.
 */
public interface GroupManager {
    /**
     * Throws DbException when the lookup fails.
     */
    List<String> getPrincipalGroups(Principal p) throws DbException;
}
