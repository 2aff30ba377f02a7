package com.evbevex.fisheye.web.util;

import com.evbevex.fisheye.AppConfig;
import com.evbevex.fisheye.rep.RepositoryHandle;
import com.evbevex.fisheye.user.UserLogin;
import com.evbevex.fisheye.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Both lookups keep only the repositories the current user may access; a null user is passed to
 * the permission check as is.
 */
public class RepositoryUtil {

    /**
     * Gets the list of repositories on this server that the current client is permitted to access,
     * based on the session.
     *
     * @param request the HTTP request
     * @return a List of {@link com.evbevex.fisheye.rep.RepositoryHandle}s or an empty List.
     * @see #mapRepositories
     */
    public static List repositories(HttpServletRequest request) {
        UserManager um = AppConfig.getsConfig().getUserManager();
        UserLogin user = um.getCurrentUser(request);

        // The order of the returned list follows the repository manager's handle order.
        List handles = AppConfig.getsConfig().getRepositoryManager().getHandles();
        List accessibleHandles = new ArrayList();
        for (Iterator iterator = handles.iterator(); iterator.hasNext();) {
            RepositoryHandle handle = (RepositoryHandle) iterator.next();
            if (um.hasPermissionToAccess(user, handle)) {
                accessibleHandles.add(handle);
            }
        }
        return accessibleHandles;
    }


    /**
     * Gets the map of the repositories accessible to the current user.
     * @param request the HTTP request
     * @return a Map keyed on the repository name.
     * @see #repositories
     */
    public static Map mapRepositories(HttpServletRequest request) {
        UserManager um = AppConfig.getsConfig().getUserManager();
        UserLogin user = um.getCurrentUser(request);

        List handles = AppConfig.getsConfig().getRepositoryManager().getHandles();
        HashMap accessibleHandles = new HashMap();
        for (Iterator iterator = handles.iterator(); iterator.hasNext();) {
            RepositoryHandle handle = (RepositoryHandle) iterator.next();
            if (um.hasPermissionToAccess(user, handle)) {
                // Entries are keyed by handle name, so two accessible handles with the same name
                // leave only the later one.
                accessibleHandles.put(handle.getName(), handle);
            }
        }
        return accessibleHandles;
    }

    /**
     * Counts every configured repository, regardless of whether the current user may access it.
     */
    public static boolean repositoriesAvailable() {
        return !AppConfig.getsConfig().getRepositoryManager().getHandles().isEmpty();
    }

}
